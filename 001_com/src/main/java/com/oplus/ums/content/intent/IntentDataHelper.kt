package com.oplus.ums.content.intent

import android.app.PendingIntent
import android.os.Build
import android.os.Bundle
import androidx.annotation.RequiresApi

/**
 * Typed reads from the intent data bundle that the decision SDK receives (API 33 and later).
 */
object IntentDataHelper {
    @RequiresApi(Build.VERSION_CODES.TIRAMISU)
    fun getResultCallback(intentData: Bundle): PendingIntent? =
        intentData.getParcelable("result_callback", PendingIntent::class.java)
}
