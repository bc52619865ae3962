/*
 * Glide request listener that shows the loaded drawable in an ImageView itself and reports the
 * outcome through two optional callbacks. Both outcome methods check a shared Ref.BooleanRef and
 * set it once they act, so only the first outcome changes the view and later ones just log. On
 * failure the view is hidden and uploadResult gets false. On success the drawable is set, onReady
 * receives the view, and then uploadResult gets true, in that order.
 */
package com.garsatia.teltavel.main.loading

import android.app.Activity
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import kotlin.jvm.internal.Ref
import app.log.AppLogger
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

/**
 * The caller supplies resourceHandled, so its starting value matters, as does any other holder of
 * the same ref. If it is already true, neither callback touches the view or reports anything.
 */
class GlideFadeInListener(
    val resourceHandled: Ref.BooleanRef,
    val imageView: ImageView,
    val uploadResult: ((Boolean) -> Unit)?,
    val onReady: ((View) -> Unit)?
) : RequestListener<Drawable> {
    override fun onLoadFailed(glideException: GlideException?, model: Any?, target: Target<Drawable>, isFirstResource: Boolean): Boolean {
        // Each log call is guarded by shouldPrint, so the message string is only built when this
        // level and tag will be printed.
        if (AppLogger.printer.shouldPrint(android.util.Log.ERROR, "ShowOperationHelper", "")) {
            AppLogger.e(
                "ShowOperationHelper",
                "applyGlideFadeIn RequestListener onLoadFailed ${glideException?.message}, model=${model}, isFirstResource=$isFirstResource",
                false, "", false, 1, false, null
            )
        }
        // The flag is set last, after the callback, so a later failure or ready call for this
        // listener skips this block.
        if (!resourceHandled.element) {
            imageView.visibility = View.GONE
            uploadResult?.invoke(false)
            resourceHandled.element = true
        }
        // The failure is handled here (the view hidden), so Glide shows no error drawable.
        return true
    }

    override fun onResourceReady(
        resource: Drawable,
        model: Any,
        target: Target<Drawable>,
        dataSource: DataSource,
        isFirstResource: Boolean
    ): Boolean {
        if (AppLogger.printer.shouldPrint(android.util.Log.DEBUG, "ShowOperationHelper", "")) {
            AppLogger.d(
                "ShowOperationHelper",
                "applyGlideFadeIn RequestListener onResourceReady, dataSource=$dataSource, isFirstResource=$isFirstResource, resource=${resource::class.java.simpleName}, resourceBounds=${resource.bounds}, resourceIntrinsicSize=${resource.intrinsicWidth}x${resource.intrinsicHeight}",
                false, "", false, 1, false, null
            )
        }
        // When the flag is already set, for example after an earlier failure or a previous
        // resource, the else branch only logs and the view keeps its current state.
        if (!resourceHandled.element) {
            if (AppLogger.printer.shouldPrint(android.util.Log.DEBUG, "ShowOperationHelper", "")) {
                // 在设置 drawable 之前记录 imageView 状态
                AppLogger.d("ShowOperationHelper", "applyGlideFadeIn before setImageDrawable, " +
                    "imageView visibility=${imageView.visibility}, " +
                    "alpha=${imageView.alpha}, " +
                    "width=${imageView.width}, " +
                    "height=${imageView.height}, " +
                    "isAttachedToWindow=${imageView.isAttachedToWindow}, " +
                    "parent=${imageView.parent?.javaClass?.simpleName}, " +
                    "context=${imageView.context.javaClass.simpleName}, " +
                    "isActivity=${imageView.context is Activity}, " +
                    "isActivityDestroyed=${(imageView.context as? Activity)?.isDestroyed}",
                    false, "", false, 1, false, null)
            }
            // The image is set before onReady runs, so the ready callback sees the drawable
            // already in place.
            imageView.setImageDrawable(resource)
            if (AppLogger.printer.shouldPrint(android.util.Log.DEBUG, "ShowOperationHelper", "")) {
                AppLogger.d("ShowOperationHelper", "applyGlideFadeIn after setImageDrawable, " +
                    "imageView drawable=${imageView.drawable?.javaClass?.simpleName}, " +
                    "imageView visibility=${imageView.visibility}, " +
                    "alpha=${imageView.alpha}",
                    false, "", false, 1, false, null)
            }
            onReady?.invoke(imageView)
            uploadResult?.invoke(true)
            resourceHandled.element = true
        } else {
            if (AppLogger.printer.shouldPrint(android.util.Log.DEBUG, "ShowOperationHelper", "")) {
                AppLogger.d(
                    "ShowOperationHelper",
                    "applyGlideFadeIn RequestListener onResourceReady already handled",
                    false, "", false, 1, false, null
                )
            }
        }
        // The listener shows the image itself, so Glide leaves the target alone.
        return true
    }
}
