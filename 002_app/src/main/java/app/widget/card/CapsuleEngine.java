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
}
