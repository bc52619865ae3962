/*
 * Keeps an integer effect mode and uses it to decide whether a card's info qualifies for an
 * effect; it can also paint a GallaVel into a new bitmap that becomes the view's background.
 */
package app.widget.card;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;

import app.card.GallaVel;

public class EffectHelper {
    private int mode = 0;

    public int getMode(){
        return mode;
    }

    /**
     * Returns false while either side is 0, before any bitmap is made; otherwise the view's
     * current drawing replaces its background.
     */
    public boolean captureBackground(GallaVel host) {
        if (host.getHeight() > 0 && host.getWidth() > 0) {
            // 捕获宿主视图作为背景

            Bitmap bgBitmap = Bitmap.createBitmap(host.getWidth(), host.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bgBitmap);
            host.draw(canvas);
            host.setBackground(new BitmapDrawable(host.getResources(), bgBitmap));
            return true;
        } else {
            return false;
        }
    }

    public void setMode(int mode) {
        this.mode = mode;
    }


    /**
     * Mode 0 turns the effect off; otherwise only non-null info whose category is exactly
     * "graphic" or "text" qualifies.
     */
    public boolean isEffectTarget(GallaVel.CardInfo2 info) {
        return  info != null &&
                (TextUtils.equals(info.category, "graphic") || TextUtils.equals(info.category, "text"))
                && mode != 0;
    }
}
