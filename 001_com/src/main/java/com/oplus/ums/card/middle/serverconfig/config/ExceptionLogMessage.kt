package com.oplus.ums.card.middle.serverconfig.config

import android.os.Bundle
import com.oplus.pantanal.seedling.bean.SeedlingCard
import com.oplus.ums.dynamic.card.AppCardWidgetProvider
import app.AbsResolveTask
import app.seedling.SeedlingCacheInfo
import kotlin.jvm.internal.Ref

// Produces one of several deferred values, chosen by kind
class ExceptionLogMessage(val obj: Any?, val kind: Int) : () -> Any?{
    /**
     * Each kind casts obj to its own type, so a mismatched obj throws ClassCastException only when
     * invoked. Kind 1 returns a computed value, not a string. Kinds 2 (a feedback list dimension that
     * the resources don't hold) and 5 (a `PTAttributes.describeParam` that exists nowhere) are not
     * built: nothing creates them.
     */
    override fun invoke(): Any? {
        return when(kind) {
            0 -> "getPrefs error: ${obj as Throwable}"
            1 -> AppCardWidgetProvider.runHide(obj as SeedlingCard)
            3 -> "SeedlingCacheInfoById.toSeedlingCacheInfo() ${(obj as SeedlingCacheInfo).serviceId}"
            4 -> "insertNordeVia, service register fluid cloud result: ${obj as LongArray}"
            6 -> "deleteUselessUpks. mNeedRemoveUpkSet=${(obj as AbsResolveTask).existingRepos}"
            7 -> "filterCloseEntrance, serviceSwitchMap=${(obj as Ref.ObjectRef<*>).element}"
            else -> "sendRemoveIntentsToMetis bundle :${obj as Bundle}"
        }
    }
}
