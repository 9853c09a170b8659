/* Stand-in for the host SDK com.quavivia.base, which loads and drives the patch; only what the patch uses. */
package com.quavivia.base.adapter;

import com.quavivia.base.QuaviViaError;

/** A failure reported by an adapter. */
public class QuaviViaAdapterError extends QuaviViaError {
    public static final int ADAPTER_ERROR = 20000;
    public static final QuaviViaAdapterError NO_VPN_PERMISSION = new QuaviViaAdapterError(20001, "vpn permission not granted");
    public static final QuaviViaAdapterError TOP_ACTIVITY_NULL = new QuaviViaAdapterError(20002, "no activity in front");
    public static final QuaviViaAdapterError TOP_ACTIVITY_NOT_FRAGMENT = new QuaviViaAdapterError(20003, "activity in front is not a FragmentActivity");
    public static final QuaviViaAdapterError VPN_SERVICE_REVOKE = new QuaviViaAdapterError(20004, "vpn revoked");

    public QuaviViaAdapterError(int errorCode, String errorMessage) {
        super(errorCode, errorMessage);
    }

    public QuaviViaAdapterError(String errorMessage) {
        this(ADAPTER_ERROR, errorMessage);
    }

    public static QuaviViaAdapterError paramInvalid(String value) {
        return new QuaviViaAdapterError(20005, "invalid parameter: " + value);
    }
}
