/*
 * Describes one app's traffic entry: uid, label, icon, package name, mobile detail and an integer
 * usage type.
 */
package app.traffic

import android.graphics.drawable.Drawable

data class AppTrafficData(
    val uid: Int,
    val appName: String,
    val appIcon: Drawable,
    val packageName: String,
    val mobileDetail: AppMobileDetail,

    val usageType: Int

)
