/* Stand-in for the host SDK com.quavivia.base, which loads and drives the patch; only what the patch uses. */
package com.quavivia.base;

public enum LDSdkLanguage {
    ZH_CN("zh-CN"), EN("en");

    private final String code;

    LDSdkLanguage(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
