/*
 * Builds the simulated device that the example and the SDK tests share, and lets simulated and
 * real time pass on it. setUp installs three launchable apps and the Play Store package, seeds
 * usage stats, grants usage access, and then replaces the connectivity state with a Wi-Fi and a
 * cellular network built by addNetwork, returned in that order. idle, pause and waitUntil drive
 * the main looper. waitUntil polls a condition between pauses, and each pause advances looper time
 * and also sleeps, so main-thread callbacks and background threads both make progress.
 */
package com.quavivia.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.app.usage.UsageStatsManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.InetAddresses;
import android.net.IpPrefix;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.RouteInfo;
import android.os.Looper;
import android.os.Process;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowUsageStatsManager.UsageStatsBuilder;

/** The Robolectric device that the example (and the tests) run on, and letting it run. */
public final class Device {
    /**
     * The only installed app that setUp gives both a launcher entry and a usage-stats record, so
     * callers use it as the target game.
     */
    public static final String GAME = "com.example.skyrace";

    private Device() {
    }

    /** The device: installed apps, Play Store usage, usage access, and a Wi-Fi and a cellular network. */
    public static Network[] setUp(Application app) throws Exception {
        // Each of these three packages gets a launcher ResolveInfo for the ACTION_MAIN plus
        // CATEGORY_LAUNCHER intent, so all three show up when that intent is resolved.
        for (String pkg : new String[]{GAME, "com.example.tankarena", "com.example.notes"}) {
            install(app, pkg);
            ResolveInfo launcher = new ResolveInfo();
            launcher.activityInfo = new ActivityInfo();
            launcher.activityInfo.packageName = pkg;
            launcher.activityInfo.name = pkg + ".Main";
            // The ApplicationInfo is read back after install, so it must come after install for
            // the same package.
            launcher.activityInfo.applicationInfo = app.getPackageManager().getApplicationInfo(pkg, 0);
            shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                    new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), launcher);
        }
        // The Play Store package is installed with no launcher entry, so it never appears among
        // the launchable apps.
        install(app, "com.android.vending");
        // With one timestamp, the Play Store reads as used 1 s ago and the game 60 s ago, so the
        // Play Store is the more recent of the two. A test that needs the game to be more recent
        // adds a newer record.
        long now = System.currentTimeMillis();
        shadowOf(app.getSystemService(UsageStatsManager.class)).addUsageStats(UsageStatsManager.INTERVAL_BEST,
                UsageStatsBuilder.newBuilder().setPackageName("com.android.vending").setLastTimeUsed(now - 1000).build());
        shadowOf(app.getSystemService(UsageStatsManager.class)).addUsageStats(UsageStatsManager.INTERVAL_BEST,
                UsageStatsBuilder.newBuilder().setPackageName(GAME).setLastTimeUsed(now - 60_000).build());
        // Grants the usage-stats app op to this process's uid and package, so reading usage stats
        // is allowed.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS,
                Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);

        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        // Clears the networks the shadow starts with, so only the two added below exist.
        shadowOf(cm).clearAllNetworks();
        Network wifi = addNetwork(cm, ConnectivityManager.TYPE_WIFI, NetworkCapabilities.TRANSPORT_WIFI, ConnectivityManager.TYPE_WIFI, "192.0.2");
        Network cellular = addNetwork(cm, ConnectivityManager.TYPE_MOBILE, NetworkCapabilities.TRANSPORT_CELLULAR, ConnectivityManager.TYPE_MOBILE, "198.51.100");
        // Makes Wi-Fi the active network; cellular stays connected but is not active.
        shadowOf(cm).setActiveNetworkInfo(cm.getNetworkInfo(wifi));
        // Callers rely on this order: index 0 is Wi-Fi and index 1 is cellular.
        return new Network[]{wifi, cellular};
    }

    public static void install(Application app, String pkg) {
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = pkg;
        packageInfo.applicationInfo = new ApplicationInfo();
        packageInfo.applicationInfo.packageName = pkg;
        shadowOf(app.getPackageManager()).installPackage(packageInfo);
    }

    /** A network with internet, not a VPN, validated, whose default route and DNS lie on the given /24. */
    public static Network addNetwork(ConnectivityManager cm, int netId, int transport, int type, String subnet) {
        // The type constant passed as netId also serves as the network id, so Wi-Fi and cellular
        // get different ids.
        Network network = ShadowNetwork.newInstance(netId);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addTransportType(transport);
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_VPN);
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_RESTRICTED);
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        // A connected NetworkInfo of the given type with subtype 0, marked available.
        NetworkInfo networkInfo = ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).addNetwork(network, networkInfo);
        shadowOf(cm).setNetworkCapabilities(network, caps);
        LinkProperties link = new LinkProperties();
        link.addLinkAddress(new LinkAddress(InetAddresses.parseNumericAddress(subnet + ".20"), 24));
        link.addRoute(new RouteInfo(new IpPrefix("0.0.0.0/0"), InetAddresses.parseNumericAddress(subnet + ".1"), null));
        link.addDnsServer(InetAddresses.parseNumericAddress(subnet + ".53"));
        shadowOf(cm).setLinkProperties(network, link);
        return network;
    }

    public static void idle() {
        // Runs every task already due on the main looper without moving its clock, so posted
        // callbacks run before the caller goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main thread and real time run together, as on a device. */
    public static void pause(long millis) throws InterruptedException {
        // Steps of 50 ms, rounded up: 2500 ms gives 50 steps and 120 ms gives 3. A millis of zero
        // or less runs no step.
        for (long waited = 0; waited < millis; waited += 50) {
            // Advancing looper time runs main-thread tasks that fall due, and the real sleep lets
            // background threads run. Together they mimic time passing on a device.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }

    public static void waitUntil(String what, BooleanSupplier done) throws InterruptedException {
        // The condition is checked before every pause, so a condition that already holds returns
        // without pausing.
        for (int i = 0; !done.getAsBoolean(); i++) {
            // The loop throws on the 402nd failed check, after 401 pauses of 50 ms, about 20 s of
            // real and looper time.
            if (i > 400) {
                throw new IllegalStateException("timed out waiting for " + what);
            }
            pause(50);
        }
    }

}
