/*
 * Exercises the two things a host app reaches directly: the ld_module_acc protocol module and the
 * bridge activity. The first test initializes QuaviVia, registers the protocols and then queries
 * the module. The second builds HostBridgeActivity through Robolectric, checks that the manager
 * hands out that same instance, and sends a result to the bridge's listeners. The tests share no
 * setup.
 */
package com.quavivia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.content.Intent;

import com.quavivia.base.QuaviVia;
import com.quavivia.base.QuaviViaManager;
import com.quavivia.base.QuaviViaSetting;
import com.quavivia.base.protocol.IProtocol;
import com.quavivia.base.protocol.LDProtocolManager;
import com.quavivia.example.HostBridgeActivity;
import com.quavivia.sdk.obf.activity.ActivityResultListener;
import com.quavivia.sdk.ui.BridgeActivityImpl;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/** Jobs 16 and 17: the protocol module and the bridge activity, as the host reaches them. */
@RunWith(RobolectricTestRunner.class)
public class HostModuleJobsTest {

    @Test
    public void protocolModuleAnswersVersionsAndCanBeDisabled() {
        QuaviVia.init(RuntimeEnvironment.getApplication(), new QuaviViaSetting.Builder().build());
        // Registration comes after QuaviVia.init, with the application context.
        LDProtocolManager.getInstance().registerProtocols(RuntimeEnvironment.getApplication());
        IProtocol module = LDProtocolManager.getInstance().getProtocol("ld_module_acc");
        // The module reports the version name, while QuaviVia reports the version code separately.
        assertEquals("2.0.11", module.invokeMethod("getAccSdkVersionName"));
        assertEquals("12011", QuaviVia.getAccVersionCode());
        // An unknown method name yields null rather than an exception.
        assertNull(module.invokeMethod("getSomethingElse"));
        module.setEnable(false);
        assertFalse(module.isEnabled());
    }

    @Test
    public void bridgeActivityIsHandedToTheHostAndResultsReachEveryListener() {
        HostBridgeActivity activity = Robolectric.buildActivity(HostBridgeActivity.class).setup().get();
        // After setup, the manager must hold this exact activity instance.
        assertSame(activity, QuaviViaManager.getInstance().getBridgeActivity());
        List<String> results = new CopyOnWriteArrayList<>();
        BridgeActivityImpl bridge = (BridgeActivityImpl) activity.delegate;
        ActivityResultListener first = (request, result, data) -> results.add("first " + request);
        ActivityResultListener gone = (request, result, data) -> results.add("gone " + request);
        bridge.registerBridge(first);
        bridge.registerBridge((request, result, data) -> results.add("second " + result));
        bridge.registerBridge(gone);
        // gone is removed before any result arrives, so its entry must never show up.
        bridge.unregisterBridge(gone);
        activity.startActivityForResult(new Intent("com.example.PICK"), 5);
        shadowOf(activity).receiveResult(new Intent("com.example.PICK"), Activity.RESULT_OK, null);
        // RESULT_OK is -1, so the second listener records second -1. Listeners are called in the
        // order they were registered, and first sees request code 5.
        assertEquals(List.of("first 5", "second -1"), results);
    }
}
