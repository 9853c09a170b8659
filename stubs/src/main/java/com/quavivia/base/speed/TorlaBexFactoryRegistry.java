/* Stand-in for the host SDK com.quavivia.base, which loads and drives the patch; only what the patch uses. */
package com.quavivia.base.speed;

/** Keeps the engine factory that the patch registers; null while none is. */
public final class TorlaBexFactoryRegistry {
    private static final TorlaBexFactoryRegistry INSTANCE = new TorlaBexFactoryRegistry();
    private volatile ILDSpeedFactory factory;

    private TorlaBexFactoryRegistry() {
    }

    public static TorlaBexFactoryRegistry getInstance() {
        return INSTANCE;
    }

    public void registerFactory(ILDSpeedFactory factory) {
        this.factory = factory;
    }

    public void unregisterFactory() {
        this.factory = null;
    }

    public ILDSpeedFactory getFactory() {
        return factory;
    }
}
