/*
 * Defers four log messages that each combine two values, payload and extra, which kind decides how
 * to cast. The secondary constructor fixes kind 2 for the package scan message and reorders its
 * arguments so the package name lands in extra.
 */
package com.oplus.pantanal.ums.cardservice.valueobject.policy

import com.oplus.pantanal.ums.cardservice.valueobject.CardIdentify
import com.oplus.pantanal.ums.cardservice.valueobject.toDisplayName
import com.oplus.ums.card.configuration.data.entity.RpkLocalCardConfig
import com.garsatia.server.repository.db.service_govern_db.entity.SystemResultEntity
import kotlin.jvm.internal.Ref
import app.pkg.PackageInfo

// Deferred log message, chosen by kind.
public class ResultSupplier(
    public final val kind: Int,
    public final val payload: Any?,
    public final val extra: Any?,
) : Function0<Any?> {

    /**
     * Example: ResultSupplier("pkg", null) gives kind 2, a null payload and extra "pkg", which
     * logs isAuthed =false.
     */
    public constructor(pkgName: String, packageInfo: PackageInfo?) : this(2, packageInfo, pkgName)

    override fun invoke(): Any? =
        when (kind) {
            0 -> {
                "${(payload as CardIdentify).toDisplayName()} unObserve, observeResStr:${extra as String}, has cardRecord."
            }

            // element is read when invoke runs, so the log shows the ref's value at that moment,
            // not its value when the supplier was created.
            1 -> {
                "checkRpkLocalCardConfigValidity: type = ${(payload as RpkLocalCardConfig).type} result = ${(extra as Ref.BooleanRef).element}"
            }

            // The only branch that accepts a null payload; isAuthed just records whether
            // packageInfo is non-null.
            2 -> {
                val pkgName = extra as String
                val packageInfo = payload as PackageInfo?
                val isAuthed = packageInfo != null
                "scanForUpdate: pkgName = $pkgName isAuthed =$isAuthed, packageInfo = $packageInfo"
            }

            else -> {
                "splitSingleInstanceService2 item serviceId:${(payload as SystemResultEntity).serviceId}, serviceInstanceId:${payload.serviceInstanceId},filterResult.size:${(extra as List<*>).size}"
            }
        }
}
