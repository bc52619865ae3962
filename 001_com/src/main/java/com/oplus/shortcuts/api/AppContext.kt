package com.oplus.shortcuts.api

import android.app.Application
import android.content.Context

/** The application context that the news module works with, set once at initialisation. */
interface AppContext {
    fun initAppContext(context: Context)

    fun getContext(): Context

    fun getApplication(): Application? = getContext() as? Application
}
