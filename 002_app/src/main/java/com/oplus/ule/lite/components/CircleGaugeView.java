/*
 * Draws a 240-degree arc gauge with a faint track, a coloured progress arc and, when the pointer
 * is shown, a small knob at the current position. Callers set a value scope with setProgressScope
 * and then push values through setProgressWithAnimation. That method converts each value to a
 * 0–100 percent and either sets it at once (AOD status) or animates progressValue toward it, and
 * every frame calls invalidate so onDraw repaints from progressValue. setWidgetColor likewise
 * jumps or fades the knob and progress colours. onMeasure must run before anything is drawn,
 * because it builds the arc bounds and centring offsets that onDraw reads. Running animators are
 * registered with the host template view so it can track when rendering starts and finishes.
 */
package com.oplus.ule.lite.components;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.PathInterpolator;

import app.card.Logger2;
import app.card.ViewStyleUtils;

import app.widget.card.SecondaryWidgetTemplateView;

@SuppressLint("ViewConstructor")
public class CircleGaugeView extends View {
    private static final String TAG = "CircleGaugeView";
    private Paint trackPaint;
    private Paint progressPaint;
    private Paint knobPaint;
    private RectF bounds;
    /**
     * Arc geometry in canvas degrees, measured clockwise from 3 o'clock: the track starts at 150
     * and spans 240, ending at 30, so the gap sits at the bottom.
     */
    private Float startAngle = 150f;
    private Float sweepAngle = 240f;
    private Float strokeWidth = 0f;
    /**
     * Integer percent (0–100) currently drawn; animation frames write it and onDraw reads it.
     */
    private int progressValue = 0;
    /**
     * Percent target of the most recent call, used as the start of the next animation and to skip
     * repeated values.
     */
    private float lastProgress = 0f;
    private ObjectAnimator colorAnimator;
    private ValueAnimator progressAnimator;
    private boolean showPointer;
    private float minValue = 0f;
    private float maxValue = 100f;
    /**
     * Current theme colour; -1 is opaque white as an ARGB int, and it is also the start colour of
     * the first fade.
     */
    int widgetColor = -1;
    /**
     * Shift that centres the square gauge inside a non-square view; written by onMeasure and added
     * to the knob position in onDraw.
     */
    float offsetX = 0f;
    float offsetY = 0f;
    private boolean aodStatus = false;
    /**
     * Template view told when animators start and end; when null, nothing is reported.
     */
    private SecondaryWidgetTemplateView host;
    private final int animDuration = 1000;

    public CircleGaugeView(Context context, SecondaryWidgetTemplateView host) {
        super(context, null);
        this.host = host;
        initPaints(context, null);
    }

    /**
     * Maps a scope value to a percent, e.g. with scope 20..40 the value 30 gives (30-20)/20*100 =
     * 50; values outside the scope give results below 0 or above 100.
     */
    private float toPercent(float value) {
        return (value - minValue) / (maxValue - minValue) * 100;
    }

    @SuppressLint("CustomViewStyleable")
    private void initPaints(Context context, AttributeSet attrs) {
        // Draws in a software layer, where the CLEAR mode used for the knob in onDraw erases
        // within this view's own bitmap.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        // 设置轨道画笔
        strokeWidth = 4f;
        trackPaint = new Paint();
        trackPaint.setAntiAlias(true);
        trackPaint.setColor(Color.WHITE);
        // Alpha 51 of 255 leaves the white track at about 20% opacity.
        trackPaint.setAlpha(51);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeCap(Paint.Cap.ROUND);
        trackPaint.setStrokeWidth(ViewStyleUtils.dpToPx(getContext(), strokeWidth));
        trackPaint.setAntiAlias(true);

        // 设置进度画笔
        progressPaint = new Paint();
        progressPaint.setAntiAlias(true);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(ViewStyleUtils.dpToPx(getContext(), 4f));
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        // Starts at widgetColor, i.e. white, until setWidgetColor runs.
        progressPaint.setColor(widgetColor);

        // 设置圆心画笔
        knobPaint = new Paint();
        knobPaint.setColor(Color.WHITE);
        knobPaint.setStyle(Paint.Style.FILL);
        knobPaint.setAntiAlias(true);
    }


    public void setProgressScope(float min, float max) {
        Logger2.info(TAG, () -> "setProgressScope min:" + min + " max:" + max);
        // An empty or inverted scope is rejected and the previous one stays, which keeps the
        // divisor in toPercent above zero.
        if (min >= max) {
            Logger2.error(TAG, "min >= max is error");
            return;
        }

        this.minValue = min;
        this.maxValue = max;
    }

    @Override
    protected void onDetachedFromWindow() {
        // end() jumps each animation to its final value and fires its end listener, so the host
        // drops it from its running set before the view goes away.
        if (progressAnimator != null) {
            Logger2.debug(TAG, () -> "onDetachedFromWindow progressAnimator.end");
            progressAnimator.end();
        }

        if (colorAnimator != null) {
            Logger2.debug(TAG, () -> "onDetachedFromWindow colorAnimator.end");
            colorAnimator.end();
        }
        super.onDetachedFromWindow();
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float knobX;
        float knobY;
        // Nothing is drawn until onMeasure has built the bounds.
        if (bounds == null) {
            return;
        }
        // The knob position is worked out in the gauge square's own coordinates around centre (dx,
        // dx) and shifted by offsetX/offsetY only when drawn.
        int dx = Math.min(getWidth(), getHeight()) / 2;
        // Knob radius is half the smaller side minus the 2dp padding, the same inset that onMeasure
        // uses for the arc bounds.
        float r = dx - ViewStyleUtils.dpToPx(getContext(), 2f);
        // 绘制背景
        canvas.drawArc(bounds, startAngle, sweepAngle, false, trackPaint);
        // With the pointer, the whole 240-degree arc is drawn in the progress colour and only the
        // knob marks the value; without it, the arc length shows the value, e.g. 50% sweeps
        // 50*240/100 = 120 degrees.
        if (showPointer) {
            // 绘制进度弧
            canvas.drawArc(bounds, startAngle, sweepAngle, false, progressPaint);

            float x = 0, y;
            // 根据进度计算圆心x0, y0
            int temp = 0;
            // temp is the knob angle relative to the gauge, so canvas angle = temp + 90: 0% maps
            // to 60 (canvas 150, the start) and 100% to 300 (canvas 390, i.e. 30, the end).
            // Integer maths truncates, e.g. 33% gives 7920/100 + 60 = 139, and 0% uses 62, two
            // degrees in from the start.
            if (progressValue == 0) {
                temp = 62;
            } else {
                temp = (progressValue * 240 / 100) + 60;
            }

            // Every branch yields the same point, (dx + r·cos(temp+90°), dx + r·sin(temp+90°)),
            // written per quadrant; e.g. 50% gives temp 180, the second branch, angle 270°, so x =
            // dx and y = dx - r, the top centre. A temp outside 1..360 places the knob at 0,0.
            if (temp > 0 && temp <= 90) {
                x = (float) (dx + r * Math.cos((float) ((270 - temp) * (Math.PI / 180))));
                y = (float) (dx - r * Math.sin((float) ((270 - temp) * (Math.PI / 180))));
            } else if (temp > 90 && temp <= 180) {
                x = (float) (dx + r * Math.cos((float) ((temp + 90) * (Math.PI / 180))));
                y = (float) (dx + r * Math.sin((float) ((temp + 90) * (Math.PI / 180))));
            } else if (temp > 180 && temp <= 270) {
                x = (float) (dx - r * Math.sin((float) (temp * (Math.PI / 180))));
                y = (float) (dx + r * Math.cos((float) (temp * (Math.PI / 180))));
            } else if (temp > 270 && temp <= 360) {
                x = (float) (dx - r * Math.cos((float) ((temp - 90) * (Math.PI / 180))));
                y = (float) (dx - r * Math.sin((float) ((temp - 90) * (Math.PI / 180))));
            } else {
                x = 0f;
                y = 0f;
            }

            knobX = x;
            knobY = y;

            // CLEAR erases a 2dp-radius disc of the arc under the knob. The mode is reset at once
            // so later arc draws paint normally, and then the knob is filled in its own colour at
            // the same spot.
            progressPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            canvas.drawCircle(offsetX + knobX, offsetY + knobY, ViewStyleUtils.dpToPx(getContext(), 2f), progressPaint);
            progressPaint.setXfermode(null);
            canvas.drawCircle(knobX + offsetX, knobY + offsetY, ViewStyleUtils.dpToPx(getContext(), 2f), knobPaint);
        } else {
            // 绘制进度弧
            canvas.drawArc(bounds, startAngle, progressValue * 240 / 100, false, progressPaint);
        }
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        // When the size is not fixed, the view takes half the offered width and three quarters of
        // the offered height.
        if (widthMode != MeasureSpec.EXACTLY) {
            width = width / 2;
        }
        if (heightMode != MeasureSpec.EXACTLY) {
            height = height * 3 / 4;
        }

        // The gauge is a square of the smaller side, centred by the offsets; e.g. an exact 200x160
        // view gives realSide 160, offsetX 20 and offsetY 0.
        int realSide = Math.min(width, height);

        // Integer division, so an odd side is truncated before the float conversion, e.g. 161
        // gives 80.
        float half = realSide / 2;

        offsetX = width / 2f - half;
        offsetY = height / 2f - half;

        float padding = ViewStyleUtils.dpToPx(getContext(), 2f);
        // The rect is the gauge square shifted by the offsets, so it stays centred in the view.
        bounds = new RectF(offsetX + padding, offsetY + padding, offsetX + realSide - padding, offsetY + realSide - padding);
        setMeasuredDimension(width, height);

    }

    public void setAODStatus(boolean aodStatus) {
        this.aodStatus = aodStatus;
        Logger2.info(TAG, () -> "setAODStatus: " + aodStatus);
    }

    /**
     * 设置背景色
     *
     * @param bgColor 背景色
     */
    public void setBgColor(int bgColor) {
        // setColor replaces the alpha too, so the 51 alpha set at init gives way to bgColor's own
        // alpha; setWidgetColor later resets it to 51.
        trackPaint.setColor(bgColor);
        invalidate();
    }

    /**
     * 设置是否显示指示点
     *
     * @param pointer 指示点的值
     */
    public void setPointer(String pointer) {
        // Only the exact string "false" hides the knob; null or any other text shows it.
        if (pointer != null && pointer.equals("false")) {
            showPointer = false;
        } else {
            showPointer = true;
        }
        invalidate();
    }

    /**
     * 设置进度并执行动画
     *
     * @param progress 新的进度值
     */
    public void setProgressWithAnimation(float progress) {
        // The check runs before clamping, so a repeat of the same raw value returns early and
        // starts no animation.
        float value = toPercent(progress);
        if (lastProgress == value) {
            Logger2.debug(TAG, () -> "setProgressWithAnimation this.lastProgress == value");
            return;
        }

        // 设置动画平滑过渡到指定值
        if (aodStatus) {
            // In AOD status the percent is clamped to 0..100 and drawn at once, with no animator
            // and no host notification.
            lastProgress = Math.max(0f, Math.min(100f, value));
            progressValue = (int) lastProgress;
            invalidate();
        } else {
            // Clamps into the scope, keeping a fractional bound exact, before converting to a
            // percent.
            if (progress < minValue) {
                progress = minValue;
            }
            if (progress > maxValue) {
                progress = maxValue;
            }

            progress = toPercent(progress); // 将progress转换成百分比，因为实际效果是环形的百分比进度，不是值所以需要转换
            // The animation restarts from the percent currently drawn, not the old target, so an
            // interrupted animation continues from where it visibly is. cancel runs while the
            // field still holds the old animator, so its end listener removes that one from the
            // host.
            if (progressAnimator != null && progressAnimator.isRunning()) {
                Logger2.debug(TAG, () -> "progressAnimator cancel, tempProgress:" + progressValue);
                lastProgress = progressValue;
                progressAnimator.cancel();
            }
            // Both ends are truncated to ints, so the drawn value steps in whole percents.
            progressAnimator = ValueAnimator.ofInt((int) lastProgress, (int) progress);
            // 10 ms per percent moved, e.g. 20 to 70 takes 500 ms and a full 0 to 100 sweep takes
            // 1000 ms; an equal integer span gives a 0 ms animation.
            int duration = (int) (Math.abs(progress - lastProgress) * 10);
            lastProgress = progress;
            progressAnimator.setDuration(duration);
            progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    progressValue = (int) animation.getAnimatedValue();
                    invalidate();
                }
            });
            progressAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    if (host != null) {
                        host.runningAnimators.remove(progressAnimator);
                        host.notifyAnimationsFinished();  // 通知动画结束
                    }
                }
            });

            // The animator is registered with the host after start; its end listener removes it
            // and reports completion.
            progressAnimator.start();

            if (host != null) {
                host.runningAnimators.add(progressAnimator);
                host.notifyAnimationStart();  // 通知开始渲染
            }
        }
    }

    /**
     * 设置主题色
     *
     * @param color 目标主题色
     */
    public void setWidgetColor(int color) {
        // Repeating the current colour does nothing, not even the track update.
        if (widgetColor == color) {
            Logger2.info(TAG, () -> "setWidgetColor unChanged");
            return;
        }
        Logger2.info(TAG, () -> "setWidgetColor");
        // 设置背景颜色
        trackPaint.setColor(color);
        trackPaint.setAlpha(51);

        //设置主题色
        // 设置动画平滑过渡到指定值
        if (aodStatus) {
            // 熄屏态不使用动画
            knobPaint.setColor(color);
            progressPaint.setColor(color);
            invalidate();
        } else {
            // A fade that is still running is ended, jumping to its target colour, before a new
            // one starts from the previous widgetColor.
            if (colorAnimator != null && colorAnimator.isRunning()) {
                Logger2.debug(TAG, () -> "colorAnimator end");
                colorAnimator.end();
            }
            // The fade runs from the old to the new theme colour over 600 ms through
            // ArgbEvaluator, so the channels blend rather than the raw int being counted; each
            // frame copies the value into both the knob and progress paints.
            colorAnimator = ObjectAnimator.ofInt(knobPaint, "color", widgetColor, color);
            colorAnimator.setDuration(600);
            colorAnimator.setInterpolator(new PathInterpolator(0.33f, 0.00f, 0.67f, 1.00f));
            colorAnimator.setEvaluator(new ArgbEvaluator());
            colorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    knobPaint.setColor((int) animation.getAnimatedValue());
                    progressPaint.setColor((int) animation.getAnimatedValue());
                    invalidate();
                }
            });
            colorAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    if (host != null) {
                        host.runningAnimators.remove(colorAnimator);
                        host.notifyAnimationsFinished();  // 通知动画结束
                    }
                }
            });

            colorAnimator.start();
            if (host != null) {
                host.runningAnimators.add(colorAnimator);
                host.notifyAnimationStart();  // 通知开始渲染
            }
        }
        // Recorded last, after the fade was built from the old value.
        widgetColor = color;
    }
}
