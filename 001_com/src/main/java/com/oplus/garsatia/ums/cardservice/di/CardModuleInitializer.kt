/*
 * Single-argument dispatcher whose kind selects an unrelated job. Kind 0 fills a Koin Module with
 * five singleton bindings, kinds 1, 3 and 5 forward or log a subscription Throwable, and kind 2
 * builds a labelled value for a distinctBy list. Kind 4 picks the primary entry from a list, and
 * any other kind reads a ResultEntity's serviceId. The argument's expected type depends on kind,
 * and a mismatched value fails with ClassCastException at its cast.
 */
package com.oplus.garsatia.ums.cardservice.di

import com.oplus.pantanal.ums.cardservice.proxy.CardServiceServerProviderProxy
import com.oplus.pantanal.ums.cardservice.service.ICardServiceEntry
import com.oplus.garsatia.ums.cardservice.CardServiceSchedulerHolder
import com.oplus.pantanal.ums.cardservice.ExecutorSchedulerWrapper
import com.oplus.garsatia.ums.cardservice.repository.request.CardReqPermissionChecker
import com.oplus.ums.card.common.log.CardLogger
import com.oplus.ums.card.common.observer.CardObserverRegistry
import com.oplus.ums.card.configuration.data.convert.CardConfigMapper
import com.oplus.pantanal.ums.cardservice.di.ConfigRepositoryDefinition
import com.oplus.pantanal.ums.cardservice.di.WidgetManagerDefinition
import com.garsatia.server.repository.db.service_govern_db.entity.ResultEntity
import org.koin.core.definition.Definition
import org.koin.core.module.Module

class CardModuleInitializer(private val kind: Int) : (Any?) -> Any? {
  @Suppress("UNCHECKED_CAST")
  override fun invoke(value: Any?): Any? {
    when (kind) {
      0 -> {
        // Registers the card service singletons in the root scope
        val module = value as Module
        // Koin's Definition is a function of a Scope and a ParametersHolder, so each two-argument
        // definition object can be cast to it. single then builds each instance once, when it is
        // first resolved.
        module.single<ICardServiceEntry>(definition = ServiceDefinitions(0) as Definition<ICardServiceEntry>)
        module.single<ExecutorSchedulerWrapper>(definition = ConfigDefinitions(0) as Definition<ExecutorSchedulerWrapper>)
        module.single<CardObserverRegistry>(definition = ObserverDefinitions(0) as Definition<CardObserverRegistry>)
        module.single<CardReqPermissionChecker>(definition = ConfigRepositoryDefinition(0) as Definition<CardReqPermissionChecker>)
        module.single<CardServiceSchedulerHolder>(definition = WidgetManagerDefinition(0) as Definition<CardServiceSchedulerHolder>)
        // CardStateNotifier, which GlobalStrategy resolves, is the FreezeManager that the config module binds.
        return Unit
      }
      1 -> {
        return CardServiceServerProviderProxy.onCardConfigSubscribeError(value as Throwable)
      }
      2 -> {
        return androidx.window.embedding.ObjectTextHelper.concatObject("distinctBy list:", value)
      }
      3 -> {
        // Logs the failure and returns Unit, so this callback yields nothing to its caller.
        CardLogger.errorWithThrowable("CardConfigRepository", "subscribePackageChange4Ocs", value as Throwable);
        return Unit
      }
      4 -> {
        return CardConfigMapper.selectPrimary(value as List<Nothing>)
      }
      5 -> {
        androidx.window.embedding.CardErrorLog.error("subscribeLocaleChange, e = ", (value as Throwable).message, "StaticCardProviderProxy")
        return Unit
      }
      else -> {
        // Every kind above 5 lands here, so those callers must pass a ResultEntity.
        return (value as ResultEntity).serviceId
      }
    }
  }
}
