package com.quavivia.sdk.obf.foreground;

/**
 * Keeps the active flag and the Play Store uid under one lock, so readers never see one
 * changed without the other.
 */
public final class BoostStateTracker {

    private final Object lock = new Object();
    private boolean active = false;
    private int playStoreUid = BoostRules.UID_NOT_INSTALLED;

    public final void clear() {
        synchronized (lock) {
            active = false;
            playStoreUid = BoostRules.UID_NOT_INSTALLED;
        }
    }

    public final void markPlayStoreUid(int playStoreUid) {
        synchronized (lock) {
            // UID_NOT_INSTALLED means no uid, so active is true exactly when any other uid is given.
            active = playStoreUid != BoostRules.UID_NOT_INSTALLED;
            this.playStoreUid = playStoreUid;
        }
    }

    public final boolean isActive() {
        synchronized (lock) {
            return active;
        }
    }
}
