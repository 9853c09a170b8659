/*
 * Single entry point that builds an AccLoaderImpl from a platform strategy, start info, local
 * extra parameters and a status listener, and returns it as an AccLoader.
 */
package com.quavivia.sdk.obf.loader;

import com.quavivia.base.AccPlatform;
import com.quavivia.base.LDStartAccInfo;
import com.quavivia.sdk.obf.cursor.AccStrategy;
import com.quavivia.sdk.listener.AccStatusListener;

import java.util.Map;

public class AccFactory {
    public static AccLoader create(AccStrategy<AccPlatform> strategy,
                                   LDStartAccInfo info,
                                   Map<String, Object> localExtra,
                                   AccStatusListener listener) {
        return new AccLoaderImpl(strategy, info, localExtra, listener);
    }
}
