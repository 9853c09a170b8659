/* Stand-in for the host SDK com.quavivia.base, which loads and drives the patch; only what the patch uses. */
package com.quavivia.base.network.core;

import java.io.IOException;
import java.io.InputStream;

/** Turns a response body into the data of a request. */
public interface ResponseDataParser<T> {
    T getResponseData(InputStream in) throws IOException;
}
