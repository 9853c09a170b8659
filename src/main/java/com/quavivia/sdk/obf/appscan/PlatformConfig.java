/*
 * Builds a JSON list that describes every network adapter that can be created, and builds it only
 * once per process. The class names are the keys of QuaviViaNetwork's network info map, in its
 * sorted order. collectInfo creates each adapter through AdapterManager, records its display name,
 * class, adapter version and SDK version, and caches the array for all later calls.
 */
package com.quavivia.sdk.obf.appscan;

import com.quavivia.base.QuaviViaNetwork;
import com.quavivia.base.adapter.QuaviViaAdapter;
import com.quavivia.base.adapter.QuaviViaAdapterBase;
import com.quavivia.base.util.QuaviViaUtils;
import com.quavivia.sdk.obf.adapter.AdapterManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlatformConfig {
    private static final Object lock = new Object();
    private static JSONArray cache;
    private static final List<String> adapterClassNames;
    private static final TreeMap<String, String> networkInfoMap = QuaviViaNetwork.getNetworkInfoMap();
    private static final TreeMap<String, String> networkClassNames;


    static {
        // Copies the map's keys so collectInfo has an indexable list in key order.
        adapterClassNames = new ArrayList<>(networkInfoMap.keySet());
        networkClassNames = QuaviViaNetwork.getNetworkClassNameMap();
    }

    /**
     * Any Throwable from the adapter is printed and the result stays the empty string, so one
     * failing adapter does not stop the listing.
     */
    public static String sdkVersionOf(QuaviViaAdapter adapter) {
        String res = "";
        try {
            res = QuaviViaUtils.emptyIfNull(adapter.getSdkVersion());
        } catch (Throwable t) {
            t.printStackTrace();
        }

        return res;
    }

    public static JSONArray collectInfo() {
        // Once cache is set, later calls return the same array without creating the adapters
        // again, even if some were skipped the first time.
        if (cache == null) {
            cache = new JSONArray();
            for (int i = 0; i < adapterClassNames.size(); ++i) {
                String className = adapterClassNames.get(i);

                try {
                    QuaviViaAdapterBase adapter = AdapterManager.getInstance().createAdapter(className, true);
                    // A null adapter, or a ReflectionException, skips only that class; the rest
                    // are still listed.
                    if (adapter == null) {
                        continue;
                    }

                    JSONObject json = new JSONObject();

                    try {
                        json.put("name", networkInfoMap.get(className));
                        json.put("class", className);
                        json.put("version", adapter.getAdapterVersion());
                        json.put("sdk_version", sdkVersionOf(adapter));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    synchronized(lock) {
                        cache.put(json);
                    }
                } catch (AdapterFactory.ReflectionException e) {
                    e.printStackTrace();
                }
            }
        }

        return cache;
    }

    public static Map<String, String> getNetworkClassNames() {
        return networkClassNames;
    }
}
