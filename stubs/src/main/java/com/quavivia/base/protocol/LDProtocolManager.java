/* Stand-in for the host SDK com.quavivia.base, which loads and drives the patch; only what the patch uses. */
package com.quavivia.base.protocol;

import android.content.Context;

import com.quavivia.base.patch.LDHotfixSession;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Creates the patch's protocol modules and keeps each under its name. */
public final class LDProtocolManager {
    /** The modules the patch ships, by class name. */
    private static final String[] PROTOCOL_CLASSES = {"com.quavivia.sdk.impl.QuaviViaProtocol"};
    private static final LDProtocolManager INSTANCE = new LDProtocolManager();

    private final Map<String, IProtocol> protocols = new ConcurrentHashMap<>();

    private LDProtocolManager() {
    }

    public static LDProtocolManager getInstance() {
        return INSTANCE;
    }

    public void registerProtocols(Context context) {
        for (String className : PROTOCOL_CLASSES) {
            IProtocol protocol = (IProtocol) LDHotfixSession.newPatchInstance(className);
            protocol.init(context);
            protocols.put(protocol.getName(), protocol);
        }
    }

    /** Null when no module of that name is registered. */
    public IProtocol getProtocol(String name) {
        return protocols.get(name);
    }
}
