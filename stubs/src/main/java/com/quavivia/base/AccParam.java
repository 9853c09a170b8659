/* Stand-in for the host SDK com.quavivia.base, which loads and drives the patch; only what the patch uses. */
package com.quavivia.base;

/** The parameters of one acc platform: which network it is. */
public class AccParam {
    private final String tag;

    public AccParam(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }
}
