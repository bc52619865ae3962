/*
 * Selects by caseIndex, fixed at construction, the type the captured value is cast to and what
 * invoke returns from it: a DAO reached through a database holder, or a log line formatted only
 * when invoked.
 */
package com.oplus.ums.card.configuration.data

import com.heytap.usercenter.accountsdk.model.SignInAccount
import com.oplus.ums.card.configuration.data.po.RawCardConfigPO
import com.garsatia.server.repository.db.service_govern_db.entity.SceneResultEntity
import com.garsatia.server.servicedecision.adapter.bean.GarsatiaIntent
import app.repository.dao.ServiceCursorRepositoryProxy

class DaoDatabaseSupplier(val captured: Any?, val caseIndex: Int) : () -> Any? {
    /**
     * Indexes 0 to 5 have branches; any other index reaches the else branch, which casts the
     * captured value to the intent type and reads its action and multi-instance flag.
     */
    override fun invoke(): Any? = when (caseIndex) {
        0 -> (captured as DataVersionSafeDao).database.getDataVersionDao()
        1 -> (captured as RawCardConfigPO).let { "mergeLocalCardConfig cloudUrl is empty, type: ${it.type}" }
        // The account type is nullable here, so a missing account is logged as null.
        2 -> "getAccountInfoSync success, info: " + (captured as SignInAccount?)
        // Reading databaseLazy.value creates the lazy database the first time any caller reaches
        // it, so this case can trigger that creation.
        3 -> (captured as ServiceCursorRepositoryProxy).databaseLazy.value.cardDao()
        4 -> "updateDB entry.key" + (captured as Map.Entry<*, *>).key
        5 -> "add brand:" + (captured as SceneResultEntity).sgExtraInfo
        else -> "[notifyMetisRemoveIntentIfNeed]Processing currentIntent: ${(captured as GarsatiaIntent).action}, isSupportMultiInstance: ${(captured as GarsatiaIntent).isSupportMultiInstance}"
    }
}
