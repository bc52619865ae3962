package com.oplus.seedling.remoteviewsengine.common.log

import app.log.LogSinkLogger

/**
 * Logger of the remote-views engine ("RVE"). The host that configures the engine's logging hands
 * in its tag and the suffixes that end every message.
 */
object RVELog : LogSinkLogger("RVE") {

    fun injectMsgSuffix(tag: String?, suffix: String?, extraSuffix: String?) {
        tagPrefix = if (tag.isNullOrEmpty()) "RVE" else tag
        msgSuffix = (suffix ?: "") + (extraSuffix ?: "")
    }
}
