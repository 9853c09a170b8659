/* Stand-in for the host SDK com.quavivia.base, which loads and drives the patch; only what the patch uses. */
package com.quavivia.base.adapter;

public interface QuaviViaPlatformInfo {
    String getName();

    String getAdapterClassName();
}
