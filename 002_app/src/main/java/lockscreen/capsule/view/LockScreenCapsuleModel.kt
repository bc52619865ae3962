package lockscreen.capsule.view

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.util.SparseArray
import app.card.CardEngine
import app.card.Logger2
import app.image.loader.ImageLoader
import app.image.loader.LottieLoader
import callback.CapsuleCallbackSet
import com.airbnb.lottie.LottieComposition
import com.oplus.ule.lite.components.ButtonComponent
import com.oplus.ule.lite.components.Component
import com.oplus.ule.lite.components.ImageComponent
import com.oplus.ule.lite.components.LottieComponent
import com.oplus.ule.lite.components.TextComponent
import com.oplus.ule.lite.components.WidgetComponent
import display.model.ButtonDisplayModel
import display.model.ImageDisplayModel
import display.model.LottieDisplayModel
import display.model.TextDisplayModel
import display.model.WidgetIcon
import kotlin.coroutines.resume
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * The lock-screen capsule's model. It finds the capsule's nodes among a card's components by level,
 * as the status-bar capsule names its slots: A the icon, B the title, C the subtitle and A0 the
 * operate (a button or a widget). It loads their pictures and animations and hands the display
 * model it builds to its callbacks; a model whose components were replaced while it loaded is
 * dropped.
 */
class LockScreenCapsuleModel(private val engine: CardEngine, val callbacks: CapsuleCallbackSet) {
    private val scope = MainScope()
    private val imageLoader by lazy {
        ImageLoader(engine, engine.cardData.cardEntrance.name, engine.host.instanceId)
    }
    private val lottieLoader by lazy {
        LottieLoader(engine, engine.cardData.cardEntrance.name, engine.host.instanceId)
    }
    private var generation = 0

    private val logTag: String get() = "CapsuleBinding:${engine.host.instanceId}"

    /**
     * Builds the display model of [components]; [dark] is the capsule's dark mode, [iconBounds] the
     * size an image icon is checked in for inversion and [excluded] the part of it left out.
     */
    fun load(components: SparseArray<Component>, dark: Boolean, hidden: Boolean, excluded: Rect, iconBounds: Rect) {
        val current = ++generation
        scope.launch {
            val displayModel = CapsuleDisplayModel(
                hidden,
                loadIcon(find(components, "A"), dark, excluded, iconBounds),
                find(components, "B")?.let { CapsuleDisplayModel.TextModel(TextDisplayModel.fromSource(it as? TextComponent)) },
                find(components, "C")?.let { CapsuleDisplayModel.TextModel(TextDisplayModel.fromSource(it as? TextComponent)) },
                loadOperate(find(components, "A0"), dark)
            )
            if (current == generation) {
                callbacks.dispatch(displayModel)
            } else {
                Logger2.debug(logTag) { "drop a stale capsule model" }
            }
        }
    }

    private fun find(components: SparseArray<Component>, level: String): Component? {
        for (i in 0 until components.size()) {
            val component = components.valueAt(i)
            if (component != null && level == component.level && component.isShown) return component
        }
        return null
    }

    private fun levelOf(component: Component): String = component.level ?: component.id ?: ""

    private suspend fun loadIcon(node: Component?, dark: Boolean, excluded: Rect, iconBounds: Rect): CapsuleDisplayModel.IconModel? {
        node ?: return null
        val icon = CapsuleDisplayModel.IconModel(node.type)
        var loaded = false
        when (node) {
            is WidgetComponent -> {
                icon.widget = WidgetIcon(node.level).also { it.bind(node) }
                loaded = true
            }
            is ImageComponent -> {
                val image = ImageDisplayModel(levelOf(node))
                image.drawable = loadDrawable(node.value) ?: loadDrawable(node.altText)
                image.aodStaticDrawable = loadDrawable(node.aodStaticImage)
                image.shapeStyle = node.shapeStyle
                image.voiceLabel = node.voiceLabel
                image.sweepLightEffect = node.sweepLightEffect
                icon.image = image
                icon.sweepColor = node.sweepLightEffect
                icon.invertIcon = dark && isDarkGlyph(image.drawable, excluded, iconBounds)
                loaded = image.drawable != null
            }
            is LottieComponent -> {
                val lottie = LottieDisplayModel(levelOf(node))
                lottie.composition = loadComposition(node.value)
                lottie.loop = node.loop
                lottie.autoplay = node.autoplay ?: "true"
                lottie.play = lottie.autoplay == "true"
                lottie.startTime = node.startTime
                lottie.endTime = node.endTime
                lottie.loopStartFrame = node.loopStartFrame
                lottie.voiceLabel = node.voiceLabel
                icon.lottie = lottie
                loaded = lottie.composition != null
            }
            else -> Logger2.warn(logTag, "capsule icon of type ${node.type} is not shown")
        }
        icon.isEnabled = node.isEnabled && loaded
        return icon
    }

    private suspend fun loadOperate(node: Component?, dark: Boolean): CapsuleDisplayModel.OperateModel? {
        node ?: return null
        val operate = CapsuleDisplayModel.OperateModel(
            node.id, node.type, engine.cardFrontend.actionManager.hasClickAction(node.id)
        )
        when (node) {
            is ButtonComponent -> {
                // The button's colours follow the capsule's dark mode, not the card's.
                node.setContext(engine.context, dark)
                val button = ButtonDisplayModel(levelOf(node), node.buttonType ?: "")
                button.checked = node.isChecked
                button.color = node.bgColor
                button.visible = node.isShown
                button.enabled = !node.isDisabled
                button.drawable = loadDrawable(node.displayIcon)
                button.focusDrawable = loadDrawable(node.iconOnRes)
                button.maskDrawable = loadDrawable(node.iconOffRes)
                button.animation = loadComposition(node.lottieIcon)
                button.pressedAnimation = loadComposition(node.transitionOn)
                button.focusAnimation = loadComposition(node.transitionOff)
                button.aodModeStyle = node.aodModeStyle ?: button.aodModeStyle
                button.voiceLabel = node.voiceLabel
                operate.button = button
            }
            is WidgetComponent -> operate.widget = WidgetIcon(node.level).also { it.bind(node) }
            else -> Logger2.warn(logTag, "capsule operate of type ${node.type} is not shown")
        }
        return operate
    }

    private suspend fun loadDrawable(res: String?): Drawable? {
        if (res.isNullOrEmpty()) return null
        return suspendCancellableCoroutine { continuation ->
            imageLoader.loadImageWithoutView(res, 0, 0,
                { _, drawable -> if (continuation.isActive) continuation.resume(drawable) },
                { if (continuation.isActive) continuation.resume(null) })
        }
    }

    private suspend fun loadComposition(res: String?): LottieComposition? =
        if (res.isNullOrEmpty()) null else lottieLoader.createLottieComposition(engine, res)

    /**
     * Whether the icon is a dark, colourless glyph, which a dark capsule would hide: drawn at
     * [iconBounds], its visible pixels outside [excluded] are grey and their mean brightness is low.
     */
    private fun isDarkGlyph(drawable: Drawable?, excluded: Rect, iconBounds: Rect): Boolean {
        if (drawable == null || iconBounds.isEmpty) return false
        val bitmap = Bitmap.createBitmap(iconBounds.width(), iconBounds.height(), Bitmap.Config.ARGB_8888)
        val oldBounds = Rect(drawable.bounds)
        drawable.setBounds(0, 0, iconBounds.width(), iconBounds.height())
        drawable.draw(Canvas(bitmap))
        drawable.bounds = oldBounds
        var count = 0
        var brightness = 0f
        for (x in 0 until bitmap.width) {
            for (y in 0 until bitmap.height) {
                if (excluded.contains(x, y)) continue
                val pixel = bitmap.getPixel(x, y)
                if (Color.alpha(pixel) < 0x40) continue
                val r = Color.red(pixel)
                val g = Color.green(pixel)
                val b = Color.blue(pixel)
                if (maxOf(r, g, b) - minOf(r, g, b) > 0x20) return false
                brightness += (r + g + b) / (3f * 255f)
                count++
            }
        }
        bitmap.recycle()
        return count > 0 && brightness / count < 0.3f
    }
}
