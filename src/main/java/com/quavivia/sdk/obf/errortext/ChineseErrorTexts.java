/*
 * Simplified Chinese error texts, exposed as the single INSTANCE that the private constructor
 * guarantees; ErrorTextProvider returns it when the current language is ZH_CN.
 */
package com.quavivia.sdk.obf.errortext;

public final class ChineseErrorTexts implements ErrorTexts {

    public static final ChineseErrorTexts INSTANCE = new ChineseErrorTexts();

    private ChineseErrorTexts() {
    }

    @Override
    public String networkError() {
        return "网络错误";
    }

    @Override
    public String proxyInitFailed() {
        return "HTTP 代理客户端初始化失败";
    }

    @Override
    public String unknownError() {
        return "未知错误";
    }

    @Override
    public String proxyStartFailed() {
        return "HTTP 代理启动失败";
    }

    @Override
    public String proxyStopped() {
        return "HTTP 代理已停止";
    }

    @Override
    public String startAccIntentNull() {
        // The method name and intent stay in Latin script inside the Chinese message.
        return "startAcc 失败: intent 为空";
    }
}
