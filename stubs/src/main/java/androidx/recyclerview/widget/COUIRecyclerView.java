// Stand-in for the vendor UI library's RecyclerView, which can't be had: a plain RecyclerView whose
// over-scroll effect can be switched off, whose drag threshold (touch slop) can be set and whose further fingers'
// presses can be kept from its rows.
package androidx.recyclerview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class COUIRecyclerView extends RecyclerView {
    public COUIRecyclerView(Context context) {
        super(context);
    }

    public COUIRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public COUIRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** The distance in pixels a touch moves before it counts as a drag. */
    public void setCustomTouchSlop(int touchSlop) {
        try {
            java.lang.reflect.Field field = RecyclerView.class.getDeclaredField("mTouchSlop");
            field.setAccessible(true);
            field.setInt(this, touchSlop);
        } catch (ReflectiveOperationException e) {
            android.util.Log.w("COUIRecyclerView", "setCustomTouchSlop failed: " + e);
        }
    }

    /** Whether a further finger's press may reach another row than the first finger's. */
    public void setEnablePointerDownAction(boolean enable) {
        setMotionEventSplittingEnabled(enable);
    }

    public void setOverScrollEnable(boolean enable) {
        setOverScrollMode(enable ? View.OVER_SCROLL_IF_CONTENT_SCROLLS : View.OVER_SCROLL_NEVER);
    }
}
