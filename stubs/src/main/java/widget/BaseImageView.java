// Stand-in for the vendor's 3D-effect image view (a renderer), which can't be had: an ImageView that, when not
// drawing plainly, shows the front face of a turn until it is half done and the back face after.
package widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ImageView;

public class BaseImageView extends ImageView {
    private boolean useSuperDraw = true;
    private float effectScaleX = 1f;
    private float effectScaleY = 1f;
    private Bitmap front;
    private Bitmap back;
    private float progress;
    private final Rect dst = new Rect();

    public BaseImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setUseSuperDraw(boolean useSuperDraw) {
        this.useSuperDraw = useSuperDraw;
        invalidate();
    }

    public boolean getUseSuperDraw() {
        return useSuperDraw;
    }

    public void setEffectScale(float scaleX, float scaleY) {
        effectScaleX = scaleX;
        effectScaleY = scaleY;
    }

    public void initEffect(Bitmap front, Bitmap back) {
        this.front = front;
        this.back = back;
        progress = 0f;
        invalidate();
    }

    /** The turn in radians: 0 shows the front, pi the back. */
    public void updateEffect(float progress) {
        this.progress = progress;
        invalidate();
    }

    /** Runs the view's effect when it may play; the views that have one override it. */
    public void doEffect() {
    }

    /** Drops the effect's faces, so the view draws its image plainly. */
    public void clearEffect() {
        front = null;
        back = null;
        progress = 0f;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (useSuperDraw || front == null) {
            super.onDraw(canvas);
            return;
        }
        Bitmap face = Math.abs(progress) < Math.PI / 2 || back == null ? front : back;
        int w = (int) (getWidth() * effectScaleX);
        int h = (int) (getHeight() * effectScaleY);
        dst.set((getWidth() - w) / 2, (getHeight() - h) / 2, (getWidth() + w) / 2, (getHeight() + h) / 2);
        canvas.drawBitmap(face, null, dst, null);
    }
}
