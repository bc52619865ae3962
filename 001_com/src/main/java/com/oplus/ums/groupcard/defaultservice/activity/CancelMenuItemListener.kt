/*
 * Handles the cancel menu item: sends a cancel-click statistic, asks the fragment to dismiss its
 * panel with false, and reports the click consumed.
 */
package com.oplus.ums.groupcard.defaultservice.activity

import android.view.MenuItem
import com.oplus.ums.groupcard.defaultservice.utils.DefaultServiceStatisticsTrackUtil

/**
 * 取消菜单点击处理
 */
class CancelMenuItemListener(private val fragment: EditDefaultCardFragment) : MenuItem.OnMenuItemClickListener {
    override fun onMenuItemClick(item: MenuItem): Boolean {
        DefaultServiceStatisticsTrackUtil.uploadCancelButtonClickStatistics()
        fragment.dismissPanel(false)
        return true
    }
}
