/*
 * Static shortcuts for each error message. Each call asks ErrorTextProvider for the current
 * language's texts, so results follow the language at call time and nothing is cached here. A
 * language without a text set makes every accessor throw.
 */
package com.quavivia.sdk.obf.errortext;

public final class ErrorMessages {

    public static final ErrorMessages INSTANCE = new ErrorMessages();

    private ErrorMessages() {}

    public static final String networkError() {
        return ErrorTextProvider.INSTANCE.currentTexts().networkError();
    }

    public static final String proxyInitFailed() {
        return ErrorTextProvider.INSTANCE.currentTexts().proxyInitFailed();
    }

    public static final String unknownError() {
        return ErrorTextProvider.INSTANCE.currentTexts().unknownError();
    }

    public static final String proxyStartFailed() {
        return ErrorTextProvider.INSTANCE.currentTexts().proxyStartFailed();
    }

    public static final String proxyStopped() {
        return ErrorTextProvider.INSTANCE.currentTexts().proxyStopped();
    }

    public static final String startAccIntentNull() {
        return ErrorTextProvider.INSTANCE.currentTexts().startAccIntentNull();
    }
}
