/* Stand-in for the host SDK com.quavivia.base, which loads and drives the patch; only what the patch uses. */
package com.quavivia.base.adapter.impl;

import com.quavivia.base.AccParam;
import com.quavivia.base.QuaviViaSetting;
import com.quavivia.base.adapter.parameters.QuaviViaAdapterInitializeParameters;

/** The adapters here read nothing at initialize, so nothing is carried. */
public class QuaviViaAdapterInitializeParametersImpl implements QuaviViaAdapterInitializeParameters {
    public static QuaviViaAdapterInitializeParameters convert(AccParam accParam, QuaviViaSetting setting) {
        return new QuaviViaAdapterInitializeParametersImpl();
    }
}
