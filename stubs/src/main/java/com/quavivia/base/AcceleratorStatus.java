/* Stand-in for the host SDK com.quavivia.base, which loads and drives the patch; only what the patch uses. */
package com.quavivia.base;

public enum AcceleratorStatus {
    NORMAL, STARTING, SUCCESS, STOPPING, ERROR_STOPPING, FAILURE
}
