/* Stand-in for the host SDK com.quavivia.base, which loads and drives the patch; only what the patch uses. */
package com.quavivia.base;

/** Whether a user may accelerate, and for how long. */
public class QuaviViaEligibilityResult {
    private final boolean canAccelerate;
    private final String message;
    private final long remainingSeconds;
    private final String accelerateDeadline;

    public QuaviViaEligibilityResult(boolean canAccelerate, String message, long remainingSeconds, String accelerateDeadline) {
        this.canAccelerate = canAccelerate;
        this.message = message;
        this.remainingSeconds = remainingSeconds;
        this.accelerateDeadline = accelerateDeadline;
    }

    public boolean canAccelerate() {
        return canAccelerate;
    }

    public long getRemainingSeconds() {
        return remainingSeconds;
    }

    @Override
    public String toString() {
        return "QuaviViaEligibilityResult{canAccelerate=" + canAccelerate + ", message=" + message
                + ", remainingSeconds=" + remainingSeconds + ", deadline=" + accelerateDeadline + '}';
    }
}
