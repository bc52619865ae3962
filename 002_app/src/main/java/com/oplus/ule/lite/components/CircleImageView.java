/*
 * An ImageView clipped to an oval or a rounded rectangle that can set its width from the
 * drawable's proportions and the measured height, bounded by a minimum and a maximum width.
 * applyShape stores the shape, converting dp to px unless told the values are already px, and
 * refreshes the outline on a type or radius change. It refreshes the outline again when the view
 * next becomes visible on A-grade devices. The view can start or stop an animated drawable, and
 * bindClick connects touches to a press animation and to card actions. The log tag ends with the
 * instance id given at construction.
 */
package com.oplus.ule.lite.components;

import app.animation.CardAnimHelper;
import app.animation.ButtonPressAnimator;
import app.card.CardEngine;
import app.card.Logger2;
import app.card.ViewStyleUtils;
import app.display.DefaultValues;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Outline;
import android.graphics.drawable.AnimatedImageDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;

import com.oplus.graphics.OplusOutline;

import org.json.JSONObject;

@SuppressLint("AppCompatCustomView")
public class CircleImageView extends ImageView {
    /**
     * Example: instance id 42 gives "CircleImageView42"; the one-argument constructor passes -1
     * and gives "CircleImageView-1".
     */
    private String logTag = "CircleImageView";
    /**
     * Set only by setShapeSmooth; smooth corners also require an A-grade device.
     */
    private boolean smoothEnabled = false;
    private float radius;
    private int shapeType = 0;
    private int minWidth;
    private int maxWidth;
    /**
     * Holds the device id of the most recent touch event, or -1 before any touch, and is passed to
     * the action executor and the press animator.
     */
    private int pointerId = -1;
    /**
     * Set by applyShape on a type or radius change and cleared at the next VISIBLE change.
     */
    private boolean sizeChanged = false;
    private boolean hasAspectRatio = false;
    private float aspectRatio = 0f;

    public CircleImageView(Context context) {
        this(context, -1L);
    }

    public CircleImageView(Context context, long instanceId) {
        this(context, null);
        // Appended after the chained constructors finish; the outline provider reads logTag only
        // when an outline is requested, so it sees the final tag.
        logTag += instanceId;
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
        // Center crop fills the view so the outline clip shapes the whole image.
        super.setScaleType(ImageView.ScaleType.CENTER_CROP);
        setClipToOutline(true);
        setOutlineProvider(new ViewOutlineProvider() {
            private String outlineLog(int width, int height) {
                return "setOutlineProvider width=" + width + ", height=" + height
                        + ", mType=" + shapeType;
            }
            @Override
            public void getOutline(View view, Outline outline) {
                int w = getWidth();
                int h = getHeight();
                Logger2.verbose(logTag, () -> outlineLog(w, h), logTag);
                if (shapeType == 0) {
                    outline.setOval(0, 0, w, h);
                } else {
                    // A rounded shape uses the smooth curve only when the device supports it and
                    // smoothing was turned on; otherwise it uses a plain round rectangle.
                    if (ViewStyleUtils.isAGradeAnimationSupported() && smoothEnabled) {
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

    /**
     * A drawable that is not an AnimatedImageDrawable, including null, is left untouched;
     * otherwise it is started or stopped according to the flag.
     */
    private void applyAnimationState(boolean finalShouldAnimate) {
        Drawable drawable = getDrawable();
        if (!(drawable instanceof AnimatedImageDrawable animatedImageDrawable)) {
            Logger2.verbose(logTag, () -> "startOrStopAnimation return", logTag);
            return;
        }
        if (finalShouldAnimate) {
            animatedImageDrawable.start();
        } else {
            animatedImageDrawable.stop();
        }
    }

    /**
     * setAnimating and setAnimationActive behave the same way.
     */
    public void setAnimating(boolean isAnimating) {
        applyAnimationState(isAnimating);
    }

    public void setAnimationActive(boolean isAnimating) {
        applyAnimationState(isAnimating);
    }

    /**
     * Same wiring as CircleImageLottieView.bindClick: null engine or component leaves the view
     * unchanged, clickability follows whether an action exists, and the touch listener consumes
     * events whenever an animation helper is present or the view is not clickable.
     */
    @SuppressLint("ClickableViewAccessibility")
    public void bindClick(CardEngine engine, ImageComponent component,
                          JSONObject animationBody, CardAnimHelper commonAnim) {
        if (engine == null || component == null) {
            return;
        }
        final ButtonPressAnimator animator = new ButtonPressAnimator(this);
        setOnClickListener(v -> {
            Logger2.info(logTag, () -> "setOnClickListener");
            engine.getCardFrontend().getActionManager().getActionExecutor()
                    .execute(engine, component.id, null, pointerId, animationBody);
        });
        Logger2.info(logTag, () -> "setOnClickListener" + component.id);
        String id = ViewStyleUtils.normalizeKey(component.id);
        boolean hasClickAction = engine.getCardFrontend().getActionManager().hasClickAction(id);
        setEnabled(hasClickAction);
        setClickable(hasClickAction);
        setOnTouchListener((v, event) -> {
            if (event.getDeviceId() != pointerId) {
                pointerId = event.getDeviceId();
            }
            // Without an animation helper, a clickable image's touches fall through to default
            // click handling; any other image still consumes them, as below.
            if (commonAnim == null) {
                Logger2.warn(logTag, "commonAnim is null, only send clickAction");
                return !v.isClickable();
            }
            if (!v.isClickable()) {
                Logger2.warn(logTag, "touch will be consumed directly due to image clickable: "
                        + v.isClickable());
                return true;
            }
            // Only UP and CANCEL hand over the engine and component id; DOWN only starts the
            // press, and other actions are consumed without effect.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    Logger2.debug(logTag, () -> "onTouch ACTION_DOWN triggerButtonPressAnim");
                    commonAnim.triggerButtonPressAnim(v, false, false,
                            null, null, pointerId, animator, animationBody);
                    break;
                case MotionEvent.ACTION_UP:
                    Logger2.debug(logTag, () -> "onTouch ACTION_UP triggerButtonPressAnim");
                    commonAnim.triggerButtonPressAnim(v, true, false,
                            engine, component.getId(), pointerId, animator, animationBody);
                    break;
                case MotionEvent.ACTION_CANCEL:
                    Logger2.debug(logTag, () -> "onTouch ACTION_CANCEL triggerButtonPressAnim");
                    commonAnim.triggerButtonPressAnim(v, false, true,
                            engine, component.getId(), pointerId, animator, null);
                    break;
                default:
                    break;
            }
            return true;
        });
    }

    /**
     * Treats the radius and widths as dp (paramType 1) and leaves smoothEnabled unchanged.
     */
    public void setShape(int type, float radius, float minWidth, float maxWidth) {
        applyShape(type, radius, minWidth, maxWidth, 1);
    }

    /**
     * 应用圆角/宽度参数。
     * paramType: 2 px，其他 dp
     */
    public void applyShape(int type, float radius, float minWidth, float maxWidth, int paramType) {
        // A type or radius change refreshes the outline.
        float oldRadius = this.radius;
        // Compared before shapeType is overwritten, so it detects a type change.
        sizeChanged = shapeType != type;
        shapeType = type;
        if (shapeType == 1) {
            // With paramType 2 the values are px and the widths are cut to ints, so 120.9 becomes
            // 120. Any other paramType converts from dp.
            if (paramType == 2) {
                this.radius = radius;
                this.minWidth = (int) minWidth;
                this.maxWidth = (int) maxWidth;
            } else {
                this.radius = ViewStyleUtils.dpToPx(getContext(), radius);
                this.minWidth = ViewStyleUtils.dpToPx(getContext(), minWidth);
                this.maxWidth = ViewStyleUtils.dpToPx(getContext(), maxWidth);
            }
        }
        // For a type other than 1 the radius is not updated, so only a type change can set the
        // flag.
        sizeChanged = sizeChanged || oldRadius != this.radius;
        requestLayout();
        if (sizeChanged) {
            invalidateOutline();
        }
    }

    public void setShapeSmooth(int type, float radius, float minWidth, float maxWidth,
            boolean smooth) {
        // Set before applyShape, so any outline refresh that applyShape triggers already uses the
        // new smoothing choice.
        smoothEnabled = smooth;
        applyShape(type, radius, minWidth, maxWidth, 1);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (hasAspectRatio && aspectRatio > 0f) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = (int) Math.ceil(width / aspectRatio);
            setMeasuredDimension(width, height);
            return;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        Logger2.verbose(logTag, () -> buildMeasureLog(), logTag);
        // Width is recomputed only for the rounded type with valid bounds; without a drawable,
        // computeSize returns 0 and the super measurement stays.
        if (shapeType == 1 && minWidth > 0 && maxWidth > minWidth) {
            int height = MeasureSpec.getSize(heightMeasureSpec);
            int width = computeSize(height);
            if (width > 0 && height > 0) {
                setMeasuredDimension(width, height);
            }
        }
    }

    private String buildMeasureLog() {
        return "onMeasure mType=" + shapeType
                + ", minWidth=" + minWidth + ", maxWidth=" + maxWidth;
    }

    /**
     * Scales the intrinsic width by height / intrinsic height, rounds up and clamps to [minWidth,
     * maxWidth]. Example: 300x200 at height 100 gives scale 0.5 and width 150, kept within bounds
     * 80..200. A 100x400 drawable gives 25, which is raised to 80.
     */
    private int computeSize(int height) {
        if (getDrawable() != null) {
            int iW = getDrawable().getIntrinsicWidth();
            int iH = getDrawable().getIntrinsicHeight();
            float scale = (float) height / iH;
            iW = (int) Math.ceil(iW * scale);
            return (int) Float.min(Float.max(minWidth, iW), maxWidth);
        }
        return 0;
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        Logger2.verbose(logTag, () -> buildVisibilityLog(changedView, visibility), logTag);
        // Repeats the outline refresh once after a shape change, and clears the flag even where no
        // refresh is made.
        if (visibility == VISIBLE && sizeChanged) {
            sizeChanged = false;
            if (ViewStyleUtils.isAGradeAnimationSupported()) {
                invalidateOutline();
            }
        }
    }

    private static String buildVisibilityLog(View changedView, int visibility) {
        return "onVisibilityChanged: View=" + changedView
                + ", visibility=" + visibility;
    }
}
