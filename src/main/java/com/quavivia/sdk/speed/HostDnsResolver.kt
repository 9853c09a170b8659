/*
 * Finds an IPv4 DNS server address for the device's non-VPN internet networks, and returns an
 * empty string when none is found or anything throws. resolveHostDns gets candidate networks from
 * collectNetworkSnapshots, which tags every network as active and usable and lets
 * orderNetworkSnapshots put the active usable one first. It then reads each network's link
 * properties in that order and stops at the first network that has an IPv4 DNS server.
 */
package com.quavivia.sdk.speed

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import com.quavivia.base.util.LogUtil
import java.net.Inet4Address
import java.net.InetAddress

/**
 * 提取宿主网络的默认 DNS（IPv4）。
 * 读取所有网络的 DNS 配置，优先使用活动网络，否则取第一个可用网络的 DNS。
 */
internal object HostDnsResolver {

    /**
     * Pairs a network of any type T with the two flags that orderNetworkSnapshots sorts on.
     */
    data class NetworkSnapshot<T>(
        val network: T,
        val isActive: Boolean,
        val isHostNetwork: Boolean
    )

    fun resolveHostDns(context: Context): String {
        return runCatching {
            val connectivityManager = context.applicationContext
                .getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
                ?: return ""
            // The sequence is lazy, so link properties are fetched only until one network yields a
            // non-empty address; networks with null link properties are skipped.
            collectNetworkSnapshots(connectivityManager)
                .asSequence()
                .mapNotNull { connectivityManager.getLinkProperties(it) }
                .map { firstIpv4Address(it.dnsServers) }
                .firstOrNull { it.isNotEmpty() }
                .orEmpty()
        }.getOrElse { throwable ->
            LogUtil.e("LDHostDnsResolver", "getHostDns failed: ${throwable.javaClass.simpleName}: ${throwable.message}")
            ""
        }
    }

    private fun collectNetworkSnapshots(connectivityManager: ConnectivityManager): List<Network> {
        val activeNetwork = connectivityManager.activeNetwork
        val snapshots = connectivityManager.allNetworks
            .map { network ->
                NetworkSnapshot(
                    network = network,
                    isActive = network == activeNetwork,
                    isHostNetwork = isUsableNetwork(connectivityManager.getNetworkCapabilities(network))
                )
            }
        // When no network passes isUsableNetwork, this falls back to the active network even if it
        // is a VPN; with no active network either, the list is empty and the result is "".
        return orderNetworkSnapshots(snapshots).ifEmpty {
            listOfNotNull(activeNetwork)
        }
    }

    /**
     * 只接受宿主仍能直连访问的网络：必须具备 INTERNET 和 NOT_VPN，同时传输类型不能是 VPN。
     */
    private fun isUsableNetwork(capabilities: NetworkCapabilities?): Boolean {
        if (capabilities == null) return false
        return capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) &&
            capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_VPN) &&
            !capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)
    }

    fun firstIpv4Address(dnsServers: Iterable<InetAddress>?): String {
        if (dnsServers == null) return ""
        return dnsServers.firstOrNull { it is Inet4Address }
            ?.hostAddress
            .orEmpty()
    }

    /**
     * 活动且可用的宿主网络排在最前，其后为其余宿主网络。
     */
    fun <T : Any> orderNetworkSnapshots(snapshots: List<NetworkSnapshot<T>>): List<T> {
        // Example: [A(active=false, host=true), B(active=true, host=true), C(active=false,
        // host=false)] gives [B, A]; with no active host network the host networks keep their
        // input order.
        val activeHostNetwork = snapshots.firstOrNull { it.isActive && it.isHostNetwork }?.network
        return listOfNotNull(activeHostNetwork) +
            snapshots.asSequence()
                .filter { it.isHostNetwork }
                .map { it.network }
                .filterNot { it == activeHostNetwork }
                .toList()
    }
}
