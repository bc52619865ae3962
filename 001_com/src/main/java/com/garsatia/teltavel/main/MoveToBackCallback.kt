/*
 * An initially enabled back callback that moves the activity's task to the background instead.
 */
package com.garsatia.teltavel.main

import androidx.activity.OnBackPressedCallback

/**
 * 返回键回调：将任务移至后台而不是结束页面。
 */
class MoveToBackCallback(val activity: TeltaVelActivity) : OnBackPressedCallback(true) {
    override fun handleOnBackPressed() {
        activity.moveTaskToBack(true)
    }
}
