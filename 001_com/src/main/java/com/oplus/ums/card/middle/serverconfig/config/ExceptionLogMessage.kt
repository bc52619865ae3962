package com.oplus.ums.card.middle.serverconfig.config

import android.os.Bundle
import com.oplus.pantanal.seedling.bean.SeedlingCard
import com.oplus.pantanal.ums.R
import com.oplus.ums.dynamic.card.AppCardWidgetProvider
import com.oplus.ums.groupcard.feedback.GridSpacingDecoration
import com.garsatia.server.content.scan.entity.PTAttributes
import com.garsatia.server.content.scan.entity.Param
import app.AbsResolveTask
import app.seedling.SeedlingCacheInfo
import kotlin.jvm.internal.Ref

// Produces one of several deferred values, chosen by tag
class ExceptionLogMessage(val obj: Any?, val tag: Int) : () -> Any?{
    /**
     * Each tag casts obj to its own type, so a mismatched obj throws ClassCastException only when
     * invoked. Tags 1, 2 and 5 return computed values, not strings.
     */
    override fun invoke(): Any? {
        return when(tag) {
            0 -> "getPrefs error: ${obj as Throwable}"
            1 -> AppCardWidgetProvider.runHide(obj as SeedlingCard)
            2 -> (obj as GridSpacingDecoration).context.resources.getDimensionPixelSize(R.dimen.feedback_list_item_margin_sibling)
            3 -> "SeedlingCacheInfoById.toSeedlingCacheInfo() ${(obj as SeedlingCacheInfo).serviceId}"
            4 -> "insertNordeVia, service register fluid cloud result: ${obj as LongArray}"
            5 -> PTAttributes.describeParam(obj as Param)
            6 -> "deleteUselessUpks. mNeedRemoveUpkSet=${(obj as AbsResolveTask).existingRepos}"
            7 -> "filterCloseEntrance, serviceSwitchMap=${(obj as Ref.ObjectRef<*>).element}"
            else -> "sendRemoveIntentsToMetis bundle :${obj as Bundle}"
        }
    }
}
