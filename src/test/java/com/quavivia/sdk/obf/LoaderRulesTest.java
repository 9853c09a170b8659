/*
 * Checks how a loader walks its platforms on a start and what it tells the listener when none can
 * serve. It also covers the platform cursor, a controller start with no platforms, adapter
 * creation by class name and reflective constructor choice. setUp initialises the SDK and fills
 * the shared info's game package; each test then builds what it needs from that info. Each test
 * compares the listener's record, heard, with the exact sequence of status and failure lines it
 * expects. A status line is the status then the package; a failure line is the network then the
 * error code.
 */
package com.quavivia.sdk.obf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.quavivia.base.AccParam;
import com.quavivia.base.AccPlatform;
import com.quavivia.base.AcceleratorStatus;
import com.quavivia.base.LDStartAccInfo;
import com.quavivia.base.QuaviVia;
import com.quavivia.base.QuaviViaError;
import com.quavivia.base.QuaviViaNetwork;
import com.quavivia.base.QuaviViaSetting;
import com.quavivia.sdk.listener.AccStatusListener;
import com.quavivia.sdk.obf.adapter.AdapterManager;
import com.quavivia.sdk.obf.appscan.AdapterFactory;
import com.quavivia.sdk.obf.cursor.AccStrategy;
import com.quavivia.sdk.obf.cursor.PlatformSelector;
import com.quavivia.sdk.obf.loader.AccLoadResult;
import com.quavivia.sdk.obf.loader.AccLoaderController;
import com.quavivia.sdk.obf.loader.AccLoaderImpl;
import com.quavivia.sdk.obf.loader.AccMediation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** How a start picks its platform, and what it reports when none can serve. */
@RunWith(RobolectricTestRunner.class)
public class LoaderRulesTest {
    /**
     * JUnit 4 runs each test method on a fresh instance, so this record starts empty for every
     * test and is compared in full, order included.
     */
    private final List<String> heard = new ArrayList<>();

    /** Hears the statuses and failures of a start. */
    private final AccStatusListener listener = new AccStatusListener() {
        @Override
        public void onAccFailed(QuaviViaNetwork network, QuaviViaError error) {
            // String concatenation prints a null network as null, which the tests that pass no
            // network rely on.
            heard.add("failed " + network + " " + error.getErrorCode());
        }

        @Override
        public void onAccCurrentStatus(AccMediation acc, AcceleratorStatus status, String pkg, String zone) {
            heard.add(status + " " + pkg);
        }

        @Override
        public void onAccCurrentProgress(AccMediation acc, int progress, String pkg, String zone) {
        }

        @Override
        public void onAccEventCallBack(AccMediation acc, QuaviViaNetwork network, int code, String msg, boolean isError, String pkg, String zone) {
        }

        @Override
        public void onTimingTaskOnceResult(Long second, String formatted) {
        }

        @Override
        public void onPingTaskOnceResult(Boolean ok, String err, Long count, Float delay, Long lost, Float avg, Float lossRate, int gwStatus, int gwDelay) {
        }
    };

    /**
     * Shared by every loader and controller the tests build; setUp gives it the package that each
     * expected status line ends with.
     */
    private final LDStartAccInfo info = new LDStartAccInfo();

    @Before
    public void setUp() {
        QuaviVia.init(RuntimeEnvironment.getApplication(), new QuaviViaSetting.Builder().build());
        info.gamePackage = "com.example.skyrace";
    }

    private AccLoaderImpl loader(List<AccPlatform> platforms) {
        // The cursor yields the given platforms in list order, the map argument is empty, and
        // every report of a start lands in heard through the listener.
        return new AccLoaderImpl(PlatformSelector.of(platforms), info, Collections.emptyMap(), listener);
    }

    @Test
    public void aCursorGivesEachItemOnceThenNull() {
        // The cursor is expected to give each item once in list order and then null; of(null)
        // behaves as an empty list and gives null at once.
        AccStrategy<String> cursor = PlatformSelector.of(List.of("a", "b"));
        assertEquals("a", cursor.next());
        assertEquals("b", cursor.next());
        assertNull(cursor.next());
        assertNull(PlatformSelector.of(null).next());
    }

    @Test
    public void whenPlatformsRunOutTheLastRealErrorIsReported() {
        QuaviViaError last = new QuaviViaError(555, "adapter said no");
        // An empty list runs out at once, so startAcc returns null; the record is a FAILURE status
        // for the package, then one failure with the passed network LD and the passed error's code
        // 555.
        assertNull(loader(List.of()).startAcc(last, QuaviViaNetwork.LD));
        assertEquals(List.of("FAILURE com.example.skyrace", "failed LD 555"), heard);
    }

    @Test
    public void withNoPlatformAndNoErrorNoUnitIsReported() {
        // With no earlier error and no network, the failure is expected to carry a null network
        // and code 30002 instead of a caller's error.
        loader(List.of()).startAcc(null, null);
        assertEquals(List.of("FAILURE com.example.skyrace", "failed null 30002"), heard);
    }

    @Test
    public void aPlatformWithoutAnAdapterEndsTheAttempt() {
        // XX is listed ahead of LD; the record is expected to hold a single FAILURE status and a
        // single failure, code 30003, with the network passed in.
        AccLoadResult result = loader(List.of(new AccPlatform(new AccParam("XX"), true),
                new AccPlatform(new AccParam("LD"), true))).startAcc(null, QuaviViaNetwork.LD);
        assertNull(result);
        assertEquals(List.of("FAILURE com.example.skyrace", "failed LD 30003"), heard);
    }

    @Test
    public void aStartBeforeInitReportsThatNoPlatformIsConfigured() {
        // With null as the controller's third argument, createLoader is expected to return null
        // and report one failure, code 30001, with no status line before it.
        assertNull(new AccLoaderController(info, Collections.emptyMap(), null, listener).createLoader());
        assertEquals(List.of("failed null 30001"), heard);
    }

    @Test
    public void adaptersThatCannotBeMadeGiveNull() {
        // An unknown class name and java.lang.Object are both expected to give null rather than
        // throw.
        assertNull(AdapterManager.getInstance().createAdapter("com.example.NoSuchAdapter", false));
        assertNull(AdapterManager.getInstance().createAdapter("java.lang.Object", false));
        // With true as the second argument, the created adapter must be the very instance that
        // getSharedAdapter returns for that name, compared with == and not equals.
        assertTrue(AdapterManager.getInstance().createAdapter("com.quavivia.sdk.adapters.TorlaBexAccAdapter", true)
                == AdapterManager.getInstance().getSharedAdapter("com.quavivia.sdk.adapters.TorlaBexAccAdapter"));
    }

    /** Two constructors that a CharSequence argument fits. */
    static final class Pick {
        /**
         * Records which constructor ran; a StringBuilder argument fits both, being a CharSequence
         * as well as an Object.
         */
        final String chosen;

        Pick(Object any) {
            chosen = "object";
        }

        Pick(CharSequence text) {
            chosen = "text";
        }
    }

    @Test
    public void reflectionPicksTheMostSpecificConstructorAndWrapsFailures() {
        // The StringBuilder must reach Pick(CharSequence), the more specific match, as Java's own
        // overload rules would choose at compile time, so chosen is text.
        Pick pick = AdapterFactory.on(Pick.class).newInstance(new StringBuilder("x")).getTarget();
        assertEquals("text", pick.chosen);
        try {
            // The two ints are boxed and no constructor takes two arguments, so a
            // ReflectionException wrapping NoSuchMethodException is expected; reaching the next
            // line fails the test.
            AdapterFactory.on(Pick.class).newInstance(1, 2);
            throw new AssertionError("no constructor takes two ints");
        } catch (AdapterFactory.ReflectionException expected) {
            assertTrue(expected.getCause() instanceof NoSuchMethodException);
        }
    }
}
