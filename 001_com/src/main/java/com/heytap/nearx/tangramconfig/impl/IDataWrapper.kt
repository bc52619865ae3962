/*
 * Turns a raw query result list into the caller's return type. Default uses
 * queryParams.defaultValue when the list is null or empty, returns the whole list when the result
 * type is List, and otherwise returns the first element or null; a failed cast also yields null.
 */
package com.heytap.nearx.tangramconfig.impl

import com.heytap.nearx.tangramconfig.bean.EntityQueryParams

public interface IDataWrapper {
    public fun <ResultT, ReturnT> wrap(queryParams: EntityQueryParams, queryList: List<ResultT>?): ReturnT?
    public companion object {
        internal val Default: IDataWrapper = object : IDataWrapper {
            // Normalises a default to a list: "a" becomes ["a"], a list stays as is, and null
            // stays null.
            private fun value(defaultValue: Any?): List<*>? =
                    defaultValue?.let {
                        if (defaultValue is List<*>) defaultValue else listOf(defaultValue)
                    }

            override fun <ResultT, ReturnT> wrap(queryParams: EntityQueryParams, queryList: List<ResultT>?): ReturnT? {
                var entity = queryList
                if (queryList == null || queryList.isEmpty()) {
                    entity = value(queryParams.defaultValue) as? List<ResultT>
                }
                // Example: result type String, empty queryList, defaultValue "a" gives entity
                // ["a"] and returns "a".
                return when (queryParams.resultType()) {
                    List::class.java ->entity
                    else -> if (entity == null || entity.isEmpty()) {
                        null
                    } else {
                        entity[0]
                    }
                } as? ReturnT
            }
        }
    }
}
