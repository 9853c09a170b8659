/* Stand-in for the host SDK com.quavivia.base, which loads and drives the patch; only what the patch uses. */
package com.quavivia.base.patch;

/** The class loader that the host loaded the patch into, and creation of the patch's classes from it. */
public final class LDHotfixSession {
    /** Here the patch is on the host's own class path, so the host's loader is the patch's. */
    public static ClassLoader dexClassLoader = LDHotfixSession.class.getClassLoader();

    private LDHotfixSession() {
    }

    public static Object newPatchInstance(String className) {
        try {
            return Class.forName(className, true, dexClassLoader).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("patch class " + className + " not loadable", e);
        }
    }
}
