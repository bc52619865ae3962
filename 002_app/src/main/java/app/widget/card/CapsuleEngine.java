package app.widget.card;

import android.content.Context;

import com.oplus.ule.lite.components.CoeDrawable;

/**
 * Stand-in for the COE effect renderer that draws a node's shadow or a capsule's background from
 * its COE drawable, which can't be had: it keeps the drawable and whether it was prepared and
 * started, and draws nothing.
 */
public class CapsuleEngine {
    private final Context context;
    private final CoeDrawable drawable;
    private final String tag;
    private boolean prepared;
    private boolean started;

    public CapsuleEngine(Context context, CoeDrawable drawable, String tag) {
        this.context = context;
        this.drawable = drawable;
        this.tag = tag;
    }

    public void prepare() {
        prepared = true;
    }

    public void start() {
        prepared = true;
        started = true;
    }

    public CoeDrawable getDrawable() {
        return drawable;
    }

    public boolean isStarted() {
        return started;
    }

    /** The stand-in has no render thread to wait for: the task runs at once. */
    public void runAfterLayout(Runnable task) {
        task.run();
    }

    public void setParam(String name, int... values) {
    }

    public void setScaleAndRadius(float scale, float radius) {
    }

    public void resetAlpha() {
    }

    /** The card's background drawable that the renderer would draw when it plays. */
    public void updateEntrance(CoeDrawable drawable) {
    }

    /** Whether the renderer played into the view: the stand-in draws nothing, so it never does. */
    public boolean play(android.view.View target, boolean staticFrame) {
        return false;
    }

    public void requestRender() {
    }

    /** The view is hidden: the renderer stops until it is played again. */
    public void pause() {
        started = false;
    }

    public void release() {
        started = false;
        prepared = false;
    }
}
