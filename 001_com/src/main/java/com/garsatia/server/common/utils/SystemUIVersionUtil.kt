package com.garsatia.server.common.utils

import android.content.Context

/** What SystemUI (com.android.systemui) declares in its application meta-data of the cards it shows. */
object SystemUIVersionUtil {
    /** SystemUI updates the data of a shown card in place. */
    @JvmStatic
    fun isSupportInternal(context: Context): Boolean =
        DeviceSupportUtil.readFlag(context, "com.android.systemui", "isSupportInternal")
}
