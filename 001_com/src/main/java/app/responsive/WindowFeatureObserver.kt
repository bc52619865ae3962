/*
 * Writes each received WindowFeature to feature.b, setting value directly on the main thread and
 * using postValue elsewhere, so callers on any thread can deliver updates.
 */
package app.responsive

import android.os.Looper
import com.garberex.component.responsiveui.ResponsiveUIFeature
import com.garberex.component.responsiveui.status.WindowFeature
import java.util.function.Consumer

class WindowFeatureObserver(
    val feature: ResponsiveUIFeature
) : Consumer<WindowFeature> {
    override fun accept(value: WindowFeature) {
        val liveData = feature.b
        // Set directly on the main thread, post from any other thread
        if (Looper.getMainLooper().thread == Thread.currentThread()) {
            liveData.value = value
        } else {
            liveData.postValue(value)
        }
    }
}
