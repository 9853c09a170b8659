/*
 * Measures how long one acceleration session has run, as a single shared instance, and reports it
 * once a second to the listener registered on LDVpnService. start() zeroes the total, records the
 * start time and posts a runnable to the main looper that reposts itself every 1000 ms while
 * running. stop() adds the live span to totalMillis, cancels the runnable and sends a final 0 /
 * "00:00:00" report. Seconds and the "HH:MM:SS" text are both derived from elapsedMillis().
 */
package com.quavivia.sdk.speed;

import android.os.Handler;
import android.os.Looper;

import com.quavivia.base.LDVpnService;
import com.quavivia.base.util.LogUtil;

import java.util.Locale;

/**
 * Tracks VPN session elapsed time.
 */
public class AccTimeTracker {
    private static AccTimeTracker instance;
    private long startTimeMillis;
    private boolean running = false;

    /**
     * Bound to the main looper, so ticks and listener callbacks run on the UI thread whichever
     * thread calls start().
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
            if (!running) {
                return;
            }
            // A tick that arrives less than a second after start() computes 0 elapsed seconds and
            // sends nothing, so the listener's first report is 1.
            if (LDVpnService.getAccListener() != null && elapsedSeconds() != 0)
                LDVpnService.getAccListener().onTimingTaskOnceResult(elapsedSeconds(), formatElapsed());
            handler.postDelayed(this, 1000);
        }
    };

    private long totalMillis = 0;

    private AccTimeTracker() {}

    public static synchronized AccTimeTracker getInstance() {
        if (instance == null) {
            instance = new AccTimeTracker();
        }
        return instance;
    }

    public void start() {
        // 已在运行时忽略；否则清零计时开始新会话
        if (!running) {
            // Clearing any queued tick before posting keeps a single self-rescheduling chain.
            handler.removeCallbacks(tickRunnable);
            // The total is reset on every start(), so elapsed time covers only the current session
            // and never carries over a previous stop.
            totalMillis = 0;
            startTimeMillis = System.currentTimeMillis();
            running = true;
            handler.post(tickRunnable);
            LogUtil.d("QuaviViaTimeTracker-> start track...");
        }
    }

    public void stop() {
        if (running) {
            long now = System.currentTimeMillis();
            long delta = now - startTimeMillis;
            totalMillis += delta;
            running = false;
            handler.removeCallbacks(tickRunnable);
            LogUtil.d("QuaviViaTimeTracker-> stop track : " + delta + "ms");
            // Once stopped, the listener is told zero, even though elapsedMillis() still returns
            // the stored total.
            if (LDVpnService.getAccListener() != null)
                LDVpnService.getAccListener().onTimingTaskOnceResult(0, "00:00:00");
        }
    }

    public long elapsedMillis() {
        if (!running) {
            return totalMillis;
        }
        long now = System.currentTimeMillis();
        long delta = now - startTimeMillis;
        return totalMillis + delta;
    }

    public long elapsedSeconds() {
        return elapsedMillis() / 1000;
    }

    /**
     * 把当前累计时长格式化为 "HH:MM:SS" 字符串。
     *
     * @return 格式化后的时长，例如 "00:12:05"
     */
    public String formatElapsed() {
        long totalSeconds = elapsedSeconds();
        // For example, 3725 s gives 1 hour, (3725 % 3600) / 60 = 2 minutes and 3725 % 60 = 5
        // seconds, formatted as "01:02:05".
        long hours = totalSeconds / 3600;
        long minutes = (totalSeconds % 3600) / 60;
        long seconds = totalSeconds % 60;
        return String.format(Locale.getDefault(), "%02d:%02d:%02d", hours, minutes, seconds);
    }
}
