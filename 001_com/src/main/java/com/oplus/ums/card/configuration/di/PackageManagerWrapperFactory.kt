/*
 * Two functions share one (Any?, Any?) -> Any signature, chosen by caseIndex. Case 0 is a Koin
 * definition that returns a new PackageManagerWrapper. Any other index logs a failure that
 * occurred while a SingleTapUpListener handled a single tap.
 */
package com.oplus.ums.card.configuration.di

import com.oplus.ums.card.common.proxy.PackageManagerWrapper
import com.oplus.shortcuts.news.widget.loading.CardGestureDetector
import app.log.AppLogger
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Groups several functions in one class; [caseIndex] selects the one this instance performs.
 */
public class PackageManagerWrapperFactory(val caseIndex: Int) : (Any?, Any?) -> Any {
  override fun invoke(p0: Any?, p1: Any?): Any {
    when (caseIndex) {
      0 -> {
        p0 as Scope
        p1 as ParametersHolder
        return PackageManagerWrapper()
      }
      else -> {
        val listener = p0 as CardGestureDetector.SingleTapUpListener
        val exception = p1 as Throwable
        val logger = AppLogger
        // The message is built and printed only when AppLogger allows level 5 for the
        // CardGestureDetector tag, so the interpolation is skipped otherwise. A null exception
        // message appears as "null" in the text.
        if (AppLogger.shouldPrint(5, "CardGestureDetector")) {
          val message = exception.message
          logger.print(
            "CardGestureDetector",
            "Error when process single tap up event with $listener, exception is $message",
            false, "", false, 1, false, null
          )
        }
        return Unit
      }
    }
  }
}
