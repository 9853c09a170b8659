/* Stand-in for the host SDK com.quavivia.base, which loads and drives the patch; only what the patch uses. */
package com.quavivia.base;

/** Keeps a trace socket out of the acc tunnel; false when it could not. */
public interface LDTraceSocketProtector {
    boolean protect(int socketFd);
}
