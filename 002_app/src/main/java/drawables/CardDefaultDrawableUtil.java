package drawables;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

/** The plain background a card template gets when it names only a colour. */
public final class CardDefaultDrawableUtil {
    private CardDefaultDrawableUtil() {
    }

    public static Drawable getColorDrawable(Context context, int color) {
        return new ColorDrawable(color);
    }
}
