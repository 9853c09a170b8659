/* Stand-in for the host SDK com.quavivia.base, which loads and drives the patch; only what the patch uses. */
package com.quavivia.base.speed;

/** Where an engine instance made for the host writes its log. */
public interface ILDSpeedPlatformAdapter {
    void log(String level, String msg);
}
