/*
 * Finds and builds adapter objects for acceleration platforms, creating each one by reflection
 * through AdapterFactory. getAdapter matches a platform's tag against the names in a platform list
 * that is rebuilt from PlatformConfig on every call. It then creates a new adapter instance that
 * is not shared. getSharedAdapter uses the same createAdapter path but reuses instances cached by
 * class name. Reads and writes of that cache happen only inside the synchronized createAdapter.
 */
package com.quavivia.sdk.obf.adapter

import com.quavivia.base.AccPlatform
import com.quavivia.base.adapter.QuaviViaAdapterBase
import com.quavivia.base.adapter.QuaviViaPlatformInfo
import com.quavivia.base.adapter.impl.QuaviViaPlatformInfoImpl
import com.quavivia.base.util.QuaviViaUtils
import com.quavivia.base.util.LogUtil
import com.quavivia.sdk.obf.appscan.AdapterFactory
import com.quavivia.sdk.obf.appscan.PlatformConfig

class AdapterManager private constructor() {
    /**
     * Holds shared adapter instances keyed by class name. Only shareInstance calls fill or read
     * it, so getAdapter results are never cached here.
     */
    private val adapters = mutableMapOf<String, QuaviViaAdapterBase>()

    companion object {
        @Volatile
        private var instance: AdapterManager? = null

        @Synchronized
        @JvmStatic
        fun getInstance(): AdapterManager {
            // The synchronized check-then-assign ensures that at most one manager is ever created.
            return instance ?: AdapterManager().apply { instance = this }
        }
    }

    fun getAdapter(acc: AccPlatform): QuaviViaAdapterBase? {
        return findAdapterForNetwork(acc.tag)
    }

    fun getSharedAdapter(adapterClassName: String): QuaviViaAdapterBase? {
        return createAdapter(adapterClassName, shareInstance = true)
    }

    @Synchronized
    fun createAdapter(className: String?, shareInstance: Boolean): QuaviViaAdapterBase? {
        // A null class name, for example when no platform name matched, returns null without
        // touching the cache.
        if (className.isNullOrEmpty()) return null

        var adapter: QuaviViaAdapterBase? = null
        if (shareInstance) {
            adapter = adapters[className]
            if (adapter != null) return adapter
        }

        try {
            // If the class is missing or construction throws, the error is logged and null is
            // returned, and nothing is cached.
            adapter = AdapterFactory.on(className).newInstance().getTarget<QuaviViaAdapterBase>()
            if (shareInstance) adapters[className] = adapter
        } catch (e: Throwable) {
            LogUtil.e(e.message)
        }

        return adapter
    }

    private fun findAdapterForNetwork(network: String): QuaviViaAdapterBase? {
        // The first entry whose name equals the tag wins. With no match, platform is null and
        // createAdapter returns null.
        val platform = loadPlatformInfos().firstOrNull { it.name == network }
        return createAdapter(platform?.adapterClassName, shareInstance = false)
    }

    private fun loadPlatformInfos(): List<QuaviViaPlatformInfo> {
        val platforms = PlatformConfig.collectInfo()
        return List(platforms.length()) { i ->
            val info = QuaviViaUtils.getJSONObject(platforms, i, null)
            QuaviViaPlatformInfoImpl(info)
        }
    }
}
