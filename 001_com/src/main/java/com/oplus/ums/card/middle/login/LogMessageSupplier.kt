/*
 * Lazily builds one of two log messages, picked by type: 0 reports a login-state change, and any
 * other value reports the show and click counts of an intent that already exists.
 */
package com.oplus.ums.card.middle.login

import com.garsatia.server.servicedecision.adapter.bean.GarsatiaIntent

class LogMessageSupplier(
    private val type: Int,
    private val value1: Any?,
    private val value2: Any?
) : Function0<Any?> {

    override fun invoke(): Any? {
        return when (type) {
            0 -> {
                // For type 0, value1 is the earlier user info, which may be null, and value2 is
                // the proxy, whose info is read now as the current state.
                val preLoginUserInfo = value1 as LoginUserInfo?
                val proxy = value2 as UCAccountProxy
                "LoginStateChanged, pre:$preLoginUserInfo, cur:${proxy.loginUserInfo}"
            }

            else -> {
                val intent = value1 as GarsatiaIntent
                val lastIntent = value2 as GarsatiaIntent
                "the intent :${intent.intentId} serviceInstanceId: ${intent.serviceInstanceId}" +
                        " is exist,update showCount:${lastIntent.showCount} ,clickCount:${lastIntent.clickCount}"
            }
        }
    }

}
