/*
 * Koin module that binds AppContext to a single NewsContext instance.
 */
package com.oplus.shortcuts.news

import com.oplus.shortcuts.api.AppContext
import com.oplus.shortcuts.news.context.NewsContext
import org.koin.dsl.module

val newsWidgetModule = module {

    single<AppContext> {
        NewsContext()
    }
}
