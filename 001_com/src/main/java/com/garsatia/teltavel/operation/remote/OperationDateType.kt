/*
 * Date kinds that operation configs are delivered by, with their wire strings.
 */
package com.garsatia.teltavel.operation.remote

/** 运营配置按日期类型下发：普通日子，或用户生日 */
enum class OperationDateType(val value: String) {
    OTHER("other"),
    BIRTHDAY("birthday")
}
