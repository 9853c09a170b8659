/*
 * Tracks one usable non-VPN WiFi network and one requested, validated cellular network, and binds
 * VPN-protected socket fds to either of them. Three callbacks (the default network, WiFi matches
 * and an explicit cellular request) all funnel into refreshNetworkState. That method adds the
 * active WiFi network to the candidates, picks the first candidate that is still usable, checks
 * the requested cellular network, bumps switch counters and reports the state only when it
 * changed. start must run before bindSocketToNetwork can find a network. stop unregisters
 * everything and clears the state.
 */
package com.quavivia.sdk.speed

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.net.VpnService
import android.os.Build
import android.os.ParcelFileDescriptor
import com.quavivia.base.util.LogUtil

/**
 * 跟踪 WiFi 与移动数据的可用网络，并通过 protect() + bindSocket() 将 socket fd 绑定到指定网络。
 */
internal class MultiPathNetworkManager(
    private val onStateChanged: (MultiPathNetworkState) -> Unit
) {

    /**
     * Non-null only between start and stop; refreshNetworkState and updateWifiCandidate return
     * early on null, so callbacks that arrive after stop change nothing.
     */
    private var connectivityManager: ConnectivityManager? = null
    /**
     * Guards against registering the callbacks twice; a repeated start just returns the last
     * reported state.
     */
    private var started = false

    /**
     * The networks chosen at the last refresh; bindSocketToNetwork reads them, networkType 1 for
     * WiFi and 2 for cellular.
     */
    @Volatile private var wifiNetwork: Network? = null
    @Volatile private var cellularNetwork: Network? = null
    /**
     * Set only by cellularRequestCallback, and findCellularNetwork accepts no other cellular
     * network.
     */
    @Volatile private var requestedCellularNetwork: Network? = null
    /**
     * Counts every change of the chosen network, including to or from null: WiFi A, then null,
     * then B adds 2.
     */
    @Volatile private var wifiSwitchCount: Long = 0
    @Volatile private var cellularSwitchCount: Long = 0
    /**
     * Insertion-ordered, so findWifiNetwork prefers the earliest-added network that is still
     * usable; every access synchronizes on the set itself.
     */
    private val wifiCandidates = linkedSetOf<Network>()
    /**
     * reportNetworkState compares against this value to suppress duplicate notifications.
     */
    @Volatile private var lastReportedState: MultiPathNetworkState = MultiPathNetworkState.EMPTY

    /**
     * Only triggers a refresh, so that a change of the system default network re-runs
     * addActiveNetworkCandidate.
     */
    private val defaultNetworkCallback = createNamedCallback("defaultNetworkCallback")

    private val wifiCallback = object : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) {
            // Passing null capabilities makes updateWifiCandidate query the current ones.
            updateWifiCandidate(network, null, "wifiMonitorCallback.onAvailable")
        }

        override fun onCapabilitiesChanged(
            network: Network,
            networkCapabilities: NetworkCapabilities
        ) {
            updateWifiCandidate(network, networkCapabilities, "wifiMonitorCallback.onCapabilitiesChanged")
        }

        override fun onLost(network: Network) {
            removeWifiCandidate(network, "wifiMonitorCallback.onLost")
        }
    }

    private val cellularRequestCallback = object : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) {
            requestedCellularNetwork = network
            refreshNetworkState("cellularRequestCallback.onAvailable")
        }

        override fun onCapabilitiesChanged(
            network: Network,
            networkCapabilities: NetworkCapabilities
        ) {
            refreshNetworkState("cellularRequestCallback.onCapabilitiesChanged")
        }

        override fun onLost(network: Network) {
            // Cleared only when the lost network is the one held, so losing an older network does
            // not drop a newer one.
            if (requestedCellularNetwork == network) {
                requestedCellularNetwork = null
            }
            refreshNetworkState("cellularRequestCallback.onLost")
        }

        override fun onUnavailable() {
            requestedCellularNetwork = null
            refreshNetworkState("cellularRequestCallback.onUnavailable")
        }
    }

    fun start(context: Context): MultiPathNetworkState {
        // activeNetwork and Network.bindSocket(FileDescriptor) need API 23, so older versions
        // always stay at EMPTY.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            LogUtil.w(
                "LDMultiPath -> dual path disabled: Android ${Build.VERSION.SDK_INT} " +
                        "does not support fd network binding reliably"
            )
            stop()
            return MultiPathNetworkState.EMPTY
        }
        if (started) return lastReportedState

        // A missing service makes this cast throw rather than return EMPTY.
        val cm = context.applicationContext.getSystemService(
            Context.CONNECTIVITY_SERVICE
        ) as ConnectivityManager
        connectivityManager = cm
        // Set before the callbacks are registered, so callbacks that fire during registration
        // already find connectivityManager and refresh.
        started = true

        registerCallbacks()
        refreshNetworkState("start")
        return lastReportedState
    }

    fun stop(): MultiPathNetworkState {
        val cm = connectivityManager
        if (cm != null) {
            unregisterCallbackSafely(cm, defaultNetworkCallback)
            unregisterCallbackSafely(cm, wifiCallback)
            unregisterCallbackSafely(cm, cellularRequestCallback)
        }

        started = false
        connectivityManager = null
        requestedCellularNetwork = null
        synchronized(wifiCandidates) { wifiCandidates.clear() }
        // Bumps the counter of each path that held a network, so the stop state differs from the
        // last one and gets reported; held WiFi with wifiSwitchCount 3 becomes hasWifi=false with
        // count 4.
        recordNetworkSwitch(null, null)
        reportNetworkState("stop")
        return lastReportedState
    }

    fun getState(): MultiPathNetworkState = lastReportedState

    fun bindSocketToNetwork(
        service: VpnService,
        socketFd: Int,
        networkType: Int
    ) {
        // The socket is protected before the network type is checked, so an unsupported type still
        // leaves it protected when the exception is thrown.
        check(service.protect(socketFd)) { "protect socket failed before bind, socketFd=$socketFd" }

        val target = when (networkType) {
            1 -> wifiNetwork
            2 -> cellularNetwork
            else -> throw IllegalArgumentException("unsupported networkType=$networkType")
        } ?: throw IllegalStateException("network unavailable, networkType=$networkType")

        // 只借用 fd 完成绑定，之后交还调用方而不关闭
        val parcel = ParcelFileDescriptor.adoptFd(socketFd)
        try {
            target.bindSocket(parcel.fileDescriptor)
        } finally {
            // Runs even when bindSocket throws, so the caller keeps the fd on both paths.
            parcel.detachFd()
        }
    }

    /**
     * Each registration has its own try, so one failure does not block the others; a failed path
     * is only logged and stays empty in the state.
     */
    private fun registerCallbacks() {
        val cm = connectivityManager ?: return
        try {
            cm.registerDefaultNetworkCallback(defaultNetworkCallback)
        } catch (e: Exception) {
            LogUtil.e("LDMultiPath -> registerDefaultNetworkCallback failed: ${e.message}")
        }
        try {
            // Unlike the cellular request, WiFi also requires NOT_VPN and NOT_RESTRICTED, and the
            // request only monitors networks that already exist.
            val wifiRequest = NetworkRequest.Builder()
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_VPN)
                .addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_RESTRICTED)
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                .build()
            cm.registerNetworkCallback(wifiRequest, wifiCallback)
        } catch (e: Exception) {
            LogUtil.e("LDMultiPath -> register WiFi callback failed: ${e.message}")
        }
        try {
            /* 移动链路使用 requestNetwork 显式建立/保持一条移动数据网络，
               而不是只监听已有匹配网络的 registerNetworkCallback。 */
            val cellularRequest = NetworkRequest.Builder()
                .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .build()
            cm.requestNetwork(cellularRequest, cellularRequestCallback)
        } catch (e: Exception) {
            LogUtil.e("LDMultiPath -> request cellular network failed: ${e.message}")
        }
    }

    private fun createNamedCallback(name: String): ConnectivityManager.NetworkCallback {
        return object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) {
                refreshNetworkState("$name.onAvailable")
            }

            override fun onCapabilitiesChanged(
                network: Network,
                networkCapabilities: NetworkCapabilities
            ) {
                refreshNetworkState("$name.onCapabilitiesChanged")
            }

            override fun onLost(network: Network) {
                refreshNetworkState("$name.onLost")
            }
        }
    }

    private fun updateWifiCandidate(
        network: Network,
        capabilities: NetworkCapabilities?,
        trigger: String
    ) {
        val cm = connectivityManager ?: return
        val caps = capabilities ?: cm.getNetworkCapabilities(network)
        synchronized(wifiCandidates) {
            // A network whose capabilities lose INTERNET or WiFi transport, or come back null, is
            // removed rather than ignored.
            if (isWifiUsable(caps)) wifiCandidates += network else wifiCandidates -= network
        }
        refreshNetworkState(trigger)
    }

    private fun removeWifiCandidate(network: Network, trigger: String) {
        synchronized(wifiCandidates) { wifiCandidates -= network }
        refreshNetworkState(trigger)
    }

    /**
     * Adds the default network when it is usable WiFi, even before wifiCallback reports it;
     * nothing is removed here, because findWifiNetwork prunes stale entries.
     */
    private fun addActiveNetworkCandidate(cm: ConnectivityManager) {
        val active = cm.activeNetwork ?: return
        val caps = cm.getNetworkCapabilities(active)
        if (isWifiUsable(caps)) {
            synchronized(wifiCandidates) { wifiCandidates += active }
        }
    }

    private fun findWifiNetwork(cm: ConnectivityManager): Network? {
        synchronized(wifiCandidates) {
            val iterator = wifiCandidates.iterator()
            while (iterator.hasNext()) {
                val candidate = iterator.next()
                // Candidates are pruned while iterating: with [A, B], where A no longer has
                // capabilities, A is removed and B returned.
                if (isWifiUsable(cm.getNetworkCapabilities(candidate))) return candidate
                iterator.remove()
            }
            return null
        }
    }

    private fun findCellularNetwork(cm: ConnectivityManager): Network? {
        val candidate = requestedCellularNetwork ?: return null
        val capabilities = cm.getNetworkCapabilities(candidate)
        // The network must still be the requested one and, beyond the shared checks, carry
        // cellular transport and VALIDATED.
        return candidate.takeIf { isCellularNetworkUsable(it, capabilities) }
    }

    private fun isWifiUsable(capabilities: NetworkCapabilities?): Boolean {
        return isUsableNetwork(capabilities) &&
            capabilities?.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) == true
    }

    /**
     * 只有通过 requestNetwork 得到、具备 cellular 传输且 VALIDATED 的移动网络才可使用。
     */
    private fun isCellularNetworkUsable(
        network: Network,
        capabilities: NetworkCapabilities?
    ): Boolean = network == requestedCellularNetwork &&
        isUsableNetwork(capabilities) &&
        capabilities?.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) == true &&
        capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)

    /**
     * The same rule as HostDnsResolver.isUsableNetwork: INTERNET and NOT_VPN, and no VPN
     * transport.
     */
    private fun isUsableNetwork(capabilities: NetworkCapabilities?): Boolean {
        if (capabilities == null) return false
        return capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) &&
            capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_VPN) &&
            !capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)
    }

    private fun refreshNetworkState(trigger: String) {
        val cm = connectivityManager ?: return
        // Adding the active network first lets it be chosen in this same refresh.
        addActiveNetworkCandidate(cm)
        recordNetworkSwitch(findWifiNetwork(cm), findCellularNetwork(cm))
        reportNetworkState(trigger)
    }

    private fun recordNetworkSwitch(newWifi: Network?, newCellular: Network?) {
        // Compared before assigning, so each call adds at most one to each counter.
        if (wifiNetwork != newWifi) wifiSwitchCount += 1L
        if (cellularNetwork != newCellular) cellularSwitchCount += 1L
        wifiNetwork = newWifi
        cellularNetwork = newCellular
    }

    private fun reportNetworkState(trigger: String) {
        val current = MultiPathNetworkState(
            wifiNetwork != null,
            cellularNetwork != null,
            wifiSwitchCount,
            cellularSwitchCount
        )
        // No log and no callback when the state equals the last reported one; onStateChanged runs
        // on whichever thread called the refresh.
        if (current == lastReportedState) return
        lastReportedState = current
        LogUtil.e("LDMultiPath -> updateNetworkState trigger=$trigger state=$current")
        onStateChanged(current)
    }

    private fun unregisterCallbackSafely(
        cm: ConnectivityManager,
        callback: ConnectivityManager.NetworkCallback
    ) {
        try {
            // Unregistering a callback that never registered throws; the exception is swallowed so
            // stop finishes clearing the state.
            cm.unregisterNetworkCallback(callback)
        } catch (_: Exception) {
        }
    }

    companion object
}
