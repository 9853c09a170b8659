package com.quavivia.sdk.obf.loader;

/**
 * A unit of work that the caller starts by calling run.
 */
public interface AccLoadResult {
    void dispose();
}
