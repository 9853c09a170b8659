package com.quavivia.sdk.speed

import com.quavivia.base.util.LogUtil

/** The logger that the speed code uses unless it is given another: the host's log. */
internal class DefaultAccLogger : SpeedLogger {
    /**
     * Each level goes straight to the host log at the same level, with no filtering here.
     */
    override fun i(tag: String, message: String) = LogUtil.i(tag, message)

    override fun w(tag: String, message: String) = LogUtil.w(tag, message)

    override fun e(tag: String, message: String) = LogUtil.e(tag, message)
}
