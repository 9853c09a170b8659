/*
 * Chooses the start and stop calls for a service by API level. From Android O it starts the
 * service with startForegroundService, and on older levels with startService. From Android N it
 * stops the foreground state with integer flags, and on older levels with the boolean form. The
 * nested classes hold the calls that exist only on newer levels and are reached only after the
 * version check.
 */
package com.quavivia.sdk.obf.appscan;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

public class ForegroundServiceHelper {

    public static void startServiceCompat(Context context, Intent intent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            StartForegroundApi26.startForegroundService(context, intent);
        } else {
            context.startService(intent);
        }
    }

    public static void stopForegroundCompat(Service service, int flags) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            StopForegroundApi24.stopForeground(service, flags);
        } else {
            // STOP_FOREGROUND_REMOVE is mapped onto the older boolean argument that removes the
            // notification.
            service.stopForeground((flags & Service.STOP_FOREGROUND_REMOVE) != 0);
        }

    }

    static class StopForegroundApi24 {
        StopForegroundApi24() {
        }

        static void stopForeground(Service service, int flags) {
            service.stopForeground(flags);
        }
    }

    static class StartForegroundApi26 {
        StartForegroundApi26() {
        }

        static ComponentName startForegroundService(Context context, Intent intent) {
            return context.startForegroundService(intent);
        }
    }
}
