/*
 * Checks the Google Play background boost decisions against a FakeUsage device whose Play Store
 * uid, usage access and usage records a test can change. GooglePlayBoost is built from the usage
 * environment, a new BoostStateTracker, and a ForegroundResolver whose clock always reads 5000 ms.
 * The tests cover allowed-app matching, picking the foreground from the newest usage record, what
 * an active boost reports, failing closed without usage access, and when a boost may start.
 */
package com.quavivia.sdk.obf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.quavivia.sdk.obf.foreground.AppUsageSnapshot;
import com.quavivia.sdk.obf.foreground.BoostRules;
import com.quavivia.sdk.obf.foreground.BoostStateTracker;
import com.quavivia.sdk.obf.foreground.ForegroundResolver;
import com.quavivia.sdk.obf.foreground.ForegroundState;
import com.quavivia.sdk.obf.foreground.GooglePlayBoost;
import com.quavivia.sdk.obf.foreground.UsageEnvironment;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The decisions of Google Play Background Boost. */
@RunWith(RobolectricTestRunner.class)
public class BoostRulesTest {
    private static final String PLAY = "com.android.vending";

    /** A device whose Play Store uid, usage access and usage records a test sets. */
    private static final class FakeUsage implements UsageEnvironment {
        /**
         * Any value other than UID_NOT_INSTALLED counts as installed, and a test sets
         * UID_NOT_INSTALLED to simulate removal.
         */
        int playStoreUid = 10_050;
        boolean access = true;
        final List<AppUsageSnapshot> usage = new ArrayList<>();

        @Override
        public boolean hasUsageAccess() {
            return access;
        }

        @Override
        public int getPackageUid(String packageName) {
            return PLAY.equals(packageName) ? playStoreUid : BoostRules.UID_NOT_INSTALLED;
        }

        @Override
        public List<AppUsageSnapshot> queryUsageSnapshots(long nowMs) {
            // Returns the live list and ignores nowMs, so records a test adds later are seen.
            return usage;
        }
    }

    private static GooglePlayBoost boost(FakeUsage usage) {
        // The resolver's clock is fixed at 5000 ms so that results do not depend on real time.
        return new GooglePlayBoost(usage, new BoostStateTracker(), new ForegroundResolver(usage, () -> 5_000L));
    }

    @Test
    public void allowedAppsNamePlayStoreOnlyAsAWholeEntry() {
        // A match must be a whole comma-separated entry, with the space after the comma ignored,
        // so com.android.vendingx does not count.
        assertTrue(BoostRules.containsPlayStore("com.example.a, com.android.vending"));
        assertFalse(BoostRules.containsPlayStore("com.android.vendingx"));
        assertFalse(BoostRules.containsPlayStore(null));
        // With false as the second argument, shouldBoost refuses even when the first argument is
        // true.
        assertFalse(BoostRules.shouldBoost(true, false));
    }

    @Test
    public void theNewestUsageDecidesTheForeground() {
        // The newest record decides: another app at 1200 is newer than Play at 1000, so Play is in
        // the background, while Play at 1300 is in front. A time of 0 or no records at all gives
        // UNKNOWN.
        assertEquals(ForegroundState.BACKGROUND, ForegroundResolver.foregroundStateOf(
                List.of(new AppUsageSnapshot(PLAY, 1000), new AppUsageSnapshot("com.example.a", 1200)), PLAY));
        assertEquals(ForegroundState.FOREGROUND, ForegroundResolver.foregroundStateOf(
                List.of(new AppUsageSnapshot(PLAY, 1300), new AppUsageSnapshot("com.example.a", 1200)), PLAY));
        assertEquals(ForegroundState.UNKNOWN, ForegroundResolver.foregroundStateOf(List.of(new AppUsageSnapshot(PLAY, 0)), PLAY));
        assertEquals(ForegroundState.UNKNOWN, ForegroundResolver.foregroundStateOf(List.of(), PLAY));
    }

    @Test
    public void anActiveBoostReportsPlayStoreInTheBackground() {
        FakeUsage usage = new FakeUsage();
        usage.usage.add(new AppUsageSnapshot(PLAY, 1000));
        usage.usage.add(new AppUsageSnapshot("com.example.a", 2000));
        GooglePlayBoost boost = boost(usage);
        // Before the boost starts, Play is reported in front even though another app has the
        // newest record.
        assertTrue(boost.isPlayStoreFront());
        boost.start(true);
        assertTrue(boost.isBoostActive());
        // Once the boost is active, the newest-usage rule applies and Play at 1000 is behind the
        // app at 2000.
        assertFalse(boost.isPlayStoreFront());
    }

    @Test
    public void missingUsageAccessFailsClosedAndIsFlagged() {
        FakeUsage usage = new FakeUsage();
        usage.access = false;
        usage.usage.add(new AppUsageSnapshot("com.example.a", 2000));
        GooglePlayBoost boost = boost(usage);
        boost.start(true);
        assertTrue(boost.isUsageAccessDegraded());
        // Without usage access, Play is still reported in front, and the degraded flag lets
        // callers notice.
        assertTrue(boost.isPlayStoreFront());
    }

    @Test
    public void boostNeedsPlayStoreInstalledAndOptInOrATunnelNamingIt() {
        FakeUsage usage = new FakeUsage();
        GooglePlayBoost boost = boost(usage);
        // Not opted in and no allowed apps yet, so the boost stays off.
        boost.start(false);
        assertFalse(boost.isBoostActive());
        // An allowed-apps list naming Play turns the boost on without opting in.
        boost.onAllowedAppsChanged("com.example.a,com.android.vending");
        assertTrue(boost.isBoostActive());
        usage.playStoreUid = BoostRules.UID_NOT_INSTALLED;
        // With Play marked not installed, even an opted-in start leaves the boost off.
        boost.start(true);
        assertFalse(boost.isBoostActive());
    }
}
