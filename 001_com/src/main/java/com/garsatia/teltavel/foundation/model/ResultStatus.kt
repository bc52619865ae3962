/*
 * The two possible outcomes of one business flow run: success or failure.
 */
package com.garsatia.teltavel.foundation.model

/** 一次业务流处理的结果状态 */
enum class ResultStatus {
    SUCCESS,
    FAILED
}
