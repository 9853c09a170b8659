/* Stand-in for the host SDK com.quavivia.base, which loads and drives the patch; only what the patch uses. */
package com.quavivia.base.internal;

/** One answer: a result, or an exception. */
public interface LDCallback<T> {
    void done(T result, LDException exception);
}
