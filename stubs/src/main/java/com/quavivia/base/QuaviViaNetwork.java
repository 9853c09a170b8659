/* Stand-in for the host SDK com.quavivia.base, which loads and drives the patch; only what the patch uses. */
package com.quavivia.base;

import java.util.TreeMap;

/** The acc networks the host knows, each served by one adapter class of the patch. */
public enum QuaviViaNetwork {
    LD("LD", "com.quavivia.sdk.adapters.TorlaBexAccAdapter");

    private final String type;
    private final String adapterClassName;

    QuaviViaNetwork(String type, String adapterClassName) {
        this.type = type;
        this.adapterClassName = adapterClassName;
    }

    public String getType() {
        return type;
    }

    /** Null for a type the host does not know. */
    public static QuaviViaNetwork fromType(String type) {
        for (QuaviViaNetwork network : values()) {
            if (network.type.equals(type)) {
                return network;
            }
        }
        return null;
    }

    /** Adapter class name to network type. */
    public static TreeMap<String, String> getNetworkInfoMap() {
        TreeMap<String, String> map = new TreeMap<>();
        for (QuaviViaNetwork network : values()) {
            map.put(network.adapterClassName, network.type);
        }
        return map;
    }

    /** Network type to adapter class name. */
    public static TreeMap<String, String> getNetworkClassNameMap() {
        TreeMap<String, String> map = new TreeMap<>();
        for (QuaviViaNetwork network : values()) {
            map.put(network.type, network.adapterClassName);
        }
        return map;
    }
}
