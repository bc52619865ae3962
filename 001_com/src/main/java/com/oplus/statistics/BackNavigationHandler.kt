/*
 * Wraps one source object that is read as an exception when building log text and as an edit-card
 * fragment when the bottom sheet reports back.
 */
package com.oplus.statistics

import com.garberex.appcompat.panel.COUIBottomSheetDialog
import com.garberex.appcompat.panel.COUINavigationBarUtil
import com.oplus.statistics.util.Supplier
import com.oplus.ums.groupcard.defaultservice.activity.EditDefaultCardFragment
import java.io.Serializable

class BackNavigationHandler(val source: Serializable) : Supplier, COUIBottomSheetDialog.OnBackInvokedLocalListener {

    override fun get(): Any {
        return (source as java.lang.Exception).toString()
    }

    override fun onBackInvokedLocal() {
        val fragment = source as EditDefaultCardFragment
        // Back is forwarded only under gesture navigation; otherwise this call does nothing.
        if (COUINavigationBarUtil.isGestureNavigation(fragment.context)) {
            fragment.handleBackPress()
        }
    }
}
