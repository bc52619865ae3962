/*
 * Performs one-time setup for the news widget: it registers the widget's Koin modules, initializes
 * AppContext with the Application and starts ShortcutAppChangedManager. ensureKoinModuleLoaded may
 * be called repeatedly from any thread, and only the first call that completes does the work.
 */
package com.oplus.shortcuts.news

import android.app.Application
import android.content.Context
import com.oplus.shortcuts.api.AppContext
import com.oplus.shortcuts.news.manager.ShortcutAppChangedManager
import java.util.concurrent.atomic.AtomicBoolean
import org.koin.core.context.loadKoinModules
import org.koin.core.context.startKoin
import org.koin.mp.KoinPlatformTools

object NewsWidgetInitializer {
    /**
     * Set only after every setup step has finished, so a call that throws leaves it false and a
     * later call tries again.
     */
    private val initialized = AtomicBoolean(false)

    fun ensureKoinModuleLoaded(context: Context) {
        // This check runs without the lock once setup is done. It is repeated inside the lock
        // because two threads can both pass here before either one sets the flag.
        if (initialized.get()) {
            return
        }
        synchronized(this) {
            if (initialized.get()) {
                return
            }
            // A context whose applicationContext is not an Application fails here, before any Koin
            // or AppContext state changes.
            val app = context.applicationContext as? Application
                ?: throw IllegalArgumentException("Cannot get Application from context")

            // 只有在全局Koin未启动时才启动Koin
            if (KoinPlatformTools.defaultContext().getOrNull() == null) {
                startKoin(NewsWidgetInitializerEnsureKoinModuleLoadedClosure(app))
            } else {
                // 全局Koin已启动，加载模块到全局实例
                loadKoinModules(newsWidgetModule)
            }

            //初始化AppContext
            (GlobalContext.shortcutsApiLazy.value as AppContext).initAppContext(app)

            // 初始化快捷卡片APP变更监听
            ShortcutAppChangedManager.init(context)

            initialized.set(true)
        }
    }
}
