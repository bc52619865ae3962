package com.oplus.garsatia.ums.headset.frontplay

import android.content.Context
import android.media.AudioManager
import context.AppContextHolder
import com.oplus.ums.common.env.UmsEnv
import com.garsatia.server.repository.db.LocalRepositoryDatabase
import app.log.AppLogger

/**
 * Callers must pass the matching id; any id outside 0–10 falls through to the "init succeed"
 * message. Ids 3 and 6 (R8-merged, on `shelfconfig.ShelfCardConfig` and
 * `CloudSettingProvider.createDefault`, which exist nowhere) are not built: nothing creates them.
 */
class ConfigValueSupplier(
    val id: Int,
) : Function0<Any?> {
    // One shared Function0; id selects which value or message it returns

    override fun invoke(): Any? = when (id) {
        // Each call does a fresh system service lookup; the result is not cached.
        0 -> UmsEnv.getApplicationContext().getSystemService(Context.AUDIO_SERVICE) as AudioManager
        1 -> listOf(
            "com.oppo.usercenter.account_logout",
            "com.heytap.usercenter.account_logout",
            "oppo.intent.action.usercenter.ACCOUNT_LOGIN",
            "com.usercenter.action.receiver.account_login",
            "com.usercenter.action.broadcast.USERINFO_CHANGED"
        )
        // Logs only when the print policy allows level 5 for this tag, then returns Unit rather
        // than null.
        2 -> {
            if (AppLogger.printPolicy.shouldPrint(5, "DateParser", "")) {
                AppLogger.log("DateParser", "parseXml filterConfig is null", false, "", false, 1, false, null)
            }
            Unit
        }
        4 -> "postDelayJob in"
        5 -> "checkServiceInfoUpdate： os version less than 15"
        7 -> "[mergeIntents] isSystemUIEntrance matched Result："
        8 -> LocalRepositoryDatabase.getInstance(AppContextHolder.getApplication())
        9 -> "query card config info null"
        10 -> "[isResultChanged] results.size  changed"
        else -> "init succeed"
    }
}
