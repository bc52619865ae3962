package com.garsatia.server.servicedecision.common.bean

import androidx.annotation.Keep

/**
 * 返回结果的错误码。
 *
 */
@Keep
enum class ResultCode(val value: Int) {

    /** 成功 */
    SUCCEED(0),

    /** 入参非法 */
    INVALID_PARAMS(-1),

    /** 调用决策失败 */
    INVOKE_DECISION_FAILED(-2),

    /** 调用决策超时 */
    INVOKE_DECISION_TIMEOUT(-3),

    /** 调用决策异常 */
    INVOKE_DECISION_EXCEPTION(-4),

    /** code 不在上面异常 */
    UNDEFINED_ERROR(-100)
}
