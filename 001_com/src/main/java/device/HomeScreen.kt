/*
 * Resolves the default home-intent package and compares it with the package of the top activity in
 * the most recent running task; no resolved launcher or no activity service gives false.
 */
package device

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager

/** Whether the home screen (the default launcher) is the task on top. */
fun isInHomeScreen(context: Context): Boolean {
    val home = context.packageManager.resolveActivity(
        Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME),
        PackageManager.MATCH_DEFAULT_ONLY,
    )?.activityInfo?.packageName ?: return false
    val activityManager = context.getSystemService(ActivityManager::class.java) ?: return false
    @Suppress("DEPRECATION")
    val top = activityManager.getRunningTasks(1).firstOrNull()?.topActivity?.packageName
    // A null top never equals home.
    return top == home
}
