// Stand-in for the vendor UI library's panel fragment, which can't be had: a toolbar over a content view, built when the fragment's view is and handed to initView; the key and back listeners go to the bottom sheet dialog that shows the panel. The sheet here is not dragged, so the drag listener is kept only.
package com.garberex.appcompat.panel

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.activity.ComponentDialog
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import com.garberex.appcompat.toolbar.COUIToolbar

open class COUIPanelFragment : Fragment() {
    lateinit var toolbar: COUIToolbar
    var contentView: View? = null
    private var keyListener: DialogInterface.OnKeyListener? = null
    private var backListener: (() -> Unit)? = null
    private var dragListener: (() -> Boolean)? = null

    open fun initView(panelView: View) {}

    /** Called once the sheet shows the panel. */
    open fun onShow(stateSave: Boolean?) {}

    fun setDialogOnKeyListener(listener: DialogInterface.OnKeyListener) {
        keyListener = listener
    }

    fun setOnBackInvokedLocalListener(listener: () -> Unit) {
        backListener = listener
    }

    fun setPanelDragListener(listener: () -> Boolean) {
        dragListener = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = inflater.context
        toolbar = COUIToolbar(context)
        val content = FrameLayout(context)
        contentView = content
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            addView(toolbar, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
            addView(content, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView(view)
    }

    override fun onStart() {
        super.onStart()
        val dialog = (parentFragment as? DialogFragment)?.dialog
        keyListener?.let { dialog?.setOnKeyListener(it) }
        val back = backListener
        if (back != null && dialog is ComponentDialog) {
            dialog.onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() = back()
            })
        }
        onShow(null)
    }
}
