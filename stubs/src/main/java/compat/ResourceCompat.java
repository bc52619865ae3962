// Stand-in for the vendor UI library's resource helper, which can't be had: a colour resource resolved in
// the context's theme.
package compat;

import android.content.Context;

public final class ResourceCompat {
    private ResourceCompat() {
    }

    public static final class ColorResolver {
        private ColorResolver() {
        }

        public static int getColor(Context context, int colorRes) {
            return context.getColor(colorRes);
        }
    }
}
