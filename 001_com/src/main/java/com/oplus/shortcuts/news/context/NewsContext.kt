package com.oplus.shortcuts.news.context

import android.content.Context
import com.oplus.shortcuts.api.AppContext

/** [AppContext] of the news module: keeps the application context it is given. */
class NewsContext : AppContext {
    @Volatile
    private var context: Context? = null

    override fun initAppContext(context: Context) {
        this.context = context.applicationContext ?: context
    }

    override fun getContext(): Context =
        context ?: throw IllegalStateException("NewsContext is not initialised")
}
