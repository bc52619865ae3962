// Stand-in for the vendor UI library's bottom sheet dialog fragment, which can't be had: a dialog fragment that shows its main panel fragment in a bottom sheet dialog and tells its dismiss listener when it closes.
package com.garberex.appcompat.panel

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatDialogFragment
import androidx.fragment.app.Fragment

open class COUIBottomSheetDialogFragment : AppCompatDialogFragment() {

    fun interface OnDismissListener {
        fun onDismiss()
    }

    private var mainPanelFragment: Fragment? = null
    private var onDismissListener: OnDismissListener? = null
    private var isShowInMaxHeight = false
    private var isHandlePanel = true

    fun setMainPanelFragment(fragment: Fragment) {
        mainPanelFragment = fragment
    }

    /** Whether the sheet shows a drag handle over its panel; this sheet draws none, so it is kept only. */
    fun setIsHandlePanel(handlePanel: Boolean) {
        isHandlePanel = handlePanel
    }

    fun setIsShowInMaxHeight(showInMaxHeight: Boolean) {
        isShowInMaxHeight = showInMaxHeight
    }

    fun setOnDismissListener(listener: OnDismissListener?) {
        onDismissListener = listener
    }

    fun getBottomSheetDialog(): COUIBottomSheetDialog? = dialog as? COUIBottomSheetDialog

    /** The vendor's bounce of a sheet that refuses to close; nothing is animated here. */
    fun doFeedbackAnimation() {}

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        COUIBottomSheetDialog(requireContext(), isShowInMaxHeight)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FrameLayout(inflater.context).apply { id = View.generateViewId() }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mainPanelFragment?.let { childFragmentManager.beginTransaction().replace(view.id, it).commitNow() }
    }

    /** The vendor's sheet takes a dismiss once it is detached (its activity dismisses it after its own onDestroy): nothing is left to close then. */
    override fun dismiss() {
        if (host != null) super.dismiss()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        onDismissListener?.onDismiss()
    }
}
