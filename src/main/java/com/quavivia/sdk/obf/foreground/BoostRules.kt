/*
 * Pure rules for whether boost applies. The comma-separated allow list is scanned for the Play
 * Store package, and boost needs both opt-in and an installed Play Store.
 */
package com.quavivia.sdk.obf.foreground

/** Google Play Background Boost 触发条件的纯规则。 */
object BoostRules {

    const val UID_NOT_INSTALLED: Int = -1

    @JvmStatic
    fun containsPlayStore(allowedApps: String?): Boolean {
        if (allowedApps == null) return false
        // Each entry is trimmed, so "a, com.android.vending" matches; a null list gives false.
        return allowedApps.split(',').any { it.trim() == GOOGLE_PLAY_PACKAGE }
    }

    @JvmStatic
    fun shouldBoost(optIn: Boolean, playStoreInstalled: Boolean): Boolean =
        optIn && playStoreInstalled

    private const val GOOGLE_PLAY_PACKAGE = "com.android.vending"
}
