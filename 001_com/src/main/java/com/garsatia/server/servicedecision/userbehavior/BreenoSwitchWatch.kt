/*
 * Watches Breeno-related settings and reports their state to a UserBehaviorListener. Construction
 * does all the wiring: a package-data-cleared receiver, plus content observers on the master
 * switch, scene and guider config URIs, each built with this watcher. The SwitchChangeListener
 * callbacks read switch values on the IO dispatcher and push them to the listener. For subdomains,
 * the switch keys of the UBIQUITOUS_SERVICE domain are taken from RuleConfigUpdater's current
 * config, and their states are sent as a Bundle. Events that arrive while the listener is still
 * null are dropped, so set it right after construction.
 */
package com.garsatia.server.servicedecision.userbehavior

import com.oplus.ums.card.common.variable.FeatureValueSupplier
import android.content.IntentFilter
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import com.oplus.ums.common.logger.LogUtils2
import com.garsatia.server.servicedecision.userbehavior.breeno.BreenoSwitchSettingObserver
import com.garsatia.server.servicedecision.userbehavior.utils.RuleConfigUpdater
import rentevik.CollectorHandler
import rentevik.PackageChangeWatcher
import rentevik.PackageDataClearWatcher
import observer.SwitchChangeListener
import com.oplus.ums.content.switchs.SwitchConstants
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.Dispatchers
import context.AppContextHolder
import app.advice.AdviceAuthorityHelper

class BreenoSwitchWatch : SwitchChangeListener {
    /**
     * Read from IO coroutines; when null, every computed result is discarded without notice.
     */
    var listener: UserBehaviorListener? = null
    val appClearDataReceiverAdapter: PackageDataClearWatcher

    init {
        val context = AppContextHolder.getApplication()
        appClearDataReceiverAdapter = PackageDataClearWatcher(context)
        PackageChangeWatcher(context)
        appClearDataReceiverAdapter.registerListener(BreenoPackageListener(this), emptyList<String>())
        val intentFilter = IntentFilter("android.intent.action.PACKAGE_DATA_CLEARED")
        // PACKAGE_DATA_CLEARED intents carry a package: URI, and a filter with no data scheme
        // matches only intents without data, so this scheme is required for delivery.
        intentFilter.addDataScheme("package")
        // Lazily creates one shared CollectorHandler under a lock on its companion, so concurrent
        // constructions reuse the same instance and its handler.
        val instance = synchronized(CollectorHandler) { CollectorHandler.instance ?: CollectorHandler().also { CollectorHandler.instance = it } }
        val packageDataClearWatcher = appClearDataReceiverAdapter
        // Only senders holding the named permission reach the receiver, and its callbacks run on
        // the collector handler's thread, not the main thread.
        packageDataClearWatcher.context.registerReceiver(packageDataClearWatcher.receiver, intentFilter, "oppo.permission.OPPO_COMPONENT_SAFE", instance.handler)
        // One observer serves both the master switch and scene URIs, and its callbacks are posted
        // to the main looper.
        val breenoSwitchObserver = BreenoSwitchObserver(this, Handler(Looper.getMainLooper()))
        // Each registration has its own try, so a SecurityException on one URI does not skip the
        // others; true also watches descendant URIs.
        try {
            context.contentResolver.registerContentObserver(SwitchConstants.MASTER_SWITCH, true, breenoSwitchObserver)
        } catch (e: SecurityException) {
            LogUtils2.warn("BreenoSwitchWatch", "No permission")
        }
        try {
            context.contentResolver.registerContentObserver(Uri.parse(AdviceAuthorityHelper.sceneLazy.value), true, breenoSwitchObserver)
        } catch (e2: SecurityException) {
            LogUtils2.warn("BreenoSwitchWatch", "No permission")
        }
        val guiderConfigObserver = GuiderConfigObserver(this, Handler(Looper.getMainLooper()))
        try {
            // False limits notifications to this exact URI, not its children.
            context.contentResolver.registerContentObserver(Uri.parse("content://com.coloros.assistantscreen.config/guider_config"), false, guiderConfigObserver)
        } catch (e3: SecurityException) {
            LogUtils2.warn("BreenoSwitchWatch", "No permission")
        }
    }

    // Collects the switch keys of the UBIQUITOUS_SERVICE subdomains and reports their states to the listener.
    suspend fun handleSortForSubdomainSwitch() {
        LogUtils2.debug("RuleConfigUpdater", FeatureValueSupplier(13))
        val currentConfig = RuleConfigUpdater.currentConfig
        // With no config yet loaded, nothing is reported, so the listener keeps its last subdomain
        // state.
        if (currentConfig == null) {
            LogUtils2.error("BreenoSwitchWatch", "RuleConfig is null")
            return
        }
        val arrayList = ArrayList<String>()
        for (domain in currentConfig.domains ?: emptyList()) {
            if ("UBIQUITOUS_SERVICE" == domain.domain) {
                for (subDomain in domain.subdomains ?: emptyList()) {
                    // Empty and null keys are skipped: keys "a", "" and null yield just ["a"].
                    if (!TextUtils.isEmpty(subDomain.switchKey)) {
                        arrayList.add(subDomain.switchKey ?: "")
                    }
                }
            }
        }
        val instanceProvider = BreenoSwitchSettingObserver.getInstance()
        val subDomainSwitchList = instanceProvider.getSubDomainSwitchList(arrayList.toTypedArray(), true)
        val bundle = Bundle()
        // A null result means no callback at all, not an empty Bundle.
        if (subDomainSwitchList != null) {
            for ((key, value) in subDomainSwitchList.first) {
                bundle.putBoolean(key, value)
            }
            listener?.onDataChanged(bundle, subDomainSwitchList.second)
        }
    }

    override fun onMasterSwitchChanged() {
        // Each change starts its own coroutine, so the switch reads stay off the caller's thread;
        // overlapping changes can report in any order.
        CoroutineScope(Dispatchers.IO).launch {
            val masterSwitch = BreenoSwitchSettingObserver.getInstance().getMasterSwitch(true)
            listener?.onMasterSwitchChanged(masterSwitch)
            // Subdomain states are refreshed only when the master switch reads on.
            if (masterSwitch) {
                handleSortForSubdomainSwitch()
            }
        }
    }

    override fun onPersonalPrivacyChanged() {
    }

    override fun onSubDomainSwitchChanged() {
        CoroutineScope(Dispatchers.IO).launch {
            handleSortForSubdomainSwitch()
        }
    }
}
