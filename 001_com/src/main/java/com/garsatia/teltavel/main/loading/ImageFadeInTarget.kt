/*
 * Puts a drawable delivered by Glide into an ImageView and runs the caller's show and completion
 * callbacks only once per handled-flag holder. Glide calls onResourceReady with each loaded
 * resource. The first call, while the shared AtomicReference is null or false, sets the drawable,
 * runs onViewShown and then onLoadComplete(true), and only then marks the holder true. Any later
 * call for the same holder just sets the drawable again. applyGlideFadeIn builds a new holder for
 * each load, so every load gets its own single success report.
 */
package com.garsatia.teltavel.main.loading

import android.util.Log
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import java.util.concurrent.atomic.AtomicReference
import app.log.AppLogger

/**
 * resourceHandled is three-valued: null and false both mean "not yet shown", and only true ends
 * the first-delivery branch. The caller owns the holder and decides how long it lives.
 */
class ImageFadeInTarget(
    private val resourceHandled: AtomicReference<Boolean?>,
    private val imageView: ImageView,
    private val onViewShown: ((View) -> Unit)?,
    private val onLoadComplete: ((Boolean) -> Unit)?,
) : CustomTarget<Drawable>() {

    override fun onResourceReady(
        resource: Drawable,
        transition: Transition<in Drawable>?,
    ) {
        // The logger is asked first, so the buildString work and the view and bounds reads happen
        // only when debug output is enabled for this tag.
        if (AppLogger.printer.shouldPrint(Log.DEBUG, "ShowOperationHelper", "")) {
            AppLogger.debug(
                "ShowOperationHelper", buildString {
                    append("applyGlideFadeIn CustomTarget onResourceReady, ")
                    append("isHandled=")
                    append(resourceHandled.get())
                    append(", resource=")
                    append(resource.javaClass.simpleName)
                    append(", resourceBounds=")
                    append(resource.bounds)
                    append(", resourceIntrinsicSize=")
                    append(resource.intrinsicWidth)
                    append("x")
                    append(resource.intrinsicHeight)
                }, false, "", false, 1, false, null
            )
        }
        // The first delivery shows the view and reports success; later ones only refresh the drawable
        if (resourceHandled.get() != true) {
            if (AppLogger.printer.shouldPrint(Log.DEBUG, "ShowOperationHelper", "")) {
                AppLogger.debug(
                    "ShowOperationHelper", buildString {
                        append("applyGlideFadeIn CustomTarget before setImageDrawable, ")
                        append("imageView visibility=")
                        append(imageView.visibility)
                        append(", alpha=")
                        append(imageView.alpha)
                        append(", width=")
                        append(imageView.width)
                        append(", height=")
                        append(imageView.height)
                        append(", isAttachedToWindow=")
                        append(imageView.isAttachedToWindow)
                    }, false, "", false, 1, false, null
                )
            }
            // The drawable is set before the callbacks, so a fade-in started from onViewShown
            // animates a view that already holds the image.
            imageView.setImageDrawable(resource)
            if (AppLogger.printer.shouldPrint(Log.DEBUG, "ShowOperationHelper", "")) {
                AppLogger.debug(
                    "ShowOperationHelper",
                    "applyGlideFadeIn CustomTarget after setImageDrawable, " +
                            "imageView drawable=" +
                            "${imageView.drawable?.javaClass?.simpleName}" +
                            ", imageView visibility=" +
                            "${imageView.visibility}" +
                            ", alpha=" +
                            "${imageView.alpha}",
                    false, "", false, 1, false, null
                )
            }
            // Order matters: the view is shown, success is reported, and the flag is set last. A
            // callback that reads the holder therefore still sees it unset.
            onViewShown?.invoke(imageView)
            onLoadComplete?.invoke(true)
            resourceHandled.set(true)
            return
        }
        if (AppLogger.printer.shouldPrint(Log.DEBUG, "ShowOperationHelper", "")) {
            AppLogger.debug(
                "ShowOperationHelper",
                "applyGlideFadeIn CustomTarget ensuring image set, " +
                        "imageView visibility=" +
                        "${imageView.visibility}" +
                        ", alpha=" +
                        "${imageView.alpha}",
                false, "", false, 1, false, null
            )
        }
        // For repeat deliveries to the same holder, the view gets the newer drawable but no
        // callback runs again, so success is reported at most once.
        imageView.setImageDrawable(resource)
    }

    /**
     * Only logs. The view keeps whatever drawable it last received, and the placeholder is not
     * applied.
     */
    override fun onLoadCleared(placeholder: Drawable?) {
        if (AppLogger.printer.shouldPrint(Log.DEBUG, "ShowOperationHelper", "")) {
            AppLogger.debug(
                "ShowOperationHelper",
                "applyGlideFadeIn CustomTarget onLoadCleared, placeholder=" +
                        "${placeholder?.javaClass?.simpleName}",
                false, "", false, 1, false, null
            )
        }
    }

}
