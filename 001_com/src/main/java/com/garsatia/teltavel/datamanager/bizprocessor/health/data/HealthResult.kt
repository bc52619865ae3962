/*
 * Wraps a health query result as a status code, a mutable subCode and optional data. Success needs
 * code 1 and non-null data, and failure is code 0 only, so the default code -1 counts as neither.
 */
package com.garsatia.teltavel.datamanager.bizprocessor.health.data

import androidx.annotation.Keep

@Keep
data class HealthResult<T>(
    val code: Int = -1,
    var subCode: Int = 0,
    val data: T? = null
) {
    /**
     * 判断是否成功
     *
     * @return 是否成功
     */
    val isSuccess: Boolean
        get() = code == 1 && data != null

    /**
     * 判断是否失败
     *
     * @return 是否失败
     */
    val isFailure: Boolean
        get() = code == 0

    /**
     * subCode对应的失败信息
     *
     * @return subCode对应的失败信息
     */
    val errorMessage: String
        get() {
            // Only subCode 1000 gets a message; every other value, listed or not, leaves this
            // empty string.
            var errorMessage = ""
            when (subCode) {
                1000 -> errorMessage = "健康app没有启动并完成OOBE"
                1001 -> {}
                1002 -> {}
                1003 -> {}
                1104 -> {}
                1105 -> {}
                1106 -> {}
                1107 -> {}
                else -> {}
            }
            return errorMessage
        }
}
