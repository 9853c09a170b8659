/* Stand-in for the host SDK com.quavivia.base, which loads and drives the patch; only what the patch uses. */
package com.quavivia.base.network;

/** Why a request failed: the HTTP code when the server answered (-1 otherwise) and a message. */
public class LDApiError {
    private final int httpResponseCode;
    private final String message;

    public LDApiError(int httpResponseCode, String message) {
        this.httpResponseCode = httpResponseCode;
        this.message = message;
    }

    public LDApiError(String message) {
        this(-1, message);
    }

    public LDApiError(Throwable cause) {
        this(-1, String.valueOf(cause));
    }

    public int getHttpResponseCode() {
        return httpResponseCode;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "LDApiError{" + httpResponseCode + ": " + message + '}';
    }
}
