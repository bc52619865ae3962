/*
 * Exception whose message reports that the retry limit was reached; its errorCode is always
 * NETWORK_ERROR.
 */
package com.garsatia.teltavel.network.manager

import com.garsatia.teltavel.network.client.constant.BriefErrorCode

// 网络错误（重试全部失败）
class BriefNetworkException : Exception("重试次数已达上限", null) {
    val errorCode: BriefErrorCode = BriefErrorCode.NETWORK_ERROR
}
