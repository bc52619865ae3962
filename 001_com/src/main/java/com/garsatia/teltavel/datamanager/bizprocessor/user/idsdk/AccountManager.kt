/*
 * Fetches the signed-in account's user name and whether it has been modified, keeping both in
 * SettingsStore under "userName" and "nameHasModified". getUserName returns the stored pair at
 * once and then, on the main dispatcher, takes one of two paths. If the user is not logged in, it
 * starts a login whose result flows through LoginTokenCallback and LoginResultCallback; otherwise
 * it queries account info directly, with LoginRetryCallback as the receiver. Fresh values reach
 * the caller only through setUserNameCallback. A delayed task on mainHandler bounds the wait, and
 * the query result cancels it by clearing every pending callback on that shared handler.
 */
package com.garsatia.teltavel.datamanager.bizprocessor.user.idsdk

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.garsatia.teltavel.main.UserNameHandler
import com.platform.usercenter.account.ams.AcAccountManager
import com.platform.usercenter.account.ams.apis.AcCallback
import com.platform.usercenter.account.ams.apis.beans.AcApiResponse
import com.platform.usercenter.account.ams.ipc.AcAccountInfo
import com.platform.usercenter.common.constants.AccountLoginStatus
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.log.AppLogger
import prefs.SettingsStore

object AccountManager {
    /**
     * Sentinel user names passed in place of a real name to signal an identity state;
     * LoginRetryCallback compares against IDENTITY_DOWNGRADE to trigger a new login.
     */
    const val IDENTITY_NOT_CERTIFIED = "1"
    const val IDENTITY_FALSIFY = "2"
    const val IDENTITY_DOWNGRADE = "3"
    const val IDENTITY_UNKNOWN = "4"

    val mainHandler by lazy { Handler(Looper.getMainLooper()) }

    /**
     * 获取用户名，返回(用户名, 是否修改过用户名)
     */
    fun getUserName(context: Context, setUserNameCallback: UserNameHandler): Pair<String, Boolean> {
        // 存储的用户名
        val oldTextUserName = SettingsStore.getString("userName") ?: ""
        // 用户名是否修改过
        val oldModifyStatus = SettingsStore.getPreferences().getBoolean("nameHasModified", false)
        // The launch is not awaited, so the caller gets the stored pair immediately and any fresh
        // value arrives later through setUserNameCallback.
        CoroutineScope(Dispatchers.Main).launch {
            val loginStatus = AcAccountManager.getAccountLoginStatus()
            AppLogger.d(TAG, "loginStatus:${loginStatus}")
            if (loginStatus != AccountLoginStatus.LOGIN) {
                // 未登录，重新登录
                val client = AcAccountManager.getClient("YOUR_APP_ID")
                client?.login(context, true,
                    LoginTokenCallback(
                        LoginResultCallback(
                            this@AccountManager,
                            oldTextUserName,
                            oldModifyStatus,
                            setUserNameCallback
                        )
                    )
                )
            } else {
                // 已登录，异步查询用户名和修改状态
                queryUserInfo(
                    oldTextUserName,
                    oldModifyStatus,
                    LoginRetryCallback(this@AccountManager, context, oldTextUserName, setUserNameCallback)
                )
                // Posted after queryUserInfo starts; it runs after 1000 ms unless the account-info
                // response clears mainHandler first.
                mainHandler.postDelayed(
                    UserNameCallbackTask(setUserNameCallback, oldTextUserName, oldModifyStatus),
                    1000L
                )
            }
        }
        return Pair(oldTextUserName, oldModifyStatus)
    }

    const val TAG = "AccountManager"

    fun queryUserInfo(
        oldTextUserName: String?,
        oldModifyStatus: Boolean?,
        setUserNameCallback: (Pair<String, Boolean>) -> Unit,
    ) {
        // Null arguments fall back to the stored values, so the change checks below compare
        // against what is persisted.
        val usernameOld = oldTextUserName ?: SettingsStore.getString("userName")
        val hasModifiedOld =
            oldModifyStatus ?: (SettingsStore.getPreferences().getBoolean("nameHasModified", false))

        val client = AcAccountManager.getClient("YOUR_APP_ID")
        client.getAccountInfo(object : AcCallback<AcApiResponse<AcAccountInfo>> {
            override fun call(o: AcApiResponse<AcAccountInfo>) {
                // Once a result arrives, every pending task on the shared handler is cleared, not
                // only the timeout posted for this query.
                val resp = o as AcApiResponse<*>
                //收到结果后消除超时回调
                mainHandler.removeCallbacksAndMessages(null)
                AppLogger.i(TAG, "getUserInfo code: ${resp.code}, msg: ${resp.msg}")
                if (resp.code == -202) {
                    setUserNameCallback(Pair(IDENTITY_DOWNGRADE, false))
                } else {
                    val data = resp.data as AcAccountInfo?
                    if (data == null) {
                        AppLogger.i(TAG, "getUserInfo null")
                        setUserNameCallback(Pair("", false))
                    } else {
                        // Writes only the values that differ from the old ones, then reports the
                        // account's values to the caller.
                        if (usernameOld != data.userName) {
                            SettingsStore.putString("userName", data.userName)
                        }
                        if (hasModifiedOld != data.nameHasModified) {
                            SettingsStore.getPreferences().edit()?.putBoolean("nameHasModified", data.nameHasModified)?.apply()
                        }
                        setUserNameCallback(Pair(data.userName, data.nameHasModified))
                    }
                }
            }
        })
    }
}
