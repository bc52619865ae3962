/*
 * Deferred action whose mode decides what is done with arg: most modes build log strings, while
 * mode 3 calls registerCalendarObserver and mode 8 builds a Room database. arg must have the type
 * that each mode casts to, or a ClassCastException is thrown.
 */
package com.oplus.ums.card.configuration.data.convert

import android.database.MatrixCursor
import androidx.room.RoomDatabase
import com.garsatia.teltavel.datamanager.bizprocessor.calendar.CalendarChangeAdapter
import com.garsatia.server.content.scan.entity.Protocol
import com.garsatia.server.repository.db.LocalRepositoryDatabase
import com.garsatia.server.repository.db.local_respository_db.entity.RepoInfo
import com.garsatia.server.repository.entry.PrivilegeConfig
import java.util.Locale

class LazyMessageSupplier(
    private val arg: Any?,
    private val mode: Int,
) : Function0<Any?> {

    override fun invoke(): Any? {
        return when (mode) {
            0 -> "distinctBy select:$arg"
            1 -> "queryCardConfigs finished, count: " + (arg as MatrixCursor).count
            // A null Locale gives the country code CN.
            2 -> (arg as Locale?)?.country ?: "CN"
            3 -> (arg as CalendarChangeAdapter).registerCalendarObserver()
            4 -> {
                (arg as PrivilegeConfig).let { "update config version: ${it.version}, data: ${it.data}" }
            }

            5 -> Protocol.describeInvalidApiType(arg as Protocol)
            // A null RepoInfo is accepted, and each field then prints as null.
            6 -> (arg as RepoInfo?).let {
                "need delete repo id=${it?.serviceId},version =${it?.versionCode}, hash = ${it?.hash},path = ${it?.path}"
            }

            7 -> "interceptEventCode after data:${arg}"
            // Any mode not listed above, including negative values, falls through to the
            // CalculateFactory message.
            8 -> (arg as RoomDatabase.Builder<*>).build() as LocalRepositoryDatabase
            else -> "CalculateFactory getCalculate dtType:${arg}"
        }
    }
}
