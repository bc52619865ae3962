package com.oplus.ums.card.common.monitor

import android.content.ComponentCallbacks
import android.content.res.Configuration
import com.oplus.ums.card.common.Injector
import com.oplus.ums.card.common.log.CardLogger
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import java.util.Locale
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Watches the application's configuration and emits the new locale when it changes; the last ui
 * mode and locale are kept for the change log.
 */
object RxLocaleMonitor {

    private const val TAG = "RxLocaleMonitor"

    @JvmField
    val registered = AtomicBoolean(false)

    @JvmField
    @Volatile
    var uiMode: Int = 0

    @JvmField
    @Volatile
    var locale: Locale? = null

    val localeChanges: PublishSubject<Locale> = PublishSubject.create()

    /** Every configuration change (locale, ui mode, ...) once [register] ran. */
    val configChanges: PublishSubject<Configuration> = PublishSubject.create()

    /** Registers once for configuration changes; later calls only hand back the locale stream. */
    fun register(): Observable<Locale> {
        if (registered.compareAndSet(false, true)) {
            val context = Injector.context
            val config = context.resources.configuration
            uiMode = config.uiMode
            locale = config.locales[0]
            context.registerComponentCallbacks(object : ComponentCallbacks {
                override fun onConfigurationChanged(newConfig: Configuration) = onConfigureChanged(newConfig)

                override fun onLowMemory() = Unit
            })
        }
        return localeChanges
    }

    private fun onConfigureChanged(config: Configuration) {
        val newLocale = config.locales[0]
        CardLogger.debugLazy(TAG, ConfigChangeLogSupplier(config.uiMode, newLocale))
        uiMode = config.uiMode
        val changed = newLocale != locale
        locale = newLocale
        configChanges.onNext(config)
        if (changed) {
            localeChanges.onNext(newLocale)
        }
    }
}
