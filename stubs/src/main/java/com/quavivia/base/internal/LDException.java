/* Stand-in for the host SDK com.quavivia.base, which loads and drives the patch; only what the patch uses. */
package com.quavivia.base.internal;

public class LDException extends Exception {
    private final int code;

    public LDException(String message) {
        this(-1, message);
    }

    public LDException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    @Override
    public String toString() {
        return "LDException{" + code + ": " + getMessage() + '}';
    }
}
