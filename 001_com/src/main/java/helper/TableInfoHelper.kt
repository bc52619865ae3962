package helper

import androidx.room.util.TableInfo

/** A Room schema check's column map: the last column is put, and the table's foreign keys returned. */
object TableInfoHelper {
    /** Puts [column] under [name] and returns an empty foreign-key set sized [foreignKeyCount]. */
    @JvmStatic
    fun putAndGetKeys(
        columns: HashMap<String, TableInfo.Column>,
        name: String,
        column: TableInfo.Column,
        foreignKeyCount: Int,
    ): HashSet<TableInfo.ForeignKey> {
        columns[name] = column
        return HashSet(foreignKeyCount)
    }
}
