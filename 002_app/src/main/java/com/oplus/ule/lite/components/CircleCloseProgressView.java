/*
 * Draws a circular progress ring for a widget. It has a faint full-circle track, a progress arc
 * starting at twelve o'clock that is either one solid color or a sweep gradient across
 * progressColors, and, when showRing is set, an outer blurred halo. A progress value in [minValue,
 * maxValue] is converted to a percentage and is then either animated through progressAnimator or
 * applied at once; onDraw turns that percentage into an angle. Colors change through
 * setWidgetColor, which fades the paint with colorAnimator unless the view is in AOD mode.
 * onMeasure builds progressRect, ringRect and radius, and onDraw returns early until it has run;
 * when a ringHost is given, each animator is added to its runningAnimators on start and removed on
 * end.
 */
package com.oplus.ule.lite.components;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.PathInterpolator;

import app.card.Logger2;
import app.card.ViewStyleUtils;

import app.widget.card.SecondaryWidgetTemplateView;

import java.util.ArrayList;
import java.util.List;

public class CircleCloseProgressView extends View {
    private float radius;
    private float strokeWidth;
    private Paint trackPaint;
    private RectF progressRect;
    private Paint progressPaint;
    private ValueAnimator progressAnimator;
    /**
     * Percentage that onDraw draws. The progress animator's updates move it, and the non-animated
     * path sets it directly.
     */
    private float currentProgress;
    /**
     * Percentage targeted by the last accepted call. It is used to skip repeated values and as the
     * start of the next animation.
     */
    private float lastProgress;
    private float minValue;
    private float maxValue;

    private ObjectAnimator colorAnimator;
    /**
     * Current color list. Element 0 is the solid color and the start of the next fade; more than
     * one element makes onDraw use a sweep gradient. Both constructors put at least one color in
     * it, and every update clears it and refills it, so it is never empty.
     */
    List<Integer> progressColors;
    private boolean isAOD;
    private String logTag = "CircleCloseProgressView";
    //单圈圆环背景
    private int ringStartColor;
    /**
     * Peak color of the halo gradient in drawRing. It follows the widget color only while showRing
     * is set.
     */
    private int widgetColor;
    private boolean useSimpleStyle;
    private boolean showRing;
    private Paint ringPaint;
    private RectF ringRect;
    private float ringStrokeWidth;
    private float ringBlurRadius;

    private final float fixedStrokeWidth = 4.0f;
    private final float sweepRatio;
    private final float defaultSize;
    private final float defaultPadding;

    private final int animDuration = 1000;

    private int sizeDp;

    // 动画宿主，用于通知动画开始和结束，不设置时为null
    private SecondaryWidgetTemplateView ringHost;

    private String sizeType;

    /**
     * A null or empty progressColors falls back to a single -1, which as an ARGB int is opaque
     * white. The fields are reset before the arguments are applied. initPaints runs last because
     * the stroke width it picks depends on useSimpleStyle, sizeType and sizeDp.
     */
    public CircleCloseProgressView(Context context, boolean useSimpleStyle, int sizeDp, int color, List<Integer> progressColors, long id, String sizeType, boolean showRing) {
        super(context);
        // Appending the id gives each view instance its own log tag.
        logTag += id;
        radius = 0f;
        strokeWidth = 0f;
        ringStrokeWidth = 0f;
        currentProgress = 0f;
        lastProgress = 0f;
        minValue = 0f;
        maxValue = 100f;
        this.progressColors = new ArrayList<>();
        isAOD = false;
        this.useSimpleStyle = true;
        this.showRing = false;
        ringStartColor = 0;
        widgetColor = Color.BLACK;
        ringBlurRadius = 0f;
        sweepRatio = 2.4f;
        defaultSize = 42f;
        defaultPadding = 20f;
        this.useSimpleStyle = useSimpleStyle;
        if (null == progressColors || progressColors.size() == 0) {
            this.progressColors.add(-1);
        } else {
            this.progressColors.addAll(progressColors);
        }
        this.sizeType = sizeType;
        this.showRing = showRing;
        this.sizeDp = sizeDp;
        initPaints();
    }
    
    // 设置进度条颜色为指定值
    public void setWidgetColor(int color) {
        // The halo color is updated before the unchanged-color check, so it changes even when the
        // progress color does not.
        if (showRing) {
            widgetColor = color;
        }
            // 如果当前颜色与目标颜色相同，不执行动画
        if (progressColors.size() == 1 && progressColors.get(0) == color) {
            Logger2.info(logTag, ()-> unchangedColorMessage());
            return;
        }
        if (useSimpleStyle) {
            // The track takes the new color at alpha 51 of 255, about 20 percent opacity. setAlpha
            // must follow setColor because setColor also replaces the alpha.
            trackPaint.setColor(color);
            trackPaint.setAlpha(51);
        }

        // 如果在AOD状态下，直接设置最终颜色，不执行动画
        if (isAOD) {
            progressPaint.setStrokeCap(Paint.Cap.ROUND);
            progressPaint.setColor(color);
            progressColors.clear();
            progressColors.add(color);
            invalidate();
        } else {
            Logger2.info(logTag, ()-> widgetColorMessage(color));
            // The paint is set to the target first, but the animator below immediately drives it
            // from the old color, so the visible change is a 600 ms fade.
            progressPaint.setColor(color);
            progressPaint.setStrokeCap(Paint.Cap.ROUND);
            // 取消之前可能存在的动画
            if (null != colorAnimator && colorAnimator.isRunning()) {
                Logger2.debug(logTag, ()-> colorAnimatorCancelMessage());
                // end() jumps the old fade to its final color and fires its end listener. That
                // listener still sees the old animator in colorAnimator, because the field is
                // reassigned only afterwards.
                colorAnimator.end();
            }
            // 创建颜色变化动画，从当前颜色到目标颜色
            colorAnimator = ObjectAnimator.ofInt(progressPaint, "color", progressColors.get(0), color);
            colorAnimator.setDuration(600);
            colorAnimator.setInterpolator(new PathInterpolator(0.33f, 0.00f, 0.67f, 1.00f));
            colorAnimator.setEvaluator(new ArgbEvaluator());
            // The listener also sets the color and invalidates, because the property write on the
            // Paint by itself does not redraw the view.
            colorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    progressPaint.setColor((int) animation.getAnimatedValue());
                    invalidate(); // 刷新视图以应用新颜色
                }
            });
            colorAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // 通知 ringHost 动画结束
                    if (null != ringHost) {
                        ringHost.runningAnimators.remove(colorAnimator);
                        ringHost.notifyAnimationsFinished();
                    }
                }
            });
            colorAnimator.start();
            progressColors.clear();
            progressColors.add(color);
            // 通知 ringHost 动画开始
            if (null != ringHost) {
                ringHost.runningAnimators.add(colorAnimator);
                ringHost.notifyAnimationStart();
            }
        }
    }

    // 通过ringHost通知动画状态的构造函数
    public CircleCloseProgressView(Context context, boolean useSimpleStyle, SecondaryWidgetTemplateView ringHost) {
        super(context);
        radius = 0f;
        strokeWidth = 0f;
        currentProgress = 0f;
        lastProgress = 0f;
        minValue = 0f;
        maxValue = 100f;
        progressColors = new ArrayList<>();
        isAOD = false;
        showRing = false;
        ringStartColor = 0;
        widgetColor = Color.BLACK;
        ringBlurRadius = 0f;
        sweepRatio = 2.4f;
        defaultSize = 42f;
        defaultPadding = 20f;
        this.ringHost = ringHost;
        this.useSimpleStyle = useSimpleStyle;
        // No size is given here, so the full style's stroke follows the default size that
        // measureSize uses.
        sizeDp = (int) defaultSize;
        progressColors.add(-1);
        initPaints();
    }

    // 设置进度条颜色为指定值
    // colorList: 进度条颜色值列表
    public void setWidgetColor(List<Integer> colorList) {
        // An empty list resets the view to the single color -1 through the int overload.
        if (colorList.isEmpty()) {
            setWidgetColor(-1);
            return;
        }
        // 如果当前颜色与目标颜色相同，不执行动画
        if (progressColors.equals(colorList)) {
            Logger2.info(logTag, ()-> unchangedColorListMessage());
            return;
        }
        if (showRing) {
            widgetColor = colorList.get(0);
        }
        // The track takes only the first color of the list, at the same 20 percent alpha as the
        // int overload.
        if (useSimpleStyle) {
            trackPaint.setColor(colorList.get(0));
            trackPaint.setAlpha(51);
        }

        // 如果在AOD状态下，直接设置最终颜色，不执行动画
        if (isAOD) {
            progressPaint.setStrokeCap(Paint.Cap.ROUND);
            progressPaint.setColor(colorList.get(0));
            progressColors.clear();
            progressColors.addAll(colorList);
            invalidate();
        } else {
            Logger2.info(logTag, ()-> widgetColorListMessage(colorList));
            progressPaint.setColor(colorList.get(0));
            progressPaint.setStrokeCap(Paint.Cap.ROUND);
            // 取消之前可能存在的动画
            if (null != colorAnimator && colorAnimator.isRunning()) {
                Logger2.debug(logTag, ()-> listColorAnimatorCancelMessage());
                colorAnimator.end();
            }
            // 创建颜色变化动画，从当前颜色到目标颜色
            colorAnimator = ObjectAnimator.ofInt(progressPaint, "color", progressColors.get(0), colorList.get(0));
            colorAnimator.setDuration(600);
            colorAnimator.setInterpolator(new PathInterpolator(0.33f, 0.00f, 0.67f, 1.00f));
            colorAnimator.setEvaluator(new ArgbEvaluator());
            colorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    progressPaint.setColor((int) animation.getAnimatedValue());
                    invalidate(); // 刷新视图以应用新颜色
                }
            });
            colorAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // 通知 ringHost 动画结束
                    if (null != ringHost) {
                        ringHost.runningAnimators.remove(colorAnimator);
                        ringHost.notifyAnimationsFinished();
                    }
                }
            });
            colorAnimator.start();
            progressColors.clear();
            progressColors.addAll(colorList);
            // 通知 ringHost 动画开始
            if (null != ringHost) {
                ringHost.runningAnimators.add(colorAnimator);
                ringHost.notifyAnimationStart();
            }
        }
    }

    // 将值转换为百分比
    // 如果设置了范围，返回范围内的百分比
    // 如果未设置范围，默认返回值本身
    private float toPercent(float value) {
        // setProgressScope keeps maxValue above minValue, so the division never divides by zero.
        // Example: for a range of 0 to 200 and a value of 50, (50 − 0) / 200 × 100 = 25. Values
        // outside the range give results below 0 or above 100.
        return ((value - minValue) / (maxValue - minValue)) * 100.0f;
    }

    // 初始化画笔和颜色
    @SuppressLint("CustomViewStyleable")
    private void initPaints() {
        // 设置描边宽度
        if (useSimpleStyle) {
            // strokeWidth is held in dp and converted with dpToPx wherever it is used. The simple
            // style uses a fixed 4 dp.
            strokeWidth = fixedStrokeWidth;
        } else {
            if (TextUtils.equals(sizeType, "notification_sm")) { // 小圆环
                // Small ring: sizeDp × 6 / 50, so a 50 dp ring gets a 6 dp stroke.
                strokeWidth = sizeDp * (1.00f / (50.0f / 6));
                Logger2.debug(logTag, ()-> strokeWidthLabel());
            } else { // 大圆环
                // Large ring: sizeDp × 8 / 84, so an 84 dp ring gets an 8 dp stroke.
                strokeWidth = sizeDp * (1.00f / (84f / 8));
                Logger2.debug(logTag, ()-> ringStrokeWidthLabel());
            }
        }
        maxValue = 100.0f;
        trackPaint = new Paint();
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(ViewStyleUtils.dpToPx(getContext(), strokeWidth));
        // 0xFFFFFF carries zero alpha. The setAlpha(51) after it makes the track white at about 20
        // percent.
        trackPaint.setColor(0xFFFFFF);
        trackPaint.setAlpha(51);
        trackPaint.setAntiAlias(true);
        progressPaint = new Paint();
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(ViewStyleUtils.dpToPx(getContext(), strokeWidth));
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        // 设置初始颜色为第一个颜色值
        progressPaint.setColor(progressColors.get(0));
        progressPaint.setAntiAlias(true);
        // initRing does something only when showRing is set. onMeasure calls it again later.
        initRing();
    }

    private void initRing() {
        // ringPaint is created only once. Later calls only refresh widgetColor and the blur
        // radius.
        if (showRing) {
            if (null == ringPaint) {
                ringStrokeWidth = 5.0f;
                ringPaint = new Paint();
                ringPaint.setStyle(Paint.Style.STROKE);
                ringPaint.setStrokeWidth(ViewStyleUtils.dpToPx(getContext(), ringStrokeWidth));
                ringPaint.setStrokeCap(Paint.Cap.BUTT);
                ringPaint.setAntiAlias(true);
                ringPaint.setAlpha(51);
            }
            // Every call, including the ones from onMeasure, resets widgetColor to
            // progressColors.get(0).
            widgetColor = progressColors.get(0);
            ringBlurRadius = 2.5f;
        }
    }

    private String strokeWidthLabel() {
        return "width:" + strokeWidth;
    }

    private String ringStrokeWidthLabel() {
        return "width:" + strokeWidth;
    }

    private static String progressEndMessage() {
        return "onDetachedFromWindow progressAnimator.end";
    }

    private static String colorEndMessage() {
        return "onDetachedFromWindow colorAnimator.end";
    }

    private static String drawArcMessage(float currentAngle, float strokeAngle) {
        return "onDraw this.currentAngle =" + currentAngle + ", is end: " + (currentAngle == (360 - strokeAngle));
    }


    private static String aodStatusMessage(boolean isAODStatus) {
        return "setAODStatus: " + isAODStatus;
    }

    private static String bgColorMessage(int color) {
        return "setBgColor color:" + color;
    }


    private static String progressScopeMessage(float min, float max) {
        return "setProgressScope min:" + min + " max:" + max;
    }

    private static String valueMessage(float value, boolean applyAnimation, String transformEffect) {
        return "value:" + value + "  isFirstLoad:" + applyAnimation + "  transformEffect:" + transformEffect;
    }

    private static String progressSameMessage() {
        return "setProgressWithAnimation this.lastProgress == value";
    }

    private static String aodNoAnimationMessage() {
        return "setProgressWithAnimation is AOD status no progress animation";
    }

    private String cancelProgressMessage() {
        return "progressAnimator cancel, tempProgress:" + currentProgress;
    }

    private String showRingMessage() {
        return "setShowRing " + showRing;
    }

    private static String unchangedColorMessage() {
        return "setWidgetColor unChanged";
    }

    private String widgetColorMessage(int color) {
        return "setWidgetColor progressColor" + progressColors + "color:" + color;
    }

    private static String colorAnimatorCancelMessage() {
        return "colorAnimator cancel";
    }

    private static String unchangedColorListMessage() {
        return "setWidgetColor unChanged";
    }

    private String widgetColorListMessage(List colorList) {
        return "setWidgetColor progressColor" + progressColors + "color:" + colorList;
    }

    private static String listColorAnimatorCancelMessage() {
        return "colorAnimator cancel";
    }

    private void drawRing(Canvas canvas) {
        // The method returns here until onMeasure has run with showRing set and built ringRect.
        if (null == ringPaint || null == ringRect) {
            Logger2.error(logTag, "ringPaint or mRingRect is null");
            return;
        }
        // 创建渐变对象
        int[] colors = new int[]{ringStartColor, widgetColor, ringStartColor};
        float[] positions = new float[]{0.0f, 0.5f, 1.0f};
        Shader mapShader = new SweepGradient(ringRect.centerX(), ringRect.centerY(), colors, positions);
        // 设置旋转角度
        Matrix matrix = new Matrix();
        matrix.setRotate(-45, ringRect.centerX(), ringRect.centerY());
        mapShader.setLocalMatrix(matrix);
        ringPaint.setShader(mapShader);
        // BlurMaskFilter takes its radius in pixels. The gradient and blur are rebuilt on each
        // draw because they depend on ringRect and the current widgetColor.
        BlurMaskFilter blur = new BlurMaskFilter(this.ringBlurRadius, BlurMaskFilter.Blur.NORMAL);
        ringPaint.setMaskFilter(blur);
        // The full circle starts at −45°, where the gradient begins, so its seam falls where both
        // ends are ringStartColor.
        canvas.drawArc(ringRect, -45, 360, false, ringPaint);
    }

    // 测量逻辑
    private int measureSize(int measureSpec) {
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        // With EXACTLY the parent's size is returned unchanged. Example: AT_MOST 300 px with 42 dp
        // at density 3 (126 px) gives 126; with UNSPECIFIED it gives 126 whatever the spec size
        // is.
        if (specMode == MeasureSpec.AT_MOST || specMode == MeasureSpec.UNSPECIFIED) {
            // With AT_MOST or UNSPECIFIED the ring takes its own size in dp (the default size when
            // it was given none), kept within an AT_MOST bound.
            int size = ViewStyleUtils.dpToPx(getContext(), sizeDp > 0 ? sizeDp : defaultSize);
            specSize = specMode == MeasureSpec.AT_MOST ? Math.min(size, specSize) : size;
        }

        return specSize;
    }

    // 设置进度条的范围
    // 参数min 进度条范围的最小值
    // 参数max 进度条范围的最大值
    public void setProgressScope(float min, float max) {
        Logger2.info(logTag, ()-> progressScopeMessage(min, max));
        // An empty or inverted range is rejected and the previous range is kept. Nothing is
        // redrawn here: the new range takes effect from the next animateProgressTo, and
        // lastProgress keeps its old percentage.
        if (min >= max) {
            Logger2.error(logTag, "min >= max is error");
            return;
        }

        this.minValue = min;
        this.maxValue = max;
    }

    /**
     * @param value 当前进度值
     * @param applyAnimation 是否首次加载
     * @param transformEffect 过渡动画效果，取值：first-smooth、smooth、first-none、none
     * @param isShowAnim 是否允许显示动画
     */
    public void animateProgressTo(float value, boolean applyAnimation, String transformEffect, boolean isShowAnim) {
        float logValue = value;
        Logger2.info(logTag, ()-> valueMessage(logValue, applyAnimation, transformEffect));
        // Calls from other threads are reposted to the main thread with isShowAnim false, so they
        // are applied without animation. logValue is an unchanging copy for the lambdas, because
        // value is reassigned further down.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(() -> animateProgressTo(logValue, applyAnimation, transformEffect, false));
            return;
        }
        float transformedProgress = toPercent(value);
        // The comparison uses the unclamped percentage of the new value.
        if (this.lastProgress == transformedProgress) {
            Logger2.debug(logTag, ()-> progressSameMessage());
            return;
        }
        // 根据过渡效果决定是否执行动画
        boolean needAnimation = true;
        // Example: "first-smooth" with applyAnimation true animates, while "first-none" with
        // applyAnimation true jumps straight to the value. Unknown effect names behave like
        // "smooth".
        switch (transformEffect) {
            case "none":
                needAnimation = false;
                break;
            case "first-smooth":
                needAnimation = applyAnimation;
                break;
            case "first-none":
                // false为非首次进行显示动画
                needAnimation = !applyAnimation;
                break;
            case "smooth":
                needAnimation = true;
                break;
            default:
                needAnimation = true;
                break;
        }
        // AOD mode or isShowAnim false forces the jump path, whatever the effect name asked for.
        if (isAOD || !isShowAnim || Looper.myLooper() != Looper.getMainLooper()) {
            Logger2.info(logTag, ()-> aodNoAnimationMessage());
            needAnimation = false;
        }
        if (needAnimation) {
            // 创建值动画，从当前进度到目标进度
            // 设置下限为 minValue
            if (value < minValue) {
                // Clamping keeps the bound as is, so a fractional bound such as 0.5 stays exact
                // before conversion.
                value = minValue;
            }

            // 设置上限为 maxValue
            if (value > maxValue) {
                value = maxValue;
            }

            // After clamping, the target percentage always lies between 0 and 100.
            float finalProgress = toPercent(value);
            if (null != progressAnimator && progressAnimator.isRunning()) {
                Logger2.debug(logTag, ()-> cancelProgressMessage());
                // A running animation is cancelled at its current position, and that position
                // becomes the start of the new one, so an interruption does not snap back. The
                // cancel fires the old end listener, which removes the old animator from ringHost
                // before the field is replaced.
                lastProgress = currentProgress;
                progressAnimator.cancel();
            }
            progressAnimator = ValueAnimator.ofFloat(lastProgress, finalProgress);
            // The duration is 10 ms per percentage point, so going from 20 to 70 percent takes 500
            // ms.
            int progressDistance = (int) (Math.abs(finalProgress - lastProgress) * 10);
            // lastProgress takes the target at once, so repeating the same value during the
            // animation returns early at the check above.
            lastProgress = finalProgress;
            progressAnimator.setDuration(progressDistance);
            progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    currentProgress = (float) animation.getAnimatedValue();
                    invalidate();
                }
            });
            progressAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // 通知 ringHost 动画结束
                    if (null != ringHost) {
                        ringHost.runningAnimators.remove(progressAnimator);
                        ringHost.notifyAnimationsFinished();
                    }
                }
            });
            progressAnimator.start();
            // 通知 ringHost 动画开始
            if (null != ringHost) {
                ringHost.runningAnimators.add(progressAnimator);
                ringHost.notifyAnimationStart();
            }
        } else {
            // The non-animated path clamps as well, so out-of-range values keep the angle
            // between 0 and 360.
            currentProgress = toPercent(Math.max(minValue, Math.min(value, maxValue)));
            // cancel() fires the old animator's end listener, so ringHost is still told it
            // finished.
            if (null != progressAnimator) {
                progressAnimator.cancel();
                progressAnimator.removeAllUpdateListeners();
            }
            // Later animations start from this value.
            lastProgress = currentProgress;
            invalidate();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // end() moves each running animation to its final value and runs its end listener, so
        // ringHost gets its finish notifications before the view detaches.
        if (null != progressAnimator && progressAnimator.isRunning()) {
            Logger2.debug(logTag, ()-> progressEndMessage());
            progressAnimator.end();
        }
        if (null != colorAnimator && colorAnimator.isRunning()) {
            Logger2.debug(logTag, ()-> colorEndMessage());
            colorAnimator.end();
        }
        super.onDetachedFromWindow();
    }

    // 绘制底色环、进度条和单圈圆环
    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // progressRect stays null until the first onMeasure.
        if (null == progressRect) {
            return;
        }
        // Example: 25 percent gives 25 / 100 × 360 = 90°.
        float currentAngle = currentProgress / 100f * 360;

        // 绘制底色环
        canvas.drawArc(progressRect, -90, 360, false, trackPaint);

        // 绘制动态进度条
        if (progressColors.size() > 1) {
            //圆角对应的 圆弧长度
            float strokeAngle = (float) Math.toDegrees(Math.asin(ViewStyleUtils.dpToPx(getContext(), strokeWidth) / 2 / radius));
            // The sweep is shortened by strokeAngle so the end cap stays within currentAngle. A
            // sweep that would be negative becomes 0.
            float sweepAngle = Math.max(currentAngle - strokeAngle, 0);
            // 创建渐变对象
            Shader mapShader = new SweepGradient(progressRect.centerX(), progressRect.centerY(),
                    progressColors.stream().mapToInt(i -> i).toArray(), null);
            // 设置旋转角度
            Matrix matrix = new Matrix();
            // The gradient is rotated back by strokeAngle past twelve o'clock so its first color
            // begins under the round start cap. Because positions is null, the colors are spread
            // evenly.
            matrix.setRotate(-(90 + strokeAngle), progressRect.centerX(), progressRect.centerY());
            mapShader.setLocalMatrix(matrix);
            progressPaint.setShader(mapShader);
            Logger2.debug(logTag, ()-> drawArcMessage(sweepAngle, strokeAngle));
            // At 100 percent the sweep equals exactly 360 − strokeAngle and the cap becomes
            // SQUARE; every other sweep uses ROUND.
            if (sweepAngle == (360 - strokeAngle)) {
                progressPaint.setStrokeCap(Paint.Cap.SQUARE);
            } else {
                progressPaint.setStrokeCap(Paint.Cap.ROUND);
            }
            canvas.drawArc(progressRect, -90, sweepAngle, false, progressPaint);
            // The shader is cleared after each gradient draw, so the single-color branch and the
            // color fades draw with the plain paint color.
            progressPaint.setShader(null);
        } else {
            // Single color: the full currentAngle is drawn with the paint's current color and cap.
            canvas.drawArc(progressRect, -90, currentAngle, false, progressPaint);
        }
        if (showRing) {
            drawRing(canvas);
        }
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // 获取测量的最终值
        int finalWidth = measureSize(widthMeasureSpec);
        int finalHeight = measureSize(heightMeasureSpec);

        // 计算半径
        float minSize = Math.min(finalWidth, finalHeight);
        // The radius subtracts the stroke width converted to pixels, as the rectangles below do.
        radius = (minSize / 2) - ViewStyleUtils.dpToPx(getContext(), strokeWidth);

        // 计算居中时需要的偏移量
        float deltaWidth = (finalWidth / 2f) - (minSize / 2);
        float deltaHeight = (finalHeight / 2f) - (minSize / 2);
        if (showRing) {
            // This creates ringPaint if showRing was turned on after construction.
            initRing();
            float halfStrokeWidth = ViewStyleUtils.dpToPx(getContext(), ringStrokeWidth / 2f) + 0.5f;
            // The progress arc is inset by half its own stroke plus the full halo stroke, so it
            // sits inside the halo ring.
            float halfProgressStrokeWidth = ViewStyleUtils.dpToPx(getContext(), strokeWidth / 2f + ringStrokeWidth) + 0.5f;
            progressRect = new RectF(deltaWidth + halfProgressStrokeWidth, deltaHeight + halfProgressStrokeWidth, minSize - halfProgressStrokeWidth + deltaWidth, minSize - halfProgressStrokeWidth + deltaHeight);
            ringRect = new RectF(deltaWidth + halfStrokeWidth, deltaHeight + halfStrokeWidth, minSize - halfStrokeWidth + deltaWidth, minSize - halfStrokeWidth + deltaHeight);
        } else {
            float halfStrokeWidth = ViewStyleUtils.dpToPx(getContext(), strokeWidth / 2f) + 0.5f;
            progressRect = new RectF(deltaWidth + halfStrokeWidth, deltaHeight + halfStrokeWidth, minSize - halfStrokeWidth + deltaWidth, minSize - halfStrokeWidth + deltaHeight);
        }
        setMeasuredDimension(finalWidth, finalHeight);
    }


    // 设置AOD熄屏状态，如果aod状态，不展示动画
    public void setAODStatus(boolean isAODStatus) {
        // This flag is read only by later setWidgetColor and animateProgressTo calls; animations
        // already running continue.
        this.isAOD = isAODStatus;
        Logger2.info(logTag, ()-> aodStatusMessage(isAODStatus));
    }

    // 设置控件的背景颜色
    // 参数color 颜色值
    public void setBgColor(int color) {
        Logger2.info(logTag, ()-> bgColorMessage(color));
        // Unlike setWidgetColor, the color is used as given, alpha included.
        trackPaint.setColor(color);
        invalidate();
    }

    // 设置进度条的值，带动画效果
    // 参数value 进度条的值
    public void setProgressWithAnimation(float value) {
        // It animates unless the view is in AOD mode or the call comes from off the main thread.
        animateProgressTo(value, false, "smooth", true);
    }

    // 是否显示单圈圆环
    public void setShowRing(boolean showRing) {
        // Nothing is measured or redrawn here. The rectangles change at the next onMeasure, but
        // onDraw reads showRing at once, and drawRing only logs an error if ringRect was never
        // built.
        this.showRing = showRing;
        Logger2.debug(logTag, ()-> showRingMessage());
    }
}
