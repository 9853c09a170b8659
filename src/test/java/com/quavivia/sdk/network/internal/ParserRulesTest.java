/*
 * Tests how the acc API parsers read replies and how AccApiClient builds requests. Parser tests
 * feed JSON directly through body() and check the fields kept, the -1 code when none is given,
 * null for a refusal or an incomplete record, and IOException for a body that is not JSON. The
 * request tests initialize QuaviVia and check auth parameters, and a local HttpServer captures the
 * JSON body sent for a package list.
 */
package com.quavivia.sdk.network.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.quavivia.base.QuaviVia;
import com.quavivia.base.QuaviViaSetting;
import com.quavivia.base.game.Game;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The acc API replies as the patch reads them, and the requests as it builds them. */
@RunWith(RobolectricTestRunner.class)
public class ParserRulesTest {

    private static ByteArrayInputStream body(String json) {
        return new ByteArrayInputStream(json.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void eligibilityKeepsTheServersRefusalAndNeedsAllThreeFields() throws IOException {
        EligibilityParser parser = new EligibilityParser();
        // The server's refusal code and message are kept, not replaced.
        AccEligibilityResult refused = parser.getResponseData(body("{\"code\":401,\"msg\":\"token expired\"}"));
        assertEquals(401, refused.getResponseCode());
        assertEquals("token expired", refused.getMessage());
        assertFalse(refused.isSuccessResponse());
        // A reply with no code reads as -1.
        assertEquals(-1, parser.getResponseData(body("{\"msg\":\"no code\"}")).getResponseCode());
        // Without accelerateDeadline the whole result is null, even though the other two fields
        // are there.
        assertNull(parser.getResponseData(body("{\"code\":200,\"data\":{\"canAccelerate\":true,\"remainingSeconds\":5}}")));
        AccEligibilityResult ok = parser.getResponseData(body(
                "{\"code\":200,\"data\":{\"canAccelerate\":true,\"accelerateDeadline\":\"d\",\"remainingSeconds\":5}}"));
        assertTrue(ok.canAccelerate());
        assertEquals(5, ok.getRemainingSeconds());
    }

    @Test
    public void gameListTellsARefusalFromAnEmptyListAndSkipsBadEntries() throws IOException {
        GameListParser parser = new GameListParser();
        // A non-200 code gives null, while a 200 with null data gives an empty list, so callers
        // can tell a refusal from having no games.
        assertNull(parser.getResponseData(body("{\"code\":500,\"data\":[]}")));
        assertTrue(parser.getResponseData(body("{\"code\":200,\"data\":null}")).isEmpty());
        // The bare 1 in data and the string x among the servers are not objects, so both are
        // skipped, leaving one game with one server.
        ArrayList<Game> games = parser.getResponseData(body("{\"code\":200,\"data\":[1,"
                + "{\"packageId\":\"p\",\"accelerationServerVos\":[{\"regionId\":\"7\"},\"x\"]}]}"));
        assertEquals(1, games.size());
        // A server with only regionId set must print exactly this text with every other field left
        // at its default.
        assertEquals("7:(, partner 1)", games.get(0).getServers().get(0).toString());
    }

    @Test(expected = IOException.class)
    public void aReplyThatIsNotJsonIsAnIoError() throws IOException {
        new GameListParser().getResponseData(body("<html>"));
    }

    @Test
    public void authParamsSendEmptyValuesForNullsAndEachRequestGetsItsOwnId() {
        QuaviVia.init(RuntimeEnvironment.getApplication(), new QuaviViaSetting.Builder().build());
        // Null uid and token are sent as empty strings rather than left out.
        Map<String, String> params = AccApiClient.buildAuthParams(null, null);
        assertEquals("", params.get("Uid"));
        assertEquals("", params.get("Authorization"));
        assertEquals("12000", params.get("SdkBaseVersion"));
        // Two separate builds must carry different request ids.
        assertNotEquals(params.get("RequestId"), AccApiClient.buildCommonParams().get("RequestId"));
    }

    @Test
    public void aPackageListIsSentOnceEachWithoutEmptyNames() throws Exception {
        // Binds to loopback on port 0, so the OS picks a free port, and a backlog of 0 uses the
        // system default.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        AtomicReference<String> sent = new AtomicReference<>();
        server.createContext("/", exchange -> {
            sent.set(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] reply = "{\"code\":200,\"data\":[]}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        server.start();
        try {
            // The base URL is set before init so the client targets this server.
            System.setProperty(QuaviVia.BASE_URL_PROPERTY, "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort());
            QuaviVia.init(RuntimeEnvironment.getApplication(), new QuaviViaSetting.Builder().build());
            // The duplicate a, the empty string and null must be dropped, keeping first-seen
            // order, so a then b.
            assertTrue(new AccApiClient().fetchGames(Arrays.asList("a", "", "b", "a", null)).isSuccess());
            JSONObject request = new JSONObject(sent.get());
            assertEquals("[\"a\",\"b\"]", request.getJSONArray("packageIds").toString());
            assertTrue(request.getBoolean("retServiceInfo"));
        } finally {
            // Stops at once, and the finally block also clears the property if an assertion fails.
            server.stop(0);
            System.clearProperty(QuaviVia.BASE_URL_PROPERTY);
        }
    }
}
