package com.oplus.shortcuts.common.utils

import android.os.Build
import com.oplus.pantanal.ums.R
import com.oplus.shortcuts.news.GlobalContext

/** What the news widgets show after the device they run on. */
object DeviceInfoUtils {
    /**
     * Index of the device brand's AI mark among the provider icons (R.array.ai_news_provider): the
     * icon named ai_news_provider_<brand>, else the first one.
     */
    val brandAiIndexLazy: Lazy<Int> = lazy {
        val resources = GlobalContext.getAppContext().resources
        val icons = resources.obtainTypedArray(R.array.ai_news_provider)
        val suffix = "_" + Build.BRAND.lowercase()
        val index = (0 until icons.length()).indexOfFirst {
            resources.getResourceEntryName(icons.getResourceId(it, 0)).endsWith(suffix)
        }
        icons.recycle()
        maxOf(index, 0)
    }
}
