/*
 * Builds the list of package names of apps with a launcher entry point by asking the package
 * manager for every activity that handles MAIN with the LAUNCHER category. Each match adds its
 * package unless its activity or application info is missing, isExcluded rejects it, or it is the
 * calling app itself. Packages are not de-duplicated, so an app with two launcher activities is
 * listed twice.
 */
package com.quavivia.sdk.obf.appscan

import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.os.Build
import com.quavivia.base.QuaviVia

internal object GameAppScanner {

    @JvmStatic
    fun listGamePackages(context: Context): List<String> {
        return try {
            val pm = context.packageManager
            val mainIntent = Intent(Intent.ACTION_MAIN)
            mainIntent.addCategory(Intent.CATEGORY_LAUNCHER)

            // From R on, MATCH_ALL is passed so that the platform's default filtering of results
            // is turned off; older releases pass no flags.
            val resolveInfos = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                pm.queryIntentActivities(mainIntent, PackageManager.MATCH_ALL)
            } else {
                @Suppress("DEPRECATION")
                pm.queryIntentActivities(mainIntent, 0)
            }

            val appPackages = ArrayList<String>()
            for (resolveInfo in resolveInfos) {
                val activityInfo = resolveInfo.activityInfo ?: continue
                val appInfo = activityInfo.applicationInfo ?: continue
                if (isExcluded(appInfo)) continue
                if (appInfo.packageName == context.packageName) continue

                appPackages.add(appInfo.packageName)
            }

            if (QuaviVia.isDebugMode()) {
                if (appPackages.isNotEmpty()) {
                android.util.Log.d("LDAppScanUtils", "Found game app: ${appPackages.joinToString()}")
                }
                android.util.Log.d("LDAppScanUtils", "Total game packages found: ${appPackages.size}")
            }

            appPackages
        } catch (e: Exception) {
            android.util.Log.e("LDAppScanUtils", "Error scanning installed game packages", e)
            emptyList()
        }
    }

    // No launcher app is filtered out at present.
    @JvmStatic
    fun isExcluded(app: ApplicationInfo): Boolean {
        return false
    }
}
