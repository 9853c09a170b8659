/* Stand-in for the host SDK com.quavivia.base, which loads and drives the patch; only what the patch uses. */
package com.quavivia.base.speed;

import android.content.Intent;
import android.net.VpnService;

/** What the host's VPN service hands on to the patch, one call for each lifecycle call. */
public interface ILDVpnServiceDelegate {
    void attach(VpnService service);

    void onCreate();

    int onStartCommand(Intent intent, int flags, int startId);

    void onRevoke();

    void onDestroy();
}
