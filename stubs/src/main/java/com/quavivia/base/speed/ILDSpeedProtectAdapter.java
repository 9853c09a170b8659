/* Stand-in for the host SDK com.quavivia.base, which loads and drives the patch; only what the patch uses. */
package com.quavivia.base.speed;

/** Keeps an engine socket out of the VPN. */
public interface ILDSpeedProtectAdapter {
    void protectCall(int socketFd);
}
