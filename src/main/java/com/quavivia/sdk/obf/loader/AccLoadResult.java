package com.quavivia.sdk.obf.loader;

/**
 * A started acceleration attempt, which the caller releases by calling dispose.
 */
public interface AccLoadResult {
    void dispose();
}
