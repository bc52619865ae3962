// Stand-in for the vendor UI library's theme helper, which can't be had: a theme attribute's dimension
// (a corner radius) in pixels, 0 when the theme has none.
package theme;

import android.content.Context;
import android.content.res.TypedArray;

public final class ThemeAttrs {
    private ThemeAttrs() {
    }

    public static float resolveCornerRadius(int attr, Context context) {
        TypedArray array = context.obtainStyledAttributes(new int[]{attr});
        try {
            return array.getDimension(0, 0f);
        } finally {
            array.recycle();
        }
    }
}
