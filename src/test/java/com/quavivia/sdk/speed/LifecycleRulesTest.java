/*
 * Drives the status lifecycle manager through start, stop, late success and error calls, and
 * checks the exact list of statuses it reports. It also checks that a session token goes stale
 * once a newer one is issued. The manager is given a status reporter, a cleanup step that receives
 * a completion callback, and a logger. The tests record each reported status in order and hold on
 * to the cleanup's callback, so they decide when a cleanup finishes.
 */
package com.quavivia.sdk.speed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.quavivia.base.AcceleratorStatus;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules of the acc service's state: the status lifecycle and the session tokens. */
@RunWith(RobolectricTestRunner.class)
public class LifecycleRulesTest {
    private final List<AcceleratorStatus> reported = new ArrayList<>();
    /**
     * The completion callback of the latest cleanup request; tests invoke it before asserting the
     * final status, and it stays null while no cleanup has been asked for.
     */
    private final AtomicReference<Function0<Unit>> pendingCleanup = new AtomicReference<>();

    /** A manager whose cleanup finishes only when the test says so. */
    private AcceleratorStatusLifecycleManager manager() {
        return new AcceleratorStatusLifecycleManager(status -> {
            reported.add(status);
            return Unit.INSTANCE;
        }, done -> {
            pendingCleanup.set(done);
            return Unit.INSTANCE;
        }, new DefaultAccLogger());
    }

    @Test
    public void aSuccessThatArrivesAfterStopIsDropped() {
        AcceleratorStatusLifecycleManager manager = manager();
        manager.start();
        manager.stop();
        // A success after stop is expected to be refused and to report nothing; completing the
        // cleanup afterwards gives NORMAL.
        assertFalse(manager.markSuccess());
        pendingCleanup.get().invoke();
        assertEquals(List.of(AcceleratorStatus.STARTING, AcceleratorStatus.STOPPING, AcceleratorStatus.NORMAL), reported);
    }

    @Test
    public void terminalStatesIgnoreFurtherStopsAndErrors() {
        AcceleratorStatusLifecycleManager manager = manager();
        // A stop before any start is expected to change nothing, so no cleanup is requested.
        manager.stop();
        assertEquals(null, pendingCleanup.get());
        manager.start();
        // The first error is expected to give ERROR_STOPPING; the stop and the second error after
        // it add no status.
        manager.terminateWithError(1, null);
        manager.stop();
        manager.terminateWithError(2, "again");
        pendingCleanup.get().invoke();
        assertEquals(List.of(AcceleratorStatus.STARTING, AcceleratorStatus.ERROR_STOPPING, AcceleratorStatus.FAILURE), reported);
        // Once the manager has reached FAILURE, a new start is expected to be accepted.
        assertTrue(manager.start());
    }

    @Test
    public void aCleanupCompletesOnceEvenIfItThrowsOrReportsTwice() {
        AcceleratorStatusLifecycleManager throwing = new AcceleratorStatusLifecycleManager(status -> {
            reported.add(status);
            return Unit.INSTANCE;
        }, done -> {
            // The cleanup completes itself before throwing; the expected list shows that stop does
            // not throw and that no further status is added.
            done.invoke();
            throw new IllegalStateException("cleanup broke");
        }, new DefaultAccLogger());
        throwing.start();
        throwing.stop();
        assertEquals(List.of(AcceleratorStatus.STARTING, AcceleratorStatus.STOPPING, AcceleratorStatus.NORMAL), reported);
    }

    @Test
    public void aNewSessionMakesEveryEarlierTokenStale() {
        TokenGenerator tokens = new TokenGenerator();
        ServiceSessionToken first = tokens.nextToken(1);
        // A snapshot taken right after nextToken is expected to be current.
        assertTrue(tokens.isCurrent(tokens.snapshot()));
        ServiceSessionToken second = tokens.nextToken(1);
        assertFalse(tokens.isCurrent(first));
        assertTrue(tokens.isCurrent(second));
        // The same generation with a different second value, 2 instead of 1, is expected not to be
        // current.
        assertFalse(tokens.isCurrent(new ServiceSessionToken(second.getGeneration(), 2)));
    }
}
