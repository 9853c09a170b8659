/* Stand-in for the engine's binding runtime go.Seq, which ships with the native engine that is not here. */
package go;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Keeps the Java objects that stand for engine objects, by reference number, with a count of the
 * references the engine side holds.
 */
public final class Seq {
    /**
     * Unlike gomobile's Seq, loading this class loads no native library.
     */
    private static final AtomicInteger NEXT_REFNUM = new AtomicInteger(1);
    private static final Map<Integer, Proxy> TRACKED = new HashMap<>();
    private static final Map<Integer, Integer> GO_REFS = new HashMap<>();
    private static Context context;

    private Seq() {
    }

    /** Loads the runtime; nothing to load here. */
    public static void touch() {
    }

    public static void setContext(Object appContext) {
        context = (Context) appContext;
    }

    /** A new reference number for an object the engine creates. */
    public static int newRefnum() {
        return NEXT_REFNUM.getAndIncrement();
    }

    public static synchronized void trackGoRef(int refnum, Proxy proxy) {
        TRACKED.put(refnum, proxy);
    }

    public static synchronized void incGoRef(int refnum, Proxy proxy) {
        TRACKED.put(refnum, proxy);
        GO_REFS.merge(refnum, 1, Integer::sum);
    }

    /** An object of the binding that stands for an engine object. */
    public interface Proxy {
        int incRefnum();
    }
}
