/*
 * Helpers for rendering and configuration: capturing a view into a bitmap, making a context use
 * another context's density, and telling whether a canvas is a picture canvas by its class name.
 * SceneView uses the canvas check in dispatchDraw to choose its screenshot path.
 */
package app.groupcard.sceneview

import android.content.Context
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import androidx.core.view.drawToBitmap
import com.oplus.groupcard.plugin.utils.GCPLog

/**
 * Any exception yields null, and the drawing cache is turned off again in finally whatever
 * happens.
 */
fun View.drawToBitmapWithCache(): Bitmap? {
    return try {
        isDrawingCacheEnabled = true
        buildDrawingCache()
        if (drawingCache == null) {
            GCPLog.warn(
                tag = "SceneViewExt",
                msg = "drawToBitmapWithCache: drawingCache is null"
            )
            // Without a cache it falls back to drawToBitmap.
            drawToBitmap()
        } else {
            GCPLog.debug(
                tag = "SceneViewExt",
                msg = "drawToBitmapWithCache: " +
                    "drawingCache is not null,bitmap density: ${drawingCache.density}, " +
                    "contest density: ${context.resources.displayMetrics.density}," +
                    "context=$context"
            )
            // Crops from the top-left corner to the measured size; a cache smaller than that makes
            // createBitmap throw, which the catch turns into null.
            Bitmap.createBitmap(
                drawingCache,
                0,
                0,
                measuredWidth,
                measuredHeight
            )
        }
    } catch (e: Exception) {
        GCPLog.error(
            tag = "SceneViewExt",
            msg = "drawToBitmapWithCache error: $e"
        )
        null
    } finally {
        isDrawingCacheEnabled = false
    }
}

/**
 *获取宿主的density，给插件使用.
 */
fun Context.applyHostDensity(hostContext: Context): Context {
    // Copies the current configuration, changes only densityDpi to the host's, and updates this
    // context's own resources in place before returning it.
    val currentConfiguration = resources.configuration
    val newConfiguration = Configuration()
    newConfiguration.setTo(currentConfiguration)
    newConfiguration.densityDpi = hostContext.resources.displayMetrics.densityDpi
    resources.updateConfiguration(
        newConfiguration,
        resources.displayMetrics
    )
    return this
}

fun Canvas.isPictureCanvas(): Boolean {
    // Matches on the simple class name only and logs on every call.
    val className = this::class.java.simpleName
    GCPLog.info(tag = "SceneViewExt", msg = "canvas name: $className")
    return className == "PictureCanvas"
}
