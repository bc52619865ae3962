// Stand-in for the vendor UI library's context helper, which can't be had. Here it wraps a context
// in the vendor UI theme that the card plug-in package names ("Theme.COUI.Main" or
// "Theme.COUI.Dark" by night mode; the context's default theme where that package is absent),
// tells such wrapped contexts apart, and reads a colour attribute of a context's theme.
package util;

import android.content.Context;
import android.content.res.Configuration;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;

public final class ContextUtil {
    private static final String THEME_PACKAGE = "com.oplus.seedling.pluginapp";

    private ContextUtil() {
    }

    /** A context that wrap() made. */
    private static final class ThemedContext extends ContextThemeWrapper {
        ThemedContext(Context base, int themeResId) {
            super(base, themeResId);
        }
    }

    public static boolean isCOUIThemeContext(Context context) {
        return context instanceof ThemedContext;
    }

    /** The context in the vendor UI theme; a context already in it is returned as it is. */
    public static Context wrap(Context context) {
        if (context == null || isCOUIThemeContext(context)) {
            return context;
        }
        boolean night = (context.getResources().getConfiguration().uiMode
                & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
        int themeResId = context.getResources().getIdentifier(
                night ? "Theme.COUI.Dark" : "Theme.COUI.Main", "style", THEME_PACKAGE);
        return new ThemedContext(context, themeResId);
    }

    /** The colour the context's theme gives the attribute; 0 where it gives none. */
    public static int getAttrColor(Context context, int attrResId) {
        if (context == null || attrResId == 0) {
            return 0;
        }
        TypedValue value = new TypedValue();
        if (!context.getTheme().resolveAttribute(attrResId, value, true)) {
            return 0;
        }
        if (value.resourceId != 0) {
            return context.getResources().getColor(value.resourceId, context.getTheme());
        }
        return value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT
                ? value.data : 0;
    }
}
