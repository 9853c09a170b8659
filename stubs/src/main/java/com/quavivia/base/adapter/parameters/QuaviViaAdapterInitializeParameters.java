/* Stand-in for the host SDK com.quavivia.base, which loads and drives the patch; only what the patch uses. */
package com.quavivia.base.adapter.parameters;

/** What an adapter is initialized with. */
public interface QuaviViaAdapterInitializeParameters {
}
