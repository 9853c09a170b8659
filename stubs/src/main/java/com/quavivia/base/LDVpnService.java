/* Stand-in for the host SDK com.quavivia.base, which loads and drives the patch; only what the patch uses. */
package com.quavivia.base;

import android.content.Intent;
import android.net.VpnService;

import com.quavivia.base.adapter.listener.LDAccelerateAdapterListener;
import com.quavivia.base.patch.LDHotfixSession;
import com.quavivia.base.speed.ILDVpnServiceDelegate;

/**
 * The host's VPN service. It holds no acc logic: every lifecycle call goes to the patch's
 * delegate, which the host loads from the patch by name.
 */
public class LDVpnService extends VpnService {
    static final String DELEGATE_CLASS = "com.quavivia.sdk.speed.delegate.LDVpnServiceDelegateImpl";

    public static LDAccelerateAdapterListener accListener;

    private ILDVpnServiceDelegate delegate;

    public static void bindAccListener(LDAccelerateAdapterListener listener) {
        accListener = listener;
    }

    public static void unBindAccListener() {
        accListener = null;
    }

    public static LDAccelerateAdapterListener getAccListener() {
        return accListener;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        delegate = (ILDVpnServiceDelegate) LDHotfixSession.newPatchInstance(DELEGATE_CLASS);
        delegate.attach(this);
        delegate.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return delegate.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onRevoke() {
        delegate.onRevoke();
    }

    @Override
    public void onDestroy() {
        delegate.onDestroy();
        super.onDestroy();
    }
}
