/*
 * Koin start-up callback that gives Koin the application context and loads the news widget module,
 * for places that expect a (KoinApplication) -> Unit.
 */
package com.oplus.shortcuts.news

import android.app.Application
import org.koin.android.ext.koin.androidContext
import org.koin.core.KoinApplication

internal class NewsWidgetInitializerEnsureKoinModuleLoadedClosure(private val app: Application) : (KoinApplication) -> Unit {
    override fun invoke(application: KoinApplication) {
        application.androidContext(app.applicationContext)
        application.modules(newsWidgetModule)
    }
}
