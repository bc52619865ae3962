/*
 * Keeps the preference list in a field once the view exists and hangs a layout listener on it,
 * built with this fragment.
 */
package com.garsatia.teltavel.main.base

import android.os.Bundle
import android.view.View
import androidx.preference.PreferenceFragmentCompat
import androidx.recyclerview.widget.RecyclerView

/**
 * 设置页 Fragment 基类：列表布局完成后给底部留出间距
 */
abstract class BasePreferenceFragment : PreferenceFragmentCompat() {

    @JvmField
    var listView: RecyclerView? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Null until onViewCreated has run, so subclasses must not read it earlier.
        listView = getListView()
        listView?.addOnLayoutChangeListener(BottomPaddingLayoutListener(this))
    }
}
