/*
 * Maps table rows to and from objects by reflection, using a parser that gives the table name and
 * a field-to-column map for a class. queryEntities builds a query from QueryOptions, creates one
 * instance per row, and fills _id and each mapped field through Cursor.readColumn. insertEntities
 * reads each field and turns it into ContentValues through putColumnValue before inserting. Lists
 * are stored as one string joined with ';' and split again on read. Failures are logged and
 * reported as null or -1 rather than thrown.
 */
package app.database

import android.content.ContentValues
import android.database.Cursor
import android.text.TextUtils
import dbutil.DbLogger
import dbutil.ReflectUtils
import mapping.EntityParser
import mapping.TableNameParser
import query.QueryOptions
import storage.CardInfoQueryBuilder
import androidx.sqlite.db.SupportSQLiteDatabase

/**
 * Returns null when the parser, its column map or a first row is missing, or on any exception, so
 * an empty result is null rather than an empty list.
 */
fun queryEntities(
    entityParser: EntityParser?,
    type: Class<*>,
    db: SupportSQLiteDatabase,
    option: QueryOptions?
): ArrayList<Any>? {
    entityParser ?: return null
    val columns = entityParser.columns(type) ?: return null
    var cursor: Cursor? = null
    try {
        val tableName = entityParser.tableName(type)
        val builder = CardInfoQueryBuilder.builder(tableName)
        // A null option throws inside the try, so the call logs the exception and returns null.
        if (option!!.distinct) {
            builder.distinct = true
        }
        builder.columns = option.columns
        builder.selection = option.selection
        builder.bindArgs = option.selectionArgs
        builder.groupBy = option.groupBy
        builder.having = option.having
        builder.orderBy = option.orderBy
        builder.limit(option.limit)
        cursor = db.query(builder.create())
        if (cursor == null || !cursor.moveToFirst()) {
            return null
        }
        // Each entry pairs a field name (the key) with a column name and type (the value).
        val fieldSet = columns.entries
        val list = mutableListOf<Any>()
        do {
            // newInstance needs a no-argument constructor; an exception here ends the whole query
            // with null.
            val item = type.newInstance()
            if (item != null) {
                // rows without an _id are skipped
                val id = cursor.readColumn("_id", Long::class.java)
                if (id != null) {
                    ReflectUtils.writeToField(type, item, "_id", id)

                    for ((key, values) in fieldSet) {
                        // A null read leaves the field at the value the constructor gave it.
                        val result = cursor.readColumn(values.name, values.type)
                        result?.let { value ->
                            ReflectUtils.writeToField(type, item, key, value)
                        }
                    }
                    list.add(item)
                }
            }
        } while (cursor.moveToNext())
        return ArrayList(list)
    } catch (e: java.lang.Exception) {
        DbLogger.e(null, e, 3)
    } finally {
        cursor?.close()
    }
    return null
}

/**
 * Converts the named column to the requested class; an exception or an unsupported class yields
 * null.
 */
fun Cursor.readColumn(column: String, clazz: Class<*>): Any? {
    try {
        val index = getColumnIndex(column)
        return when (clazz) {
            Int::class.javaPrimitiveType, Int::class.java -> {
                getInt(index)
            }

            Long::class.javaPrimitiveType, Long::class.java -> {
                getLong(index)
            }

            Double::class.javaPrimitiveType, Double::class.java -> {
                getDouble(index)
            }

            Float::class.javaPrimitiveType, Float::class.java -> {
                getFloat(index)
            }

            String::class.java -> {
                getString(index)
            }

            Boolean::class.javaPrimitiveType, Boolean::class.java -> {
                // Only a stored 1 reads as true, so 2 or -1 become false.
                getInt(index) == 1
            }

            ByteArray::class.java -> {
                getBlob(index)
            }

            List::class.java -> {
                // For example "a;b;" gives [a, b], because only trailing empty parts are dropped;
                // a null or empty string gives null, not an empty list.
                getString(index)?.takeIf {
                    !TextUtils.isEmpty(it)
                }?.split(";")?.dropLastWhile {
                    it.isEmpty()
                }?.toList()
            }

            else -> {
                null
            }
        }
    } catch (e: Exception) {
        DbLogger.e(null, e, 3)
    }
    return null
}

/**
 * Uses the class of the first element for every item's columns and table. Returns null for an
 * empty list, a null first item, a missing column map or an empty table name.
 */
fun insertEntities(
    parser: EntityParser,
    db: SupportSQLiteDatabase,
    entityList: List<Any?>
): Array<Long?>? {
    if (entityList.isEmpty()) {
        return null
    }
    val entity = entityList[0]?.javaClass ?: return null
    val columns = parser.columns(entity)
    val tableName = parser.tableName(entity)
    columns ?: return null
    if (TextUtils.isEmpty(tableName)) {
        return null
    }
    val fieldSet = columns.entries
    // Every slot starts at -1, so items not reached after an exception keep -1.
    val result = arrayOfNulls<Long?>(entityList.size).apply {
        repeat(size) {
            set(it, -1L)
        }
    }
    var index = 0
    try {
        for (item in entityList) {
            val values = ContentValues()
            for ((key, value) in fieldSet) {
                // A null item adds no values but still reaches the insert call.
                item ?: continue
                var result = ReflectUtils.readField(entity, item, key)
                // Fields that read as null are left out of the inserted row.
                if (result == null) {
                    continue
                }
                putColumnValue(values, value.name, result)
            }
            // 4 is the ignore-on-conflict algorithm
            result[index] = db.insert(tableName, 4, values)
            // index advances only after an insert returns; an exception stops the loop for the
            // remaining items.
            index += 1
        }
    } catch (e: Exception) {
        DbLogger.e(null, e, 3)
    }
    return result
}

/**
 * Values of any other type are dropped; a list [a, b] is stored as "a;b", which readColumn splits
 * back.
 */
fun putColumnValue(values: ContentValues, column: String, result: Any?) {
    result ?: return
    try {
        when (result) {
            is Long -> {
                values.put(column, result)
            }

            is Int -> {
                values.put(column, result)
            }

            is Double -> {
                values.put(column, result)
            }

            is Float -> {
                values.put(column, result)
            }

            is String -> {
                values.put(column, result)
            }

            is Boolean -> {
                values.put(column, result)
            }

            is ByteArray -> {
                values.put(column, result)
            }

            is List<*> -> {
                values.put(column, result.joinToString(";"))
            }
        }
    } catch (e: Exception) {
        DbLogger.e(null, e, 3)
    }
}

/**
 * Returns -1 when the query fails or yields no row.
 */
fun countRows(
    db: SupportSQLiteDatabase,
    parser: TableNameParser,
    type: Class<*>,
    whereClause: String?
): Int {
    // whereClause is inserted as raw SQL; null counts every row.
    val sql = "select count(*) from ${parser.tableName(type)}" + (whereClause?.let { " where $it" } ?: "")
    var cursor: Cursor? = null
    var count = -1
    try {
        cursor = db.rawQuery(sql)
        if (cursor != null && cursor.moveToFirst()) {
            count = cursor.getInt(0)
        }
    } catch (e: Exception) {
        DbLogger.e(null, e, 3)
    } finally {
        cursor?.close()
    }
    return count
}
