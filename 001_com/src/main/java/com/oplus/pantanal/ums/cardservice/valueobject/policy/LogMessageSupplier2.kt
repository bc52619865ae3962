/*
 * Builds a log value lazily from one captured object, with caseIndex choosing how the object is
 * read and formatted. Each case casts the object to the type it needs, so a mismatched pair makes
 * invoke() throw ClassCastException.
 */
package com.oplus.pantanal.ums.cardservice.valueobject.policy

import android.database.Cursor
import com.garsatia.server.repository.db.service_govern_db.dao.ServiceGovernRawQueryDao
import com.garsatia.server.servicedecision.adapter.bean.GarsatiaIntent
import kotlin.jvm.internal.Ref

class LogMessageSupplier2(
    @JvmField val capturedValue: Any?,
    @JvmField val caseIndex: Int
) : Function0<Any?> {
    override fun invoke(): Any? {
        return when (this.caseIndex) {
            0 -> {
                val resStr = this.capturedValue
                "delayUnObserveHandler, observeResStr:$resStr."
            }

            1 -> {
                val cursor = this.capturedValue as Cursor
                "queryFromProvider, count:" + cursor.count
            }

            2 -> {
                // Kotlin uses a Ref.ObjectRef to hold a captured var, so element gives the value
                // current when invoke() runs, not when this supplier was built.
                val resultInfo = this.capturedValue as Ref.ObjectRef<*>
                "watch data info :" + resultInfo.element
            }

            3 -> {
                val dao = this.capturedValue as ServiceGovernRawQueryDao
                // Unlike the other cases, this one returns the DAO obtained from the database
                // rather than a message string, which is why the result type is Any?.
                dao.database.getRawQueryDao()
            }

            4 -> {
                val file = this.capturedValue
                "checkCloudUpdate in: $file"
            }

            else -> {
                // Any index outside 0 to 4 is treated as a GarsatiaIntent.
                val intent = this.capturedValue as GarsatiaIntent
                "findIntentService isSupportM4BottomCard && isGuaranteedIntent don't filter fenroLiaServices for intent:" + intent.intentId
            }
        }
    }
}
