package com.torlabex.lib;

/**
 * Task callback
 */
public interface TaskCallback {

    /**
     * When the task is successfully launched, This function will be called
     * @param taskId
     * @param respInfo
     */
    public void onStartSuccess(String taskId, String respInfo);

    /**
     * When the task fails to start, This function will be called
     * @param taskId
     * @param code
     * @param reason
     */
    public void onStartFail(String taskId, int code, String reason);

    /**
     * When the task stop, This function will be called
     * @param taskId
     * @param code
     * @param reason
     */
    public void onStop(String taskId, int code, String reason);

}
