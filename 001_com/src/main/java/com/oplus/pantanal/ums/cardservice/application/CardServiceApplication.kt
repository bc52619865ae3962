/*
 * Service entry point whose init sets up dependency injection, logging, change forwarding and
 * tracing for the card service. init stores the host Context and loads Koin modules, one of which
 * provides that Context. It then initializes DebugLog and passes the Context to the
 * ICardServiceEntry returned by Injector, if there is one. Next it registers an observer on
 * PULL_URI that re-announces each change under another provider authority, and finally starts
 * UTrace. The observer reads hostContext, which init assigns before registering it.
 */
package com.oplus.pantanal.ums.cardservice.application

import activityresult.ErrorLogger
import android.annotation.SuppressLint
import android.content.Context
import android.database.ContentObserver
import android.net.Uri
import com.oplus.ums.card.common.Injector
import com.oplus.pantanal.ums.cardservice.common.commonlegacy.utils.BuildFlavorUtils
import com.oplus.garsatia.ums.cardservice.common.commonlegacy.utils.log.DebugLog
import com.oplus.garsatia.ums.cardservice.di.CardServiceModule
import com.oplus.garsatia.ums.cardservice.di.CardServiceModules
import com.oplus.pantanal.ums.cardservice.di.configModule
import com.oplus.pantanal.ums.cardservice.di.statisticsModule
import com.oplus.pantanal.ums.cardservice.service.ICardServiceEntry
import com.oplus.ums.card.configuration.di.CardConfigDiModule
import com.oplus.ums.card.configuration.di.CardConfigModule
import com.oplus.ums.card.configuration.di.CardConfigurationModule
import com.oplus.utrace.sdk.UTraceApp
import org.koin.core.context.loadKoinModules
import org.koin.dsl.module

class CardServiceApplication : ICardServiceEntry {

    private inner class UriObserver : ContentObserver(null) {
        @SuppressLint("WrongConstant")
        override fun onChange(selfChange: Boolean, uri: Uri?) {
            super.onChange(selfChange, uri)
            if (uri == null) {
                DebugLog.d(TAG, "onChange, uri=null")
                return
            }
            // This is a substring match on the string form. Descendant URIs such as /pull/x, which
            // are delivered because the observer was registered with notifyForDescendants true,
            // pass this check.
            if (uri.toString().contains(PULL_URI.toString())) {
                val assistantCardServiceUri =
                    uri.buildUpon().authority(PROVIDER_AUTHORITY_NAME).build()
                DebugLog.i(TAG, "onChange, notifyChange, assistantCardServiceUri=$assistantCardServiceUri")
                // Does nothing while hostContext is still null.
                hostContext?.contentResolver?.notifyChange(
                    assistantCardServiceUri,
                    null,
                    32768
                )
            }
        }
    }

    /**
     * Assigned by init and read by the observer.
     */
    var hostContext: Context? = null

    private val changeObserver: UriObserver = UriObserver()

    override fun init(hostContext: Context) {
        this.hostContext = hostContext
        // The inline module binds the host Context as a single, so definitions in the other
        // modules can resolve it.
        val moduleList = listOf(
            module {
                single<Context> {
                    hostContext
                }
            },
            CardConfigDiModule.module,
            CardConfigurationModule.module,
            CardConfigModule.module,
            CardServiceModules.module,
            configModule,
            statisticsModule,
            CardServiceModule.cardServiceModule
        )
        loadKoinModules(moduleList)
        DebugLog.init(hostContext)
        Injector.injectFactory<ICardServiceEntry>()?.init(hostContext)

        DebugLog.i(TAG, "registerContentObserver")
        // Failures here and in UTrace setup are logged instead of thrown, so init still reaches
        // its final log.
        runCatching {
            hostContext.contentResolver.registerContentObserver(
                PULL_URI,
                true,
                changeObserver
            )
        }.onFailure {
            ErrorLogger.logError("registerContentObserver ", it.message, TAG)
        }

        runCatching {
            initUtrace(hostContext)
        }.onFailure {
            ErrorLogger.logError(UTRACE_INIT_ERROR, it.message, TAG)
        }

        DebugLog.important(TAG, "init finish")
    }

    private fun initUtrace(hostContext: Context) {
        UTraceApp.init(hostContext, GARSATIA_ASSISTANT_TRACE_BUSINESS_ID)
        val enableUtrace = BuildFlavorUtils.isUtraceSupported(hostContext)
        // True only on a beta build where UTrace is supported. Otherwise flag 1 is set to false,
        // even though UTraceApp.init has already run.
        val enableUtraceInBeta = BuildFlavorUtils.isBetaBuild() && enableUtrace
        DebugLog.i(TAG, "utraceAppInit, utrace enabled $enableUtraceInBeta")
        UTraceApp.setFlag(
            1,
            enableUtraceInBeta
        )
    }

    /**
     * Returns true whether or not init has been called.
     */
    override fun isInitialed(): Boolean {
        return true
    }

    companion object {
        private const val TAG = "CardServiceApplication"
        private const val PROVIDER_AUTHORITY_NAME = "com.oplus.cardservice.repository.provider.CardServiceServerProvider"
        private const val GARSATIA_ASSISTANT_TRACE_BUSINESS_ID = "cardService"
        private const val UTRACE_INIT_ERROR = "utraceAppInit error: "
        private val PULL_URI = Uri.parse("content://com.oplus.pantanal.ums.cardservice.provider.CardServiceServerProvider/pull")
        private val ASSISTANT_PULL_URI = Uri.parse("content://com.oplus.cardservice.repository.provider.CardServiceServerProvider/pull")
    }
}
