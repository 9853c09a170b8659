/* Stand-in for the host SDK com.quavivia.base, which loads and drives the patch; only what the patch uses. */
package com.quavivia.base.network;

public enum LDApiResponseCode {
    SUCCESS, NETWORK_ERROR, SERVER_ERROR, INTERNAL_ERROR
}
