/*
 * Listens for package install and removal broadcasts and calls each registered callback whose
 * package list matches. The constructor registers PackageChangeReceiver on the shared collector
 * thread, so callbacks run there and not on the main thread.
 */
package rentevik

import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import java.util.concurrent.ConcurrentHashMap
import packagecallback.PackageEventCallback

class PackageChangeWatcher(application: Application) {
    //存多监听器, 一个监听多/一个监听一
    val listeners = ConcurrentHashMap<PackageEventCallback, List<String>>()

    init {

        val receiver = PackageChangeReceiver()

        val intentFilter = IntentFilter(Intent.ACTION_PACKAGE_ADDED)
        intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED)
        intentFilter.addAction(Intent.ACTION_PACKAGE_CHANGED)
        intentFilter.addCategory("oplusBrEx@android.intent.action.PACKAGE_CHANGED@PACKAGE=IGNORE_WM_COMP")
        intentFilter.addDataScheme("package")
        

        // Locks the companion object so concurrent constructors reuse one CollectorHandler and its
        // thread instead of starting two.
        val collectHandler = synchronized(CollectorHandler) {
            CollectorHandler.instance ?: CollectorHandler()
                .also {
                    CollectorHandler.instance = it
                }
        }
        // Only senders holding the given permission can deliver, and onReceive runs on the
        // collector handler's looper.
        application.registerReceiver(
            receiver, intentFilter,
            "oppo.permission.OPPO_COMPONENT_SAFE",
            collectHandler.handler
        )

    }


    inner class PackageChangeReceiver : BroadcastReceiver() {
        

        @Suppress("SpreadOperator")
        fun dispatchPackageEvent(action: Int, packageName: String?) {
            if (packageName == null) {
                return
            }
            // 空列表表示监听所有包
            for (item in listeners) {
                // For example, a list of ["a.b"] fires only for "a.b", while an empty list fires
                // for any package.
                if (item.value.isEmpty() || item.value.contains(packageName)) {
                    item.key.onPackageChanged()
                }
            }
        }

        override fun onReceive(context: Context, intent: Intent) {
            // Other actions in the filter, such as PACKAGE_CHANGED, fall through both branches and
            // notify nobody.
            if (intent.action == Intent.ACTION_PACKAGE_ADDED) {
                // "package:com.x.y" becomes "com.x.y". A null dataString is dropped in dispatch.
                var packageInfo =
                    intent.dataString?.replace("package:", "")
                dispatchPackageEvent(1, packageInfo)
            } else if (intent.action == Intent.ACTION_PACKAGE_REMOVED) {
                var packageInfo =
                     intent.dataString?.replace("package:", "")
                dispatchPackageEvent(2, packageInfo)
            }
        }
    }
}
