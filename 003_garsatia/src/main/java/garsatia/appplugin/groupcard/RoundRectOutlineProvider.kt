/*
 * Clips a view to a rounded rectangle that covers its full width and height. It uses a
 * smooth-corner outline where OsVersion reports support for one, and a standard round rect
 * otherwise.
 */
package garsatia.appplugin.groupcard

import android.graphics.Outline
import android.view.View
import android.view.ViewOutlineProvider

import com.oplus.graphics.OplusOutline
import com.oplus.graphics.OplusOutlineAdapter

import app.groupcard.layout.OsVersion

class RoundRectOutlineProvider(private val radius: Float) : ViewOutlineProvider() {
    override fun getOutline(view: View, outline: Outline) {
        // OplusOutlineAdapter is tried first, then OplusOutline; both write into the given outline
        // with the same bounds, radius and 1.1f value, so only the wrapper type differs.
        if (OsVersion.supportsOutlineAdapter()) {
            val smoothRoundRectOutline = OplusOutlineAdapter(outline, 0)
            smoothRoundRectOutline.setSmoothRoundRect(
                0,
                0,
                view.width,
                view.height,
                radius, 1.1f
            )
        } else if (OsVersion.supportsOplusOutline()) {
            val smoothRoundRectOutline = OplusOutline(outline)
            smoothRoundRectOutline.setSmoothRoundRect(
                0,
                0,
                view.width,
                view.height,
                radius, 1.1f
            )
        } else {
            outline.setRoundRect(
                0, 0,
                view.width,
                view.height,
                radius
            )
        }
    }
}
