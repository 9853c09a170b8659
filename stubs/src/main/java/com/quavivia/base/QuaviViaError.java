/* Stand-in for the host SDK com.quavivia.base, which loads and drives the patch; only what the patch uses. */
package com.quavivia.base;

public class QuaviViaError {
    private final int errorCode;
    private final String errorMessage;

    public QuaviViaError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public String toString() {
        return "QuaviViaError{" + errorCode + ": " + errorMessage + '}';
    }
}
