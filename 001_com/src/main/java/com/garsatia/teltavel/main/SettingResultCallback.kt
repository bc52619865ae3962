/*
 * Activity-result callback that only logs the returned result under the TeltaVelFragment tag, and
 * only when the logger's printer allows INFO-level output for that tag and an empty message.
 */
package com.garsatia.teltavel.main

import android.util.Log
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResult
import app.log.AppLogger

internal class SettingResultCallback : ActivityResultCallback<ActivityResult> {
    override fun onActivityResult(result: ActivityResult) {
        if (AppLogger.logPrinter.shouldPrint(Log.INFO, "TeltaVelFragment", "")) {
            AppLogger.printLog("TeltaVelFragment", "settingForResult result:$result", false, "", false, 1, false, null)
        }
    }
}
