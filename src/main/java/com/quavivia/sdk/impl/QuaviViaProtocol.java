/*
 * Protocol module registered under the name ld_module_acc. init creates the invoker that
 * invokeMethod forwards named calls to, and an enabled flag starts out true.
 */
package com.quavivia.sdk.impl;

import android.content.Context;

import com.quavivia.base.protocol.IProtocol;

public class QuaviViaProtocol implements IProtocol {
    private boolean enabled = true;
    private AccMethodInvoker methodInvoker;

    public QuaviViaProtocol() {
    }

    @Override
    public String getName() {
        return "ld_module_acc";
    }

    @Override
    public void init(Context context) {
        // A new invoker on each init; invokeMethod depends on this having run.
        this.methodInvoker = new AccMethodInvoker();
    }

    @Override
    public <T> T invokeMethod(String methodName, Object... objects) {
        return this.methodInvoker.invoke(methodName, objects);
    }

    @Override
    public boolean isEnabled() {
        return this.enabled;
    }

    @Override
    public void setEnable(boolean enable) {
        if (enable != enabled) {
            enabled = enable;
        }
    }
}
