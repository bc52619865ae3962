/*
 * Provides a consumer that casts each value to p_2.b_2 and calls release on its b member. Static
 * helpers build strings and log before a call on a database.
 */
package utils

import androidx.media3.exoplayer.source.p_2
import com.oplus.ums.common.logger.LogUtils2
import function.ValueConsumer
import kotlin.jvm.internal.Intrinsics
import androidx.sqlite.db.SupportSQLiteDatabase

class ReleaseConsumer : ValueConsumer<Any> {
    override fun accept(t: Any?) {
        (t as p_2.b_2).b.release()
    }

    companion object {
        @JvmStatic
        fun concat(prefix: String, e: Exception): String {
            return StringBuilder(prefix).append(e).toString()
        }

        @JvmStatic
        fun logAndCallDatabase(
            database: SupportSQLiteDatabase?,
            paramName: String,
            tag: String,
            message: String
        ) {
            // Throws when database is null, naming paramName, before anything is logged, so the !!
            // below cannot fail.
            Intrinsics.checkNotNullParameter(database, paramName)
            LogUtils2.log(tag, message)
            database!!.h()
        }

        @JvmStatic
        fun appendLabeledInts(
            builder: StringBuilder,
            firstLabel: String,
            firstValue: Int,
            secondLabel: String,
            secondValue: Int
        ) {
            // Appends the label and value pairs in order; for example "w=", 3, ",h=", 4 gives
            // w=3,h=4.
            builder.append(firstLabel)
            builder.append(firstValue)
            builder.append(secondLabel)
            builder.append(secondValue)
        }
    }

}
