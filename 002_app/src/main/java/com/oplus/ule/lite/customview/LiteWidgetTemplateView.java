/*
 * Renders one small widget card as a square container holding an optional circular progress ring
 * and a middle slot that shows an image, a Lottie animation or a single line of text. The engine
 * is attached first through attachEngine, since almost every later step dereferences it, and then
 * pushes data through updateData. updateData picks the widget component, resolves its colors,
 * builds the container lazily, and then configures the ring in setWidgetType and the middle slot
 * in bindMiddle, which hands off to bindImage, bindLottie or bindText. Switching the middle type
 * nulls the fields of the other two types, and uses helper-driven cross-fades when the host allows
 * animation. Fields holding the previous update's node id, showProgress flag and image description
 * decide whether the next update animates, switches instantly or leaves a view untouched.
 * updateSize drops the built view tree so the next update rebuilds it at the new size.
 */
package com.oplus.ule.lite.customview;

import app.display.CompareHelper;
import app.display.LottieUtils;
import app.display.ViewDataUtils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.card.CardEngine;
import app.card.CurveInterpolator;
import app.card.EngineCallback;
import app.card.IdRes;
import app.card.Logger2;
import app.card.TextStyles;
import app.card.GallaVel;
import app.card.ViewStyleUtils;

import com.airbnb.lottie.LottieAnimationView;
import com.oplus.ule.lite.R;
import com.oplus.ule.lite.components.CircleCloseProgressView;
import com.oplus.ule.lite.components.CircleImageLottieView;
import com.oplus.ule.lite.components.CircleImageView;
import com.oplus.ule.lite.components.Component;
import com.oplus.ule.lite.components.ImageComponent;
import com.oplus.ule.lite.components.LottieComponent;
import com.oplus.ule.lite.components.TextComponent;
import com.oplus.ule.lite.components.WidgetComponent;

import app.animation.CardAnimHelper;
import app.animation.ButtonPressAnimator;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * lite widget card template
 * */
public class LiteWidgetTemplateView extends FrameLayout implements EngineCallback, GallaVel.AlwaysOnListener {
    /**
     * Duration in milliseconds of the ring fade-in and fade-out run by fadeInView and fadeOutView.
     */
    private static final int FADE_DURATION = 400;

    /**
     * True only when updateData found a widget and the component at key 0 reports a first load;
     * the bind methods then switch views instantly instead of cross-fading, and the ring receives
     * the flag for its progress animation.
     */
    private boolean mFirstItemFlag = false;
    /**
     * Square container added to this FrameLayout by ensureContainer; the ring and the middle
     * layout are its children, and updateSize removes it so the next update rebuilds it.
     */
    RelativeLayout mWidgetView;
    /**
     * Bound middle views: bindImage, bindLottie and bindText each null out the fields of the other
     * two types whenever they create their own view.
     */
    private CircleImageLottieView mLavMiddle;
    private CircleImageView mIvMiddle;
    private TextView mTvMiddle;
    /**
     * Ring colors, with one entry for a solid color and several for a sweep gradient; only the
     * five-argument constructor seeds an entry, and setWidgetColor compares against element 0.
     */
    private List<Integer> mWidgetColors = new ArrayList<>();
    /**
     * Track color handed to the ring on every setWidgetType call, replaced by applyWidgetColors
     * when a usable color resolves.
     */
    private int mBgColor = Color.parseColor("#33FFFFFF");
    /**
     * Ring fade sets; each fade method cancels the other's set if it is still running, so only one
     * alpha tween drives the ring at a time.
     */
    private AnimatorSet mShowSet;
    private AnimatorSet mHideSet;
    /**
     * Node id of the middle node from the previous update; bindMiddle reads it before
     * getLastNodeId overwrites it, to decide whether the same node stays.
     */
    private int mLastNodeId;
    private RelativeLayout mMiddleRelativeLayout;
    /**
     * Pixel size of the middle layout, computed when bindMiddle first creates it, overwritten by
     * setWidgetHeightWidth, and passed to image loading.
     */
    private int mMiddleWidth;
    private int mMiddleHeight;
    /**
     * Last widget that was shown; updateData falls back to it when it receives a null array.
     */
    private WidgetComponent mLastWidget = null;
    private SparseArray<Component> mComponentsValues;
    /**
     * Set from the widget's button-layout flag; it shrinks the middle area and the text width by
     * 10 dp and is passed to the ring.
     */
    private boolean mIsShowRing = false;
    /**
     * describe() output of the last bound image, used by bindImage to skip rebinding an image that
     * has not changed.
     */
    private String mLastDescription;
    /**
     * showProgress of the most recent update that carried a non-empty value, starting as "true";
     * bindMiddle and setWidgetType read it before updateData replaces it.
     */
    private String mLastShowProgress = "true";
    /**
     * Text size in dip for the base widget width of 42 dp; other widths scale linearly, so a 21 dp
     * width gives 6 dip.
     */
    private static final int TEXT_SIZE = 12;
    private static final int VIEW_WIDTH = 42;
    private static final int VIEW_HEIGHT = 42;
    /**
     * Sentinel for an unset instance id; setInstanceId only takes effect while mInstanceId still
     * equals it.
     */
    private static final int INSTANCE_ID = -1;
    /**
     * Widget size in dp, converted to pixels in ensureContainer; the constructor and updateSize
     * keep it square.
     */
    private int mWidgetWidth = VIEW_WIDTH;
    private int mWidgetHeight = VIEW_HEIGHT;
    /**
     * Device id of the last touch event, forwarded to the press animation and to the click action.
     */
    private int pointerDeviceId = -1;

    /**
     * Widget component chosen by the current updateData call, or null when the array held none.
     */
    private WidgetComponent mWidget;
    /**
     * Ring view, created lazily by setWidgetType and dropped by updateSize.
     */
    private CircleCloseProgressView mProgressView;
    /**
     * Log tag with the instance id appended once, so the logs of several cards can be told apart.
     */
    private String mLogTag = "LiteWidgetTemplateView";
    private CardEngine mEngine;
    private long mInstanceId = -1;
    private Context mContext;
    /**
     * When enabled with a positive ratio, onMeasure derives the height from the width instead of
     * using normal measuring.
     */
    private boolean hasAspectRatio = false;
    private float aspectRatio = 0;

    /**
     * Cross-fade sets of the middle views, registered with the animation helper;
     * cancelFadeAnimations cancels and unregisters both before a new cross-fade starts.
     */
    private AnimatorSet fadeOutSet;
    private AnimatorSet fadeInSet;
    /**
     * Extra parameters forwarded with press animations and with the click action; they stay null
     * until setClickParams is called.
     */
    private JSONObject mClickParams;
    /**
     * Shared animation helper; bindMiddle creates one when the constructor used did not supply it.
     */
    private CardAnimHelper mCommonAnimation;

    /**
     * Scale given to the middle layout while the ring is hidden, so the content grows to fill the
     * space the ring leaves.
     */
    private static final float SCALE_UP = 1.32f;

    /**
     * Fraction of the widget size used by the middle area, for example 42 dp times 0.75 gives 31.5
     * dp.
     */
    private static final float MIDDLE_SCALE = 0.75f;

    /**
     * Color keys and default color strings used by applyWidgetColors and bindText when the data
     * supplies no color.
     */
    private static final String colorContainerTheme = "couiColorContainerTheme";
    private static final String labelQuaternaryColor = "couiColorLabelQuaternary";
    private static final String defaultBgColor = "#29000000";
    private static final String defaultTextColor = "#E6000000";


    /**
     * Constructor
     * */
    public LiteWidgetTemplateView(Context context) {
        // Leaves the ring color list empty and the sizes at the 42 dp default.
        super(context);
        mContext = context;
    }

    /**
     * Constructor
     * */
    public LiteWidgetTemplateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Reads the child width and height from XML attributes, falling back to 42; mContext stays
        // null here, so ensureContainer later falls back to getContext().
        TypedArray mTypedArray = context.obtainStyledAttributes(attrs, R.styleable.LiteWidgetTemplateView);
        mWidgetWidth = mTypedArray.getInteger(R.styleable.LiteWidgetTemplateView_child_Width, VIEW_WIDTH);
        mWidgetHeight = mTypedArray.getInteger(R.styleable.LiteWidgetTemplateView_child_Height, VIEW_HEIGHT);
        Logger2.d(mLogTag, () -> "mWidth" + mWidgetWidth + " mHeight" + mWidgetHeight);
        mTypedArray.recycle();
    }

    /**
     * Constructor
     * */
    public LiteWidgetTemplateView(Context context, int width, int height, long instanceId, CardAnimHelper anim) {
        super(context);
        // Appending the id here also makes setInstanceId a no-op later, because mInstanceId no
        // longer equals the sentinel unless the id passed is -1.
        mLogTag = mLogTag + instanceId;
        mInstanceId = instanceId;
        mContext = context;
        // Seeds one ring color so that setWidgetColor finds an element 0 to compare against.
        mWidgetColors.add(Color.parseColor("#FFFFFFFF"));
        // Keeps the widget square using the smaller side, so 60 by 42 becomes 42 by 42.
        if (width <= height) {
            mWidgetWidth = width;
            mWidgetHeight = width;
        } else {
            mWidgetWidth = height;
            mWidgetHeight = height;
        }
        mCommonAnimation = anim;
    }


    /**
     * Binds an image middle node, creating the view on first use and otherwise rebinding it only
     * when the node changed or its description differs from the last one.
     */
    private void bindImage(Component component, boolean stay) {
        // Only webp images are remembered for re-rendering on always-on changes; bindMiddle clears
        // mLastImage before calling here, so other images leave it null.
        if (ViewDataUtils.isWebp(component.getValue())) {
            mLastImage = component;
        }
        if (mIvMiddle == null) {
            mIvMiddle = new CircleImageView(mContext);
            addImageView(mIvMiddle, mMiddleRelativeLayout, component);

            // When not on first load and animation is allowed, the new view starts hidden and
            // cross-fades in from whichever previous view exists; otherwise the switch is instant.
            if (!mFirstItemFlag && mEngine.getHost().getCanStartAnimation()) {
                mIvMiddle.setVisibility(View.GONE);
                View other = mTvMiddle != null ? mTvMiddle : mLavMiddle;
                crossFadeViews(other, mIvMiddle);
            } else {
                mIvMiddle.setVisibility(View.VISIBLE);
                if (mTvMiddle != null) {
                    mTvMiddle.setVisibility(View.GONE);
                } else if (mLavMiddle != null) {
                    mLavMiddle.setVisibility(View.GONE);
                }
            }

            // From here the image view is the only middle view tracked; the old view stays in the
            // layout, hidden or fading.
            mTvMiddle = null;
            mLavMiddle = null;

            Logger2.i(mLogTag, () -> "mIvMiddle visibility:" + mIvMiddle.getVisibility());
            mLastDescription = ((ImageComponent) component).describe();
        } else {
            // Rebinds when the node id changed (stay is false) or when isUnchanged reports a
            // difference against the last description and this view's hash.
            if (!stay || !((ImageComponent) component).isUnchanged(mLastDescription, mIvMiddle.hashCode())) {
                // Without animation the data is applied directly and any other middle view is
                // hidden at once.
                if (!mEngine.getHost().getCanStartAnimation()) {
                    mCommonAnimation.updateViewWithCallback(mIvMiddle, mEngine, component, null);
                    mIvMiddle.setVisibility(View.VISIBLE);
                    if (mTvMiddle != null) {
                        mTvMiddle.setVisibility(View.GONE);
                    } else if (mLavMiddle != null) {
                        mLavMiddle.setVisibility(View.GONE);
                    }
                    mTvMiddle = null;
                    mLavMiddle = null;
                } else {
                    crossFadeWithData(mIvMiddle, component);
                }
                // Recording the new description lets the next identical update skip this whole
                // block.
                mLastDescription = ((ImageComponent) component).describe();
            }
            Logger2.i(mLogTag, () -> "mIvMiddle != null visibility:" + mIvMiddle.getVisibility());
        }
    }

    /**
     * Binds a Lottie middle node; an empty value leaves the current middle view untouched, and
     * startLottie receives the widget's value through showProgress.
     */
    private void bindLottie(LottieComponent component, boolean stay, String showProgress) {
        if (!TextUtils.isEmpty(component.getValue())) {
            Logger2.d(mLogTag, () -> "loadingMiddleLottieView setValue");
            boolean canStart = mEngine.getHost().getCanStartAnimation();
            if (mLavMiddle == null) {
                Logger2.d(mLogTag, () -> "loadingMiddleLottieView mLavMiddle == null");
                // The view carries the host's instance id, taken from the engine rather than from
                // mInstanceId.
                mLavMiddle = new CircleImageLottieView(mContext);
                mLavMiddle.setInstanceId(mEngine.getHost().getInstanceId());
                addLottieView(mLavMiddle, mMiddleRelativeLayout, component);

                if (!mFirstItemFlag && canStart) {
                    mLavMiddle.setVisibility(View.GONE);
                    View other = mTvMiddle != null ? mTvMiddle : mIvMiddle;
                    crossFadeViews(other, mLavMiddle);
                } else {
                    mLavMiddle.setVisibility(View.VISIBLE);
                    if (mTvMiddle != null) {
                        mTvMiddle.setVisibility(View.GONE);
                    } else if (mIvMiddle != null) {
                        mIvMiddle.setVisibility(View.GONE);
                    }
                }
                mTvMiddle = null;
                mIvMiddle = null;

                // Tags the view with the short description so that isTextChanged can detect a
                // different resource on later updates.
                CompareHelper.setStringTag(mLavMiddle, IdRes.KEY_LOTTIE_RES, component.describeShort());
                Logger2.i(mLogTag, () -> "[" + mEngine.getHost().getInstanceId() + "] mLavMiddle visibility:" + mLavMiddle.getVisibility() + ", viewHash:" + mLavMiddle.hashCode() + ", res:" + component.getValue());
            } else {
                Logger2.d(mLogTag, () -> "[" + mEngine.getHost().getInstanceId() + "] loadingMiddleLottieView mLavMiddle != null , viewHash:" + mLavMiddle.hashCode() + ", res:" + component.getValue());
                // Rebinds when the node changed or the tagged resource differs; an unchanged
                // resource on the same node keeps the running animation.
                if (!stay || CompareHelper.isTextChanged(mLavMiddle, component)) {
                    Logger2.d(mLogTag, () -> "[" + mEngine.getHost().getInstanceId() + "] lottie view fade in fade out; , viewHash:" + mLavMiddle.hashCode() + ", res:" + component.getValue());
                    if (canStart) {
                        crossFadeWithData(mLavMiddle, component);
                    } else {
                        mCommonAnimation.updateViewWithCallback(mLavMiddle, mEngine, component, null);
                        mLavMiddle.setVisibility(View.VISIBLE);
                        if (mTvMiddle != null) {
                            mTvMiddle.setVisibility(View.GONE);
                        } else if (mIvMiddle != null) {
                            mIvMiddle.setVisibility(View.GONE);
                        }
                        mTvMiddle = null;
                        mIvMiddle = null;
                    }
                }
                Logger2.i(mLogTag, () -> "[" + mEngine.getHost().getInstanceId() + "] mLavMiddle != null visibility:" + mLavMiddle.getVisibility() + "; , viewHash:" + mLavMiddle.hashCode() + ", res:" + component.getValue());
            }
            // Playback needs autoplay "true" and animation being allowed; a loop of "true" re-sets
            // play without the animation check, and the freeze step below still stops it while the
            // view is attached.
            mLavMiddle.setLottiePlay("true".equals(component.getAutoplay()) && canStart);
            if (TextUtils.equals(component.getLoop(), "false")) {
                mLavMiddle.setRepeatCount(0);
            } else if (TextUtils.equals(component.getLoop(), "true")) {
                mLavMiddle.setLottiePlay("true".equals(component.getAutoplay()));
                mLavMiddle.setRepeatCount(ValueAnimator.INFINITE);
            } else {
                // Numeric loop counts are total plays, so "3" gives a repeat count of 2; "1",
                // zero, negatives and non-integers give 0.
                int loopTime = 0;
                try {
                    loopTime = Integer.parseInt(component.getLoop());
                } catch (Exception e) {
                    Logger2.e(mLogTag, "[" + mEngine.getHost().getInstanceId() + "] UNEXPECTED: number is not Integer" + component.getLoop());
                }
                if (loopTime > 1) {
                    mLavMiddle.setRepeatCount(loopTime - 1);
                } else {
                    mLavMiddle.setRepeatCount(0);
                }
            }
            // When animation is not allowed, the animation is frozen on its last frame in
            // always-on display mode and on its first frame otherwise.
            if (!canStart && isAttachedToWindow()) {
                mLavMiddle.cancelAnimation();
                float progress = mEngine.getHost().isAlwaysOnDisplay() ? 1f : 0f;
                mLavMiddle.setProgress(progress);
            }
            // Starts playback only when the full description differs from the one tagged last
            // time, so repeated identical updates do not restart the animation.
            if (!CompareHelper.isAlreadyShown(mLavMiddle, component) && canStart) {
                Logger2.d(mLogTag, () -> "[" + mEngine.getHost().getInstanceId() + "] lottie content changed; , viewHash:" + mLavMiddle.hashCode() + ", res:" + component.getValue());
                CompareHelper.setStringTag(mLavMiddle, IdRes.KEY_LAST_LOTTIE_FULL, component.describeFull());
                startLottie(component, showProgress, mLavMiddle);
            }
        }
    }

    /**
     * Binds a text middle node; color and text are written on every call, even when unchanged.
     */
    private void bindText(Component component) {
        if (mTvMiddle == null) {
            mTvMiddle = new TextView(mContext, null, TextStyles.MIDDLE_TEXT_STYLE);
            addTextView(mTvMiddle, mMiddleRelativeLayout);

            if (!mFirstItemFlag && mEngine.getHost().getCanStartAnimation()) {
                mTvMiddle.setVisibility(View.GONE);
                View other = mIvMiddle != null ? mIvMiddle : mLavMiddle;
                crossFadeViews(other, mTvMiddle);
            } else {
                mTvMiddle.setVisibility(View.VISIBLE);
                if (mIvMiddle != null) {
                    mIvMiddle.setVisibility(View.GONE);
                } else if (mLavMiddle != null) {
                    mLavMiddle.setVisibility(View.GONE);
                }
            }

            mIvMiddle = null;
            mLavMiddle = null;
        }
        TextComponent textComponent = (TextComponent) component;
        // A text color of 0 means unset: night mode then uses a theme label color, day mode the
        // default text color.
        int textColor = textComponent.getTextColor() == 0 ?
                mEngine.isNightMode() ?
                        ViewStyleUtils.parseColor("couiColorLabelOnColor", mContext) :
                        Color.parseColor(defaultTextColor) : textComponent.getTextColor();
        mTvMiddle.setTextColor(textColor);
        mTvMiddle.setText(component.getValue());
        Logger2.i(mLogTag, () -> "mTvMiddle != null visibility:" + mTvMiddle.getVisibility());
    }


    /**
     * An autoplay of "true" plays; "false" pauses; a number is a threshold compared against
     * showProgress, for example autoplay "50" plays with "60" and returns with "40".
     */
    private void startLottie(LottieComponent component, String showProgress, LottieAnimationView lottieView) {
        if (TextUtils.isEmpty(component.getAutoplay()) || !component.getAutoplay().equals("true")) {
            if (!TextUtils.isEmpty(component.getAutoplay()) && component.getAutoplay().equals("false")) {
                lottieView.pauseAnimation();
                return;
            }
            // An empty or non-numeric autoplay or showProgress gives no threshold, so nothing
            // starts.
            if (TextUtils.isEmpty(showProgress) || TextUtils.isEmpty(component.getAutoplay()) || !ViewStyleUtils.isNumeric(component.getAutoplay()) || !ViewStyleUtils.isNumeric(showProgress)) {
                return;
            }
            try {
                float parseFloat = Float.parseFloat(showProgress);
                float parseFloat2 = Float.parseFloat(component.getAutoplay());
                if (!(parseFloat >= parseFloat2)) {
                    return;
                }
            } catch (Exception e) {
                Logger2.e(mLogTag, "start lottie animation error:" + e);
                return;
            }
        }
        Logger2.d(mLogTag, () -> "lottieAnimation isStartAnimation");
        // Reapplies the default view settings before playback.
        LottieUtils.setLottieViewDefaultAndAdjust(mEngine, lottieView, component);
        // Loop count rules here: a positive number n gives n minus 1 repeats; zero, negative or
        // invalid numbers and "false" give no repeats and cancel the animation when animation is
        // not allowed.
        if (TextUtils.equals(component.getLoop(), "true")) {
            lottieView.setRepeatCount(ValueAnimator.INFINITE);
        } else if (TextUtils.equals(component.getLoop(), "false")) {
            lottieView.setRepeatCount(0);
            if (!mEngine.getHost().getCanStartAnimation()) {
                lottieView.cancelAnimation();
                return;
            }
        } else {
            int repeat = 0;
            try {
                repeat = Integer.parseInt(component.getLoop());
            } catch (Exception e) {
                Logger2.e(mLogTag, "number is not Integer" + component.getLoop());
            }
            if (repeat > 0) {
                lottieView.setRepeatCount(repeat - 1);
            } else {
                lottieView.setRepeatCount(0);
                if (!mEngine.getHost().getCanStartAnimation()) {
                    lottieView.cancelAnimation();
                    return;
                }
            }
        }
        // Start time is a delay in milliseconds, so 300 posts playAnimation 300 ms later, and zero
        // or less plays at once.
        float startTime = component.getStartTime();
        if (startTime > 0) {
            lottieView.postDelayed(lottieView::playAnimation, (long) startTime);
        } else {
            lottieView.playAnimation();
        }
    }

    /**
     * Cancelling before removing listeners lets the listeners the helper attached still receive
     * the cancel and end callbacks of a running set; the set is then unregistered from the helper
     * and the field cleared.
     */
    private void cancelFadeAnimations() {
        Logger2.i(mLogTag, () -> "clearFadeAnimation");
        // Cancel previous sets if they exist
        if (fadeOutSet != null) {
            fadeOutSet.cancel();
            fadeOutSet.removeAllListeners();
            mCommonAnimation.removeRunningSet(fadeOutSet);
            fadeOutSet = null;
        }
        if (fadeInSet != null) {
            fadeInSet.cancel();
            fadeInSet.removeAllListeners();
            mCommonAnimation.removeRunningSet(fadeInSet);
            fadeInSet = null;
        }
    }

    /**
     * Fresh sets are created on every cross-fade, and the helper fills them with the fade-out of
     * from and the fade-in of to.
     */
    private void crossFadeViews(View from, View to) {
        cancelFadeAnimations(); // Cancel any existing animations
        fadeOutSet = new AnimatorSet();
        fadeInSet = new AnimatorSet();
        mCommonAnimation.fadeOutAndInAnim(from, to, fadeOutSet, fadeInSet);
    }

    /**
     * Animates a view that stays in place: the helper fades it out and back in around applying the
     * component's data to it.
     */
    private void crossFadeWithData(View to, Component component) {
        cancelFadeAnimations(); // Cancel any existing animations
        fadeOutSet = new AnimatorSet();
        fadeInSet = new AnimatorSet();
        mCommonAnimation.fadeInAndOutAnim(to, mEngine, component, fadeOutSet, fadeInSet);
    }

    /**
     * Wires clicks on the whole card; the view is enabled and clickable only when the action
     * manager has a click action for the normalized widget id.
     */
    private void bindClick(View view, WidgetComponent widget) {
        if (view == null || widget == null) {
            return;
        }

        ButtonPressAnimator pressAnimator = new ButtonPressAnimator(view);
        view.setOnClickListener(ignore -> onWidgetClick(widget, ignore));
        Logger2.i(mLogTag, () -> "setOnClickListener" + widget.getId());
        String actionName = ViewStyleUtils.normalizeKey(widget.getId());
        Boolean checkEnabled = mEngine.getCardFrontend().getActionManager()
                .hasClickAction(actionName);
        view.setEnabled(checkEnabled);
        view.setClickable(checkEnabled);
        // The listener returns true for every event, so the view's normal touch-to-click path
        // never runs; a click from touch has to come from the helper on UP, or from performClick
        // in the fallback branch.
        view.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean autoPerformClick = true;
                // Remembers which input device touched, so the press animation and the click
                // action can report it.
                if (event.getDeviceId() != pointerDeviceId) {
                    pointerDeviceId = event.getDeviceId();
                }
                if (mCommonAnimation != null) {
                    // Touches on a non-clickable view are swallowed without any press animation.
                    if (!v.isClickable()) {
                        Logger2.w(mLogTag, "touch will be consumed directly due to widget clickable: " + v.isClickable());
                        return true;
                    }
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            Logger2.d(mLogTag, () -> "onTouch ACTION_DOWN triggerButtonPressAnim");
                            // DOWN only starts the press animation, with no click, engine or
                            // widget id.
                            mCommonAnimation.triggerButtonPressAnim(v, false, !autoPerformClick, null, null, pointerDeviceId, pressAnimator, mClickParams);
                            break;
                        case MotionEvent.ACTION_UP:
                            Logger2.d(mLogTag, () -> "onTouch ACTION_UP triggerButtonPressAnim");
                            // UP passes the engine and widget id with autoPerformClick set, so the
                            // helper can finish the press and trigger the click.
                            mCommonAnimation.triggerButtonPressAnim(v, autoPerformClick, false, mEngine, widget.getId(), pointerDeviceId, pressAnimator, mClickParams);
                            break;
                        case MotionEvent.ACTION_CANCEL:
                            Logger2.d(mLogTag, () -> "onTouch ACTION_CANCEL triggerButtonPressAnim");
                            // CANCEL releases the press without a click, and without click params.
                            mCommonAnimation.triggerButtonPressAnim(v, false, autoPerformClick, mEngine, widget.getId(), pointerDeviceId, pressAnimator, null);
                            break;
                    }
                } else {
                    // With no animation controller the touch is still consumed, and the click is
                    // performed directly on UP.
                    Logger2.w(mLogTag, "commonAnim is null, only send clickAction");
                    if (event.getAction() == MotionEvent.ACTION_UP && v.isClickable()) {
                        v.performClick();
                    }
                }
                return true;
            }
        });
    }

    /**
     * Runs the widget's action with the last touch device id and the click params; with no engine
     * it only logs.
     */
    private void onWidgetClick(WidgetComponent widget, View view) {
        Logger2.i(mLogTag, () -> "setOnClickListener");
        if (mEngine == null) {
            Logger2.e(mLogTag, "OnClickListener failed to performAction: engine is null");
            return;
        }

        mEngine.getCardFrontend().getActionManager().getActionExecutor().execute(mEngine, widget.getId(), null, pointerDeviceId, mClickParams);
    }

    /**
     * Adds the image view centered and filling the middle layout, then loads the component at the
     * middle pixel size; a null component leaves the view empty.
     */
    private void addImageView(ImageView view, RelativeLayout relativeLayout, Component component) {
        if (view == null) {
            Logger2.e(mLogTag, "setImageViewStyles: imageView is null");
            return;
        }
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        view.setLayoutParams(layoutParams);
        relativeLayout.addView(view);
        if (component != null) {
            ViewDataUtils.setImageByData(mContext, mEngine, view, (ImageComponent) component, mMiddleWidth, mMiddleHeight);
        }
    }

    /**
     * Must run before updateData, which dereferences mEngine; it also registers this view for
     * onAlwaysOnStateChanged.
     */
    @Override
    public void attachEngine(CardEngine engine) {
        Logger2.d(mLogTag, () -> "attachEngine");
        mEngine = engine;
        mEngine.getHost().addAodListener(this);
    }

    /**
     * setAspect Ratio
     *
     * @param hasWidgetAspectRatio boolean
     * @param widgetAspectRatio    float
     */
    public void setAspectRatio(boolean hasWidgetAspectRatio, float widgetAspectRatio) {
        // requestLayout makes onMeasure run again with the new ratio.
        hasAspectRatio = hasWidgetAspectRatio;
        aspectRatio = widgetAspectRatio;
        requestLayout();
    }

    /**
     * 获取共用动画
     */
    public CardAnimHelper getCommonRefreshAnimation() {
        return mCommonAnimation;
    }

    /**
     * getInstanceId 获取每张小组件单独的id
     */
    public long getInstanceId() {
        return mInstanceId;
    }

    /**
     * updateSize 更新大小
     */
    public void updateSize(int width, int height) {
        // An unchanged size is a no-op; otherwise the smaller side is kept square, for example 50
        // by 40 becomes 40 by 40.
        Logger2.d(mLogTag, () -> "updateSize:width=" + width + ", height=" + height + ", mWidth=" + mWidgetWidth + ", mHeight=" + mWidgetHeight);
        if (mWidgetWidth == width && mWidgetHeight == height) {
            // no need to change
            return;
        } else {
            if (width <= height) {
                mWidgetWidth = width;
                mWidgetHeight = width;
            } else {
                mWidgetWidth = height;
                mWidgetHeight = height;
            }
        }
        // Dropping the whole tree makes the next updateData rebuild the container, the ring and
        // the middle views at the new size; the stored last node id, description and showProgress
        // are kept.
        if (mWidgetView != null) {
            removeView(mWidgetView);
            mWidgetView = null;
        }
        mProgressView = null;
        mMiddleRelativeLayout = null;
        mTvMiddle = null;
        mIvMiddle = null;
        mLavMiddle = null;
    }

    /**
     * setTextColor 设置文本颜色
     */
    public void setTextColor(int textColors) {
        // A color of 0 is ignored, and the next bindText call overwrites whatever is set here.
        if (mTvMiddle != null && textColors != 0) {
            mTvMiddle.setTextColor(textColors);
        }
    }

    /**
     * notifyCanStartAnimation 通知是否可以播放动画
     */
    @Override
    public void notifyCanStartAnimation(boolean start) {
        // Lottie playback state follows the start flag, and the always-on mode decides the frozen
        // frame; nothing happens unless the middle node is shown.
        if (mLavMiddle != null
                && mWidget != null
                && mWidget.getMiddleNode() != null
                && mWidget.getMiddleNode().isShown()) {
            LottieUtils.updateAnimationState(mLavMiddle,
                    (LottieComponent) mWidget.getMiddleNode(),
                    start,
                    mEngine.getHost().isAlwaysOnDisplay());
        }
        // The image view's own animation is toggled under the same shown-node check.
        if (mIvMiddle != null
                && mWidget != null
                && mWidget.getMiddleNode() != null
                && mWidget.getMiddleNode().isShown()) {
            mIvMiddle.setAnimating(start);
        }
    }


    /**
     * Webp image component of the current update, or null; onAlwaysOnStateChanged re-renders it.
     */
    private Component mLastImage;

    @Override
    public void onAlwaysOnStateChanged(Boolean isAlwaysOnDisplayMode) {
        Logger2.d(mLogTag, () -> "onAlwaysOnStateChanged:isAlwaysOnDisplayMode=" + isAlwaysOnDisplayMode);
        // Reloads the remembered webp image, passing 0 by 0 instead of the middle size, and only
        // while that image is still the shown middle view.
        if (mLastImage != null
                && mIvMiddle != null
                && mWidget != null
                && mWidget.getMiddleNode() != null
                && mWidget.getMiddleNode().isShown()) {
            ViewDataUtils.setImageByData(mIvMiddle.getContext(), mEngine, mIvMiddle, (ImageComponent) mLastImage, 0, 0);
        }
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height comes from width divided by the ratio and rounded up, so width 300 with ratio 1.6
        // gives 187.5 and then 188.
        if (hasAspectRatio && aspectRatio > 0) {
            int widthSize = MeasureSpec.getSize(widthMeasureSpec);
            int heightSize = (int) Math.ceil(widthSize / aspectRatio);
            setMeasuredDimension(widthSize, heightSize);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * 设置按钮点击的参数
     */
    public void setClickParams(JSONObject clickParams) {
        mClickParams = clickParams;
    }

    /**
     * 设置公共动画
     */
    public void setCommonRefreshAnimation(CardAnimHelper animation) {
        mCommonAnimation = animation;
    }

    /**
     * 设置InstanceId（仅在尚未设置时生效）
     */
    public void setInstanceId(long instanceId) {
        // Only the first call while the id is unset has effect, and it also extends the log tag.
        if (this.mInstanceId == INSTANCE_ID) {
            mLogTag = mLogTag + instanceId;
            this.mInstanceId = instanceId;
        }
    }

    /**
     * 暂时无用(可以为空)
     */
    @Override
    public void setMaxHeight(int maxHeight) {
        //Default method can be ignored;
    }

    /**
     * 暂时无用(可以为空)
     */
    @Override
    public void setMaxWidth(int maxWidth) {
        //Default method can be ignored;
    }

    /**
     * 暂时无用(可以为空)
     */
    @Override
    public void setScreenLocked(boolean screenLocked) {
        //Default method can be ignored;
    }

    /**
     * 暂时无用(可以为空)
     */
    @Override
    public void setSecondaryScreenCapsuleDarkMode(boolean isEnterCapsule, boolean isAodMode, int factor) {
        //Default method can be ignored;
    }

    /**
     * setWidgetColor 设置进度条颜色(小组件环的颜色)
     */
    @Override
    public void setWidgetColor(int color, boolean repeat) {
        // A color equal to the current first ring color is a no-op.
        if (mWidgetColors.get(0) == color) {
            Logger2.d(mLogTag, () -> "setWidgetColor unChanged");
            return;
        }
        Logger2.i(mLogTag, () -> "setWidgetColor color:" + color + " alpha:" + Color.alpha(color));

        // The ring takes the new color at once, while only the image tint is animated.
        if (mProgressView != null) {
            mProgressView.setWidgetColor(color);
        }

        // Tweens from the old first color to the new one over 600 ms; ArgbEvaluator blends each
        // channel separately instead of interpolating the raw int.
        ValueAnimator animator = ValueAnimator.ofInt(mWidgetColors.get(0), color);
        animator.setDuration(600);
        Interpolator interpolator = new PathInterpolator(0.33f, 0.0f, 0.67f, 1.0f);
        animator.setInterpolator(interpolator);
        animator.setEvaluator(new ArgbEvaluator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (mIvMiddle != null) {
                    applyImageTint(mIvMiddle, (Integer) animation.getAnimatedValue());
                }
            }
        });
        animator.start();

        // Replaces any gradient with the single new color, so a later applyWidgetColors call is
        // what restores a gradient.
        mWidgetColors.clear();
        mWidgetColors.add(color);
    }

    /**
     * widget 的内容的宽高设置，包括子内容（text，image,lottie）的宽高设置
     */
    public void setWidgetHeightWidth(int childWidth) {
        // childWidth is applied in pixels to the container, and the middle area gets three
        // quarters of it, so 120 gives 90.
        Logger2.d(mLogTag, () -> "setWidgetHeightWidth" + childWidth);
        int middleSize = (int) (MIDDLE_SCALE * childWidth);
        if (mWidgetView != null) {
            Logger2.d(mLogTag, () -> "setWidgetHeightWidth mWidgetView" + childWidth);
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mWidgetView.getLayoutParams();
            params.width = childWidth;
            params.height = childWidth;
            mWidgetView.setLayoutParams(params);
        }

        if (mMiddleRelativeLayout != null) {
            Logger2.d(mLogTag, () -> "setWidgetHeightWidth mMiddleRelativeLayout" + middleSize);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mMiddleRelativeLayout.getLayoutParams();
            params.width = middleSize;
            params.height = middleSize;
            // The stored middle size is updated only when the middle layout exists, and bindMiddle
            // reapplies it on later updates through setRelativeLayoutStyles.
            mMiddleWidth = middleSize;
            mMiddleHeight = middleSize;
            mMiddleRelativeLayout.setLayoutParams(params);
        }

        if (mIvMiddle != null) {
            Logger2.d(mLogTag, () -> "setWidgetHeightWidth mIvMiddle" + middleSize);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mIvMiddle.getLayoutParams();
            params.width = middleSize;
            params.height = middleSize;
            mIvMiddle.setLayoutParams(params);
        }

        if (mLavMiddle != null) {
            Logger2.d(mLogTag, () -> "setWidgetHeightWidth mLavMiddle" + middleSize);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mLavMiddle.getLayoutParams();
            params.width = middleSize;
            params.height = middleSize;
            mLavMiddle.setLayoutParams(params);
        }

        if (mTvMiddle != null) {
            // Converts the width to dp and scales 12 dip per 42 dp, so a width of 84 dp gives 24
            // dip.
            float textSize = ViewStyleUtils.pxToDp(getContext(), (float) childWidth);
            Logger2.d(mLogTag, () -> "setWidgetHeightWidth mTvMiddle" + textSize);
            mTvMiddle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize / VIEW_WIDTH * TEXT_SIZE);
        }
    }

    /**
     * updateData 刷新数据的方法，刷新小组件中各要素方法，通知子控件刷新方法
     */
    @Override
    public void updateData(SparseArray<Component> components) {
        // Refreshes the card from a component array; a null array falls back to the last widget
        // and treats the update as not a first load.
        Logger2.v(mLogTag, () -> "updateData", components);
        mWidget = null;
        if (components != null) {
            // SparseArray iterates keys in ascending order, so the lowest non-negative key whose
            // type is "widget" wins.
            for (int i = 0; i < components.size(); i++) {
                int key = components.keyAt(i);
                Component component = components.get(key);
                if (key >= 0 && TextUtils.equals(component.getType(), "widget")) {
                    mWidget = (WidgetComponent) component;
                    break;
                }
            }
            // The first-load flag is read from the component at key 0, not from the widget itself.
            mFirstItemFlag = mWidget != null && components.get(0) != null && components.get(0).isFirstLoad();

            mComponentsValues = components;
        } else {
            Logger2.e(mLogTag, " null widget, use last data instead");
            mWidget = mLastWidget;
            mFirstItemFlag = false;
        }
        // When there is no widget or it is not shown, the existing views are left as they are.
        if (mWidget != null && mWidget.isShown()) {
            Logger2.i(mLogTag, () -> "------------lite mWidget updateData---------");
            mWidget.resolveNodes();

            Logger2.i(mLogTag, () -> mWidget.toString());
            // Order matters: colors are resolved before the ring is built, the container exists
            // before children are added, and mIsShowRing is set before the ring and the middle are
            // sized.
            applyWidgetColors(mWidget);
            ensureContainer();
            mIsShowRing = mWidget.isButtonLayout();
            setWidgetType(mWidget);
            // bindMiddle and setWidgetType read the previous node id and showProgress, so both are
            // updated only after these calls.
            bindMiddle(mWidget.getMiddleNode(), mWidget.getValue(), mWidget.getShowProgress());
            mLastWidget = mWidget;
            getLastNodeId();

            if (!TextUtils.isEmpty(mWidget.getShowProgress())) {
                mLastShowProgress = mWidget.getShowProgress();
            }
            // Click and touch listeners are rebound on every update with the current widget.
            bindClick(this, mWidget);
        }
    }

    /**
     * Keeps the previous node id when the last widget has no middle node.
     */
    private void getLastNodeId() {
        if (mLastWidget != null && mLastWidget.getMiddleNode() != null) {
            mLastNodeId = mLastWidget.getMiddleNode().nodeId;
        }
    }

    /**
     * Shows or hides the ring for the widget's showProgress and drives its progress.
     */
    private void setWidgetType(WidgetComponent widget) {
        Logger2.d(mLogTag, () -> "setWidgetType: getShowProgress=" + widget.getShowProgress());
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
        );
        // Only the exact value "false" hides the ring, and it fades out but stays in the
        // container; an empty value counts as showing it.
        if (!TextUtils.isEmpty(widget.getShowProgress()) && widget.getShowProgress().equals("false")) {
            Logger2.d(mLogTag, () -> "setWidgetType getShowProgress false");
            if (mProgressView != null) {
                fadeOutView(mProgressView);
            }
        } else {
            Logger2.d(mLogTag, () -> "setWidgetType Show mProgressView");
            // The ring is built once with the current colors, size, instance id and ring flag, and
            // later updates only reconfigure it.
            if (mProgressView == null) {
                String cardname = mEngine.getHost().getCardInfo().cardName;
                mProgressView = new CircleCloseProgressView(mContext, false,
                        mWidgetWidth, mWidgetHeight, this.mWidgetColors, mInstanceId, cardname, mIsShowRing);
                mProgressView.setLayoutParams(layoutParams);
                mWidgetView.addView(mProgressView);
            }
            mProgressView.setShowRing(mIsShowRing);
            mProgressView.requestLayout();
            mProgressView.setWidgetColor(mWidgetColors);
            mProgressView.setBgColor(mBgColor);
            Logger2.d(mLogTag, () -> "setWidgetType Show mProgressView set progress");
            try {
                // Scope is applied only when both bounds are numeric, otherwise the ring keeps its
                // previous scope.
                if (!TextUtils.isEmpty(widget.getMinValue()) && !TextUtils.isEmpty(widget.getMaxValue()) &&
                        ViewStyleUtils.isNumeric(widget.getMinValue()) && ViewStyleUtils.isNumeric(widget.getMaxValue())) {
                    float min = Float.parseFloat(widget.getMinValue());
                    float max = Float.parseFloat(widget.getMaxValue());
                    mProgressView.setProgressScope(min, max);
                }
                if (!TextUtils.isEmpty(widget.getValue()) && ViewStyleUtils.isNumeric(widget.getValue())) {
                    float progress = Float.parseFloat(widget.getValue());
                    // Without animation the transform effect is forced to "none"; a non-numeric
                    // value animates the progress to 0 instead.
                    String transformEffect = mEngine.getHost().getCanStartAnimation() ?
                            widget.getTransformEffect() : "none";
                    mProgressView.animateProgressTo(progress, mFirstItemFlag, transformEffect, mEngine.getHost().getCanStartAnimation());
                } else {
                    mProgressView.animateProgressTo(0f, mFirstItemFlag, widget.getTransformEffect(), mEngine.getHost().getCanStartAnimation());
                }
            } catch (Exception e) {
                Logger2.e(mLogTag, "setProgress error:" + e);
            }
            // Fades in only when returning from a hidden ring on a later update with animation
            // allowed; otherwise the ring is shown opaque at once.
            if (!mFirstItemFlag && mLastShowProgress.equals("false") && mEngine.getHost().getCanStartAnimation()) {
                fadeInView(mProgressView);
            } else {
                mProgressView.setVisibility(View.VISIBLE);
                mProgressView.setAlpha(1f);
            }
        }
    }

    /**
     * Fades the given view in from alpha 0 over FADE_DURATION.
     */
    private void fadeInView(View mProgressView) {
        if (mProgressView == null) {
            return;
        }
        Logger2.d(mLogTag, () -> "showProgressAnimation");
        // Cancelling the hide set fires its end listener, which sets GONE, so visibility is set to
        // VISIBLE after the cancel.
        if (mHideSet != null) {
            if (mHideSet.isRunning()) {
                mHideSet.cancel();
            }
        }
        mProgressView.setVisibility(View.VISIBLE);
        ObjectAnimator introAlpha = ObjectAnimator.ofFloat(mProgressView, "alpha", 0f, 1f);
        mShowSet = new AnimatorSet();
        mShowSet.play(introAlpha);
        Interpolator inOutSineInterpolator = new CurveInterpolator(0.17f, 0.0f, 0.83f, 1.0f);
        mShowSet.setInterpolator(inOutSineInterpolator);
        mShowSet.setDuration(FADE_DURATION);
        mShowSet.start();
        mShowSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Restores a fully visible final state, also when the fade is cancelled part way.
                mProgressView.setVisibility(View.VISIBLE);
                mProgressView.setAlpha(1f);
            }
        });
    }

    /**
     * Fades the given view out and marks it GONE at the end.
     */
    private void fadeOutView(View mProgressView) {
        if (mProgressView == null) {
            return;
        }
        Logger2.d(mLogTag, () -> "hideProgressAnimation");
        // Cancelling the show set fires its end listener at full alpha, and the new fade then
        // starts from 1.
        if (mShowSet != null) {
            if (mShowSet.isRunning()) {
                mShowSet.cancel();
            }
        }
        ObjectAnimator introAlpha = ObjectAnimator.ofFloat(mProgressView, "alpha", 1f, 0f);
        mHideSet = new AnimatorSet();
        mHideSet.play(introAlpha);
        Interpolator inOutSineInterpolator = new CurveInterpolator(0.17f, 0.0f, 0.83f, 1.0f);
        mHideSet.setInterpolator(inOutSineInterpolator);
        mHideSet.setDuration(FADE_DURATION);
        mHideSet.start();
        mHideSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Alpha is reset to 1 after hiding, so a later instant show in setWidgetType makes
                // it opaque.
                mProgressView.setVisibility(View.GONE);
                mProgressView.setAlpha(1f);
            }
        });
    }

    /**
     * 将数据配置的颜色解析，并设置给小组件环的颜色及背景颜色
     */
    private void applyWidgetColors(WidgetComponent widget) {
        // add color
        if (!TextUtils.isEmpty(widget.getColor())) {
            // A sweep gradient string replaces the whole list; otherwise a single resolved color
            // replaces it, and a color resolving to 0 keeps the previous colors.
            if (ViewStyleUtils.parseSweepGradientColors(widget.getColor(), mContext) != null) {
                mWidgetColors = ViewStyleUtils.parseSweepGradientColors(widget.getColor(), mContext);
            } else {
                int color = ViewStyleUtils.parseColorWithContext(widget.getColor(), mContext, mEngine.isNightMode());
                if (color != 0) {
                    mWidgetColors.clear();
                    mWidgetColors.add(color);
                }
            }
        } else {
            // With no color given, the ring falls back to the theme container color for the
            // current day or night mode.
            String defaultValue = colorContainerTheme;
            mWidgetColors.clear();
            mWidgetColors.add(ViewStyleUtils.parseColorWithContext(defaultValue, mContext, mEngine.isNightMode()));
        }

        // Only a null background color uses the night or day default; a value resolving to 0 keeps
        // the previous background.
        if (widget.getBgColor() != null) {
            int color = ViewStyleUtils.parseColorWithContext(widget.getBgColor(), mContext, mEngine.isNightMode());
            if (color != 0) {
                mBgColor = color;
            }
        } else {
            if (mEngine.isNightMode()) {
                mBgColor = ViewStyleUtils.parseColorWithContext(labelQuaternaryColor, mContext, mEngine.isNightMode());
            } else {
                mBgColor = ViewStyleUtils.parseColor(defaultBgColor, mContext);
            }
        }
    }

    /**
     * Creates the square container once, centered, sized from the dp width and height, until
     * updateSize clears it.
     */
    private void ensureContainer() {
        // The XML constructor does not set mContext, so it falls back to the view's context here.
        if (mContext == null) {
            mContext = getContext();
        }
        if (mWidgetView == null && mContext != null) {
            mWidgetView = new RelativeLayout(mContext);
            Logger2.i(mLogTag, () -> "setWidgetView width=:" + mWidgetWidth + ", Utils.dp2px(mContext, this.mHeight):" + ViewStyleUtils.dpToPx(mContext, mWidgetWidth));
            LayoutParams params = new LayoutParams(
                    ViewStyleUtils.dpToPx(mContext, mWidgetWidth),
                    ViewStyleUtils.dpToPx(mContext, mWidgetHeight));
            params.gravity = Gravity.CENTER;
            mWidgetView.setLayoutParams(params);
            addView(mWidgetView);
        }
    }

    /**
     * addTextView 新增Textview
     */
    private void addTextView(TextView textView, RelativeLayout mMiddleRelativeLayout) {
        // Adds a single-line, centered text view filling the middle layout.
        RelativeLayout.LayoutParams textLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        textLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        textView.setLayoutParams(textLayoutParams);

        // single-line text style
        textView.setMaxLines(1);
        textView.setSingleLine(true);
        int textWidth;
        // Text size scales with the widget width less 10 dp when a ring is shown, so 42 dp gives
        // 12 dip without a ring and about 9.14 dip with one.
        if (mIsShowRing) {
            textWidth = mWidgetWidth - 10;
        } else {
            textWidth = mWidgetWidth;
        }

        float textSize = textWidth / (float) VIEW_WIDTH * TEXT_SIZE;
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
        // Sets the variable font weight to 500.
        textView.setFontVariationSettings("'wght' 500");
        textView.setGravity(Gravity.CENTER);
        mMiddleRelativeLayout.addView(textView);
    }

    /**
     * applyImageTint 新增svg的染色
     */
    private void applyImageTint(ImageView imageView, int color) {
        // Tints the image through its layer paint with SRC_ATOP, which recolors drawn pixels and
        // keeps their alpha; a layer paint only takes effect while the view has a layer type set.
        Logger2.d(mLogTag, () -> "setSvgColor color:" + color);
        Paint paint = new Paint();
        PorterDuffColorFilter filter = new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        paint.setColorFilter(filter);
        if (imageView != null) {
            imageView.setLayerPaint(paint);
        }
    }

    /**
     * addLottieView 新增lottie
     */
    private void addLottieView(LottieAnimationView loadingLottieView, RelativeLayout viewGroup, LottieComponent component) {
        // Adds the Lottie view centered and filling the middle layout, looping by default until
        // bindLottie sets the repeat count.
        RelativeLayout.LayoutParams mLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT
        );
        mLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        loadingLottieView.setLayoutParams(mLayoutParams);
        LottieUtils.setLottieViewDefaultAndAdjust(mEngine, loadingLottieView, component);
        loadingLottieView.setAdjustViewBounds(true);
        loadingLottieView.loop(true);
        viewGroup.addView(loadingLottieView);
    }

    /**
     * Creates the middle layout on first use, scales it for the ring state, then binds the node by
     * its type; a null node or type leaves everything unchanged.
     */
    private void bindMiddle(Component middle, String midRes, String showProgress) {
        Logger2.i(mLogTag, () -> middleViewLog(middle, showProgress));

        if (middle == null) {
            return;
        }

        String type = middle.getType();

        if (type == null) {
            return;
        }

        if (mMiddleRelativeLayout == null) {
            mMiddleRelativeLayout = new RelativeLayout(mContext);
            if (mIsShowRing) {
                // With a ring, the middle shrinks by 10 dp, so a 42 dp widget gives 42 times 0.75
                // minus 10, that is 21.5 dp, before the pixel conversion.
                mMiddleWidth = ViewStyleUtils.dpToPx(mContext, mWidgetWidth * MIDDLE_SCALE - 10.0f);
                mMiddleHeight = ViewStyleUtils.dpToPx(mContext, mWidgetHeight * MIDDLE_SCALE - 10.0f);
            } else {
                mMiddleWidth = ViewStyleUtils.dpToPx(mContext, mWidgetWidth * MIDDLE_SCALE);
                mMiddleHeight = ViewStyleUtils.dpToPx(mContext, mWidgetHeight * MIDDLE_SCALE);
            }
            mWidgetView.addView(mMiddleRelativeLayout);
        }

        boolean canStart = mEngine.getHost().getCanStartAnimation();
        // Without animation, the scale is set at once: 1 when the ring shows or showProgress is
        // empty, otherwise 1.32.
        if (!canStart) {
            if (TextUtils.isEmpty(showProgress) || showProgress.equals("true")) {
                mMiddleRelativeLayout.setScaleX(1);
                mMiddleRelativeLayout.setScaleY(1);
            } else {
                mMiddleRelativeLayout.setScaleX(SCALE_UP);
                mMiddleRelativeLayout.setScaleY(SCALE_UP);
            }
        } else if (TextUtils.isEmpty(showProgress) || showProgress.equals(mLastShowProgress)) {
            if (mLastShowProgress.equals("false")) {
                Logger2.d(mLogTag, () -> "setMiddleView mIsLastWidgetShowProgress false");
                mMiddleRelativeLayout.setScaleX(SCALE_UP);
                mMiddleRelativeLayout.setScaleY(SCALE_UP);
            }
        } else {
            // A changed showProgress tweens the scale over 400 ms, for example from "false" to
            // "true" it shrinks 1.32 to 1.
            if (showProgress.equals("true")) {
                ObjectAnimator scaleDownX = ObjectAnimator.ofFloat(mMiddleRelativeLayout, "scaleX", SCALE_UP, 1.0f);
                ObjectAnimator scaleDownY = ObjectAnimator.ofFloat(mMiddleRelativeLayout, "scaleY", SCALE_UP, 1.0f);
                AnimatorSet scaleDown = new AnimatorSet();
                scaleDown.play(scaleDownX).with(scaleDownY);
                Interpolator inOutSineInterpolator = new CurveInterpolator(0.3f, 0.0f, 0.1f, 1.0f);
                scaleDown.setInterpolator(inOutSineInterpolator);
                scaleDown.setDuration(400);
                scaleDown.start();
            } else {
                ObjectAnimator scaleUpX = ObjectAnimator.ofFloat(mMiddleRelativeLayout, "scaleX", 1.0f, SCALE_UP);
                ObjectAnimator scaleUpY = ObjectAnimator.ofFloat(mMiddleRelativeLayout, "scaleY", 1.0f, SCALE_UP);
                AnimatorSet scaleUp = new AnimatorSet();
                scaleUp.play(scaleUpX).with(scaleUpY);
                Interpolator inOutSineInterpolator = new CurveInterpolator(0.3f, 0.0f, 0.1f, 1.0f);
                scaleUp.setInterpolator(inOutSineInterpolator);
                scaleUp.setDuration(400);
                scaleUp.start();
            }
        }

        // Reapplies the centered layout at the stored middle size on every update.
        setRelativeLayoutStyles(mMiddleRelativeLayout);
        Logger2.i(mLogTag, () -> "mMiddleRelativeLayout visibility:" + mMiddleRelativeLayout.getVisibility());

        // stay is true when no previous node id is known (negative) or the node id is unchanged,
        // for example last 5 and now 7 gives false and forces a rebind.
        boolean stay = mLastNodeId < 0 || middle.nodeId == mLastNodeId;
        // Views built through the one- or two-argument constructors get their animation helper
        // here.
        if (mCommonAnimation == null) {
            mCommonAnimation = new CardAnimHelper(mContext, this.mInstanceId);
        }
        Logger2.d(mLogTag, () -> "setMiddleView： " + type);
        // Cleared before dispatch so that only a webp image bound in this update is re-rendered on
        // always-on changes.
        mLastImage = null;
        switch (type) {
            case "image":
                bindImage(middle, stay);
                break;
            case "lottie":
                bindLottie((LottieComponent) middle, stay, midRes);
                break;
            case "text":
                bindText(middle);
                break;
            // Unknown types leave the current middle view as it is.
            default:
                break;
        }
    }

    /**
     * Builds the diagnostic line logged at the start of bindMiddle.
     */
    private String middleViewLog(Component middle, String showProgress) {
        return "setMiddleView: middle=" + middle + ", middleRelativeLayout=" + mMiddleRelativeLayout + ", showProgress=" + showProgress + ", isLastWidgetShowProgress=" + mLastShowProgress + ", isShowRing " + this.mIsShowRing;
    }


    /**
     * Replaces the layout params of the middle layout with new centered ones at the stored pixel
     * size.
     */
    private void setRelativeLayoutStyles(RelativeLayout ivViewRelativeLayout) {
        Logger2.d(mLogTag, () -> "setRelativeLayoutStyles: mMiddleWidth " + mMiddleWidth + ", mMiddleHeight " + mMiddleHeight);
        RelativeLayout.LayoutParams relativeLayoutParams =
                new RelativeLayout.LayoutParams(mMiddleWidth, mMiddleHeight);
        relativeLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        ivViewRelativeLayout.setLayoutParams(relativeLayoutParams);
    }
}
