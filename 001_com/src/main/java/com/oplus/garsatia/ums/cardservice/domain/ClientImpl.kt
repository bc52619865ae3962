/*
 * Acts as an IClient that takes observe, unobserve and request calls from the channel and passes
 * them to policy clients held in a fixed registry, while keeping the card display rows in
 * CardDisplayDataDao in step with card lifecycle events. Resource strings that begin with "card:"
 * go to the UI data channel policy. Any other string is looked up as an exact registry key, and a
 * key with no entry is dropped silently. Requests arrive as CardActionProto bytes: lifecycle
 * actions also start an IO coroutine that updates display rows, and configuration-list publishes
 * are routed by host id. The three lazily built instances differ only in clientName, which decides
 * whether display rows get written.
 */
package com.oplus.garsatia.ums.cardservice.domain

import com.google.protobuf.InvalidProtocolBufferException
import com.oplus.channel.client.ClientProxy
import com.oplus.channel.client.IClient
import com.oplus.garsatia.ums.cardservice.common.commonlegacy.utils.log.DebugLog
import com.oplus.garsatia.ums.cardservice.repository.request.CardDisplayDataDao
import com.oplus.garsatia.ums.cardservice.repository.request.data.CardDisplayInfo
import com.oplus.garsatia.ums.cardservice.valueobject.model.CardActionProto
import com.oplus.garsatia.ums.cardservice.valueobject.model.getConfigurationAction
import com.oplus.garsatia.ums.cardservice.valueobject.model.getConfigurationObserverId
import com.oplus.garsatia.ums.cardservice.valueobject.model.getLifeCircleAction
import com.oplus.garsatia.ums.cardservice.valueobject.model.toAction
import com.oplus.garsatia.ums.cardservice.valueobject.policy.TeltaVelProcessConfigurationPolicy
import com.oplus.garsatia.ums.cardservice.valueobject.policy.AssistantConfigurationPolicy
import com.oplus.pantanal.ums.cardservice.valueobject.policy.CalendarConfigurationPolicy
import com.oplus.garsatia.ums.cardservice.valueobject.policy.CardConfigurationPolicy
import com.oplus.garsatia.ums.cardservice.valueobject.policy.LauncherConfigurationPolicy
import com.oplus.pantanal.ums.cardservice.valueobject.policy.SeedingCardConfigurationPolicy
import com.oplus.pantanal.ums.cardservice.valueobject.policy.SecondaryHomeCardConfigurationPolicy
import com.oplus.pantanal.ums.cardservice.valueobject.policy.UiDataChannelPolicy
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * clientName decides two things. An empty name skips the display cleanup in replaceObserve, and
 * only "card_service_launcher" makes sendCardRequest touch the repository.
 */
class ClientImpl(private val clientName: String = "") : IClient, KoinComponent {

    companion object ClientFactory {
        private const val TAG = "ClientImpl"

        /**
         * The registry is built once, when the companion is initialised. Each entry constructs its
         * own policy object, so keys that share the CardConfigurationPolicy type do not share an
         * instance. For example, "card_config_change_to_calendar" reaches
         * CalendarConfigurationPolicy.
         */
        private val clientRegistry: HashMap<String, IClient> = hashMapOf(
            "observe_ui_data_channel" to UiDataChannelPolicy(),
            "card_config_change" to AssistantConfigurationPolicy(),
            "card_config_change_to_secondary_home" to SecondaryHomeCardConfigurationPolicy(),
            "card_config_change_to_launcher" to LauncherConfigurationPolicy(),
            "card_config_change_to_launcher_system_ui" to CardConfigurationPolicy(),
            "card_config_change_to_ums" to SeedingCardConfigurationPolicy(),
            "card_config_change_to_ums_headset" to CardConfigurationPolicy(),
            "card_config_change_to_seedling_secondaryhome" to CardConfigurationPolicy(),
            "card_config_change_to_car_launcher" to CardConfigurationPolicy(),
            "card_config_change_to_host_app" to CardConfigurationPolicy(),
            "card_config_change_to_health" to CardConfigurationPolicy(),
            "card_config_change_to_calendar" to CalendarConfigurationPolicy(),
            "card_config_change_to_speech_assistant" to CardConfigurationPolicy(),
            "card_config_change_to_full_search" to CardConfigurationPolicy(),
            "card_config_change_to_ums_ai_flow" to TeltaVelProcessConfigurationPolicy()
        )

        /**
         * This instance is created on the first getInstance call. Its name gets display type -1 in
         * sendCardRequest, so its lifecycle events only forward to the policy and write no display
         * rows.
         */
        private val lazyInstance = lazy {
            ClientImpl("observe_ui_data_channel")
        }
        /**
         * These are internal so other code in the module can reuse them. Of the three instances,
         * only the tertiary one has lifecycle events that write display rows.
         */
        internal val lazyInstanceSecondary = lazy {
            ClientImpl("card_service")
        }
        internal val lazyInstanceTertiary = lazy {
            ClientImpl("card_service_launcher")
        }

        fun getInstance(): ClientImpl {
            return lazyInstance.value
        }
    }

    /**
     * The repository is resolved through Koin on first use, so the Koin graph must provide a
     * CardDisplayDataDao before any path here reaches it.
     */
    private val requestRepository: CardDisplayDataDao by inject()

    override fun observes(map: HashMap<String, ByteArray?>) {
        super.observes(map)
    }

    override fun observes(list: MutableList<String>) {
        super.observes(list)
    }

    override fun unObserve(observeResStr: String) {
        DebugLog.d(TAG, "unObserve, observeResStr:$observeResStr")
        if (observeResStr.startsWith("card:")) {
            clientRegistry["observe_ui_data_channel"]?.unObserve(observeResStr)
        } else {
            clientRegistry[observeResStr]?.unObserve(observeResStr)
        }
    }

    override fun replaceObserve(
        observeResStr: String,
        parser: ByteArray?,
        callback: (ByteArray) -> Unit
    ) {
        DebugLog.d(TAG, "replaceObserve, observeResStr:$observeResStr")
        if (observeResStr.startsWith("card:")) {
            clientRegistry["observe_ui_data_channel"]?.replaceObserve(
                observeResStr,
                parser,
                callback
            )
            // The repository work runs on Dispatchers.IO, so replaceObserve returns before the
            // delete and re-add finish.
            CoroutineScope(Dispatchers.IO).launch {
                // A resource string that cannot be parsed ends the coroutine before any repository
                // call.
                val resourceResult = UiDataChannelPolicy.ObserveResParser.parseObserveResource(
                    observeResStr
                ) ?: return@launch
                // An instance built with the default empty name leaves stored display data
                // untouched. The others delete the row, and the launcher instance then adds it
                // back through sendCardRequest with false.
                if (clientName.isNotEmpty()) {
                    requestRepository.deleteCardDisplay(
                        resourceResult.cardType.toString(),
                        resourceResult.cardIndex.toString(),
                        resourceResult.hostId.toString()
                    )
                    sendCardRequest(
                        resourceResult.cardType,
                        resourceResult.cardIndex,
                        resourceResult.hostId,
                        false
                    )
                }
            }
        } else {
            clientRegistry[observeResStr]?.replaceObserve(observeResStr, parser, callback)
        }
    }

    override fun observe(
        observeResStr: String,
        parser: ByteArray?,
        callback: (ByteArray) -> Unit
    ) {
        DebugLog.i(TAG, "observe, observeResStr:$observeResStr")
        if (observeResStr.startsWith("card:")) {
            clientRegistry["observe_ui_data_channel"]?.observe(
                observeResStr,
                parser,
                callback
            )
        } else {
            clientRegistry[observeResStr]?.observe(observeResStr, parser, callback)
        }
    }

    override fun request(requestData: ByteArray) {
        // Malformed bytes are logged, and the request is dropped without reaching any policy.
        val cardActionProto = try {
            CardActionProto.parseFrom(requestData)
        } catch (exception: InvalidProtocolBufferException) {
            DebugLog.e(TAG, "request, parse proto error", exception)
            return
        }
        val cardAction = cardActionProto.toAction()
        DebugLog.i(TAG, "request: cardAction = $cardAction")
        // Only action types 2 and 5 are handled. Any other type is parsed and logged but otherwise
        // ignored.
        when (cardAction.type) {
            2 -> {
                // The UI data channel gets the raw request first. The display bookkeeping then
                // runs on IO, and request returns without waiting for it.
                clientRegistry["observe_ui_data_channel"]?.request(requestData)
                CoroutineScope(Dispatchers.IO).launch {
                    // A lifecycle string other than the three below causes no repository change.
                    when (cardActionProto.getLifeCircleAction()) {
                        "subscribed" -> {
                            sendCardRequest(
                                cardActionProto.cardType,
                                cardActionProto.cardId,
                                cardActionProto.hostId,
                                false
                            )
                        }
                        "resume" -> {
                            // A resume re-adds the display row only on the launcher instance. On
                            // the other instances, sendCardRequest would write nothing anyway.
                            if (clientName == "card_service_launcher") {
                                sendCardRequest(
                                    cardActionProto.cardType,
                                    cardActionProto.cardId,
                                    cardActionProto.hostId,
                                    false
                                )
                            }
                        }
                        "unsubscribed" -> {
                            // Passing true makes sendCardRequest remove the display row, so an
                            // unsubscribe clears what a subscribe added.
                            sendCardRequest(
                                cardActionProto.cardType,
                                cardActionProto.cardId,
                                cardActionProto.hostId,
                                true
                            )
                        }
                    }
                }
            }
            5 -> {
                // Configuration actions other than publishing the list are ignored.
                if (cardActionProto.getConfigurationAction() == "publish_configuration_list") {
                    // Route the configuration list to the observer matching the host
                    val opId =
                        when (cardActionProto.hostId) {
                            // Host ids 0, 1, 5 and 128 map to fixed keys; for example, hostId 128
                            // routes to "card_config_change_to_secondary_home". Any other host
                            // uses the observer id carried in the proto, which must match a
                            // registry key exactly or the request is dropped.
                            0 -> {
                                "card_config_change"
                            }
                            1 -> {
                                "card_config_change_to_launcher"
                            }
                            5 -> {
                                "card_config_change_to_ums"
                            }
                            128 -> {
                                "card_config_change_to_secondary_home"
                            }
                            else -> {
                                cardActionProto.getConfigurationObserverId()
                            }
                        }
                    clientRegistry[opId]?.request(requestData)
                }
            }
        }
    }

    override fun requestOnce(requestData: ByteArray, callback: (ByteArray) -> Unit) {
        DebugLog.d(TAG, "requestOnce:")
    }

    /**
     * The identity is built from card type, card id, host id and lifecycle action, each as a
     * string. For example, type 3, id 7, host 1 and "subscribed" yield ("3", "7", "1",
     * "subscribed"). A parse failure returns four empty strings.
     */
    override fun getRequestActionIdentify(params: ByteArray): ClientProxy.ActionIdentify {
        val cardActionProto = try {
            CardActionProto.parseFrom(params)
        } catch (exception: InvalidProtocolBufferException) {
            DebugLog.e(TAG, "getRequestActionIdentify, parse proto error", exception)
            return ClientProxy.ActionIdentify("", "", "", "")
        }
        val cardType = cardActionProto.cardType.toString()
        val cardId = cardActionProto.cardId.toString()
        val hostId = cardActionProto.hostId.toString()
        val actionType = cardActionProto.getLifeCircleAction()
        return ClientProxy.ActionIdentify(cardType, cardId, hostId, actionType)
    }

    /**
     * Builds one CardDisplayInfo row from the ints as strings plus a display type. When isInsert
     * is true the row is removed; when it is false the row is updated or added.
     */
    private suspend fun sendCardRequest(
        cardType: Int,
        cardId: Int,
        hostId: Int,
        isInsert: Boolean
    ) {
        // "card_service" resolves to -1, the same as the default, so only the launcher instance
        // gets display type 1 and reaches the repository. For example, clientName "card_service"
        // with cardType 3 writes nothing.
        val displayType =
            when (clientName) {
                "card_service" -> {
                    -1
                }
                "card_service_launcher" -> {
                    1
                }
                else -> {
                    -1
                }
            }
        if (displayType != -1) {
            // The repository calls take lists, so the single row is wrapped in a one-element list.
            val displayInfos = ArrayList<CardDisplayInfo>()
            displayInfos.add(
                CardDisplayInfo(
                    cardType.toString(),
                    cardId.toString(),
                    hostId.toString(),
                    displayType
                )
            )
            if (isInsert) {
                requestRepository.removeCardDisplayInfo(displayInfos)
            } else {
                requestRepository.updateOrAddCardDisplayInfo(displayInfos)
            }
        }
    }
}
