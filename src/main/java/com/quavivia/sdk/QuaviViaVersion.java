/*
 * Holds the SDK build string; the private constructor leaves INSTANCE as the sole object.
 */
package com.quavivia.sdk;

/**
 * SDK 版本公开入口。
 */
public final class QuaviViaVersion {

    public static final String BUILD = "2.0.11";

    public static final QuaviViaVersion INSTANCE = new QuaviViaVersion();

    private QuaviViaVersion() {}
}
