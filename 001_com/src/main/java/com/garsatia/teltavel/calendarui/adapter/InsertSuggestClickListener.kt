/*
 * Handles a tap on one suggestion row by building an insert-event intent from its
 * SuggestEventEntity and passing it to the holder's itemListener. Any Throwable from building or
 * launching the intent is caught and logged at error level, so the exception does not leave
 * onClick.
 */
package com.garsatia.teltavel.calendarui.adapter

import android.util.Log
import android.view.View
import calendar.SuggestEventEntity
import com.garsatia.teltavel.calendarui.utils.createInsertEventIntent
import app.log.AppLogger

class InsertSuggestClickListener(private val holder: SuggestAdapter.SuggestViewHolder, private val entity: SuggestEventEntity) : View.OnClickListener {

    override fun onClick(v: View) {
        with(holder) {
            try {
                val intent = createInsertEventIntent(entity)
                // With no listener, the intent is built but never started.
                itemListener?.launchIntent(intent)
            } catch (e: Throwable) {

                if (AppLogger.logcatPrinter.shouldPrint(Log.ERROR, TAG, "")) {
                    AppLogger.error(TAG, "addSuggest error: ${e.message}", false, "", false, 1, false, null)
                }
            }
        }
    }

    private companion object {
        private const val TAG = "SuggestAdapter"
    }
}
