package com.quavivia.sdk.obf.foreground;

/**
 * Keeps the foreground flag and the Play Store uid under one lock, so readers never see one
 * changed without the other.
 */
public final class BoostStateTracker {

    private final Object lock = new Object();
    private boolean foreground = false;
    private int playStoreUid = -1;

    public final void clear() {
        synchronized (lock) {
            foreground = false;
            playStoreUid = -1;
        }
    }

    public final void markPlayStoreUid(int playStoreUid) {
        synchronized (lock) {
            // -1 means no uid, so foreground is true exactly when a uid other than -1 is given.
            foreground = playStoreUid != -1;
            this.playStoreUid = playStoreUid;
        }
    }

    public final boolean isActive() {
        synchronized (lock) {
            return foreground;
        }
    }
}
