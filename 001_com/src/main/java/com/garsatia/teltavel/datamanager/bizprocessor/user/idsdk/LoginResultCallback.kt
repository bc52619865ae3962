/*
 * Maps a login result code to what the caller receives. Some codes report an identity sentinel,
 * -200 queries account info under a 1000 ms timeout, and unlisted codes report the stored pair.
 */
package com.garsatia.teltavel.datamanager.bizprocessor.user.idsdk

import app.log.AppLogger

/**
 * 登录结果回调
 */
class LoginResultCallback(
    private val accountManager: AccountManager,
    private val oldTextUserName: String,
    private val oldModifyStatus: Boolean,
    private val setUserNameCallback: (Pair<String, Boolean>) -> Unit,
) : (Int) -> Unit {
    override fun invoke(loginResultCode: Int) {
        when (loginResultCode) {
            -317006, -317001 -> {
                // Reports IDENTITY_UNKNOWN only when no name is stored; otherwise it just logs,
                // and setUserNameCallback is not called.
                if (oldTextUserName.isEmpty()) {
                    setUserNameCallback(Pair(AccountManager.IDENTITY_UNKNOWN, false))
                } else {
                    AppLogger.d(AccountManager.TAG, "loginResultCode:$loginResultCode")
                }
            }

            -208 -> {
                setUserNameCallback(Pair(AccountManager.IDENTITY_NOT_CERTIFIED, false))
            }

            -2016 -> {
                setUserNameCallback(Pair(AccountManager.IDENTITY_FALSIFY, false))
            }

            -200 -> {
                // 异步查询用户名和修改状态
                accountManager.queryUserInfo(oldTextUserName, oldModifyStatus, setUserNameCallback)
                // The query above reports straight to setUserNameCallback, so a downgrade response
                // is not retried on this path; this timeout is cancelled when that response clears
                // mainHandler.
                AccountManager.mainHandler.postDelayed(GetUserNameTimeoutTask(
                    setUserNameCallback,
                    oldTextUserName,
                    oldModifyStatus
                ), 1000L)
            }

            else -> {
                setUserNameCallback(Pair(oldTextUserName, oldModifyStatus))
                AppLogger.d(AccountManager.TAG, "loginResultCode:$loginResultCode")
            }
        }
    }
}
