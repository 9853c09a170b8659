/* Stand-in for the host SDK com.quavivia.base, which loads and drives the patch; only what the patch uses. */
package com.quavivia.base.internal;

import java.util.Map;

/** The outcome of init: the overall status and each platform's. */
public class InitResultImpl {
    private final InitializationStatus status;
    private final String message;
    private final Map<String, InitializationStatus> adapterStatusMap;

    public InitResultImpl(InitializationStatus status, String message, Map<String, InitializationStatus> adapterStatusMap) {
        this.status = status;
        this.message = message;
        this.adapterStatusMap = adapterStatusMap;
    }

    public InitializationStatus getStatus() {
        return status;
    }

    public Map<String, InitializationStatus> getAdapterStatusMap() {
        return adapterStatusMap;
    }

    @Override
    public String toString() {
        return "InitResult{" + status + ", " + message + ", adapters=" + adapterStatusMap + '}';
    }
}
