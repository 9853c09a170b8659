/*
 * Loader that starts acceleration for a network and can itself be disposed.
 */
package com.quavivia.sdk.obf.loader;

import com.quavivia.base.QuaviViaError;
import com.quavivia.base.QuaviViaNetwork;

public interface AccLoader extends AccLoadResult {
    AccLoadResult startAcc(QuaviViaError error, QuaviViaNetwork network);
}
