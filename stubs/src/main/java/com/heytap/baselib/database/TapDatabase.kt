// Stand-in for the TapDatabase ORM library, which can't be had: maps the annotated entity classes to
// SQLite tables (the _id field is the row id) and reads and writes them by reflection.
package com.heytap.baselib.database

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.heytap.baselib.database.annotation.Column
import com.heytap.baselib.database.annotation.Entity
import java.lang.reflect.Field
import java.lang.reflect.Modifier

class TapDatabase(context: Context, private val config: DatabaseConfig) {

    /**
     * The database operations, also handed to a transaction.
     */
    interface ITapDatabase {
        fun <T> query(queryParam: QueryParam, clazz: Class<T>): ArrayList<T>?
        fun insert(entities: List<Any>): Array<Long>?
        fun update(values: ContentValues, where: String?, clazz: Class<*>): Int
        fun delete(clazz: Class<*>, where: String?): Int
        fun count(clazz: Class<*>, where: String?): Int
        fun execSql(sql: String)
    }

    val openHelper: SQLiteOpenHelper = object : SQLiteOpenHelper(context, config.dbName, null, config.dbVersion) {
        override fun onCreate(db: SQLiteDatabase) {
            config.entityClasses.forEach { createTable(db, it) }
        }

        override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
            config.entityClasses.forEach { clazz ->
                val entity = entityOf(clazz)
                if (entity.addedVersion > oldVersion) {
                    createTable(db, clazz)
                } else {
                    columnsOf(clazz).filter { it.second.addedVersion > oldVersion }.forEach { (name, column, field) ->
                        db.execSQL("ALTER TABLE ${entity.tableName} ADD COLUMN $name ${sqlType(field)}${defaultOf(column)}")
                    }
                }
            }
        }

        override fun onDowngrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
            config.downgradeCallback?.onDowngrade(oldVersion, newVersion)
        }
    }

    private val operations = Operations { openHelper.writableDatabase }

    fun <T> query(queryParam: QueryParam, clazz: Class<T>): ArrayList<T>? = operations.query(queryParam, clazz)

    fun insert(entities: List<Any>): Array<Long>? = operations.insert(entities)

    fun update(values: ContentValues, where: String?, clazz: Class<*>): Int = operations.update(values, where, clazz)

    fun delete(clazz: Class<*>, where: String?): Int = operations.delete(clazz, where)

    fun count(clazz: Class<*>, where: String?): Int = operations.count(clazz, where)

    fun execSql(sql: String) = operations.execSql(sql)

    fun doTransaction(listener: DatabaseListener) {
        val db = openHelper.writableDatabase
        db.beginTransaction()
        try {
            listener.onDatabaseChanged(Operations { db })
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }

    fun close() = openHelper.close()

    private class Operations(private val db: () -> SQLiteDatabase) : ITapDatabase {

        override fun <T> query(queryParam: QueryParam, clazz: Class<T>): ArrayList<T>? {
            val table = entityOf(clazz).tableName
            val cursor = db().query(
                queryParam.distinct, table, queryParam.columns, queryParam.selection, queryParam.selectionArgs,
                queryParam.groupBy, queryParam.having, queryParam.orderBy, queryParam.limit
            )
            return cursor.use {
                if (it.count == 0) null else ArrayList<T>().apply {
                    while (it.moveToNext()) add(read(it, clazz))
                }
            }
        }

        override fun insert(entities: List<Any>): Array<Long>? {
            if (entities.isEmpty()) return null
            val db = db()
            return entities.map { entity ->
                val values = ContentValues()
                columnsOf(entity.javaClass).forEach { (name, _, field) -> putValue(values, name, field.get(entity)) }
                idField(entity.javaClass)?.let { field ->
                    val id = field.get(entity) as? Long
                    if (id != null && id > 0) values.put(ID, id)
                }
                db.insert(entityOf(entity.javaClass).tableName, null, values)
            }.toTypedArray()
        }

        override fun update(values: ContentValues, where: String?, clazz: Class<*>): Int =
            db().update(entityOf(clazz).tableName, values, where, null)

        override fun delete(clazz: Class<*>, where: String?): Int = db().delete(entityOf(clazz).tableName, where, null)

        override fun count(clazz: Class<*>, where: String?): Int {
            val sql = "SELECT COUNT(*) FROM ${entityOf(clazz).tableName}" + (where?.let { " WHERE $it" } ?: "")
            return db().rawQuery(sql, null).use { if (it.moveToFirst()) it.getInt(0) else 0 }
        }

        override fun execSql(sql: String) = db().execSQL(sql)

        private fun <T> read(cursor: Cursor, clazz: Class<T>): T {
            val constructor = clazz.getDeclaredConstructor().apply { isAccessible = true }
            val entity = constructor.newInstance()
            idField(clazz)?.let { field ->
                val index = cursor.getColumnIndex(ID)
                if (index >= 0) field.set(entity, cursor.getLong(index))
            }
            columnsOf(clazz).forEach { (name, _, field) ->
                val index = cursor.getColumnIndex(name)
                if (index >= 0 && !cursor.isNull(index)) field.set(entity, readValue(cursor, index, field.type))
            }
            return entity
        }
    }

    private companion object {
        const val ID = "_id"

        fun entityOf(clazz: Class<*>): Entity =
            clazz.getAnnotation(Entity::class.java) ?: throw IllegalArgumentException("${clazz.name} is not an @Entity")

        fun fieldsOf(clazz: Class<*>): List<Field> =
            generateSequence<Class<*>>(clazz) { it.superclass }.takeWhile { it != Any::class.java }
                .flatMap { it.declaredFields.asSequence() }.toList()

        fun idField(clazz: Class<*>): Field? =
            fieldsOf(clazz).firstOrNull { it.name == ID }?.apply { isAccessible = true }

        fun columnsOf(clazz: Class<*>): List<Triple<String, Column, Field>> =
            fieldsOf(clazz).filter { !Modifier.isStatic(it.modifiers) && it.getAnnotation(Column::class.java) != null }
                .map { field ->
                    field.isAccessible = true
                    val column = field.getAnnotation(Column::class.java)!!
                    Triple(column.dbColumnName.ifEmpty { field.name }, column, field)
                }

        fun createTable(db: SQLiteDatabase, clazz: Class<*>) {
            val entity = entityOf(clazz)
            val columns = columnsOf(clazz).joinToString("") { (name, column, field) ->
                ", $name ${sqlType(field)}${defaultOf(column)}"
            }
            db.execSQL("CREATE TABLE IF NOT EXISTS ${entity.tableName} ($ID INTEGER PRIMARY KEY AUTOINCREMENT$columns)")
            entity.indices.forEach { index ->
                val name = "index_${entity.tableName}_${index.value.joinToString("_")}"
                db.execSQL("CREATE INDEX IF NOT EXISTS $name ON ${entity.tableName} (${index.value.joinToString(",")})")
            }
        }

        fun defaultOf(column: Column): String = if (column.defaultValue.isEmpty()) "" else " DEFAULT ${column.defaultValue}"

        fun sqlType(field: Field): String = when (field.type) {
            java.lang.Integer.TYPE, java.lang.Long.TYPE, java.lang.Boolean.TYPE, java.lang.Short.TYPE,
            java.lang.Integer::class.java, java.lang.Long::class.java, java.lang.Boolean::class.java -> "INTEGER"
            java.lang.Float.TYPE, java.lang.Double.TYPE, java.lang.Float::class.java, java.lang.Double::class.java -> "REAL"
            ByteArray::class.java -> "BLOB"
            else -> "TEXT"
        }

        fun putValue(values: ContentValues, name: String, value: Any?) {
            when (value) {
                null -> values.putNull(name)
                is Int -> values.put(name, value)
                is Long -> values.put(name, value)
                is Short -> values.put(name, value)
                is Boolean -> values.put(name, if (value) 1 else 0)
                is Float -> values.put(name, value)
                is Double -> values.put(name, value)
                is ByteArray -> values.put(name, value)
                else -> values.put(name, value.toString())
            }
        }

        fun readValue(cursor: Cursor, index: Int, type: Class<*>): Any? = when (type) {
            java.lang.Integer.TYPE, java.lang.Integer::class.java -> cursor.getInt(index)
            java.lang.Long.TYPE, java.lang.Long::class.java -> cursor.getLong(index)
            java.lang.Short.TYPE, java.lang.Short::class.java -> cursor.getShort(index)
            java.lang.Boolean.TYPE, java.lang.Boolean::class.java -> cursor.getInt(index) != 0
            java.lang.Float.TYPE, java.lang.Float::class.java -> cursor.getFloat(index)
            java.lang.Double.TYPE, java.lang.Double::class.java -> cursor.getDouble(index)
            ByteArray::class.java -> cursor.getBlob(index)
            else -> cursor.getString(index)
        }
    }
}
