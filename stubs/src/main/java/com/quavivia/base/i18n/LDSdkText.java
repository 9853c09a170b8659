/* Stand-in for the host SDK com.quavivia.base, which loads and drives the patch; only what the patch uses. */
package com.quavivia.base.i18n;

import com.quavivia.base.LDSdkLanguage;
import com.quavivia.base.QuaviVia;

import java.util.Locale;

public final class LDSdkText {
    private LDSdkText() {
    }

    /** The setting's language, else Chinese for a Chinese locale and English for any other. */
    public static LDSdkLanguage currentLanguage() {
        LDSdkLanguage set = QuaviVia.getLanguage();
        if (set != null) {
            return set;
        }
        return "zh".equals(Locale.getDefault().getLanguage()) ? LDSdkLanguage.ZH_CN : LDSdkLanguage.EN;
    }
}
