/*
 * Picks a mask color from an image bitmap and applies it to a NewsTopicItemView. It counts each
 * non-transparent pixel color and orders the colors with MapValueComparator. It takes the first
 * color whose saturation and lightness lie in a middle band and maps its hue to one of six
 * resource colors, or falls back to a random palette color. That color tints the title and time
 * text and a faint gradient shared by the gradient and mask views, and all view changes are posted
 * to the main thread.
 */
package com.oplus.shortcuts.news.widget.topic.content

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import com.oplus.pantanal.ums.R
import com.oplus.shortcuts.common.coroutine.CommonCoroutine
import com.oplus.shortcuts.news.utils.MapValueComparator
import kotlinx.coroutines.CoroutineScope

/**
 * 从图片中取主色，计算话题遮罩颜色并刷新到 [NewsTopicItemView]
 *
 * @param bitmapCopy 用于取色的 Bitmap 副本
 */
internal class NewsTopicItemViewGetMaskColorOnResourceReadyClosure1x1(
    private val view: NewsTopicItemView,
    private val bitmapCopy: Bitmap
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val context = view.context
        val colorsMap = mutableMapOf<Int, Int>()
        // Every pixel is read into one array, so a 100x50 bitmap gives 5000 entries and the cost
        // grows with bitmap size.
        val pixelCount = bitmapCopy.width * bitmapCopy.height
        val pixels = IntArray(pixelCount)
        bitmapCopy.getPixels(pixels, 0, bitmapCopy.width, 0, 0, bitmapCopy.width, bitmapCopy.height)
        var validPixelCount = 0
        for (i in 0 until pixelCount) {
            val pixel = pixels[i]
            // Fully transparent pixels are skipped and are not counted in the ratio denominator.
            if (Color.alpha(pixel) == 0) continue
            validPixelCount++
            val count = colorsMap[pixel] ?: 0
            colorsMap[pixel] = count + 1
        }
        // An empty or fully transparent bitmap yields no candidates, so the palette fallback is
        // used.
        val colorRatio = if (validPixelCount == 0) {
            emptyList<Pair<Int, Float>>()
        } else {
            // Only the first 20 entries in the comparator's order are kept, each paired with its
            // share of the counted pixels.
            colorsMap.entries
                .sortedWith(MapValueComparator<Map.Entry<Int, Int>>())
                .take(20)
                .map { (colorValue, count) ->
                    val ratio = count.toFloat() / validPixelCount
                    colorValue to ratio
                }
        }
        //忽略颜色太暗或太量的
        var bestH: Float? = null
        for ((colorValue, _) in colorRatio) {
            val hsl = FloatArray(3)
            ColorUtils.colorToHSL(colorValue, hsl)
            // Saturation and lightness are fractions in 0..1, and the first candidate inside
            // 0.1..0.9 on both wins.
            if (hsl[1] in 0.1f..0.9f && hsl[2] in 0.1f..0.9f) {
                bestH = hsl[0]
                break
            }
        }
        val significantColor = bestH
            ?.let {
                // Hue is in degrees: 200 selects color_3, while hues such as 10 or 355 fall to
                // color_6.
                val id = when (it.toDouble()) {
                    in 31.0..60.0 -> R.color.ai_news_topic_mask_color_1
                    in 61.0..170.0 -> R.color.ai_news_topic_mask_color_2
                    in 171.0..240.0 -> R.color.ai_news_topic_mask_color_3
                    in 241.0..310.0 -> R.color.ai_news_topic_mask_color_4
                    in 311.0..350.0 -> R.color.ai_news_topic_mask_color_5
                    else -> R.color.ai_news_topic_mask_color_6
                }
                ContextCompat.getColor(context, id)
            } ?: view.colorPalette.random()
        // Runs on the main thread because this code runs inside a coroutine.
        CommonCoroutine.runOnMain {
            // Alpha values of 5 and 10 out of 255 give a very faint top-to-bottom tint of the
            // chosen color.
            val maskDrawable = GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM,
                intArrayOf(
                    ColorUtils.setAlphaComponent(significantColor, 5),
                    ColorUtils.setAlphaComponent(significantColor, 10)
                )
            )

            view.gradientView?.background = maskDrawable

            view.titleText?.setTextColor(significantColor)
            view.timeText?.setTextColor(significantColor)
            // The from and source texts get z 3 so they draw above the title and time texts at z
            // 1.
            view.titleText?.z = 1f
            view.fromText?.z = 3f

            view.fromText?.run {
                view.changeWidth(this)
            }
            view.timeText?.z = 1f
            view.sourceText?.z = 3f

            view.sourceText?.run {
                view.changeWidth(this)
            }
            view.maskView?.background = maskDrawable
        }
    }
}
