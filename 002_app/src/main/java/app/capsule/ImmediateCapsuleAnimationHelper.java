/*
 * Animates a capsule-shaped card between a camera-hole size, a small fixed "white" size and its
 * full size. It does this by clipping the root layout to a centred rounded rectangle, moving the
 * layout's parent vertically and scaling the host horizontally. Each animate method first cancels
 * running transitions, reads camera geometry from the engine's card data, and chains stage
 * animators into an AnimatorSet whose listeners finish the transition and send a
 * "SizeChangeAnimationEnd" status with the final width. Each capsule stage frame stores width,
 * height, translation, content scale and alpha in shared fields, which the animateCurrentTo
 * methods read so an interrupted transition continues from its last frame. The animateCurrentTo
 * methods return an unstarted set, the other animate methods start theirs only when start is true,
 * and runImmediateWidth resizes the layout itself and starts at once.
 */
package app.capsule;

import app.display.ExtraInfoKt;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.PathInterpolator;

import app.card.CardEngine;
import app.card.CurveInterpolator;
import app.card.Logger2;
import app.card.R;
import app.card.ViewStyleUtils;
import app.display.OutlineUtils;

import app.animation.interpolator.DecelerateInterpolator2;

import java.util.ArrayList;
import java.util.List;

public class ImmediateCapsuleAnimationHelper {
    private String mLogTag = "ImmediateCapsuleAnimationHelper";

    public interface FinishCallback {
        void onFinish();
    }

    /**
     * Transition sets are kept so later calls can cancel them. cancelRunningAnimations cancels
     * holeToCapsuleSet, whiteToCapsuleSet, widthAnimSet and currentToCapsuleSet; the others are
     * cancelled only by their own builder method through cancelIfRunning.
     */
    private AnimatorSet holeToCapsuleSet;
    private AnimatorSet whiteToCapsuleSet;
    private AnimatorSet widthAnimSet;
    private ValueAnimator capsuleToWhiteAnimator;
    private AnimatorSet capsuleToHoleSet;
    private AnimatorSet currentToHoleSet;
    private AnimatorSet currentToWhiteSet;
    private AnimatorSet currentToCapsuleSet;
    /**
     * True only while cancelAllAnimations is cancelling; NamedAnimatorListener reads it so a
     * cancelled set still runs its finishing step.
     */
    private boolean cancelToEnd;
    /**
     * Parent of rootLayout, cast in the constructor; its translationY moves the clipped capsule
     * vertically toward the camera.
     */
    private final View rootParentView;
    /**
     * Shared childless set returned when a current-state transition has nothing to animate; it
     * carries no listeners, so starting it reports nothing.
     */
    private final AnimatorSet emptyAnimatorSet = new AnimatorSet();
    /**
     * Last capsule frame, with width, height and translation in pixels, written by
     * onCapsuleAnimationUpdate or setCurrentState; the animateCurrentTo methods start from these,
     * and a width of zero, the initial value, makes them return emptyAnimatorSet.
     */
    private float currentWidth = 0.0f;
    private float currentHeight = 0.0f;
    private float currentTranslationY = 0.0f;
    private float currentContentScale = 0.0f;
    private float currentContentAlpha = 0.0f;
    private final View capsuleView;
    private final View secondaryView;
    private final ViewGroup rootLayout;
    private final Context context;
    /**
     * White capsule size in dp; bounds use scaledPx, which applies the scale factor, while
     * computeCapsuleScale converts with dp2pxFloat2 without it.
     */
    private final int whiteCapsuleWidth = 80;
    private final int whiteCapsuleHeight = 30;
    /**
     * These type codes only feed the log label built by CapsuleAnimatorListener.
     */
    private final int endType = 2;
    private final int cancelType = 2;
    private final int startType = 1;
    /**
     * Durations in ms: short for camera-to-hole stages and scale resets, medium for the main
     * resize, long for the bounce back from maxScale.
     */
    private final long shortDuration = 50L;
    private final long mediumDuration = 200L;
    private final long longDuration = 600L;
    /**
     * Peak horizontal scale of the host at the end of a growth stage; the bounce animator eases it
     * back to 1.
     */
    private final float maxScale = 1.03f;
    /**
     * holeInterpolator drives the hole-to-camera stage, cameraToCapsuleInterpolator the
     * hole-to-capsule growth and runImmediateWidth, blankToCapsuleInterpolator the blank growth,
     * and scaleBackInterpolator the bounces and capsuleToWhite.
     */
    private final PathInterpolator holeInterpolator = new CurveInterpolator(0.17f, 0.0f, 0.83f, 1.0f);
    private final PathInterpolator scaleBackInterpolator = new DecelerateInterpolator2();
    private final PathInterpolator cameraToCapsuleInterpolator = new CurveInterpolator(0.3f, 0.0f, 0.3f, 1.0f);
    private final PathInterpolator blankToCapsuleInterpolator = new CurveInterpolator(0.53f, 0.0f, 0.1f, 1.0f);
    private final LinearInterpolator linearInterpolator = new LinearInterpolator();
    /**
     * Extra factor passed to ViewStyleUtils.dpToPxScaled by scaledPx; several animate methods
     * declare a local named scale that shadows it.
     */
    private float scale = 1.0f;
    private CardEngine engineInstance = null;
    /**
     * Called at the end of finishAnimation when set; a transition can call finishAnimation more
     * than once, e.g. after its growth stage and again after its bounce.
     */
    private FinishCallback endListener;

    /**
     * capsuleView is used without a null check, while secondaryView is checked before each use;
     * engine must be non-null because the log tag reads its host id here.
     */
    public ImmediateCapsuleAnimationHelper(Context context, ViewGroup rootLayout, float scale, CardEngine engine) {
        this.context = context;
        this.rootLayout = rootLayout;
        this.rootParentView = (View) rootLayout.getParent();
        this.scale = scale;
        this.capsuleView = rootLayout.findViewById(R.id.cardChannelView);
        this.secondaryView = rootLayout.findViewById(R.id.v_black_capsule);
        this.engineInstance = engine;
        this.mLogTag = "CapsuleView" + engine.getHost().getInstanceId() + "_ImmediateAnimationHelper";
    }

    /**
     * Replaces any earlier listener; passing null stops the callback.
     */
    public void setEndListener(FinishCallback listener) {
        this.endListener = listener;
    }

    /**
     * The width goes into the bundle under "width", in the same units the caller passed, pixels
     * for the internal calls.
     */
    private void sendSizeChangeEnd(int width) {
        Bundle bundle = new Bundle();
        bundle.putInt("width", width);
        sendStatusChange("SizeChangeAnimationEnd", bundle);
    }

    /**
     * If the engine, its host or the host's listener is missing, the event is dropped with a
     * warning instead of being sent.
     */
    private void sendStatusChange(String eventName, Bundle bundle) {
        if (this.engineInstance == null || this.engineInstance.getHost() == null || this.engineInstance.getHost().getStatusChangeListener() == null) {
            Logger2.warn(this.mLogTag, "mEngineInstance is invalid");
        } else {
            this.engineInstance.getHost().getStatusChangeListener().onStatusChanged(eventName, bundle);
        }
    }

    /**
     * Restores the resting state: removes the outline clip, sets content scale and alpha to 1,
     * host scaleX to 1 and parent translation to 0. The current* fields are left as they are, so
     * the next animateCurrentTo call starts from the last frame.
     */
    private void finishAnimation() {
        OutlineUtils.disableClipToOutline(this.rootLayout);
        setCapsuleScaleAndAlpha(1.0f, 1.0f);
        this.engineInstance.getHost().setScaleX(1.0f);
        this.rootParentView.setTranslationY(0.0f);
        if (this.endListener != null) {
            this.endListener.onFinish();
        }
    }

    /**
     * Fades both content views together; growth transitions call it with 0 so a later stage can
     * fade the content back in.
     */
    private void setCapsuleAlpha(float alpha) {
        if (this.rootLayout == null) {
            Logger2.error(this.mLogTag, "rootLayout is null");
        } else {
            this.capsuleView.setAlpha(alpha);
            if (this.secondaryView != null) {
                this.secondaryView.setAlpha(alpha);
            }
        }
    }

    /**
     * Applies one scale and alpha to the capsule view and, when present, the secondary view,
     * keeping them visually in step.
     */
    private void setCapsuleScaleAndAlpha(float scale, float alpha) {
        this.capsuleView.setScaleX(scale);
        this.capsuleView.setScaleY(scale);
        this.capsuleView.setAlpha(alpha);
        if (this.secondaryView != null) {
            this.secondaryView.setScaleX(scale);
            this.secondaryView.setScaleY(scale);
            this.secondaryView.setAlpha(alpha);
        }
    }

    /**
     * Converts dp to px with the extra scale factor; used for the white capsule size.
     */
    private int scaledPx(int dp) {
        return ViewStyleUtils.dpToPxScaled(this.context, dp, this.scale);
    }

    private float dp2pxFloat2(float dp) {
        return ViewStyleUtils.dpToPxFloat(this.context, dp);
    }

    /**
     * A non-positive height from card data falls back to 20 dp before conversion, so the camera
     * stage never collapses to zero height.
     */
    private float getCameraHeightPx() {
        float cameraHeight = ExtraInfoKt.getCameraHeight(this.engineInstance.getCardData());
        if (cameraHeight <= 0.0f) {
            cameraHeight = 20.0f;
        }
        final float f = cameraHeight;
        Logger2.verbose(this.mLogTag, () -> cameraHeightLog(f), this.mLogTag);
        return dp2pxFloat2(cameraHeight);
    }

    /**
     * No fallback here: a zero or negative margin is converted and used as is.
     */
    private float getCameraTopMargin() {
        float cameraTopMargin = ExtraInfoKt.getCameraTopMargin(this.engineInstance.getCardData());
        Logger2.info(this.mLogTag, () -> cameraTopMarginLog(cameraTopMargin));
        return dp2pxFloat2(cameraTopMargin);
    }

    /**
     * Same fallback as the height: non-positive values become 20 dp.
     */
    private float getCameraWidthPx() {
        float cameraWidth = ExtraInfoKt.getCameraWidth(this.engineInstance.getCardData());
        if (cameraWidth <= 0.0f) {
            cameraWidth = 20.0f;
        }
        final float f = cameraWidth;
        Logger2.verbose(this.mLogTag, () -> cameraWidthLog(f), this.mLogTag);
        return dp2pxFloat2(cameraWidth);
    }

    /**
     * Layout params are written only when width or height differs, since setLayoutParams requests
     * a new layout pass.
     */
    public void setViewSize(View view, int width, int height, String animationName) {
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        if (layoutParams.width != width || layoutParams.height != height) {
            Logger2.verbose(this.mLogTag, () -> setViewWidthLog(animationName, width), this.mLogTag);
            layoutParams.width = width;
            layoutParams.height = height;
            view.setLayoutParams(layoutParams);
        }
    }

    /**
     * Centres a width-by-height rect in the measured root layout. For example, with a 400x100
     * layout, width 200 and height 40 the rect is left 100, top 30, right 300, bottom 70; int
     * casts truncate odd halves.
     */
    public void applyCapsuleBounds(int width, float height, float translationY, String animationName) {
        float h;
        h = height;
        int left = (int) ((rootLayout.getMeasuredWidth() - width) / 2f);
        int right = (int) ((rootLayout.getMeasuredWidth() + width) / 2f);
        int top = (int) ((rootLayout.getMeasuredHeight() - h) / 2f);
        int bottom = (int) ((rootLayout.getMeasuredHeight() + h) / 2f);
        Rect rect = new Rect(left, top, right, bottom);
        Logger2.verbose(this.mLogTag, () -> setViewWidthAndHeightLog(animationName, width, h, translationY, rect), this.mLogTag);
        // A corner radius of half the height makes the short ends fully round; with height 40 the
        // radius is 20.
        OutlineUtils.applyRoundRectOutline(rootLayout, rect, false, height / 2f, true);
        // The parent, not the clip rect, carries the vertical offset, so the capsule moves while
        // staying centred in rootLayout.
        rootParentView.setTranslationY(translationY);

    }

    /**
     * cancel() delivers onAnimationCancel and then onAnimationEnd before it returns, so with the
     * flag set each cancelled set still runs onFinished; resetting it afterwards makes later
     * cancels skip the finishing step.
     */
    public void cancelAllAnimations() {
        Logger2.info(this.mLogTag, () -> cancelAllLog());
        this.cancelToEnd = true;
        cancelRunningAnimations();
        this.cancelToEnd = false;
    }

    /**
     * Only running sets are cancelled; their NamedAnimatorListener then skips onFinished unless
     * cancelToEnd is set.
     */
    public void cancelRunningAnimations() {
        if (holeToCapsuleSet != null && holeToCapsuleSet.isRunning()) {
            holeToCapsuleSet.cancel();
        }

        if (whiteToCapsuleSet != null && whiteToCapsuleSet.isRunning()) {
            whiteToCapsuleSet.cancel();
        }

        if (widthAnimSet != null && widthAnimSet.isRunning()) {
            widthAnimSet.cancel();
        }

        if (currentToCapsuleSet != null && currentToCapsuleSet.isRunning()) {
            currentToCapsuleSet.cancel();
        }
    }

    /**
     * Linear blend: factor 0 gives start and 1 gives end; lerp(100, 300, 0.25) gives 150.
     */
    private float lerp(float start, float end, float factor) {
        return start + (end - start) * factor;
    }

    // anchorTranslationY 不为空时按高度比例计算位移，否则在 fromTranslation 与 toTranslation 之间插值
    private ValueAnimator createCapsuleAnimator( float fromWidth, float toWidth, float fromHeight, float toHeight, int baseHeight, float fromTranslation, int toTranslation, Integer anchorTranslationY, float fromScale, float toScale, float fromAlpha, float toAlpha, long duration, TimeInterpolator interpolator, String tag, ValueAnimator.AnimatorUpdateListener updateListener) {
        // The animator runs a plain 0 to 1 value; onCapsuleAnimationUpdate derives width, height,
        // translation, content scale and alpha from its interpolated fraction, so one animator
        // moves all of them together.
        ValueAnimator animator = ValueAnimator.ofFloat(0.0f, 1.0f).setDuration(duration);
        animator.setInterpolator(interpolator);
        // All endpoints are captured when the animator is built, so values such as currentWidth
        // are those at build time, not at start.
        animator.addUpdateListener(animation -> onCapsuleAnimationUpdate(fromWidth, toWidth, fromHeight, toHeight, anchorTranslationY, fromTranslation, toTranslation, baseHeight, tag, fromAlpha, toAlpha, fromScale, toScale, updateListener, animation));
        return animator;
    }

    private ValueAnimator createIntAnimator(int fromWidth, int toWidth, int baseHeight, long duration, TimeInterpolator interpolator) {
        // Unlike the capsule animators, this one animates the width itself; each frame resizes
        // rootLayout at the fixed height through setViewSize.
        ValueAnimator animator = ValueAnimator.ofInt(fromWidth, toWidth);
        animator.setDuration(duration);
        animator.setInterpolator(interpolator);
        animator.addUpdateListener(valueAnimator -> onWidthAnimationUpdate(baseHeight, valueAnimator));
        return animator;
    }

    private ValueAnimator createScaleAnimator(final float fromScale, final float toScale, final long duration, final TimeInterpolator interpolator) {
        // Drives only the host's horizontal scale from fromScale to toScale via onScaleLerpUpdate.
        ValueAnimator animator = ValueAnimator.ofFloat(0.0f, 1.0f);
        animator.setDuration(duration);
        animator.setInterpolator(interpolator);
        animator.addUpdateListener(valueAnimator -> onScaleLerpUpdate(fromScale, toScale, valueAnimator));
        return animator;
    }

    private AnimatorListenerAdapter createAnimatorListener(final int fromWidth, final int toWidth, final long duration, final int type, final String animationName, boolean isEnd) {
        // The animation name serves as both log prefix and name; with isEnd false the listener
        // only logs.
        return new CapsuleAnimatorListener(this, animationName, animationName, type, isEnd, fromWidth, toWidth, duration);
    }

    /**
     * Picks the smaller ratio so the content fits the white capsule in both directions. At 2 px
     * per dp, width 320 and height 60 give min(160/320, 60/60) = 0.5.
     */
    private float computeCapsuleScale(int width, int height) {
        return Math.min(dp2pxFloat2(whiteCapsuleWidth) / width, dp2pxFloat2(whiteCapsuleHeight) / height);
    }

    /**
     * Translation shrinks linearly as the height grows toward baseHeight: height 0 gives the full
     * anchor, height equal to baseHeight gives 0. With anchor -30, baseHeight 60 and height 30 the
     * result is -15.
     */
    private float computeScaledTranslation(float anchor, float height, int baseHeight) {
        return anchor - (height / baseHeight) * anchor;
    }

    private void onCapsuleAnimationUpdate(float fromWidth, float toWidth, float fromHeight, float toHeight, Integer anchorTranslationY, float fromTranslationY, int toTranslationY, int baseHeight, String tag, float fromAlpha, float toAlpha, float fromScale, float toScale, ValueAnimator.AnimatorUpdateListener updateListener, ValueAnimator animator) {
        // getAnimatedFraction already includes the interpolator, so every lerp below follows the
        // chosen curve.
        float fraction = animator.getAnimatedFraction();
        currentWidth = lerp(fromWidth, toWidth, fraction);
        currentHeight = lerp(fromHeight, toHeight, fraction);
        // With an anchor, the translation follows the current height instead of time, keeping the
        // capsule tied to the camera position as it resizes.
        currentTranslationY = anchorTranslationY == null ? lerp(fromTranslationY, toTranslationY, fraction) : computeScaledTranslation(anchorTranslationY.intValue(), currentHeight, baseHeight);
        // Width and height are rounded up before clipping, e.g. 99.2 becomes 100.
        applyCapsuleBounds((int) Math.ceil(currentWidth), (int) Math.ceil(currentHeight), currentTranslationY, tag);
        // When both scale and alpha have equal endpoints the content views and the stored content
        // fields are left alone, so such a stage keeps what the previous stage set.
        if (fromAlpha != toAlpha || fromScale != toScale) {
            currentContentScale = lerp(fromScale, toScale, fraction);
            currentContentAlpha = lerp(fromAlpha, toAlpha, fraction);
            setCapsuleScaleAndAlpha(currentContentScale, currentContentAlpha);
        }
        // Optional per-frame hook; growth stages use it to raise the host's scaleX toward
        // maxScale.
        if (updateListener != null) {
            updateListener.onAnimationUpdate(animator);
        }
        Logger2.verbose(mLogTag, () -> animationProgressLog(tag, fraction), mLogTag);
    }

    private void onWidthAnimationUpdate(int height, ValueAnimator animator) {
        // The animated value from ofInt is an Integer, unboxed by the cast.
        setViewSize(rootLayout, (int) animator.getAnimatedValue(), height, "runImmediateWidthAnimation onAnimationUpdate");
    }

    private void onScaleLerpUpdate(float startScale, float endScale, ValueAnimator animator) {
        float factor = animator.getAnimatedFraction();
        // Same blend as lerp; from 1.03 to 1 at fraction 0.5 this gives 1.015.
        float currentScale = startScale * (1.0f - factor) + endScale * factor;
        engineInstance.getHost().setScaleX(currentScale);
    }

    /**
     * Shrinks the full capsule to the camera cutout, then to nothing.
     */
    public AnimatorSet animateCapsuleToHole(int width, int height, boolean start) {
        cancelRunningAnimations();
        float startWidth = getCameraWidthPx();
        float endHeight = getCameraHeightPx();
        float topMargin = getCameraTopMargin();
        // The camera height is read again here; it also sets the starting height of the collapse
        // stage.
        float cameraHeight = getCameraHeightPx();
        // Offset that puts the capsule's vertical centre on the camera centre when the layout's
        // measured height equals height. For example, margin 10, camera height 40 and height 100
        // give 10 + 20 - 50 = -20.
        int translation = (int) (topMargin + cameraHeight / 2.0f - height / 2.0f);
        Logger2.info(mLogTag, () -> capsuleToHoleLog(width, height, translation, start));
        // capsuleToHoleSet is not in cancelRunningAnimations, so it is cancelled here before being
        // replaced.
        cancelIfRunning(capsuleToHoleSet);

        // 创建主要动画
        ValueAnimator mainAnimation = createCapsuleAnimator(width, startWidth, height,
                endHeight, height, 0f, 0, translation, 1.0f, 0.1f, 1.0f, 0.0f,
                mediumDuration, linearInterpolator, "capsuleToCamera", null);

        // 创建收缩动画
        ValueAnimator shrinkAnimation = createCapsuleAnimator(startWidth, 0f,
                cameraHeight, 0f, height,
                0f, 0, translation, 0.f, 0f, 0.0f, 0.0f,
                shortDuration, linearInterpolator, "cameraToHole", null);

        // 创建动画组并拼接
        capsuleToHoleSet = new AnimatorSet();
        // First 200 ms to camera size with content scale 1 to 0.1 and alpha 1 to 0, then 50 ms to
        // zero size; the second stage has equal scale and alpha endpoints, so the content stays as
        // the first stage left it.
        capsuleToHoleSet.playSequentially(mainAnimation, shrinkAnimation);

        // 添加状态监听
        AnimatorListenerAdapter listener = createAnimatorListener(
                width,
                0,
                mediumDuration + shortDuration,
                cancelType,
                "capsuleToHole",
                true
        );
        // The 250 ms in the log label is the sum of both stages; with isEnd true, a natural end
        // runs finishAnimation and reports width 0.
        capsuleToHoleSet.addListener(listener);

        // 启动动画
        if (start) {
            // With start false the caller must start the returned set.
            capsuleToHoleSet.start();
        }

        return capsuleToHoleSet;
    }


    /**
     * Grows the camera hole to camera size, then to the full capsule, then bounces the host scale
     * back from maxScale.
     */
    public AnimatorSet animateHoleToCapsule(int width, int height, boolean start) {
        cancelRunningAnimations();
        // Content is hidden first because the hole-to-camera stage has equal alpha endpoints and
        // never writes alpha; the main stage fades it in.
        setCapsuleAlpha(0f);

        float startWidth = getCameraWidthPx();
        float cameraHeight = getCameraHeightPx();
        float topMargin = getCameraTopMargin();
        int translation = (int) (topMargin + cameraHeight / 2.0f - height / 2.0f);
        Logger2.info(mLogTag, () -> holeToCapsuleLog(width, height, translation, start));

        // The parent is placed before the first frame; at height 0 computeScaledTranslation
        // returns the full anchor, so the first frame keeps this position.
        rootParentView.setTranslationY(translation);

        // 50 ms from zero to camera size; the translation stays near the anchor because the height
        // is still small relative to height.
        ValueAnimator expandAnimation = createCapsuleAnimator(0f, startWidth,
                0f, cameraHeight,
                height, 0f, 0, translation, 0f, 0f,
                0.0f, 0.0f, shortDuration, holeInterpolator,
                "holeToCamera", null);

        // 200 ms from camera size to full size: content scale 0.1 to 1, alpha 0 to 1, translation
        // from anchor to 0, and host scaleX from 1 to 1.03 through onHoleToCapsuleScale.
        Animator mainAnimation = createCapsuleAnimator(startWidth, width,
                cameraHeight, height,
                height, 0f, 0, translation, 0.1f, 1.0f,
                0.0f, 1.0f, mediumDuration,
                cameraToCapsuleInterpolator, "cameraToCapsule", this::onHoleToCapsuleScale);

        // Attached to the main stage, so finishAnimation runs and the width is reported as soon as
        // the capsule reaches full size, before the bounce.
        AnimatorListenerAdapter mainListener = createAnimatorListener(0, width,
                mediumDuration + shortDuration, startType, "cameraToCapsule", true);
        mainAnimation.addListener(mainListener);

        // 创建弹性缩放动画
        ValueAnimator bounceAnimation = createScaleAnimator(maxScale, 1.0f,
                longDuration, scaleBackInterpolator);

        holeToCapsuleSet = new AnimatorSet();
        // The bounce takes host scaleX from 1.03 back to 1 over 600 ms after the main stage.
        holeToCapsuleSet.playSequentially(expandAnimation,mainAnimation,bounceAnimation);
        // Runs finishAnimation once more after the bounce; it sends no size event.
        holeToCapsuleSet.addListener(new HoleToCapsuleListener(this, "holeToCapsuleSet"));

        if (start) {
            holeToCapsuleSet.start();
        }

        return holeToCapsuleSet;
    }


    public ValueAnimator animateCapsuleToWhite(int width, int height, boolean start) {
        cancelRunningAnimations();
        // Despite its name this is a vertical translation, computed like the camera-centre offset
        // in the other transitions.
        int topMargin = (int) (getCameraTopMargin() + getCameraHeightPx() / 2.0F - height / 2.0F);
        float scale = computeCapsuleScale(width, height);
        Logger2.info(mLogTag, () -> {
            return capsuleToWhiteLog(width, height, topMargin, scale, start);
        });
        cancelIfRunning(capsuleToWhiteAnimator);
        // Without an anchor the translation moves linearly in time from 0 to topMargin, while size
        // goes to the scaled white capsule and content scale goes from 1 to computeCapsuleScale
        // with alpha 1 to 0.
        capsuleToWhiteAnimator = createCapsuleAnimator(width, scaledPx(whiteCapsuleWidth), height, scaledPx(whiteCapsuleHeight), height, 0.0f, topMargin, null, 1.0f, scale, 1.0f, 0.0f, mediumDuration, scaleBackInterpolator, "capsuleToWhite", null);
        // With isEnd true, a natural end runs finishAnimation and reports the white capsule width.
        AnimatorListenerAdapter listener = createAnimatorListener(width, scaledPx(whiteCapsuleWidth), 200L, cancelType, "capsuleToWhite", true);
        capsuleToWhiteAnimator.addListener(listener);
        if (start) {
            capsuleToWhiteAnimator.start();
        }
        return capsuleToWhiteAnimator;
    }

    /**
     * Rebuilds the transition to the full capsule from the last recorded frame, so it can take
     * over a half-finished transition.
     */
    public AnimatorSet animateCurrentToCapsule(final int width, int height) {
        cancelRunningAnimations();
        float endHeightTop = getCameraTopMargin() + getCameraHeightPx() / 2.0f;
        int translation = (int) (endHeightTop - height / 2.0f);

        Logger2.info(mLogTag, () -> currentToCapsuleLog(width, height, translation));
        // Zero width means no capsule frame has been recorded yet, so there is nothing to resume.
        if (currentWidth == 0.0f) {
            return emptyAnimatorSet;
        }

        // 当前宽度接近结束宽度直接进行大小设置
        if (Math.abs(currentWidth - width) < 20.0f) {
            // Snaps without animating: for example, current 290 and target 300. setCurrentState
            // records the full resting state because no frame runs to do it.
            applyCapsuleBounds(width, height, 0, "currentToCapsule");
            setCapsuleScaleAndAlpha(1.0f, 1.0f);
            setCurrentState(width, height, 0, 1.0f, 1.0f);
            OutlineUtils.disableClipToOutline(rootLayout);
            engineInstance.getHost().setScaleX(1.0f);
            sendSizeChangeEnd(width);
            return emptyAnimatorSet;
        }

        // Any previous set was already cancelled by cancelRunningAnimations, so it is simply
        // replaced.
        currentToCapsuleSet = null;
        currentToCapsuleSet = new AnimatorSet();
        List<Animator> animators = new ArrayList<>();
        float cameraWidth = getCameraWidthPx();
        // A negative change means the capsule is narrower than the camera, e.g. mid-collapse into
        // the hole, so it first grows back to camera size.
        float widthChange = currentWidth - cameraWidth;
        if (widthChange < 0) {
            float cameraHeight = getCameraHeightPx();
            // Duration is scaled by how far along the capsule is; current 30 and camera 60 give
            // 30/60 x 200 = 100 ms. Equal content endpoints leave the content untouched.
            ValueAnimator collapseAnimator = createCapsuleAnimator(currentWidth,
                    cameraWidth,
                    currentHeight,
                    cameraHeight,
                    height,
                    0f,
                    0,
                    translation,
                    0f,
                    0f,
                    0.0f,
                    0.0f,
                    (long) (currentWidth / cameraWidth * mediumDuration),
                    linearInterpolator,
                    "currentToCamera",
                    null);
            animators.add(collapseAnimator);
        }


        if (currentWidth != width) {
            // After a collapse stage the capsule is at camera size, so the expansion starts from
            // the larger of the two widths; current 30 and camera 60 start it at 60.
            float endSize = Math.max(currentWidth, cameraWidth);
            float xMaxSize = Math.max(currentHeight, getCameraHeightPx());
            long xmaxDuration = mediumDuration;
            // When no collapse stage ran, the duration shrinks with the current width; current 150
            // and target 300 give 100 ms, otherwise the full 200 ms is used.
            if (widthChange >= 0) {
                xmaxDuration = (long) (currentWidth / width * mediumDuration);
            }
            // Content scale and alpha continue from their recorded values to 1, and host scaleX
            // rises to 1.03 through onCurrentToCapsuleScale.
            ValueAnimator expandAnimator = createCapsuleAnimator(endSize,
                    width,
                    xMaxSize,
                    height,
                    height,
                    0f,
                    0,
                    translation,
                    currentContentScale,
                    1f,
                    currentContentAlpha,
                    1.0f,
                    xmaxDuration,
                    linearInterpolator,
                    "currentToCapsule",
                    this::onCurrentToCapsuleScale);
            animators.add(expandAnimator);
            ValueAnimator bounceAnimation = createScaleAnimator(maxScale,
                    1.0f,
                    longDuration,
                    scaleBackInterpolator);
            animators.add(bounceAnimation);
            // Stages run in list order: the optional collapse, then the expansion, then the
            // bounce.
            currentToCapsuleSet.playSequentially(animators);
            // On completion finishAnimation runs and the target width is reported.
            currentToCapsuleSet.addListener(new CurrentToCapsuleListener(this, "currentToCapsuleSet", width));
        } else {
            finishAnimation();
            sendSizeChangeEnd(width);
        }
        // Returned unstarted; the caller starts it.
        return currentToCapsuleSet;
    }

    /**
     * Raises host scaleX from 1 to maxScale across the stage; fraction 0.5 gives 1.015.
     */
    private void onCurrentToCapsuleScale(ValueAnimator animation) {
        float bounceScale = lerp(1.0f, maxScale, animation.getAnimatedFraction());
        engineInstance.getHost().setScaleX(bounceScale);
    }

    /**
     * Used by the snap paths, which change the views without running a frame, so later
     * current-state transitions start from the snapped values.
     */
    private void setCurrentState(float width, float height, float translationY, float scale, float alpha) {
        currentWidth = width;
        currentHeight = height;
        currentTranslationY = translationY;
        currentContentScale = scale;
        currentContentAlpha = alpha;
    }

    /**
     * Null-safe, and finished animators are left alone.
     */
    private void cancelIfRunning(Animator animator) {
        if (animator != null && animator.isRunning()) {
            animator.cancel();
        }
    }

    /**
     * Collapses the capsule into the hole from its last recorded frame.
     */
    public AnimatorSet animateCurrentToHole(int width, int height) {
        cancelRunningAnimations();
        // Despite its name this is the camera's vertical centre, later turned into the
        // translation.
        float cameraTopMargin = getCameraTopMargin() + getCameraHeightPx() / 2.0f;
        int translationY = (int) (cameraTopMargin - height / 2.0f);
        float cameraWidth = getCameraWidthPx();
        Logger2.info(this.mLogTag, () -> {
            return this.currentToHoleLog(width, height, cameraWidth, translationY);
        });
        if (this.currentWidth == 0.0f) {
            return this.emptyAnimatorSet;
        } else if (this.currentWidth < 20.0f) {
            this.applyCapsuleBounds(0, 0.0f, translationY, "currentToHole");
            this.setCapsuleScaleAndAlpha(0.1f, 0.0f);
            this.setCurrentState(0.0f, 0.0f, translationY, 0.1f, 0.0f);
            OutlineUtils.disableClipToOutline(this.rootLayout);
            this.engineInstance.getHost().setScaleX(1.0f);
            this.sendSizeChangeEnd(0);
            return this.emptyAnimatorSet;
        } else {
            cancelIfRunning(this.currentToHoleSet);
            this.currentToHoleSet = new AnimatorSet();
            // A capsule narrower than the camera shrinks straight to zero; current 30 and camera
            // 60 give 50 x 0.5 = 25 ms. Its content endpoints are equal, so the content is not
            // touched.
            if (this.currentWidth < cameraWidth) {
                ValueAnimator animator = this.createCapsuleAnimator(
                        this.currentWidth, 0.0f,
                        this.currentHeight, 0.0f,
                        height, 0.0f, 0, translationY,
                        0.1f, 0.1f, 0.0f, 0.0f,
                        (long) (shortDuration * (this.currentWidth / cameraWidth)),
                        this.linearInterpolator,
                        "currentToHole", null);
                this.currentToHoleSet.playTogether(animator);
            } else {
                float cameraHeight = this.getCameraHeightPx();
                // Duration scales with current over target width; current 150 and width 300 give
                // 100 ms. Content scale and alpha fade from the recorded values to 0.1 and 0.
                ValueAnimator toCameraAnimator = this.createCapsuleAnimator(this.currentWidth, cameraWidth,
                        this.currentHeight, cameraHeight,
                        height, 0.0f, 0, translationY,
                        this.currentContentScale, 0.1f,
                        this.currentContentAlpha, 0.0f,
                        (long) (mediumDuration * (this.currentWidth / width)),
                        this.linearInterpolator, "currentToCamera", null);
                AnimatorSet.Builder builder = this.currentToHoleSet.play(toCameraAnimator);
                // If the host is still scaled, e.g. interrupted mid-bounce, its scale is reset to
                // 1 over 50 ms at the same time.
                float scaleX = this.engineInstance.getHost().getScaleX();
                if (scaleX != 1.0f) {
                    ValueAnimator scaleAnimator = this.createScaleAnimator(this.engineInstance.getHost().getScaleX(),
                            1.0f, shortDuration, this.linearInterpolator);
                    builder.with(scaleAnimator);
                }

                // Second stage: 200 ms from camera size to zero, with the content left as the
                // first stage set it.
                ValueAnimator toHoleAnimator = this.createCapsuleAnimator(cameraWidth, 0.0f,
                        this.getCameraHeightPx(), 0.0f,
                        height, 0.0f, 0, translationY,
                        0.1f, 0.1f, 0.0f, 0.0f,
                        mediumDuration, this.linearInterpolator,
                        "cameraToHole", null);
                // before() makes the hole stage start only after the camera stage ends.
                builder.before(toHoleAnimator);
            }

            // On completion finishAnimation runs and width 0 is reported.
            this.currentToHoleSet.addListener(new CurrentToHoleListener(this, "currentToHole"));
            return this.currentToHoleSet;
        }
    }

    /**
     * Shrinks the capsule from its last recorded frame to the white capsule size.
     */
    public AnimatorSet animateCurrentToWhite(int width, int height) {
        cancelRunningAnimations();

        float cameraTopMargin = getCameraTopMargin() + getCameraHeightPx() / 2.0f;
        int translationY = (int) (cameraTopMargin - height / 2.0f);
        // Local pixel width that shadows the dp field of the same name.
        int whiteCapsuleWidth = scaledPx(this.whiteCapsuleWidth);
        Logger2.info(this.mLogTag, () -> {
            return this.currentToWhiteLog(width, height, whiteCapsuleWidth, translationY);
        });

        // A capsule already at or below the white width, including width 0, has nothing to shrink.
        if (this.currentWidth <= whiteCapsuleWidth) {
            return this.emptyAnimatorSet;
        } else {
            float scale = this.computeCapsuleScale(width, height);
            // Within 20 px of the white width the end state is applied directly and recorded, with
            // content at computeCapsuleScale and alpha 0.
            if (Math.abs(this.currentWidth - whiteCapsuleWidth) < 20.0f) {
                this.applyCapsuleBounds(whiteCapsuleWidth, this.scaledPx(this.whiteCapsuleHeight), translationY, "currentToWhite");
                this.setCapsuleScaleAndAlpha(scale, 0.0f);
                this.setCurrentState(whiteCapsuleWidth, this.scaledPx(this.whiteCapsuleHeight), translationY, scale, 0.0f);
                OutlineUtils.disableClipToOutline(this.rootLayout);
                this.engineInstance.getHost().setScaleX(1.0f);
                this.sendSizeChangeEnd(whiteCapsuleWidth);
                return this.emptyAnimatorSet;
            } else {
                cancelIfRunning(this.currentToWhiteSet);
                this.currentToWhiteSet = new AnimatorSet();
                // Without an anchor the translation moves from the recorded currentTranslationY to
                // the target; duration follows current over target width, so 150 of 300 gives 100
                // ms.
                ValueAnimator animator = this.createCapsuleAnimator(this.currentWidth, whiteCapsuleWidth,
                        this.currentHeight, this.scaledPx(this.whiteCapsuleHeight),
                        height, this.currentTranslationY, translationY,
                        null, this.currentContentScale, scale,
                        this.currentContentAlpha, 0.0f,
                        (long) (mediumDuration * (this.currentWidth / width)),
                        this.linearInterpolator, "currentToWhite", null);
                AnimatorSet.Builder builder = this.currentToWhiteSet.play(animator);
                float scaleX = this.engineInstance.getHost().getScaleX();
                // A host scale left by an interrupted growth is eased back to 1 over 50 ms in
                // parallel.
                if (scaleX != 1.0f) {
                    ValueAnimator scaleAnimator = this.createScaleAnimator(this.engineInstance.getHost().getScaleX(),
                            1.0f, shortDuration, this.linearInterpolator);
                    builder.with(scaleAnimator);
                }

                // On completion only the clip and host scale are reset and the white width
                // reported; see CurrentToWhiteListener.
                this.currentToWhiteSet.addListener(new CurrentToWhiteListener(this, "currentToWhite", whiteCapsuleWidth));
                return this.currentToWhiteSet;
            }
        }
    }

    /**
     * Grows from the white capsule size to the full capsule, then bounces the host scale.
     */
    public AnimatorSet animateBlankToCapsule(int width, int height, boolean start) {
            cancelRunningAnimations();

            float cameraTopMargin = getCameraTopMargin() + getCameraHeightPx() / 2.0f;
            int translationY = (int) (cameraTopMargin - height / 2.0f);
            float scale = this.computeCapsuleScale(width, height);
            Logger2.info(this.mLogTag, () -> {
                return this.whiteToCapsuleLog(width, height, start, translationY);
            });
            // Content starts hidden and fades in with the growth stage.
            this.setCapsuleAlpha(0.0f);

            // 200 ms: size from white to full, translation from the camera-centre offset to 0,
            // content scale to 1 with alpha 0 to 1, and host scaleX rising to 1.03.
            Animator capsuleAnimator = this.createCapsuleAnimator(scaledPx(whiteCapsuleWidth), width,
                    scaledPx(whiteCapsuleHeight), height,
                    height, translationY, 0, null,
                    scale, 1.0f, 0.0f, 1.0f,
                    mediumDuration, this.blankToCapsuleInterpolator,
                    "blankToCapsule", this::onBlankToCapsuleScale);
            // The width is reported, and finishAnimation runs, when growth ends, before the
            // bounce.
            capsuleAnimator.addListener(createAnimatorListener(scaledPx(whiteCapsuleWidth), width, mediumDuration,
                    this.startType, "whiteToCapsule", true));

            // 600 ms bounce of host scaleX from 1.03 back to 1.
            ValueAnimator scaleAnimator = this.createScaleAnimator(this.maxScale, 1.0f,
                    longDuration, this.scaleBackInterpolator);

            whiteToCapsuleSet = null;
            whiteToCapsuleSet = new AnimatorSet();
            whiteToCapsuleSet.playSequentially(capsuleAnimator,scaleAnimator);
            // Runs finishAnimation again after the bounce, without a size event.
            whiteToCapsuleSet.addListener(new WhiteToCapsuleListener(this, "whiteToCapsule"));

            if (start) {
                whiteToCapsuleSet.start();
            }

            return whiteToCapsuleSet;
        }

        /**
         * Same ramp as onCurrentToCapsuleScale, used for the blank-to-capsule growth.
         */
        private void onBlankToCapsuleScale (ValueAnimator animator){
            float bounceScale = this.lerp(1.0f, maxScale, animator.getAnimatedFraction());
            this.engineInstance.getHost().setScaleX(bounceScale);
        }

        /**
         * Same ramp, used for the hole-to-capsule main stage.
         */
        private void onHoleToCapsuleScale (ValueAnimator animator){
            float bounceScale = this.lerp(1.0f, maxScale, animator.getAnimatedFraction());
            this.engineInstance.getHost().setScaleX(bounceScale);
        }


    /**
     * Animates the layout width itself, not the clip rect, starting from the current layout params
     * width; when it already equals width, nothing runs and no event is sent.
     */
    public void runImmediateWidth(int width, int height) {
        int startWidth = this.rootLayout.getLayoutParams().width;
        Logger2.info(this.mLogTag, () -> runImmediateWidthLog(startWidth, width));
        if (startWidth != width) {
            cancelIfRunning(this.widthAnimSet);
            // 200 ms integer width animation at fixed height using the camera-to-capsule curve.
            ValueAnimator animator = this.createIntAnimator(startWidth, width, height, mediumDuration, this.cameraToCapsuleInterpolator);
            // isEnd false: this listener only logs, and type 3 only appears in its label.
            animator.addListener(createAnimatorListener(startWidth, width, mediumDuration, 3, "runImmediateWidthAnimation", false));
            this.widthAnimSet = new AnimatorSet();
            this.widthAnimSet.play(animator);
            // At the end the exact target size is applied and the width reported, even when the
            // set ended through cancelAllAnimations short of its target.
            this.widthAnimSet.addListener(new WidthAnimListener(this, "widthCapsuleAnimSet", width, height));
            // Started immediately; cancelRunningAnimations can cancel it because widthAnimSet is
            // on its list.
            this.widthAnimSet.start();
        }
    }

    private static String cancelAllLog() {
        return "cancelAllRunningAnimationToEnd";
    }

    private String capsuleToHoleLog(int width, int height, int translationY, boolean start) {
        return "capsuleToHole, capsule width:" + width + " height:" + height + ",translationY=" + translationY + ", start=" + start
                + ", capsuleToHole=" + capsuleToHoleSet;
    }

    private String capsuleToWhiteLog(int width, int height, int translationY, float scale, boolean start) {
        return "capsuleToWhite, capsule width:" + width + " height:" + height + ",translationY=" + translationY + ", scaleVal=" + scale
                + ", start=" + start + ", capsuleToWhite=" + capsuleToWhiteAnimator;
    }

    private String currentToCapsuleLog(int width, int height, int translationY) {
        // Calls getCameraWidthPx, which logs on its own as well.
        return "currentToCapsule, capsule width:" + width + " height:" + height + ", current=" + currentWidth + ",cameraWidth=" + getCameraWidthPx()
                + ", translationY=" + translationY;
    }

    private String currentToHoleLog(int width, int height, float cameraWidth, int translationY) {
        return "currentToHole, capsule width:" + width + " height:" + height + ", current=" + currentWidth + ",cameraWidth=" + cameraWidth
                + ", translationY=" + translationY;
    }

    private String currentToWhiteLog(int width, int height, int blankWidth, int translationY) {
        return "currentToWhite, capsule width:" + width + " height:" + height + ", current=" + currentWidth + ",blank=" + blankWidth
                + ", translationY=" + translationY;
    }

    private String cameraHeightLog(float height) {
        return "CameraHeight: " + height + ", dp2pxFloat(height)=" + dp2pxFloat2(height);
    }

    private String cameraTopMarginLog(float height) {
        return "CameraTopMargin: " + height + ", dp2pxFloat(height)=" + dp2pxFloat2(height);
    }

    private String cameraWidthLog(float width) {
        return "CameraWidth: " + width + ", dp2pxFloat(width)=" + dp2pxFloat2(width);
    }

    /**
     * Reads the shared current* fields when the message is built, so it shows the frame just
     * written.
     */
    private String animationProgressLog(String tag, float fraction) {
        return tag + " animal change: fraction =" + fraction + ", currentWidth=" + currentWidth + ", currentHeight=" + currentHeight
                + ", currentTranslationY=" + currentTranslationY + ", currentContentScale=" + currentContentScale + ", currentContentAlpha=" + currentContentAlpha;
    }

    private String holeToCapsuleLog(int width, int height, int translationY, boolean start) {
        return "holeToCapsule, capsule width:" + width + " height:" + height + ",translationY=" + translationY + ", start=" + start
                + ", holeToCapsuleSet=" + holeToCapsuleSet;
    }

    private static String runImmediateWidthLog(int currentWidth, int newWidth) {
        return "runImmediateWidthAnimation currentWidth = " + currentWidth + ", newCapsuleWidth = " + newWidth;
    }

    private static String setViewWidthLog(String animationName, int width) {
        return animationName + " setViewWidth width =" + width;
    }

    private static String setViewWidthAndHeightLog(String animationName, int width, float height, float translationY, Rect rect) {
        return animationName + " setViewWidthAndHeightChange width =" + width + ", height=" + height + ", translationY=" + translationY
                + ", cropRect=" + rect;
    }

    private static String whiteToCapsuleLog(int width, int height, boolean start, int translationY) {
        return "whiteToCapsule, capsule width:" + width + " height:" + height + ", start=" + start + ", translationY=" + translationY;
    }

    /** One stage of a capsule transition; the stage that ends the transition restores the resting state and reports the width. */
    private final class CapsuleAnimatorListener extends NamedAnimatorListener {
        private final boolean isEnd;
        private final int toWidth;

        CapsuleAnimatorListener(ImmediateCapsuleAnimationHelper helper, String logPrefix, String animationName, int type,
                boolean isEnd, int fromWidth, int toWidth, long duration) {
            // For example, the capsule-to-hole listener gets the label
            // "capsuleToHole(capsuleToHole, type 2, 300->0 in 250ms)" when width is 300.
            super(logPrefix + "(" + animationName + ", type " + type + ", " + fromWidth + "->" + toWidth + " in " + duration + "ms)");
            this.isEnd = isEnd;
            this.toWidth = toWidth;
        }

        @Override
        public void onFinished() {
            // Stage listeners built with isEnd false, such as the width animation's, do nothing on
            // finish.
            if (isEnd) {
                finishAnimation();
                sendSizeChangeEnd(toWidth);
            }
        }
    }

    /** The camera hole's growth into the capsule. */
    private final class HoleToCapsuleListener extends NamedAnimatorListener {
        HoleToCapsuleListener(ImmediateCapsuleAnimationHelper helper, String logPrefix) {
            super(logPrefix);
        }

        @Override
        public void onFinished() {
            // Runs after the bounce; the size event was already sent by the main stage listener.
            finishAnimation();
        }
    }

    /** The capsule's change from its current width to the new one. */
    private final class CurrentToCapsuleListener extends NamedAnimatorListener {
        private final int width;

        CurrentToCapsuleListener(ImmediateCapsuleAnimationHelper helper, String logPrefix, int width) {
            super(logPrefix);
            this.width = width;
        }

        @Override
        public void onFinished() {
            // Restores the resting state, then reports the target width.
            finishAnimation();
            sendSizeChangeEnd(width);
        }
    }

    /** The capsule's collapse into the camera hole. */
    private final class CurrentToHoleListener extends NamedAnimatorListener {
        CurrentToHoleListener(ImmediateCapsuleAnimationHelper helper, String logPrefix) {
            super(logPrefix);
        }

        @Override
        public void onFinished() {
            // Although the capsule has collapsed, finishAnimation still resets content scale and
            // alpha to 1 and parent translation to 0.
            finishAnimation();
            sendSizeChangeEnd(0);
        }
    }

    /** The capsule's shrink into the white capsule, which stays hidden at its small size. */
    private final class CurrentToWhiteListener extends NamedAnimatorListener {
        private final int width;

        CurrentToWhiteListener(ImmediateCapsuleAnimationHelper helper, String logPrefix, int width) {
            super(logPrefix);
            this.width = width;
        }

        @Override
        public void onFinished() {
            // Unlike finishAnimation, this leaves content scale, alpha and parent translation as
            // the last frame set them, and it does not call endListener.
            OutlineUtils.disableClipToOutline(rootLayout);
            engineInstance.getHost().setScaleX(1.0f);
            sendSizeChangeEnd(width);
        }
    }

    /** The white capsule's growth into the capsule. */
    private final class WhiteToCapsuleListener extends NamedAnimatorListener {
        WhiteToCapsuleListener(ImmediateCapsuleAnimationHelper helper, String logPrefix) {
            super(logPrefix);
        }

        @Override
        public void onFinished() {
            finishAnimation();
        }
    }

    /** The layout width's change; the layout keeps the target size and the width is reported. */
    private final class WidthAnimListener extends NamedAnimatorListener {
        private final int width;
        private final int height;

        WidthAnimListener(ImmediateCapsuleAnimationHelper helper, String logPrefix, int width, int height) {
            super(logPrefix);
            this.width = width;
            this.height = height;
        }

        @Override
        public void onFinished() {
            // Applies the exact target in case the last frame fell short.
            setViewSize(rootLayout, width, height, "widthCapsuleAnimSet");
            sendSizeChangeEnd(width);
        }
    }

    /**
     * Base for every transition listener: onFinished runs when an animation ends normally, or when
     * it is cancelled while cancelToEnd is set.
     */
    public abstract class NamedAnimatorListener extends AnimatorListenerAdapter {
        private final String logPrefix;
        /**
         * Set by onAnimationCancel and cleared by onAnimationStart, so a restarted animation is
         * not treated as cancelled.
         */
        private boolean wasCancelled = false;

        public NamedAnimatorListener(String logPrefix) {
            this.logPrefix = logPrefix;
        }

        public abstract void onFinished();

        @Override
        public void onAnimationCancel(Animator animation) {
            Logger2.info(ImmediateCapsuleAnimationHelper.this.mLogTag, () -> cancelLog());
            wasCancelled = true;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            Logger2.info(ImmediateCapsuleAnimationHelper.this.mLogTag, () -> endLog());
            // Natural end runs onFinished; cancel by cancelRunningAnimations skips it; cancel
            // inside cancelAllAnimations runs it.
            if (!wasCancelled || cancelToEnd) {
                onFinished();
            }
        }

        @Override
        public void onAnimationStart(Animator animation) {
            super.onAnimationStart(animation);
            Logger2.info(ImmediateCapsuleAnimationHelper.this.mLogTag, () -> startLog());
            // Clears any cancel left from an earlier run of the same animation.
            wasCancelled = false;
        }

        private String startLog() {
            return logPrefix + " onAnimationStart";
        }

        private String cancelLog() {
            return logPrefix + " onAnimationCancel:" + cancelToEnd;
        }

        private String endLog() {
            return logPrefix + " onAnimationEnd:" + wasCancelled + ", isCancelToEnd=" + cancelToEnd;
        }
    }
}
