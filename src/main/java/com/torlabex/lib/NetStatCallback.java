package com.torlabex.lib;

/**
 * NetStatCallback is a callback for network statistics
 */
public interface NetStatCallback {
    
    /**
     * Latency is in milliseconds, and rates are in MiB per second.
     */
    public void onNetStat(String nodeId, int latencyMS, int rxMiBPS, int txMiBPS);
    
}
