/* Stand-in for the host SDK com.quavivia.base, which loads and drives the patch; only what the patch uses. */
package com.quavivia.base.adapter

import android.content.Context
import com.quavivia.base.QuaviVia

/** Base of every adapter; adapters are created by class name with no arguments. */
abstract class QuaviViaAdapterBase : QuaviViaAdapter {
    abstract val adapterVersion: String

    protected val applicationContext: Context
        get() = QuaviVia.getApp()
}
