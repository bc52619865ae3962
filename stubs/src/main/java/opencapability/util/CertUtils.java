// Stand-in for the vendor's open-capability utilities, which can't be had: loads a drawable resource of the given context.
package opencapability.util;

import android.content.Context;
import android.graphics.drawable.Drawable;

public final class CertUtils {
    private CertUtils() {
    }

    public static Drawable getDrawable(Context context, int resourceId) {
        return context.getDrawable(resourceId);
    }
}
