/*
 * Renders a card button from a ButtonComponent in one of three shapes: a text capsule with an
 * optional icon, a circular icon (a static image or a Lottie animation), or a two-state toggle
 * that plays Lottie transitions. setButtonData is the entry point. Its first call builds the child
 * views, and later calls with the same button type update them in place, animating color, icon and
 * checked-state changes through the CardAnimHelper. Fields such as textColor, backgroundColor,
 * lastResource and lastChecked keep the previous bind's values so each rebind can compare against
 * them. setEngineInstance must come before the first bind, because binding dereferences the engine
 * unconditionally. Clicks go either to a ClickDelegate or to the engine's action executor.
 */
package com.oplus.ule.lite.customview;

import app.display.CompareHelper;
import app.display.ViewDataUtils;
import app.display.LottieUtils;
import app.display.OverLayHelper;

import app.animation.CardAnimHelper;
import app.animation.ButtonPressAnimator;

import app.card.CardEngine;
import app.card.ColorRes;
import app.card.DimenRes;
import app.card.DrawableRes;
import app.card.IdRes;
import app.card.Logger2;
import app.card.TextStyles;
import app.card.GallaVel;
import app.card.ViewStyleUtils;

import app.ui.base.LayoutUtilsKt;

import app.widget.card.MusicButtonBinder;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.airbnb.lottie.LottieAnimationView;
import com.oplus.ule.lite.R;
import com.oplus.ule.lite.components.ButtonComponent;
import com.oplus.ule.lite.components.CircleImageLottieView;
import com.oplus.ule.lite.components.CircleImageView;
import com.oplus.ule.lite.components.LottieComponent;

import drawable.RoundedDrawable;

import java.util.Objects;

import org.json.JSONObject;

/**
 * The children this view holds depend on the bound type: iconView alone for a static circle,
 * lottieIcon alone for a Lottie circle or a toggle, or capsuleLayout wrapping iconView and
 * marqueeText for a capsule. Switching between the circle variants drops the other child and calls
 * removeAllViews, so the two circle icons never coexist.
 */
public class ButtonView extends ConstraintLayout {

    /**
     * Kept from the constructor; each bind path returns early when it is null.
     */
    private final Context context;
    /**
     * Pixel sizes and paddings, where -1 means unset; they come from XML attributes or the setters
     * below, and binding substitutes defaults for the unset ones.
     */
    private int iconWidth;
    private int iconHeight;
    private int textPaddingStart;
    private int textPaddingEnd;
    private int textPaddingTop;
    private int textPaddingBottom;
    /**
     * Set to 16 for vertical capsules and 27 for horizontal ones on the first capsule bind;
     * vertical backgrounds pass it through dpToPx, and setCapsuleButtonBgColor reuses the current
     * value.
     */
    private int cornerRadius;
    /**
     * True until the first setButtonData finishes; bind code uses it to choose between building
     * and setting state directly and animating from the previous state.
     */
    private boolean firstBind;
    /**
     * Type of the last successful bind, one of "capsule", "circle" or "toggle"; it is empty before
     * the first bind, and later binds whose type differs from it are dropped.
     */
    public String buttonType;

    /**
     * Static icon used by circle and capsule buttons; it is set to null when a Lottie circle takes
     * over.
     */
    public CircleImageView iconView;
    /**
     * Lottie icon used by Lottie circles and toggles; it is set to null when a static circle takes
     * over.
     */
    public CircleImageLottieView lottieIcon;
    LinearLayout capsuleLayout;

    /**
     * Device id of the most recent touch, passed along with click actions and press animations; it
     * stays -1 until the first touch arrives.
     */
    private int touchDeviceId;
    private CardEngine engine;
    private SimpleMarqueeView marqueeText;
    /**
     * Level string of the latest bind, used in log text and handed to the OverLayHelper when that
     * helper is created.
     */
    private String level;
    /**
     * Last applied foreground color: the text color for capsules and the SVG tint for circles. It
     * is the start color of the next color animation, and -1 means nothing has been applied yet.
     */
    private int textColor;
    /**
     * Icon resource of the last bind. When a new resource differs, the icon is swapped with an
     * update animation instead of only animating the tint.
     */
    private String lastResource;
    /**
     * Platform touch slop in pixels; a finger that moves farther than this after DOWN counts as a
     * move rather than a tap.
     */
    private final int touchSlop;
    private CardAnimHelper commonAnimator;
    /**
     * Checked state of the previous bind; toggle animation decisions compare the new state against
     * it.
     */
    private boolean lastChecked;
    /**
     * Background color last applied, used as the start value when a later bind animates to a new
     * color.
     */
    private int backgroundColor;
    /**
     * Wall-clock time of the last accepted click on the "4-4:" level, used to drop repeats within
     * 500 ms.
     */
    private long lastClickTime;
    /**
     * Single listener shared by all toggle transitions; it tracks the animating flag and sets the
     * resting icon when a transition ends.
     */
    private AnimatorListenerAdapter animatorListener;
    /**
     * Component of the most recent toggle transition; the shared listener reads it when the
     * animation ends.
     */
    private ButtonComponent toggleComponent;

    /**
     * Created once by the first setButtonData; it gets the corner radius, the overlay shape and
     * the AOD style, and it reports always-on-display mode.
     */
    private OverLayHelper buttonHelper;
    /**
     * Disabled state of the last toggle bind; a disabled toggle neither animates nor swaps its on
     * or off icon on rebind.
     */
    private boolean disabled;

    /**
     * True while a toggle transition plays; touches are consumed and clicks ignored during that
     * time.
     */
    private boolean animating;

    /**
     * Extra parameters sent with click actions and with the DOWN and UP press animations; it may
     * be null.
     */
    private JSONObject clickParams;
    /**
     * When set, clicks go here instead of to the engine's action executor.
     */
    private ClickDelegate clickDelegate;

    public interface ClickDelegate {
        void onClick(String level, int touchDeviceId, JSONObject jsonObject);
    }

    public ButtonView(Context context) {
        this(context, null);
    }

    public ButtonView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public ButtonView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, -1);
    }

    /**
     * The shorter constructors pass -1 for the default style attribute and resource. Every size
     * and padding starts at -1 and is overwritten only when XML attributes are present and define
     * it.
     */
    public ButtonView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.iconWidth = -1;
        this.iconHeight = -1;
        this.textPaddingStart = -1;
        this.textPaddingEnd = -1;
        this.textPaddingTop = -1;
        this.textPaddingBottom = -1;
        this.cornerRadius = 27; // stands for corner radius of capsule, exists as default value
        this.firstBind = true;
        this.buttonType = "";
        this.touchDeviceId = -1;
        this.textColor = -1; // init with a value which can't be used to compare, when textColor used, it
                             // can be set as right value.
        this.lastResource = "";
        this.lastClickTime = 0;
        this.context = context;
        // Read once here, because the touch listener compares move distances against it on every
        // MOVE event.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ButtonView, defStyleAttr,
                    defStyleRes);
            this.iconWidth = typedArray.getDimensionPixelSize(R.styleable.ButtonView_icon_Width, -1);
            this.iconHeight = typedArray.getDimensionPixelSize(R.styleable.ButtonView_icon_Height, -1);
            this.textPaddingStart = typedArray.getDimensionPixelSize(R.styleable.ButtonView_text_padding_start, -1);
            this.textPaddingEnd = typedArray.getDimensionPixelSize(R.styleable.ButtonView_text_padding_end, -1);
            this.textPaddingTop = typedArray.getDimensionPixelSize(R.styleable.ButtonView_text_padding_top, -1);
            this.textPaddingBottom = typedArray.getDimensionPixelSize(R.styleable.ButtonView_text_padding_bottom, -1);
            // The typed array is recycled only after all six dimensions have been read from it.
            typedArray.recycle();
        }
    }

    /**
     * Chooses the SVG tint from the card's entrance: the component's primary color everywhere
     * except the secondary lock screen and secondary notification entrances, which use its base
     * color.
     */
    private int resolveSvgColor(ButtonComponent buttonComponent) {
        final int color;
        if (engine.getCardData().cardEntrance != GallaVel.CardEntrance.SecondaryLockScreen
                && engine.getCardData().cardEntrance != GallaVel.CardEntrance.SecondaryNotification) {
            Logger2.debug("ButtonView", () -> colorLog(-1));
            color = buttonComponent.getColor(); // render with primary color
        } else {
            color = buttonComponent.getBaseColor(); // render with secondary color
            Logger2.debug("ButtonView", () -> secondaryColorLog(color));
        }

        return color;
    }

    private static String colorLog(int color) {
        return "svgColor getColor:" + color;
    }

    private static String secondaryColorLog(int color) {
        return "svgColor getSecondaryColor:" + color;
    }

    /**
     * True only when the helper exists and reports always-on-display mode; in that mode icon binds
     * set images directly instead of animating.
     */
    private boolean isHelperReady() {
        return buttonHelper != null && buttonHelper.isAlwaysOnDisplayMode();
    }

    /**
     * Compares the tag written on a toggle's first bind with the component's current
     * describeDisabled text. A missing or non-String tag counts as "", so a component whose text
     * is "x" matches only when the tag is also "x".
     */
    private boolean matchesBindTag(ButtonComponent buttonComponent) {
        Object tag = CompareHelper.getStringTag(this, IdRes.buttonStateTag);
        String oldTag = TextUtils.equals((tag instanceof String) ? (String) tag : "",
                buttonComponent.describeDisabled()) ? "not_change" : "changed";

        return (TextUtils.equals("not_change", oldTag));
    }

    /**
     * The oval is sized pixelSize by pixelSize, so a 42dp icon gets a 42dp circular background of
     * the given color.
     */
    public static GradientDrawable createCircleDrawable(int color, int pixelSize) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        drawable.setColor(color);
        drawable.setSize(pixelSize, pixelSize);
        drawable.setUseLevel(true);
        return drawable;
    }

    /**
     * Message builders from here down are passed to Logger2 as lambdas rather than as ready-made
     * strings.
     */
    private static String toggleLog(boolean isChecked) {
        return "lottie execute, isChecked: " + isChecked;
    }

    private static String buttonDataLog(ButtonComponent buttonData) {
        return "[setButtonData]: " + buttonData.toString();
    }

    private String layoutLog(boolean changed, int left, int top, int right, int bottom) {
        return "[ButtonView] " + this.level + changed + " " + left + " " + top + " " + right + " " + bottom;
    }

    private String measureLog(int widthMeasureSpec, int heightMeasureSpec) {
        return "[ButtonView] onMeasure " + this.level + widthMeasureSpec + " " + heightMeasureSpec + " " + getMeasuredWidth() + " X "
                + getMeasuredHeight();
    }

    private static String buttonListLog(ButtonComponent buttonData) {
        return "setButtonDataList: " + buttonData;
    }

    private static String capsuleBgLog() {
        return "setButtonDataCapsule buttonData.getBgColor() != 0";
    }

    private String iconSideLog(ButtonComponent buttonData) {
        return "iconOnRight: " + buttonData.isIconOnRight() + "#" + buttonData.getBgColor() + "#" + this.firstBind;
    }

    private String svgLog() {
        return "There is a new svg resource: " + this.lastResource;
    }

    private static String imageLoadLog() {
        return "load viewSetButtonViewImage";
    }

    private static String lottieValueLog(String icon) {
        return "set button lottie value, value:" + icon;
    }

    private static String lottieAutoPlayLog(ButtonComponent buttonData) {
        return "set button lottie value, value:" + buttonData.getLottieIcon()
                + "; LottieIcon button autoPlay is false, only clicked playAnimation.";
    }

    private static String disableLog(ButtonComponent buttonData) {
        return "disable()=" + buttonData.isDisabled();
    }

    private static String maxWidthLog(int maxWidth) {
        return "setCapsuleTextMaxWidth:" + maxWidth;
    }

    private String clickLog(ButtonComponent buttonData) {
        return "[" + engine.getHost().getInstanceId() + "] setOnClickListener; level:"
                + buttonData.getLevel();
    }

    private String clickListenerLog(ButtonComponent buttonData) {
        return "[" + engine.getHost().getInstanceId() + "] setOnClickListener" + buttonData.getId();
    }

    private String canStartLog(boolean canStartAnimation) {
        return "notifyCanStartAnimation canStartAnimation = " + canStartAnimation + ",level = " + this.level;
    }

    private String checkedChangedLog() {
        return " isChecked changed, last is: " + this.lastChecked;
    }

    private static String toggleImgLog(String imgUrl, ButtonComponent buttonData) {
        return "set toggle img: " + imgUrl + ", isChecked: " + buttonData.isChecked();
    }

    private static String repeatClickLog(ButtonComponent buttonData) {
        return "repeat click, level: " + buttonData.getLevel();
    }

    /**
     * Handles a click in four stages: a debounce for one level, a skip while a toggle transition
     * plays, an optional Lottie playback, and then dispatch to the delegate or the engine's action
     * executor.
     */
    private void onViewClicked(final ButtonComponent buttonData, View view) {
        // For this level only, a click within 500 ms of the last accepted one is dropped, and
        // lastClickTime moves only on accepted clicks. For example, clicks at 1000, 1400 and 1600
        // ms: 1400 is dropped (diff 400), and 1600 is accepted (diff 600 from 1000).
        if ("4-4:".equals(buttonData.getLevel())) {
            long currentTime = System.currentTimeMillis();
            long diff = currentTime - this.lastClickTime;
            if (diff <= 500) {
                Logger2.info("ButtonView", () -> repeatClickLog(buttonData));
                return;
            } else {
                this.lastClickTime = currentTime;
            }
        }
        // Clicks that arrive while a toggle transition plays are ignored entirely.
        if (!this.animating) {
            Logger2.debug("ButtonView", () -> clickLog(buttonData));
            if (engine == null) {
                Logger2.error("ButtonView", "OnClickListener failed to performAction: engine is null");
                return;
            }
            // A button bound with a Lottie icon replays it on every dispatched click.
            if (!TextUtils.isEmpty(buttonData.getLottieIcon()) && lottieIcon != null) {
                lottieIcon.playAnimation();
            }
            // The delegate and the executor receive the same level, device id and click
            // parameters.
            if (clickDelegate != null) {
                clickDelegate.onClick(buttonData.getLevel(), touchDeviceId, clickParams);
            } else {
                engine.getCardFrontend().getActionManager().getActionExecutor().execute(engine,
                        buttonData.getLevel(), null, touchDeviceId, clickParams);
            }

        }
    }

    /**
     * Plays the on or off transition for the new checked state. The listener is created and
     * attached once, to the first view passed in. It reads the component of the latest call, so
     * the end-of-animation image comes from that component's state.
     */
    private void playToggleAnimation(final ButtonComponent buttonComponent, LottieAnimationView lottieAnimationView,
            boolean isChecked, float targetWidth, float targetHeight) {
        Logger2.debug("ButtonView", () -> toggleLog(isChecked));
        // The transition resource is chosen from the new checked state: the "on" transition when
        // checking and the "off" transition when unchecking.
        final String targetImg = isChecked ? buttonComponent.getTransitionOn() : buttonComponent.getTransitionOff();
        LottieUtils.setLottieViewDefault(engine, lottieAnimationView, targetImg);
        lottieAnimationView.playAnimation();
        this.toggleComponent = buttonComponent;
        if (this.animatorListener == null) {
            this.animatorListener = new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    // Set on start and on resume so that the touch listener and onViewClicked
                    // ignore input for the rest of the transition.
                    animating = true;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // When the transition ends, the icon is replaced with the static on or off
                    // image of the latest component, tinted with that component's color.
                    animating = false;
                    super.onAnimationEnd(animation);
                    // 动画播放完成以后设置对应的状态的封面图
                    final ButtonComponent current = toggleComponent;
                    final String imgUrl = current.isChecked() ? current.getIconOnRes()
                            : current.getIconOffRes();
                    Logger2.debug("ButtonView", () -> logImageSet(imgUrl));
                    ViewDataUtils.setImageSimple(context, engine, lottieIcon,
                            current.nodeId, imgUrl, true,
                            current.getColor());
                }

                private static String logImageSet(String imgUrl) {
                    return "set img: " + imgUrl;
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    super.onAnimationCancel(animation);
                    // Cancel and pause both clear the flag so touches work again even if the
                    // transition never reaches its end.
                    animating = false;
                }

                @Override
                public void onAnimationPause(Animator animation) {
                    super.onAnimationPause(animation);
                    animating = false;
                }

                @Override
                public void onAnimationResume(Animator animation) {
                    super.onAnimationResume(animation);
                    animating = true;
                }
            };
            lottieAnimationView.addAnimatorListener(this.animatorListener);
        }
    }

    /**
     * Sets the circular background shared by circle, Lottie and toggle buttons. It uses the
     * component's color when its alpha is non-zero and a day or night default otherwise.
     */
    private void applyBackground(final ButtonComponent buttonData, int iconSize) {
        // 缺省设置背景
        int defaultBgColor;
        if (engine.isNightMode()) {
            defaultBgColor = ContextCompat.getColor(getContext(), ColorRes.buttonBgNight);
        } else {
            defaultBgColor = ContextCompat.getColor(getContext(), ColorRes.buttonBgDay);

        }
        // pickColor keeps the component color only when its alpha is non-zero, so 0x00FF0000 falls
        // back to the default while 0x80FF0000 is used.
        int colorToUse = pickColor(buttonData.getBgColor(), defaultBgColor);
        // On the first bind the background is always set directly, with no animation.
        if (firstBind) {
            Drawable drawable;
            backgroundColor = pickColor(buttonData.getBgColor(), defaultBgColor);
            // Media cards without a component color use the day or night media drawable instead of
            // a plain circle.
            if (buttonData.getBgColor() == 0 && (TextUtils.equals(engine.getCardData().cardType, "media") ||
                    TextUtils.equals(engine.getCardData().cardType, "media2"))) {
                drawable = ContextCompat.getDrawable(getContext(),
                        engine.isNightMode() ? DrawableRes.mediaButtonBgNight : DrawableRes.mediaButtonBgDay);
                setBackground(drawable);
            } else {
                drawable = createCircleDrawable(backgroundColor, iconSize);
                setBackground(drawable);
            }
        } else {
            // Later binds act only when the resolved color differs from the stored one.
            if (colorToUse != backgroundColor) {
                // The media drawable is swapped in without updating backgroundColor, so the
                // comparison above happens again on each later bind.
                if (buttonData.getBgColor() == 0 && (TextUtils.equals(engine.getCardData().cardType, "media") ||
                        TextUtils.equals(engine.getCardData().cardType, "media2"))) {
                    setBackground(ContextCompat.getDrawable(getContext(),
                            engine.isNightMode() ? DrawableRes.mediaButtonBgNight : DrawableRes.mediaButtonBgDay));
                } else {
                    // The tint is animated from the stored color to the new one, and the new color
                    // is then stored as the start of the next change.
                    commonAnimator.triggerButtonSvgColorAnimWithTint(this, backgroundColor, colorToUse, iconSize);
                    backgroundColor = colorToUse;
                }
            }
        }
    }

    /**
     * Wires clicks, touches, enabled state and accessibility onto anchorView. Press animations run
     * on touchView when it is non-null and on anchorView otherwise. Nothing happens when either
     * the anchor or the data is null.
     */
    private void bindClickAndTouch(View anchorView, final ButtonComponent buttonData, View touchView) {
        if (anchorView != null && buttonData != null) {
            final ButtonPressAnimator buttonPressAnimator = new ButtonPressAnimator(
                    Objects.requireNonNullElse(touchView, anchorView));
            // The listener captures this bind's buttonData, so each rebind replaces it and clicks
            // always use the latest component.
            anchorView.setOnClickListener(view -> {
                onViewClicked(buttonData, view);
            });
            Logger2.debug("ButtonView", () -> clickListenerLog(buttonData));
            // set btn-view's enable
            String actionKey = ViewStyleUtils.normalizeKey(buttonData.getId());
            // The button is enabled and clickable only when the action manager has a click action
            // under the component's normalized id; otherwise both are turned off.
            if (engine.getCardFrontend().getActionManager().hasClickAction(actionKey)) {
                anchorView.setEnabled(true);
                anchorView.setClickable(true);
            } else {
                anchorView.setEnabled(false);
                anchorView.setClickable(false);
            }

            // Non-media cards get the press-animation touch listener below, while media cards
            // delegate touch handling to MusicButtonBinder.
            if (!TextUtils.equals(engine.getCardData().cardType, "media")) {
                anchorView.setOnTouchListener(new View.OnTouchListener() {
                    float historyX;
                    float historyY;
                    boolean isMove = false;
                    long clickTime = 0;

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // While a toggle transition plays, every touch is consumed, so neither
                        // press animations nor clicks happen.
                        if (animating) {
                            return true; // consume directly while animating
                        }
                        // The device id is refreshed on each event so that the click dispatched on
                        // UP carries the device that produced the gesture.
                        if (event.getDeviceId() != touchDeviceId) {
                            touchDeviceId = event.getDeviceId();
                        }
                        // Without an animator an enabled, clickable button's touches fall through to
                        // the default handling, which raises the click; any other is consumed.
                        if (commonAnimator == null) {
                            Logger2.warn("ButtonView", "commonAnim is null, only send clickAction");
                            return buttonData.isDisabled() || !v.isClickable();
                        }
                        // Disabled or non-clickable buttons consume the touch, so no press
                        // animation and no click occur.
                        if (buttonData.isDisabled() || !v.isClickable()) {
                            Logger2.warn("ButtonView",
                                    "touch will be consumed directly due to button disable: " + buttonData.isDisabled()
                                            + ", clickable: " + v.isClickable());
                            return true;
                        }

                        // DOWN starts the press animation, MOVE beyond the slop marks the gesture
                        // as moved, and CANCEL and UP release the press. UP also performs the
                        // click by hand.
                        switch (event.getAction()) {
                            // The starting raw position is recorded for the MOVE distance check,
                            // and isMove is reset so a previous gesture cannot carry over.
                            case MotionEvent.ACTION_DOWN:
                                Logger2.info("ButtonView", () -> logTouchDown());
                                clickTime = System.nanoTime();
                                historyX = event.getRawX();
                                historyY = event.getRawY();
                                isMove = false;
                                commonAnimator.triggerButtonPressAnim(v, false, false, null, null, touchDeviceId,
                                        buttonPressAnimator, clickParams);
                                break;
                            case MotionEvent.ACTION_MOVE:
                                // Straight-line distance from the DOWN point: with dx 6 and dy 8
                                // the distance is 10, which exceeds a touch slop of 8 and marks
                                // the gesture as moved.
                                float dx = Math.abs(historyX - event.getRawX());
                                float dy = Math.abs(historyY - event.getRawY());
                                double dl = Math.sqrt(dx * dx + dy * dy);
                                // Returning false here hands this MOVE event to the view's own
                                // touch handling; later events still come through this listener.
                                if (dl > touchSlop) {
                                    isMove = true;
                                    return false; // move distance larger than touchSlop triggers common click
                                }
                                break;
                            // Cancel releases the press animation without click parameters and
                            // never performs a click.
                            case MotionEvent.ACTION_CANCEL:
                                Logger2.info("ButtonView", () -> logTouchCancel());
                                commonAnimator.triggerButtonPressAnim(v, false, true, engine, buttonData.getLevel(),
                                        touchDeviceId, buttonPressAnimator, null);
                                break;
                            // UP replays any Lottie icon, then releases the press animation with
                            // the click parameters before deciding whether to click.
                            case MotionEvent.ACTION_UP:
                                Logger2.info("ButtonView", () -> logTouchUp());
                                if (!TextUtils.isEmpty(buttonData.getLottieIcon())) {
                                    if (lottieIcon != null) {
                                        lottieIcon.playAnimation();
                                    }
                                }
                                commonAnimator.triggerButtonPressAnim(v, false, true, engine, buttonData.getLevel(),
                                        touchDeviceId, buttonPressAnimator, clickParams);
                                // The click is raised by hand because this listener consumes the
                                // UP event. A moved gesture is clicked only when released inside
                                // the view.
                                if (!isMove) {
                                    v.performClick();
                                    return true; // consume up event when click
                                } else {
                                    // The bounds check uses view-local coordinates, so a release
                                    // at x = -1 or x = width falls outside and does not click.
                                    if (event.getX() >= 0 && event.getX() < v.getWidth()
                                            && event.getY() >= 0 && event.getY() < v.getHeight()) {
                                        v.performClick();
                                    }
                                    return true; // consume up event
                                }
                        }

                        // Events other than DOWN, MOVE, CANCEL and UP, and MOVE within the slop,
                        // are consumed here.
                        return true;
                    }

                    private String logTouchUp() {
                        return "onTouch ACTION_UP triggerButtonPressAnim; isMove:"
                                + isMove;
                    }

                    private static String logTouchDown() {
                        return "onTouch ACTION_DOWN triggerButtonPressAnim";
                    }

                    private static String logTouchCancel() {
                        return "onTouch ACTION_CANCEL triggerButtonPressAnim";
                    }
                });
            } else {
                MusicButtonBinder.attachTouchListener(anchorView);
            }

            // The button takes focus only when it has a content description, so focus navigation
            // skips unlabeled buttons.
            anchorView.setFocusable(!TextUtils.isEmpty(buttonData.getContentDescription()));
            anchorView.setContentDescription(buttonData.getContentDescription());
        }
    }

    /**
     * Binds a circle with a static image. It picks the icon size, creates iconView on first use,
     * sets the background when no loading cover is given, and then either sets or animates the
     * icon and its tint depending on whether this is the first bind and whether the resource
     * changed.
     */
    private void setButtonDataCircle(final ButtonComponent buttonData, View clickListenerTargetView) {
        final Context context = this.context;
        if (context == null || buttonData == null) {
            return;
        }
        // Arriving here with a Lottie icon means the button switched from a Lottie circle, so
        // every child is removed before the static icon is added.
        if (lottieIcon != null) {
            lottieIcon = null;
            removeAllViews();
        }
        // Size priority, from lowest to highest: 42dp, then a positive layout width, then
        // iconWidth, then 32dp for media cards on secondary entrances. For example, a 48px layout
        // width and an iconWidth of 60 give 60 unless the media rule applies.
        int iconSize = ViewStyleUtils.dpToPx(context, 42.0f);
        if (getLayoutParams().width > 0) {
            iconSize = getLayoutParams().width;
        }
        if (iconWidth > 0) {
            iconSize = iconWidth;
        }
        if (TextUtils.equals(engine.getCardData().cardType, "media") && (engine.getCardData().cardEntrance == GallaVel.CardEntrance.SecondaryLockScreen
                || engine.getCardData().cardEntrance == GallaVel.CardEntrance.SecondaryNotification)) {
            iconSize = ViewStyleUtils.dpToPx(context, 32.0f);
        }
        int svgColor;

        // iconView is created and added once; later binds reuse it at the size chosen at creation.
        if (iconView == null) {
            iconView = new CircleImageView(context);
            LayoutParams lp = new LayoutParams(iconSize, iconSize);
            LayoutUtilsKt.resetConstraints(lp);
            addView(iconView, lp);
        }
        // With a loading cover the background is left untouched; only the list binding path, which
        // passes null, sets it here.
        if (clickListenerTargetView == null) {
            applyBackground(buttonData, iconSize);
        }
        svgColor = resolveSvgColor(buttonData);
        // A tint animation is needed only on a rebind whose non-zero color resolves to something
        // other than the last applied tint.
        boolean needToAnimate = buttonData.getColor() != 0 && svgColor != textColor && !firstBind;

        // Only SVG resources known to the engine take the animated path; every other resource is
        // loaded directly with the component's color.
        if (ViewDataUtils.isSvg(buttonData.getDisplayIconRes()) && ViewDataUtils.svgExists(engine, buttonData.getDisplayIconRes())) {
            // When aod, we should have no animation of pic and color. If pic changes or
            // already on lock, replace pic directly, otherwise, animate only tint.
            if (firstBind || isHelperReady()) {
                textColor = svgColor;
                ViewDataUtils.setImageNoFallback(context, engine, iconView,
                        buttonData.nodeId, buttonData.getDisplayIconRes(), true,
                        svgColor, true);

            } else {
                // A changed resource swaps the picture through the animator, using the
                // callback-free update when there is no cover view; an unchanged resource only
                // animates the tint.
                if (!TextUtils.equals(lastResource, buttonData.getDisplayIconRes())) {
                    if (clickListenerTargetView == null) {
                        // change pic
                        commonAnimator.updateViewNoCallback(iconView, engine, buttonData);
                    } else {
                        // change pic with animation
                        commonAnimator.updateViewWithCallback(iconView, engine, buttonData, null);
                    }
                } else {

                    if (needToAnimate) {
                        // animate tint
                        commonAnimator.triggerButtonSvgColorAnim(iconView, textColor, svgColor);
                    }

                }
            }

            // The resolved color is the one drawn, so it is stored as the start color for the next
            // bind's tint animation.
            textColor = svgColor;

        } else {
            // Non-SVG icons are loaded on every bind with the component's primary color, and
            // textColor is left unchanged.
            ViewDataUtils.setImageNoFallback(context, engine, iconView,
                    buttonData.nodeId, buttonData.getDisplayIconRes(),
                    true, buttonData.getColor(), true);
        }

        // Stored after both branches so the next bind can tell whether the resource changed.
        lastResource = buttonData.getDisplayIconRes();
    }

    /**
     * Binds a circle that shows a Lottie icon. A resource ending in .json autoplays and loops,
     * while a component Lottie icon waits for a click or touch to play it.
     */
    private void setButtonDataLottie(final ButtonComponent buttonData, View view) {
        final Context context = this.context;
        if (context != null && buttonData != null) {
            int iconSize = ViewStyleUtils.dpToPx(context, 42.0f);
            if (getLayoutParams().width > 0) {
                iconSize = getLayoutParams().width;
            }
            // Drops the static icon when switching from a static circle, and clears lastResource
            // so a later switch back sees a changed resource.
            if (iconView != null) {
                iconView = null;
                removeAllViews();
                this.lastResource = "";
            }
            // lottieIcon is created once; the size computed here is used only when it is first
            // added.
            if (lottieIcon == null) {
                lottieIcon = new CircleImageLottieView(this.context);
                LayoutParams lp = new LayoutParams(iconSize, iconSize);
                addView(lottieIcon, lp);
            }
            // A running animation is cancelled before new data is applied so the old animation
            // does not keep playing over the new one.
            if (lottieIcon != null && lottieIcon.isAnimating()) {
                lottieIcon.cancelAnimation();
            }
            LottieComponent lottieComponent = new LottieComponent(0, "lottie", true);
            String iconRes = buttonData.getDisplayIconRes();
            // Example: "a.json" is set as an autoplaying loop, while "a.png" falls through and the
            // component's Lottie icon is used without autoplay.
            if (!TextUtils.isEmpty(iconRes) && iconRes.endsWith(".json")) {
                Logger2.info("ButtonView",
                        () -> lottieValueLog(iconRes));
                lottieComponent.setAutoplay("true");
                lottieComponent.setLoop("true");
                lottieComponent.setValue(iconRes);
            } else {
                lottieComponent.setAutoplay("false");
                lottieComponent.setValue(buttonData.getLottieIcon());
                Logger2.info("ButtonView",
                        () -> lottieAutoPlayLog(buttonData));
            }
            LottieUtils.setLottieData(engine, lottieIcon, lottieComponent);
            // As in the static circle path, the background is set only when there is no loading
            // cover view.
            if (view == null) {
                applyBackground(buttonData, iconSize);
            }
        }
    }

    @SuppressLint({"ClickableViewAccessibility"})
    private void setButtonDataToggle(final ButtonComponent buttonData) {
        final Context context = this.context;
        if (context != null && buttonData != null) {
            // lottieIcon is created if missing, but it is added to the layout only on the first
            // bind.
            if (lottieIcon == null) {
                lottieIcon = new CircleImageLottieView(this.context);
            }
            int iconSize = ViewStyleUtils.dpToPx(context, 42.0f);
            if (getLayoutParams().width > 0) {
                iconSize = getLayoutParams().width;
            }
            if (iconWidth > 0) {
                iconSize = iconWidth;
            }
            if (TextUtils.equals(engine.getCardData().cardType, "media") && (engine.getCardData().cardEntrance == GallaVel.CardEntrance.SecondaryLockScreen
                    || engine.getCardData().cardEntrance == GallaVel.CardEntrance.SecondaryNotification)) {
                iconSize = ViewStyleUtils.dpToPx(context, 32.0f);
            }
            // The size uses the same priority as the static circle: 42dp, then layout width, then
            // iconWidth, then 32dp for media on secondary entrances.
            if (firstBind) {
                LayoutParams layoutParams = new LayoutParams(iconSize, iconSize);
                addView(lottieIcon, layoutParams);
            }
            if (lottieIcon != null && lottieIcon.isAnimating()) {
                lottieIcon.cancelAnimation();
            }

            // 缺省设置背景
            applyBackground(buttonData, iconSize);
            // Stored for shouldAnimateToggle and for the rebind branch below, where a disabled
            // toggle keeps its current image.
            disabled = buttonData.isDisabled();
            Logger2.debug("ButtonView", () -> disableLog(buttonData));
            if (firstBind) {
                // A disabled first bind shows the disabled image when one exists, with the on
                // image as the fallback, or the on image directly when there is none.
                if (disabled) {
                    if (TextUtils.isEmpty(buttonData.getIconDisableRes())) {
                        ViewDataUtils.setImageSimple(context, engine, lottieIcon,
                                buttonData.nodeId, buttonData.getIconOnRes(), true,
                                buttonData.getColor());
                    } else {
                        ViewDataUtils.setImageWithFallbackRes(context, engine, lottieIcon,
                                buttonData.nodeId, buttonData.getIconDisableRes(),
                                true,
                                buttonData.getColor(), buttonData.getIconOnRes());
                    }
                } else {
                    updateToggleIcon(buttonData, iconSize);
                }
                // 给这个元素打上标签
                CompareHelper.setStringTag(this, IdRes.buttonStateTag, buttonData.describeDisabled());
            } else {
                // A changed button text replaces the icon through the update animation and skips
                // the checked-state handling for this bind.
                if (CompareHelper.isButtonTextChanged(this, buttonData)) {
                    commonAnimator.updateViewNoCallback(lottieIcon, engine, buttonData);

                } else {
                    if (!disabled) {
                        updateToggleIcon(buttonData, iconSize);
                    }
                }
            }
            // Updated last, so updateToggleIcon above compared the new state against the previous
            // bind's state.
            lastChecked = buttonData.isChecked();
        }
    }

    /**
     * Plays a transition only on a rebind whose checked state flipped while the host allows
     * animations; otherwise the static on or off image is set directly.
     */
    private void updateToggleIcon(ButtonComponent buttonData, int iconSize) {
        if (!firstBind && this.lastChecked != buttonData.isChecked() && engine.getHost().getCanStartAnimation()) {
            Logger2.debug("ButtonView", () -> checkedChangedLog());
            playToggleAnimation(buttonData, lottieIcon, buttonData.isChecked(), iconSize, iconSize);
        } else {
            // This also covers a flipped state while the host blocks animations, so the icon still
            // ends up matching the new state.
            final String imgUrl = buttonData.isChecked() ? buttonData.getIconOnRes() : buttonData.getIconOffRes();
            Logger2.info("ButtonView", () -> toggleImgLog(imgUrl, buttonData));
            ViewDataUtils.setImageSimple(context, engine, lottieIcon,
                    buttonData.nodeId, imgUrl, true, buttonData.getColor());
        }
    }

    /**
     * Binds a capsule. The first bind builds a LinearLayout of marqueeText and an optional
     * iconView in a vertical or horizontal arrangement. Every bind then updates text, colors,
     * background, text sizing and the icon. Layout structure is fixed on the first bind, so a
     * later change of direction or icon side is not rebuilt.
     */
    private void setButtonDataCapsule(final ButtonComponent buttonData) {
        final Context context = this.context;
        if (context != null && buttonData != null) {
            // Children are created lazily and only once; the same instances serve every later
            // bind.
            if (capsuleLayout == null) {
                capsuleLayout = new LinearLayout(context);
            }
            if (marqueeText == null) {
                marqueeText = new SimpleMarqueeView(context);
            }
            if (iconView == null) {
                iconView = new CircleImageView(context);
                iconView.setShapeSmooth(1, 6, 0, 0, false);
            }
            // The icon is hidden with GONE when the component has no icon resource, which also
            // lets setCapsuleTextMinWidth apply.
            iconView.setVisibility(TextUtils.isEmpty(buttonData.getDisplayIconRes()) ? GONE : VISIBLE);
            // Everything inside this block runs only on the first bind.
            if (firstBind) {
                // 通过判断 buttonData 的方向属性动态修改 marqueeText 和 capsuleLayout 宽高
                LayoutParams layoutParam = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                LayoutUtilsKt.resetConstraints(layoutParam);
                // Unset paddings default to 21dp at the start and end and 0 at the top and bottom;
                // they apply only to the horizontal arrangement.
                int marqueeTextPaddingStart = textPaddingStart != -1 ? textPaddingStart
                        : ViewStyleUtils.dpToPx(context, 21.0f);
                int marqueeTextPaddingEnd = textPaddingEnd != -1 ? textPaddingEnd
                        : ViewStyleUtils.dpToPx(context, 21.0f);
                int marqueeTextPaddingTop = textPaddingTop != -1 ? textPaddingTop : 0;
                int marqueeTextPaddingBottom = textPaddingBottom != -1 ? textPaddingBottom : 0;
                // Vertical capsules stack a 42dp icon above the text, with 14dp above and 4dp
                // below, and use a corner radius of 16 with no padding.
                if (buttonData.getDirection() != null &&
                        TextUtils.equals(buttonData.getDirection(), "vertical")) {
                    marqueeText.setTextAppearance(TextStyles.capsuleVertical);
                    cornerRadius = 16;
                    capsuleLayout.setPadding(0, 0, 0, 0); // 设置胶囊布局的边距
                    capsuleLayout.setOrientation(LinearLayout.VERTICAL); // 设置胶囊布局的方向为垂直方向
                    if (iconView != null) {
                        // vertical 方向下 icon 的宽高
                        LinearLayout.LayoutParams iconLayoutParams = new LinearLayout.LayoutParams(
                                ViewStyleUtils.dpToPx(context, 42),
                                ViewStyleUtils.dpToPx(context, 42));
                        // 给 iconView 添加上下外边距
                        iconLayoutParams.setMargins(0, ViewStyleUtils.dpToPx(context, 14), 0,
                                ViewStyleUtils.dpToPx(context, 4));
                        iconLayoutParams.gravity = Gravity.CENTER;
                        iconView.setLayoutParams(iconLayoutParams);
                        capsuleLayout.addView(iconView); // 添加一个 iconView 对象到 capsuleLayout
                    }
                } else {
                    // Horizontal capsules place a 24dp icon beside the text with a 4dp gap, unless
                    // iconWidth or iconHeight was set.
                    marqueeText.setTextAppearance(TextStyles.capsuleHorizontal);
                    cornerRadius = 27;
                    capsuleLayout.setPadding(marqueeTextPaddingStart, marqueeTextPaddingTop,
                            marqueeTextPaddingEnd, marqueeTextPaddingBottom);
                    capsuleLayout.setOrientation(LinearLayout.HORIZONTAL); // 设置胶囊布局的方向为水平方向
                    if (iconView != null) {
                        // 此处修改 iconView 的宽高
                        if (iconWidth == -1) {
                            // The defaults are written back to the fields, so getIconWidth and
                            // getIconHeight return them after this bind.
                            iconWidth = ViewStyleUtils.dpToPx(context, 24);
                        }
                        if (iconHeight == -1) {
                            iconHeight = ViewStyleUtils.dpToPx(context, 24);
                        }
                        LinearLayout.LayoutParams iconLayoutParams = new LinearLayout.LayoutParams(
                                iconWidth, iconHeight);
                        iconLayoutParams.setMarginEnd(ViewStyleUtils.dpToPx(context, 4));
                        iconLayoutParams.setMarginStart(0);
                        iconLayoutParams.gravity = Gravity.CENTER;
                        iconView.setLayoutParams(iconLayoutParams);
                        capsuleLayout.addView(iconView);
                    }
                }

                // The helper gets the radius chosen above so its overlay matches the capsule's
                // corners.
                if (buttonHelper != null) {
                    buttonHelper.setCornerRadius(cornerRadius);
                }

                capsuleLayout.setLayoutParams(layoutParam); // 设置胶囊布局的布局参数
                addView(capsuleLayout); // 添加一个胶囊布局对象
                // Inserting the text at index 0 puts it before the icon, which places the icon on
                // the right.
                if (buttonData.isIconOnRight()) {
                    capsuleLayout.addView(marqueeText, 0);
                } else {
                    capsuleLayout.addView(marqueeText);
                }
                marqueeText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.0f);
                marqueeText.setMinWidth(0);
                marqueeText.setMinHeight(0);
                marqueeText.setGravity(Gravity.CENTER);
            }

            // Marquee selection follows whether the host currently allows animations.
            if (engine != null) {
                this.marqueeText.updateSelected(engine.getHost().getCanStartAnimation());
            }
            marqueeText.setText(buttonData.getValue());
            if (buttonData.isIconOnRight() && iconView != null) {
                Logger2.debug("ButtonView", () -> iconSideLog(buttonData));
                // 底色透明时将胶囊的外边距设为0
                int alpha = (buttonData.getBgColor() >> 24) & 0xff;
                // The alpha is the top byte of the color: 0x00FFFFFF gives alpha 0 with a non-zero
                // color, so the capsule's margins are zeroed, while 0 itself leaves them as they
                // are.
                if (buttonData.getBgColor() != 0 && alpha == 0) {
                    LayoutParams lp = (LayoutParams) capsuleLayout.getLayoutParams();
                    lp.setMargins(0, 0, 0, 0);
                    capsuleLayout.setLayoutParams(lp);
                }
                // (Icon在文字右边时）icon到文字的间距是4dp
                // 且左侧边无间距 右侧icon紧贴trailing
                LinearLayout.LayoutParams iconLp = (LinearLayout.LayoutParams) iconView
                        .getLayoutParams();
                iconLp.setMarginStart(ViewStyleUtils.dpToPx(context, 4));
                iconLp.setMarginEnd(0);
                iconView.setLayoutParams(iconLp);
            }


            // A non-zero color is adopted directly on the first bind. On rebinds the old color is
            // applied first and then animated to the new one, which becomes the stored color.
            if (buttonData.getColor() != 0) {
                if (firstBind && textColor != buttonData.getColor()) {
                    textColor = buttonData.getColor();
                }
                marqueeText.setTextColor(textColor);
                if (textColor != buttonData.getColor() && !firstBind) {
                    commonAnimator.triggerButtonTextColorAnim(this, textColor, buttonData.getColor());
                    textColor = buttonData.getColor();
                }
            } else {
                // With no component color, the theme's primary neutral color is applied on the
                // first bind only, and rebinds keep whatever color is already set.
                if (firstBind) {
                    if (engine != null) {
                        marqueeText.setTextColor(ViewStyleUtils.parseColorWithContext(
                                "couiColorPrimaryNeutral", engine.getContext(),
                                engine.isNightMode()));
                    }
                }
            }

            // Vertical capsules are styled by state: disabled is dimmed to alpha 0.3 with a fixed
            // translucent fill, checked uses the component's "on" background color, and unchecked
            // uses the fixed fill with the secondary neutral text color.
            if (buttonData.getDirection() != null &&
                    TextUtils.equals(buttonData.getDirection(), "vertical")) {
                if (buttonData.isDisabled()) {
                    GradientDrawable drawable = new RoundedDrawable(
                            ViewStyleUtils.dpToPx(context, cornerRadius));
                    drawable.setColor(ViewStyleUtils.parseColor("#1AFFFFFF", context));
                    setBackground(drawable);

                    marqueeText.setAlpha(0.3f);
                    if (iconView != null) {
                        iconView.setAlpha(0.3f);
                    }

                    marqueeText.setTextColor(Color.parseColor("#4DFFFFFF"));
                    marqueeText.setTextAppearance(context, TextStyles.verticalDisabled);
                } else if (buttonData.isChecked()) {
                    // Checked and unchecked both restore full alpha, undoing a dim left by an
                    // earlier disabled bind.
                    marqueeText.setAlpha(1);
                    if (iconView != null) {
                        iconView.setAlpha(1);
                    }
                    if (engine != null) {
                        marqueeText.setTextColor(ViewStyleUtils.parseColorWithContext(
                                "couiColorPrimaryNeutral", engine.getContext(),
                                engine.isNightMode()));
                    }

                    GradientDrawable drawable = new RoundedDrawable(
                            ViewStyleUtils.dpToPx(context, cornerRadius));
                    drawable.setColor(buttonData.getBgColorOn());
                    setBackground(drawable);

                    marqueeText.setTextAppearance(context, TextStyles.verticalChecked);
                } else {
                    marqueeText.setAlpha(1);
                    if (iconView != null) {
                        iconView.setAlpha(1);
                    }
                    if (engine != null) {
                        marqueeText.setTextColor(ViewStyleUtils.parseColorWithContext(
                                "couiColorSecondNeutral", engine.getContext(),
                                engine.isNightMode()));
                    }
                    GradientDrawable drawable = new RoundedDrawable(
                            ViewStyleUtils.dpToPx(context, cornerRadius));
                    drawable.setColor(ViewStyleUtils.parseColor("#1AFFFFFF", context));
                    setBackground(drawable);

                    marqueeText.setTextAppearance(context, TextStyles.verticalUnchecked);
                }
            } else {
                // Horizontal capsules get a rounded background from the component color when it is
                // non-zero; a zero color sets the day or night resource on the first bind only.
                if (buttonData.getBgColor() != 0) {
                    Logger2.info("ButtonView", () -> capsuleBgLog());
                    // On rebinds the old color is drawn first and then animated to the new one on
                    // marqueeText with a fixed radius of 27, after which the new color becomes the
                    // stored one.
                    if (firstBind && backgroundColor != buttonData.getBgColor()) {
                        backgroundColor = buttonData.getBgColor();
                    }
                    setBackground(
                            ViewStyleUtils.createRoundedBackground(context, cornerRadius, backgroundColor));
                    if (backgroundColor != buttonData.getBgColor() && !firstBind) {
                        commonAnimator.triggerButtonBackgroundAnim(marqueeText, backgroundColor,
                                buttonData.getBgColor(), context, 27);
                        backgroundColor = buttonData.getBgColor();
                    }
                } else {
                    if (firstBind) {
                        setBackgroundResource((engine != null && engine.isNightMode()) ? DrawableRes.capsuleBgNight
                                : DrawableRes.capsuleBgDay);
                    }
                }
            }

            // Bottom text fills the width; otherwise the text is sized by direction and its width
            // is capped when it is long.
            if (buttonData.isBottomText()) {
                marqueeText.setLayoutParams(
                        new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT));
            } else {
                // 通过判断 buttonData 的方向属性动态修改 marqueeText 和 capsuleLayout 宽高
                if (buttonData.getDirection() != null &&
                        TextUtils.equals(buttonData.getDirection(), "vertical")) {
                    /*
                     * 修改 marqueeText 布局参数，marqueeText 支持显示多行
                     * */
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.MATCH_PARENT);
                    // 给 marqueeText 添加外边距
                    lp.setMargins(ViewStyleUtils.dpToPx(getContext(), 4), 0,
                            ViewStyleUtils.dpToPx(getContext(), 4), ViewStyleUtils.dpToPx(getContext(),
                                    13));
                    // Vertical text may wrap to two lines with an end ellipsis, centered, with
                    // side margins of 4dp and a bottom margin of 13dp, and is capped to the
                    // vertical maximum width.
                    marqueeText.setLayoutParams(lp);
                    marqueeText.setSingleLine(false); // 设置文本不是单行显示
                    marqueeText.setMaxLines(2); // 设置文本最大行数为2
                    marqueeText.setEllipsize(TextUtils.TruncateAt.END);
                    marqueeText.setGravity(Gravity.CENTER); // 设置文本居中对齐
                    // 设置 marqueeText 最大宽度
                    marqueeText.setMaxWidth(
                            context.getResources().getDimensionPixelSize(DimenRes.verticalTextMaxWidth));
                } else {
                    marqueeText.setLayoutParams(
                            new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT));
                }
                // 文本过长时限制最大宽度
                if (!TextUtils.isEmpty(buttonData.getValue()) && marqueeText.getPaint()
                        .measureText(buttonData.getValue()) > context
                        .getResources().getDimension(DimenRes.capsuleTextWidthThreshold)) {
                    // The cap applies only when the measured text width exceeds the threshold
                    // dimension; shorter text is not given this maximum.
                    marqueeText.setMaxWidth(
                            context.getResources().getDimensionPixelSize(DimenRes.capsuleTextMaxWidth));
                }
            }
            // Centered gravity is reapplied on every bind, because the branches above replace
            // marqueeText's layout params.
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) marqueeText
                    .getLayoutParams();
            lp.gravity = Gravity.CENTER;
            marqueeText.setLayoutParams(lp);

            // Capsule icons are loaded untinted. SVGs are set directly on the first bind or in AOD
            // mode and animated only when the resource changes; other images are reloaded on every
            // bind.
            if (iconView != null && !TextUtils.isEmpty(buttonData.getDisplayIconRes())) {
                // 如果是 svg，就显示 svgview
                if (ViewDataUtils.isSvg(buttonData.getDisplayIconRes())
                        && ViewDataUtils.svgExists(engine, buttonData.getDisplayIconRes())) {
                    if (firstBind || isHelperReady()) {
                        ViewDataUtils.setImageNoFallback(context, engine, iconView,
                                buttonData.nodeId, buttonData.getDisplayIconRes(),
                                false, 0,
                                false);
                    } else if (!TextUtils.equals(lastResource, buttonData.getDisplayIconRes())) {
                        // An unchanged SVG resource on a rebind is left as it is.
                        Logger2.info("ButtonView", () -> svgLog());
                        commonAnimator.updateViewNoCallback(iconView, engine, buttonData);
                    }
                    lastResource = buttonData.getDisplayIconRes();
                } else {
                    // Non-SVG icons do not update lastResource, so the value from the last SVG
                    // bind remains.
                    Logger2.debug("ButtonView", () -> imageLoadLog());
                    ViewDataUtils.setImageNoFallback(context, engine, iconView,
                            buttonData.nodeId, buttonData.getDisplayIconRes(), false, 0,
                            false);
                }
            }

            // Kept for shouldAnimateToggle, which compares against the previous bind's checked
            // state.
            lastChecked = buttonData.isChecked();
        }
    }

    /**
     * Layout and measure are overridden only to add verbose logging around the default
     * ConstraintLayout behavior.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        Logger2.verbose("ButtonView", () -> layoutLog(changed, left, top, right, bottom), "ButtonView");
    }

    /**
     * True only for a toggle rebound as a toggle after its first bind, whose disabled description
     * still matches the stored tag, which is currently enabled, and whose checked state flipped.
     */
    public boolean shouldAnimateToggle(ButtonComponent data) {
        return TextUtils.equals("toggle", buttonType) && TextUtils.equals("toggle", data.getButtonType()) && !firstBind
                && matchesBindTag(data) &&
                !disabled &&
                lastChecked != data.isChecked();
    }

    /**
     * True only for a static circle; a Lottie circle has iconView set to null.
     */
    public boolean isCircleWithIcon() {
        return TextUtils.equals(buttonType, "circle") && iconView != null;
    }

    /**
     * Returns the static icon when present, otherwise the Lottie icon, or null before any icon
     * exists.
     */
    public ImageView getChild() {

        if (iconView != null) {
            return iconView;
        }
        if (lottieIcon != null) {
            return lottieIcon;
        }
        return null;
    }

    /**
     * Maps the bound type to the view that carries its content; an empty or unknown type falls
     * back to marqueeText, which may still be null.
     */
    public View getForegroundView() {
        if (TextUtils.equals(buttonType, "capsule")) {
            return marqueeText;
        }
        if (TextUtils.equals(buttonType, "circle")) {
            return iconView;
        }
        if (TextUtils.equals(buttonType, "toggle")) {
            return lottieIcon;
        }

        return marqueeText;
    }

    public int getIconHeight() {
        return iconHeight;
    }

    public int getIconWidth() {
        return iconWidth;
    }

    public int getTextPaddingBottom() {
        return textPaddingBottom;
    }

    public int getTextPaddingEnd() {
        return textPaddingEnd;
    }

    public int getTextPaddingStart() {
        return textPaddingStart;
    }

    public int getTextPaddingTop() {
        return textPaddingTop;
    }

    // if false then use old logic
    public boolean setHighlightState(boolean isSelected) {
        // Returns true when there is no marquee text; otherwise it updates the marquee's selection
        // and returns false.
        if (marqueeText == null) {
            return true;
        }
        Logger2.debug("ButtonView", () -> canStartLog(isSelected));
        marqueeText.updateSelected(isSelected);
        return false;
    }

    /**
     * Applies marquee selection only for components with marquee enabled. It does nothing before a
     * capsule exists, because setHighlightState then returns true.
     */
    public void setSelectedState(boolean isSelected, final ButtonComponent buttonComponent) {
        if (buttonComponent != null && buttonComponent.isMarqueeEnabled()) {
            if (setHighlightState(isSelected)) {
                return;
            }
            // Selecting starts the marquee only outside AOD mode; in AOD mode, or when
            // deselecting, the marquee ends up unselected.
            if (isSelected && !isHelperReady()) {
                // Set false and then set true to ensure start the marquee
                // if already visible.
                if (this.marqueeText.isSelected()) {
                    // The marquee restarts only on a real false-to-true change, so an already
                    // selected view is deselected first.
                    this.marqueeText.setSelected(false);
                }
                this.marqueeText.setSelected(true);
            } else {
                // Likewise, ensuring a true-to-false change makes the final deselect take effect.
                if (!this.marqueeText.isSelected()) {
                    this.marqueeText.setSelected(true);
                }
                this.marqueeText.setSelected(false);
            }
        }
    }

    /**
     * Dispatches on the component's type and then wires clicks. Any type other than "circle" or
     * "toggle" is bound as a capsule, and a circle with a .json resource or a Lottie icon takes
     * the Lottie path. The overlay shape is updated only when the resolved type changes.
     */
    public void bindButtonData(ButtonComponent buttonData, View loadingCoverLayout) {
        Logger2.verbose("ButtonView", () -> buttonDataLog(buttonData), "ButtonView");
        // 先按照对应的类型 更新UI
        String newButtonType = "capsule";
        // newButtonType starts as "capsule", so both the capsule branch and the fallback branch
        // record "capsule".
        if (TextUtils.equals(buttonData.getButtonType(), "capsule")) {
            setButtonDataCapsule(buttonData);
        } else if (TextUtils.equals(buttonData.getButtonType(), "circle")) {
            newButtonType = "circle";
            String iconResPath = buttonData.getDisplayIconRes();
            // Example: a circle with resource "x.json", or with any non-empty Lottie icon, goes to
            // the Lottie path; one with only "x.svg" goes to the static path.
            if ((!TextUtils.isEmpty(iconResPath) && iconResPath.endsWith(".json")) ||
                    !TextUtils.isEmpty(buttonData.getLottieIcon())) {
                setButtonDataLottie(buttonData, loadingCoverLayout);
            } else {
                // svgView
                setButtonDataCircle(buttonData, loadingCoverLayout);
            }
        } else if (TextUtils.equals(buttonData.getButtonType(), "toggle")) {
            newButtonType = "toggle";
            setButtonDataToggle(buttonData);
        } else {
            setButtonDataCapsule(buttonData);
        }

        // 设置点击 / 触摸
        bindClickAndTouch(this, buttonData, loadingCoverLayout);

        // 如果按钮类型发生了变化，更新按钮类型和设置角点。
        if (!newButtonType.equals(buttonType)) {
            // The resolved name is stored, so a component typed "foo" is recorded as "capsule".
            buttonType = newButtonType;
            if (buttonHelper != null) {
                buttonHelper.setOverlayShape(newButtonType);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        Logger2.verbose("ButtonView", () -> measureLog(widthMeasureSpec, heightMeasureSpec), "ButtonView");
    }

    /**
     * Public bind entry point. It refreshes the level, creates the overlay helper on the first
     * call, binds, marks the first bind done and applies the AOD style. Rebinds whose raw type
     * differs from the stored type return before binding and before the AOD style is set.
     */
    public void setButtonData(ButtonComponent buttonData, View loadingCoverLayout) {
        // Null context or data only logs an error, leaving the view and firstBind unchanged.
        if (context == null || buttonData == null) {
            Logger2.error("ButtonView", "context or buttonData is null");
            return;
        }

        Logger2.info("ButtonView", () -> buttonListLog(buttonData));

        // 每次复写 buttonData 都会更新 level
        level = buttonData.getLevel();

        // 创建角点帮助类实例
        if (buttonHelper == null) {
            // 创建 OverLayHelper 实例，为按钮设置角落样式。
            buttonHelper = new OverLayHelper(getContext(), this, engine, level);
        }

        // 第一次绑定 直接触发 bind
        if (firstBind) {
            // The first bind accepts any type, and the type it resolves to becomes the one later
            // binds must match.
            bindButtonData(buttonData, loadingCoverLayout);
        } else {
            // 数据类型不一致 不做任何事情
            if (!TextUtils.equals(buttonData.getButtonType(), buttonType)) {
                // The comparison uses the raw type, so a component typed "foo" that was first
                // bound as "capsule" never matches on later binds.
                return;
            }
            bindButtonData(buttonData, loadingCoverLayout);
        }

        // 绑定完毕，不是第一次绑定了
        firstBind = false;
        // The AOD style is set after every completed bind, so the helper follows the latest
        // component.
        buttonHelper.setAodStyle(buttonData.getAodModeStyle());
    }

    /**
     * Needed for rebinds that animate changes; several bind paths call it without a null check,
     * while the touch listener copes with null.
     */
    public void setButtonCommonAnim(CardAnimHelper anim) {
        commonAnimator = anim;
    }

    /**
     * Passing null as the loading cover makes circle and Lottie binds set their own background and
     * lets press animations run on this view.
     */
    public void setButtonDataList(ButtonComponent buttonData) {
        setButtonData(buttonData, null);
    }

    /**
     * Replaces the background with a rounded rectangle at the current cornerRadius, which is 27
     * until a vertical capsule bind sets 16.
     */
    public void setCapsuleButtonBgColor(int color) {
        Drawable background = ViewStyleUtils.createRoundedBackground(this.context, this.cornerRadius, color);
        setBackground(background);
    }

    public void setCapsuleButtonTextColor(int color) {
        if (marqueeText != null) {
            marqueeText.setTextColor(color);
        }
    }

    public void setCapsuleTextMaxWidth(int maxWidth) {
        // 检查 marqueeText 是否已经初始化。
        if (marqueeText != null) {
            // Has no effect before a capsule bind has created the marquee text.
            Logger2.info("ButtonView", () -> maxWidthLog(maxWidth));
            marqueeText.setMaxWidth(maxWidth);

        }
    }

    /**
     * A minimum width applies only when the capsule has no visible icon, so an icon plus text is
     * never stretched by it.
     */
    public void setCapsuleTextMinWidth(int minWidth) {
        // 检查 marqueeText 是否已经初始化。
        if (marqueeText != null) {
            // 仅当 iconView 不存在或隐藏时设置最小宽度。
            if (iconView == null || iconView.getVisibility() == GONE) {
                marqueeText.setMinWidth(minWidth);
            }
        }
    }

    public void setCapsuleTextSize(float size) {
        if (marqueeText != null) {
            marqueeText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
        }
    }

    public void setCircleImageMargin(float margin) {
    }

    public void setClickDelegate(ClickDelegate delegate) {
        this.clickDelegate = delegate;
    }

    /**
     * The stored object is reused by the next click and the next press animation.
     */
    public void setClickParams(JSONObject params) {
        this.clickParams = params;
    }

    /**
     * Must be called before setButtonData, because the overlay helper takes the engine when it is
     * created there.
     */
    public void setEngineInstance(CardEngine engine) {
        this.engine = engine;
    }

    /**
     * These setters only store values; the next bind reads them, and capsule paddings are read
     * only on the first capsule bind.
     */
    public void setIconHeight(int height) {
        this.iconHeight = height;
    }

    public void setIconWidth(int width) {
        this.iconWidth = width;
    }

    public void setTextPaddingBottom(int padding) {
        this.textPaddingBottom = padding;
    }

    public void setTextPaddingEnd(int padding) {
        this.textPaddingEnd = padding;
    }

    public void setTextPaddingStart(int padding) {
        this.textPaddingStart = padding;
    }

    public void setTextPaddingTop(int padding) {
        this.textPaddingTop = padding;
    }

    /**
     * Chooses by alpha alone: 0x80000000 has alpha 128 and is kept, while 0x00FFFFFF has alpha 0
     * and yields defColor.
     */
    private int pickColor(int bgColor, int defColor) {
        if (Color.alpha(bgColor) != 0) {
            return bgColor;
        } else {
            return defColor;
        }
    }
}
