package com.torlabex.lib;

/**
 * Task callback
 */
public interface TaskCallback {

    /**
     * When the task is successfully launched, This function will be called
     * @param nodeID
     * @param rawConfig
     */
    public void onStartSuccess(String nodeID, String rawConfig);

    /**
     * When the task fails to start, This function will be called
     * @param nodeID
     * @param errCode
     * @param errMsg
     */
    public void onStartFail(String nodeID, int errCode, String errMsg);

    /**
     * When the task stop, This function will be called
     * @param nodeID
     * @param errCode
     * @param errMsg
     */
    public void onStop(String nodeID, int errCode, String errMsg);

}
