/*
 * Callback type that declares no methods.
 */
package com.quavivia.sdk.obf.loader;

public interface AccCallback {
}
