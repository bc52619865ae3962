package com.oplus.garsatia.ums.cardservice.domain.card

import androidx.window.embedding.CardConfigSupplier
import androidx.window.embedding.ConcurrentMapSupplier
import com.oplus.garsatia.ums.cardservice.domain.CardCreator
import com.oplus.pantanal.ums.cardservice.valueobject.CardIdentify
import com.oplus.ums.card.common.log.CardLogger
import com.oplus.ums.card.common.observer.ConfigObserver
import com.oplus.ums.card.configuration.CardConfig
import com.oplus.ums.card.configuration.CardConfigChecks
import com.oplus.ums.card.configuration.CardConfigResult2
import com.oplus.ums.card.configuration.data.Migration29To30Action
import com.oplus.ums.card.configuration.repository.CardConfigurationManager
import com.oplus.ums.card.configuration.repository.SubscribeStartLog
import com.oplus.ums.card.configuration.widget.repository.OperationWidgetConfigRepository
import com.oplus.ums.card.configuration.widget.repository.OriginSearchItem
import androidx.sqlite.db.SupportSQLiteDatabase

/**
 * Dispatches on kind: 0 matches a creator by card type, 1 adds a column, 2 handles a config
 * result, any other value seeds the operation widget cache.
 */
class CardConfigHandler(val owner: Any, val kind: Int) : Function1<Any?, Any?> {
    override fun invoke(p1: Any?): Any? {
        when (kind) {
            0 -> {
                return invoke0(owner as CardIdentify, p1 as CardCreator)
            }

            1 -> {
                invoke1(owner as SupportSQLiteDatabase, p1 as SupportSQLiteDatabase)
                return Unit
            }

            2 -> {
                invoke2(owner as CardConfigurationManager, p1 as CardConfigResult2?)
                return Unit
            }

            else -> {
                invoke3(owner as OperationWidgetConfigRepository, p1 as List<OriginSearchItem>?)
                return Unit
            }
        }
    }

    private fun invoke0(owner: CardIdentify, p1: CardCreator): Boolean {
        return p1.cardType == owner.cardType
    }

    private fun invoke1(database: SupportSQLiteDatabase, receiver: SupportSQLiteDatabase) {
        Migration29To30Action(database).invoke(receiver)
    }

    private fun invoke2(manager: CardConfigurationManager, p1: CardConfigResult2?) {
        // A null result throws here.
        val result = p1!!
        val isPrimary = CardConfigChecks.isPrimary(result)
        val source = if (CardConfigChecks.isPrimary(result)) {
            (result as CardConfigResult2.Primary<*>).source
        } else if (CardConfigChecks.isSecondary(result)) {
            (result as CardConfigResult2.Secondary<*>).source
        } else {
            // Source 2 is used when the result is neither Primary nor Secondary.
            2
        }
        CardLogger.debug("CardConfigurationManager", SubscribeStartLog(isPrimary, source))
        val configs = (if (CardConfigChecks.isPrimary(result)) {
            (result as CardConfigResult2.Primary<*>).configs
        } else if (CardConfigChecks.isSecondary(result)) {
            (result as CardConfigResult2.Secondary<*>).configs
        } else {
            null
        }) as List<CardConfig>?
        if (configs != null && !configs.isEmpty()) {
            CardLogger.debug("CardConfigurationManager", CardConfigSupplier(1))
            // The data source is updated before subscribers are notified.
            manager.dataSource.value.update(configs, isPrimary, 0)
            val size = configs.size
            val types = configs.map { it.type }
            CardLogger.info("CardConfigurationManager", "getCardConfigs after transform($size): $types", true)
            // The result is rebuilt with the same variant, configs and source, carrying over the
            // original key.
            val newResult: CardConfigResult2 = if (isPrimary) {
                CardConfigResult2.Primary(configs, source)
            } else {
                CardConfigResult2.Secondary(configs, source)
            }
            newResult.key = result.key
            CardLogger.debug("CardConfigurationManager", ConfigObserver(2))
            manager.configSubject.onNext(newResult)
            CardLogger.debug("CardConfigurationManager", ConcurrentMapSupplier(3))
        } else {
            // A null or empty config list still clears the data source, but configSubject gets
            // nothing.
            manager.dataSource.value.update(emptyList(), isPrimary, 0)
        }
    }

    private fun invoke3(repository: OperationWidgetConfigRepository, items: List<OriginSearchItem>?) {
        // Seeds the cache only while it is empty; once filled, later lists are ignored. A null
        // list reaching this point throws.
        if (repository.cachedItems.isEmpty()) {
            if (!items!!.isEmpty()) {
                repository.cachedItems.addAll(items)
                repository.refresh(true)
            }
        }
    }
}
