/*
 * Looks up the IPv4 gateway address of an internet-capable, non-VPN network of the requested
 * transport and returns an empty string whenever it cannot. getGateway maps the SDK's network type
 * to a transport, picks a matching network through findActiveTransportNetwork, reads that
 * network's link properties and passes them to extractGateway.
 */
package com.quavivia.sdk.speed

import android.content.Context
import android.net.ConnectivityManager
import android.net.LinkProperties
import android.net.Network
import android.net.NetworkCapabilities
import android.os.Build
import com.quavivia.base.util.LogUtil
import java.net.Inet4Address

internal object GatewayResolver {
    private const val TAG = "LDGatewayResolver"

    // Maps the SDK's network type (1 = WLAN, 2 = cellular) to a transport type.
    private fun toTransportType(networkType: Int): Int? {
        return when (networkType) {
            1 -> NetworkCapabilities.TRANSPORT_WIFI
            2 -> NetworkCapabilities.TRANSPORT_CELLULAR
            else -> null
        }
    }

    @Suppress("DEPRECATION")
    private fun findActiveTransportNetwork(cm: ConnectivityManager, transport: Int): Network? {
        // The default network wins if it matches. Otherwise the first match in allNetworks order
        // is used, so asking for cellular while Wi-Fi is the default still finds the cellular
        // network.
        val defaultNetwork = cm.activeNetwork
        val networks = cm.allNetworks
        for (network in networks) {
            if (network == defaultNetwork && isUsableNetwork(cm, network, transport)) {
                return network
            }
        }
        for (network in networks) {
            if (isUsableNetwork(cm, network, transport)) {
                return network
            }
        }
        return null
    }

    private fun isUsableNetwork(
        cm: ConnectivityManager,
        network: Network,
        transport: Int,
    ): Boolean {
        // A network that has gone away returns null capabilities and is skipped. A usable network
        // must have the NOT_VPN capability and must also lack a VPN transport.
        val capabilities = cm.getNetworkCapabilities(network) ?: return false
        return capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) &&
            capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_VPN) &&
            !capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN) &&
            capabilities.hasTransport(transport)
    }

    private fun extractGateway(linkProperties: LinkProperties): String {
        val routes = linkProperties.routes
        // From Q on, an IPv4 default route gives the gateway directly; otherwise the first IPv4
        // gateway among all routes is used, skipping the unspecified one of on-link routes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val defaultGateway = routes
                .firstOrNull { it.isDefaultRoute && it.gateway is Inet4Address }
                ?.gateway
            if (defaultGateway != null) {
                return defaultGateway.hostAddress.orEmpty()
            }
        }

        val gateways = routes.mapNotNull { it.gateway?.takeUnless { address -> address.isAnyLocalAddress } }
        return HostDnsResolver.firstIpv4Address(gateways)
    }

    fun getGateway(context: Context, networkType: Int): String {
        // runCatching is inline, so each early return of "" leaves getGateway directly without
        // logging. Only thrown exceptions reach onFailure, where they are logged and turned into
        // an empty string.
        return runCatching {
            val cm = context.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE)
                as? ConnectivityManager ?: return ""
            val transport = toTransportType(networkType) ?: return ""
            val network = findActiveTransportNetwork(cm, transport) ?: return ""
            val linkProperties = cm.getLinkProperties(network) ?: return ""
            extractGateway(linkProperties)
        }.onFailure { e ->
            LogUtil.e(TAG, "getGateway failed: ${e.javaClass.simpleName}: ${e.message}")
        }.getOrDefault("")
    }
}
