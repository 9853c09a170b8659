/* Stand-in for the host SDK com.quavivia.base, which loads and drives the patch; only what the patch uses. */
package com.quavivia.base.result;

import android.content.Intent;
import android.util.SparseArray;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

/**
 * Starts an activity for a result on behalf of code that holds no activity of its own: a headless
 * fragment added to the given activity starts it, and hands the result to the callback.
 */
public final class ListenActivityProviders {
    private static final String FRAGMENT_TAG = "quavivia_activity_result";
    private final ResultFragment fragment;

    private ListenActivityProviders(ResultFragment fragment) {
        this.fragment = fragment;
    }

    /** Call on the main thread. */
    public static ListenActivityProviders listenActivityResult(FragmentActivity activity) {
        FragmentManager manager = activity.getSupportFragmentManager();
        ResultFragment fragment = (ResultFragment) manager.findFragmentByTag(FRAGMENT_TAG);
        if (fragment == null) {
            fragment = new ResultFragment();
            manager.beginTransaction().add(fragment, FRAGMENT_TAG).commitNowAllowingStateLoss();
        }
        return new ListenActivityProviders(fragment);
    }

    public void startActivity(Intent intent, int requestCode, OnResultListener listener) {
        fragment.listeners.put(requestCode, listener);
        fragment.startActivityForResult(intent, requestCode);
    }

    public interface OnResultListener {
        void onResult(int resultCode, Intent data);
    }

    public static class ResultFragment extends Fragment {
        final SparseArray<OnResultListener> listeners = new SparseArray<>();

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            OnResultListener listener = listeners.get(requestCode);
            listeners.remove(requestCode);
            if (listener != null) {
                listener.onResult(resultCode, data);
            }
        }
    }
}
