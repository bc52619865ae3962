package ums.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.ContextThemeWrapper;

import com.oplus.pantanal.ums.R;
import util.ContextUtil;

import kotlin.jvm.JvmStatic;

import org.jetbrains.annotations.NotNull;

public final class ThemeColorUtil {

    @NotNull
    public static final int[] themeColorAttrs = {R.attr.couiColorBlue, R.attr.couiColorGreen, R.attr.couiColorYellow};

    @JvmStatic
    public static final int getThemeColor(int index, ContextThemeWrapper contextThemeWrapper) {
        // The modulus 3 must match the array length; adding a color means changing both.
        int[] iArr = themeColorAttrs;
        // non-negative remainder, so negative indexes also cycle through the colors
        int position = Math.floorMod(index, 3);
        return ContextUtil.getAttrColor(contextThemeWrapper, iArr[position]);
    }

    /** Tints an icon in the theme color that getThemeColor gives the index; no icon, nothing to tint. */
    @JvmStatic
    public static final void applyCOUITintIconDrawable(Context context, int index, Drawable icon) {
        if (icon == null || context == null) {
            return;
        }
        ContextThemeWrapper themed = context instanceof ContextThemeWrapper
                ? (ContextThemeWrapper) context : new ContextThemeWrapper(context, context.getApplicationInfo().theme);
        icon.setTint(getThemeColor(index, themed));
    }
}
