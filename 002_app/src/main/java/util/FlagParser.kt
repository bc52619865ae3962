package util

import android.content.Intent
import java.lang.reflect.Modifier

/** Reads an intent flag that a card's click config names, such as "FLAG_ACTIVITY_NEW_TASK". */
object FlagParser {
    /** The value of [Intent]'s flag constant of that name (in any case); 0 for a name it doesn't hold. */
    fun parseFlag(flagStr: String): Int {
        val field = runCatching { Intent::class.java.getField(flagStr.trim().uppercase()) }.getOrNull()
        return if (field != null && Modifier.isStatic(field.modifiers) && field.type == Int::class.javaPrimitiveType) {
            field.getInt(null)
        } else {
            0
        }
    }
}
