/* Stand-in for the host SDK com.quavivia.base, which loads and drives the patch; only what the patch uses. */
package com.quavivia.base.protocol;

import android.content.Context;

/** A module of the patch that the host reaches by name. */
public interface IProtocol {
    String getName();

    void init(Context context);

    <T> T invokeMethod(String methodName, Object... args);

    boolean isEnabled();

    void setEnable(boolean enable);
}
