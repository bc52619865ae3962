/*
 * Opens the subscribe page through a shortcuts deep link, started from the chip group's context,
 * and silently drops any failure.
 */
package com.oplus.shortcuts.news.widget.topic.subscriber

import android.content.Intent
import android.net.Uri
import android.view.View

class OpenSubscribeClickListener(private val chipGroup: SubscriberChipGroupView) : View.OnClickListener {

    override fun onClick(view: View) {
        try {
            val intent = Intent()
            intent.setData(Uri.parse("shortcuts://aitopics/topics/subscribe"))
            // NEW_TASK allows starting from a non-activity context, and CLEAR_TASK clears that
            // task's existing activities before the page starts.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            this.chipGroup.context.startActivity(intent)
        } catch (e: Throwable) {
            // Failing to open the subscribe page is ignored
        }
    }
}
