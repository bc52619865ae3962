/*
 * Shows a horizontal step progress bar with a movable icon and a row of node labels, all inside
 * one RelativeLayout. bindProgress builds the icon view, the LineCircleProgressView and the labels
 * once. After that, updateProgress clamps each new step and percent, stores them and calls
 * animateProgress. animateProgress either applies the values at once or runs a ValueAnimator over
 * a combined counter (step index × 100 + percent). The bar reports changes through its listener:
 * computeTranslationX places the icon by label style, blending from the last position by the
 * animator's fraction, and updateLabelColors recolors the labels.
 */
package com.oplus.ule.lite.customview.CustomProgressView;

import app.display.CompareHelper;
import app.display.LottieUtils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimatedImageDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import app.card.ScreenStateListener;
import app.card.CardEngine;
import app.card.Logger2;
import app.card.ErrorCodes2;
import app.card.IdRes;
import app.card.TextStyles;
import app.card.ViewStyleUtils;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieOnCompositionLoadedListener;
import com.oplus.ule.lite.components.LottieComponent;
import com.oplus.ule.lite.components.ProgressComponent;
import com.oplus.ule.lite.components.ImageComponent;
import com.oplus.ule.lite.customview.SimpleMarqueeView;

import app.animation.interpolator.DecelerateInterpolator2;

import app.animation.AnimationCallback2;
import app.animation.CardAnimHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 横版可运动的图标进度条
 */
public class HorizontalIconCuteProgressView extends RelativeLayout implements ScreenStateListener {
    /**
     * Icon size in dp. It is the starting value of mIconSize, which setupIconPlacement converts to
     * the icon height when the icon sits on top.
     */
    static final int DEFAULT_ICON_SIZE = 24;
    /**
     * Upper and lower bounds that updateProgress clamps percent to. getStepPosition and
     * computeTranslationX treat exactly 0 and 100 as node positions rather than positions inside a
     * segment.
     */
    static final int MAX_PERCENT = 100;
    static final int MIN_PERCENT = 0;
    /**
     * The four label styles select the offset formula, the icon and label margins and the label
     * width limits. mLabelStyle stays discrete until bindProgress copies the configured style.
     */
    private static final String LABEL_STYLE_TAG_INSIDE = "inside";
    private static final String LABEL_STYLE_TAG_DISCRETE = "discrete";
    private static final String LABEL_STYLE_TAG_NONE = "none";
    private static final String LABEL_STYLE_TAG_NODE_HALO = "nodeHalo";
    /**
     * updateProgress caps the step count at this value. No lower bound is applied to the step
     * count.
     */
    private static final int MAX_STEP_COUNT = 10;
    private static final int EXTRA_OFFSET = 0;
    /**
     * Label views in node order, so index i belongs to node i. addLabelsLayout rebuilds them,
     * updateLabelColors recolors them and setSelectedWithData toggles their selection.
     */
    ArrayList<SimpleMarqueeView> mLabelViews = new ArrayList<>();
    /**
     * Created in setupIconPlacement during bindProgress. Several methods skip the icon work while
     * it is still null.
     */
    public LottieAnimationView mLottie = null; // 可运动的图标
    int mDefaultIconSize = 24;
    private String viewTag = "HorizontalIconCuteProgressView";
    private int mIconSize = DEFAULT_ICON_SIZE; // 视图尺寸的配置
    /**
     * Taken from the layout direction at construction and kept in sync by onRtlPropertiesChanged.
     * When true, icon translations are negated and the icon is mirrored with scaleX −1.
     */
    private boolean mIsRTL = getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    /**
     * Lets bindProgress build the views only once. addLabelsLayout also reads it to choose between
     * the configured step count and mStep.
     */
    private boolean mIsFirstInitView = true;
    /**
     * Holds the fixed-length flag from updateProgress. animateProgress forces it to true when it
     * applies a progress without animating.
     */
    private boolean mIsStopInFixedLength = false;

    /**
     * Total number of segments, capped at MAX_STEP_COUNT by updateProgress.
     */
    private int mStep = 1;           // 步数
    /**
     * Zero-based index of the segment in progress. Callers of updateProgress pass a one-based
     * value, which is converted before it is stored here.
     */
    private int mCurrentStep = 0;    // 当前步
    private int mPercent = 0;        // 当前百分比
    /**
     * True when the last updateProgress changed the step count. In that case computeTranslationX
     * places the icon without blending, and animateProgress applies the progress directly and then
     * resets this flag.
     */
    private boolean mStepChange = false;

    /**
     * Step and percent that were last fully applied; −1 means nothing has been applied yet.
     * onProgressChanged compares against them so labels are not recolored twice, and
     * onAnimatorUpdate uses them to skip repeated frames.
     */
    private int mLastStep = -1;        // 上一步的步
    private int mLastPercent = -1;     // 上一步的百分比
    /**
     * Icon translation captured when an animation starts. computeTranslationX blends from its
     * absolute value toward the new target.
     */
    private int mLastTranslationX;     // 上一步的图标位置
    /**
     * Pixel width of the current icon image after scaling. It stays 0 until an image is set, so
     * offsets computed before that do not subtract any icon width.
     */
    private int iconWidth = 0;
    /**
     * Fixed view IDs, so that the RelativeLayout BELOW rules can refer to the bar and to the icon.
     */
    @SuppressLint("ResourceType")
    private int mProgressBarId = 0x889;
    @SuppressLint("ResourceType")
    private int mLottieId = 0x999;
    /**
     * Layout params shared by every icon update. The height starts at the default icon size in px,
     * the image setters set the width, and setupIconPlacement sets the margins.
     */
    private final RelativeLayout.LayoutParams mIconLayoutParams =
        new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, dpToPx(mDefaultIconSize));

    /**
     * Combined counter (step × 100 + percent) that the next animation starts from. It is updated
     * when progress is applied directly, when an animation ends, and in onProgressChanged.
     */
    private int mLastTotalProgress;
    private LineCircleProgressView mProgressBar = null; // 进度条
    /**
     * One animator that createProgressAnimator reuses for every animated update, rather than
     * creating a new one each time.
     */
    private ValueAnimator mProgressAnimator;
    private AnimatorListenerAdapter mProgressEndListener;
    /**
     * Animation progress as a whole percent from 0 to 100, written by onAnimatorUpdate. At 100,
     * which is the initial value, computeTranslationX returns the full target position.
     */
    private int mAnimatedFraction = 100;
    /**
     * Passed to progressBarAnimation together with each new progress animator.
     */
    AnimatorSet animatorSet = new AnimatorSet();
    private final int textSizeSp = 12;
    // 标签颜色
    private int mNormalTextColor;
    private int mHighlightTextColor;
    private int mHaloTextColor; // 光晕文字颜色
    // 标签的元数据，和标签的样式
    private List<String> mNodeLabel = new ArrayList<>();
    private String mLabelStyle = LABEL_STYLE_TAG_DISCRETE;
    private boolean mIsNodeHalo = false; // 是否是光晕进度条
    /**
     * Lottie composition kept for the static get and set accessors.
     */
    private LottieComposition composition = null;
    /**
     * Last applied top margin in dp. bindProgress rewrites the parent's top margin only when the
     * configured value differs from this one.
     */
    private int mTopMargin = 0;
    /**
     * Stroke widths in px, computed at construction. The offset formulas use them as small
     * corrections around circles and segments.
     */
    private final int strokeWidth1 = ViewStyleUtils.dpToPx(getContext(), 1);
    private final int strokeWidth2 = ViewStyleUtils.dpToPx(getContext(), 2);
    private final int strokeWidth4 = ViewStyleUtils.dpToPx(getContext(), 4);
    private final int strokeWidth6 = ViewStyleUtils.dpToPx(getContext(), 6);
    private final int discreteIconOffset = 6;
    private final int insideIconOffset = 8;
    private final int iconTopMargin = 3;
    private final int insideLabelOffset = 2;
    private final int noneLabelOffset = 6;
    /**
     * Forwarded unchanged to every setProgressData call on the bar.
     */
    private boolean mIsIndicatorImageExist = false;
    /**
     * Current label container. addLabelsLayout removes it before adding a new one.
     */
    private LinearLayout labelLayout = null;
    /**
     * Configuration stored by bindProgress. updateProgress reuses it when it rebuilds the labels,
     * and addPairLabels and onSizeChanged read the label style from it.
     */
    private ProgressComponent progressConfig = null;
    private Context viewContext = null;
    private long timestamp;
    /**
     * While this is null, the animated branch of animateProgress starts nothing.
     */
    private CardAnimHelper progressBarAnimation;
    private CardEngine cardEngine;
    @Override
    public void onLockStateChanged(boolean lockingState) {
        if (mLottie != null) {
            setIconPlaying(lockingState);
        }
    }

    /**
     * Only an AnimatedImageDrawable can be started or stopped here. Any other drawable, including
     * a Lottie one, is logged and left alone. The caller must make sure mLottie is not null.
     */
    private void setIconPlaying(boolean canStart) {
        final Drawable imageDrawable = mLottie.getDrawable();
        if (!(imageDrawable instanceof AnimatedImageDrawable)) {
            Logger2.warn(viewTag, () -> canStartMessage(), viewTag);
            return;
        }
        if (canStart) {
            ((AnimatedImageDrawable)imageDrawable).start();
        } else {
            ((AnimatedImageDrawable)imageDrawable).stop();
        }
    }

    /**
     * Converts dp to px and rounds to the nearest pixel. For example, 24 dp at density 2.75 gives
     * 66.0, plus 0.5, which truncates to 66.
     */
    private int dpToPx(float dpValue) {
        return (int)(TypedValue
            .applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, getResources().getDisplayMetrics()) + 0.5f);
    }

    /**
     * 步数为1时添加首尾两个标签
     *
     * @param context      上下文
     * @param cardEngine   引擎
     * @param labelLayout  父类容器
     * @param nodeLabels   标签列表
     */
    private void addPairLabels(Context context, CardEngine cardEngine, LinearLayout labelLayout,
                               List<String> nodeLabels) {
        // Builds a start label, a fixed-width spacer and an end label for a one-step bar. A null
        // or empty list adds nothing.
        if (nodeLabels == null || nodeLabels.isEmpty()) {
            return;
        }
        // A single label is appended to the passed list itself, so both slots show the same text
        // and the caller's list grows by one.
        if (nodeLabels.size() == 1) {
            String label = nodeLabels.get(0);
            nodeLabels.add(label);
        }
        for (int i = 0; i < 2; i++) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
            // 初始化TextView并设置样式
            SimpleMarqueeView label = new SimpleMarqueeView(context);
            label.setTextAppearance(TextStyles.LABEL);
            if (mIsRTL) {
                label.setTextDirection(View.TEXT_DIRECTION_RTL);
            } else {
                label.setTextDirection(View.TEXT_DIRECTION_LTR);
            }
            label.setText(nodeLabels.get(i));
            label.setContentDescription(nodeLabels.get(i));
            label.updateSelected(cardEngine.getHost().getCanStartAnimation());
            label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSizeSp);
            label.setGravity(Gravity.START);
            // The first label is limited to 80% of the width left after the spacer, and also after
            // both 16 dp side margins in the none and halo styles, so the end label keeps room.
            // Example: width 1000 px, smallGap 24 px, largeGap 48 px, none style gives (1000 − 24
            // − 96) × 0.8 = 704 px.
            if (i == 0) {
                int measuredWidth = getMeasuredWidth();
                // Before the first measure the width is 0 and no limit is set here. onSizeChanged
                // sets the limit once a width is known.
                if (measuredWidth > 0) {
                    int leftLabelMaxWidth;
                    // progressConfig must already be set. bindProgress assigns it before calling
                    // setupProgressBar, which leads here.
                    if (TextUtils.equals(progressConfig.getLabelStyle(), LABEL_STYLE_TAG_NONE)
                        || TextUtils.equals(progressConfig.getLabelStyle(), LABEL_STYLE_TAG_NODE_HALO)) {
                        leftLabelMaxWidth = measuredWidth - smallGap - largeGap * 2;
                    } else {
                        leftLabelMaxWidth = measuredWidth - smallGap;
                    }
                    label.setMaxWidth((int)(leftLabelMaxWidth * 0.8f));
                }
                label.setLayoutParams(params);
                labelLayout.addView(label);
                View space = new View(context);
                LinearLayout.LayoutParams spaceParams = new LinearLayout.LayoutParams(smallGap, 0);
                space.setLayoutParams(spaceParams);
                labelLayout.addView(space);
            } else {
                // The end label is placed in its own RelativeLayout and aligned to the parent end.
                RelativeLayout spaceLayout = new RelativeLayout(context);
                spaceLayout.setLayoutParams(params);
                RelativeLayout.LayoutParams labelParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                labelParams.addRule(RelativeLayout.ALIGN_PARENT_END);
                label.setLayoutParams(labelParams);
                spaceLayout.addView(label);
                labelLayout.addView(spaceLayout);
            }
            // This method adds exactly two entries to mLabelViews. onSizeChanged relies on that
            // count to recognise this layout.
            mLabelViews.add(label);
        }
    }

    /**
     * Gaps in px. smallGap is the spacer width between the pair labels; largeGap is subtracted
     * twice for the horizontal margins of the none and halo styles.
     */
    final int smallGap = ViewStyleUtils.dpToPx(getContext(), 8);
    final int largeGap = ViewStyleUtils.dpToPx(getContext(), 16);

    private static String setLottieDataMessage() {
        StringBuilder message = new StringBuilder("setImage :setLottieData");
        return message.toString();
    }

    private static String canStartMessage() {
        StringBuilder message = new StringBuilder("notifyWbpImageCanStartAnimation return");
        return message.toString();
    }

    /**
     * NODE values mean the icon sits exactly on a node circle (the start, the end, or 0% or 100%
     * of a step). STEP values mean it sits inside a segment and tell whether that segment is the
     * first, a middle one, the last, or the only one.
     */
    enum StepPosition {
        FIRSTNODE, MIDDLENODE, LASTNODE, FIRSTSTEP, MIDDLESTEP, LASTSTEP, ONESTEP,
    }

    public HorizontalIconCuteProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HorizontalIconCuteProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public HorizontalIconCuteProgressView(Context context, AttributeSet attrs,
                                          int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Combines the zero-based step and the percent into one counter. For example, step index 2 at
     * 30% gives 230. The progress animator interpolates this value.
     */
    private int getTotalProgress() {
        return mCurrentStep * 100 + mPercent;
    }

    /**
     * 平移X
     *
     * @param isPartialFill 是否支持局部更新动画
     * @return ret
     */
    private int computeTranslationX(boolean isPartialFill) {
        // Returns the icon's translationX in px. It finds the target offset for the label style,
        // then blends from the last translation by mAnimatedFraction, and negates the result in
        // RTL. It also refreshes mStepLength, which every offset helper reads, so those helpers
        // are only valid after this runs. It returns 0 when there is no bar or when the step
        // length is not positive.
        int ret;
        if (mProgressBar == null) {
            return 0;
        }
        mStepLength = mProgressBar.getStepLength();
        int realWidth = mProgressBar.getRealWidth();
        int circleUsageWidth = mProgressBar.getCircleUsageWidth();
        int tmpTotalSteps = mProgressBar.getStep();
        int tmpCurrentStep = mProgressBar.getCurrentStep();
        int tmpPercent = mProgressBar.getCurrentStepPercent();
        // Asks the bar whether the view's target position is in fixed-length overlap. This flag is
        // used when the bar's position differs from the target.
        boolean isStopInFixedLength =
            mProgressBar.isOverlapping(mStep, mCurrentStep, mPercent);
        // With the same step count, a bar sitting on the same node from the other side counts as
        // unchanged. For example, the bar at step 2, 0% and the view at step 1, 100% are treated
        // as equal.
        if (mStep == tmpTotalSteps) {
            if (tmpPercent == 0 && mPercent == MAX_PERCENT && mCurrentStep == tmpCurrentStep - 1) {// 初始状态为走满下一格的起点
                tmpCurrentStep = mCurrentStep;
                tmpPercent = mPercent;
            } else if (tmpPercent == MAX_PERCENT && mPercent == MIN_PERCENT && mCurrentStep == tmpCurrentStep + 1) {
                tmpCurrentStep = mCurrentStep;
                tmpPercent = mPercent;
            }
        }
        int finalCurrentStep = tmpCurrentStep;
        int finalTmpPercent = tmpPercent;
        Logger2.info(viewTag, () -> progressChangeMessage(tmpTotalSteps, finalCurrentStep, finalTmpPercent,
            isStopInFixedLength, isPartialFill));

        if (mStepLength <= 0) {
            Logger2.debug(viewTag, () -> stepLengthMessage());
            return 0;
        }

        // If the bar already shows the target, isPartialFill picks the fixed-length mode.
        // Otherwise the overlap result picks it.
        if (tmpCurrentStep == mCurrentStep && tmpPercent == mPercent) { // 没有变化
            ret = computeOffsetByMode(realWidth, circleUsageWidth,
                mStep, mCurrentStep, mPercent, isPartialFill);
        } else {
            ret = computeOffsetByMode(realWidth, circleUsageWidth,
                mStep, mCurrentStep, mPercent, isStopInFixedLength);
        }

        // A step-count change places the icon at the target directly, because the old translation
        // belongs to a different layout.
        if (mStepChange) { // 步数变化时直接定位，不做动画
            return mIsRTL ? -ret : ret;
        }

        // Linear blend by whole percent, rounded. Example: last 40, target 140, fraction 50 gives
        // (140 − 40) × 0.5 + 40 + 0.5 = 90.5, which becomes 90. Math.abs lets the sign-flipped RTL
        // values blend the same way.
        ret = (int)((ret - Math.abs(mLastTranslationX)) * mAnimatedFraction / 100f + Math.abs(mLastTranslationX) + 0.5f);
        return mIsRTL ? -ret : ret;
    }

    /**
     * Sends the call to the offset formula of the current label style. The origin (step 0 at 0%)
     * gives 0, as does an unknown style. Discrete and node-halo share one formula.
     */
    private int computeOffsetByMode(int realWidth, int circleUsageWidth,
                                    int totalSteps, int currentStep, int percent, boolean isStopInFixedLength) {

        if (currentStep == 0 && percent == 0) {
            return 0;
        }

        switch (mLabelStyle) {
            case LABEL_STYLE_TAG_DISCRETE:
            case LABEL_STYLE_TAG_NODE_HALO:
                return computeDiscreteOffset(realWidth, circleUsageWidth, totalSteps, currentStep, percent);

            case LABEL_STYLE_TAG_INSIDE:
                return computeInsideOffset(realWidth, circleUsageWidth, totalSteps, currentStep, percent, isStopInFixedLength);

            case LABEL_STYLE_TAG_NONE:
                return computeNoneOffset(percent);

            default:
                return 0;
        }
    }

    /**
     * Offset from the bar start for the discrete and halo styles. One node period is a segment,
     * one circle and a gap on each side, with the gap set to 0 for halo. Example: segment 100,
     * circle 20, gap 4, icon 24 gives a period of 128. At step 1, 0% the offset is 128 + 10 − 12 +
     * 0.5, which becomes 126. At step 1, 50% it is 128 + 20 + 4 + 38 + 0.5, which becomes 190.
     */
    private int computeDiscreteOffset(int realWidth, int circleUsageWidth,
                                      int totalSteps, int currentStep, int percent) {
        int offset;
        float blank = strokeWidth4;
        if (LABEL_STYLE_TAG_NODE_HALO.equals(mLabelStyle)) {
            blank = 0;
        }
        float boundaryGap = mStepLength - iconWidth;
        float nodeLength = mStepLength + circleUsageWidth + blank * 2;
        switch (getStepPosition(totalSteps, currentStep, percent)) {
            case FIRSTNODE:
                offset = 0;
                break;
            case LASTNODE:
                offset = realWidth - iconWidth;
                break;
            case MIDDLENODE:
                // At 100% the icon is centered on the next node, so one more period is added.
                if (percent != 0) {
                    offset = (int)(nodeLength * (currentStep + 1) + circleUsageWidth / 2f - iconWidth / 2f + 0.5f);
                } else {
                    offset = (int)(nodeLength * currentStep + circleUsageWidth / 2f - iconWidth / 2f + 0.5f);
                }
                break;
            case FIRSTSTEP:
            case MIDDLESTEP:
            case LASTSTEP:
            case ONESTEP:
                // If the icon is at least as wide as a segment, the percent is ignored and the
                // icon stays at the segment start.
                if (boundaryGap > 0) {
                    offset = (int)(nodeLength * currentStep + circleUsageWidth + blank
                        + boundaryGap * percent / 100f + 0.5f);
                } else {
                    Logger2.debug(viewTag, () -> stepMinusIconMessage());
                    offset = (int)(nodeLength * currentStep + circleUsageWidth + blank + 0.5f);
                }
                break;
            default:
                Logger2.debug(viewTag, () -> positionErrorMessage());
                offset = 0;
        }
        return offset;
    }

    /**
     * Offset for the inside style. Here the node period is the segment plus the circle, with no
     * extra gaps.
     */
    private int computeInsideOffset(int realWidth, int circleUsageWidth, int totalSteps, int currentStep,
                                    int percent, boolean isStopInFixedLength) {
        int ret;
        float nodeLength = mStepLength + circleUsageWidth;
        switch (getStepPosition(totalSteps, currentStep, percent)) {
            case FIRSTNODE:
                ret = 0;
                break;
            case LASTNODE:
                ret = realWidth - iconWidth;
                break;
            case MIDDLENODE:
                // The node formula reduces to period × k + circle / 2 − icon / 2, which centers
                // the icon on the circle. k is the next node when the percent is 100.
                if (percent != 0) {
                    ret = (int)(nodeLength * (currentStep + 1) + circleUsageWidth - strokeWidth2
                        - (circleUsageWidth - strokeWidth2 * 2) / 2f - iconWidth / 2f + 0.5f);
                } else {
                    ret = (int)(nodeLength * currentStep + circleUsageWidth - strokeWidth2
                        - (circleUsageWidth - strokeWidth2 * 2) / 2f - iconWidth / 2f + 0.5f);
                }
                break;
            // The floor is circle + strokeWidth1. Unless the mode is fixed-length, the icon moves
            // across stepLength + strokeWidth6 − icon by percent and steps back by strokeWidth1
            // below 50%. Example: circle 20, s1 3, s4 12, s6 18, segment 100, icon 24, 25% gives
            // 32 − 3 = 29, above the floor of 23.
            case FIRSTSTEP:
            case ONESTEP:
                ret = (int)(circleUsageWidth + strokeWidth1 + 0.5f);
                if (!isStopInFixedLength) {
                    int left = (int)(circleUsageWidth - strokeWidth4
                        + (mStepLength + strokeWidth6 - iconWidth) * percent / 100f + 0.5f);
                    if (percent < 50) { // 百分比小于50时左移1dp
                        left -= strokeWidth1;
                    }
                    ret = Math.max(left, ret);
                }
                break;
            // The last segment uses strokeWidth6 of spacing, and middle segments use strokeWidth4.
            case LASTSTEP:
                ret = computeStepOffset(circleUsageWidth, currentStep, percent,
                    isStopInFixedLength, false, nodeLength);
                break;
            case MIDDLESTEP:
                ret = computeStepOffset(circleUsageWidth, currentStep, percent,
                    isStopInFixedLength, true, nodeLength);
                break;
            default:
                Logger2.debug(viewTag, () -> currentPositionErrorMessage());
                ret = 0;
        }
        return ret;
    }

    /**
     * Ignores the step index and the nodes entirely. The icon moves across the step length minus
     * its own width by percent; for example, length 300, icon 24 at 50% gives 138.
     */
    private int computeNoneOffset(int percent) {
        return (int)(percent * (mStepLength - iconWidth) / 100f + 0.5f);
    }

    /**
     * The floor value left is the segment start, nodeWidth × step + circle − strokeWidth2 +
     * strokeWidth4, and fixed-length mode pins the icon there. Otherwise the icon advances across
     * stepLength + spacing − icon by percent, steps back one strokeWidth1 below 50%, and is never
     * placed before the floor.
     */
    private int computeStepOffset(int circleUsageWidth, int currentStep,
                                  int percent, boolean isStopInFixedLength, boolean isMiddle, float nodeWidth) {
        int ret;
        float spacing = isMiddle ? strokeWidth4 : strokeWidth6;
        int left = (int)(nodeWidth * currentStep + circleUsageWidth - strokeWidth2 + strokeWidth4 + 0.5f);
        if (isStopInFixedLength) {
            ret = left;
        } else {
            ret = (int)(nodeWidth * currentStep + circleUsageWidth - strokeWidth2
                + (mStepLength + spacing - iconWidth) * percent / 100f + 0.5f);
            if (percent < 50) {
                ret -= strokeWidth1;
            }
            ret = Math.max(left, ret);
        }
        return ret;
    }

    /**
     * Examples with 4 steps: step 0 at 0% is FIRSTNODE, step 3 at 100% or any step ≥ 4 is
     * LASTNODE, step 1 at 0% is MIDDLENODE, step 0 at 40% is FIRSTSTEP and step 2 at 40% is
     * MIDDLESTEP. With 1 step, 40% is ONESTEP.
     */
    private StepPosition getStepPosition(int totalSteps, int currentStep, int percent) {
        if (percent == 0 && currentStep == 0) {
            return StepPosition.FIRSTNODE;
        } else if ((percent == MAX_PERCENT && currentStep == totalSteps - 1)
            || currentStep >= totalSteps) {
            return StepPosition.LASTNODE;
        } else if (percent == 0 || percent == MAX_PERCENT) {
            return StepPosition.MIDDLENODE; //  节点位置
        } else { // 格子中间
            if (totalSteps == 1) {
                return StepPosition.ONESTEP;
            } else if (currentStep == 0) {
                return StepPosition.FIRSTSTEP;
            } else if (currentStep == totalSteps - 1) {
                return StepPosition.LASTSTEP;
            } else {
                return StepPosition.MIDDLESTEP;
            }
        }
    }

    /**
     * Builds labelStyle + 1 labels, one per node, spread by weight: 0.65 at both ends and 1 in
     * between. For three steps, four labels share the width as 0.65 : 1 : 1 : 0.65.
     */
    private void addStepLabels(Context context, ProgressComponent progressData, CardEngine cardEngine,
                               int labelStyle, LinearLayout labelLayout) {
        for (int i = 0; i < labelStyle + 1; i++) {
            // 初始化TextView并设置样式
            SimpleMarqueeView label = new SimpleMarqueeView(context);
            label.setTextAppearance(TextStyles.LABEL);
            LinearLayout.LayoutParams params;
            if (i == 0) {
                params = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 0.65f);
            } else {
                params = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f);
            }
            if (mIsRTL) {
                label.setTextDirection(View.TEXT_DIRECTION_RTL);
            } else {
                label.setTextDirection(View.TEXT_DIRECTION_LTR);
            }
            label.setLayoutParams(params);
            // When there are fewer texts than nodes, the missing labels repeat the last text.
            // addLabelsLayout returns earlier on an empty list.
            if (i < progressData.getNodeLabels().size()) {
                label.setText(progressData.getNodeLabels().get(i));
                label.setContentDescription(progressData.getNodeLabels().get(i));
            } else {
                label.setText(progressData.getNodeLabels().get(progressData.getNodeLabels().size() - 1));
                label.setContentDescription(progressData.getNodeLabels().get(progressData.getNodeLabels().size() - 1));
            }
            label.updateSelected(cardEngine.getHost().getCanStartAnimation());
            label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSizeSp);
            if (i == 0) {
                label.setGravity(Gravity.START);
                params.setMarginEnd(strokeWidth4);
                labelLayout.addView(label);
            } else if (i == labelStyle) {
                RelativeLayout rl = new RelativeLayout(getContext());
                LinearLayout.LayoutParams rlParams = new LinearLayout.LayoutParams(0,
                    LayoutParams.WRAP_CONTENT, 0.65f);
                rl.setLayoutParams(rlParams);
                RelativeLayout.LayoutParams labelParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                labelParams.addRule(RelativeLayout.ALIGN_PARENT_END);
                label.setLayoutParams(labelParams);
                params.setMarginStart(strokeWidth4);
                label.setGravity(Gravity.START);
                labelLayout.addView(rl);
                rl.addView(label);
            } else {
                params.setMarginStart(strokeWidth4);
                params.setMarginEnd(strokeWidth4);
                label.setGravity(Gravity.CENTER);
                labelLayout.addView(label);
            }
            mLabelViews.add(label);
        }
    }

    /**
     * Creates the bar, attaches its change listener, adds the bar and then the labels, which are
     * laid out below the bar's ID. With the icon on top, the bar is placed below mLottie, so
     * setupIconPlacement has to run first; bindProgress orders the calls that way.
     */
    @SuppressLint("ResourceType")
    private void setupProgressBar(Context context, ProgressComponent progressData, CardEngine cardEngine,
                                  long currentTime) {
        // 进度条
        mProgressBar = new LineCircleProgressView(context,
            progressData, cardEngine, currentTime, hasImage);
        mProgressBar.setId(mProgressBarId);
        mProgressBar.setOnProgressListener(new LineCircleProgressView.OnProgressListener() {
            private String progressMessage(int currentStep, int percent) {
                final StringBuilder message = new StringBuilder();
                message.append("onProgressChanged currentStep=").append(currentStep).append(", percent=")
                    .append(percent).append(", mLottie:").append(mLottie);
                return message.toString();
            }

            private static String translationMessage(int translationX) {
                final StringBuilder message = new StringBuilder();
                message.append("tranlationX=").append(translationX);
                return message.toString();
            }

            // On each bar update, repositions the icon from the view's target and
            // mAnimatedFraction. It then recolors the labels when the bar reaches a node or the
            // view's target, unless that target was already applied.
            @Override
            public void onProgressChanged(int currentStep,
                                          int percent, int step, boolean isStopFixedLength) {
                Logger2.debug(viewTag, () -> progressMessage(currentStep, percent));
                if (mLottie != null) {
                    int translationX = computeTranslationX(isStopFixedLength);
                    Logger2.debug(viewTag, () -> translationMessage(translationX));
                    mLottie.setTranslationX(translationX);
                    if (mIsRTL) {
                        mLottie.setScaleX(-1);
                    } else {
                        mLottie.setScaleX(1);
                    }
                }

                boolean isSameWithPreviousData = mCurrentStep == mLastStep && mPercent == mLastPercent;
                if ((percent == MAX_PERCENT || percent == MIN_PERCENT
                    || (currentStep == mCurrentStep && percent == mPercent))
                    && !isSameWithPreviousData) {
                    updateLabels(HorizontalIconCuteProgressView.this, currentStep + 1, percent);
                }
                // Stores the view's target rather than the position the bar reported, so the next
                // animation starts from the target.
                mLastTotalProgress = getTotalProgressOf(HorizontalIconCuteProgressView.this);
            }
        });
        // The bar fills the whole RelativeLayout.
        LayoutParams progressParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        if (TextUtils.equals(progressData.getIconPosition(), "top")) {
            progressParams.addRule(RelativeLayout.BELOW, mLottie.getId());
        }
        addView(mProgressBar, progressParams);
        addLabelsLayout(context, progressData, cardEngine);
    }

    /**
     * 更新选中状态
     */
    public void setLabelsSelected(boolean isSelect) {
        setSelectedWithData(isSelect, null);
    }

    /**
     * Refreshes the icon animation from lottieData when it is given, then sets every label's
     * selection state. Each label is first put into the opposite state, so the final setSelected
     * call is always a change.
     */
    public void setSelectedWithData(boolean isSelect, LottieComponent lottieData) {
        // 数据存在的时候使用新数据
        if (lottieData != null) {
            LottieUtils.updateAnimationState(mLottie, lottieData, isSelect,
                cardEngine.getHost().isAlwaysOnDisplay());
        }
        // 刷新标签选中状态
        for (int i = 0; i < mLabelViews.size(); i++) {
            if (isSelect) {
                if (mLabelViews.get(i).isSelected()) {
                    mLabelViews.get(i).setSelected(false);
                }
                mLabelViews.get(i).setSelected(true);
            } else {
                if (!mLabelViews.get(i).isSelected()) {
                    mLabelViews.get(i).setSelected(true);
                }
                mLabelViews.get(i).setSelected(false);
            }
        }
    }

    /**
     * Scales the image to the default icon height and sets the width by aspect ratio. Example: 24
     * dp at density 3 is 72 px, so a 120 × 60 bitmap gets ratio 1.2 and width 144. It does nothing
     * for a null bitmap or before bindProgress.
     */
    public void setBitmapIcon(Bitmap bitmap, ImageComponent imageData) {
        Logger2.debug(viewTag, () -> bitmapMessage());
        if (bitmap != null && mLottie != null) {
            float ratio = (float)dpToPx(mDefaultIconSize) / bitmap.getHeight(); // 计算缩放比例
            // 计算缩放后的宽度
            iconWidth = (int)(ratio * bitmap.getWidth() + 0.5f);
            // iconWidth is updated before computeTranslationX runs, so the new offset takes the
            // new width into account.
            mIconLayoutParams.width = iconWidth;
            if (mLottie.getParent() == null) {
                addView(mLottie, mIconLayoutParams);
            } else {
                mLottie.setLayoutParams(mIconLayoutParams);
            }
            // The inside style uses the bar's partial-fill flag as the fixed-length mode. All
            // other styles pass false.
            if (mProgressBar != null && LABEL_STYLE_TAG_INSIDE.equals(mLabelStyle)) { // 局部动画
                mLottie.setTranslationX(computeTranslationX(mProgressBar.isPartialFill()));
            } else { // 整体动画
                mLottie.setTranslationX(computeTranslationX(false));
            }
            mLottie.setImageBitmap(bitmap);
            mLottie.setVisibility(VISIBLE);
            CompareHelper.applyComponentTags(mLottie, imageData);
            CompareHelper.setStringTag(mLottie, IdRes.id_component_data, imageData.describe());
            Logger2.info(viewTag, () -> drawableTagMessage(imageData));
        }
    }

    private static String bitmapMessage() {
        StringBuilder message = new StringBuilder("setImage :setBitmap");
        return message.toString();
    }

    private static String drawableTagMessage(ImageComponent imageData) {
        StringBuilder message = new StringBuilder("putTag : imageData=");
        message.append(imageData.describe());
        return message.toString();
    }

    /**
     * Returns the input color unless it equals the first parsed color and the SDK is 34 or higher,
     * in which case it returns the second parsed color. It reads cardEngine, which bindProgress
     * sets.
     */
    public int resolveLineColor(int lineColor) {
        int invalidLayerColor = ViewStyleUtils.parseColor("#26FFFFFF", getContext());
        if ((lineColor == ViewStyleUtils.parseColor("rgba(0,0,0,0.12)", getContext())) &&
            cardEngine.isSdkAtLeast34()) {
            return invalidLayerColor;
        }
        return lineColor;
    }

    /**
     * Works like setBitmapIcon but uses the drawable's intrinsic size. The width therefore follows
     * the intrinsic aspect ratio at the default icon height.
     */
    public void setDrawableIcon(Drawable drawable, ImageComponent imageData) {
        Logger2.debug(viewTag, () -> drawableMessage());
        if (drawable != null && mLottie != null) {
            float ratio = (float)dpToPx(mDefaultIconSize) / drawable.getIntrinsicHeight();
            // 计算缩放后的宽度
            iconWidth = (int)(ratio * drawable.getIntrinsicWidth() + 0.5f);
            mIconLayoutParams.width = iconWidth;
            if (mLottie.getParent() == null) {
                addView(mLottie, mIconLayoutParams);
            } else {
                mLottie.setLayoutParams(mIconLayoutParams);
            }
            if (mProgressBar != null && LABEL_STYLE_TAG_INSIDE.equals(mLabelStyle)) {
                mLottie.setTranslationX(computeTranslationX(mProgressBar.isPartialFill()));
            } else {
                mLottie.setTranslationX(computeTranslationX(false));
            }
            mLottie.setImageDrawable(drawable);
            mLottie.setVisibility(View.VISIBLE);
            CompareHelper.applyComponentTags(mLottie, imageData);
            CompareHelper.setStringTag(mLottie, IdRes.id_component_data, imageData.describe());
            Logger2.info(viewTag, () -> imageTagMessage(imageData));
        }
    }

    private static String drawableMessage() {
        StringBuilder message = new StringBuilder("setImage :setDrawable");
        return message.toString();
    }

    private static String imageTagMessage(ImageComponent imageData) {
        StringBuilder message = new StringBuilder("putTag : imageData=");
        message.append(imageData.describe());
        return message.toString();
    }

    /**
     * Replaces earlier composition-loaded listeners with a single CompositionLoadListener that
     * carries the Lottie descriptions, then passes the data to LottieUtils. When the callback
     * completes, the icon background is cleared. Null data is logged and ignored.
     */
    public void setLottieIcon(CardEngine cardEngine, LottieComponent lottieData, boolean isPlaying) {
        // 设置lottie数据以及动效方式
        if (lottieData == null) {
            Logger2.error(viewTag, "setLottieData lottieData is null");
            return;
        }
        Logger2.debug(viewTag, () -> setLottieDataMessage());
        mLottie.removeAllLottieOnCompositionLoadedListener();
        mLottie.addLottieOnCompositionLoadedListener(
            new CompositionLoadListener(this, lottieData.describeFull(), lottieData.describeShort()));
        LottieUtils.setLottieDataWithCallback(cardEngine, mLottie, lottieData,
            new AnimationCallback2() {
                private static String updateDataEndMessage() {
                    StringBuilder message = new StringBuilder("UpdateDataCallback: updateDataEnd");
                    return message.toString();
                }

                @Override
                public void onComplete() {
                    Logger2.info(viewTag, () -> updateDataEndMessage());
                    mLottie.setBackground(null);
                }
            });
    }

    private static String normalizeStatusMessage(int percent, int currentStep, int totalSteps, boolean shouldStopInFixedLength,
        List<String> nodeLabels, int percentSelecteInLineColor, int percentSelectedOutLineColor) {
        StringBuilder message = new StringBuilder();
        message.append("percent:").append(percent).append(", currentStep:").append(currentStep)
            .append(", step:").append(totalSteps).append(", isFirst:")
            .append(shouldStopInFixedLength).append(", nodeLabels:")
            .append(nodeLabels).append(", inLineColor:")
            .append(percentSelecteInLineColor).append(", outLineColor:")
            .append(percentSelectedOutLineColor);
        return message.toString();
    }

    /**
     * Public entry to the private status formatter. It passes every argument through unchanged.
     */
    public static String formatStatusMessage(int percent, int currentStep, int totalSteps, boolean shouldStopInFixedLength,
        List<String> nodeLabels, int percentSelecteInLineColor, int percentSelectedOutLineColor) {
        return normalizeStatusMessage(percent, currentStep, totalSteps, shouldStopInFixedLength, nodeLabels,
            percentSelecteInLineColor, percentSelectedOutLineColor);
    }

    /**
     * Takes a one-based currentStep, stores the label colors and texts, clamps the inputs, pushes
     * colors to the bar and hands the combined progress to animateProgress. The step index is
     * limited to 0 to totalSteps − 1: currentStep 5 with 3 steps gives index 2, and currentStep 0
     * gives index 0.
     */
    public void updateProgress(int totalSteps,
                               int currentStep, int percent, int percentSelecteInLineColor,
                               int percentSelectedOutLineColor, int normalTextColor,
                               int highlightTextColor, int haloTextColor,
                               boolean shouldStopInFixedLength, List<String> nodeLabels) {
        int logTotalSteps = totalSteps;
        int logPercent = percent;
        Logger2.debug(viewTag, () -> formatStatusMessage(logPercent, currentStep, logTotalSteps,
            shouldStopInFixedLength, nodeLabels, percentSelecteInLineColor, percentSelectedOutLineColor));
        mNormalTextColor = normalTextColor;
        // The highlight color falls back to the outer line color, and to white when both are 0.
        if (highlightTextColor == 0 && percentSelectedOutLineColor == 0) {
            mHighlightTextColor = Color.WHITE;
        } else {
            if (highlightTextColor == 0) {
                highlightTextColor = percentSelectedOutLineColor;
            }
            mHighlightTextColor = highlightTextColor;
        }
        mHaloTextColor = haloTextColor;
        // The change is detected before the copy replaces the old labels.
        boolean change = !this.mNodeLabel.equals(nodeLabels);
        this.mNodeLabel.clear();
        this.mNodeLabel.addAll(nodeLabels);

        // mCurrentStep is zero-based, so an unchanged one-based currentStep equals it plus one. In
        // that case only the label colors may need refreshing. This comparison happens before
        // clamping.
        if (totalSteps == mStep && percent == mPercent && currentStep == mCurrentStep + 1) {
            if (change) { // 仅标签数据发生变化，更新颜色，不影响进度条
                updateLabelColors(currentStep, percent);
            }
            return;
        }
        // Before bindProgress there is no bar, but the colors and texts stored above are kept.
        if (mProgressBar == null) {
            return;
        }
        // 校对数据，避免出错
        if (totalSteps > MAX_STEP_COUNT) {
            totalSteps = MAX_STEP_COUNT;
        }
        if (percent > MAX_PERCENT) {
            percent = MAX_PERCENT;
        }
        if (percent < MIN_PERCENT) {
            percent = MIN_PERCENT;
        }
        mProgressBar.setStep(totalSteps);
        int stepIndex = currentStep;
        if (stepIndex > totalSteps) {
            stepIndex = totalSteps;
        }
        stepIndex = stepIndex - 1;
        if (stepIndex < 0) {
            stepIndex = 0;
        }

        // A color of 0 leaves the bar's current color in place.
        int inLineColor = resolveLineColor(percentSelecteInLineColor);
        if (inLineColor != 0) {
            setInLineColor(inLineColor);
        }
        if (percentSelectedOutLineColor != 0) {
            setOutLineColor(percentSelectedOutLineColor);
        }
        mPercent = percent;
        mCurrentStep = stepIndex;
        if (mStep != totalSteps) {
            // Because mStep is reassigned before the rebuild, addLabelsLayout builds labels for
            // the new count.
            mStepChange = true;
            // The labels are rebuilt only when the label count no longer matches. This uses the
            // stored config with the new step count.
            if (mStep != mLabelViews.size()) {
                mStep = totalSteps;
                addLabelsLayout(viewContext, progressConfig, cardEngine);
            }
        } else {
            mStepChange = false;
        }
        mStep = totalSteps;
        mIsStopInFixedLength = shouldStopInFixedLength;
        // Fixed-length mode enables the bar's scan.
        mProgressBar.setScanEnabled(shouldStopInFixedLength);
        animateProgress(mProgressBar.getInLineColor(), mProgressBar.getOutLineColor(),
            mIsStopInFixedLength, getTotalProgress());
    }

    /**
     * Animates only when the mode is not fixed-length, the view is attached and the host allows
     * animation. Otherwise it applies the progress to the bar at once, starts the scan, recolors
     * the labels and records the applied state. The duration is distance × 1000 / (mStep × 100)
     * ms, so a whole bar takes 1 s: 4 steps from 100 to 300 takes 500 ms.
     */
    public void animateProgress(int percentSelecteInLineColor,
                                int percentSelectedOutLineColor, boolean isStopFixedLength, int currentProgress) {
        if (mProgressBar == null) {
            Logger2.info(viewTag, () -> triggerEmptyViewMessage());
            return;
        }
        if (!isStopFixedLength && isAttachedToWindow()
            && !!cardEngine.getHost().getCanStartAnimation()) {
            // Captures the icon's start position, which computeTranslationX blends from while the
            // animation runs.
            mLastTranslationX = mLottie == null ? 0 : (int)mLottie.getTranslationX();
            Logger2.debug(viewTag, () -> triggerColorMessage(percentSelecteInLineColor, percentSelectedOutLineColor, currentProgress));
            float moveDistance = Math.abs(currentProgress - mLastTotalProgress);
            int duration = 0;
            try {
                Logger2.debug(viewTag, () -> triggerMoveMessage(moveDistance, currentProgress));
                duration = (int)(moveDistance * 1000.0f / (mStep * 100));
            } catch (Exception e) {
                e.printStackTrace();
            }
            int finalDuration = duration;
            Logger2.debug(viewTag, () -> triggerDurationMessage(finalDuration));
            // No distance or a changed step count is handled like the direct path. It also
            // switches to fixed-length mode and turns the scan on.
            if (duration <= 0 || mStepChange) {
                mIsStopInFixedLength = true;
                mProgressBar.setScanEnabled(true);
                mProgressBar.setProgressData(mStep, mCurrentStep, mPercent, mIsIndicatorImageExist);
                mProgressBar.tryStartScanAnimation();
                mStepChange = false;
                updateLabelColors(mCurrentStep + 1, mPercent);
                mLastTotalProgress = currentProgress;
                mLastStep = mCurrentStep;
                mLastPercent = mPercent;
            } else {
                // The animator runs through progressBarAnimation. The applied state is recorded by
                // the end listener, not here.
                if (progressBarAnimation != null) {
                    Collection<Animator> animators = new ArrayList<>();
                    animators.add(createProgressAnimator(currentProgress, duration));
                    progressBarAnimation.triggerProgressAnim(animatorSet, animators);
                }
            }
        } else {
            Logger2.info(viewTag, () -> triggerFirstInitMessage());

            mProgressBar.setProgressData(mStep, mCurrentStep, mPercent, mIsIndicatorImageExist);
            mProgressBar.tryStartScanAnimation();
            updateLabelColors(mCurrentStep + 1, mPercent);
            mLastTotalProgress = currentProgress;
            mLastStep = mCurrentStep;
            mLastPercent = mPercent;
        }
    }

    private static String triggerEmptyViewMessage() {
        StringBuilder message = new StringBuilder("triggerProgressAnim: view is null, return");
        return message.toString();
    }

    private static String triggerFirstInitMessage() {
        StringBuilder message = new StringBuilder("triggerProgressAnim: Is first to init progress bar");
        return message.toString();
    }

    private static String triggerDurationMessage(int duration) {
        StringBuilder message = new StringBuilder("triggerProgressAnim duration");
        message.append(duration);
        return message.toString();
    }

    private String triggerColorMessage(int inLineColor, int outLineColor, int currentProgress) {
        final StringBuilder message = new StringBuilder();
        message.append("triggerProgressAnim  initialColor: ").append(inLineColor).append(" newColor: ").append(outLineColor)
            .append(" step: ").append(mStep).append(" percent: ")
            .append(mPercent).append(" currentStep: ").append(mCurrentStep).append(" isRTL: ")
            .append(mIsRTL).append("currentTotalProgress:")
            .append(currentProgress).append("lastRight:").append(mLastTranslationX);
        return message.toString();
    }

    private String triggerMoveMessage(float moveDistance, int currentProgress) {
        final StringBuilder message = new StringBuilder();
        message.append("triggerProgressAnim  moveDistance")
            .append(moveDistance).append(" currentTotalProgress: ").append(currentProgress)
            .append(" mLastTotalProgress: ").append(mLastTotalProgress)
            .append("triggerProgressAnim  getWidth(): ").append(mProgressBar.getWidth()).append(" mIconWidth: ").append(iconWidth)
            .append(" getCircleUsageWidth(): ").append(mProgressBar.getCircleUsageWidth());
        return message.toString();
    }

    private String iconPercentMessage() {
        return "iconMoveCurrentPercent produce=" + mAnimatedFraction;
    }

    /**
     * Package-level static accessors that expose private state and private methods of a given
     * instance.
     */
    static int getIconOffset(HorizontalIconCuteProgressView ref, boolean isPartialFill) {
        return ref.computeTranslationX(isPartialFill);
    }

    static String getViewTag(HorizontalIconCuteProgressView ref) {
        return ref.viewTag;
    }

    static int getCurrentStep(HorizontalIconCuteProgressView ref) {
        return ref.mCurrentStep;
    }

    static int getIconWidth(HorizontalIconCuteProgressView ref) {
        return ref.iconWidth;
    }

    static boolean isRtl(HorizontalIconCuteProgressView ref) {
        return ref.mIsRTL;
    }

    static String getLabelStyle(HorizontalIconCuteProgressView ref) {
        return ref.mLabelStyle;
    }

    static int getLastStep(HorizontalIconCuteProgressView ref) {
        return ref.mLastStep;
    }

    static int getPercent(HorizontalIconCuteProgressView ref) {
        return ref.mPercent;
    }

    static int getLastPercent(HorizontalIconCuteProgressView ref) {
        return ref.mLastPercent;
    }

    static int dpToPxOf(HorizontalIconCuteProgressView ref, float dpValue) {
        return ref.dpToPx(dpValue);
    }

    /**
     * For each frame, stores the fraction as a whole percent and skips frames where that percent
     * is unchanged. It then splits the animated counter into step and percent (230 becomes step 2
     * at 30%) and pushes it to the bar unless it equals the last applied position.
     */
    private void onAnimatorUpdate(ValueAnimator valueAnimator) {
        try {
            if (mAnimatedFraction == (int)(valueAnimator.getAnimatedFraction() * 100)) {
                return;
            }
            mAnimatedFraction = (int)(valueAnimator.getAnimatedFraction() * 100);
            Logger2.debug(viewTag, () -> iconPercentMessage());
            int currentProgress = (int)valueAnimator.getAnimatedValue();
            if (mProgressBar != null) {
                // The fraction above is stored even when this position check then skips the bar
                // update.
                int currentStep = (int)Math.floor(currentProgress / 100.0);
                int percent = currentProgress % 100;
                if (currentStep == mLastStep && percent == mLastPercent) { // 无变化，不触发更新
                    return;
                }
                mProgressBar.setProgressData(mStep, currentStep, percent, mIsIndicatorImageExist);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reuses one animator that runs from mLastTotalProgress to the target with
     * DecelerateInterpolator2. The update listener is attached only when the animator is created.
     * Returns null when there is no bar.
     */
    private ValueAnimator createProgressAnimator(int currentProgress, int duration) {
        if (mProgressBar == null) {
            return null;
        }
        Logger2.debug(viewTag, () -> animatorRightMessage(currentProgress));
        if (mProgressAnimator == null) {
            mProgressAnimator = ValueAnimator.ofInt(mLastTotalProgress, currentProgress);
            mProgressAnimator.setDuration(duration);
            mProgressAnimator.setInterpolator(new DecelerateInterpolator2());
            mProgressAnimator.addUpdateListener(animation -> onAnimatorUpdate(animation));
        } else {
            mProgressAnimator.setIntValues(mLastTotalProgress, currentProgress);
            mProgressAnimator.setDuration(duration);
        }
        // The earlier end listener is replaced on every call, so only the latest one runs at the
        // end.
        if (mProgressEndListener != null) {
            mProgressAnimator.removeListener(mProgressEndListener);
        }
        // When the animation ends, the labels are recolored, the target is recorded as the last
        // applied state and the scan starts.
        mProgressEndListener = new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                updateLabels(HorizontalIconCuteProgressView.this,
                    getCurrentStep(HorizontalIconCuteProgressView.this) + 1,
                    getPercent(HorizontalIconCuteProgressView.this));
                setLastTotalProgress(HorizontalIconCuteProgressView.this, currentProgress);
                setLastStep(HorizontalIconCuteProgressView.this, getCurrentStep(HorizontalIconCuteProgressView.this));
                setLastPercent(HorizontalIconCuteProgressView.this, getPercent(HorizontalIconCuteProgressView.this));
                getProgressBar(HorizontalIconCuteProgressView.this).tryStartScanAnimation();
            }
        };
        mProgressAnimator.addListener(mProgressEndListener);
        return mProgressAnimator;
    }

    private String animatorRightMessage(int currentProgress) {
        final StringBuilder message = new StringBuilder();
        message.append("progressBarAnimator currentRight: ").append(currentProgress)
            .append("lastRight").append(mLastTotalProgress);
        return message.toString();
    }

    static LineCircleProgressView getProgressBar(HorizontalIconCuteProgressView ref) {
        return ref.mProgressBar;
    }

    static RelativeLayout.LayoutParams getIconLayoutParams(HorizontalIconCuteProgressView ref) {
        return ref.mIconLayoutParams;
    }

    static void setIconWidth(HorizontalIconCuteProgressView ref, int width) {
        ref.iconWidth = width;
    }
    /**
     * Static setters and getters for the composition and the last-applied values, matching the
     * accessors above.
     */
    static void setComposition(HorizontalIconCuteProgressView instance, LottieComposition composition) {
        instance.composition = composition;
    }

    static LottieComposition getComposition(HorizontalIconCuteProgressView ref) {
        return ref.composition;
    }

    static void setLastPercent(HorizontalIconCuteProgressView ref, int percent) {
        ref.mLastPercent = percent;
    }

    static void setLastStep(HorizontalIconCuteProgressView ref, int step) {
        ref.mLastStep = step;
    }

    static int getTotalProgressOf(
        HorizontalIconCuteProgressView ref) { return ref.getTotalProgress(); }

    static void setLastTotalProgress(HorizontalIconCuteProgressView ref, int totalProgress) {
        ref.mLastTotalProgress = totalProgress;
    }

    private static String sizeMessage(int width) {
        StringBuilder message = new StringBuilder("onSizeChanged, width=");
        message.append(width);
        return message.toString();
    }

    private static String rtlMessage(boolean isRtl) {
        StringBuilder message = new StringBuilder("onRtlPropertiesChanged mIsRTL:");
        message.append(isRtl);
        return message.toString();
    }

    /**
     * Creates the icon view, mirrors it for RTL, sets margins by icon position and label style,
     * and adds it to the layout. With the icon on top, negative bottom margins pull the bar up
     * under the icon: 6 dp for discrete, 8 dp for inside, and max(lineHeight, 15) − 7 dp for none
     * and halo (line height 20 gives 13 dp).
     */
    @SuppressLint("ResourceType")
    private void setupIconPlacement(Context context, ProgressComponent progressData) {
        if (TextUtils.equals(progressData.getIconPosition(), "top")) {
            Logger2.debug(viewTag, () -> firstInitMessage());
            mIconLayoutParams.height = ViewStyleUtils.dpToPx(context, mIconSize);
        }
        // 初始化Lottie
        mLottie = new LottieAnimationView(context);
        if (mIsRTL) {
            mLottie.setScaleX(-1);
        } else {
            mLottie.setScaleX(1);
        }

        // The view was just created, so it has no parent and this block always runs here.
        if (mLottie.getParent() == null) {
            mLottie.setId(mLottieId);
            int lottieAndTextMargin = ViewStyleUtils.dpToPx(context, 16);
            String labelPosition = progressData.getIconPosition();
            String stageType = progressData.getLabelStyle();

            if (TextUtils.equals(labelPosition, "top")) {
                if (TextUtils.equals(stageType, LABEL_STYLE_TAG_DISCRETE)) {
                    mIconLayoutParams.setMargins(0, 0, 0, -ViewStyleUtils.dpToPx(context, 6));
                } else if (TextUtils.equals(stageType, LABEL_STYLE_TAG_INSIDE)) {
                    mIconLayoutParams.setMargins(0, 0, 0, -ViewStyleUtils.dpToPx(context, 8));
                } else if (TextUtils.equals(stageType, LABEL_STYLE_TAG_NONE)
                    || TextUtils.equals(stageType, LABEL_STYLE_TAG_NODE_HALO)) {
                    int bottom = Math.max(progressData.getLineHeight(), 15) - 7;
                    mIconLayoutParams.setMargins(lottieAndTextMargin, 0, lottieAndTextMargin,
                        -ViewStyleUtils.dpToPx(context, bottom));
                }
            } else {
                if (TextUtils.equals(stageType, LABEL_STYLE_TAG_NONE)) {
                    mIconLayoutParams.setMargins(lottieAndTextMargin, ViewStyleUtils.dpToPx(context, 3),
                        lottieAndTextMargin, 0);
                    if (progressData.getLabelMode() == 0) {
                        if (hasImage && LABEL_STYLE_TAG_INSIDE.equals(progressData.getIconPosition())) {
                            final int top =
                                Math.max(progressData.getLineHeight(), 15) - (mIconSize / 2);
                            mIconLayoutParams.setMargins(lottieAndTextMargin, ViewStyleUtils.dpToPx(context, top),
                                lottieAndTextMargin, 0);
                        } else {
                            // Without that case, the icon height wraps its content instead of
                            // staying at the default size.
                            mIconLayoutParams.height = LayoutParams.WRAP_CONTENT;
                        }
                    }
                } else if (TextUtils.equals(stageType, LABEL_STYLE_TAG_NODE_HALO)) {
                    final int top =
                        Math.max(progressData.getLineHeight(), 15) - (mIconSize / 2);
                    mIconLayoutParams.setMargins(lottieAndTextMargin, ViewStyleUtils.dpToPx(context, top),
                        lottieAndTextMargin, 0);
                } else {
                    mIconLayoutParams.setMargins(0, ViewStyleUtils.dpToPx(context, 3), 0, 0);
                }
            }
            addView(mLottie, mIconLayoutParams);
        }
    }

    private String topMarginMessage() {
        return "progress topMargin:" + mTopMargin;
    }

    private String firstInitMessage() {
        return "isFirstInitView" + mIsFirstInitView;
    }

    /**
     * 绑定进度数据并初始化视图
     *
     * @param context    上下文
     * @param progressData   数据
     * @param cardEngine 用于获取一些全局数据
     */
    public void bindProgress(Context context, ProgressComponent progressData,
                             CardEngine cardEngine, long currentTime,
                             ImageComponent imageData, LottieComponent lottieData) {
        // Margins are applied on every call, and everything else only on the first call. This
        // requires the view to already have LinearLayout layout params.
        if (progressData == null) {
            return;
        }
        if (imageData != null || lottieData != null) {
            hasImage = true;
        }
        // 设置边距
        LinearLayout.LayoutParams parentParams = (LinearLayout.LayoutParams)getLayoutParams();
        // Discrete and inside get 16 dp side margins on the whole view. None and halo apply 16 dp
        // margins to the icon and labels instead.
        if (!TextUtils.equals(progressData.getLabelStyle(), LABEL_STYLE_TAG_NONE)
                && !TextUtils.equals(progressData.getLabelStyle(), LABEL_STYLE_TAG_NODE_HALO)) {
            parentParams.leftMargin = ViewStyleUtils.dpToPx(context, 16);
            parentParams.rightMargin = ViewStyleUtils.dpToPx(context, 16);
        }
        mIsNodeHalo = TextUtils.equals(progressData.getLabelStyle(), LABEL_STYLE_TAG_NODE_HALO);
        if (mTopMargin != progressData.getTopMargin()) {
            mTopMargin = progressData.getTopMargin();
            parentParams.topMargin = ViewStyleUtils.dpToPx(context, mTopMargin);
        }
        setLayoutParams(parentParams);
        Logger2.debug(viewTag, () -> topMarginMessage());
        if (!mIsFirstInitView) { // 只初始化一次
            return;
        }
        // Stored before the setup calls so that addPairLabels can read the label style.
        progressConfig = progressData;
        // With the icon on top, the bar is placed below the icon's ID, so the icon has to exist
        // first.
        if (TextUtils.equals(progressData.getIconPosition(), "top")) {
            setupIconPlacement(context, progressData);
            setupProgressBar(context, progressData, cardEngine, currentTime); // 进度条
        } else {
            setupProgressBar(context, progressData, cardEngine, currentTime); // 进度条
            setupIconPlacement(context, progressData); // 设置图标
        }
        this.cardEngine = cardEngine;
        cardEngine.getHost().addScreenStateListener(this); // 注册监听
        mLabelStyle = progressData.getLabelStyle();
        mIsFirstInitView = false;
        // Appends the bind time to the log tag so that each instance's logs can be told apart.
        viewTag = viewTag + currentTime;
        timestamp = currentTime;
        viewContext = context;
        progressConfig = progressData;
    }

    private static String attachedMessage() {
        return "onAttachedToWindow";
    }

    /* 以下为覆写方法 */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Logger2.debug(viewTag, () -> attachedMessage());
    }

    private static String detachedMessage() {
        return "onDetachedFromWindow";
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Logger2.debug(viewTag, () -> detachedMessage());
    }

    @Override
    public void onRtlPropertiesChanged(int layoutDirection) {
        super.onRtlPropertiesChanged(layoutDirection);
        boolean isLayoutRTL = layoutDirection == View.LAYOUT_DIRECTION_RTL;
        Logger2.debug(viewTag, () -> rtlMessage(isLayoutRTL));
        if (mIsRTL != isLayoutRTL) {
            requestLayout();
            mIsRTL = isLayoutRTL;
            // The stored translation changes sign so that the blend base matches the new
            // direction.
            mLastTranslationX = -mLastTranslationX;
            if (mLottie != null) {
                if (isLayoutRTL) {
                    mLottie.setScaleX(-1);
                } else {
                    mLottie.setScaleX(1);
                }
            }
            for (int i = 0; i < mLabelViews.size(); i++) {
                SimpleMarqueeView labelView = mLabelViews.get(i);
                if (mIsRTL) {
                    labelView.setTextDirection(View.TEXT_DIRECTION_RTL);
                } else {
                    labelView.setTextDirection(View.TEXT_DIRECTION_LTR);
                }
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        Logger2.info(viewTag, () -> sizeMessage(w));
        // 根据新宽度更新首个标签的最大宽度
        if (mLabelViews.size() == 2
                && w > 0) {
            int totalLabelMaxWidth;
            if (progressConfig != null && (TextUtils.equals(progressConfig.getLabelStyle(), LABEL_STYLE_TAG_NONE)
                || TextUtils.equals(progressConfig.getLabelStyle(), LABEL_STYLE_TAG_NODE_HALO))) {
                totalLabelMaxWidth = w - smallGap - largeGap * 2;
            } else {
                totalLabelMaxWidth = w - smallGap;
            }
            final int leftLabelMaxWidth = (int)(totalLabelMaxWidth * 0.8f);
            if (mLabelViews.get(0).getMaxWidth() != leftLabelMaxWidth) {
                mLabelViews.get(0).setMaxWidth(leftLabelMaxWidth);
                // The request is posted so that it happens after the current layout pass.
                post(mLabelViews.get(0)::requestLayout);
            }
        }
    }

    /* 以下为供外部调用的方法 */
    public void setInLineColor(int inLineColor) {
        if (mProgressBar != null) {
            mProgressBar.setInLineColor(inLineColor);
        }
    }

    public void setOutLineColor(int outLineColor) {
        if (mProgressBar != null) {
            mProgressBar.setOutLineColor(outLineColor);
        }
    }

    public void setIsIndicatorImageExist(boolean isIndicatorImageExist) {
        mIsIndicatorImageExist = isIndicatorImageExist;
    }

    public void setProgressBarAnimation(CardAnimHelper progressBarAnimation) {
        this.progressBarAnimation = progressBarAnimation;
    }

    private float mStepLength;
    private boolean hasImage = false;

    /**
     * Composition-loaded listener base that carries a pair of label strings. Subclasses provide
     * the callback itself.
     */
    abstract class LabelPair implements LottieOnCompositionLoadedListener {
        private final String secondLabel;
        private final String firstLabel;

        LabelPair(String firstLabel, String secondLabel) {
            this.firstLabel = firstLabel;
            this.secondLabel = secondLabel;
        }

        String getSecondLabel() {
            return secondLabel;
        }

        String getFirstLabel() {
            return firstLabel;
        }
    }

    private String progressChangeMessage(int tmpTotalSteps, int tmpCurrentStep, int tmpPercent,
        boolean isStopFixedLength, boolean isPartialFill) {
        final StringBuilder message = new StringBuilder();
        message.append("mStepChange=").append(mStepChange).append(", mStep=")
            .append(mStep).append(", tmpTotalSteps=").append(tmpTotalSteps)
            .append(", mcurrentStep=").append(mCurrentStep).append(", tmpCurrentStep=")
            .append(tmpCurrentStep).append(", mPercent=").append(mPercent)
            .append(", tmpPercent=").append(tmpPercent).append(", mLastTranslateX=")
            .append(mLastTranslationX).append(",mIconWidth=")
            .append(iconWidth).append(", isStopInFixedLength=").append(isStopFixedLength)
            .append(", isDrawMinFixedProgress=").append(isPartialFill);
        return message.toString();
    }

    private static String stepMinusIconMessage() {
        StringBuilder message = new StringBuilder("except, stepMinusIcon <= 0");
        return message.toString();
    }

    private static String positionErrorMessage() {
        StringBuilder message = new StringBuilder("getCurrentPosition error");
        return message.toString();
    }

    private static String currentPositionErrorMessage() {
        StringBuilder message = new StringBuilder("getCurrentPosition error");
        return message.toString();
    }

    private String stepLengthMessage() {
        return "stepLength is less 0 mStepLength ==>" + mStepLength;
    }

    /**
     * 配置标签
     *
     * @param context 上下文
     * @param progressData 进度数据
     * @param cardEngine 引擎
     */
    private void addLabelsLayout(Context context, ProgressComponent progressData, CardEngine cardEngine) {
        // Returns without change when the context, config or engine is missing, or when there are
        // no labels; in that case the old labels stay. Otherwise it removes the old container and
        // builds a new one below the bar.
        if (context == null || progressData == null || cardEngine == null) {
            return;
        }

        List<String> nodeLabels = progressData.getNodeLabels();
        if (nodeLabels == null || nodeLabels.isEmpty()) {
            return;
        }

        // 标签数量
        int labelStyle = mIsFirstInitView ? progressData.getStep() : mStep;
        if (labelLayout != null) {
            removeView(labelLayout);
            mLabelViews.clear();
        }

        // 标签容器
        LinearLayout labelLayout = new LinearLayout(context);
        LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // This requires mProgressBar to exist; setupProgressBar calls this only after creating it.
        params.addRule(RelativeLayout.BELOW, mProgressBar.getId());
        int margin = TextUtils.equals(progressData.getLabelStyle(), LABEL_STYLE_TAG_INSIDE)
            ? -ViewStyleUtils.dpToPx(context, 2) : 0;
        if (TextUtils.equals(progressData.getLabelStyle(), LABEL_STYLE_TAG_NONE)) {
            margin = -ViewStyleUtils.dpToPx(context, 6);
            params.setMargins(ViewStyleUtils.dpToPx(context, 16), margin, ViewStyleUtils.dpToPx(context, 16), 0);
        } else if (TextUtils.equals(progressData.getLabelStyle(), LABEL_STYLE_TAG_NODE_HALO)) {
            // For halo, the labels are raised by lineHeight − 13 dp when the line is above 15, so
            // a height of 20 gives 7 dp. Otherwise they are raised by 2 dp.
            margin = -(progressData.getLineHeight() > 15
                ? ViewStyleUtils.dpToPx(context, progressData.getLineHeight() - 13)
                : ViewStyleUtils.dpToPx(context, 2));
            params.setMargins(ViewStyleUtils.dpToPx(context, 16), margin, ViewStyleUtils.dpToPx(context, 16), 0);
        } else {
            params.setMargins(0, margin, 0, 0);
        }
        labelLayout.setLayoutParams(params);
        addView(labelLayout);
        this.labelLayout = labelLayout;
        // One step uses the start and end pair; more steps get one label per node.
        if (labelStyle == 1) {
            addPairLabels(context, cardEngine, labelLayout, nodeLabels);
        } else {
            addStepLabels(context, progressData, cardEngine, labelStyle, labelLayout);
        }
    }

    private String setTextViewMessage(int currentStep, int percent) {
        StringBuilder message = new StringBuilder();
        message.append("setTextViewData currentStep=").append(currentStep)
            .append(", percent=").append(percent);
        return message.toString();
    }

    static void updateLabels(HorizontalIconCuteProgressView ref, int currentStep, int percent) {
        ref.updateLabelColors(currentStep, percent);
    }

    /**
     * currentStep is the one-based step in progress, and label i stands for node i. Example with 3
     * steps and 4 labels: currentStep 2 at 100% highlights labels 0 to 2 and leaves label 3
     * normal; currentStep 3 at 100% highlights all of them.
     */
    private void updateLabelColors(int currentStep,
                                   int percent) { // 从1开始计算
        Logger2.debug(viewTag, () -> setTextViewMessage(currentStep, percent));
        for (int i = 0; i < mLabelViews.size(); i++) {
            SimpleMarqueeView label = mLabelViews.get(i);
            if (i < mNodeLabel.size()) {
                label.setText(mNodeLabel.get(i));
            }
            if (i == 0) {
                // In halo style, the first label uses the halo color while the first step is below
                // 100%. Otherwise it is normal only at the origin and highlighted everywhere else.
                if (mIsNodeHalo && (currentStep == 0 || currentStep == 1) && percent < 100) {
                    label.setTextColor(mHaloTextColor);
                } else {
                    if (currentStep == 0 && percent == 0) {
                        label.setTextColor(mNormalTextColor);
                    } else {
                        label.setTextColor(mHighlightTextColor);
                    }
                }
                continue;
            }
            if (i == mLabelViews.size() - 1) {
                // The last label lights up only when the final step reaches 100%.
                if (mIsNodeHalo && currentStep == i && percent == 100) {
                    label.setTextColor(mHaloTextColor);
                } else if (currentStep == i && percent == 100) {
                    label.setTextColor(mHighlightTextColor);
                } else {
                    label.setTextColor(mNormalTextColor);
                }
                continue;
            }
            // 中间节点：光晕样式下当前节点为光晕颜色，否则走过的节点高亮
            if (mIsNodeHalo) {
                // In halo style, a middle node gets the halo color when it is reached exactly or
                // when the step after it is in progress.
                if ((currentStep == i && percent == 100) || currentStep == (i + 1) && percent < 100) {
                    label.setTextColor(mHaloTextColor);
                    continue;
                }
            }
            if ((currentStep > i)
                || (currentStep == i && percent == 100)) { // 走过的线 && 节点
                label.setTextColor(mHighlightTextColor);
            } else {
                label.setTextColor(mNormalTextColor);
            }
        }
        // The layout request is posted, so that changed label texts get measured again after this
        // call returns.
        post(() -> requestLayout());
    }
}
