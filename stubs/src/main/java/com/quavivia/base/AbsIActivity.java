/* Stand-in for the host SDK com.quavivia.base, which loads and drives the patch; only what the patch uses. */
package com.quavivia.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;

/** What a host activity hands on to the patch's delegate, call for call. */
public abstract class AbsIActivity {
    public abstract void onCreate(Activity activity, Bundle savedInstanceState);

    public abstract void onRestart();

    public abstract void onStart();

    public abstract void onNewIntent(Intent intent);

    public abstract void onResume();

    public abstract void onSaveInstanceState(Bundle outState);

    public abstract void onRestoreInstanceState(Bundle savedInstanceState);

    public abstract void onPause();

    public abstract void onStop();

    public abstract void onDestroy();

    public abstract boolean onBackPressed();

    public abstract boolean dispatchTouchEvent(MotionEvent ev);

    public abstract boolean onTouchEvent(MotionEvent event);

    public abstract void onActivityResult(int requestCode, int resultCode, Intent data);

    public abstract void finish();
}
