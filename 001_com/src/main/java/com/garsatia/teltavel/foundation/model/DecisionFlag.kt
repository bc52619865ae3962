/*
 * Turns stored integers back into flags; fromValue maps any unknown value, such as 5, to
 * NEED_DECISION_IN_BIZ.
 */
package com.garsatia.teltavel.foundation.model

/** 分组的决策标记：是否需要在业务内做服务决策（库中以 value 存储） */
enum class DecisionFlag(val value: Int) {
    NEED_DECISION_IN_BIZ(0),
    NO_NEED_DECISION_IN_BIZ(1);

    companion object {
        @JvmStatic
        fun fromValue(value: Int): DecisionFlag = entries.firstOrNull { it.value == value } ?: NEED_DECISION_IN_BIZ
    }
}
