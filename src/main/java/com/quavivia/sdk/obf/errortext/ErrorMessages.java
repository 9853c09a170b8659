package com.quavivia.sdk.obf.errortext;

import kotlin.jvm.JvmStatic;

/**
 * Static entry points for error strings. Each call looks up the language again, so nothing is
 * cached and two calls can differ after a language change.
 */
public final class ErrorMessages {

    public static final ErrorMessages INSTANCE = new ErrorMessages();

    private ErrorMessages() {}

    @JvmStatic
    public static final String networkError() {
        return ErrorTextProvider.INSTANCE.currentTexts().networkError();
    }

    @JvmStatic
    public static final String proxyInitFailed() {
        return ErrorTextProvider.INSTANCE.currentTexts().proxyInitFailed();
    }

    @JvmStatic
    public static final String unknownError() {
        return ErrorTextProvider.INSTANCE.currentTexts().unknownError();
    }

    @JvmStatic
    public static final String proxyStartFailed() {
        return ErrorTextProvider.INSTANCE.currentTexts().proxyStartFailed();
    }

    @JvmStatic
    public static final String proxyStopped() {
        return ErrorTextProvider.INSTANCE.currentTexts().proxyStopped();
    }

    @JvmStatic
    public static final String startAccIntentNull() {
        return ErrorTextProvider.INSTANCE.currentTexts().startAccIntentNull();
    }
}
