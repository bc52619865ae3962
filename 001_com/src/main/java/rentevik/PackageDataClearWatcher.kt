/*
 * Notifies registered callbacks when an app's data is cleared. It passes the cleared package name
 * to each callback whose package list matches.
 */
package rentevik

import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import packagecallback.PackageClearCallback

class PackageDataClearWatcher(application: Application) {
    val context : Context = application
    /**
     * Keyed by callback, so registering the same callback again replaces its package list.
     */
    val listeners = HashMap<PackageClearCallback, List<String>>()

    val receiver: DataClearedReceiver = DataClearedReceiver()

    fun registerListener(callback: PackageClearCallback, packageNames: List<String>) {
        listeners[callback] = packageNames
    }
    
    inner class DataClearedReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Any other action is ignored. "package:com.x.y" yields "com.x.y", and a missing
            // dataString skips all callbacks.
            if (intent.action == Intent.ACTION_PACKAGE_DATA_CLEARED) {
                val packageName =
                    intent.dataString?.replace("package:", "")
                packageName?.let {
                    // 空列表表示监听所有包
                    for (item in listeners) {
                        if (item.value.isEmpty() ||
                            item.value.contains(it)
                        ) {
                            item.key.onPackageChanged(it)
                        }
                    }
                }
            }
        }
    }
}
