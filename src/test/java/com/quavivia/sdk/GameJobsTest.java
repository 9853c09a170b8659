/*
 * Tests the handler's game list, game area and eligibility queries against a local acc API server
 * over real HTTP. Before building the host, setUp starts the server and points QuaviVia's base URL
 * system property at it. Each query reports through an Answer, which blocks the test via
 * Device.waitUntil until a result or an exception arrives. tearDown uninitializes the handler,
 * closes the server and clears the property, in that order.
 */
package com.quavivia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.quavivia.base.QuaviVia;
import com.quavivia.base.QuaviViaEligibilityResult;
import com.quavivia.base.game.Game;
import com.quavivia.base.internal.LDCallback;
import com.quavivia.base.internal.LDException;
import com.quavivia.example.Device;
import com.quavivia.stubs.accapi.AccApiServer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs 9-11: the acc API, over real HTTP to its stand-in. */
@RunWith(RobolectricTestRunner.class)
public class GameJobsTest {
    private AccApiServer api;
    private AccHost host;

    /** What one callback got: a result or an exception. */
    private static final class Answer<T> implements LDCallback<T> {
        /**
         * Holds either the result or the exception; null means no answer yet, so a callback that
         * delivers a null result with no exception leaves get waiting until waitUntil gives up.
         */
        final AtomicReference<Object> value = new AtomicReference<>();

        @Override
        public void done(T result, LDException exception) {
            // When the callback passes an exception, it is stored in place of the result.
            value.set(exception != null ? exception : result);
        }

        Object get() throws InterruptedException {
            Device.waitUntil("an answer", () -> value.get() != null);
            return value.get();
        }
    }

    @Before
    public void setUp() throws Exception {
        api = AccApiServer.start();
        // Set before AccHost is created, and cleared in tearDown so that no later test reaches a
        // closed server.
        System.setProperty(QuaviVia.BASE_URL_PROPERTY, api.baseUrl());
        host = new AccHost();
    }

    @After
    public void tearDown() {
        host.handler.unInit();
        api.close();
        System.clearProperty(QuaviVia.BASE_URL_PROPERTY);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void localSupportedGamesAreTheInstalledCatalogueGames() throws Exception {
        Answer<ArrayList<Game>> answer = new Answer<>();
        host.handler.getLocalSupportGameList(answer);
        List<String> packages = ((List<Game>) answer.get()).stream().map(Game::getPackageId).collect(Collectors.toList());
        // Order matters: Device.GAME must come before the tank game, and any other installed
        // package must be missing from the list.
        assertEquals(List.of(Device.GAME, "com.example.tankarena"), packages);
    }

    @Test
    public void serverErrorReachesTheGameListCallbackAsAnError() throws Exception {
        // Closing the server first makes the request fail at the connection, and the callback must
        // turn that failure into an LDException.
        api.close();
        Answer<ArrayList<Game>> answer = new Answer<>();
        host.handler.getLocalSupportGameList(answer);
        assertTrue(answer.get() instanceof LDException);
    }

    @Test
    public void gameAllAreaGivesTheRegionsAndAnUnknownPackageAnError() throws Exception {
        Answer<Game> known = new Answer<>();
        host.handler.getGameAllArea(Device.GAME, known);
        // Index 1 is the second server of the game, whose region must be 12.
        assertEquals("12", ((Game) known.get()).getServers().get(1).getRegionId());
        Answer<Game> unknown = new Answer<>();
        host.handler.getGameAllArea("com.example.notes", unknown);
        // The error message must name the package that was asked about.
        assertTrue(((LDException) unknown.get()).getMessage().contains("com.example.notes"));
    }

    @Test
    public void eligibilityIsRefusedWithoutTimeAndGivenWithIt() throws Exception {
        Answer<QuaviViaEligibilityResult> none = new Answer<>();
        host.handler.queryAccEligibility("user-1", "token-1", none);
        // No time has been granted to user-1, so acceleration is refused.
        assertFalse(((QuaviViaEligibilityResult) none.get()).canAccelerate());
        api.grantTime("user-2", 600);
        Answer<QuaviViaEligibilityResult> granted = new Answer<>();
        host.handler.queryAccEligibility("user-2", "token-2", granted);
        // 600 seconds were granted, and the bound of 590 allows up to ten seconds to pass between
        // the grant and the reply.
        assertTrue(((QuaviViaEligibilityResult) granted.get()).getRemainingSeconds() > 590);
    }

    @Test
    public void eligibilityWithAnEmptyTokenIsAnError() throws Exception {
        Answer<QuaviViaEligibilityResult> answer = new Answer<>();
        host.handler.queryAccEligibility("user-1", "", answer);
        // An empty token must fail with code 401 rather than return a refused result.
        assertEquals(401, ((LDException) answer.get()).getCode());
    }
}
