/* Stand-in for the host SDK com.quavivia.base, which loads and drives the patch; only what the patch uses. */
package com.quavivia.base.internal;

public interface OnInitListener {
    void onInitialized(InitResultImpl result);
}
