/*
 * Set of error messages, one method per case, in one language.
 */
package com.quavivia.sdk.obf.errortext;

public interface ErrorTexts {
    String networkError();
    String proxyInitFailed();
    String unknownError();

    String proxyStartFailed();

    String proxyStopped();

    String startAccIntentNull();
}
