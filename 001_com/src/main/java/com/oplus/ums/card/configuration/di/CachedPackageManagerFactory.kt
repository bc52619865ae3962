/*
 * Two unrelated functions share one (Any?, Any?) -> Any signature, and caseIndex picks between
 * them: case 0 is a Koin definition that returns a new CachedPackageManagerProxy.
 */
package com.oplus.ums.card.configuration.di

import com.oplus.ums.card.common.proxy.CardProxyApi
import android.view.MotionEvent
import com.oplus.ums.card.common.proxy.CachedPackageManagerProxy
import com.oplus.shortcuts.news.widget.loading.CardGestureDetector
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Groups several functions in one class; [caseIndex] selects the one this instance performs.
 */
public class CachedPackageManagerFactory(val caseIndex: Int) : (Any?, Any?) -> Any {
  override fun invoke(p0: Any?, p1: Any?): Any {
    when (caseIndex) {
      0 -> {
        p0 as Scope
        p1 as ParametersHolder
        return CachedPackageManagerProxy()
      }
      else -> {
        // Any other index treats p0 as the tap listener and notifies it. The MotionEvent is cast
        // but never read, and a mismatched argument fails at the cast.
        val listener = p0 as CardGestureDetector.SingleTapUpListener
        p1 as MotionEvent
        listener.onSingleTapUp()
        return Unit
      }
    }
  }
}
