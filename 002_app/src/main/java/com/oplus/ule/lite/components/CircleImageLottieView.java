/*
 * Shows a Lottie animation clipped to an oval or a rounded rectangle. It sizes itself either from
 * a width-to-height ratio or, for the rounded shape, from the drawable's intrinsic size bounded by
 * a minimum and a maximum width. The shape fields feed both the outline provider, which does the
 * clipping, and onMeasure; the shape setters request layout and refresh the outline when it
 * changed. bindClick connects touches to a press animation and to card actions, passing along the
 * device id of the latest touch. Playback starts on attach only if setLottiePlay(true) came first
 * and the lock-state callback has not disallowed it, and it is cancelled when the view becomes
 * GONE.
 */
package com.oplus.ule.lite.components;

import app.animation.CardAnimHelper;
import app.animation.ButtonPressAnimator;
import app.card.CardEngine;
import app.card.Logger2;
import app.card.ScreenStateListener;
import app.card.ViewStyleUtils;
import app.display.DefaultValues;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Outline;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.RenderMode;
import com.oplus.graphics.OplusOutline;

import org.json.JSONObject;

@SuppressLint("AppCompatCustomView")
public class CircleImageLottieView extends LottieAnimationView implements ScreenStateListener {
    private static final String TAG = "CircleImageLottieView";
    private static final ImageView.ScaleType SCALE_TYPE = ScaleType.CENTER_CROP;
    /**
     * 0 clips to an oval and any other value to a rounded rectangle, but radius and width bounds
     * are stored, and width bounds applied in measuring, only for 1.
     */
    private int shapeType = 0;
    private float radius;
    /**
     * Width bounds in px; onMeasure applies them only when minSize > 0 and maxSize > minSize.
     */
    private int minSize;
    private int maxSize;

    private boolean lottiePlay = false;
    /**
     * Starts true, so playback is allowed on attach until onLockStateChanged reports otherwise.
     */
    private boolean canStartAnimation = true;
    private boolean hasAspectRatio = false;
    private float aspectRatio = 0f;
    /**
     * Device id of the most recent touch event, or -1 before any touch; passed to the action
     * executor and the press animator.
     */
    private int deviceId = -1;
    private long instanceId = -1;
    /**
     * Set when updateShapeParams changes the type and cleared at the next VISIBLE change, which
     * refreshes the outline once more on A-grade devices.
     */
    private boolean outlineDirty = false;

    public CircleImageLottieView(Context context) {
        this(context, null);
    }

    public CircleImageLottieView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleImageLottieView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
        Logger2.debug(TAG, () -> initLog());
        // Center crop fills the whole view, so the outline clip trims the overflow into the oval
        // or rounded shape.
        super.setScaleType(SCALE_TYPE);
        setClipToOutline(true);
        setRenderMode(RenderMode.HARDWARE);
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                // Width and height are read when the outline is requested, so the outline must be
                // invalidated after a shape or radius change to take effect.
                int w = getWidth();
                int h = getHeight();
                if (shapeType == 0) {
                    outline.setOval(0, 0, w, h);
                } else {
                    // On A-grade devices the rounded shape uses a smooth corner curve at the
                    // default scale; otherwise it uses a plain round rectangle with the same
                    // radius.
                    if (ViewStyleUtils.isAGradeAnimationSupported()) {
                        OplusOutline oplusOutline = new OplusOutline(outline);
                        oplusOutline.setSmoothRoundRect(0, 0, w, h, radius, DefaultValues.defaultScale);
                    } else {
                        outline.setRoundRect(0, 0, w, h, radius);
                    }
                }
            }
        });
        if (ViewStyleUtils.isAGradeAnimationSupported()) {
            invalidateOutline();
        }
    }

    private String initLog() {
        return "[" + instanceId + "]" + " initView";
    }

    private String stateLog() {
        return "[" + instanceId + "]"
                + " isInEditMode:" + isInEditMode() + ", lottiePlay:" + lottiePlay + ", isAnimating:" + isAnimating()
                + ", canStartAnimation:" + canStartAnimation + "view hash:" + hashCode();
    }

    private String canStartLog(boolean finalCanStartAnimation) {
        return "[" + instanceId + "]" + " onReceiveCanStartAnimation:" + finalCanStartAnimation;
    }


    public void setInstanceId(long nId) {
        instanceId = nId;
    }

    public void setLottiePlay(boolean bLottiePlay) {
        lottiePlay = bLottiePlay;
    }


    /**
     * Does nothing if engine or component is null. Otherwise it sets a click listener that runs
     * the component's action, enables the view only if an action exists for the normalized id, and
     * adds a touch listener that drives the press animation.
     */
    @SuppressLint("ClickableViewAccessibility")
    public void bindClick(CardEngine engine, ImageComponent component,
                          JSONObject animationBody, CardAnimHelper commonAnim) {
        if (engine == null || component == null) {
            return;
        }
        final ButtonPressAnimator animator = new ButtonPressAnimator(this);
        // Default click handling reaches this only when the touch listener returns false, which
        // happens when commonAnim is null and the view is clickable.
        setOnClickListener(v -> {
            Logger2.info(TAG, () -> "setOnClickListener");
            engine.getCardFrontend().getActionManager().getActionExecutor()
                    .execute(engine, component.id, null, deviceId, animationBody);
        });
        Logger2.info(TAG, () -> "setOnClickListener" + component.id);
        String id = ViewStyleUtils.normalizeKey(component.id);
        boolean hasClickAction = engine.getCardFrontend().getActionManager().hasClickAction(id);
        // Enabled and clickable both follow the lookup, and the clickable flag decides which
        // branch the touch listener takes.
        setEnabled(hasClickAction);
        setClickable(hasClickAction);
        setOnTouchListener((v, event) -> {
            // Recorded before any branch, so both the click listener and the animation calls get
            // the current event's device id.
            if (event.getDeviceId() != deviceId) {
                deviceId = event.getDeviceId();
            }
            // Touch is passed on here for a clickable view, so without an animation controller the
            // click listener runs from touch; a non-clickable view still swallows it, as below.
            if (commonAnim == null) {
                Logger2.warn(TAG, "commonAnim is null, only send clickAction");
                return !v.isClickable();
            }
            if (!v.isClickable()) {
                Logger2.warn(TAG, "touch will be consumed directly due to image clickable: "
                        + v.isClickable());
                return true;
            }
            // DOWN starts the press with no engine or id; UP passes the engine, component id and
            // animation body; CANCEL sets the cancel flag and passes no body.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    Logger2.debug(TAG, () -> "onTouch ACTION_DOWN triggerButtonPressAnim");
                    commonAnim.triggerButtonPressAnim(v, false, false,
                            null, null, deviceId, animator, animationBody);
                    break;
                case MotionEvent.ACTION_UP:
                    Logger2.debug(TAG, () ->  "onTouch ACTION_UP triggerButtonPressAnim");
                    commonAnim.triggerButtonPressAnim(v, true, false,
                            engine, component.getId(), deviceId, animator, animationBody);
                    break;
                case MotionEvent.ACTION_CANCEL:
                    Logger2.debug(TAG, () ->  "onTouch ACTION_CANCEL triggerButtonPressAnim");
                    commonAnim.triggerButtonPressAnim(v, false, true,
                            engine, component.getId(), deviceId, animator, null);
                    break;
                default:
                    Logger2.debug(TAG, () ->  "onTouch illegal action.");
                    break;
            }
            // Returning true consumes the event, so on this animated path the default click
            // handling never calls the click listener above.
            return true;
        });
    }

    /**
     * 设置图片宽高比。
     *
     * @param enable 是否启用比率。
     * @param ratio  宽高比（>0）。
     */
    public void setAspectRatio(boolean enable, float ratio) {
        // The ratio is used in onMeasure only while enabled and greater than 0; with either
        // condition false, normal measuring applies.
        hasAspectRatio = enable;
        aspectRatio = ratio;
        requestLayout();
    }

    /**
     * 设置形状与尺寸参数（dp，内部转换为 px）。
     * type: 0 圆形，1 圆角矩形
     * radius: 圆角半径
     * minWidth/maxWidth: 动态尺寸边界
     */
    public void setShapeParams(int type, float radius, float minWidth, float maxWidth) {
        // For any type other than 1, the previous radius and width bounds stay in place, but
        // onMeasure ignores them unless the type is 1.
        shapeType = type;
        if (shapeType == 1) {
            this.radius = ViewStyleUtils.dpToPx(getContext(), radius);
            this.minSize = ViewStyleUtils.dpToPx(getContext(), minWidth);
            this.maxSize = ViewStyleUtils.dpToPx(getContext(), maxWidth);
        }
        // Unlike updateShapeParams, this always invalidates the outline, even when nothing
        // changed.
        requestLayout();
        invalidateOutline();
        invalidate();
    }

    /**
     * 动态更新形状参数并重新布局，必要时失效轮廓。
     */
    /** A rounded rectangle (type 1) when roundRect, else a circle (type 0). */
    public void updateShapeParams(boolean roundRect, float radius, int minWidth, int maxWidth) {
        // Radius and widths are passed on as given, without dp conversion.
        updateShapeParams(roundRect ? 1 : 0, radius, minWidth, maxWidth);
    }

    /** As updateShapeParams, with the radius and the widths in dp. */
    public void updateShapeParamsDp(int type, float radiusDp, float minWidthDp, float maxWidthDp) {
        // The radius is converted with the float variant so it keeps its fraction, while the
        // widths become ints.
        updateShapeParams(type, ViewStyleUtils.dpToPxFloat(getContext(), radiusDp),
                ViewStyleUtils.dpToPx(getContext(), minWidthDp), ViewStyleUtils.dpToPx(getContext(), maxWidthDp));
    }

    public void updateShapeParams(int type, float radius, int minWidth, int maxWidth) {
        // Compared before shapeType is overwritten, so it detects a type change.
        boolean changed = shapeType != type;
        outlineDirty = changed;
        shapeType = type;
        // Compared against the argument even when the type is not 1 and the radius is not stored,
        // so any differing radius still forces an outline refresh.
        boolean retyped = this.radius != radius;
        if (shapeType == 1) {
            this.radius = radius;
            this.minSize = minWidth;
            this.maxSize = maxWidth;
        }
        requestLayout();
        if (outlineDirty || retyped) {
            invalidateOutline();
        }
    }

    @Override
    public void onLockStateChanged(boolean finalCanStartAnimation) {
        // Only records the flag; a running animation is neither stopped nor started here, and the
        // value takes effect at the next attach.
        canStartAnimation = finalCanStartAnimation;
        Logger2.debug(TAG, () -> canStartLog(finalCanStartAnimation));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Logger2.debug(TAG, () -> stateLog());
        // All four conditions must hold. A view already animating is left alone, and one attached
        // before setLottiePlay(true) does not start playing.
        if (!isInEditMode() && lottiePlay && !isAnimating() && canStartAnimation) {
            playAnimation();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is width / ratio rounded up, and the height spec is ignored. For example, width
        // 300 with ratio 1.5 gives 200, and with ratio 0.7 gives ceil(428.57) = 429.
        if (hasAspectRatio && aspectRatio > 0f) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = (int) Math.ceil(width / aspectRatio);
            setMeasuredDimension(width, height);
            return;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The width override needs the rounded type and valid bounds; the height is taken as the
        // spec's size whatever its mode.
        if (shapeType == 1 && minSize > 0 && maxSize > minSize) {
            int height = MeasureSpec.getSize(heightMeasureSpec);
            int width = computeSize(height);
            // computeSize returns 0 without a drawable, so the size from super.onMeasure is kept.
            if (width > 0 && height > 0) {
                setMeasuredDimension(width, height);
            }
        }
    }

    /**
     * Returns 0 without a drawable. For wide or square drawables it scales the intrinsic width to
     * the given height using int arithmetic, then clamps it to [minSize, maxSize]. For tall
     * drawables it clamps the unscaled intrinsic width.
     */
    private int computeSize(int height) {
        if (getDrawable() != null) {
            int iW = getDrawable().getIntrinsicWidth();
            int iH = getDrawable().getIntrinsicHeight();
            float w;
            // Example: intrinsic 200x100, height 60, bounds 50..150 gives 200*60/100 = 120, which
            // is inside the bounds. A 100x200 drawable takes the else branch and yields 100
            // whatever the height.
            if (iW >= iH) {
                w = Float.min(Float.max(minSize, iW * height / iH), maxSize);
            } else {
                w = Float.min(Float.max(minSize, iW), maxSize);
            }
            return (int) w;
        }
        return 0;
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Only GONE cancels playback; INVISIBLE leaves the animation running.
        if (visibility == View.GONE) {
            cancelAnimation();
        }
        // Refreshes the outline once after a type change, and clears the flag even on devices
        // where no refresh is made.
        if (visibility == VISIBLE && outlineDirty) {
            outlineDirty = false;
            if (ViewStyleUtils.isAGradeAnimationSupported()) {
                invalidateOutline();
            }
        }
    }
}
