/*
 * Content Uris built once, on first use of this object, from the package name that
 * AdviceAuthorityHelper returns.
 */
package com.oplus.ums.content.switchs

import app.advice.AdviceAuthorityHelper
import android.net.Uri

object SwitchConstants {
    const val DEFAULT_CODE = 0

    /**
     * 主开关状态Uri
     */
    val MASTER_SWITCH: Uri = Uri.parse("content://${AdviceAuthorityHelper.getAdvicePackage()}/master_switch_status")

    /**
     * 子开关Uri
     */
    val SUB_SWITCH: Uri = Uri.parse("content://${AdviceAuthorityHelper.getAdvicePackage()}")
}
