package com.torlabex.lib;

/**
 * NetStatCallback is a callback for network statistics
 */
public interface NetStatCallback {
    
    /**
     * Carries the packet loss ratio as text, the delay, and the gateway's status (one of Lib's
     * GatewayLatency values) and delay.
     */
    public void onNetStat(String pkgLossStat, int delay, int gatewayStatus, int gatewayDelay);
    
}
