/*
 * Checks how acc events reach app listeners and which language error texts use. Listeners are
 * dynamic proxies that record each onAccFailed call into a shared list, together with whether it
 * ran on the main thread. Delivery through UiThreadAccListener and through the handler's bound
 * listeners is checked only after Device.idle lets the main looper run. The last test
 * re-initializes QuaviVia with two languages in turn.
 */
package com.quavivia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.quavivia.base.LDSdkLanguage;
import com.quavivia.base.QuaviVia;
import com.quavivia.base.QuaviViaListener;
import com.quavivia.base.QuaviViaSetting;
import com.quavivia.example.Device;
import com.quavivia.sdk.listener.UiThreadAccListener;
import com.quavivia.sdk.obf.errortext.ErrorMessages;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** How events reach the app's listeners, and in which language errors read. */
@RunWith(RobolectricTestRunner.class)
public class ListenerRulesTest {
    /**
     * A thread-safe list, because the first test writes it from another thread.
     */
    private final List<String> heard = new CopyOnWriteArrayList<>();

    /** A listener that notes each onAccFailed it hears, under its name, and on which thread. */
    private QuaviViaListener named(String name) {
        return (QuaviViaListener) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{QuaviViaListener.class},
                (proxy, method, args) -> {
                    // equals is answered by identity so that binding the same listener twice can
                    // be recognized; every other method returns null.
                    if (method.getName().equals("equals")) {
                        return proxy == args[0];
                    }
                    if (method.getName().equals("onAccFailed")) {
                        heard.add(name + (AccHost.onMainThread() ? " on main" : " off main"));
                    }
                    return null;
                });
    }

    @Test
    public void uiThreadListenerHandsOnOnlyOnTheMainThread() throws Exception {
        UiThreadAccListener listener = new UiThreadAccListener(named("app"));
        // The event is fired from a thread other than the main one, with null arguments.
        Thread engine = new Thread(() -> listener.onAccFailed(null, null));
        engine.start();
        engine.join();
        // Nothing may be heard until the main looper runs the posted call, which Device.idle does
        // next.
        assertTrue(heard.isEmpty());
        Device.idle();
        assertEquals(List.of("app on main"), heard);
    }

    @Test
    public void everyBoundListenerHearsOnceInBindOrder() {
        QuaviVia.init(RuntimeEnvironment.getApplication(), new QuaviViaSetting.Builder().build());
        LDSdkHandler handler = new LDSdkHandler();
        QuaviViaListener first = named("first");
        handler.bindAccListener(first);
        handler.bindAccListener(named("second"));
        // Binding first again must not add a second delivery.
        handler.bindAccListener(first);
        // This start is expected to end in onAccFailed, the only event these listeners record,
        // reaching each bound listener once on the main thread.
        handler.startAcc(AccHost.accInfo(Device.GAME));
        Device.idle();
        assertEquals(List.of("first on main", "second on main"), heard);
        handler.unInit();
    }

    @Test
    public void errorTextsFollowTheLanguage() {
        QuaviVia.init(RuntimeEnvironment.getApplication(), new QuaviViaSetting.Builder().setLanguage(LDSdkLanguage.ZH_CN).build());
        assertEquals("HTTP 代理启动失败", ErrorMessages.proxyStartFailed());
        // Calling init again with a new language switches the text that follows.
        QuaviVia.init(RuntimeEnvironment.getApplication(), new QuaviViaSetting.Builder().setLanguage(LDSdkLanguage.EN).build());
        assertEquals("HTTP proxy start failed", ErrorMessages.proxyStartFailed());
    }
}
