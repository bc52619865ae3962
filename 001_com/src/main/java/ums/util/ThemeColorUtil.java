package ums.util;

import android.view.ContextThemeWrapper;

import com.oplus.pantanal.ums.R;
import com.oplus.util.OplusContextUtil;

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
        return OplusContextUtil.getAttrColor(contextThemeWrapper, iArr[position]);
    }
}
