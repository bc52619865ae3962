/*
 * Writes the given status as a string to the secure setting group_card_registration_status and
 * logs the outcome. A failed write is caught and logged, never thrown.
 */
package com.garsatia.server.content.decision

import android.provider.Settings
import com.garsatia.server.content.sdk.StaticSdk
import kotlinx.coroutines.CoroutineScope
import app.card.Logger2

private const val TAG = "SceneDecisionCenter"

/**
 * 保存 group card 注册状态到 Settings
 */
internal class SceneDecisionCenterSaveGroupCardRegistrationStatusClosure(
    private val status: Int
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val contentResolver = StaticSdk.getApplicationContext().contentResolver
        val makeStateResult = runCatching {
            Settings.Secure.putString(contentResolver, "group_card_registration_status", status.toString())
        }
        makeStateResult.exceptionOrNull()?.let {
            Logger2.e("ServiceInfoUtil", "putSecureInt error : $it")
        }
        // getOrDefault(false) logs false when the write threw, otherwise the Boolean that
        // putString returned.
        Logger2.d("ServiceInfoUtil", "putSecureInt result : ${makeStateResult.getOrDefault(false)}")
        Logger2.i(TAG, "saveGroupCardRegistrationStatus, status=$status, timestamp=${System.currentTimeMillis()}")
    }
}
