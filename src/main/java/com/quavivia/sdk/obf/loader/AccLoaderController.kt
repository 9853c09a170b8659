/*
 * Chooses which acceleration platforms may be tried and starts the first attempt. It reads the
 * platform list from CoreManager and reports accPlatformsEmpty to the listener when that list is
 * null or empty. It keeps each enabled platform whose adapter can be created. When a network is
 * given, it also requires the platform tag to equal network.type. The kept list is wrapped in a
 * PlatformSelector strategy and given to a loader from AccFactory, whose startAcc result is
 * returned.
 */
package com.quavivia.sdk.obf.loader

import com.quavivia.base.AccPlatform
import com.quavivia.base.QuaviViaNetwork
import com.quavivia.base.LDStartAccInfo
import com.quavivia.base.adapter.LDSdkErrorFactory
import com.quavivia.base.util.LogUtil
import com.quavivia.sdk.obf.adapter.AdapterManager
import com.quavivia.sdk.obf.core.CoreManager
import com.quavivia.sdk.listener.AccStatusListener
import com.quavivia.sdk.obf.cursor.PlatformSelector

class AccLoaderController(
    private val info: LDStartAccInfo,
    private val localExtra: Map<String, Any>,
    private val network: QuaviViaNetwork?,
    private val listener: AccStatusListener
) {
    fun createLoader(): AccLoadResult? {
        LogUtil.i("=========== call AccClientController.startAcc ===========")
        val accPlatforms = CoreManager.getInstance().accPlatforms
        if (accPlatforms.isNullOrEmpty()) {
            LogUtil.e("AccClientController.getAccLoader fail: accPlatforms is empty")
            listener.onAccFailed(network, LDSdkErrorFactory.accPlatformsEmpty())
            return null
        }

        LogUtil.d("AccClientController.getAccLoader: accPlatforms: $accPlatforms")
        val filterPlatforms = mutableListOf<AccPlatform>()
        // Example: with platforms A(tag wifi, on), B(tag cell, on) and C(tag wifi, off) and a wifi
        // network, only A survives, provided its adapter builds. Without a network, A and B both
        // survive.
        if (network != null) {
            for (item in accPlatforms) {
                if (item.tag == network.type && item.status) {
                    // getAdapter builds a fresh, unshared adapter on each call. This check
                    // therefore instantiates the adapter and drops it, and it excludes platforms
                    // whose adapter class is missing or fails to construct.
                    val adapter = AdapterManager.getInstance().getAdapter(item)
                    if (adapter != null) {
                        filterPlatforms.add(item)
                    }
                }
            }
        } else {
            for (item in accPlatforms) {
                if (item.status) {
                    val adapter = AdapterManager.getInstance().getAdapter(item)
                    if (adapter != null) {
                        filterPlatforms.add(item)
                    }
                }
            }
        }

        LogUtil.d("AccClientController.getAccLoader: filterPlatforms: $filterPlatforms")
        val strategy = PlatformSelector.of(filterPlatforms)
        val loader = AccFactory.create(strategy, info, localExtra, listener)
        // Passing a null error tells the loader that no earlier attempt has failed.
        return loader.startAcc(null, network)
    }
}
