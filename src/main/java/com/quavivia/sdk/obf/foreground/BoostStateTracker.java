package com.quavivia.sdk.obf.foreground;

/**
 * Keeps the active flag and the Play Store uid under one lock, so readers never see one
 * changed without the other.
 */
public final class BoostStateTracker {

    private final Object lock = new Object();
    private boolean active = false;
    private int playStoreUid = -1;

    public final void clear() {
        synchronized (lock) {
            active = false;
            playStoreUid = -1;
        }
    }

    public final void markPlayStoreUid(int playStoreUid) {
        synchronized (lock) {
            // -1 means no uid, so active is true exactly when a uid other than -1 is given.
            active = playStoreUid != -1;
            this.playStoreUid = playStoreUid;
        }
    }

    public final boolean isActive() {
        synchronized (lock) {
            return active;
        }
    }
}
