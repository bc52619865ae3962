/*
 * Wraps the channel server provider so that a call is only passed on when the caller is a known
 * card or card creator. The first call injects the card config source and card registry and
 * subscribes to the config subject. Until that subject emits, an unknown caller blocks on a shared
 * lock for up to LOCK_WAIT_TIMEOUT, so a late config load can still let it through when the check
 * is repeated. The authority is worked out once from the host package name and cached, and
 * getCallBackIds uses it to find the registered server.
 */
package com.oplus.pantanal.ums.cardservice.proxy

import android.content.Context
import android.os.Bundle
import com.oplus.channel.server.ServerChannel
import com.oplus.channel.server.provider.ChannelServerProvider
import com.oplus.pantanal.ums.cardservice.ExecutorSchedulerWrapper
import com.oplus.ums.card.common.Injector
import com.oplus.pantanal.ums.cardservice.common.commonlegacy.utils.LogSanitizer
import com.oplus.garsatia.ums.cardservice.common.commonlegacy.utils.log.DebugLog
import com.oplus.garsatia.ums.cardservice.domain.CardConfigSource
import com.oplus.garsatia.ums.cardservice.domain.CardRegistry
import com.oplus.garsatia.ums.cardservice.provider.IChannelProviderProxy
import com.oplus.pantanal.ums.cardservice.service.ICardServiceEntry
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.atomic.AtomicBoolean
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class CardServiceServerProviderProxy : ChannelServerProvider(), IChannelProviderProxy, KoinComponent {
    private val cardServiceEntry: ICardServiceEntry by inject()
    private var cardCreatorRepository: CardConfigSource? = null
    private var cardRecordManager: CardRegistry? = null
    private val lock = Object()
    /**
     * Set when the config subject emits, or after the first wait on the lock ends. Once set,
     * unknown callers are rejected at once instead of waiting.
     */
    private val isCardConfigCallback = AtomicBoolean(false)
    private val isRegisterConfigCallback = AtomicBoolean(false)
    private var authority: String? = null

    override fun call(method: String, arg: String?, extras: Bundle?): Bundle? {
        val callingPackageName = extras?.getString("key_callingPackage")
        val callingPid = extras?.getInt("key_callingPid")
        DebugLog.info(
            TAG,
            "call: method = $method, callingPackageName = ${LogSanitizer.sanitize(callingPackageName)}, callingPid = $callingPid"
        )
        if (!cardServiceEntry.isInitialed()) {
            DebugLog.error(TAG, "call: cardService is not initialed")
            return null
        }

        // getAndSet ensures that only the first initialised call performs the injection and
        // subscription, even when several calls race.
        if (!isRegisterConfigCallback.getAndSet(true)) {
            initSubscribeValidCardsIfNeed()
            observeCardConfigCallback()
        }

        // Example: a package that is neither in the registry nor in any config entry is illegal.
        // If the config has already arrived it gets null straight away; otherwise it waits below.
        if (isCallIllegal(callingPackageName)) {
            if (isCardConfigCallback.get()) {
                DebugLog.error(TAG, "call: illegal call without permission")
                return null
            }
            synchronized(lock) {
                DebugLog.info(TAG, "call: cardConfig has not callBack,wait!")
                // The flag is checked again while holding the lock, so a notifyAll that came after
                // the outer check is not missed and waited out for the full timeout.
                if (!isCardConfigCallback.get()) {
                    lock.wait(LOCK_WAIT_TIMEOUT)
                }
                // The flag is set even if the wait merely timed out, so only the first unknown
                // caller ever waits.
                isCardConfigCallback.set(true)
                if (isCallIllegal(callingPackageName)) {
                    return null
                }
            }
        }
        // Only callers that passed the check reach the channel server's own dispatch.
        return super.call(method, arg, extras)
    }

    private fun initSubscribeValidCardsIfNeed() {
        // The Elvis operator keeps an instance that is already there. If injection fails, the
        // field stays null and the failure is only logged.
        cardCreatorRepository = cardCreatorRepository ?: try {
            Injector.inject<CardConfigSource>().value
        } catch (e: Exception) {
            DebugLog.error("Injector", "inject has error:${e.message}")
            null
        }

        cardRecordManager = cardRecordManager ?: try {
            Injector.inject<CardRegistry>().value
        } catch (e: Exception) {
            DebugLog.error("Injector", "inject has error:${e.message}")
            null
        }
    }

    private fun isCallIllegal(callingPackageName: String?): Boolean {
        // Without a record manager the caller is not counted as a known card
        val isCard = cardRecordManager?.contains(callingPackageName) ?: false
        val cardCreatorList = cardCreatorRepository?.getConfig()?.data?.filter {
            it.packageName == callingPackageName
        }
        // A null config, null data or no entry with the caller's package all count as not a
        // creator. The caller is legal if either the registry check or the creator check passes,
        // and it is illegal when both sources are null.
        val isCardCreator = !(cardCreatorList == null || cardCreatorList.isEmpty())

        val isIllegal = (!isCard && !isCardCreator)
        if (isIllegal) {
            DebugLog.info(TAG, "isCallIllegal true, cardCreatorList.size=${cardCreatorRepository?.getConfig()?.data?.size}")
        }
        return isIllegal
    }

    private fun observeCardConfigCallback() {
        DebugLog.debug(TAG, "start observeCardConfigCall")
        val schedulerWrapper: ExecutorSchedulerWrapper by inject()
        val subscribeScheduler = schedulerWrapper.scheduler
        // Every emission sets the flag and wakes all waiters. If the repository is null, nothing
        // subscribes, so waiting callers only stop at the timeout.
        cardCreatorRepository?.getSubject()
            ?.observeOn(Schedulers.io())
            ?.subscribeOn(subscribeScheduler)
            ?.subscribe({
                DebugLog.info(TAG, "observeCardConfigCallback subscribe")
                isCardConfigCallback.set(true)
                synchronized(lock) {
                    lock.notifyAll()
                }
            }, {
                onCardConfigSubscribeError(it as Throwable)
            }) ?: DebugLog.error(TAG, "observeCardConfigCall,cardCreatorRepository is null")
    }

    override fun getAuthority(): String {
        // Only a non-null authority is cached. An unknown package name or a failed context
        // injection leaves the field null, so the lookup runs again on later calls and the default
        // below is returned.
        if (authority == null) {
            val context = try {
                Injector.inject<Context>().value
            } catch (e: Exception) {
                DebugLog.error("Injector", "inject has error:${e.message}")
                null
            }
            val authority = when (context?.packageName) {
                "com.oplus.pantanal.ums" -> "com.oplus.pantanal.ums.cardservice.provider.CardServiceServerProvider"
                "com.coloros.assistantscreen" -> "com.oplus.cardservice.repository.provider.CardServiceServerProvider"
                else -> null
            }
            DebugLog.debug(
                "Constant",
                "getCardServiceAuthority, packageName=${context?.packageName}, authority=$authority"
            )
            this.authority = authority
            DebugLog.debug(TAG, "getAuthority, authority=$authority")
        }
        return authority
            ?: "com.oplus.pantanal.ums.cardservice.provider.CardServiceServerProvider"
    }

    fun getCallBackIds(arg: String): List<String>? {
        val server = ServerChannel.getServerProviderByAuthority(getAuthority())
            ?: run {
                DebugLog.debug(
                    TAG,
                    "getCallBackIds, server is null, return null, authority:${getAuthority()}"
                )
                return null
            }
        // toSet removes duplicate callback ids while keeping first-seen order, so two commands
        // sharing an id give one entry.
        val result = server.getCommandList(arg).map { it.callbackId }.toSet().toList()
        DebugLog.debug(TAG, "getCallBackIds, result = $result")
        return result
    }

    companion object {
        private const val TAG = "CardServiceServerProviderProxy"
        /**
         * The value is in milliseconds, as Object.wait expects, which makes the wait three
         * seconds.
         */
        private const val LOCK_WAIT_TIMEOUT = 3000L

        fun onCardConfigSubscribeError(error: Throwable) {
            DebugLog.error(TAG, "observeCardConfigCallback subscribe error:$error")
        }

        /** Hands a value that a subscription of the proxy delivers on to its subscriber. */
        fun forwardValueToSubscriber(value: Any?, subscriber: (Any?) -> Any?) {
            // Whatever the subscriber returns is discarded.
            subscriber(value)
        }
    }
}
