/*
 * Static hook that takes an InitConfig; its body leaves the config unchanged.
 */
package com.quavivia.sdk.obf.init;

import com.torlabex.lib.InitConfig;

public class ConfigPostProcessor {

    public static void init(InitConfig initConfig) {
    }
}
