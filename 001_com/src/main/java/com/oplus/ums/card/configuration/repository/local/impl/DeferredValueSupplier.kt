/*
 * Defers work until invoked, with selector picking what to produce from payload: some branches
 * build log text, others build or fetch objects such as a UserManager, a TeltaVelCacheHolder, a
 * ColorStripAnimator or the result of BrandIconDaoGuard.getAll.
 */
package com.oplus.ums.card.configuration.repository.local.impl

import android.content.Context
import android.os.UserManager
import app.ui.ColorStripAnimator
import com.oplus.ums.card.configuration.data.entity.RpkLocalCardConfig
import com.oplus.ums.card.configuration.widget.AppWidgetManagerCompat
import com.garsatia.teltavel.main.TeltaVelCacheHolder
import com.garsatia.teltavel.main.TeltaVelViewModel
import com.garsatia.teltavel.main.view.ColorStripCardAnimationView
import com.garsatia.server.repository.db.service_govern_db.dao.BrandIconDaoGuard
import app.seedling.SeedlingCacheInfo

class DeferredValueSupplier(private val payload: Any?, private val selector: Int) :
    () -> Any? {
    override fun invoke(): Any? {
        // Each cast must match its selector or invoke throws; selector 8 ignores payload, and any
        // selector outside 0 to 8 expects a Pair.
        return when (selector) {
            0 -> "verifyRpkCardConfig, LACK_OF_DEPENDENT_PACKAGE:" + (payload as RpkLocalCardConfig)
            // getSystemService returns an untyped service object, hence the cast to UserManager.
            1 -> (payload as AppWidgetManagerCompat).context.getSystemService(Context.USER_SERVICE) as UserManager
            2 -> TeltaVelCacheHolder((payload as TeltaVelViewModel).app)
            3 -> ColorStripAnimator(payload as ColorStripCardAnimationView).apply {
                animationMode = 1
            }

            4 -> "parseAllLanguageRes, resultMap:" + (payload as Map<*, *>)
            5 -> "checkSupportSuperChannel return original cardConfigs\uff0cid: " + (payload as SeedlingCacheInfo).id
            6 -> (payload as BrandIconDaoGuard).getAll()
            // A Throwable without a message appends "null".
            7 -> "onFileUpdated failure out. error info : " + (payload as Throwable).message
            8 -> "No Charging Mode: request Cloud Count is 0"
            else -> {
                "updatePriorityScore dealWithDelayLifeFunction intent:" + (payload as Pair<*, *>)
            }
        }
    }
}
