/* Stand-in for the host SDK com.quavivia.base, which loads and drives the patch; only what the patch uses. */
package com.quavivia.base.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** The host's thread pools, and posting to the main thread. */
public final class LDThreadUtils {
    private static final ExecutorService CACHED_POOL = Executors.newCachedThreadPool();
    private static final ExecutorService IO_POOL = Executors.newFixedThreadPool(4);
    private static final ExecutorService SINGLE_POOL = Executors.newSingleThreadExecutor();

    private LDThreadUtils() {
    }

    public static ExecutorService getCachedPool() {
        return CACHED_POOL;
    }

    public static ExecutorService getIoPool() {
        return IO_POOL;
    }

    public static ExecutorService getSinglePool() {
        return SINGLE_POOL;
    }

    public static void runOnUiThread(Runnable runnable) {
        runOnUiThreadDelayed(runnable, 0);
    }

    public static void runOnUiThreadDelayed(Runnable runnable, long delayMillis) {
        new Handler(Looper.getMainLooper()).postDelayed(runnable, delayMillis);
    }
}
