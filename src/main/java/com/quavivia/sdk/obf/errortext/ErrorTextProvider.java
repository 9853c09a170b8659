/*
 * Selects the error text set for the language LDSdkText currently reports, resolving it on every
 * call so a language change applies to the next message.
 */
package com.quavivia.sdk.obf.errortext;

import com.quavivia.base.LDSdkLanguage;
import com.quavivia.base.i18n.LDSdkText;

import kotlin.NoWhenBranchMatchedException;

public final class ErrorTextProvider {

    public static final ErrorTextProvider INSTANCE = new ErrorTextProvider();

    private ErrorTextProvider() {}

    public final ErrorTexts currentTexts() {
        LDSdkLanguage language = LDSdkText.currentLanguage();
        switch (language) {
            case ZH_CN:
                return ChineseErrorTexts.INSTANCE;
            case EN:
                return EnglishErrorTexts.INSTANCE;
        }
        // Reached for any language that has no case above.
        throw new NoWhenBranchMatchedException();
    }
}
