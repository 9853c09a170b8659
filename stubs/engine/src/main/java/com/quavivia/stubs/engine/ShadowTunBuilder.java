/* Stand-in for the Android device under Robolectric: the VPN (TUN) device, which Robolectric does not provide. */
package com.quavivia.stubs.engine;

import android.net.VpnService;
import android.os.ParcelFileDescriptor;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * The TUN device: establish() gives a descriptor over a pipe, and the builder keeps what the
 * tunnel was built with so that a run can show it.
 */
@Implements(VpnService.Builder.class)
public class ShadowTunBuilder {
    private static volatile String lastEstablished = "";

    @RealObject
    private VpnService.Builder realBuilder;
    private final List<String> addresses = new ArrayList<>();
    private final List<String> routes = new ArrayList<>();
    private final List<String> dnsServers = new ArrayList<>();
    private final List<String> allowedApps = new ArrayList<>();

    @Implementation
    protected VpnService.Builder addAddress(String address, int prefixLength) {
        addresses.add(address + "/" + prefixLength);
        return realBuilder;
    }

    @Implementation
    protected VpnService.Builder addRoute(String address, int prefixLength) {
        routes.add(address + "/" + prefixLength);
        return realBuilder;
    }

    @Implementation
    protected VpnService.Builder addDnsServer(String address) {
        dnsServers.add(address);
        return realBuilder;
    }

    @Implementation
    protected VpnService.Builder addAllowedApplication(String packageName) {
        allowedApps.add(packageName);
        return realBuilder;
    }

    @Implementation
    protected ParcelFileDescriptor establish() throws IOException {
        lastEstablished = "addresses=" + addresses + ", routes=" + routes + ", dns=" + dnsServers
                + ", allowedApps=" + allowedApps;
        // Android's establish() returns null when the app has no VPN consent. This one always
        // returns a pipe end, and because its write end is closed, reads hit end of stream at
        // once.
        ParcelFileDescriptor[] pipe = ParcelFileDescriptor.createPipe();
        pipe[1].close();
        return pipe[0];
    }

    /** What the last tunnel was built with; empty before any. */
    public static String lastEstablished() {
        return lastEstablished;
    }
}
