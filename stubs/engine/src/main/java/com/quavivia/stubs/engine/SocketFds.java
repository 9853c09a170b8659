/* Stand-in for the native engine behind com.torlabex.lib (not here): Robolectric shadows of its native methods. */
package com.quavivia.stubs.engine;

import java.lang.reflect.Method;
import java.nio.channels.Channel;

/** The descriptor number of an open channel, which the engine hands to Android to protect or bind. */
final class SocketFds {
    private SocketFds() {
    }

    static int of(Channel channel) {
        try {
            Method getFdVal = channel.getClass().getMethod("getFDVal");
            getFdVal.setAccessible(true);
            return (int) getFdVal.invoke(channel);
        } catch (ReflectiveOperationException | RuntimeException e) {
            throw new IllegalStateException("no descriptor for " + channel
                    + " (the JVM needs --add-opens java.base/sun.nio.ch=ALL-UNNAMED)", e);
        }
    }
}
