// Stand-in for the vendor UI library's bottom sheet dialog, which can't be had: a dialog at the bottom of the screen whose content sits in the sheet's view (id design_bottom_sheet), at full height when asked.
package com.garberex.appcompat.panel

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatDialog

open class COUIBottomSheetDialog(context: Context, private val showInMaxHeight: Boolean = false) :
    AppCompatDialog(context) {

    /** The sheet, under the id that the app declares for it. */
    private val sheet = FrameLayout(context).apply {
        id = context.resources.getIdentifier("design_bottom_sheet", "id", context.packageName)
    }

    override fun setContentView(view: View) {
        sheet.removeAllViews()
        sheet.addView(view)
        super.setContentView(sheet)
        val height = if (showInMaxHeight) ViewGroup.LayoutParams.MATCH_PARENT else ViewGroup.LayoutParams.WRAP_CONTENT
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, height)
        window?.setGravity(Gravity.BOTTOM)
    }
}
