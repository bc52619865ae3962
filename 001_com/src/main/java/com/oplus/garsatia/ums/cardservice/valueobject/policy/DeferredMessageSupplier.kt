/*
 * A deferred supplier that chooses by kind what to produce from the payload. Most kinds return a
 * log string describing the payload. Kind 2 opens a read-write SQLite database at the helper's
 * path, and kind 7 returns a DAO. Nothing is computed until invoke runs, and a payload of the
 * wrong type for its kind fails at the cast.
 */
package com.oplus.garsatia.ums.cardservice.valueobject.policy

import android.database.sqlite.SQLiteDatabase
import app.service.entity.CardInfo2
import com.oplus.onet.mm.model.ums.DecisionRequest
import com.oplus.garsatia.ums.cardservice.valueobject.datachannel.CardAction2
import com.oplus.ums.card.configuration.widget.data.WidgetConfigDataBaseHelper
import com.garsatia.server.connect.ploy.http.ServicePkgV3
import com.garsatia.server.repository.db.service_govern_db.dao.SafeDomainCloudDao

internal class DeferredMessageSupplier(
    private val payload: Any?,
    private val kind: Int
) : () -> Any? {
    override fun invoke(): Any? {
        when (kind) {
            0 -> {
                val action = payload as CardAction2
                return "update() else $action"
            }

            1 -> {
                val throwable = payload as Throwable
                return "cancelTimeSetJob error: $throwable"
            }

            2 -> {
                val databaseHelper = payload as WidgetConfigDataBaseHelper
                // Uses a null cursor factory. The returned database is not closed here.
                return SQLiteDatabase.openDatabase(
                    databaseHelper.databasePath,
                    null,
                    SQLiteDatabase.OPEN_READWRITE
                )
            }

            3 -> {
                val servicePkgV3 = payload as ServicePkgV3
                val servicePkgId = servicePkgV3.servicePkgId
                // When useSoftware is null, the message shows null for platformVersion instead of
                // throwing.
                val platformVersion = servicePkgV3.useSoftware?.platformVersion
                val minHostVersion = servicePkgV3.minHostVersion
                val servicePkgVersion = servicePkgV3.servicePkgVersion
                return "findService id:$servicePkgId->($platformVersion:$minHostVersion:$servicePkgVersion)"
            }

            4 -> {
                val keys = payload as HashSet<*>
                return "scanForUpdate: realUpdateSet = $keys start..."
            }

            5 -> {
                // This is a nullable cast, so a null payload yields "allStoreFiles size null"
                // rather than an exception.
                val files = payload as List<*>?
                return "allStoreFiles size ${files?.size}"
            }

            6 -> {
                val cardInfo2 = payload as CardInfo2
                return "cleanCardResource.Support Subscribed serviceId:${cardInfo2.serviceId} && size:${cardInfo2.size}"
            }

            7 -> {
                val safeDomainCloudDao = payload as SafeDomainCloudDao
                // Returns an object, not a string, obtained through the DAO's own database.
                return safeDomainCloudDao.getDatabase().getDomainCloudDao()
            }

            else -> {
                // Kind 8, any higher kind and any negative kind all land in this branch.
                val intentServiceBean = payload as DecisionRequest.IntentServiceBean
                return "[Step2-0]: decisionRequest intentServiceBean: $intentServiceBean"
            }
        }
    }
}
