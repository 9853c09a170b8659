package com.quavivia.sdk.obf.loader;

import com.quavivia.base.QuaviViaListener;
import com.quavivia.sdk.listener.AccStatusListener;
import com.quavivia.sdk.listener.EmptyAccListener;
import com.quavivia.sdk.listener.UiThreadAccListener;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * SDK 客户端的基类，提供监听器和局部额外参数。
 */
public abstract class AccClientBase implements AccStatusListener {
    /**
     * 默认的空监听器
     */
    private static final QuaviViaListener DEFAULT_LISTENER = new EmptyAccListener();

    /**
     * 供客户端使用的局部额外信息
     */
    protected final Map<String, Object> localExtraParameters;

    /**
     * 使用的监听器
     */
    protected QuaviViaListener listener;

    /**
     * 清空局部额外参数，并恢复默认监听器。
     */
    public void destroy() {
        // Empties the shared map in place; the field is final, so subclasses that hold it see it
        // cleared.
        localExtraParameters.clear();

        listener = DEFAULT_LISTENER;
    }

    public AccClientBase() {
        // Synchronized so parameters can be set and cleared from different threads; null values
        // are allowed, but setLocalExtraParameter rejects null keys.
        localExtraParameters = Collections.synchronizedMap(new HashMap<String, Object>());
        listener = DEFAULT_LISTENER;
    }

    /**
     * 设置加速事件监听器。为 <code>null</code> 时使用默认的空监听器。
     *
     * @param listener 加速事件监听器
     */
    public void setListener(QuaviViaListener listener) {
        if (listener != null) {
            // The field holds the UiThreadAccListener wrapper, never the caller's object directly.
            this.listener = new UiThreadAccListener(listener);
        } else {
            // Null falls back to the shared empty listener, so code that reads listener needs no
            // null check.
            this.listener = DEFAULT_LISTENER;
        }
    }

    /**
     * 设置一个局部额外参数。
     *
     * @param key   键字符串
     * @param value 额外信息的值
     */
    public void setLocalExtraParameter(final String key,
                                       final Object value) {
        if (null == key) {
            throw new IllegalArgumentException("No key specified");
        }

        this.localExtraParameters.put(key, value);
    }
}
