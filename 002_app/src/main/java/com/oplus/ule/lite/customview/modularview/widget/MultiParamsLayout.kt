/*
 * Shows a row of up to ten label-and-icon items on a rounded, colored background, built from a
 * JSON array string. updateData hands the string to the inner ParamsResourceLoader. The loader
 * resolves {{ }} bindings and $r('…') resource references, drops entries whose text resolves
 * blank, then loads every image and fires one callback once all slots have finished. That callback
 * rebuilds the children only if no newer updateData call has started since, as tracked by
 * updateGeneration. setParamsData lays children out as item, divider, item, and dispatchDraw
 * relies on that alternation to fade the last two items when the list reached the item cap.
 */
package com.oplus.ule.lite.customview.modularview.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.text.TextUtils
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import app.ui.base.dpToPx

import app.card.IdRes
import app.card.LayoutRes
import app.card.Logger2
import app.card.CardEngine
import app.card.ViewStyleUtils

import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicInteger

import n6.ParamsItem

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

public class MultiParamsLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private val paramsResourceLoader: ParamsResourceLoader by lazy { ParamsResourceLoader() }

    /**
     * Stored as soon as updateData accepts the data, but applied to the background only when the
     * matching image load completes and reaches updateParams.
     */
    private var bgColor: Int = Color.WHITE
    private val fadePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        isAntiAlias = true
    }
    /**
     * Written by setParamsData and read by dispatchDraw; true whenever the shown list reached
     * MAX_ITEMS, which includes an input of exactly ten items.
     */
    private var truncated: Boolean = false
    /**
     * Incremented once per accepted updateData call; each load callback compares the value it
     * captured against this one, so only the most recent update reaches the views.
     */
    private val updateGeneration = AtomicInteger(0)

    init {
        orientation = HORIZONTAL
    }

    /**
     * @param templateEngine templateEngine instance
     * @param bgColor data layer background color
     * @param paramsValue data layer paramsValue, json array
     */
    public fun updateData(
        templateEngine: CardEngine,
        bgColor: Int,
        paramsValue: String
    ) {
        // Null when the JSON cannot be parsed and empty when every entry was skipped; in both
        // cases the current children and background are left as they are.
        val updateSnapshot = paramsResourceLoader.parseParamsJson(templateEngine, paramsValue)

        if (updateSnapshot.isNullOrEmpty()) {
            Logger2.error(TAG, "paramsValue parse failed, apply empty")
            return
        }
        Logger2.debug(TAG) { "updateData, bgColor=$bgColor, paramsValue=$paramsValue" }

        // notify view update
        this.bgColor = bgColor
        // The loader callback holds the view only weakly, so a pending image load does not keep a
        // detached view reachable; if the view was collected, the result is dropped.
        val weakCtx = WeakReference(this)
        // Example: calls A then B get generations 1 and 2; if A's images finish last, its callback
        // sees 2 != 1 and is ignored.
        val generation = updateGeneration.incrementAndGet()
        // When every entry has an empty image, this callback runs synchronously before updateData
        // returns.
        paramsResourceLoader.loadParamDrawables(templateEngine, updateSnapshot) { loadedParams ->
            weakCtx.get()?.takeIf { it.updateGeneration.get() == generation }?.updateParams(loadedParams)
        }
    }

    /**
     * Runs once per completed load: the background is set first, then the children are rebuilt.
     */
    private fun updateParams(loadedParams: List<ParamsItem>) {
        Logger2.debug(TAG) { "refresh view, paramsSize=${loadedParams.size}" }
        // background
        setContainerBackgroundColor(bgColor)
        // params data
        setParamsData(loadedParams)
    }

    private fun setContainerBackgroundColor(
        bgColor: Int
    ) {
        // An existing background is kept, and only a GradientDrawable is recolored; any other
        // drawable type keeps its own color. The first call creates a 10dp rounded rectangle whose
        // radius matches the corners used in createClipPath.
        if (background == null) {
            // set defalut background
            background = GradientDrawable().apply {
                shape = GradientDrawable.RECTANGLE
                cornerRadius = 10f.dpToPx(context)
                setColor(bgColor)
            }
        } else {
            (background as? GradientDrawable)?.setColor(bgColor)
        }
    }

    private fun setParamsData(
        loadedParams: List<ParamsItem>
    ) {
        var truncatedParams = loadedParams.take(MAX_ITEMS)
        // Both 10 and 15 inputs show 10 items, and reaching the cap turns on the edge fade in
        // dispatchDraw.
        truncated = truncatedParams.size >= MAX_ITEMS
        // Old children are removed even when the new list is empty, which leaves an empty
        // container.
        removeAllViews()
        if (truncatedParams.isEmpty()) {
            Logger2.debug(TAG) { "setParamsData, params is empty" }
            return
        }

        val dividerWidth = 1f.dpToPx(context).toInt()
        val dividerHeight = 40f.dpToPx(context).toInt()
        val dps4 = 4f.dpToPx(context).toInt()
        val dps12 = 12f.dpToPx(context).toInt()

        // build one item view per param
        truncatedParams.forEachIndexed { index, entity ->
            // add the divider between items
            if (index > 0) {
                // Dividers are 1dp by 40dp, semi-transparent white, with 4dp on each side. For n
                // items there are n-1 dividers, so items sit at child indices 0, 2, 4 …, which
                // getEdgeRect depends on.
                View(context).apply {
                    setBackgroundColor(0x33FFFFFF)
                    layoutParams = LayoutParams(dividerWidth, dividerHeight).apply {
                        gravity = Gravity.CENTER_VERTICAL
                        marginStart = dps4
                        marginEnd = dps4
                    }
                }.also {
                    addView(it)
                }
            }

            // params item view
            LayoutInflater.from(context).inflate(
                LayoutRes.paramsItem,
                this,
                false
            ).also {
                // Both lookups tolerate a layout that lacks the view; the missing part is simply
                // not filled.
                val labelView: TextView? = it.findViewById(IdRes.paramsText)
                val contentView: ImageView? = it.findViewById(IdRes.paramsImage)
                labelView?.text = formatDisplayText(entity.text)
                labelView?.setTextColor(entity.textColor)
                labelView?.typeface = Typeface.create("sans-serif-semibold", Typeface.NORMAL)
                contentView?.setImageDrawable(null)
                contentView?.setImageDrawable(entity.image)
                // item view add in to container
                addView(
                    it,
                    LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f).apply {
                        // only the leading and trailing items get an edge margin
                        val startMarginDp = if (index == 0) { dps12 } else 0
                        // Every item has zero width and weight 1, so all items share the row
                        // equally; a single item is both first and last and gets 12dp on both
                        // sides.
                        val endMarginDp =
                            if (index == truncatedParams.size - 1) { dps12 } else 0
                        marginStart = startMarginDp
                        marginEnd = endMarginDp
                    }
                )
            }
        }
    }

    override fun dispatchDraw(canvas: Canvas) {
        // Children are drawn first, so the fade paints over them.
        super.dispatchDraw(canvas)
        if (!truncated) return

        // Skipped when there are fewer than two items, or when the two edge items have no size yet
        // and their union is empty.
        val edgeItemRect = getEdgeRect() ?: return

        val isRtl = layoutDirection == View.LAYOUT_DIRECTION_RTL

        val fadeRect = createFadeRect(edgeItemRect, isRtl)
        val clipPath = createClipPath(fadeRect, isRtl)
        val shader = createFadeGradient(fadeRect, isRtl)

        fadePaint.shader = shader

        // The clip keeps the dark gradient inside the rounded outer corners; save and restore keep
        // that clip from affecting later drawing on this canvas.
        canvas.save()
        canvas.clipPath(clipPath)
        canvas.drawRect(fadeRect, fadePaint)
        canvas.restore()
    }

    private fun formatDisplayText(text: String): CharSequence {
        if (text.isEmpty()) {
            return text
        }
        val first = text[0]
        // A left-to-right mark (U+200E) is prefixed when the text starts with a sign followed by a
        // digit, so the sign stays in front of the number in right-to-left layout. "-5" gets the
        // mark, while "-" or "-a" is returned unchanged.
        val isBidiLeadingSign = (first == '-' || first == '+') && text.length >= 2 && text[1].isDigit()
        return if (isBidiLeadingSign) {
            "\u200E$text"
        } else {
            text
        }
    }

    private fun getEdgeRect(): Rect? {
        // Children alternate item, divider, item, so n items give 2n-1 children and (childCount +
        // 1) / 2 recovers n.
        val maxPossibleItems = (childCount + 1) / 2
        if (maxPossibleItems < 2) return null

        // With a stride of LAST_POSITION + 1 = 2, item k sits at child 2k; ten items (19 children)
        // pick children 16 and 18.
        val secondLastItemIndex = (maxPossibleItems - 2) * (LAST_POSITION + 1)
        val lastItemIndex = (maxPossibleItems - 1) * (LAST_POSITION + 1)

        val secondLastChild = getChildAt(secondLastItemIndex)
        val lastChild = getChildAt(lastItemIndex)

        val rect1 = getViewRectInParent(secondLastChild)
        val rect2 = getViewRectInParent(lastChild)
        // The union spans both items plus the divider between them.
        return Rect(rect1).apply {
            union(rect2)
        }.takeUnless { it.isEmpty }
    }

    /**
     * Maps the child's own bounds into this layout's coordinates, accounting for the child's
     * offset within the layout.
     */
    private fun getViewRectInParent(view: View): Rect {
        return Rect(0, 0, view.width, view.height).also {
            offsetDescendantRectToMyCoords(view, it)
        }
    }

    private fun createFadeRect(rect: Rect, isRtl: Boolean): RectF {
        // The fade reaches past the two edge items by 18% of their combined width; for example, a
        // 200px union adds 36px.
        val fadeWidth = (rect.width() * FADE_WIDTH_RATIO).toInt().coerceAtLeast(0)
        return if (isRtl) {
            // In RTL the last items sit on the left, so the fade runs from the container's left
            // edge to the union's right edge plus the extension.
            RectF(
                0f,
                rect.top.toFloat(),
                (rect.right + fadeWidth).toFloat(),
                rect.bottom.toFloat()
            )
        } else {
            // In LTR the fade starts the extension's width before the union and stops at the
            // union's right edge, clamped to the view width.
            RectF(
                (rect.left - fadeWidth).toFloat(),
                rect.top.toFloat(),
                width.coerceAtMost(rect.right).toFloat(),
                rect.bottom.toFloat()
            )
        }
    }

    private fun createClipPath(fadeRect: RectF, isRtl: Boolean): Path {
        val cornerRadius = 10f.dpToPx(context)
        // Radii are x/y pairs in the order top-left, top-right, bottom-right, bottom-left. Only
        // the corners on the outer edge are rounded, matching the 10dp background radius.
        val cornerRadii = if (isRtl) {
            floatArrayOf(
                cornerRadius,
                cornerRadius,
                0f,
                0f,
                0f,
                0f,
                cornerRadius,
                cornerRadius
            )
        } else {
            floatArrayOf(
                0f,
                0f,
                cornerRadius,
                cornerRadius,
                cornerRadius,
                cornerRadius,
                0f,
                0f
            )
        }
        return Path().apply {
            addRoundRect(fadeRect, cornerRadii, Path.Direction.CW)
        }
    }

    private fun createFadeGradient(fadeRect: RectF, isRtl: Boolean): LinearGradient {
        return if (isRtl) {
            // Only x varies, so the fade is horizontal: transparent on the inner side and nearly
            // opaque dark gray at the outer edge. RTL swaps the start and end x so the dark end
            // lands on the left.
            LinearGradient(
                fadeRect.right,
                0f,
                fadeRect.left,
                0f,
                gradientColors,
                gradientPositions,
                Shader.TileMode.CLAMP
            )
        } else {
            LinearGradient(
                fadeRect.left,
                0f,
                fadeRect.right,
                0f,
                gradientColors,
                gradientPositions,
                Shader.TileMode.CLAMP
            )
        }
    }

    /**
     * loader for param images and data parsing
     */
    private inner class ParamsResourceLoader {
        /**
         * Returns null when the string is not a JSON array or when any entry throws while the list
         * is built. Each triple holds the resolved text, the resolved image reference and the raw
         * color string, with an empty color turned into null.
         */
        fun parseParamsJson(
            templateEngine: CardEngine,
            j1Value: String
        ): List<Triple<String, String, String?>>? {

            var entities: List<Triple<String, String, String?>>? = null
            try {
                val jsonArray = JSONArray(j1Value)

                entities = buildList {
                    for (i in 0 until jsonArray.length()) {
                        // Entries that are not JSON objects are skipped without a log.
                        val obj = jsonArray.optJSONObject(i) ?: continue

                        // text template, replace dynamically data
                        val textTemplate = obj.optString(KEY_TEXT, "")
                        // image template, replace dynamically data image
                        val imgTemplate = obj.optString(KEY_IMAGE, "")
                        // param item text color
                        val imgColor = obj.optString(KEY_COLOR, "").ifEmpty { null }

                        val text = resolveVariableBindings(templateEngine, textTemplate)
                        // Blank resolved text drops the whole entry, including its image.
                        if (text.isNotBlank()) {
                            val image = resolveVariableBindings(templateEngine, imgTemplate)
                            val encodedImage = resolveResourceReferences(templateEngine, image)
                            // A network image keeps its entry but with an empty image, which
                            // loadParamDrawables turns into a transparent drawable.
                            if (!isNetworkUrl(encodedImage)) {
                                add(Triple(text, encodedImage, imgColor))
                            } else {
                                Logger2.warn(TAG,"network URL is not supported, $encodedImage")
                                add(Triple(text, "", imgColor))
                            }
                        } else {
                            Logger2.warn(TAG, "text resolve failed or empty, discard this param")
                        }
                    }
                }
            } catch (e: JSONException) {
                Logger2.error(TAG, "buildParamsInputList JSONException: ${e.message}")
            } catch (e: Exception) {
                Logger2.error(
                    TAG,
                    "buildParamsInputList Exception: ${e::class.java.simpleName}, ${e.message}"
                )
            }
            return entities
        }

        private fun resolveVariableBindings(parser: CardEngine, text: String): String {
            // Only templates containing both markers are resolved. Anything else, a missing page
            // data source, or a caught exception returns the input unchanged.
            if (!text.contains("{{") || !text.contains("}}")) return text
            try {
                val pageDataGetter = parser.cardFrontend?.pageData
                if (pageDataGetter == null) {
                    Logger2.error(TAG, "failed to resolve variable binding: $text, parser is null")
                    return text
                }
                var startIndex = text.indexOf("{{")
                if (startIndex < 0) return text
                // The closing marker is searched after the opening one, so "}}a{{" passes the
                // first check but ends here unchanged.
                val endIndex = text.indexOf("}}", startIndex)
                if (endIndex <= startIndex) return text
                // Only the positions of the first {{ … }} pair are passed in; any further pairs
                // are left to getReplaceVariableString.
                return pageDataGetter.getReplaceVariableString(text, startIndex, endIndex, null)
            } catch (e: JSONException) {
                Logger2.error(TAG, "failed to resolve variable binding: $text, error: ${e.message}")
            } catch (e: IndexOutOfBoundsException) {
                Logger2.error(TAG, "failed to resolve variable binding: $text, error: ${e.message}")
            } catch (e: NullPointerException) {
                Logger2.error(TAG, "failed to resolve variable binding: $text, error: ${e.message}")
            }
            return text
        }

        private fun resolveResourceReferences(parser: CardEngine, value: String): String {
            // Resolves each $r('name') reference through the engine's resource parser; without a
            // parser, or after a caught exception, the value is returned unchanged.
            if (!value.contains("\$r('") || !value.contains("')")) return value
            try {
                val resourceParser = parser.cardFrontend?.resourceParser
                if (resourceParser != null) {
                    var result = value
                    var startIndex = result.indexOf("${"$"}r('")
                    while (startIndex >= 0) {
                        val endIndex = result.indexOf("')", startIndex)
                        // A reference with no closing "')" ends the loop and keeps the
                        // replacements already made.
                        if (endIndex <= startIndex) break
                        // Offset 4 is the length of "$r('". For "a$r('b')", start is 1, end is 6
                        // and the name is "b".
                        val resourceName = result.substring(startIndex + 4, endIndex)
                        val resourceValue = resourceParser.getImage(resourceName)
                        // String.replace substitutes every occurrence of the same reference in one
                        // step.
                        result = result.replace("${'$'}r('$resourceName')", resourceValue)
                        // 跳过替换的资源值部分，从新位置继续搜索
                        // 注意：替换后的字符串长度可能改变，需要从 startIndex + resourceValue.length 开始搜索
                        startIndex = result.indexOf("${"$"}r('", startIndex + resourceValue.length)
                    }
                    return result
                }
            } catch (e: NullPointerException) {
                Logger2.error(TAG, "failed to resolve resource reference: $value, error: ${e.message}")
            } catch (e: StringIndexOutOfBoundsException) {
                Logger2.error(TAG, "failed to resolve resource reference: $value, error: ${e.message}")
            } catch (e: SecurityException) {
                Logger2.error(TAG, "failed to resolve resource reference: $value, error: ${e.message}")
            }
            return value
        }

        private fun isNetworkUrl(value: String): Boolean {
            return value.startsWith("http://", ignoreCase = true) || value.startsWith("https://", ignoreCase = true)
        }

        fun loadParamDrawables(
            templateEngine: CardEngine,
            inputList: List<Triple<String, String, String?>>,
            onApply: (List<ParamsItem>) -> Unit
        ) {
            val imageLoader = templateEngine.imageLoader
            val context = templateEngine.context
            // One slot per input, filled by input index no matter which load finishes first.
            val drawables = arrayOfNulls<Drawable>(inputList.size)
            // Counts finished slots from empty URLs, successes and failures alike. incrementAndGet
            // hands out each value once, so only the completion that reaches the total calls
            // applyLoadedDrawables. With an empty input list nothing increments the counter and
            // onApply is never called.
            val pendingCount = AtomicInteger(0)
            val totalUrlCount = inputList.size
            inputList.forEachIndexed { index, (_, url, _) ->
                if (TextUtils.isEmpty(url)) {
                    // An empty URL completes at once with a transparent placeholder.
                    drawables[index] = ColorDrawable(Color.TRANSPARENT)
                    if (pendingCount.incrementAndGet() == totalUrlCount) {
                        applyLoadedDrawables(pendingCount, totalUrlCount, inputList, onApply, context, drawables)
                    }
                } else {
                    imageLoader.loadImageWithoutView(
                        url,
                        0,
                        0,
                        { _, drawable ->
                            drawables[index] = drawable
                            if (pendingCount.incrementAndGet() == totalUrlCount) {
                                applyLoadedDrawables(pendingCount, totalUrlCount, inputList, onApply, context, drawables)
                            }
                        },
                        {
                            // A failed load also fills its slot with a transparent placeholder, so
                            // the count can still reach the total.
                            drawables[index] = ColorDrawable(Color.TRANSPARENT)
                            if (pendingCount.incrementAndGet() == totalUrlCount) {
                                applyLoadedDrawables(pendingCount, totalUrlCount, inputList, onApply, context, drawables)
                            }
                        }
                    )
                }
            }
        }

        private fun applyLoadedDrawables(
            completedCount: AtomicInteger,
            totalUrlCount: Int,
            inputList: List<Triple<String, String, String?>>,
            onApply: (List<ParamsItem>) -> Unit,
            context: Context,
            drawables: Array<Drawable?>,
        ) {
            // Guards against being called before every slot has finished.
            if (completedCount.get() != totalUrlCount) {
                return
            }
            // Items keep the order of inputList. A null drawable falls back to transparent, and
            // the color string sets the label's text color, defaulting to white.
            onApply(
                inputList.mapIndexed { i, (text, _, imgColor) ->
                    ParamsItem(
                        text = text,
                        image = drawables[i] ?: ColorDrawable(Color.TRANSPARENT),
                        textColor = parseItemColor(context, imgColor, Color.WHITE)
                    )
                }
            )
        }

        private fun parseItemColor(context: android.content.Context, rawColor: String?, defaultColor: Int): Int {
            // A missing color, or one that fails to parse, falls back to defaultColor; a parse
            // failure is also logged.
            if (rawColor.isNullOrEmpty()) return defaultColor
            return try {
                ViewStyleUtils.parseColor(rawColor, context)
            } catch (e: Exception) {
                Logger2.error(TAG, "parseItemColor failed: $rawColor, ${e.message}")
                defaultColor
            }
        }
    }

    companion object {
        private const val TAG = "MultiParamsLayout"

        private const val MAX_ITEMS = 10
        /**
         * Used as LAST_POSITION + 1, the child-index step between consecutive items, which is one
         * item plus one divider.
         */
        private const val LAST_POSITION = 1
        private const val FADE_WIDTH_RATIO = 0.18f

        /**
         * Stops and alphas must stay the same length, because the color array is sized from the
         * alphas and LinearGradient needs one position per color.
         */
        private val gradientPositions = floatArrayOf(0f, 0.12f, 0.28f, 0.48f, 0.68f, 0.85f, 0.98f)
        private val gradientAlphas = floatArrayOf(0f, 0.08f, 0.22f, 0.45f, 0.68f, 0.88f, 0.95f)
        private val gradientColors = IntArray(gradientAlphas.size) { index ->
            if (index == 0) {
                Color.TRANSPARENT
            } else {
                // Example: alpha 0.45 gives (0.45 * 255).toInt() = 114 on a 45,45,45 gray, and the
                // last stop, 0.95, gives 242.
                val alpha = (gradientAlphas[index] * 255).toInt()
                Color.argb(alpha, 45, 45, 45)
            }
        }

        /**
         * JSON keys that parseParamsJson reads from each entry.
         */
        private const val KEY_TEXT = "text"
        private const val KEY_IMAGE = "image"
        private const val KEY_COLOR = "color"
    }
}
