/* Stand-in for the host SDK com.quavivia.base, which loads and drives the patch; only what the patch uses. */
package com.quavivia.base.adapter;

import com.quavivia.base.QuaviViaError;

public final class LDSdkErrorFactory {
    private LDSdkErrorFactory() {
    }

    public static QuaviViaError accPlatformsEmpty() {
        return new QuaviViaError(30001, "no acc platform configured or sdk not initialized");
    }

    public static QuaviViaError noAvailableAccUnit() {
        return new QuaviViaError(30002, "no acc platform available");
    }

    public static QuaviViaError accAdapterNotImplemented(String tag) {
        return new QuaviViaError(30003, "acc adapter not implemented: " + tag);
    }
}
