/*
 * Decides whether a touch lands inside a dialog's content view, offset by a host rectangle's left
 * and top. Touches that land outside are forwarded to the dialog itself.
 */
package x2;

import android.app.Dialog;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * 弹窗外部触控监听
 */
public class DialogOutsideTouchListener implements View.OnTouchListener {
    private final Dialog dialog;
    private final int hostLeft;
    private final int hostTop;
    private final int touchSlop;

    public DialogOutsideTouchListener(Dialog dialog, Rect hostRect) {
        this.dialog = dialog;
        this.hostLeft = hostRect.left;
        this.hostTop = hostRect.top;
        this.touchSlop = ViewConfiguration.get(dialog.getContext()).getScaledWindowTouchSlop();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        View content = v.findViewById(android.R.id.content);
        // X and Y are the content's left and top, and W and H its right and bottom edges; host
        // left 100, content left 20 and width 300 give a span from 120 to 420.
        final int X = hostLeft + content.getLeft();
        final int W = content.getWidth() + X;
        final int Y = hostTop + content.getTop();
        final int H = content.getHeight() + Y;
        final float x = event.getX();
        final float y = event.getY();
        // Returning false leaves a touch inside the content to normal view handling.
        if (new RectF(X, Y, W, H).contains(x, y)) {
            // 点在弹窗中
            return false;
        } else {
            // 点在弹窗外
            MotionEvent ev = MotionEvent.obtain(event);
            // Only the copy changes, so a release outside reaches the dialog as ACTION_OUTSIDE;
            // the copy is recycled after the dialog has seen it.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                ev.setAction(MotionEvent.ACTION_OUTSIDE);
            }
            v.performClick();
            // 将事件分给 dialog 响应
            boolean handled = dialog.onTouchEvent(ev);
            ev.recycle();
            return handled;
        }
    }
}
