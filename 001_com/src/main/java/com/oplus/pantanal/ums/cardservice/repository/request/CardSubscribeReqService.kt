/*
 * Answers card-subscription queries that arrive as Messages. It reads the request type and caller
 * package from the data Bundle, lets them through via a test-app check or the subscription
 * permission checker, and then dispatches on msg.arg2. Operation 0 reports synchronously which
 * display areas the type's config allows. Operation 1 gathers the cards on an IO coroutine, drops
 * types that support no area, and replies with a parcelable list. Every reply goes back through
 * replyTo via sendSafe; when a nullable dependency is missing, lookups yield an empty list or
 * NONE_SUPPORT.
 */
package com.oplus.pantanal.ums.cardservice.repository.request

import android.content.Context
import android.os.Bundle
import android.os.Message
import android.os.Messenger
import activityresult.ErrorLogger
import com.heytap.addon.os.OplusBuild
import com.oplus.cardservice.repository.request.data.CardShowInfo
import com.oplus.ums.card.common.Injector
import com.oplus.garsatia.ums.cardservice.common.commonlegacy.utils.log.DebugLog
import com.oplus.garsatia.ums.cardservice.domain.CardConfigSource
import com.oplus.garsatia.ums.cardservice.repository.request.CardDisplayDataDao
import com.oplus.garsatia.ums.cardservice.repository.request.CardMessageHandler
import com.oplus.garsatia.ums.cardservice.repository.request.CardReqCheckManager
import com.oplus.garsatia.ums.cardservice.repository.request.CardReqPermissionChecker
import com.oplus.pantanal.ums.cardservice.repository.request.data.ResultErrorCode
import com.oplus.ums.card.common.CommonUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class CardSubscribeReqService : CardMessageHandler, KoinComponent {
    // Resolved eagerly through the shared injector; stays null when the dependency cannot be created.
    private val dataSource: CardDisplayDataDao? = try {
        Injector.inject<CardDisplayDataDao>().value
    } catch (e: Exception) {
        ErrorLogger.logError("inject has error:", e.message, "Injector")
        null
    }
    /**
     * Koin resolves this lazily on first use. Unlike the two nullable fields, a resolution failure
     * here is not caught.
     */
    private val requestChecker by inject<CardReqPermissionChecker>()
    private val configRepository: CardConfigSource? = try {
        Injector.inject<CardConfigSource>().value
    } catch (e: Exception) {
        ErrorLogger.logError("inject has error:", e.message, "Injector")
        null
    }
    private val context by inject<Context>()

    override fun handleMessage(msg: Message) {
        val reqType = msg.data.getInt("type")
        val pkgName = msg.data.getString("packageName")
        DebugLog.debug(
            TAG,
            "dealMessage,methodType:${msg.arg2},packageName:$pkgName"
        )

        // A null package short-circuits before the checker runs, so both a null package and an
        // unsubscribed caller get PERMISSION_DENY.
        val checkResult = pkgName != null && checkReqTypeValid(reqType, pkgName)

        if (!checkResult) {
            DebugLog.debug(
                TAG,
                "dealMessage,packageName == null or request type is inValid,permission deny!"
            )
            // The code is added to the incoming data, so the reply still carries type and
            // packageName.
            msg.data.putInt("code", ResultErrorCode.PERMISSION_DENY.code)
            msg.replyTo?.sendSafe(msg)
            return
        }

        when (msg.arg2) {
            QUERY_SUBSCRIBE_SUPPORT -> {
                // Passing true makes reservedFlag bits count, so a type reserved for an area is
                // reported as unsupported there.
                val supportType = querySubscribeSupport(reqType, true)
                DebugLog.debug(TAG, "dealMessage,query support subscribe result:$supportType")
                // The data Bundle is replaced, so this reply carries only code and result.
                msg.data = Bundle().apply {
                    putInt("code", ResultErrorCode.SUCCESS.code)
                    putInt("result", supportType)
                }
                msg.replyTo?.sendSafe(msg)
            }
            QUERY_SUBSCRIBED_CARDS -> {
                DebugLog.debug(TAG, "dealMessage,query subscribe cards")
                // The reply is copied from msg, and replyTo is captured, before the coroutine
                // starts. The background work therefore never reads msg after handleMessage has
                // returned.
                val returnMsg = Message.obtain().apply { copyFrom(msg) }
                val type = msg.data.getInt("type")
                val messenger = msg.replyTo
                CoroutineScope(Dispatchers.IO).launch {
                    val beforeFilterList = arrayListOf<CardShowInfo>()
                    // Display-list rows come first. Rows from the second source are appended after
                    // them, and duplicates are not removed.
                    dataSource?.queryCardDisplayList(type)?.let { beforeFilterList.addAll(it) }

                    // The launcher package flag picks the second source: its display infos when
                    // true, otherwise card rows converted to CardShowInfo.
                    if (queryIfLauncherSupportQuerySubscribeCards()) {
                        DebugLog.info(TAG, "querySubscribedCards,launcher support query cards")
                        dataSource?.queryCardDisplayInfos(type)?.let { beforeFilterList.addAll(it) }
                    } else {
                        DebugLog.info(TAG, "querySubscribedCards,launcher not support query cards")
                        when (type) {
                            // DESKTOP_WIDGET takes every card regardless of type, while any other
                            // type narrows the rows to that type.
                            DESKTOP_WIDGET -> dataSource?.getAllCards()
                                ?.forEach { beforeFilterList.add(CardShowInfo(it.cardType, it.cardId, it.hostId, it.source)) }
                            else -> dataSource?.getAllCardsByType(type)
                                ?.forEach { beforeFilterList.add(CardShowInfo(it.cardType, it.cardId, it.hostId, it.source)) }
                        }
                    }
                    DebugLog.info(TAG, "querySubscribedCards,query data before filter:$beforeFilterList")

                    // Passing false ignores reservedFlag here. A card is dropped only when its
                    // type has no config, has groupId 1000, or allows no area. For example,
                    // displayArea 4 fails both bit tests and is dropped, while displayArea 0
                    // always passes.
                    val finallyList = beforeFilterList.filter {
                        querySubscribeSupport(it.type.toInt(), false) != NONE_SUPPORT
                    }.toCollection(arrayListOf())
                    DebugLog.debug(TAG, "querySubscribedCards,query data after filter:$finallyList")
                    val result = Bundle().apply {
                        putInt("code", ResultErrorCode.SUCCESS.code)
                        putParcelableArrayList("result", finallyList)
                    }
                    returnMsg.data = result
                    messenger?.sendSafe(returnMsg)
                }
            }
            else -> {
                DebugLog.debug(
                    TAG,
                    "dealMessage,not support query"
                )
                msg.data.putInt("code", ResultErrorCode.NOT_SUPPORT.code)
                msg.replyTo?.sendSafe(msg)
            }
        }
    }

    private fun checkReqTypeValid(reqType: Int, pkgName: String): Boolean {
        // Test apps skip the subscription check entirely.
        if (CardReqCheckManager.isTestApp(context, pkgName)) {
            DebugLog.debug(TAG, "checkReqTypeValid, is test App")
            return true
        }
        return requestChecker.isReqTypeSubscribed(reqType, pkgName)
    }

    private fun queryIfLauncherSupportQuerySubscribeCards(): Boolean {
        // The result decides which source fills the second half of the subscribed-cards list, with
        // false as the default.
        return CommonUtils.getPackageBoolean(
            CONTRACT_PKG,
            CONTRACT_CARD_REQ_SUPPORT_LAUNCHER,
            false
        )
    }

    companion object {
        private const val TAG = "CardSubscribeReqService"
        /**
         * These are operation codes, read from msg.arg2.
         */
        private const val QUERY_SUBSCRIBE_SUPPORT = 0
        private const val QUERY_SUBSCRIBED_CARDS = 1
        /**
         * This card type asks for all cards instead of one type.
         */
        private const val DESKTOP_WIDGET = -10001
        /**
         * These are the return codes of querySubscribeSupport, which are sent to clients as
         * "result" for operation 0.
         */
        private const val NONE_SUPPORT = -1
        private const val BOTH_SUPPORT = 0
        private const val ASSISTANT_SUPPORT = 1
        private const val LAUNCHER_SUPPORT = 2
        private const val CONTRACT_PKG = "com.android.launcher"
        private const val CONTRACT_CARD_REQ_SUPPORT_LAUNCHER = "com.android.launcher.support.req_subscribed_cards"

        /**
         * Send failures are logged and dropped, so a broken reply channel cannot throw out of
         * handleMessage or the coroutine.
         */
        private fun Messenger.sendSafe(message: Message) {
            kotlin.runCatching {
                send(message)
            }.onFailure {
                ErrorLogger.logError("Messenger.sendSafe = ", it.message, "CardSubscribeReqService")
            }
        }
    }

    private fun querySubscribeSupport(reqType: Int, queryReserveKeyUseful: Boolean): Int {
        // Only the first config entry with a matching type is used. No match, or no config source,
        // yields NONE_SUPPORT.
        val cardConfig = configRepository?.getConfig()?.data?.find { it.type == reqType }
        // groupId 1000 forces NONE_SUPPORT before displayArea or reservedFlag are examined.
        if (cardConfig?.groupId == 1000) {
            return NONE_SUPPORT
        }

        return cardConfig?.let {
            // displayArea 0 means every area; bit 1 is the assistant, bit 2 the launcher.
            // When reserved flags count, the matching reservedFlag bit turns that area off.
            val isSupportAssistant = (it.displayArea == 0 || (it.displayArea and 1) == 1) &&
                !(queryReserveKeyUseful && (it.reservedFlag and 1) != 0)
            // Launcher support also requires OplusBuild.getOplusOSVERSION() to be at least 23.
            val isSupportLauncher = (it.displayArea == 0 || (it.displayArea and 2) == 2) &&
                !(queryReserveKeyUseful && (it.reservedFlag and 2) != 0) &&
                OplusBuild.getOplusOSVERSION() >= 23

            DebugLog.info(
                TAG,
                "queryIfSupportSubscribe,type:$reqType,isSupportAssistant:$isSupportAssistant,isSupportLauncher:$isSupportLauncher"
            )
            // Example: with displayArea 3, reservedFlag 2, reserved flags counting and OS version
            // 23, the assistant is supported but the launcher is not, giving ASSISTANT_SUPPORT
            // (1). With reserved flags ignored, both areas pass and the result is BOTH_SUPPORT
            // (0).
            when {
                isSupportAssistant && isSupportLauncher -> BOTH_SUPPORT
                isSupportAssistant -> ASSISTANT_SUPPORT
                isSupportLauncher -> LAUNCHER_SUPPORT
                else -> NONE_SUPPORT
            }
        } ?: NONE_SUPPORT
    }
}
