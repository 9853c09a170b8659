/* Stand-in for the native engine behind com.torlabex.lib (not here): Robolectric shadows of its native methods. */
package com.quavivia.stubs.engine;

import com.torlabex.lib.BoostTaskConfig;

import go.Seq;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The engine's BoostTaskConfig object: keeps each value that is set and gives it back. */
@Implements(BoostTaskConfig.class)
public class ShadowBoostTaskConfig {
    private String taskId;
    private int gameId;
    private String packageId;
    private int regionId;
    private String gameInfos;

    @Implementation
    protected static int __New() {
        return Seq.newRefnum();
    }

    @Implementation
    protected String getTaskId() {
        return taskId;
    }

    @Implementation
    protected void setTaskId(String value) {
        taskId = value;
    }

    @Implementation
    protected int getGameId() {
        return gameId;
    }

    @Implementation
    protected void setGameId(int value) {
        gameId = value;
    }

    @Implementation
    protected String getPackageId() {
        return packageId;
    }

    @Implementation
    protected void setPackageId(String value) {
        packageId = value;
    }

    @Implementation
    protected int getRegionId() {
        return regionId;
    }

    @Implementation
    protected void setRegionId(int value) {
        regionId = value;
    }

    @Implementation
    protected String getGameInfos() {
        return gameInfos;
    }

    @Implementation
    protected void setGameInfos(String value) {
        gameInfos = value;
    }
}
