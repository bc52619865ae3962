/*
 * Delayed fallback on AccountManager.mainHandler that reports the stored user name; an empty name
 * forces the modified flag to true, e.g. ("", true).
 */
package com.garsatia.teltavel.datamanager.bizprocessor.user.idsdk

import app.log.AppLogger

class GetUserNameTimeoutTask(
    private val setUserNameCallback: (Pair<String, Boolean>) -> Unit,
    private val oldTextUserName: String,
    private val oldModifyStatus: Boolean,
) : Runnable {
    override fun run() {
        // 超时返回上次用户名
        setUserNameCallback(Pair(oldTextUserName, if (oldTextUserName.isEmpty()) true else oldModifyStatus))
        AppLogger.d(AccountManager.TAG, "getUserName timeout")
    }
}
