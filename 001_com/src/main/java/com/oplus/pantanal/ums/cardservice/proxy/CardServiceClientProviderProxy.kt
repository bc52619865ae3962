/*
 * Intercepts two content-provider call methods to set up or tear down a client channel for one
 * provider authority, and forwards every other method to the base channel provider. Both handlers
 * take the same path: fetch the card service entry through the injector, read the AppService's set
 * of registered authorities, turn the calling package and arg into an authority, then pick the
 * client name to pass to ClientChannel. That authority set is shared state: init adds to it after
 * initClientImpl and release removes from it after releaseClientImpl, so it gates repeat calls.
 * Each handler answers with a Bundle holding one boolean under its own result key.
 */
package com.oplus.pantanal.ums.cardservice.proxy

import android.os.Bundle
import com.oplus.channel.client.ClientChannel
import com.oplus.channel.client.provider.ChannelClientProvider
import com.oplus.pantanal.ums.cardservice.application.service.AppService
import com.oplus.ums.card.common.Injector
import com.oplus.pantanal.ums.cardservice.common.commonlegacy.utils.LogSanitizer
import com.oplus.garsatia.ums.cardservice.common.commonlegacy.utils.log.DebugLog
import com.oplus.garsatia.ums.cardservice.domain.ClientImpl
import com.oplus.garsatia.ums.cardservice.provider.IChannelProviderProxy
import com.oplus.pantanal.ums.cardservice.service.ICardServiceEntry

/**
 * Card service client provider proxy that handles the initEntranceChannel and
 * releaseEntranceChannel method calls itself, using the calling package to resolve the
 * provider authority, and passes every other call on to ChannelClientProvider.
 */
class CardServiceClientProviderProxy : ChannelClientProvider(), IChannelProviderProxy {
    /**
     * Method names are matched exactly against the method string in call; anything else goes to
     * the base provider.
     */
    companion object {
        private const val TAG = "CardServiceClientProviderProxy"

        private const val METHOD_INIT_ENTRANCE_CHANNEL = "initEntranceChannel"
        private const val METHOD_RELEASE_ENTRANCE_CHANNEL = "releaseEntranceChannel"

        /**
         * Result keys the caller reads from the returned Bundle; each holds a single boolean.
         */
        private const val KEY_INIT_ENTRANCE_CHANNEL_RESULT = "initEntranceChannelResult"
        private const val KEY_RELEASE_ENTRANCE_CHANNEL_RESULT = "releaseEntranceChannelResult"
    }

    /**
     * Only logs creation; the base provider's onCreate result is returned unchanged.
     */
    override fun onCreate(): Boolean {
        DebugLog.info(TAG, "onCreate")
        return super.onCreate()
    }

    /**
     * Returns true when the authority is already registered or has just been set up with a
     * matching client name. Returns false when the service is missing or not initialised, or when
     * the authority is null or not in the known list.
     */
    private fun handleEntranceInitChannel(arg: String?, callingPackage: String?): Bundle {
        // Look up the card service entry; null if injection failed
        val currentService = Injector.injectFactory<ICardServiceEntry>()
        // Null when injection gave no entry; the later inited == true check treats null the same
        // as false.
        val inited = currentService?.isInitialed()
        // Get existing providers authority
        val existingProvider = (currentService as? AppService)?.providerAuthorities
        // Convert the arg to the provider Authority
        val providerAuthority = (currentService as? AppService)?.let {
            // Uses the mapped authority and falls back to the raw arg when mapping returns null.
            // When the entry is not an AppService, arg is used directly. Example: if
            // getProviderAuthority returns null for a package, an arg of "a.b.provider" is used as
            // is.
            AppService.getProviderAuthority(callingPackage, arg) ?: arg
        } ?: arg
        // Check if the provider authority exists
        if (existingProvider?.contains(providerAuthority) == true) {
            DebugLog.info(
                TAG, "handleEntranceInitChannel," +
                    "$providerAuthority had initialized, do not need to init again"
            )
            return Bundle().apply { putBoolean(KEY_INIT_ENTRANCE_CHANNEL_RESULT, true) }
        }
        // Handle the initialization
        if (inited == true) {
            if (providerAuthority != null) {
                // Four authorities evaluate to true and fall through to the shared health client
                // below. The other six each call initClientImpl with their own client name and
                // return straight out of the when. Unknown authorities give false.
                val success = when (providerAuthority) {
                    "com.oplus.card.server.health.international.provider" -> {
                        true
                    }
                    "com.realme.linkcn.garsatia.card.provider" -> {
                        true
                    }
                    "com.oplus.card.server.health.provider" -> {
                        true
                    }
                    "com.realme.link.garsatia.card.provider" -> {
                        true
                    }
                    "com.oplus.card.ums.server.teltavel.provider" -> {
                        // Each dedicated branch passes the authority, its own client name and the
                        // ClientFactory instance. The authority is then added to the set, so a
                        // repeat call takes the early return above instead of initialising again.
                        ClientChannel.initClientImpl(
                            "com.oplus.card.ums.server.teltavel.provider",
                            "seedling_client_ums_ai_flow",
                            ClientImpl.ClientFactory.getInstance()
                        )
                        existingProvider?.add(providerAuthority)
                        DebugLog.notice(TAG, "handleEntranceInitChannel success!, arg=$providerAuthority")
                        return Bundle().apply { putBoolean(KEY_INIT_ENTRANCE_CHANNEL_RESULT, true) }
                    }
                    "com.oplus.card.server.speech.assistant.provider" -> {
                        ClientChannel.initClientImpl(
                            "com.oplus.card.server.speech.assistant.provider",
                            "seedling_client_speech_assistant",
                            ClientImpl.ClientFactory.getInstance()
                        )
                        existingProvider?.add(providerAuthority)
                        DebugLog.info(TAG, "handleEntranceInitChannel success!, arg=$providerAuthority")
                        return Bundle().apply { putBoolean(KEY_INIT_ENTRANCE_CHANNEL_RESULT, true) }
                    }
                    "com.oplus.card.server.full.search.provider" -> {
                        ClientChannel.initClientImpl(
                            "com.oplus.card.server.full.search.provider",
                            "seedling_client_full_search",
                            ClientImpl.ClientFactory.getInstance()
                        )
                        existingProvider?.add(providerAuthority)
                        DebugLog.info(TAG, "handleEntranceInitChannel success!, arg=$providerAuthority")
                        return Bundle().apply { putBoolean(KEY_INIT_ENTRANCE_CHANNEL_RESULT, true) }
                    }
                    "com.oplus.card.server.headset.provider" -> {
                        ClientChannel.initClientImpl(
                            "com.oplus.card.server.headset.provider",
                            "seedling_client_headset",
                            ClientImpl.ClientFactory.getInstance()
                        )
                        existingProvider?.add(providerAuthority)
                        DebugLog.info(TAG, "handleEntranceInitChannel success!, arg=$providerAuthority")
                        return Bundle().apply { putBoolean(KEY_INIT_ENTRANCE_CHANNEL_RESULT, true) }
                    }
                    "com.oplus.card.server.calendar.provider" -> {
                        ClientChannel.initClientImpl(
                            "com.oplus.card.server.calendar.provider",
                            "seedling_client_calendar",
                            ClientImpl.ClientFactory.getInstance()
                        )
                        existingProvider?.add(providerAuthority)
                        DebugLog.info(TAG, "handleEntranceInitChannel success!, arg=$providerAuthority")
                        return Bundle().apply { putBoolean(KEY_INIT_ENTRANCE_CHANNEL_RESULT, true) }
                    }
                    "com.oplus.card.server.carlauncher.provider" -> {
                        ClientChannel.initClientImpl(
                            "com.oplus.card.server.carlauncher.provider",
                            "seedling_client_car_launcher",
                            ClientImpl.ClientFactory.getInstance()
                        )
                        existingProvider?.add(providerAuthority)
                        DebugLog.info(TAG, "handleEntranceInitChannel success!, arg=$providerAuthority")
                        return Bundle().apply { putBoolean(KEY_INIT_ENTRANCE_CHANNEL_RESULT, true) }
                    }
                    else -> false
                }
                // All health card providers share the health client
                if (success) {
                    // The four health-style authorities all use the same client name, but each is
                    // registered under its own resolved authority. Each one therefore gets its own
                    // entry in the set.
                    ClientChannel.initClientImpl(
                        providerAuthority, "seedling_client_health",
                        ClientImpl.ClientFactory.getInstance()
                    )
                    existingProvider?.add(providerAuthority)
                    DebugLog.info(TAG, "handleEntranceInitChannel success!, arg=$providerAuthority")
                    return Bundle().apply { putBoolean(KEY_INIT_ENTRANCE_CHANNEL_RESULT, true) }
                }
            }
        } else {
            // Leaves the registered set untouched and reports false.
            DebugLog.d(TAG, "handleEntranceInitChannel failed!, cardService not initialized")
            return Bundle().apply { putBoolean(KEY_INIT_ENTRANCE_CHANNEL_RESULT, false) }
        }
        // Reached only when the service is initialised but the authority is null or matched no
        // branch.
        DebugLog.d(TAG, "handleEntranceInitChannel failed!, arg=$providerAuthority")
        return Bundle().apply { putBoolean(KEY_INIT_ENTRANCE_CHANNEL_RESULT, false) }
    }

    /**
     * Mirrors the init handler: same lookup, same authority resolution and same ten authorities.
     * It calls releaseClientImpl, which takes no factory, and removes the authority from the set
     * instead of adding it.
     */
    private fun handleEntranceReleaseChannel(arg: String?, callingPackage: String?): Bundle {
        // Look up the card service entry; null if injection failed
        val currentService = Injector.injectFactory<ICardServiceEntry>()
        val inited = currentService?.isInitialed()
        // Get existing providers authority
        val existingProvider = (currentService as? AppService)?.providerAuthorities
        // Convert the arg to the provider Authority
        val providerAuthority = (currentService as? AppService)?.let {
            // Resolved the same way as in the init handler, so init and release for one caller
            // target the same set entry.
            AppService.getProviderAuthority(callingPackage, arg) ?: arg
        } ?: arg
        // Only true when the set exists and lacks the authority; that case is reported as already
        // released with a true result. A null set gives null here, skips this shortcut and
        // continues to the initialised check.
        if (existingProvider?.contains(providerAuthority) == false) {
            DebugLog.info(
                TAG, "handleEntranceReleaseChannel," +
                    "$providerAuthority had release, do not need to release again"
            )
            return Bundle().apply { putBoolean(KEY_RELEASE_ENTRANCE_CHANNEL_RESULT, true) }
        }
        if (inited == true) {
            if (providerAuthority != null) {
                // Same split as in init. The four health-style authorities fall through to the
                // shared release below, while the six dedicated ones release and return inside
                // their branch.
                val success = when (providerAuthority) {
                    "com.oplus.card.server.health.international.provider" -> {
                        true
                    }
                    "com.realme.linkcn.garsatia.card.provider" -> {
                        true
                    }
                    "com.oplus.card.server.health.provider" -> {
                        true
                    }
                    "com.realme.link.garsatia.card.provider" -> {
                        true
                    }
                    "com.oplus.card.ums.server.teltavel.provider" -> {
                        // The client name must match the one used at init for this authority so
                        // the same client is released.
                        ClientChannel.releaseClientImpl(
                            "com.oplus.card.ums.server.teltavel.provider",
                            "seedling_client_ums_ai_flow"
                        )
                        // Removing the authority lets a later init set it up again instead of
                        // returning early as already initialised.
                        existingProvider?.remove(providerAuthority)
                        DebugLog.info(TAG, "handleEntranceReleaseChannel success!, arg=$providerAuthority")
                        return Bundle().apply { putBoolean(KEY_RELEASE_ENTRANCE_CHANNEL_RESULT, true) }
                    }
                    "com.oplus.card.server.calendar.provider" -> {
                        ClientChannel.releaseClientImpl(
                            "com.oplus.card.server.calendar.provider",
                            "seedling_client_calendar"
                        )
                        existingProvider?.remove(providerAuthority)
                        DebugLog.info(TAG, "handleEntranceReleaseChannel success!, arg=$providerAuthority")
                        return Bundle().apply { putBoolean(KEY_RELEASE_ENTRANCE_CHANNEL_RESULT, true) }
                    }
                    "com.oplus.card.server.speech.assistant.provider" -> {
                        ClientChannel.releaseClientImpl(
                            "com.oplus.card.server.speech.assistant.provider",
                            "seedling_client_speech_assistant"
                        )
                        existingProvider?.remove(providerAuthority)
                        DebugLog.info(TAG, "handleEntranceReleaseChannel success!, arg=$providerAuthority")
                        return Bundle().apply { putBoolean(KEY_RELEASE_ENTRANCE_CHANNEL_RESULT, true) }
                    }
                    "com.oplus.card.server.full.search.provider" -> {
                        ClientChannel.releaseClientImpl(
                            "com.oplus.card.server.full.search.provider",
                            "seedling_client_full_search"
                        )
                        existingProvider?.remove(providerAuthority)
                        DebugLog.info(TAG, "handleEntranceReleaseChannel success!, arg=$providerAuthority")
                        return Bundle().apply { putBoolean(KEY_RELEASE_ENTRANCE_CHANNEL_RESULT, true) }
                    }
                    "com.oplus.card.server.headset.provider" -> {
                        ClientChannel.releaseClientImpl(
                            "com.oplus.card.server.headset.provider",
                            "seedling_client_headset"
                        )
                        existingProvider?.remove(providerAuthority)
                        DebugLog.info(TAG, "handleEntranceReleaseChannel success!, arg=$providerAuthority")
                        return Bundle().apply { putBoolean(KEY_RELEASE_ENTRANCE_CHANNEL_RESULT, true) }
                    }
                    "com.oplus.card.server.carlauncher.provider" -> {
                        ClientChannel.releaseClientImpl(
                            "com.oplus.card.server.carlauncher.provider",
                            "seedling_client_car_launcher"
                        )
                        existingProvider?.remove(providerAuthority)
                        DebugLog.info(TAG, "handleEntranceReleaseChannel success!, arg=$providerAuthority")
                        return Bundle().apply { putBoolean(KEY_RELEASE_ENTRANCE_CHANNEL_RESULT, true) }
                    }
                    else -> false
                }
                // All health card providers share the health client
                if (success) {
                    // Releases the shared health client name for just this authority. The other
                    // health-style authorities keep their registrations.
                    ClientChannel.releaseClientImpl(
                        providerAuthority,
                        "seedling_client_health"
                    )
                    existingProvider?.remove(providerAuthority)
                    DebugLog.info(TAG, "handleEntranceReleaseChannel success!, arg=$providerAuthority")
                    return Bundle().apply { putBoolean(KEY_RELEASE_ENTRANCE_CHANNEL_RESULT, true) }
                }
            }
        } else {
            // Covers a missing service entry and an uninitialised service; nothing is released or
            // removed.
            DebugLog.d(TAG, "handleEntranceReleaseChannel failed!")
            return Bundle().apply { putBoolean(KEY_RELEASE_ENTRANCE_CHANNEL_RESULT, false) }
        }
        // Reached when the service is initialised but the authority is null or unknown.
        DebugLog.d(TAG, "handleEntranceReleaseChannel failed!, arg=$providerAuthority")
        return Bundle().apply { putBoolean(KEY_RELEASE_ENTRANCE_CHANNEL_RESULT, false) }
    }

    /**
     * The calling package comes from the extras key; with null extras or no such key it is null,
     * and resolution then depends on how getProviderAuthority handles a null package.
     */
    override fun call(method: String, arg: String?, extras: Bundle?): Bundle? {
        // custom logic for initEntranceChannel and releaseEntranceChannel
        val callingPackage = extras?.getString("key_callingPackage")
        // The package is passed through LogSanitizer before it is written to the log.
        DebugLog.info(TAG, "call, method=$method, callingPackage=$${LogSanitizer.sanitize(callingPackage)}")
        return when (method) {
            METHOD_INIT_ENTRANCE_CHANNEL -> handleEntranceInitChannel(arg, callingPackage)
            // Every other method goes to ChannelClientProvider with the original arg and extras.
            METHOD_RELEASE_ENTRANCE_CHANNEL -> handleEntranceReleaseChannel(arg, callingPackage)
            else -> super.call(method, arg, extras)
        }
    }
}
