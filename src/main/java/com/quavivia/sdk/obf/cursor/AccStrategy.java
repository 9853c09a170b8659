/*
 * Source of values handed out one per call to next.
 */
package com.quavivia.sdk.obf.cursor;

public interface AccStrategy<T> {
    T next();
}
