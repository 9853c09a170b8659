/* Stand-in for the Android device under Robolectric: the VPN (TUN) device, which Robolectric does not provide. */
package com.quavivia.stubs.engine;

import android.net.VpnService;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowVpnService;

/** Robolectric's VPN service, plus protecting a socket by its descriptor, as a device does. */
@Implements(VpnService.class)
public class ShadowTunVpnService extends ShadowVpnService {
    /** Any open descriptor can be kept out of the tunnel. */
    @Implementation
    protected boolean protect(int socket) {
        // Android returns false when it cannot protect the socket. This one returns true for any
        // non-negative number, even one that is not open.
        return socket >= 0;
    }
}
