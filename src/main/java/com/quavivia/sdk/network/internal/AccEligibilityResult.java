/*
 * Immutable eligibility answer that keeps the server code next to the parsed fields. A null
 * deadline or message becomes an empty string, so those getters never return null, and only code
 * 200 counts as a success response.
 */
package com.quavivia.sdk.network.internal;

public class AccEligibilityResult {
    private final int responseCode;
    private final boolean canAccelerate;
    private final String accelerateDeadline;
    private final long remainingSeconds;
    private final String message;

    public AccEligibilityResult(int responseCode, boolean canAccelerate, String accelerateDeadline, long remainingSeconds, String message) {
        this.responseCode = responseCode;
        this.canAccelerate = canAccelerate;
        this.accelerateDeadline = accelerateDeadline == null ? "" : accelerateDeadline;
        this.remainingSeconds = remainingSeconds;
        this.message = message == null ? "" : message;
    }

    public boolean canAccelerate() {
        return this.canAccelerate;
    }

    public String getAccelerateDeadline() {
        return this.accelerateDeadline;
    }

    public String getMessage() {
        return this.message;
    }

    public long getRemainingSeconds() {
        return this.remainingSeconds;
    }

    public int getResponseCode() {
        return this.responseCode;
    }

    public boolean isSuccessResponse() {
        return this.responseCode == 200;
    }
}
