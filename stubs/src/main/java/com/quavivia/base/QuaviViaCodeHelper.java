/* Stand-in for the host SDK com.quavivia.base, which loads and drives the patch; only what the patch uses. */
package com.quavivia.base;

public final class QuaviViaCodeHelper {
    /** Event codes that tell of something to do, not of a failure. */
    private static final int USAGE_ACCESS_REQUIRED = 10013;

    private QuaviViaCodeHelper() {
    }

    public static boolean isErrorEvent(QuaviViaNetwork network, int eventCode) {
        return eventCode != 0 && eventCode != USAGE_ACCESS_REQUIRED;
    }
}
