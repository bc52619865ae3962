// Stand-in for the query options of the TapDatabase ORM library, which can't be had.
package com.heytap.baselib.database

data class QueryParam(
    val distinct: Boolean = false,
    val columns: Array<String>? = null,
    val selection: String? = null,
    val selectionArgs: Array<String>? = null,
    val groupBy: String? = null,
    val having: String? = null,
    val orderBy: String? = null,
    val limit: String? = null
)
