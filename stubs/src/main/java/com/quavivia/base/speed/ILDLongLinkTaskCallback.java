/* Stand-in for the host SDK com.quavivia.base, which loads and drives the patch; only what the patch uses. */
package com.quavivia.base.speed;

/** A task's start and stop, as the engine reports them. */
public interface ILDLongLinkTaskCallback {
    void onStartSuccess(String taskId, String extendsArgJson);

    void onStartFail(String taskId, int code, String msg);

    void onStop(String taskId, int code, String msg);
}
