/* Stand-in for the host SDK com.quavivia.base, which loads and drives the patch; only what the patch uses. */
package com.quavivia.base.speed;

/** What one long-link task is for. */
public class LDLongLinkConfig {
    private final String taskId;
    private final int gameId;
    private final String packageId;
    private final int regionId;

    public LDLongLinkConfig(String taskId, int gameId, String packageId, int regionId) {
        this.taskId = taskId;
        this.gameId = gameId;
        this.packageId = packageId;
        this.regionId = regionId;
    }

    public String getTaskId() {
        return taskId;
    }

    public int getGameId() {
        return gameId;
    }

    public String getPackageId() {
        return packageId;
    }

    public int getRegionId() {
        return regionId;
    }
}
