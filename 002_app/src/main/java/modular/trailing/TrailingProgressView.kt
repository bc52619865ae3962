/*
 * Shows a trailing-aligned progress bar with an optional icon, built from the components with ids
 * D12 (icon) and D13 (progress). buildView inflates the binding once and registers for always-on
 * updates, then each buildLayout call runs updateProgress. updateProgress picks out the two
 * components and passes them to applyProgressData. applyProgressData redraws the bar or rebinds
 * the icon only when CompareHelper reports new data. currentImage links bindImage to
 * onAlwaysOnStateChanged: it holds the last WebP image so that image can be reloaded when the
 * always-on state changes.
 */
package modular.trailing

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import app.card.Logger2
import app.card.GallaVel
import app.display.CompareHelper
import app.display.ViewDataUtils as ImageUtils
import app.ui.base.Alignment
import app.ui.base.pxToDp
import app.ui.base.ModularBase
import app.ui.binding.CuteProgressBinding
import com.oplus.ule.lite.components.Component as BaseComponent
import com.oplus.ule.lite.components.ImageComponent
import com.oplus.ule.lite.components.LottieComponent
import com.oplus.ule.lite.components.PictureData
import com.oplus.ule.lite.components.ProgressComponent
import com.oplus.ule.lite.customview.CustomProgressView.HorizontalIconCuteProgressView

class TrailingProgressView(context: Context, moduleId: Long, entrance: GallaVel.CardEntrance) :
    ModularBase(context, moduleId, entrance), GallaVel.AlwaysOnListener {
    private var TAG: String = "ModularTrailingProgress"
    /**
     * Stays true only during the first buildView, so only that first render passes true to
     * updateProgress.
     */
    private var firstLoad = true
    private val defaultSize = 8.pxToDp(context).toInt()
    private lateinit var binding: CuteProgressBinding
    /**
     * Non-null only while the bound icon is a WebP image, and bindLottie clears it.
     */
    private var currentImage: ImageComponent? = null

    init {
        TAG += "." + entrance + moduleId
    }

    override fun buildLayout(componentList: List<BaseComponent>, allComponent: SparseArray<BaseComponent>) {
        Logger2.debug(TAG) { "[" + engine.cardData.cardEntrance + "] updateView" }
        allComponents = allComponent
        updateProgress(componentList)
    }

    override fun buildView(
        componentList: List<BaseComponent>,
        allComponent: SparseArray<BaseComponent>
    ): View {
        // The guard makes inflation, animation setup and listener registration happen once, even
        // when buildView runs many times.
        if (!this::binding.isInitialized) {
            binding = CuteProgressBinding.inflate(LayoutInflater.from(context))
            binding.progressView.setProgressBarAnimation(commonRefreshAnimation)
            engine.host.addAodListener(this)
        }
        buildLayout(componentList, allComponent)
        bindRootView(binding.root)
        // Cleared only after the first layout, so later buildLayout calls render as updates.
        firstLoad = false
        return binding.root
    }

    private fun updateProgress(componentList: List<BaseComponent>) {
        // Reads the first element without a check, so the list must not be empty.
        canStartAnimation = componentList[0].isFirstLoad()
        Logger2.debug(TAG) { "isFirstLoad = " + canStartAnimation }
        val pictureData = PictureData()
        var progressComponent: ProgressComponent? = null
        for (component in componentList) {
            val id = component.id
            val type = component.type
            // Components missing an id or type are logged and skipped, so they can never count as
            // D12 or D13.
            if (TextUtils.isEmpty(id) || TextUtils.isEmpty(
                    type
                )
            ) {
                Logger2.error(TAG, { "error child  =" }, component)
                continue
            }
            // D12 fills pictureData whatever its type, while D13 must also have the type
            // "progress"; if a duplicate id appears, the later D13 replaces the earlier one.
            if (id == "D12") {
                pictureData.setComponent(component)
                Logger2.debug(TAG) { "pictureInfoD12 = $component" }
            } else if (id == "D13"
                && type == "progress"
            ) {
                progressComponent = component as ProgressComponent
                Logger2.debug(TAG) { "progressInfoD13Required = $component" }
            }
        }
        binding.progressView.bindProgress(
            context,
            progressComponent,
            engine,
            moduleId,
            pictureData.imageData,
            pictureData.lottieData
        )
        val progressView = binding.progressView
        // 此处直接调用 applyProgressData，由方法内部统一兜底
        applyProgressData(progressView, progressComponent, pictureData.imageData, pictureData.lottieData)
    }

    private fun applyProgressData(
        view: HorizontalIconCuteProgressView,
        progressData: ProgressComponent?,
        imageData: ImageComponent?,
        lottieData: LottieComponent?
    ) {
        // Without a D13 component nothing is updated or hidden.
        if (progressData == null) {
            Logger2.warn(TAG, "setProgressData: progressData is null")
            return
        }
        // 未传 D12 时，隐藏图标占位
        if (imageData == null && lottieData == null) {
            Logger2.debug(TAG) { "no D12 component" }
            binding.progressView.mLottie?.visibility = View.GONE
        }
        // The flag is true when the icon's data changed, and that true value is what allows
        // the icon to be rebound below.
        val iconDataChanged = imageData != null && !CompareHelper.isDataUnchanged(view.mLottie, imageData, engine)
        // Lottie icon data goes through the same comparison as image data, checked against the
        // same mLottie view.
        val iconLottieDataChanged = lottieData != null && !CompareHelper.isDataUnchanged(view.mLottie, lottieData, engine)
        setProgressLottieData(view, lottieData)

        setProgressData(view, progressData)
        // Because && binds tighter than ||, this runs when a non-negative percent is not yet
        // shown, or when either icon changed; for example, percent -1 with a changed image still
        // redraws.
        if (progressData.percent >= 0 && !CompareHelper.isAlreadyShown(view, progressData) || iconDataChanged || iconLottieDataChanged) {
            // Tags the view with this data, which CompareHelper checks on later calls to skip
            // unchanged redraws.
            CompareHelper.applyComponentTags(view, progressData)
            // The indicator image counts as present only for a visible image component with a
            // non-empty value.
            if (imageData == null || !imageData.isVisible) {
                view.setIsIndicatorImageExist(false)
            } else {
                val imageUrl: String = imageData.value
                if (!TextUtils.isEmpty(imageUrl)) {
                    view.setIsIndicatorImageExist(true)
                } else {
                    view.setIsIndicatorImageExist(false)
                }
            }
            view.updateProgress(
                progressData.step, progressData.currentStep, progressData.percent.toInt(), getColor(progressData.color),
                getColor(progressData.bgColor), progressData.textUnselectedColor, progressData.textColor,
                progressData.haloColor, firstLoad, progressData.nodeLabels
            )
            // Image takes priority: a Lottie icon is bound only when no visible, changed image was
            // bound.
            if (imageData != null && imageData.isVisible && iconDataChanged) {
                bindImage(imageData, view)
            } else if (lottieData != null && lottieData.isVisible && iconLottieDataChanged) {
                bindLottie(lottieData, view)
            }
        }
        // Runs even when no redraw happened, so hiding an icon always takes effect; INVISIBLE
        // keeps the icon's space, unlike GONE above.
        if (imageData != null && !imageData.isVisible) {
            view.mLottie?.visibility = View.INVISIBLE
            CompareHelper.applyComponentTags(view.mLottie, imageData)
        } else if (lottieData != null && !lottieData.isVisible) {
            view.mLottie?.visibility = View.INVISIBLE
            CompareHelper.applyComponentTags(view.mLottie, lottieData)
        }
    }

    private fun bindImage(imageData: ImageComponent, view: HorizontalIconCuteProgressView) {
        // 保存当前图片数据（仅当为 WebP 时持续刷新）
        currentImage = if (ImageUtils.isWebp(imageData.value)) imageData else null
        Logger2.debug(TAG) { "setProgressImage = $imageData" }
        // The callback keeps this view and image, so the loaded icon goes to the view that asked
        // for it.
        ImageUtils.loadImageData(engine, imageData, ProgressImageCallback(view, imageData))
    }

    private inner class ProgressImageCallback
        (
        private val view: HorizontalIconCuteProgressView,
        private val imageData: ImageComponent
    ) : ImageUtils.DrawableCallback {
        override fun onDrawableLoaded(drawable: Drawable?) {
            view.setDrawableIcon(drawable, imageData)
        }

        override fun onBitmapLoaded(bitmap: Bitmap?) {
            Logger2.debug(TAG) {
                "setProgressImage = " + (bitmap?.getWidth()) + "x" + (bitmap?.getHeight())
            }
            view.setBitmapIcon(bitmap, imageData)
        }
    }

    private fun bindLottie(lottieData: LottieComponent, view: HorizontalIconCuteProgressView) {
        Logger2.debug(TAG) { "setProgressLottie = $lottieData" }
        currentImage = null
        // Only non-empty values ending in ".json" are passed on, so any other value leaves the
        // icon view unchanged.
        if (!TextUtils.isEmpty(lottieData.value) && lottieData.value.endsWith(".json")) {
            view.setLottieIcon(engine, lottieData, canStartAnimation)
        }
    }

    override fun onAlwaysOnStateChanged(isAlwaysOnState: Boolean?) {
        Logger2.info(TAG) { "onAlwaysOnStateChanged:$isAlwaysOnState, webpImage:$currentImage" }

        // With no WebP image bound, an always-on change does nothing.
        currentImage?.let {
            ImageUtils.loadImageData(engine, it, object : ImageUtils.DrawableCallback {
                override fun onDrawableLoaded(drawable: Drawable?) {
                    // Reads currentImage when the load finishes, which may differ from the image
                    // that started the load if a rebind happened meanwhile.
                    binding.progressView.setDrawableIcon(drawable, currentImage)
                }

                override fun onBitmapLoaded(bitmap: Bitmap?) {
                    binding.progressView.setBitmapIcon(bitmap, currentImage)
                }
            })
        }
    }

    override fun getAlignment(): Alignment {
        return Alignment.Trailing
    }

    override fun getDefaultRootPadding(): Int {
        val trailingOffset = trailingOffset
        // A null trailingOffset falls back to defaultSize, the value 8 converted once at
        // construction.
        var offset = trailingOffset?.pxToDp(context)
        return (offset ?: (defaultSize.toFloat())).toInt()
    }

    override fun getDefaultPadding(): IntArray {
        // The same converted value goes in the first and third entries, and zero in the other two.
        val padding = 16.pxToDp(context).toInt()
        return intArrayOf(padding, 0, padding, 0)
    }
}
