/*
 * Joins the task start and stop callbacks with network statistics into one interface, redeclaring
 * the inherited methods without adding any.
 */
package com.torlabex.lib;

/**
 * Boost callback interface
 */
public interface BoostCallback extends TaskCallback, NetStatCallback {
    @Override
    void onNetStat(String pkgLossStat, int delay, int gatewayStatus, int gatewayDelay);

    @Override
    void onStartFail(String taskId, int code, String reason);

    @Override
    void onStartSuccess(String taskId, String respInfo);

    @Override
    void onStop(String taskId, int code, String reason);
}
