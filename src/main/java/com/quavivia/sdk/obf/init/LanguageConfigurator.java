/*
 * Static hook that takes an InitConfig and a language code; its body changes nothing.
 */
package com.quavivia.sdk.obf.init;

import com.torlabex.lib.InitConfig;

public class LanguageConfigurator {

    public static void init(InitConfig initConfig, String languageCode) {
    }
}
