package com.oplus.seedling.sdk.callback

import android.content.Intent
import android.view.View
import com.oplus.seedling.sdk.seedling.ISeedling

/** Asked before a seedling card starts an activity; true when the host takes the launch over. */
interface StartActivityCallback {
    fun onStartActivity(seedling: ISeedling, intentList: List<Intent>): Boolean

    fun onStartActivityV2(seedling: ISeedling, intentList: List<Intent>, view: View?): Boolean
}
