/*
 * Answers named protocol calls: the two version-query names return fixed version strings cast to
 * the caller's type, and any other name returns null.
 */
package com.quavivia.sdk.impl;

public class AccMethodInvoker {
    public AccMethodInvoker() {
    }

    public <T> T invoke(String methodName, Object... args) {
        switch (methodName) {
            case "getAccSdkVersionCode":
                return (T) "12011";
            case "getAccSdkVersionName":
                return (T) "2.0.11";
            default:
                return null;
        }

    }
}
