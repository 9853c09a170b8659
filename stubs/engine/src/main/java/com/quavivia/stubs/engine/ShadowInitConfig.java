/* Stand-in for the native engine behind com.torlabex.lib (not here): Robolectric shadows of its native methods. */
package com.quavivia.stubs.engine;

import com.torlabex.lib.InitConfig;

import go.Seq;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The engine's InitConfig object: keeps each value that is set and gives it back. */
@Implements(InitConfig.class)
public class ShadowInitConfig {
    private String cacheDir;
    private String bizServerHost;
    private int channelId;
    private String deviceId;
    private boolean enableMultipath;

    @Implementation
    protected static int __New() {
        return Seq.newRefnum();
    }

    @Implementation
    protected String getCacheDir() {
        return cacheDir;
    }

    @Implementation
    protected void setCacheDir(String value) {
        cacheDir = value;
    }

    @Implementation
    protected String getBizServerHost() {
        return bizServerHost;
    }

    @Implementation
    protected void setBizServerHost(String value) {
        bizServerHost = value;
    }

    @Implementation
    protected int getChannelId() {
        return channelId;
    }

    @Implementation
    protected void setChannelId(int value) {
        channelId = value;
    }

    @Implementation
    protected String getDeviceId() {
        return deviceId;
    }

    @Implementation
    protected void setDeviceId(String value) {
        deviceId = value;
    }

    @Implementation
    protected boolean getEnableMultipath() {
        return enableMultipath;
    }

    @Implementation
    protected void setEnableMultipath(boolean value) {
        enableMultipath = value;
    }
}
