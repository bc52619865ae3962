/*
 * Turns a parsed component list into a StatusBarCapsuleData for the status-bar capsule and
 * computes its layout sizes. processDisplayModel parses the components and loads icons, background
 * effect, bubble, titles and the COE engine, reusing any part of currentDisplayModel whose key is
 * unchanged. updateDisplayModel then derives paddings, icon and text widths and the clamped
 * capsule width, and flags parts whose width changed for refresh. Setters such as setCameraWidth,
 * setMaxHeight, setDisplayMode, setMaskSensitiveInformation and the scale callbacks change layout
 * state. When a current model has been stored through setDisplayModel, they resize it in place and
 * return it; otherwise they return null.
 */
package app.capsule

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Build
import android.text.TextUtils
import app.card.CardEngine
import app.card.DeviceType2
import app.card.Logger2
import app.card.ViewStyleUtils
import app.display.getCapsuleMaxWidth
import app.display.getCapsuleMinWidth
import app.display.getDisplayMode
import app.display.isBlockViewUpdate
import app.display.isCapsuleDisplayBlank
import app.display.isMaskSensitiveInformation
import app.image.loader.ImageLoader
import app.image.loader.LottieLoader
import app.model.AbstractDisplayModel
import app.widget.card.CapsuleEngine
import com.oplus.ule.lite.components.Component
import com.oplus.ule.lite.components.ImageComponent
import com.oplus.ule.lite.components.LottieComponent
import com.oplus.ule.lite.components.TextComponent
import com.oplus.ule.lite.components.WidgetComponent
import display.model.ImageDisplayModel
import display.model.LottieDisplayModel
import display.model.TextDisplayModel
import display.model.WidgetIcon
import kotlin.coroutines.resume
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

/**
 * 胶囊数据模型：解析组件列表，加载图片、Lottie 与 COZ 资源，并计算胶囊各部分尺寸。
 */
class CapsuleModel(private val context: Context, private val cardEngine: CardEngine) :
    AbstractDisplayModel<StatusBarCapsuleData>() {
    private companion object

    /**
     * Rebuilt on every access, so each log line carries the host instance id and this object's
     * identity hash.
     */
    private val TAG: String
        get() = "CapsuleView${cardEngine.host.instanceId}_Model_${System.identityHashCode(this)}"

    /** 当前显示的数据 */
    @Volatile
    private var currentDisplayModel: StatusBarCapsuleData? = null

    /** 阻塞期间等待显示的数据 */
    @Volatile
    private var nextDisplayModel: StatusBarCapsuleData? = null
    /**
     * Set from isEnhancedCapsule at the end of every processDisplayModel call and only read
     * through isBlockViewUpdate.
     */
    private var blockViewUpdate = false
    /**
     * Stored by setPaused and read by getIsPaused; no logic in this class branches on it.
     */
    private var paused = false
    /**
     * Becomes true on the first setMaxHeight call, even for the stretch category, or through
     * restoreParameters; it feeds isImmediateExpandable.
     */
    private var expanded = false

    /** 胶囊高度，变化时按默认高度重新计算缩放比例 */
    private var capsuleHeight = 0
        set(value) {
            // Equal values return early, so scale is neither recomputed nor logged.
            if (field == value) {
                return
            }
            field = value
            // In stretch mode the height is stored but scale is kept, because dpToPx ignores scale
            // there anyway.
            if (isStretchMode) {
                return
            }
            // Scale is the ratio to the 30dp default. If 30dp is 90px, a height of 108px gives
            // scale 1.2, which every later dpToPx call then uses.
            val currentScale = value.toFloat() / ViewStyleUtils.dpToPx(context, 30f)
            Logger2.debug(TAG) { "setCapsuleHeight current scale = $currentScale, pre scale: $scale, capsule height: $value" }
            scale = currentScale
        }
    /**
     * Both stay null until their first callback. A height is derived from them only once both have
     * been set.
     */
    private var heightScale: Float? = null
    private var widthScale: Float? = null

    /** 缩放比例，默认 1 */
    var scale = 1f
        private set

    /**
     * Starts as CAPSULE unless the category is "stretch". Only setDisplayMode and
     * restoreParameters change it later, and it takes effect only for the stretch category,
     * through isStretchMode.
     */
    private var displayMode: DisplayMode = DisplayMode.CAPSULE
    private val componentParser = ComponentParser(cardEngine.host.instanceId)
    /**
     * Never attached to a screen here; its title and subtitle views serve only as text measurers
     * in measureTextWidth.
     */
    private val capsuleView: CapsuleView3 by lazy { CapsuleView3(context) }

    /** 是否遮罩敏感信息 */
    private var maskSensitiveInformation = false

    /** 是否为角落挖孔屏 */
    private var hasCornerCutout = false
    /**
     * Pixel width of the blank left for the camera in the middle of the capsule. It is 0 on
     * corner-cutout devices and is subtracted from the space each side's text may use.
     */
    private var cameraWidth = 0
    /**
     * Gates the height floor in calcCapsuleHeight and the scale-derived height in the scale
     * callbacks.
     */
    private var isImmediateCardType = false
    /**
     * When true, adjustWidthForDrawable keeps image icons at the base square width.
     */
    private var isMedia = false
    private var category: String? = null
    /**
     * Created on first use; loadDrawable calls it without a target view.
     */
    private val primaryModel: ImageLoader by lazy {
        ImageLoader(cardEngine, cardEngine.host.cardInfo.cardEntrance.name, cardEngine.host.instanceId)
    }
    /**
     * Created on first use to build Lottie compositions in processAnimationData.
     */
    private val secondaryModel: LottieLoader by lazy {
        LottieLoader(cardEngine, cardEngine.host.cardInfo.cardEntrance.name, cardEngine.host.instanceId)
    }

    /**
     * Runs after the fields above are initialized, so scale is still 1 and category is still null
     * here. isStretchMode is therefore false for the cameraWidth and capsuleHeight assignments
     * below.
     */
    init {
        // Corner-cutout detection applies only to devices that are neither tablets nor foldables;
        // the others keep hasCornerCutout false.
        if (!DeviceType2.isTablet() && !DeviceType2.isFoldable()) {
            hasCornerCutout = DeviceType2.hasCornerCutout()
            Logger2.debug(TAG) { "hasCornerCutout: $hasCornerCutout" }
        }
        // With scale still 1, this is plain 20dp in pixels.
        cameraWidth = if (hasCornerCutout) 0 else dpToPx(20f)
        // Assigning through the setter computes scale = 1 for the default 30dp height.
        capsuleHeight = ViewStyleUtils.dpToPx(context, 30f)
        maskSensitiveInformation = cardEngine.cardData.isMaskSensitiveInformation()
        category = cardEngine.cardData.category
        // Both "media" and "media2" count as media cards.
        isMedia = TextUtils.equals("media", category) || TextUtils.equals("media2", category)
        isImmediateCardType = "immediate" == cardEngine.cardFrontend.cardType
        componentParser.setTemplateCategory(category)
        // Only the "stretch" category starts in STRETCH mode. Other categories can never use it,
        // because isStretchMode also checks the category.
        if ("stretch" == category) {
            displayMode = DisplayMode.STRETCH
        }
        Logger2.debug(TAG) { "CapsuleModel init: notifyCanStartAnimation=${cardEngine.host.canStartAnimation}, blockViewUpdate=${cardEngine.cardData.isBlockViewUpdate()}, maskSensitiveInformation=${maskSensitiveInformation}, capsuleDisplayBlank=${cardEngine.cardData.isCapsuleDisplayBlank()}, isImmediateCardType=${isImmediateCardType}, displayMode=${cardEngine.cardData.getDisplayMode()}, category=${category}" }
    }

    /**
     * Zero short-circuits to 0. Otherwise the conversion receives the current scale, or 1 in
     * stretch mode, so stretch layout does not follow capsule height changes.
     */
    fun dpToPx(dp: Float): Int {
        if (dp == 0f) {
            return 0
        }
        return ViewStyleUtils.dpToPxScaled(context, dp, if (isStretchMode) 1f else scale)
    }

    fun getIsPaused(): Boolean {
        return paused
    }

    fun setPaused(isPaused: Boolean) {
        paused = isPaused
    }

    fun isBlockViewUpdate(): Boolean {
        return blockViewUpdate
    }

    /**
     * Returns data stored with setDisplayModel(isNext = true); it is cleared whenever a current
     * model is set.
     */
    fun getPendingDisplayModel(): StatusBarCapsuleData? {
        return nextDisplayModel
    }

    /** 非圆形图片按宽高比调整图标宽度，媒体卡片不调整 */
    private fun adjustWidthForDrawable(
        iconData: ImageDisplayModel?,
        isCircle: Boolean,
        spacing: Int,
        maxWidth: Int
    ): Int {
        // Media cards and circular icons keep the base square width.
        if (isMedia || isCircle) {
            return spacing
        }
        // On always-on display the AOD-specific drawable is preferred, falling back to the normal
        // one.
        val drawable: Drawable? = if (cardEngine.host.isAlwaysOnDisplay) {
            iconData?.aodStaticDrawable ?: iconData?.drawable
        } else {
            iconData?.drawable
        }
        // Missing drawables, zero dimensions and square images keep the base width, which also
        // keeps the division below away from a zero height.
        if (drawable == null || drawable.intrinsicWidth == 0 || drawable.intrinsicHeight == 0 || drawable.intrinsicWidth == drawable.intrinsicHeight) {
            return spacing
        }
        // Width follows the aspect ratio at the base height, capped at maxWidth and never below
        // spacing. A 200x100 drawable with spacing 60 gives 120, cut to 108 if maxWidth is 108. A
        // 50x100 drawable gives 30, raised back to 60.
        return Math.max(minOf(Math.ceil(drawable.intrinsicWidth.toDouble() * (spacing.toDouble() / drawable.intrinsicHeight)).toInt(), maxWidth), spacing)
    }

    /** 非圆形 Lottie 按动画边界的宽高比调整图标宽度 */
    private fun adjustWidthForRect(
        lottieData: LottieDisplayModel?,
        isCircle: Boolean,
        spacing: Int,
        maxWidth: Int
    ): Int {
        // Unlike images, Lottie icons are widened on media cards too; only a circular shape skips
        // it.
        if (isCircle) {
            return spacing
        }
        val bounds = lottieData?.composition?.bounds
        if (bounds == null || bounds.height() == 0 || bounds.width() == 0 || bounds.width() == bounds.height()) {
            return spacing
        }
        // Same rule as for drawables, using the composition bounds: bounds of 300x100 at spacing
        // 60 give 180 before the maxWidth cap.
        return Math.max(minOf(Math.ceil(bounds.width().toDouble() * (spacing.toDouble() / bounds.height())).toInt(), maxWidth), spacing)
    }

    /** 胶囊高度：拉伸模式固定 48dp，意图卡片未展开时不低于默认高度 */
    private fun calcCapsuleHeight(): Int {
        // Stretch mode ignores capsuleHeight and uses 48dp. Immediate cards that are not expanded
        // are floored at the unscaled 30dp.
        return if (isStretchMode) {
            dpToPx(48f)
        } else if (isImmediateCardType && !isImmediateExpandable) {
            Math.max(capsuleHeight, ViewStyleUtils.dpToPx(context, 30f))
        } else {
            capsuleHeight
        }
    }

    private fun maxCapsuleWidth(): Int {
        // A negative value from card data selects a default: 230dp in stretch mode, 202dp without
        // a corner cutout, 168dp with one. All of these use the unscaled conversion, so the
        // capsule bounds do not follow scale.
        val maxWidth = cardEngine.cardData.getCapsuleMaxWidth()
        return if (maxWidth >= 0) {
            ViewStyleUtils.dpToPx(context, maxWidth.toFloat())
        } else if (isStretchMode) {
            ViewStyleUtils.dpToPx(context, 230f)
        } else if (!hasCornerCutout) {
            ViewStyleUtils.dpToPx(context, 202f)
        } else {
            ViewStyleUtils.dpToPx(context, 168f)
        }
    }

    private fun minCapsuleWidth(): Int {
        // Same selection as maxCapsuleWidth, with defaults of 180dp, 100dp and 80dp.
        val minWidth = cardEngine.cardData.getCapsuleMinWidth()
        return if (minWidth >= 0) {
            ViewStyleUtils.dpToPx(context, minWidth.toFloat())
        } else if (isStretchMode) {
            ViewStyleUtils.dpToPx(context, 180f)
        } else if (!hasCornerCutout) {
            ViewStyleUtils.dpToPx(context, 100f)
        } else {
            ViewStyleUtils.dpToPx(context, 80f)
        }
    }

    /** 加载图片资源，路径为空时返回 null */
    private suspend fun loadDrawable(imagePath: String, width: Int, height: Int): Drawable? =
        suspendCancellableCoroutine { continuation ->
            if (imagePath.isEmpty()) {
                // An empty path resumes at once with null and never reaches the loader.
                continuation.resume(null)
            } else {
                // The coroutine stays suspended until one of the two callbacks runs. Success
                // resumes with the drawable and failure resumes with null.
                primaryModel.loadImageWithoutView(
                    imagePath,
                    width,
                    height,
                    { _, drawable -> continuation.resume(drawable) },
                    { continuation.resume(null) }
                )
            }
        }

    /** 先尝试主路径，结果为 null 时再尝试备用路径 */
    private suspend fun loadDrawableWithFallback(
        primaryPath: String,
        fallbackPath: String?,
        width: Int,
        height: Int
    ): Drawable? {
        val drawable = loadDrawable(primaryPath, width, height)
        // The fallback path is tried only when the first load gives null and the fallback is
        // non-empty; callers pass alt text here.
        return if (drawable == null && fallbackPath != null && fallbackPath.isNotEmpty()) {
            loadDrawable(fallbackPath, width, height)
        } else {
            drawable
        }
    }

    /**
     * value is in dp unless forceSet is true, in which case it is taken as pixels. Returns null on
     * corner-cutout devices, when the width is unchanged, or when no current model exists.
     * Otherwise the current model is resized in place and returned.
     */
    fun setCameraWidth(value: Float, forceSet: Boolean = false): StatusBarCapsuleData? {
        if (hasCornerCutout) {
            return null
        }
        val newCameraWidth = if (forceSet) value.toInt() else dpToPx(value)
        Logger2.debug(TAG) { "updateCapsuleMiddleBlankWidth: $newCameraWidth, this.cameraWidth=$cameraWidth" }
        if (cameraWidth == newCameraWidth) {
            return null
        }
        cameraWidth = newCameraWidth
        // The new width is kept even without a model, so the next updateDisplayModel call uses it.
        val currentModel = getCurrentDisplayModel() ?: return null
        updateDisplayModel(currentModel)
        return currentModel
    }

    fun restoreParameters(parameter: StatusBarCapsuleData.Parameter) {
        Logger2.info(TAG) { "restoreParameters:, $parameter" }
        // This goes through the capsuleHeight setter, so scale is recomputed too. The setter's
        // stretch check sees the display mode in effect before displayMode is restored below.
        capsuleHeight = parameter.preHeight
        cameraWidth = parameter.preCameraWidth
        expanded = parameter.isSetMaxHeight
        displayMode = parameter.displayMode
    }

    /**
     * Snapshot of camera width, expansion flag and display mode, read back by restoreParameters.
     */
    val restoreParams: StatusBarCapsuleData.Parameter
        get() = StatusBarCapsuleData.Parameter(
            preCameraWidth = cameraWidth,
            isSetMaxHeight = expanded,
            displayMode = displayMode
        )

    /** 图标基础宽度；拉伸模式下大尺寸图标更宽 */
    private fun getIconSpacing(iconData: StatusBarCapsuleData.Icon?): Int {
        // No icon takes no width.
        if (iconData == null) {
            return 0
        }
        // Stretch mode uses 36dp for an "lg" expandedSize and 24dp otherwise; capsule mode always
        // uses 20dp. All three values go through dpToPx, so the capsule value follows scale.
        return if (isStretchMode) {
            if ("lg" == iconData.expandedSize) dpToPx(36f) else dpToPx(24f)
        } else {
            dpToPx(20f)
        }
    }

    /** 图标的最大可用宽度 */
    private fun getSideSpacing(contentType: LayoutType?): Int {
        // LayoutType.A lets the icon grow up to 72dp; every other type caps it at 36dp.
        return if (contentType == LayoutType.A) dpToPx(72f) else dpToPx(36f)
    }

    /**
     * Recomputed on each access, so it follows scale. The width sum uses it twice, and each side's
     * text limit subtracts it once.
     */
    private val gapWidth: Int
        get() = dpToPx(4f)

    /** 遮罩敏感信息且有隐私文本时返回隐私文本，否则返回原始文字 */
    private fun getTextValue(titleData: TextDisplayModel?): String? {
        if (titleData == null) {
            return null
        }
        val charSequence = titleData.charSequence
        // A null or empty charSequence falls back to value.
        val text = if (charSequence == null || charSequence.length == 0) titleData.value else titleData.charSequence.toString()
        val sensitiveInfo = titleData.privacyData
        // Privacy text replaces the text only when masking is on and the privacy text is
        // non-empty.
        return if (maskSensitiveInformation && sensitiveInfo.length > 0) sensitiveInfo else text
    }

    /** 按布局类型返回文字块额外占用的间距 */
    private fun getBlankSpacing(isLeftSide: Boolean, contentType: LayoutType?): Int {
        // Type B gets 2dp on either side. AB gets 4dp on the left and 6dp on the right, BA gets
        // 6dp on the left and 4dp on the right, and every other type gets 0.
        if (contentType == LayoutType.B) {
            return dpToPx(2f)
        }
        return when (contentType) {
            LayoutType.AB -> if (isLeftSide) dpToPx(4f) else dpToPx(4f) + dpToPx(2f)
            LayoutType.BA -> if (isLeftSide) dpToPx(4f) + dpToPx(2f) else dpToPx(4f)
            else -> 0
        }
    }

    /** 构建文字数据 key，用于判断内容是否变化 */
    private fun buildDataKey(titleModel: TextComponent, subTitleModel: TextComponent?, isLeftSide: Boolean, componentData: ComponentData): String {
        // The key joins the full descriptions of title and subtitle with that side's alignment and
        // reversed flag. A change in any of them makes processButtonData rebuild the title.
        val keyPart1 = subTitleModel?.let { titleModel.describeFull() + it.describeFull() } ?: titleModel.describeFull()
        return keyPart1 + if (isLeftSide) "${componentData.leadingTextAlignment}${componentData.leadingTextLayoutReversed}" else "${componentData.trailingTextAlignment}${componentData.trailingTextLayoutReversed}"
    }

    /** 测量主标题和副标题的宽度，取较大值 */
    private fun measureTextWidth(titleData: StatusBarCapsuleData.Title?, maxTextWidth: Int): Int {
        // No main title means zero text width.
        val mainTitleData = titleData?.mainTitle ?: return 0
        val maskedText = getTextValue(mainTitleData)
        val subTitleText = getTextValue(titleData.subTitle)
        var textWidth = 0
        var subTextWidth = 0
        if (maskedText != null && maskedText.isNotEmpty()) {
            // The shared view is reconfigured with font size, fixed-width flag and limit before
            // each measurement. The default font size is 14 in stretch mode and 12 otherwise.
            capsuleView.titleView.apply {
                this.setSize(mainTitleData.fontSize?.toFloat() ?: if (isStretchMode) 14f else 12f)
                this.setNumberFixedWidth(titleData.numberFixedWidth)
                this.setMaxAvailableWidth(maxTextWidth)
                // The result is clamped to maxTextWidth even if the view reports more.
                textWidth = minOf(this.measureTextWidth(maskedText, titleData.numberFixedWidth, maxTextWidth).toInt(), maxTextWidth)
            }
        }
        if (subTitleText != null && subTitleText.isNotEmpty()) {
            capsuleView.subTitleView.apply {
                // The subtitle font defaults to 8 in both modes.
                this.setSize(titleData.subTitle?.fontSize?.toFloat() ?: 8f)
                this.setNumberFixedWidth(titleData.numberFixedWidth)
                this.setMaxAvailableWidth(maxTextWidth)
                subTextWidth = minOf(this.measureTextWidth(subTitleText, titleData.numberFixedWidth, maxTextWidth).toInt(), maxTextWidth)
            }
        }
        // The wider of the two lines decides the text block width.
        return maxOf(textWidth, subTextWidth)
    }

    fun getCurrentDisplayModel(): StatusBarCapsuleData? {
        return currentDisplayModel
    }

    /**
     * Marks the capsule expanded before any check, so even an ignored call changes
     * isImmediateExpandable and therefore calcCapsuleHeight. The stretch category returns null
     * without resizing.
     */
    fun setMaxHeight(height: Int): StatusBarCapsuleData? {
        Logger2.debug(TAG) { "setMaxHeight: $height, capsuleHeight=${calcCapsuleHeight()}, templateCategory=$category" }
        expanded = true
        if ("stretch" == category) {
            return null
        }
        // Only a positive height that differs from the current effective height is applied. The
        // current model then has its icons and titles flagged for refresh and is resized.
        if (height > 0 && height != calcCapsuleHeight()) {
            capsuleHeight = height
            val currentModel = getCurrentDisplayModel() ?: return null
            updateDisplayFlags(true, true)
            updateDisplayModel(currentModel)
            return currentModel
        }
        return null
    }

    /**
     * Both scale values must be known. Only immediate "modular" cards that are not expanded derive
     * a height from them.
     */
    fun onWidthScaleChanged(value: Float): StatusBarCapsuleData? {
        widthScale = value
        heightScale ?: return null
        if (isImmediateCardType && "modular" == category && !isImmediateExpandable) {
            // Height in dp is widthScale + 2 * heightScale, floored at 30: widthScale 10 and
            // heightScale 12 give 34dp. It is converted with the current scale, and assigning it
            // to capsuleHeight then recomputes scale.
            val newCapsuleHeight = dpToPx(Math.max(widthScale!! + heightScale!! * 2.0f, 30f))
            if (calcCapsuleHeight() != newCapsuleHeight) {
                capsuleHeight = newCapsuleHeight
                val currentModel = getCurrentDisplayModel() ?: return null
                updateDisplayFlags(true, true)
                updateDisplayModel(currentModel)
                return currentModel
            }
        }
        return null
    }

    /**
     * Mirrors onWidthScaleChanged with the roles swapped; whichever value arrives second triggers
     * the computation.
     */
    fun onHeightScaleChanged(value: Float): StatusBarCapsuleData? {
        heightScale = value
        widthScale ?: return null
        if (isImmediateCardType && "modular" == category && !isImmediateExpandable) {
            val newCapsuleHeight = dpToPx(Math.max(widthScale!! + heightScale!! * 2.0f, 30f))
            if (calcCapsuleHeight() != newCapsuleHeight) {
                capsuleHeight = newCapsuleHeight
                val currentModel = getCurrentDisplayModel() ?: return null
                updateDisplayFlags(true, true)
                updateDisplayModel(currentModel)
                return currentModel
            }
        }
        return null
    }

    /**
     * A pending model (isNext) leaves the current one untouched, while storing a current model
     * clears any pending one.
     */
    fun setDisplayModel(data: StatusBarCapsuleData, isNext: Boolean = false) {
        if (isNext) {
            nextDisplayModel = data
        } else {
            currentDisplayModel = data
            nextDisplayModel = null
        }
    }

    /**
     * Icons take isRefresh and titles take isChanged; bubble and background effect are always
     * cleared. The isStretchMode parameter only decides whether the titles' stretch flag is copied
     * from the property of the same name.
     */
    fun updateDisplayFlags(isRefresh: Boolean = false, isChanged: Boolean = false, isStretchMode: Boolean = false) {
        val currentModel = getCurrentDisplayModel() ?: return
        currentModel.iconA?.refresh = isRefresh
        currentModel.iconA0?.refresh = isRefresh
        currentModel.titleB?.refresh = isChanged
        currentModel.titleB0?.refresh = isChanged
        if (isStretchMode) {
            // this.isStretchMode reads the property, not the parameter.
            currentModel.titleB?.isStretch = this.isStretchMode
            currentModel.titleB0?.isStretch = this.isStretchMode
        }
        currentModel.bubble?.refresh = false
        currentModel.bgEffect?.refresh = false
    }

    /**
     * Only the stretch category switches modes: 1 selects CAPSULE and any other value selects
     * STRETCH. An unchanged mode or a missing current model returns null.
     */
    fun setDisplayMode(newMode: Int): StatusBarCapsuleData? {
        Logger2.info(TAG) { "updateDisplayMode:$newMode, $displayMode, category=$category" }
        if ("stretch" != category) {
            return null
        }
        val targetMode = if (newMode == 1) DisplayMode.CAPSULE else DisplayMode.STRETCH
        if (displayMode == targetMode) {
            return null
        }
        displayMode = targetMode
        val currentModel = getCurrentDisplayModel() ?: return null
        // Icons and titles are flagged, and titles take the new stretch state, before the model is
        // resized.
        updateDisplayFlags(true, true, true)
        updateDisplayModel(currentModel)
        return currentModel
    }

    /**
     * Also requires the stretch category, so a STRETCH mode restored through restoreParameters has
     * no effect for other categories.
     */
    private val isStretchMode: Boolean
        get() = "stretch" == category && displayMode == DisplayMode.STRETCH

    /** 意图卡片已设置最大高度且不处于拉伸模式 */
    private val isImmediateExpandable: Boolean
        get() = expanded && isImmediateCardType && !isStretchMode

    /** 计算胶囊左右两侧的内边距 */
    private fun getPaddings(dataModel: StatusBarCapsuleData): IntArray {
        // Stretch mode uses 16dp on both sides regardless of the icons.
        if (isStretchMode) {
            return intArrayOf(dpToPx(16f), dpToPx(16f))
        }
        // A small margin gives 5dp and otherwise 8dp. A circular icon trims the 8dp to 5dp when
        // the left type is A or AB, or the right type is A or BA.
        var leftPadding = if (dataModel.leadingSmallMargin) dpToPx(5f) else dpToPx(8f)
        if (!dataModel.leadingSmallMargin) {
            val iconData = dataModel.iconA
            if (iconData?.shapeStyle == Component.CornerStyle.CIRCLE) {
                if (dataModel.leftContentType == LayoutType.A || dataModel.leftContentType == LayoutType.AB) {
                    leftPadding = dpToPx(5f)
                }
            }
        }
        var rightPadding = if (dataModel.trailingSmallMargin) dpToPx(5f) else dpToPx(8f)
        if (!dataModel.trailingSmallMargin) {
            val iconData = dataModel.iconA0
            if (iconData?.shapeStyle == Component.CornerStyle.CIRCLE) {
                if (dataModel.rightContentType == LayoutType.A || dataModel.rightContentType == LayoutType.BA) {
                    rightPadding = dpToPx(5f)
                }
            }
        }
        return intArrayOf(leftPadding, rightPadding)
    }

    /**
     * An unchanged flag returns null. A change flags titles only, with icons keeping refresh
     * false, and resizes the current model, because measured text comes from getTextValue.
     */
    fun setMaskSensitiveInformation(maskInformation: Boolean): StatusBarCapsuleData? {
        if (this.maskSensitiveInformation == maskInformation) {
            return null
        }
        this.maskSensitiveInformation = maskInformation
        val currentModel = getCurrentDisplayModel() ?: return null
        updateDisplayFlags(false, true)
        updateDisplayModel(currentModel)
        return currentModel
    }

    /** 计算一侧图标的实际宽度 */
    private fun calcSideWidth(iconData: StatusBarCapsuleData.Icon?, spacing: Int): Int {
        // spacing here is the side's maximum width from getSideSpacing; the base width comes from
        // getIconSpacing.
        if (iconData == null) {
            return 0
        }
        val isCircle = iconData.shapeStyle == Component.CornerStyle.CIRCLE
        val adjustedSpacing = getIconSpacing(iconData)
        // Image is checked before Lottie and widget. A widget always uses the base width, and an
        // icon holding none of the three takes no width.
        return when {
            iconData.image != null -> adjustWidthForDrawable(iconData.image, isCircle, adjustedSpacing, spacing)
            iconData.lottie != null -> adjustWidthForRect(iconData.lottie, isCircle, adjustedSpacing, spacing)
            iconData.widget != null -> adjustedSpacing
            else -> 0
        }
    }

    /** 根据组件数据设置布局方向，未指定时跟随系统 */
    private fun applyLayoutDirection(componentData: ComponentData, model: StatusBarCapsuleData) {
        // "ltr" maps to 0 and "rtl" to 1; anything else uses the system configuration's direction.
        val rawDirection = componentData.layoutDirectionStr
        val direction = when (rawDirection) {
            "ltr" -> 0
            "rtl" -> 1
            else -> context.resources.configuration.layoutDirection
        }
        model.layoutDirection = direction
    }

    /** 加载背景特效图片 */
    private suspend fun processBgEffect(componentData: ComponentData, model: StatusBarCapsuleData) {
        val bgEffectDrawable = componentData.bgEffectUri
        // Without a URI, bgEffect stays unset. The image is requested with width and height passed
        // as 0 and no fallback.
        if (bgEffectDrawable == null || bgEffectDrawable.isEmpty()) {
            return
        }
        val drawable = loadDrawableWithFallback(bgEffectDrawable, null, 0, 0)
        model.bgEffect = StatusBarCapsuleData.BgEffect(bgEffectDrawable, drawable, true)
    }

    /** 处理气泡数据：内容未变时复用当前气泡，否则使用方形图标或加载默认气泡图片 */
    private suspend fun processBubbleData(componentData: ComponentData, model: StatusBarCapsuleData) {
        // Relies on processPictureData having filled the model's icons first; a missing drawable
        // counts as not square.
        val imageAIsSquare = model.iconA?.image?.drawable?.let {
            it.intrinsicWidth == it.intrinsicHeight
        } ?: false
        val imageA0IsSquare = model.iconA0?.image?.drawable?.let {
            it.intrinsicWidth == it.intrinsicHeight
        } ?: false
        // The default bubble is used for enhanced capsules or when neither icon is square.
        // Otherwise the left square icon wins over the right one.
        val hasConflictFlag = componentData.isEnhancedCapsule || !imageAIsSquare && !imageA0IsSquare
        // The key joins value and alt text of the chosen source and is compared against the
        // current bubble's value.
        val bubbleKey = when {
            hasConflictFlag -> {
                val data = componentData.defaultBubbleA1
                "${data?.value}:${data?.altText}"
            }
            imageAIsSquare -> {
                val data = componentData.pictureA
                "${data?.value}:${(data as? ImageComponent)?.altText}"
            }
            else -> {
                val data = componentData.pictureA0
                "${data?.value}:${(data as? ImageComponent)?.altText}"
            }
        }
        val currentDisplayModel = currentDisplayModel
        // An unchanged key reuses the current bubble with refresh turned off.
        if (currentDisplayModel != null && currentDisplayModel.bubble?.value == bubbleKey) {
            currentDisplayModel.bubble?.refresh = false
            model.bubble = currentDisplayModel.bubble
            return
        }
        // A square icon's own drawable becomes the bubble without another load.
        if (!hasConflictFlag) {
            val imageData = if (imageAIsSquare) {
                model.iconA?.image?.drawable
            } else {
                model.iconA0?.image?.drawable
            }
            model.bubble = StatusBarCapsuleData.Bubble(bubbleKey, imageData, true)
            return
        }
        val bubbleData = componentData.defaultBubbleA1
        // Without a default bubble component, bubble stays unset.
        if (bubbleData == null) return
        val imageURL = bubbleData.value
        val imageAltText = bubbleData.altText
        // Loaded at 20dp square, with the alt text tried as a fallback path.
        val drawable = loadDrawableWithFallback(imageURL, imageAltText, dpToPx(20f), dpToPx(20f))
        model.bubble = StatusBarCapsuleData.Bubble(bubbleKey, drawable, true)
    }

    /** 处理 COZ 效果：内容未变时复用当前数据，否则在 Android 13 及以上准备渲染引擎 */
    private suspend fun processCoz(componentData: ComponentData, model: StatusBarCapsuleData) {
        // Needs a non-empty style and a matching entry in the page's COE map; otherwise
        // coeDrawable stays unset.
        val cozKey = componentData.bubbleTextStyle
        if (cozKey == null || cozKey.isEmpty()) {
            return
        }
        val coeMap = cardEngine.cardFrontend.pageData?.coeDrawables ?: return
        val cozModel = coeMap[cozKey] ?: return
        var isCozChanged = true
        var capsuleEngine: CapsuleEngine? = null
        // Takes the current engine for possible reuse and compares descriptions to decide whether
        // the effect changed.
        if (currentDisplayModel != null) {
            capsuleEngine = currentDisplayModel!!.coeDrawable?.drawable
            isCozChanged = cozModel.describe() != currentDisplayModel!!.coeDrawable?.value?.describe()
        }
        // An unchanged effect reuses the current entry with refresh turned off.
        if (!isCozChanged && currentDisplayModel != null) {
            currentDisplayModel!!.coeDrawable?.refresh = false
            model.coeDrawable = currentDisplayModel!!.coeDrawable
            return
        }
        var preparedEngine: CapsuleEngine? = null
        // An engine exists only on API 33 (TIRAMISU) and above; below that the entry holds a null
        // engine. An existing engine is reused, prepared again and pointed at the new model.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            var newCapsuleEngine = capsuleEngine
            if (newCapsuleEngine == null) {
                newCapsuleEngine = CapsuleEngine(cardEngine.context, cozModel, cardEngine.host.instanceId.toString())
            }
            newCapsuleEngine.prepare()
            preparedEngine = newCapsuleEngine
            newCapsuleEngine.updateEntrance(cozModel)
        }
        model.coeDrawable = StatusBarCapsuleData.Coe(cozModel, preparedEngine, true)
    }

    /**
     * 处理左侧(textB)或右侧(textB0)文字组件。
     * 数据 key 未变时复用当前文字数据，否则重建标题数据。
     */
    private fun processButtonData(isLeftSide: Boolean, componentData: ComponentData, model: StatusBarCapsuleData) {
        // Without a title component for this side, the title stays unset. textC and textC0 are the
        // matching subtitles.
        val titleModel = if (isLeftSide) componentData.textB else componentData.textB0
        if (titleModel == null) return
        val subTitleModel = if (isLeftSide) componentData.textC else componentData.textC0
        val dataKey = buildDataKey(titleModel, subTitleModel, isLeftSide, componentData)
        val currentModel = currentDisplayModel
        if (currentModel != null) {
            val displayData = if (isLeftSide) currentModel.titleB else currentModel.titleB0
            // A Title's text field holds this data key rather than display text, so a match means
            // no input to the key changed.
            if (displayData?.text == dataKey) {
                displayData.refresh = false
                if (isLeftSide) model.titleB = displayData else model.titleB0 = displayData
                return
            }
        }
        // The new title records the masking and stretch state as they are at build time.
        val titleData = StatusBarCapsuleData.Title(
            if (isLeftSide) componentData.leadingTextAlignment else componentData.trailingTextAlignment,
            if (isLeftSide) componentData.leadingTextLayoutReversed else componentData.trailingTextLayoutReversed,
            dataKey,
            componentData.numberFixedWidth,
            componentData.isEnhancedCapsule,
            maskSensitiveInformation,
            isStretchMode,
            true
        )
        titleData.titleIcon = titleModel
        titleData.mainTitle = TextDisplayModel.fromSource(titleModel)
        titleData.subTitle = TextDisplayModel.fromSource(subTitleModel)
        if (isLeftSide) model.titleB = titleData else model.titleB0 = titleData
    }

    private fun processLevelIcon(widgetComponent: WidgetComponent, iconData: StatusBarCapsuleData.Icon) {
        // The widget label comes from the component level, and the widget is bound to the
        // component.
        val widgetLabel = widgetComponent.level
        val widget = WidgetIcon(widgetLabel)
        widget.bind(widgetComponent)
        iconData.widget = widget
    }

    /** 处理图片组件，在后台加载图片资源 */
    private suspend fun processTextData(imageComponent: ImageComponent, iconData: StatusBarCapsuleData.Icon) {
        // Image loading runs on the IO dispatcher. The icon size is read from
        // the same stretch state used for layout.
        withContext(Dispatchers.IO) {
            val iconSize = getIconSpacing(iconData)
            val drawable = loadDrawableWithFallback(imageComponent.value, imageComponent.altText, iconSize, iconSize)
            // A missing level becomes an empty label, and the drawable is null if both paths fail.
            iconData.image = ImageDisplayModel(imageComponent.level ?: "").also { it.drawable = drawable }
        }
    }

    /** 处理 Lottie 组件，在后台加载动画资源 */
    private suspend fun processAnimationData(lottieComponent: LottieComponent, iconData: StatusBarCapsuleData.Icon) {
        // The composition is also created on the IO dispatcher; the icon's label is the level, or
        // empty.
        withContext(Dispatchers.IO) {
            val iconSize = getIconSpacing(iconData)
            val composition = secondaryModel.createLottieComposition(cardEngine, lottieComponent.value)
            iconData.lottie = LottieDisplayModel(lottieComponent.level ?: "").also { it.composition = composition }
        }
    }

    /**
     * 处理左侧(A)或右侧(A0)的图标组件，按组件类型分支处理：
     *   ImageComponent → processTextData()
     *   LottieComponent → processAnimationData()
     *   WidgetComponent → processLevelIcon()
     */
    private suspend fun processPictureData(isLeftSide: Boolean, componentData: ComponentData, model: StatusBarCapsuleData) {
        // Without a component on that side, the icon stays unset.
        val pictureData = (if (isLeftSide) componentData.pictureA else componentData.pictureA0) ?: return
        // 检查是否需要刷新：数据变化 或 远程资源尚无缓存
        val isDataChanged = if (currentDisplayModel != null) {
            // Without a current model, everything counts as changed. With one, the stored label is
            // compared with the component's description.
            val currentIcon = if (isLeftSide) currentDisplayModel!!.iconA else currentDisplayModel!!.iconA0
            currentIcon?.label != pictureData.describe()
        } else {
            true
        }
        // Only ImageComponents whose value passes isRemoteUrl are checked. They also reload when
        // the page cache has no entry under value plus density.
        val isRemoteCacheNeeded = if (pictureData is ImageComponent) {
            if (pictureData.value?.let { isRemoteUrl(it) } == true) {
                cardEngine.cardFrontend.pageData.getCachedImage(pictureData.value + cardEngine.density) == null
            } else {
                false
            }
        } else {
            false
        }
        val shouldRefresh = isDataChanged || isRemoteCacheNeeded
        Logger2.debugWithModule(TAG, { "processPictureData: dataChange=$isDataChanged, remoteUrlNoCache=$isRemoteCacheNeeded, needsRefresh=$shouldRefresh, picture=$pictureData" }, "CapsuleView")
        // When nothing changed and the image is cached, the current icon is reused with refresh
        // turned off.
        if (!shouldRefresh && currentDisplayModel != null) {
            val currentIcon = if (isLeftSide) currentDisplayModel!!.iconA else currentDisplayModel!!.iconA0
            currentIcon?.refresh = false
            if (isLeftSide) model.iconA = currentIcon else model.iconA0 = currentIcon
            return
        }
        // A new icon always starts with refresh true. Its label is the component description used
        // by the next comparison.
        val iconData = StatusBarCapsuleData.Icon(
            pictureData.type,
            pictureData.describe(),
            pictureData.voiceLabel,
            pictureData.shapeStyle,
            (pictureData as? ImageComponent)?.supportPreAnimation ?: false,
            pictureData.expandedSize,
            if (isLeftSide) componentData.showLeadingIconBg else componentData.showTrailingIconBg,
            isLevelIcon(isLeftSide, pictureData),
            true
        )
        // Unsupported types log a warning and still store an icon without image, Lottie or widget,
        // which calcSideWidth counts as zero width.
        when (pictureData) {
            is ImageComponent -> processTextData(pictureData, iconData)
            is LottieComponent -> processAnimationData(pictureData, iconData)
            is WidgetComponent -> processLevelIcon(pictureData, iconData)
            else -> Logger2.warn(TAG, "Icon[${pictureData.level}] not support type: ${pictureData.type}.")
        }
        if (isLeftSide) model.iconA = iconData else model.iconA0 = iconData
    }

    /** 当前组件为 WidgetComponent，且（存在当前数据时）当前对应图标已有 widget */
    private fun isLevelIcon(isLeftSide: Boolean, component: Component): Boolean {
        // Without a current model, any widget component counts. With one, the previous icon on
        // that side must already hold a widget.
        val currentModel = currentDisplayModel ?: return component is WidgetComponent
        val iconData = if (isLeftSide) currentModel.iconA else currentModel.iconA0
        return iconData?.widget != null && component is WidgetComponent
    }

    private fun isRemoteUrl(value: String?): Boolean {
        return value != null && (value.startsWith("@") || value.startsWith("content://"))
    }

    /** 布局类型字符串 → LayoutType，无法识别时返回 NONE */
    private fun parseDisplayType(displayTypeStr: String): LayoutType {
        // An empty string maps to NONE.
        if (displayTypeStr.isEmpty()) {
            return LayoutType.NONE
        }
        // The first two characters are dropped, and the rest must match a LayoutType name exactly:
        // a two-character prefix followed by "AB" gives AB. Shorter or unknown strings give NONE
        // through the caught exception.
        val enumName = displayTypeStr.drop(2)
        return try {
            LayoutType.valueOf(enumName)
        } catch (e: IllegalArgumentException) {
            LayoutType.NONE
        }
    }

    /** 计算胶囊各部分尺寸并更新到数据模型 */
    fun updateDisplayModel(displayData: StatusBarCapsuleData) {
        // Reads the content types, margins and icons that processDisplayModel filled in; the
        // content types select side spacing, paddings and blank spacing.
        val paddings = getPaddings(displayData)
        val minWidth = minCapsuleWidth()
        val maxWidth = maxCapsuleWidth()
        // iconWidth is the base icon size, and iconSpacing is the aspect-adjusted width limited by
        // the side's maximum.
        val iconWidthA = getIconSpacing(displayData.iconA)
        val iconSpacingA = calcSideWidth(displayData.iconA, getSideSpacing(displayData.leftContentType))
        val iconWidthB = getIconSpacing(displayData.iconA0)
        val iconSpacingB = calcSideWidth(displayData.iconA0, getSideSpacing(displayData.rightContentType))
        val blankSpacingA = getBlankSpacing(true, displayData.leftContentType)
        val blankSpacingB = getBlankSpacing(false, displayData.rightContentType)
        // Each side's text gets half the space left after the camera blank, minus its blank
        // spacing, icon width, one gap and padding. With maxWidth 606, camera 60, blank 0, icon
        // 60, gap 12 and padding 24: 273 − 96 = 177.
        val lineWidthA = (maxWidth - cameraWidth) / 2 - blankSpacingA - iconSpacingA - gapWidth - paddings[0]
        val lineWidthB = (maxWidth - cameraWidth) / 2 - blankSpacingB - iconSpacingB - gapWidth - paddings[1]
        val lineSizeA = measureTextWidth(displayData.titleB, lineWidthA)
        val lineSizeB = measureTextWidth(displayData.titleB0, lineWidthB)
        val contentWidthA = iconSpacingA + lineSizeA + blankSpacingA + paddings[0]
        val contentWidthB = iconSpacingB + lineSizeB + blankSpacingB + paddings[1]
        // The wider side is doubled so both halves around the camera match, then the camera and
        // two gaps are added and the sum is clamped to [minWidth, maxWidth]. Sides of 150 and 100
        // with camera 60 and gap 12 give 384.
        val capsuleWidth = minOf(maxOf(maxOf(contentWidthA, contentWidthB) * 2 + cameraWidth + gapWidth * 2, minWidth), maxWidth)
        // For a new model, the previous size is the current model's. When the current model itself
        // is resized, its own old size is compared.
        val prevSize = if (currentDisplayModel != null && displayData != currentDisplayModel) currentDisplayModel!!.size else displayData.size
        val size = StatusBarCapsuleData.Size(
            capsuleWidth,
            calcCapsuleHeight(),
            paddings[0],
            paddings[1],
            minWidth,
            maxWidth,
            iconSpacingA,
            iconWidthA,
            iconSpacingB,
            iconWidthB,
            blankSpacingA,
            blankSpacingB,
            lineWidthA,
            lineWidthB,
            lineSizeA,
            lineSizeB,
            contentWidthA,
            contentWidthB,
            cameraWidth,
            gapWidth
        )
        // Stored before reportChanges, which compares it with prevSize.
        displayData.size = size
        reportChanges(displayData, prevSize)
    }

    /** 尺寸变化时标记对应图标/文字需要刷新 */
    private fun reportChanges(newModel: StatusBarCapsuleData, oldSize: StatusBarCapsuleData.Size) {
        // Only changed widths set refresh to true. This can override the false set by
        // updateDisplayFlags or by reuse, while unchanged widths keep their earlier flags.
        if (newModel.size.leftPictureWidth != oldSize.leftPictureWidth) {
            newModel.iconA?.refresh = true
        }
        if (newModel.size.rightPictureWidth != oldSize.rightPictureWidth) {
            newModel.iconA0?.refresh = true
        }
        if (newModel.size.leftTextWidth != oldSize.leftTextWidth) {
            newModel.titleB?.refresh = true
        }
        if (newModel.size.rightTextWidth != oldSize.rightTextWidth) {
            newModel.titleB0?.refresh = true
        }
    }

    /** 根据组件列表构建新的显示数据 */
    suspend fun processDisplayModel(timeStamp: Long): StatusBarCapsuleData {
        // The first component's isFirstLoad flag is copied to the new data; an empty list gives
        // false.
        val firstComponent = if (components.size != 0) components[0] as Component? else null
        val displayData = StatusBarCapsuleData(timeStamp, firstComponent?.isFirstLoad ?: false)
        // components comes from the base class.
        val componentData = componentParser.parse(components)
        Logger2.debugWithData(TAG, { "processDisplayModel: componentData=" }, componentData)
        // Icons are processed first because processBubbleData inspects their drawables. Each step
        // may reuse parts of currentDisplayModel, which stays as it is until setDisplayModel is
        // called.
        processPictureData(true, componentData, displayData) // 左侧图标
        processPictureData(false, componentData, displayData) // 右侧图标
        processBgEffect(componentData, displayData) // 背景效果
        processBubbleData(componentData, displayData) // 气泡
        processButtonData(true, componentData, displayData) // 左侧文字
        processButtonData(false, componentData, displayData) // 右侧文字
        processCoz(componentData, displayData) // COE 效果
        applyLayoutDirection(componentData, displayData) // 布局方向
        // Content types and margins are set here, but sizes are not; only updateDisplayModel
        // computes them, and it reads these fields.
        displayData.leftContentType = parseDisplayType(componentData.leadingType)
        displayData.rightContentType = parseDisplayType(componentData.trailingType)
        displayData.strokeColor = componentData.strokeColor
        displayData.numberFixedWidth = componentData.numberFixedWidth
        displayData.updateTransform = componentData.updateTransform
        displayData.isEnhancedCapsule = componentData.isEnhancedCapsule
        // An enhanced capsule also sets blockViewUpdate.
        blockViewUpdate = componentData.isEnhancedCapsule
        displayData.trailingSmallMargin = componentData.trailingSmallMargin
        displayData.leadingSmallMargin = componentData.leadingSmallMargin
        return displayData
    }
}
