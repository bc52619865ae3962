/*
 * Unit conversion wrappers around ViewStyleUtils, Java-visible aliases for them, a level-priority
 * search over a SparseArray of components, and a constraint reset.
 */
@file:JvmName("LayoutUtilsKt")

package app.ui.base

import android.content.Context
import android.util.SparseArray
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.util.forEach
import app.card.ViewStyleUtils
import com.oplus.ule.lite.components.Component

fun Float.dpToPx(context: Context): Float {
    return ViewStyleUtils.dpToPxFloat(context, this)
}

fun Int.pxToDp(context: Context): Float {
    return ViewStyleUtils.dpToPxFloat(context, this.toFloat())
}

fun Float.pxToDp(context: Context): Float {
    return ViewStyleUtils.dpToPxFloat(context, this)
}

@JvmName("dpToPxOf")
fun dpToPx(value: Float, context: Context): Float = value.dpToPx(context)

@JvmName("pxToDpOf")
fun pxToDp(value: Int, context: Context): Float = value.pxToDp(context)

fun SparseArray<Component>.findComponent(
    levels: Array<String>,
    pick: (Component) -> Boolean
): Component? {
    if (levels.isEmpty()) {
        return null
    }
    // Keyed by level, so when several picked components share a level, the later one in
    // SparseArray key order replaces the earlier.
    val validComponents = mutableMapOf<String, Component>()

    // 遍历 SparseArray
    this.forEach { _, value ->
        if (pick(value)) {
            // 只有包含在指定范围即levels内才返回
            if (levels.contains(value.level)) {
                validComponents.put(value.level, value)
            }
        }
    }
    // 由levels中的值决定返回的组件优先级
    for (level in levels) {
        // Example: levels ["b","a"] with picked components at levels a and b returns the b one; if
        // none match, the result is null.
        if (level in validComponents) {
            return validComponents[level]
        }
    }
    return null
}

/**
 * Pins all four edges to the parent; other constraints already set on these params are left as
 * they are.
 */
fun ConstraintLayout.LayoutParams.resetConstraints() {
    startToStart = ConstraintLayout.LayoutParams.PARENT_ID
    endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
    topToTop = ConstraintLayout.LayoutParams.PARENT_ID
    bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
}
