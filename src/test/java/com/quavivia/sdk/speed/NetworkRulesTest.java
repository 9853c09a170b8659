/*
 * Checks which network the gateway resolver and the host DNS resolver read from when more than one
 * network is present. A helper builds two Wi-Fi networks, the second made active, and each test
 * then changes that network's routes or capabilities before asking the resolvers. Gateway types
 * are passed as the plain numbers 1, 2 and 3. The last test calls the DNS resolver's ordering and
 * address helpers directly on plain values.
 */
package com.quavivia.sdk.speed;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.ConnectivityManager;
import android.net.InetAddresses;
import android.net.IpPrefix;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.RouteInfo;
import android.os.Build;

import com.quavivia.example.Device;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.util.ReflectionHelpers;

/** Which network the gateway and the host DNS are read from. */
@RunWith(RobolectricTestRunner.class)
public class NetworkRulesTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);

    /** Two Wi-Fi networks: an idle one listed first (192.0.2.0/24) and the default one (198.51.100.0/24). */
    private Network twoWifiNetworks() {
        // Removes the Robolectric shadow's default networks so that only the two added here exist.
        shadowOf(cm).clearAllNetworks();
        Device.addNetwork(cm, 0, NetworkCapabilities.TRANSPORT_WIFI, ConnectivityManager.TYPE_MOBILE, "192.0.2");
        Network active = Device.addNetwork(cm, 1, NetworkCapabilities.TRANSPORT_WIFI, ConnectivityManager.TYPE_WIFI, "198.51.100");
        // Makes the second network active through its NetworkInfo, while the first stays listed
        // ahead of it.
        shadowOf(cm).setActiveNetworkInfo(cm.getNetworkInfo(active));
        return active;
    }

    @Test
    public void theGatewayComesFromTheDefaultNetworkOfThatTransport() {
        twoWifiNetworks();
        assertEquals("198.51.100.1", GatewayResolver.INSTANCE.getGateway(app, 1));
        assertEquals("", GatewayResolver.INSTANCE.getGateway(app, 2));
        assertEquals("", GatewayResolver.INSTANCE.getGateway(app, 3));
    }

    @Test
    public void belowQTheOnLinkRouteListedFirstGivesNoGateway() {
        Network active = twoWifiNetworks();
        LinkProperties link = new LinkProperties();
        link.addRoute(new RouteInfo(new IpPrefix("198.51.100.0/24"), null, null));
        link.addRoute(new RouteInfo(new IpPrefix("0.0.0.0/0"), InetAddresses.parseNumericAddress("198.51.100.1"), null));
        shadowOf(cm).setLinkProperties(active, link);
        int sdk = Build.VERSION.SDK_INT;
        // Pretends to run on Android P (API 28) so that the path for releases below Q is taken;
        // the finally block restores the real value for later tests.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.P);
        try {
            assertEquals("198.51.100.1", GatewayResolver.INSTANCE.getGateway(app, 1));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void aVpnNetworkGivesNeitherGatewayNorDns() {
        Network active = twoWifiNetworks();
        NetworkCapabilities vpn = ShadowNetworkCapabilities.newInstance();
        shadowOf(vpn).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(vpn).addTransportType(NetworkCapabilities.TRANSPORT_VPN);
        shadowOf(vpn).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(cm).setNetworkCapabilities(active, vpn);
        assertEquals("192.0.2.1", GatewayResolver.INSTANCE.getGateway(app, 1));
        assertEquals("192.0.2.53", HostDnsResolver.INSTANCE.resolveHostDns(app));
    }

    @Test
    public void theActiveHostNetworkComesFirstAndOnlyIpv4DnsCounts() {
        // Each snapshot is a value and two flags; the expected order drops c (second flag false)
        // and puts b (first flag true) ahead of a (first flag false).
        List<HostDnsResolver.NetworkSnapshot<String>> snapshots = List.of(
                new HostDnsResolver.NetworkSnapshot<>("a", false, true),
                new HostDnsResolver.NetworkSnapshot<>("b", true, true),
                new HostDnsResolver.NetworkSnapshot<>("c", true, false));
        assertEquals(List.of("b", "a"), HostDnsResolver.INSTANCE.orderNetworkSnapshots(snapshots));
        // An IPv6 address comes before the IPv4 one, so the expected result is 192.0.2.9.
        assertEquals("192.0.2.9", HostDnsResolver.INSTANCE.firstIpv4Address(List.of(
                InetAddresses.parseNumericAddress("2001:db8::1"), InetAddresses.parseNumericAddress("192.0.2.9"))));
    }
}
