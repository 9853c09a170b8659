/* Stand-in for the host SDK com.quavivia.base, which loads and drives the patch; only what the patch uses. */
package com.quavivia.base.adapter.impl;

import com.quavivia.base.adapter.QuaviViaPlatformInfo;

import org.json.JSONObject;

/** One platform entry ("name", "class") of the patch's platform list. */
public class QuaviViaPlatformInfoImpl implements QuaviViaPlatformInfo {
    private final String name;
    private final String adapterClassName;

    public QuaviViaPlatformInfoImpl(JSONObject info) {
        this.name = info == null ? "" : info.optString("name", "");
        this.adapterClassName = info == null ? "" : info.optString("class", "");
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getAdapterClassName() {
        return adapterClassName;
    }
}
