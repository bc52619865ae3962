package manager

import android.app.Activity
import java.lang.ref.WeakReference

/** The app's open activities, held weakly, the latest last. */
class ActivityStackManager {
    companion object Holder {
        private val activities = mutableListOf<WeakReference<Activity>>()

        @Synchronized
        fun addActivity(activity: Activity) {
            activities.removeAll { it.get() == null }
            activities.add(WeakReference(activity))
        }
    }
}
