/* Stand-in for the host SDK com.quavivia.base, which loads and drives the patch; only what the patch uses. */
package com.quavivia.base;

import java.util.List;

/** Which acc platforms the app may use. */
public class QuaviViaConfig {
    private final List<AccPlatform> accPlatforms;

    public QuaviViaConfig(List<AccPlatform> accPlatforms) {
        this.accPlatforms = accPlatforms;
    }

    public List<AccPlatform> getAccPlatforms() {
        return accPlatforms;
    }
}
