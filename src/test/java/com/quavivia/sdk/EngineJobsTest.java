/*
 * Tests drive an AccHost's handler through initialization, the local HTTP proxy, the build info
 * string and the long link made by the registered engine factory. setUp builds a fresh host for
 * every test. The proxy tests start the proxy with fixed game and user fields, wait on the host's
 * event recorder for the proxy's address, and then talk to it over raw sockets. tearDown stops the
 * proxy and then uninitializes the handler after every test, so a listening port or a registry
 * entry is not carried into the next test.
 */
package com.quavivia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.quavivia.base.AcceleratorStatus;
import com.quavivia.base.LDHttpProxyInfo;
import com.quavivia.base.LDStartHttpProxyInfo;
import com.quavivia.base.internal.InitializationStatus;
import com.quavivia.base.protocol.LDProtocolManager;
import com.quavivia.base.speed.ILDLongLinkTaskCallback;
import com.quavivia.base.speed.ILDSpeed;
import com.quavivia.base.speed.LDLongLinkConfig;
import com.quavivia.base.speed.TorlaBexFactoryRegistry;
import com.quavivia.example.Device;
import com.quavivia.stubs.accapi.AccApiServer;
import com.torlabex.lib.Lib;

import java.io.File;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs 1, 8, 12, 13 and 18: init, and what the engine serves beside acceleration. */
@RunWith(RobolectricTestRunner.class)
public class EngineJobsTest {
    /**
     * Rebuilt before each test; the first test reads initResult without calling init itself, so it
     * relies on the AccHost constructor having already run initialization.
     */
    private AccHost host;

    @Before
    public void setUp() throws Exception {
        host = new AccHost();
    }

    @After
    public void tearDown() {
        // Runs even when a test already stopped the proxy or never started it, as
        // httpProxyListensOnItsPortWantsItsTokenAndStops does, so a second stop must be harmless.
        host.handler.stopHttpProxy();
        host.handler.unInit();
    }

    @Test
    public void initRegistersTheProtocolAndTheEngineFactoryAndReportsSuccess() {
        assertEquals(InitializationStatus.INITIALIZED_SUCCESS, host.initResult.get().getStatus());
        assertEquals(InitializationStatus.INITIALIZED_SUCCESS, host.initResult.get().getAdapterStatusMap().get("LD"));
        assertTrue(LDProtocolManager.getInstance().getProtocol("ld_module_acc") != null);
        assertTrue(TorlaBexFactoryRegistry.getInstance().getFactory() != null);
    }

    @Test
    public void initAfterUnInitRegistersTheEngineFactoryTheDestroyedAdapterTookAway() throws Exception {
        // Acceleration is started and stopped, and the test waits for the NORMAL status, so unInit
        // runs from an idle state and not in the middle of a stop.
        host.startAccToSuccess();
        host.handler.stopAcc("user");
        host.events.await(AcceleratorStatus.NORMAL);
        host.handler.unInit();
        // This second init must register the engine factory again after unInit has removed it
        // along with the destroyed adapter.
        host.init();
        assertTrue(TorlaBexFactoryRegistry.getInstance().getFactory() != null);
    }

    private static LDStartHttpProxyInfo proxyInfo() {
        LDStartHttpProxyInfo info = new LDStartHttpProxyInfo();
        // Game id 1001 is the same id the long-link test passes in its LDLongLinkConfig.
        info.gameId = 1001;
        info.packageId = Device.GAME;
        info.userId = "user-1";
        info.userToken = "token-1";
        return info;
    }

    private LDHttpProxyInfo startProxy() throws InterruptedException {
        host.handler.startHttpProxy(proxyInfo());
        // startHttpProxy returns before the proxy is up, and the address only arrives later
        // through the recorded proxy event.
        Device.waitUntil("the proxy", () -> host.events.proxy.get() != null);
        return host.events.proxy.get();
    }

    private static String exchange(LDHttpProxyInfo proxy, String request) throws Exception {
        try (Socket socket = new Socket(proxy.host, proxy.port)) {
            socket.getOutputStream().write(request.getBytes(StandardCharsets.US_ASCII));
            InputStream in = socket.getInputStream();
            // readAllBytes returns only at end of stream, so each exchange finishes only after the
            // proxy closes the connection once it has replied.
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void httpProxyListensOnItsPortWantsItsTokenAndStops() throws Exception {
        LDHttpProxyInfo proxy = startProxy();
        // With no Proxy-Authorization header, the proxy must answer 407 before it forwards
        // anything.
        assertTrue(exchange(proxy, "GET http://example.com/ HTTP/1.1\r\n\r\n")
                .startsWith("HTTP/1.1 407 Proxy Authentication Required"));
        try (AccApiServer api = AccApiServer.start()) {
            String body = "{\"packageIds\":[\"" + Device.GAME + "\"]}";
            // An absolute-form request URI, as proxies expect. Content-Length uses body.length(),
            // which equals the byte count only while the body stays ASCII, which the US_ASCII
            // encoding in exchange also needs.
            String reply = exchange(proxy, "POST " + api.baseUrl() + "api/aggsdk/game/scanGameByPackage HTTP/1.1\r\nHost: "
                    + URI.create(api.baseUrl()).getAuthority() + "\r\n"
                    + "Proxy-Authorization: " + proxy.authToken + "\r\nContent-Length: " + body.length() + "\r\n\r\n" + body);
            assertTrue(reply, reply.startsWith("HTTP/1.1 200 OK") && reply.contains("\"name\":\"Sky Race\""));
        }
        host.handler.stopHttpProxy();
        Device.waitUntil("the stop", () -> !host.events.proxyEvents.isEmpty());
        // The list must hold exactly one entry, so a second stop event or a nonzero code fails the
        // test.
        assertEquals(List.of("stopped 0"), host.events.proxyEvents);
    }

    @Test
    public void aStopRightAfterTheStartStopsTheProxyThatStartOpened() throws Exception {
        host.handler.startHttpProxy(proxyInfo());
        // The stop is issued before the proxy event has arrived, yet it must still close the port
        // that this start goes on to open.
        host.handler.stopHttpProxy();
        Device.waitUntil("the stop", () -> host.events.proxyEvents.contains("stopped 0"));
        LDHttpProxyInfo proxy = host.events.proxy.get();
        // A refused connection shows that nothing is listening on the reported port any more.
        assertThrows(ConnectException.class, () -> new Socket(proxy.host, proxy.port).close());
    }

    @Test
    public void sdkLogPathIsTheLogOfTheProxyEngine() throws Exception {
        startProxy();
        // The log path must lie under the app's cache directory.
        assertTrue(new File(host.handler.getSdkLogPath()).getPath().startsWith(host.app.getCacheDir().getPath()));
        // The proxy was started first so that the engine log already contains its listening line.
        assertTrue(host.engineLog().contains("http proxy listening"));
    }

    @Test
    public void buildInfoIsTheEngineVersionCommitAndTime() {
        Lib.setBuildVersion("3.1");
        Lib.setBuildCommit("abc");
        Lib.setBuildTime("t0");
        // Built as version, then commit and time joined by @ inside parentheses: 3.1, abc and t0
        // give 3.1(abc@t0).
        assertEquals("3.1(abc@t0)", host.handler.getSelfSdkBuildInfo());
    }

    @Test
    public void longLinkThroughTheRegisteredFactoryReportsStartAndStop() throws Exception {
        // The logger passed in is a no-op lambda, because this test checks only callbacks and
        // descriptors.
        ILDSpeed speed = TorlaBexFactoryRegistry.getInstance().getFactory().createTorlaBex(host.app, (level, msg) -> { }, "device-1");
        List<String> calls = new CopyOnWriteArrayList<>();
        List<Integer> protectedFds = new CopyOnWriteArrayList<>();
        // The second argument receives each socket descriptor the engine wants protected, and this
        // test collects them.
        speed.startLongLink(new LDLongLinkConfig("link-1", 1001, Device.GAME, 11), protectedFds::add, new ILDLongLinkTaskCallback() {
            @Override
            public void onStartSuccess(String taskId, String json) {
                calls.add("start " + taskId);
            }

            @Override
            public void onStartFail(String taskId, int code, String msg) {
                calls.add("fail " + taskId);
            }

            @Override
            public void onStop(String taskId, int code, String msg) {
                calls.add("stop " + taskId);
            }
        });
        speed.stopLongLink();
        // Asserted straight after stopLongLink with no wait, so both callbacks must already have
        // run, in start-then-stop order, before stopLongLink returns.
        assertEquals(List.of("start link-1", "stop link-1"), calls);
        // Exactly one descriptor was protected for the single link.
        assertEquals(1, protectedFds.size());
        assertFalse(speed.getProxyAuthToken().isEmpty());
    }
}
