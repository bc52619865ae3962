/*
 * Opens the health app's record for one sport entry when a content row is tapped, and logs instead
 * of throwing if the launch fails.
 */
package healthview

import android.util.Log
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import app.content.model.ContentItem2
import app.log.AppLogger

class ContentItemClickListener(
    private val holder: HealthAdapter.ContentViewHolder,
    private val item: ContentItem2,
    private val context: Context
) : View.OnClickListener {

    override fun onClick(v: View) {
        if (AppLogger.logcatPrinter.shouldPrint(Log.DEBUG, "HealthAdapter", "")) {
            AppLogger.debug("HealthAdapter", "initHealthView: ContentViewHolder Click", false, "", false, 1, false, null)
        }
        runCatching {
            val id = item.id
            // The item's id is appended as the record query parameter.
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse("healthap://app/path=165?extra_launch_type=7&enter=false&EXTRA_KEY_RECORD_SPORT=$id"))
            // NEW_TASK is required because the adapter passes its application context, which has
            // no activity task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            // runCatching turns any launch exception, such as no matching activity, into an error
            // log.
            context.startActivity(intent)
        }.onFailure {
            if (AppLogger.logcatPrinter.shouldPrint(Log.ERROR, "HealthAdapter", "")) {
                AppLogger.error("HealthAdapter", "ContentViewHolder Click error:${it.message}", false, "", false, 1, false, null)
            }
        }
    }
}
