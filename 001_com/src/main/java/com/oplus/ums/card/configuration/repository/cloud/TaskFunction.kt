package com.oplus.ums.card.configuration.repository.cloud

import android.content.Context
import android.view.GestureDetector
import app.ui.CardGestureHelper

/**
 * The kind selects the result: 0 and 1 build log text, and any other value builds a
 * GestureDetector, so first and second must match the chosen kind.
 */
class TaskFunction(val kind: Int, val first: Any?, val second: Any?) : Function0<Any> {
    override fun invoke() =
            when (kind) {
                // The last SDK version may be null, so first is cast to a nullable String.
                0 -> "isNeedFullRequest isSdkUpdated lastSdkVer: ${first as String?}, curSdkVer: ${second as String}"

                1 -> "putString(key:${first as String}, value:${second as String})"

                else -> GestureDetector(first as Context, CardGestureHelper.GestureListener(second as CardGestureHelper))
            }
}
