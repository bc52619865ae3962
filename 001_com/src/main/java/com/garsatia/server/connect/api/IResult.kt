package com.garsatia.server.connect.api

import com.garsatia.server.connect.modle.ResultEntity

/**
 * result callback
 *
 */
interface IResult {
    /**
     * result callback function
     *
     * @param data Any type
     */
    fun result(data: ResultEntity<Any>)
}
