/*
 * Sets up the edit fragment's pager and then its list from the panel's current width, then fills
 * the list for the view model's selected tab.
 */
package com.oplus.ums.groupcard.defaultservice.activity

import android.view.View
import com.oplus.ums.groupcard.defaultservice.bean.DefaultServiceListEntity

class PanelLayoutRunnable(
    private val panelView: View,
    private val fragment: EditDefaultCardFragment,
    private val entity: DefaultServiceListEntity?
) : Runnable {
    override fun run() {
        fragment.initViewPager(panelView.width, entity)
        fragment.initRecyclerView(panelView.width)
        fragment.updateRecyclerViewData(fragment.viewModel.selectedTabIndex, false)
    }
}
