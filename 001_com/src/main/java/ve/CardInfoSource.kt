package ve

import android.database.Cursor

/**
 * Source of the card_info rows that the card providers serve.
 */
interface CardInfoSource {
    fun queryAll(): Cursor

    fun queryCardInfo(
        projections: Array<String>?,
        selections: String?,
        selectionArgs: Array<String>?,
        orderBy: String?
    ): Cursor?

    fun getCount(): Int

    fun getVersion(): Long
}
