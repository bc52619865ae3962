// Stand-in for the vendor UI library's shadow renderer, which can't be had: it draws no shadow, so its
// callers fall back to the platform's elevation shadow.
package shadow;

import android.view.View;

public final class ShadowHelper {
    private ShadowHelper() {
    }

    public static boolean isShadowSupported() {
        return false;
    }

    public static void applyShadow(View view, int level, int offsetX, int offsetY, int color) {
    }
}
