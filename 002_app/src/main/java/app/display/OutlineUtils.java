/*
 * Clips views to rounded rectangles through a custom ViewOutlineProvider. applyRoundRectOutline
 * optionally switches the view to a software layer, installs the provider, turns clipping on and
 * invalidates the outline so getOutline runs again. disableClipToOutline only turns clipping off
 * and leaves the provider installed. The INSTANCE field and @JvmStatic give Kotlin callers
 * singleton-style access to methods that are static anyway.
 */
package app.display;

import android.graphics.Outline;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewOutlineProvider;

import app.card.ViewStyleUtils;

import com.oplus.graphics.OplusOutlineAdapter;

import kotlin.jvm.JvmStatic;

public final class OutlineUtils {

    public static final OutlineUtils INSTANCE = new OutlineUtils();

    private OutlineUtils() {
    }

    /**
     * 「工具方法」取消裁切
     */
    @JvmStatic
    public static final void disableClipToOutline(final View view) {
        if (view != null) {
            view.setClipToOutline(false);
        }
    }

    /**
     * 「工具方法」裁切 - 圆角
     *
     * @param supportSmooth 是否支持平滑圆角
     */
    @JvmStatic
    public static final void applyRoundRectOutline(
            final View view,
            final Rect rect,
            boolean useLayerType,
            float radius,
            boolean supportSmooth
    ) {
        // 使用软件绘制层
        if (useLayerType && view != null) {
            // The software layer stays set after this call; nothing in this class switches it
            // back.
            view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        if (view != null) {
            view.setOutlineProvider(new RoundRectOutlineProvider(radius, rect, supportSmooth));
            view.setClipToOutline(true);
            // Invalidating makes the view query the new provider at once instead of keeping a
            // cached outline.
            view.invalidateOutline();
        }
    }

    // 圆角Outline提供类
    public static final class RoundRectOutlineProvider extends ViewOutlineProvider {
        private final float radius;
        /**
         * The Rect is kept by reference, so later changes to it alter future outlines.
         */
        private final Rect bounds;
        private final boolean smooth;

        public RoundRectOutlineProvider(float radius, Rect bounds, boolean smooth) {
            this.radius = radius;
            this.bounds = bounds;
            this.smooth = smooth;
        }

        @Override
        public void getOutline(View view, Outline outline) {
            int left = 0;
            int top = 0;
            int right = view != null ? view.getWidth() : 0;
            int bottom = view != null ? view.getHeight() : 0;
            // Explicit bounds, in view coordinates, replace the full-view default. With null
            // bounds, a 200x100 view gets the outline (0, 0, 200, 100).
            if (bounds != null) {
                left = bounds.left;
                top = bounds.top;
                right = bounds.right;
                bottom = bounds.bottom;
            }
            // The smooth corner path runs only when the caller asks for it and the global
            // smooth-radius setting is on; otherwise a plain rounded rect is set.
            if (smooth && ViewStyleUtils.isSmoothRadiusEnabled()) {
                new OplusOutlineAdapter(outline, 1)
                        .setSmoothRoundRect(left, top, right, bottom, radius, 1.0F);
            } else if (outline != null) {
                outline.setRoundRect(left, top, right, bottom, radius);
            }
        }
    }
}
