package com.oplus.shortcuts.api

import android.content.Context

/** The application context that the news module works with, set once at initialisation. */
interface AppContext {
    fun initAppContext(context: Context)

    fun getContext(): Context
}
