// Stand-in for the table annotations of the TapDatabase ORM library, which can't be had: an entity class
// names its table, its indices and the schema version that added it.
package com.heytap.baselib.database.annotation

@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
annotation class Entity(
    val tableName: String,
    val indices: Array<Index> = [],
    val addedVersion: Int = 1
)

/**
 * An index on the named columns.
 */
@Retention(AnnotationRetention.RUNTIME)
annotation class Index(vararg val value: String)

/**
 * A stored field; the column is named after the field unless dbColumnName says otherwise.
 */
@Target(AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
annotation class Column(
    val dbColumnName: String = "",
    val addedVersion: Int = 1,
    val defaultValue: String = ""
)
