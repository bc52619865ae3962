/*
 * Applies an operation page's two background layers (the full background and the top background)
 * to the views of an AiFlowBinding, then passes the page's liteMask to the toolbar behaviour of a
 * TeltaVelActivity. Each layer's config type selects a path. A colour or gradient is painted
 * directly. An image, a video or a texture asset is handed to a coroutine closure, with a cache
 * file name where one is needed. Image files reach the view through applyGlideFadeIn. A layer that
 * shows successfully is faded in by fadeInView, and only after the fade ends is a result "1"
 * tracked. Config or load failures track result "0". reportBackgroundResult tags the full
 * background as type "2" and the top background as type "1".
 */
package com.garsatia.teltavel.main.loading

import theme.DarkModeUtil
import com.bumptech.glide.Glide
import java.io.File
import java.util.concurrent.atomic.AtomicReference
import kotlin.jvm.internal.Ref
import android.animation.Animator
import android.app.Activity
import android.graphics.drawable.GradientDrawable
import android.util.Log
import android.view.View
import android.widget.ImageView
import androidx.core.view.isVisible
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.oplus.pantanal.ums.aiflow.databinding.AiFlowBinding
import com.oplus.ums.common.env.UmsEnv
import com.oplus.ums.common.track.TrackUtil
import com.oplus.ums.common.utils.ApplicationUtil
import com.garsatia.teltavel.main.TeltaVelActivity
import kotlinx.coroutines.launch
import app.log.AppLogger
import app.pageconfig.ColorConfig
import app.pageconfig.PageConfig
import app.timeslice.isNightTime

/**
 * Has no fields. Instances exist only to be passed into the launched closures, and the colour,
 * fade and tracking helpers live in the companion object.
 */
class ShowOperationHelper {

    /**
     * Needs a non-blank url and a non-null fileSize (zero is accepted here). When both are
     * present, the loading is launched asynchronously in scope and this returns at once. Otherwise
     * the view is hidden and onLoadComplete(false) runs synchronously before returning.
     */
    fun loadImageWithCache(
        scope: LifecycleCoroutineScope,
        imageView: ImageView,
        url: String?,
        fileSize: Int?,
        onViewShown: (View) -> Unit,
        onLoadComplete: (Boolean) -> Unit,
    ) {
        if (!url.isNullOrBlank() && fileSize != null) {
            // Every log call is guarded by shouldPrint, so the message strings are built only when
            // that level is enabled for the tag.
            if (AppLogger.printer.shouldPrint(Log.DEBUG, "ShowOperationHelper", "")) {
                AppLogger.debug("ShowOperationHelper", "loadWithCache url=$url size=$fileSize",
                    false, "", false, 1, false, null)
            }
            // Cache file name is the last path segment without the query
            val name = url.substringAfterLast('/').substringBefore('?')
            // Example: "a/b/banner.png?v=3" becomes "banner.png". A url ending in "/" gives a
            // blank name, which falls back to "image".
            val fileName = if (name.isBlank()) "image" else name
            // The closure receives the file name, size, url, callbacks, view and this helper.
            // Because it runs in the lifecycle scope, it is cancelled when that lifecycle is
            // destroyed.
            scope.launch(
                block = ShowOperationHelperLoadImageWithCacheClosure3(
                    fileName,
                    fileSize,
                    url,
                    onLoadComplete,
                    imageView,
                    this,
                    onViewShown
                )
            )
            return
        }
        if (AppLogger.printer.shouldPrint(Log.WARN, "ShowOperationHelper", "")) {
            AppLogger.warn("ShowOperationHelper", "loadWithCache url config error url=$url size=$fileSize",
                false, "", false, 1, false, null)
        }
        // Hiding the view keeps stale or empty content off screen when the config cannot be
        // loaded.
        imageView.isVisible = false
        onLoadComplete.invoke(false)
    }

    /**
     * Loads the cached image file into the view; the first result shows it (fading in through
     * onReady) and reports true, or hides it and reports false.
     */
    fun applyGlideFadeIn(imageView: ImageView, file: File, onReady: ((View) -> Unit)?, upLoadResult: ((Boolean) -> Unit)?) {
        // The listener and the target get the same view and callbacks but separate fresh state
        // objects (a BooleanRef and an AtomicReference starting at null), so no flag carries over
        // from an earlier load.
        Glide.with(imageView).load(file)
            .listener(GlideFadeInListener(Ref.BooleanRef(), imageView, upLoadResult, onReady))
            .into(ImageFadeInTarget(AtomicReference(null), imageView, onReady, upLoadResult))
    }

    /**
     * Runs three stages in order: the full background, the top background, then the toolbar mask.
     * Each layer's let block ends with return@let on its early exits. That leaves only the lambda,
     * so later stages still run, and because let then yields Unit, the null-config run block is
     * not triggered.
     */
    fun showOperation(
        page: PageConfig,
        binding: AiFlowBinding,
        lifecycleOwner: LifecycleOwner,
    ) {
        if (AppLogger.printer.shouldPrint(Log.DEBUG, "ShowOperationHelper", "")) {
            AppLogger.debug("ShowOperationHelper", "showOperation ", false, "", false, 1, false, null)
        }

        page.bg?.let {
            if (AppLogger.printer.shouldPrint(Log.DEBUG, "ShowOperationHelper", "")) {
                AppLogger.debug("ShowOperationHelper",
                    "showOperationAllBg bgConfig: $it", false, "", false, 1, false, null)
            }

            // A background that is already visible is neither reloaded nor reported again, so
            // calling this repeatedly is harmless for this layer.
            if (binding.bg.isVisible) {
                if (AppLogger.printer.shouldPrint(Log.DEBUG, "ShowOperationHelper", "")) {
                    AppLogger.debug("ShowOperationHelper", "showOperationAllBg operation bg has showed already",
                        false, "", false, 1, false, null)
                }
                return@let
            }
            // On success, this callback fades the view in, then reveals the scrim and tracks ("2",
            // "1"). The report therefore waits for the 250 ms fade to finish.
            val onViewShown: (View) -> Unit = { view ->
                if (AppLogger.printer.shouldPrint(Log.DEBUG, "ShowOperationHelper", "")) {
                    AppLogger.debug("ShowOperationHelper",
                        "showOperationAllBg onViewShown ${view::class.java.simpleName}",
                        false, "", false, 1, false, null)
                }
                fadeInView(view) {
                    binding.bgScrim.isVisible = true
                    reportBackgroundResult("2", "1")
                }
            }
            // Reports only failures. Success is tracked by onViewShown after the fade, which
            // avoids a double report. The colour path never calls this callback.
            val onLoadComplete: (Boolean) -> Unit = { success ->
                if (AppLogger.printer.shouldPrint(Log.DEBUG, "ShowOperationHelper", "")) {
                    AppLogger.debug("ShowOperationHelper", "showOperationAllBg onLoadComplete success=$success",
                        false, "", false, 1, false, null)
                }
                if (!success) {
                    reportBackgroundResult("2", "0")
                }
            }

            // Type 1 is a colour or gradient and type 2 is an image. Any other type is tracked as
            // a failure, and the bg view is left as it is.
            when (it.type) {
                1 -> {
                    applyBackground(it.color, binding.bg, onViewShown)
                }
                2 -> {
                    loadImageWithCache(
                        lifecycleOwner.lifecycleScope,
                        binding.bg,
                        it.bgUrl,
                        it.fileSize,
                        onViewShown,
                        onLoadComplete
                    )
                }
                else -> {
                    reportBackgroundResult("2", "0")
                    if (AppLogger.printer.shouldPrint(Log.INFO, "ShowOperationHelper", "")) {
                        AppLogger.info("ShowOperationHelper", "showOperationAllBg only support color and picture, not support ${it.type}",
                            false, "", false, 1, false, null)
                    }
                }
            }
        } ?: run {
            if (AppLogger.printer.shouldPrint(Log.DEBUG, "ShowOperationHelper", "")) {
                AppLogger.debug("ShowOperationHelper", "showOperationAllBg bgConfig is null",
                    false, "", false, 1, false, null)
            }
            // A missing config hides only the bg view. The scrim's visibility is not changed here.
            binding.bg.isVisible = false
            // bg配置不存在
            reportBackgroundResult("2", "0")
        }

        // Same pattern as the full background, but tracked as type "1". It adds video (3) and
        // texture (5) types on their own views.
        page.topBg?.let { topBgConfig ->
            if (AppLogger.printer.shouldPrint(Log.DEBUG, "ShowOperationHelper", "")) {
                AppLogger.debug("ShowOperationHelper","showOperationTopBg topBgConfig:" +
                            topBgConfig,
                    false, "", false, 1, false, null
                )
            }

            // The top layer counts as already shown if either its image view or its video view is
            // visible.
            if (binding.topBgImage.isVisible || binding.topBgVideo.isVisible) {
                if (AppLogger.printer.shouldPrint(Log.DEBUG, "ShowOperationHelper", "")) {
                    AppLogger.debug("ShowOperationHelper", "showOperationTopBg topBg has showed already",
                        false, "", false, 1, false, null)
                }
                return@let
            }

            val onViewShown: (View) -> Unit = { view ->
                if (AppLogger.printer.shouldPrint(Log.DEBUG, "ShowOperationHelper", "")) {
                    AppLogger.debug("ShowOperationHelper",
                        "showOperationTopBg onViewShown ${view::class.java.simpleName}",
                        false, "", false, 1, false, null)
                }
                fadeInView(view) {
                    reportBackgroundResult("1", "1")
                }
            }
            val onLoadComplete: (Boolean) -> Unit = { success ->
                if (AppLogger.printer.shouldPrint(Log.DEBUG, "ShowOperationHelper", "")) {
                    AppLogger.debug("ShowOperationHelper", "showOperationTopBg onLoadComplete success=$success",
                        false, "", false, 1, false, null)
                }
                if (!success) {
                    reportBackgroundResult("1", "0")
                }
            }
            when (topBgConfig.type) {
                1 -> {
                    applyBackground(topBgConfig.color, binding.topBgImage, onViewShown)
                }
                2 -> {
                    loadImageWithCache(
                        lifecycleOwner.lifecycleScope,
                        binding.topBgImage,
                        topBgConfig.bgUrl,
                        topBgConfig.fileSize,
                        onViewShown,
                        onLoadComplete
                    )
                }
                3 -> {
                    val url = topBgConfig.bgUrl
                    val fileSize = topBgConfig.fileSize
                    if (AppLogger.printer.shouldPrint(Log.DEBUG, "ShowOperationHelper", "")) {
                        AppLogger.debug("ShowOperationHelper", "playVideoWithCache url=$url, size=$fileSize",
                            false, "", false, 1, false, null)
                    }
                    // The video path is stricter than the image path: fileSize must be greater
                    // than 0, so a size of 0 goes straight to onLoadComplete(false).
                    if (!url.isNullOrBlank() && fileSize != null && fileSize > 0) {
                        // The closure gets the lifecycle owner as well as the video view, unlike
                        // the image closures, which get this helper.
                        lifecycleOwner.lifecycleScope.launch(
                            block = ShowOperationHelperPlayVideoWithCacheClosure3(
                                url,
                                fileSize,
                                onLoadComplete,
                                lifecycleOwner,
                                binding.topBgVideo,
                                onViewShown
                            )
                        )
                    } else {
                        if (AppLogger.printer.shouldPrint(Log.WARN, "ShowOperationHelper", "")) {
                            AppLogger.warn("ShowOperationHelper",
                                "playVideoWithCache invalid params, url=$url, size=$fileSize",
                                false, "", false, 1, false, null)
                        }
                        onLoadComplete.invoke(false)
                    }
                }
                // Type 5 has three gates, checked in order: the OS version, then night time
                // together with night mode, then the url and size. Failing any gate hides
                // coeTextureView and reports failure through onLoadComplete.
                5 -> {
                    val scope = lifecycleOwner.lifecycleScope
                    val coeTextureView = binding.coeTextureView
                    if (!ApplicationUtil.isAtLeastOsVersion16Dot1()) {
                        if (AppLogger.printer.shouldPrint(Log.INFO, "ShowOperationHelper", "")) {
                            AppLogger.info("ShowOperationHelper",
                                "loadCoeWithCache hide: OS version below 16.1",
                                false, "", false, 1, false, null)
                        }
                        coeTextureView.isVisible = false
                        onLoadComplete.invoke(false)
                        // Leaves only the top-background block, so the toolbar mask below is still
                        // applied.
                        return@let
                    }
                    // Both must hold. Being in the night time slice while the UI is in light mode
                    // still hides the texture view.
                    if (isNightTime() && DarkModeUtil.isNightMode(coeTextureView.context)) {
                        val url = topBgConfig.bgUrl
                        val fileSize = topBgConfig.fileSize
                        if (!url.isNullOrBlank() && fileSize != null) {
                            if (AppLogger.printer.shouldPrint(Log.DEBUG, "ShowOperationHelper", "")) {
                                AppLogger.debug("ShowOperationHelper", "loadCoeWithCache url=$url size=$fileSize",
                                    false, "", false, 1, false, null)
                            }
                            // Cache file name is the last path segment without the query
                            val name = url.substringAfterLast('/').substringBefore('?')
                            // Same naming rule as the image cache, with "coz" as the fallback when
                            // the url's last segment is blank.
                            val fileName = if (name.isBlank()) "coz" else name
                            scope.launch(
                                block = ShowOperationHelperLoadCoeWithCacheClosure5(
                                    fileName,
                                    fileSize,
                                    url,
                                    onLoadComplete,
                                    coeTextureView,
                                    this,
                                    onViewShown
                                )
                            )
                        } else {
                            if (AppLogger.printer.shouldPrint(Log.WARN, "ShowOperationHelper", "")) {
                                AppLogger.warn("ShowOperationHelper",
                                    "loadCoeWithCache url config error url=$url size=$fileSize",
                                    false, "", false, 1, false, null)
                            }
                            coeTextureView.isVisible = false
                            onLoadComplete.invoke(false)
                        }
                    } else {
                        if (AppLogger.printer.shouldPrint(Log.INFO, "ShowOperationHelper", "")) {
                            AppLogger.info("ShowOperationHelper",
                                "loadCoeWithCache hide in day light mode or not night brief",
                                false, "", false, 1, false, null)
                        }
                        coeTextureView.isVisible = false
                        onLoadComplete.invoke(false)
                    }
                }
                else -> {
                    // An unsupported type is tracked as a failure directly, and none of the top
                    // views are hidden.
                    reportBackgroundResult("1", "0")
                    if (AppLogger.printer.shouldPrint(Log.INFO, "ShowOperationHelper", "")) {
                        AppLogger.info("ShowOperationHelper", "showOperationTopBg only support picture and video, not support ${topBgConfig.type}",
                            false, "", false, 1, false, null)
                    }
                }
            }
        } ?: run {
            if (AppLogger.printer.shouldPrint(Log.DEBUG, "ShowOperationHelper", "")) {
                AppLogger.debug("ShowOperationHelper", "showOperationTopBg topBgConfig is null",
                    false, "", false, 1, false, null)
            }
            // Here the whole top container is hidden. The full-background path hides only its own
            // view.
            binding.topBgContainer.isVisible = false
            reportBackgroundResult("1", "0")
        }

        // The cast is safe: a context that is not an Activity instance yields null, and only the
        // mask step is skipped, since both layers are already handled.
        val activity = binding.root.context as? Activity
        if (activity == null) {
            if (AppLogger.printer.shouldPrint(Log.WARN, "ShowOperationHelper", "")) {
                AppLogger.warn("ShowOperationHelper", "showOperationMask failed to get Activity from context",
                    false, "", false, 1, false, null)
            }
            return
        }

        (activity as? TeltaVelActivity)?.let { teltaVelActivity ->
            teltaVelActivity.toolbarBehavior.apply {
                // The mask config is handed over even when liteMask is null. Activities other than
                // TeltaVelActivity are left unchanged.
                appBarColorConfig = page.liteMask
                backgroundShown = false
            }
        }
    }

    companion object {
        /**
         * solidColor takes precedence over gradientColor. If both are missing (or config is null),
         * an error is logged and the method returns without hiding the view or calling showBg.
         */
        fun applyBackground(config: ColorConfig?, view: View, showBg: (View) -> Unit) {
            if (AppLogger.printer.shouldPrint(Log.DEBUG, "ShowOperationHelper", "")) {
                AppLogger.debug("ShowOperationHelper", "applyColorToView", false, "", false, 1, false, null)
            }

            val solidColor = config?.solidColor
            val gradient = config?.gradientColor
            if (solidColor != null) {
                view.setBackgroundColor(solidColor)
                showBg(view)
                return
            }

            if (gradient == null) {
                if (AppLogger.printer.shouldPrint(Log.ERROR, "ShowOperationHelper", "")) {
                    AppLogger.error("ShowOperationHelper",
                    "applyColorToView, showOperationBg color fail: color=" +
                            "${config?.originColor}",
                        false, "", false, 1, false, null)
                }
                return
            }

            // Only the first gradient layer is used
            val rawLayer = gradient.layers.firstOrNull() ?: run {
                // A gradient with no layers hides the view, and showBg is not called.
                view.isVisible = false
                return
            }
            val colorsList = rawLayer.colors
            if (colorsList.isEmpty()) {
                view.isVisible = false
                return
            } else if (colorsList.size == 1) {
                view.setBackgroundColor(colorsList.first())
                showBg(view)
                return
            }
            val colors = colorsList.toIntArray()
            // Each stop is clamped to the 0..1 range. For example, -0.2 becomes 0.0 and 1.4
            // becomes 1.0.
            val positions = rawLayer.positions?.map { it.toFloat().coerceIn(0f, 1f) }
            val drawable = GradientDrawable(rawLayer.angleDeg, colors).apply {
                gradientType = GradientDrawable.LINEAR_GRADIENT
                // Stops are used only when their count equals the colour count. Three colours with
                // two stops fall back to the drawable's default even spacing.
                if (positions != null && positions.size == colors.size) {
                    setColors(colors, positions.toFloatArray())
                }
            }

            view.background = drawable
            showBg(view)
        }

        /**
         * onShown runs only when the fade ends. If the view is already fully visible, the method
         * returns early and onShown never runs, so callers that track success there report
         * nothing.
         */
        fun fadeInView(view: View, onShown: (() -> Unit)?) {
            if (AppLogger.printer.shouldPrint(Log.DEBUG, "ShowOperationHelper", "")) {
                val msg = buildString {
                    append("fadeInView called, target=")
                    append(view::class.java.simpleName)
                    append(", visibility=")
                    append(view.visibility)
                    append(", alpha=")
                    append(view.alpha)
                    append(", width=")
                    append(view.width)
                    append(", height=")
                    append(view.height)
                    append(", isAttachedToWindow=")
                    append(view.isAttachedToWindow)
                    append(", parent=")
                    append(view.parent?.javaClass?.simpleName)
                }
                AppLogger.debug("ShowOperationHelper", msg, false, "", false, 1, false, null)
            }
            if (view.visibility == View.VISIBLE && view.alpha == 1f) {
                if (AppLogger.printer.shouldPrint(Log.DEBUG, "ShowOperationHelper", "")) {
                    val msg = buildString {
                        append("fadeInView early return: already visible and alpha=1")
                    }
                    AppLogger.debug("ShowOperationHelper", msg, false, "", false, 1, false, null)
                }
                return
            }
            // The alpha is set to 0 before the view becomes visible, so it never flashes at full
            // opacity before the animation starts.
            view.alpha = 0f
            view.visibility = View.VISIBLE

            if (AppLogger.printer.shouldPrint(Log.DEBUG, "ShowOperationHelper", "")) {
                AppLogger.debug(
                    "ShowOperationHelper", buildString {
                        append("fadeInView starting animation, target visibility=")
                        append(view.visibility)
                        append(", alpha=")
                        append(view.alpha)
                    }, false, "", false, 1, false, null)
            }
            // view.animate() returns the view's shared animator, so this setListener replaces any
            // listener attached by an earlier fade on the same view.
            view.animate()
                .alpha(1f)
                .setDuration(250)
                .setListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animation: Animator) {
                        if (AppLogger.printer.shouldPrint(Log.DEBUG, "ShowOperationHelper", "")) {
                            AppLogger.debug(
                                "ShowOperationHelper",
                                "fadeInView onAnimationStart", false, "", false, 1, false, null)
                        }
                    }

                    override fun onAnimationEnd(animation: Animator) {
                        if (AppLogger.printer.shouldPrint(Log.DEBUG, "ShowOperationHelper", "")) {
                            AppLogger.debug(
                                "ShowOperationHelper", buildString {
                                append("fadeInView onAnimationEnd, target visibility=")
                                append(view.visibility)
                                append(", alpha=")
                                append(view.alpha)
                            }, false, "", false, 1, false, null)
                        }
                        // Forcing alpha to 1 leaves the view fully opaque even when the animation
                        // ends without reaching its target, because Animator also calls
                        // onAnimationEnd after a cancel.
                        view.alpha = 1f
                        onShown?.invoke()
                    }

                    override fun onAnimationCancel(animation: Animator) {
                        if (AppLogger.printer.shouldPrint(Log.ERROR, "ShowOperationHelper", "")) {
                            AppLogger.error(
                                "ShowOperationHelper",
                                "fadeInView onAnimationCancel", false, "", false, 1, false, null)
                        }
                    }

                    override fun onAnimationRepeat(animation: Animator) {}
                })
                .start()
        }

        /**
         * Uploads the "brief_background_show_result" event with result, type and a millisecond
         * timestamp string. This class passes "1" or "0" as the result and "1" (top) or "2" (full)
         * as the type.
         */
        fun reportBackgroundResult(type: String, result: String) {
            val context = UmsEnv.applicationContext
            val timestamp = System.currentTimeMillis().toString()
            val map = mapOf("result" to result, "type" to type, "timestamp" to timestamp)
            TrackUtil.uploadTrackIO(context, "brief_background_show_result", map)
        }
    }
}
