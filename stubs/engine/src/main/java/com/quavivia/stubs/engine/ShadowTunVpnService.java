/* Stand-in for the Android device under Robolectric: the VPN (TUN) device, which Robolectric does not provide. */
package com.quavivia.stubs.engine;

import android.net.VpnService;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowVpnService;

/** Robolectric's VPN service, plus protecting a socket by its descriptor, as a device does. */
@Implements(VpnService.class)
public class ShadowTunVpnService extends ShadowVpnService {
    private static final Set<Integer> PROTECTED = ConcurrentHashMap.newKeySet();

    @Implementation
    protected boolean protect(int socket) {
        if (socket < 0) {
            return false;
        }
        PROTECTED.add(socket);
        return true;
    }

    /** Whether a socket was kept out of the VPN. */
    public static boolean isProtected(int socket) {
        return PROTECTED.contains(socket);
    }
}
