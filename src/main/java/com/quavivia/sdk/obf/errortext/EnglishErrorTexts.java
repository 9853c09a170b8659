/*
 * English error texts, exposed as the single INSTANCE that the private constructor guarantees;
 * ErrorTextProvider returns it when the current language is EN. Each method's wording matches the
 * Chinese set case for case.
 */
package com.quavivia.sdk.obf.errortext;

public final class EnglishErrorTexts implements ErrorTexts {

    public static final EnglishErrorTexts INSTANCE = new EnglishErrorTexts();

    private EnglishErrorTexts() {
    }

    @Override
    public String networkError() {
        return "network error";
    }

    @Override
    public String proxyInitFailed() {
        return "HTTP proxy client init failed";
    }

    @Override
    public String unknownError() {
        return "Unknown error";
    }

    @Override
    public String proxyStartFailed() {
        return "HTTP proxy start failed";
    }

    @Override
    public String proxyStopped() {
        return "HTTP proxy stopped";
    }

    @Override
    public String startAccIntentNull() {
        return "startAcc fail: intent is null";
    }
}
