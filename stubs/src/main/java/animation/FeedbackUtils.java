// Stand-in for the vendor UI library's press feedback, which can't be had: a pressed view shrinks a little and
// springs back to its size when released. The touch extension that the system would draw around a view has no
// system here, so attaching it leaves the view as it is.
package animation;

import android.view.View;

public class FeedbackUtils {
    private static final float PRESSED_SCALE = 0.95f;
    private static final long DURATION = 200L;

    private final View view;

    public FeedbackUtils(View view) {
        this.view = view;
    }

    public static void attachTouchExtension(View view, int type, int left, int top, int right) {
    }

    public void updatePressState(boolean pressed) {
        float scale = pressed ? PRESSED_SCALE : 1f;
        view.animate().cancel();
        view.animate().scaleX(scale).scaleY(scale).setDuration(DURATION).start();
    }
}
