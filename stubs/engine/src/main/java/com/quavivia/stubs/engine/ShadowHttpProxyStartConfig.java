/* Stand-in for the native engine behind com.torlabex.lib (not here): Robolectric shadows of its native methods. */
package com.quavivia.stubs.engine;

import com.torlabex.lib.HttpProxyStartConfig;

import go.Seq;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The engine's HttpProxyStartConfig object: keeps each value that is set and gives it back. */
@Implements(HttpProxyStartConfig.class)
public class ShadowHttpProxyStartConfig {
    private String taskId;
    private int gameId;
    private String packageId;
    private int regionId;
    private String regionCode;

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
    protected String getRegionCode() {
        return regionCode;
    }

    @Implementation
    protected void setRegionCode(String value) {
        regionCode = value;
    }
}
