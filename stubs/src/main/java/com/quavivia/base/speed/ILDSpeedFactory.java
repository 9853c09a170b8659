/* Stand-in for the host SDK com.quavivia.base, which loads and drives the patch; only what the patch uses. */
package com.quavivia.base.speed;

import android.content.Context;

/** Made by the patch and registered with the host, which creates engine instances through it. */
public interface ILDSpeedFactory {
    ILDSpeed createTorlaBex(Context context, ILDSpeedPlatformAdapter platformAdapter, String deviceId);

    void releaseTorlaBex(ILDSpeed speed);
}
