package app.widget.card;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.view.View;
import android.view.animation.LinearInterpolator;

import app.card.CardEngine;

/**
 * The "colorFlow" background of a card: a band of the card's colour that sweeps across the view
 * again and again while the view is attached.
 */
public class ColorFlowView extends View {
    private static final long FLOW_DURATION_MS = 3000L;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final Matrix matrix = new Matrix();

    private CardEngine engine;

    private int color = Color.TRANSPARENT;

    private float offset;

    private ValueAnimator animator;

    public ColorFlowView(Context context) {
        super(context);
    }

    public void setEngine(CardEngine engine) {
        this.engine = engine;
    }

    public void setColor(int color) {
        this.color = color;
        updateShader();
        invalidate();
    }

    /** Starts the sweep; a card on the always-on display keeps its colour still. */
    public void startFlow() {
        if (animator != null && animator.isRunning()) {
            return;
        }
        if (engine != null && engine.getHost().isAlwaysOnDisplay()) {
            return;
        }
        animator = ValueAnimator.ofFloat(-1f, 1f);
        animator.setDuration(FLOW_DURATION_MS);
        animator.setInterpolator(new LinearInterpolator());
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(animation -> {
            offset = (float) animation.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    public void stopFlow() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateShader();
    }

    @Override
    protected void onDetachedFromWindow() {
        stopFlow();
        super.onDetachedFromWindow();
    }

    private void updateShader() {
        int width = Math.max(getWidth(), 1);
        int clear = Color.argb(0, Color.red(color), Color.green(color), Color.blue(color));
        paint.setShader(new LinearGradient(0f, 0f, width, 0f, new int[] {clear, color, clear}, null,
                Shader.TileMode.CLAMP));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Shader shader = paint.getShader();
        if (shader != null) {
            matrix.setTranslate(offset * getWidth(), 0f);
            shader.setLocalMatrix(matrix);
        }
        canvas.drawRect(0f, 0f, getWidth(), getHeight(), paint);
    }
}
