package com.oplus.garsatia.plugin.bean

import androidx.annotation.Keep

/**
 * @description plugin config info
 */
@Keep
open class ConfigBean {
    /**
     * Defaults to 0 when absent from parsed config.
     */
    var version: Int = 0
    /**
     * Stays null unless set reflectively, since it is a val.
     */
    val restartVersion: Long? = null
}
