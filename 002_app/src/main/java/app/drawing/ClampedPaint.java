/*
 * A Paint that keeps alpha inside 0 to 255 and ignores text locale changes, while its constructors
 * can install a PorterDuff transfer mode.
 */
package app.drawing;

import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.LocaleList;

import com.airbnb.lottie.utils.MiscUtils;

public class ClampedPaint extends Paint {
    public ClampedPaint() {
    }

    public ClampedPaint(int flags) {
        super(flags);
    }

    public ClampedPaint(PorterDuff.Mode mode) {
        setXfermode(new PorterDuffXfermode(mode));
    }

    public ClampedPaint(int flags, PorterDuff.Mode mode) {
        super(flags);
        setXfermode(new PorterDuffXfermode(mode));
    }

    @Override
    public void setAlpha(int a) {
        // Values outside the range are clamped before they reach the base class, so 300 becomes
        // 255 and -5 becomes 0.
        super.setAlpha(MiscUtils.clamp(a, 0, 255));
    }

    @Override
    public void setTextLocales(LocaleList localeList) {
        // Locale changes are ignored.
    }

}
