/*
 * Turns CSS-style color text into Android color values. Any string containing linear-gradient goes
 * to the gradient branch, where each linear-gradient(...) group is matched by bracket counting.
 * Its arguments are split at top-level commas by splitTopLevel, and an optional leading deg angle
 * is mapped to one of eight GradientDrawable orientations. Each stop is read through parseColor
 * plus an optional fractional position, and each group becomes a GradientLayer in a GradientStack.
 * Other strings go straight to parseColor, so callers receive an Int, a GradientStack or null and
 * must check which.
 */
package com.garsatia.teltavel.operation.manager

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import app.pageconfig.GradientLayer
import app.pageconfig.GradientStack
import kotlin.math.roundToInt

/**
 * 统一解析入口：返回 Int（颜色）或 GradientStack（渐变）
 */
fun parseColorOrGradient(colorString: String): Any? {
    val trimmedString = colorString.trim()

    // A match anywhere routes here, so a string with no complete group yields an empty
    // GradientStack rather than null.
    if (trimmedString.contains("linear-gradient", ignoreCase = true) ||
        trimmedString.startsWith("linear-gradient", ignoreCase = true)) {

        val gradients = mutableListOf<GradientLayer>()
        var currentIndex = 0

        while (currentIndex < trimmedString.length) {
            // Searching from currentIndex skips any text between groups, such as separators
            // between stacked layers.
            val startIndex = trimmedString.indexOf("linear-gradient(", currentIndex, ignoreCase = true)
            if (startIndex == -1) break

            // The count starts at 1 for the paren already consumed. Inner ones such as rgba( raise
            // it, so the loop leaves endIndex one past the matching close paren.
            var openBrackets = 1
            var endIndex = startIndex + "linear-gradient(".length
            while (endIndex < trimmedString.length && openBrackets > 0) {
                when (trimmedString[endIndex]) {
                    '(' -> openBrackets++
                    ')' -> openBrackets--
                }
                endIndex++
            }

            // An unbalanced group ends the scan, but layers collected so far are still returned.
            if (openBrackets != 0) break

            val content = trimmedString.substring(startIndex + "linear-gradient(".length, endIndex - 1)

            // 智能分割渐变中的参数（处理 rgba 里的逗号）
            val parts = splitTopLevel(content.trim(), ',')

            var angle: Double? = null
            val stops = if (parts.isNotEmpty()) {
                val firstPart = parts.first().trim().trim()
                if (firstPart.endsWith("deg", ignoreCase = true)) {
                    // If the number does not parse, angle stays null and the first part is kept as
                    // a color stop.
                    angle = firstPart.replace("deg", "").trim().toDoubleOrNull()
                }
                if (angle != null) parts.drop(1) else parts
            } else parts

            val parsedStops = stops.mapNotNull {
                // Splitting on top-level spaces keeps "rgba(0, 0, 0, 0.5) 50%" as two tokens. The
                // first token is the color and the last is the position.
                val subParts = splitTopLevel(it.trim(), ' ')
                if (subParts.isNotEmpty()) {
                    val color = parseColor(subParts.first().trim())
                    val pos = if (subParts.size > 1) {
                        val p = subParts.last().trim()
                        // "50%" becomes 0.5, while a bare number such as "0.3" is used as is.
                        if (p.endsWith("%")) p.substringBefore("%").trim().toDoubleOrNull()?.div(100.0) else p.toDoubleOrNull()
                    } else null

                    // A stop is kept when it has a parseable color; its position may be missing,
                    // as with a bare color such as "#fff". Stops with unreadable colors are dropped.
                    if (color != null) color to pos else null
                } else null
            }

            // positions is null when no stop survived or when any kept stop has no position.
            val positions = if (parsedStops.isNotEmpty() && parsedStops.all { it.second != null }) {
                // The cast cannot fail because the all check above proved every position non-null.
                parsedStops.map { it.second as Double }
            } else null

            // 计算 GradientDrawable.Orientation
            // 角度约定：0deg = 向上（从下到上），90deg = 向右（从左到右），180deg = 向下（从上到下）
            val orientation = when {
                // With no angle the layer uses TL_BR, the same sector as 135deg.
                angle == null -> GradientDrawable.Orientation.TL_BR
                else -> {
                    // This folds negatives into 0..360: -90 gives -90 + 360 = 270, which lands in
                    // RIGHT_LEFT.
                    val normalized = ((angle % 360.0) + 360.0) % 360.0
                    // Each orientation covers a 45-degree sector centred on a multiple of 45, so
                    // 100deg falls in LEFT_RIGHT.
                    when {
                        normalized < 22.5 || normalized >= 337.5 -> GradientDrawable.Orientation.BOTTOM_TOP
                        normalized < 67.5 -> GradientDrawable.Orientation.BL_TR
                        normalized < 112.5 -> GradientDrawable.Orientation.LEFT_RIGHT
                        normalized < 157.5 -> GradientDrawable.Orientation.TL_BR
                        normalized < 202.5 -> GradientDrawable.Orientation.TOP_BOTTOM
                        normalized < 247.5 -> GradientDrawable.Orientation.TR_BL
                        normalized < 292.5 -> GradientDrawable.Orientation.RIGHT_LEFT
                        else -> GradientDrawable.Orientation.BR_TL
                    }
                }
            }

            // 没有任何参数的渐变不加入结果
            if (parts.isNotEmpty()) {
                // The colors list may be empty when every stop had an unreadable color.
                gradients.add(
                    GradientLayer(
                        angleDeg = orientation,
                        colors = parsedStops.map { it.first },
                        positions = positions
                    )
                )
            }

            // The next search resumes after this group's closing paren.
            currentIndex = endIndex
        }

        return GradientStack(gradients)
    } else {
        return parseColor(trimmedString)
    }
}

/**
 * 支持 #456、#123456、#12345678、rgb(...)、rgba(...) 格式
 */
fun parseColor(s: String): Int? {
    val str = s.trim()
    val hex: String? = when {
        str.startsWith("#") -> {
            val h = str.substringAfter("#")
            when (h.length) {
                3 -> "#FF${h[0]}${h[0]}${h[1]}${h[1]}${h[2]}${h[2]}".uppercase()  // #456 -> #FF445566
                6 -> "#FF$h".uppercase()                                          // #112233 -> #FF112233
                8 -> "#$h".uppercase()                                           // #AARRGGBB
                else -> null
            }
        }
        // The rgba case must come before rgb, since "rgba" also starts with "rgb".
        str.startsWith("rgba", ignoreCase = true) -> {
            // With no "(" the default returns the whole string, and with no ")"
            // substringBeforeLast also keeps it whole.
            val rgbaPart = str.substringAfter("(", str).substringBeforeLast(")")
            val parts = rgbaPart.split(",").map { it.trim() }
            if (parts.size >= 4) {
                // Unreadable channels fall back to 255. Values are not clamped, so 300 formats as
                // three hex digits and Color.parseColor rejects the result, giving null.
                val r = parts[0].toIntOrNull() ?: 255
                val g = parts[1].toIntOrNull() ?: 255
                val b = parts[2].toIntOrNull() ?: 255
                // Alpha scales to 0..255, for example 0.5 × 255 = 127.5, which rounds to 128
                // (0x80).
                val a = (parts[3].toDoubleOrNull() ?: 1.0).coerceIn(0.0, 1.0)
                String.format("#%02X%02X%02X%02X", (a * 255).roundToInt(), r, g, b)
            } else null
        }
        str.startsWith("rgb", ignoreCase = true) -> {
            val rgbPart = str.substringAfter("(", str).substringBeforeLast(")")
            val parts = rgbPart.split(",").map { it.trim() }
            if (parts.size >= 3) {
                val r = parts[0].toIntOrNull() ?: 255
                val g = parts[1].toIntOrNull() ?: 255
                val b = parts[2].toIntOrNull() ?: 255
                // rgb is always fully opaque, and parts past the third are ignored.
                String.format("#%02X%02X%02X%02X", 255, r, g, b)
            } else null
        }
        else -> null
    }
    return hex?.let {
        try {
            Color.parseColor(it)
        } catch (e: IllegalArgumentException) {
            null
        }
    }
}

/**
 * Splits only at delimiters outside parentheses, and a stray ")" at depth 0 is ignored. Pieces are
 * trimmed and empty ones dropped, so doubled spaces or trailing commas add no tokens.
 */
fun splitTopLevel(str: String, delimiter: Char): ArrayList<String> {
    val result = mutableListOf<String>()
    var openBrackets = 0
    var startIndex = 0
    for ((i, c) in str.withIndex()) {
        when (c) {
            '(' -> openBrackets++
            ')' -> if (openBrackets > 0) openBrackets--
            delimiter -> {
                if (openBrackets == 0) {
                    result.add(str.substring(startIndex, i))
                    startIndex = i + 1
                }
            }
        }
    }
    result.add(str.substring(startIndex)) // 添加最后一段
    return result.map { it.trim() }.filterTo(ArrayList()) { it.isNotEmpty() }
}
