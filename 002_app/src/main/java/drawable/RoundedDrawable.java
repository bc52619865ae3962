package drawable;

import android.graphics.drawable.GradientDrawable;

/** A rectangle with rounded corners of one radius, in px; its colour is set by the caller. */
public class RoundedDrawable extends GradientDrawable {
    public RoundedDrawable(float cornerRadius) {
        setShape(RECTANGLE);
        setCornerRadius(cornerRadius);
    }
}
