package com.torlabex.lib;

/**
 * Android System Adapter
 */
public interface AndroidAdapter extends ProtectCallAdapter {

    /**
     * Used to bind socket to specific interface
     *
     * @param socket      socket id
     * @param networkType network type, 1 for WLAN and 2 for cellular
     * @throws Exception
     */
    void bindSocketToNetwork(int socket, int networkType) throws Exception;

    /**
     * @param networkType network type, 1 for WLAN and 2 for cellular
     * @return
     */

    String getGateway(int networkType);

    /**
     * Used to request a tun interface
     *
     * @param conf vpn service setting
     * @return tun fd
     * @throws Exception
     */
    int openTun(VpnServiceConfig conf) throws Exception;

    /**
     * Get android bootstrap dns setting
     *
     * @return dns setting with comma separated
     */
    String getHostDNS();

    /**
     * Reported back to the native side together with the other adapter queries.
     */
    boolean isPlayStoreFront();

    /**
     * Redeclared from ProtectCallAdapter so this interface lists every call the native side can
     * make.
     */
    @Override
    void protectCall(int id) throws Exception;
}
