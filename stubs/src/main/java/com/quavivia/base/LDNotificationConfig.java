/* Stand-in for the host SDK com.quavivia.base, which loads and drives the patch; only what the patch uses. */
package com.quavivia.base;

/** How the acc service shows a notification that the app supplies. */
public class LDNotificationConfig {
    private final int notifyId;
    private final String channelId;
    private final String channelName;
    private final String channelDescription;
    private final int channelImportance;

    public LDNotificationConfig(int notifyId, String channelId, String channelName, String channelDescription, int channelImportance) {
        this.notifyId = notifyId;
        this.channelId = channelId;
        this.channelName = channelName;
        this.channelDescription = channelDescription;
        this.channelImportance = channelImportance;
    }

    public int notifyId() {
        return notifyId;
    }

    public String channelId() {
        return channelId;
    }

    public String channelName() {
        return channelName;
    }

    public String channelDescription() {
        return channelDescription;
    }

    public int channelImportance() {
        return channelImportance;
    }
}
