/*
 * Acts as the activity half of a result bridge. When the host Activity is created, it turns that
 * Activity into a fullscreen window with a transparent background and hands it to the
 * QuaviViaManager singleton. Each onActivityResult is then forwarded to every registered listener.
 * The other lifecycle callbacks and finish do nothing, back presses return false, and every touch
 * event returns true.
 */
package com.quavivia.sdk.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.quavivia.base.AbsIActivity;
import com.quavivia.base.QuaviViaManager;
import com.quavivia.sdk.obf.activity.ActivityResultListener;

import java.util.concurrent.CopyOnWriteArraySet;

public class BridgeActivityImpl extends AbsIActivity {

    /**
     * Iteration runs over a snapshot, so a listener may register or unregister during dispatch
     * without a ConcurrentModificationException. Registering the same listener twice keeps one
     * entry, so it is called once.
     */
    private final CopyOnWriteArraySet<ActivityResultListener> bridges = new CopyOnWriteArraySet<>();

    public void registerBridge(ActivityResultListener bridge) {
        bridges.add(bridge);
    }

    public void unregisterBridge(ActivityResultListener bridge) {
        bridges.remove(bridge);
    }

    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        activity.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Must run after the window setup above, so the manager receives an Activity that is
        // already fullscreen and transparent.
        QuaviViaManager.getInstance().setBridgeActivity(activity);
    }

    @Override
    public void onRestart() {

    }

    @Override
    public void onStart() {

    }

    @Override
    public void onNewIntent(Intent intent) {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Returns true for every event, so no event is ever reported as unhandled.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Listeners are called in registration order, and each one gets the same requestCode,
        // resultCode and data.
        for (ActivityResultListener bridge : bridges) {
            bridge.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void finish() {

    }
}
