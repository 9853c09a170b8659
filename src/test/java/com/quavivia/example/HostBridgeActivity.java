/*
 * Android activity for the host's bridge that hands onCreate and activity results straight to a
 * BridgeActivityImpl delegate, which the example reaches through the public field.
 */
package com.quavivia.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.quavivia.base.AbsIActivity;
import com.quavivia.sdk.ui.BridgeActivityImpl;

/** The host's bridge activity: it hands its calls on to the patch's delegate. */
public class HostBridgeActivity extends Activity {
    /**
     * Public so the example can cast it to BridgeActivityImpl and register a result listener on
     * it.
     */
    public final AbsIActivity delegate = new BridgeActivityImpl();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Forwarded after super.onCreate, so the delegate sees an activity that is already
        // created.
        delegate.onCreate(this, savedInstanceState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results go only to the delegate; the superclass method is not called.
        delegate.onActivityResult(requestCode, resultCode, data);
    }
}
