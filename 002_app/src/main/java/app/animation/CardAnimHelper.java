/*
 * Runs the fade, scale, text, height and button-colour animations that refresh a card's views, and
 * reports when the card's animations as a whole start and finish. Most effects put their
 * AnimatorSet into runningAnimators and, when it ends, take it out and call checkAllAnimationDone.
 * That method fires the listener's onAnimationEnd once runningAnimators, runningSpringAnimations
 * and pendingAnimators are all empty, while notifyAnimationStart reports each start.
 * setDImageData, setDLottieData and setDWidgetData switch one container between an image, a Lottie
 * view and a widget view: they cancel tagged animators, fade out whichever sibling is visible,
 * then load the new data and fade the target in. setAnimationEndListener has to be called before
 * animations start, or the start and done notices are dropped.
 */
package app.animation;

import app.display.CompareHelper;
import app.display.ViewDataUtils;
import app.display.LottieUtils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.BaseInterpolator;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.dynamicanimation.animation.DynamicAnimation;
import androidx.dynamicanimation.animation.FloatValueHolder;
import androidx.dynamicanimation.animation.SpringAnimation;
import androidx.dynamicanimation.animation.SpringForce;

import app.card.CardEngine;
import app.card.CardViewParams;
import app.card.ColorSpan;
import app.card.CurveInterpolator;
import app.card.IdRes;
import app.card.ImageLoadCallback;
import app.card.Logger2;
import app.card.GallaVel;
import app.card.ViewStyleUtils;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieComposition;
import com.oplus.ule.lite.components.ButtonComponent;
import com.oplus.ule.lite.components.CircleImageView;
import com.oplus.ule.lite.components.Component;
import com.oplus.ule.lite.components.ImageComponent;
import com.oplus.ule.lite.components.LottieComponent;
import com.oplus.ule.lite.components.PictureData;
import com.oplus.ule.lite.components.SpanComponent;
import com.oplus.ule.lite.components.TextComponent;
import com.oplus.ule.lite.components.WidgetComponent;
import com.oplus.ule.lite.customview.ButtonView;
import com.oplus.ule.lite.customview.Card3DImageView;
import com.oplus.ule.lite.customview.LiteWidgetTemplateView;
import com.oplus.ule.lite.customview.SimpleMarqueeView;

import app.animation.interpolator.DecelerateInterpolator2;
import app.animation.interpolator.SpringInterpolator;

import app.widget.card.MarqueeTextView;
import app.widget.card.NumberMarqueeTextView;
import app.widget.card.SecondaryWidgetTemplateView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

public class CardAnimHelper {
    /**
     * Scale that resetViewAfterShow writes back after every show animation, so a view shrunk by
     * scaleSwitch ends a fade-in at full size.
     */
    private final float initialScale = 1f;
    /**
     * Alpha given to a view just before its fade-in starts, so the first frame is transparent
     * rather than at whatever alpha the view had.
     */
    private final float initialAlpha = 0f;
    /**
     * Springs started by changeHeight; checkAllAnimationDone waits until this list is empty, in
     * the same way as the animator lists.
     */
    private final List<SpringAnimation> runningSpringAnimations;
    /**
     * Public list that this class only reads, in checkAllAnimationDone; while it holds anything,
     * the all-done callback is held back.
     */
    public List<ObjectAnimator> pendingAnimators;
    /**
     * Copy-on-write because cancelAll iterates this list while each end() runs listeners that
     * remove their set or add new ones; the iterator works on a snapshot, so no
     * ConcurrentModificationException, and sets added during the loop are not ended by it.
     */
    public final CopyOnWriteArrayList<AnimatorSet> runningAnimators;
    private final Context context;
    private final AnimatorSet mainSet = new AnimatorSet();
    private final float maxScale = 1f;
    private final float minScale = 0.1f;
    /**
     * Shared by every instance; used only for the fast variant of switchAnimation.
     */
    private static final DecelerateInterpolator2 switchInterpolator = new DecelerateInterpolator2();
    /**
     * Shared interpolator for the 300 ms paths: the non-fast switchAnimation, doShowAnimationSlow
     * and hideWithCallback.
     */
    private static final SpringInterpolator bounceInterpolator = new SpringInterpolator(2d, 0, 0, 6666f);
    /**
     * Used only by scaleSwitch, with its 400 ms duration.
     */
    private static final SpringInterpolator easeOutInterpolator = new SpringInterpolator(0.8, 0.0,0, 700f);
    /**
     * Log tag; the second constructor appends the entrance id, so an id of 7 gives
     * "CommonRefreshAnimation7".
     */
    private String tag = "CommonRefreshAnimation";
    /**
     * Interpolator for the 200 ms show and hide fades, hideViews, and the SVG, text and background
     * colour animations.
     */
    private Interpolator defaultInterpolator = new CurveInterpolator(0.33f, 0f, 0.67f, 1f);
    /**
     * Used only by triggerButtonSvgColorAnimWithTint.
     */
    private Interpolator slowInterpolator = new SpringInterpolator(0.6, 0.0,0, 700f);
    /**
     * Receiver of start and all-done notices; while null, notifyAnimationStart only logs an error
     * and checkAllAnimationDone never calls back.
     */
    private CardAnimEndListener animationEndListener;



    /**
     * Leaves the log tag at its default value and the end listener null.
     */
    public CardAnimHelper(Context context) {
        runningAnimators = new CopyOnWriteArrayList<>();
        runningSpringAnimations = new ArrayList<>();
        pendingAnimators = new ArrayList<>();
        this.context = context;
    }

    /**
     * Same set-up as the other constructor, except that the entrance id is appended to the log tag
     * so that logs from several helpers can be told apart.
     */
    public CardAnimHelper(Context context, long entranceId) {
        this.runningAnimators = new CopyOnWriteArrayList<>();
        this.runningSpringAnimations = new ArrayList<>();
        this.pendingAnimators = new ArrayList<>();
        this.context = context;
        this.tag += entranceId;
    }

    /**
     * 设置动画监听器
     */
    /** Shows a decoded image in its view and tells the load's callback. */
    public void animateBitmap(ImageView imageView, Bitmap bitmap, ImageLoadCallback callback) {
        imageView.setImageBitmap(bitmap);
        if (callback != null) {
            // No fade is played here; the callback gets the drawable that the ImageView built from
            // the bitmap, through onLoadFinish rather than the onDrawableReady used by the fading
            // paths.
            callback.onLoadFinish(imageView.getDrawable());
        }
    }

    /**
     * Replaces any earlier listener; animations already running report to the new one when they
     * end.
     */
    public void setAnimationEndListener(CardAnimEndListener listener) {
        Logger2.debug(tag, () -> "set common AnimationEndListener.");
        this.animationEndListener = listener;
    }

    /**
     * Treats the text as a number, so the view width is pinned to the measured width of the final
     * text while the digits count up.
     */
    public void setAutoIncrementTextDefault(TextView textView, final TextComponent textData) {
        setAutoIncrementText(textView, textData, true);
    }

    /**
     * Counts a numeric text up to its final value over 400 ms; when no animator can be built, the
     * builder has already written the text and nothing animates. Neither this animator nor the end
     * listener goes into runningAnimators, so the all-done callback does not wait for the count.
     */
    public void setAutoIncrementText(final TextView textView, final TextComponent textData, boolean isNum) {
        if (textView == null) {
            return;
        }
        Logger2.debug(this.tag, () -> "setAutoIncrementAnimator start");
        int width = 0;
        // Any exception while building, such as a layout without params or a number too large to
        // parse as an int, lands in the catch block, which shows the final text with no animation.
        try {
            final ViewGroup.LayoutParams layoutParams = textView.getLayoutParams();
            width = layoutParams.width;
            final ValueAnimator spanAnimator = buildAutoIncrementAnimator(textData, textView, isNum, width);
            if (spanAnimator != null) {
                spanAnimator.setDuration(400);
                spanAnimator.start();
                // Copy of the width before the count; when isNum is set, the end listener writes
                // it back so the pinned width used during counting does not stay.
                final int originWidth = width;
                spanAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // Text that has spans ends on the component's full char sequence so that
                        // the span colours appear; plain text ends on getDisplayTextOf, and an
                        // empty result leaves the last counted value shown.
                        if (!textData.getSpans().isEmpty()) {
                            textView.setText(textData.getCharSequence());
                            Logger2.debugWithData(tag, () -> "spanOdometerAnimator end text", textData.getCharSequence());
                        } else {
                            CharSequence charSequence = getDisplayTextOf(textData);
                            if (!TextUtils.isEmpty(charSequence)) {
                                textView.setText(charSequence);
                            } else {
                                Logger2.debug(tag, () -> "onAnimationEnd value is null");
                            }
                        }
                        if (isNum) {
                            layoutParams.width = originWidth;
                            textView.setLayoutParams(layoutParams);
                        }
                    }
                });
            }
        } catch (Exception e) {
            final CharSequence charSequence = getDisplayTextOf(textData);
            // A width of 0 means the params were never read or the layout width really is 0; only
            // a non-zero width is written back.
            if (width != 0) {
                final ViewGroup.LayoutParams layoutParams2 = textView.getLayoutParams();
                layoutParams2.width = width;
                textView.setLayoutParams(layoutParams2);
            }
            if (!TextUtils.isEmpty(charSequence)) {
                textView.setText(charSequence);
            } else {
                Logger2.debug(tag, () -> "setAutoIncrementAnimator Exception end text = null");
            }
            Logger2.error(tag, "setAutoIncrementAnimator Exception : " + e);
        }
    }

    /**
     * Picks the animation. Spans with at least one odometer span go to buildStepAnimator. Plain
     * text, or else the value, that passes ViewStyleUtils.isPositiveIntegerNoZero goes to
     * createStepAnimator. Every other case writes the text at once and returns null. When the
     * component has no spans, no char sequence and no value, nothing is written and null is
     * returned.
     */
    private ValueAnimator buildAutoIncrementAnimator(final TextComponent textData, final TextView textView, final boolean isNum, final int width) {
        if (!textData.getSpans().isEmpty()) {
            boolean needOdometer = false;
            // The loop doesn't stop early; a single odometer span among many is enough to set the
            // flag.
            for (final Component component : textData.getSpans()) {
                if (!((SpanComponent)component).needsOdometer()) {
                    continue;
                }
                needOdometer = true;
            }
            if (needOdometer) {
                int maxWidth = 0;
                // Measures the final full text only when a number is wanted and the layout had a
                // non-zero width; that measured width is pinned while counting, so shorter
                // intermediate values such as 123 on the way to 128 do not make the view resize.
                if (isNum && width != 0) {
                    maxWidth = (int)textView.getPaint().measureText(textData.getCharSequence().toString());
                }
                return this.buildStepAnimator(textData, textView, maxWidth);
            }
            // Spans with no odometer span are shown at once, without animation.
            textView.setText(textData.getCharSequence());
        } else {
            final CharSequence charSequence = textData.getCharSequence();
            final String value = textData.getValue();
            // The char sequence takes priority over the value; the value is checked only when the
            // char sequence is null.
            if (charSequence != null) {
                if (ViewStyleUtils.isPositiveIntegerNoZero(charSequence.toString())) {
                    int maxWidth2 = 0;
                    if (isNum && width != 0) {
                        maxWidth2 = (int)textView.getPaint().measureText(charSequence.toString());
                    }
                    return this.createStepAnimator(charSequence, textView, maxWidth2);
                }
                textView.setText(charSequence);
            } else if (value != null) {
                if (ViewStyleUtils.isPositiveIntegerNoZero(value)) {
                    int maxWidth3 = 0;
                    if (isNum && width != 0) {
                        maxWidth3 = (int)textView.getPaint().measureText(value);
                    }
                    return this.createStepAnimator(value, textView, maxWidth3);
                }
                textView.setText(value);
            }
        }
        return null;
    }

    /**
     * Counts up to the parsed value over at most the last five steps: "3" runs 0 to 3 and "128"
     * runs 123 to 128. Text that does not parse as an int throws here, and setAutoIncrementText
     * catches it.
     */
    private ValueAnimator createStepAnimator(final CharSequence charSequence, final TextView textView, final int maxWidth) {
        final int max = Integer.parseInt(charSequence.toString());
        ValueAnimator stepAnimator;
        if (max <= 5) {
            stepAnimator = ValueAnimator.ofInt(0, max);
        } else {
            stepAnimator = ValueAnimator.ofInt(max - 5, max);
        }
        // The same params object is changed here and applied again on every frame; its width is
        // replaced only when a non-zero maxWidth was measured.
        final ViewGroup.LayoutParams layoutParams = textView.getLayoutParams();
        if (maxWidth != 0) {
            layoutParams.width = maxWidth;
        }
        stepAnimator.addUpdateListener(animation -> {
            // The params are applied again on each frame before the text, keeping the pinned width
            // while the number changes.
            textView.setLayoutParams(layoutParams);
            textView.setText(animation.getAnimatedValue().toString());
        });
        return stepAnimator;
    }

    /**
     * Finds the first odometer span, noting its index and value; only that span counts, while the
     * other spans keep their text. A span value that does not parse as an int throws, and
     * setAutoIncrementText catches it.
     */
    private ValueAnimator buildStepAnimator(final TextComponent textData, final TextView textView, final int maxWidth) {
        final ViewGroup.LayoutParams layoutParams = textView.getLayoutParams();
        if (maxWidth != 0) {
            layoutParams.width = maxWidth;
        }
        String value = "";
        int position = 0;
        for (int count = 0; count < textData.getSpans().size(); ++count) {
            final SpanComponent spanComponent = (SpanComponent) textData.getSpans().get(count);
            if (spanComponent.needsOdometer()) {
                position = count;
                value = spanComponent.getValue();
                break;
            }
        }
        // Same range rule as createStepAnimator: a span value of 12 counts from 7 to 12, and a
        // value of 4 counts from 0 to 4.
        final int max = Integer.parseInt(value);
        ValueAnimator stepAnimator;
        if (max <= 5) {
            stepAnimator = ValueAnimator.ofInt(0, max);
        } else {
            stepAnimator = ValueAnimator.ofInt(max - 5, max);
        }
        // Effectively-final copy, so the update lambda can capture the index found in the loop.
        final int position2 = position;
        stepAnimator.addUpdateListener(animation -> updateStepText(textView, layoutParams, textData, position2, animation));
        return stepAnimator;
    }

    /**
     * Rebuilds the whole spanned text on every frame. Each span's text goes on the end, and the
     * span at the given index gets the current animated number instead of its value. With spans
     * "+", odometer "12" and "%", the frame with value 9 shows "+9%". A span whose text is null or
     * empty is skipped, and a span whose colour is 0 gets no ColorSpan.
     */
    private void updateStepText(final TextView textView, final ViewGroup.LayoutParams layoutParams, final TextComponent textData, final int position, final ValueAnimator animation) {
        try {
            textView.setLayoutParams(layoutParams);
            final SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
            for (int count = 0; count < textData.getSpans().size(); ++count) {
                final SpanComponent spanComponent = (SpanComponent) textData.getSpans().get(count);
                // Offset where this span's text will start, taken before appending, so that the
                // ColorSpan covers exactly the text just added.
                final int length = spannableStringBuilder.length();
                int length2 = 0;
                if (spanComponent.getValue() != null) {
                    length2 = spanComponent.getValue().length();
                }
                if (position == count) {
                    length2 = animation.getAnimatedValue().toString().length();
                }
                if (length2 == 0) {
                    continue;
                }
                if (position == count) {
                    spannableStringBuilder.append(animation.getAnimatedValue().toString());
                } else {
                    spannableStringBuilder.append(spanComponent.getValue());
                }
                if (spanComponent.getColor() != 0) {
                    spannableStringBuilder.setSpan(new ColorSpan(spanComponent.getColor()), length, length + length2, 17);
                }
            }
            Logger2.verbose(tag, () -> spannableStringBuilder.toString());
            textView.setText(spannableStringBuilder);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the char sequence when it is not null, otherwise the plain value, which may itself
     * be null.
     */
    private CharSequence getDisplayTextOf(final TextComponent textData) {
        final CharSequence charSequence = textData.getCharSequence();
        final String value = textData.getValue();
        if (charSequence != null) {
            return charSequence;
        }
        return value;
    }

    /**
     * Shows a picture component as an image, replacing the Lottie or widget sibling in the same
     * container. A missing ImageView is created first, as a CircleImageView or a plain ImageView,
     * only when a container is given. Immediate mode loads and shows the image at once. Otherwise
     * work happens only when the data changed or the image is hidden, as decided by
     * isViewNotReady. Returns the ImageView used, or null when there is neither a view nor a
     * container.
     */
    public ImageView setDImageData(CardViewParams params) {
        PictureData dImageData = params.getPictureData();
        ViewGroup viewGroup = params.getViewGroup();
        ImageView imageView = params.getImageView();
        int viewWidth = params.getWidth();
        int viewHeight = params.getHeight();
        final ImageComponent info = dImageData.getImageData();
        if (imageView == null) {
            if (viewGroup == null) {
                Logger2.error(tag, "UNEXPECTED: setDImageData viewGroup is null");
                return null;
            }
            Context context = viewGroup.getContext();
            if (params.isCircle()) {
                imageView = new CircleImageView(context);
            } else {
                imageView = new ImageView(context);
            }

            // Width and height arrive in dp and are converted to pixels for the new view's frame
            // params, with the view centred in the container.
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewStyleUtils.dpToPx(context, viewWidth), ViewStyleUtils.dpToPx(context, viewHeight));
            layoutParams.gravity = Gravity.CENTER;
            imageView.setLayoutParams(layoutParams);
            imageView.setAdjustViewBounds(true);
            // A new view starts GONE, so the first non-immediate update takes the hidden-image
            // branch and fades in.
            imageView.setVisibility(View.GONE);
            viewGroup.addView(imageView);
        }
        if (!TextUtils.isEmpty(dImageData.getImageData().getContentDescription())) {
            imageView.setContentDescription(dImageData.getImageData().getContentDescription());
            imageView.setFocusable(true);
        }
        Context context = imageView.getContext();
        CardEngine engine = params.getEngine();
        LottieAnimationView lottieAnimationView = params.getLottieView();
        LiteWidgetTemplateView widgetTemplateView = params.getWidgetView();
        // Effectively-final copy for the log lambda, since imageView may have been reassigned
        // above.
        ImageView imageView2 = imageView;
        Logger2.debug(tag, () -> "=> set [Image] data; view:" + imageView2);
        // Cancels a tagged show or hide on each of the three views. A hide that is cancelled still
        // ends, with canceled set to true, so its callback restores visibility and does not load
        // the older data.
        cancelRunningAnimation(imageView);
        cancelRunningAnimation(lottieAnimationView);
        cancelRunningAnimation(widgetTemplateView);
        boolean isPrimaryEntrance = params.isPrimaryEntrance();
        // The 3D view gets a rotation only while GallaVel.isRotate3DEnabled is set; otherwise null
        // is passed. Pre-animation support follows the component's isShown.
        if (imageView instanceof Card3DImageView) {
            ((Card3DImageView) imageView).setRotateDirection(GallaVel.isRotate3DEnabled ? info.getRotate() : null);
            ((Card3DImageView) imageView).setSupportPreAnimation(dImageData.getImageData().isShown());
        }
        // Immediate mode skips every fade and makes the image visible with its new data.
        if (params.isImmediate()) {
            ViewDataUtils.setImageByDataOpt(context, engine, imageView, info, isPrimaryEntrance, ViewStyleUtils.dpToPx(context, viewWidth), ViewStyleUtils.dpToPx(context, viewHeight));
            imageView.setVisibility(View.VISIBLE);
        } else if (isViewNotReady(imageView, dImageData.getImageData(), engine)) {
            // The image is already on screen, so no sibling has to be hidden and only the image
            // itself changes.
            if (imageView.getVisibility() == View.VISIBLE) {
                // A resource URI is swapped in place with no fade; so is a 3D view while 3D
                // rotation is enabled.
                if (ViewDataUtils.isResourceUri(info.getValue())) {
                    ViewDataUtils.setImageByDataOpt(context, engine, imageView, info, isPrimaryEntrance, ViewStyleUtils.dpToPx(context, viewWidth), ViewStyleUtils.dpToPx(context, viewHeight));
                    imageView.setVisibility(View.VISIBLE);
                } else if ((imageView instanceof Card3DImageView) && GallaVel.isRotate3DEnabled) {
                    ViewDataUtils.setImageByDataOpt(context, engine, imageView, info, isPrimaryEntrance, ViewStyleUtils.dpToPx(context, viewWidth), ViewStyleUtils.dpToPx(context, viewHeight));
                } else {
                    // Other visible images go through doAnimationFromType with "normal", which
                    // fades the image out, loads the data and fades it in again.
                    doAnimationFromType(imageView, engine, View.VISIBLE, "normal", info);
                }
            } else {
                final ImageView image = imageView;
                // Runs after a visible sibling has faded out. On a normal end it loads the image
                // and fades it in; on a cancelled end it only makes the image visible again at
                // full alpha.
                AnimationCallback imgAnimationListener = new AnimationCallback() {
                    @Override
                    public void onEndCanceled(boolean canceled) {
                        Logger2.debug(tag, () -> "set image data, on animation end, canceled:" + canceled + "; view:" + image);
                        if (!canceled) {
                            ViewDataUtils.setImageByDataOpt(context, engine, image, info, isPrimaryEntrance, ViewStyleUtils.dpToPx(context, viewWidth), ViewStyleUtils.dpToPx(context, viewHeight));
                            doShowAnimation(image);
                        } else {
                            image.setAlpha(1f);
                            image.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onEnd() {

                    }
                };
                // hideVisibleViews returns false when neither sibling was visible; then there is
                // nothing to wait for, and the image is loaded and faded in at once.
                if (!hideVisibleViews(imgAnimationListener, lottieAnimationView, widgetTemplateView)) {
                    final float widthPx = ViewStyleUtils.dpToPx(context, viewWidth);
                    final float heightPx = ViewStyleUtils.dpToPx(context, viewHeight);
                    ViewDataUtils.setImageByDataOpt(context, engine, imageView, info, isPrimaryEntrance,
                            widthPx, heightPx);
                    doShowAnimation(imageView);
                }
            }
        }
        return imageView;
    }

    /**
     * Lottie version of setDImageData, with the same creation, cancelling and sibling hand-off.
     * Two differences: immediate mode also stores the component's describe() under
     * IdRes.lottieCompareKey, and when CompareHelper.isTextChanged is false the data is set and
     * the view shown with no fade at all. Returns the view, or null when there is neither a view
     * nor a container.
     */
    public LottieAnimationView setDLottieData(CardViewParams params) {
        PictureData dLottieData = params.getPictureData();
        LottieAnimationView animationView = params.getLottieView();
        ViewGroup viewGroup = params.getViewGroup();
        int viewWidth = params.getWidth();
        int viewHeight = params.getHeight();
        final LottieComponent lottieComponent = dLottieData.getLottieData();
        if (animationView == null) {
            if (viewGroup == null) {
                Logger2.error(tag, "UNEXPECTED: setDImageData viewGroup is null");
                return null;
            }
            Context context = viewGroup.getContext();
            animationView = new LottieAnimationView(context);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewStyleUtils.dpToPx(context, viewWidth), ViewStyleUtils.dpToPx(context, viewHeight));
            layoutParams.gravity = Gravity.CENTER;
            animationView.setLayoutParams(layoutParams);
            animationView.setVisibility(View.GONE);
            viewGroup.addView(animationView);
        }
        if (!TextUtils.isEmpty(lottieComponent.getContentDescription())) {
            animationView.setContentDescription(lottieComponent.getContentDescription());
            animationView.setFocusable(true);
        }

        CardEngine engine = params.getEngine();
        ImageView imageView = params.getImageView();
        LiteWidgetTemplateView widgetTemplateView = params.getWidgetView();
        LottieAnimationView lottieAnimationView2 = animationView;
        Logger2.debug(tag, () -> "=> setDLottieData view:" + lottieAnimationView2 + " isShown: " + lottieAnimationView2.isShown() + " getVisibility:" + lottieAnimationView2.getVisibility());
        cancelRunningAnimation(imageView);
        cancelRunningAnimation(animationView);
        cancelRunningAnimation(widgetTemplateView);
        if (params.isImmediate()) {
            LottieUtils.setLottieData(engine, animationView, lottieComponent);
            CompareHelper.setStringTag(animationView, IdRes.lottieCompareKey, lottieComponent.describe());
            animationView.setVisibility(View.VISIBLE);
        } else if (isViewNotReady(animationView, lottieComponent, engine)) {
            // Only a change reported by CompareHelper.isTextChanged animates; otherwise the branch
            // further down sets the data and shows the view straight away.
            if (CompareHelper.isTextChanged(animationView, lottieComponent)) {
                if (animationView.getVisibility() == View.VISIBLE) {
                    doAnimationFromType(animationView, engine, View.VISIBLE, "normal", lottieComponent);
                } else {
                    final LottieAnimationView lottieAnimationView3 = animationView;
                    // Runs after a visible sibling has faded out. Unlike the image path, the
                    // Lottie data is set after the show starts or visibility is restored, and it
                    // is set whether or not the hide was cancelled.
                    AnimationCallback lottieAnimationListener = new AnimationCallback() {
                        @Override
                        public void onEndCanceled(boolean canceled) {
                            Logger2.debug(tag, () -> "set lottie data, on animation end, canceled:" + canceled + "; view:" + lottieAnimationView3);
                            if (!canceled) {
                                doShowAnimation(lottieAnimationView3);
                            } else {
                                lottieAnimationView3.setAlpha(1f);
                                lottieAnimationView3.setVisibility(View.VISIBLE);
                            }
                            LottieUtils.setLottieData(engine, lottieAnimationView3, lottieComponent);
                        }

                        @Override
                        public void onEnd() {

                        }
                    };
                    // With no sibling visible, the view is filled and shown without any fade-in.
                    if (!hideVisibleViews(lottieAnimationListener, imageView, widgetTemplateView)) {
                        LottieUtils.setLottieData(engine, animationView, lottieComponent);
                        animationView.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                LottieUtils.setLottieData(engine, animationView, lottieComponent);
                animationView.setVisibility(View.VISIBLE);
            }
        }
        return animationView;
    }

    /**
     * Widget version of the same switch. A visible widget is updated in place with no fade. A
     * hidden widget waits for visible siblings to fade out, then updates and fades in. With no
     * sibling visible, it updates and shows at once. isImmediate is passed to updateWidget, so
     * only the immediate path marks the data as a first load.
     */
    public LiteWidgetTemplateView setDWidgetData(CardViewParams params) {
        final PictureData dWidgetData = params.getPictureData();
        final WidgetComponent info = dWidgetData.getWidgetData();
        LiteWidgetTemplateView widgetTemplateView = params.getWidgetView();
        if (widgetTemplateView == null) {
            if (params.getViewGroup() == null) {
                Logger2.error(tag, "UNEXPECTED: setDWidgetData viewGroup is null");
                return null;
            }
            // 若第一次创建
            widgetTemplateView = createWidgetView(params);
        }
        if (!TextUtils.isEmpty(info.getContentDescription())) {
            widgetTemplateView.setContentDescription(info.getContentDescription());
            widgetTemplateView.setFocusable(true);
        }
        CardEngine engine = params.getEngine();
        ImageView imageView = params.getImageView();
        LottieAnimationView lottieAnimationView = params.getLottieView();
        LiteWidgetTemplateView resultWidgetView = widgetTemplateView;
        Logger2.debug(tag, () -> "=> set [Widget] data; view:" + resultWidgetView);
        cancelRunningAnimation(imageView);
        cancelRunningAnimation(lottieAnimationView);
        cancelRunningAnimation(resultWidgetView);
        boolean isImmediate = params.isImmediate();
        if (isImmediate) {
            updateWidget(info, widgetTemplateView, engine, isImmediate);
            widgetTemplateView.setVisibility(View.VISIBLE);
        } else if (isViewNotReady(widgetTemplateView, info, engine)) {
            if (widgetTemplateView.getVisibility() == View.VISIBLE) {
                updateWidget(info, widgetTemplateView, engine, isImmediate);
            } else {
                final LiteWidgetTemplateView lottieAnimationView4 = widgetTemplateView;
                // On a normal end, the widget is updated and faded in; a cancelled hide only
                // restores its alpha and visibility, leaving the older data shown.
                AnimationCallback widgetAnimationListener = new AnimationCallback() {
                    @Override
                    public void onEndCanceled(boolean canceled) {
                        Logger2.debug(tag, () -> "set lottie data, on animation end, canceled:" + canceled + "; view:" + lottieAnimationView4);
                        if (!canceled) {
                            updateWidget(info, lottieAnimationView4, engine, isImmediate);
                            doShowAnimation(lottieAnimationView4);
                        } else {
                            lottieAnimationView4.setAlpha(1f);
                            lottieAnimationView4.setVisibility(View.VISIBLE);
                        }

                    }

                    @Override
                    public void onEnd() {

                    }
                };
                if (!hideVisibleViews(widgetAnimationListener, imageView, lottieAnimationView)) {
                    updateWidget(info, widgetTemplateView, engine, isImmediate);
                    widgetTemplateView.setVisibility(View.VISIBLE);
                }
            }
        }
        return widgetTemplateView;
    }

    /**
     * Wraps the single component in a SparseArray under key 0, marks whether it is a first load,
     * and attaches the engine before the data is pushed into the view.
     */
    public void updateWidget(WidgetComponent info, LiteWidgetTemplateView widgetTemplateView, CardEngine engine, boolean isImmediate) {
        SparseArray<Component> widgetData = new SparseArray<>();
        info.setFirstLoad(isImmediate);
        widgetData.put(0, info);
        widgetTemplateView.attachEngine(engine);
        widgetTemplateView.updateData(widgetData);
    }

    /**
     * Builds the widget view with the dp sizes and this helper, centres it in the container,
     * starts it GONE and adds it. The container must be non-null; setDWidgetData checks that
     * before calling.
     */
    private LiteWidgetTemplateView createWidgetView(CardViewParams params) {
        int viewWidth = params.getWidth();
        int viewHeight = params.getHeight();
        ViewGroup viewGroup = params.getViewGroup();
        Context context = viewGroup.getContext();
        LiteWidgetTemplateView widgetTemplateView = new LiteWidgetTemplateView(context, viewWidth, viewHeight, params.getWidgetInfo(), this);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewStyleUtils.dpToPx(context, viewWidth), ViewStyleUtils.dpToPx(context, viewHeight));
        layoutParams.gravity = Gravity.CENTER;
        widgetTemplateView.setLayoutParams(layoutParams);
        widgetTemplateView.setVisibility(View.GONE);
        viewGroup.addView(widgetTemplateView);
        return widgetTemplateView;
    }

    private boolean isViewNotReady(View view, Component component, CardEngine engine) {
        // True when the data changed or the view is not visible. Unchanged data on a view that
        // is already visible fails this test, so the non-immediate branches then do nothing.
        return !CompareHelper.isDataUnchanged(view, component, engine) || view.getVisibility() != View.VISIBLE;
    }

    /**
     * Fades out every non-null visible view, and each one fades with the same callback. Both
     * siblings visible means two hides, and so two callbacks. Returns whether any hide was
     * started.
     */
    private boolean hideVisibleViews(AnimationCallback animCallback, View... views) {
        boolean animPlaying = false;
        for (View view : views) {
            if (view != null && view.getVisibility() == View.VISIBLE) {
                hideWithFade(view, animCallback);
                animPlaying = true;
            }
        }
        return animPlaying;
    }

    /**
     * Alpha-only switch: "out" fades 1 to 0, and any other type fades 0 to 1. Normal speed takes
     * 300 ms on bounceInterpolator; fast takes 350 ms in or 150 ms out on switchInterpolator. The
     * listener must be non-null, since onEnd is called when the set ends, and a cancel also
     * reaches that end callback. The set is not stored in the view tag, so cancelRunningAnimation
     * cannot find it.
     */
    public AnimatorSet switchAnimation(View view, AnimationCallback listener, long delay, String type, boolean isFast) {
        if (view == null) {
            Logger2.error(tag, "view is null or invisible, won't do switch");
            return null;
        }

        BaseInterpolator interpolator = bounceInterpolator;
        long duration = 300;
        if (isFast) {
            interpolator = switchInterpolator;
            duration = 350;
        }

        float startValue = 0;
        float endValue = 1;
        if (TextUtils.equals(type, "out")) {
            startValue = 1;
            endValue = 0;
            if (isFast) {
                duration = 150;
            }
        }

        // The start alpha is applied at once, so during the start delay the view already sits at
        // its starting opacity.
        view.setAlpha(startValue);
        ObjectAnimator fadeAnim = ObjectAnimator.ofFloat(view, "alpha", startValue, endValue);
        fadeAnim.setDuration(duration);

        AnimatorSet set = new AnimatorSet();
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                listener.onEnd();
                runningAnimators.remove(set);
                checkAllAnimationDone();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
            }
        });
        set.setInterpolator(interpolator);
        set.setStartDelay(delay);
        set.play(fadeAnim);
        runningAnimators.add(set);
        notifyAnimationStart();
        set.start();
        return set;
    }

    /**
     * Shared fade-out. A null or GONE view returns early and the listener is never called, which
     * would stall a chain waiting on it. The fade always starts from alpha 1. On end, onHideEnd
     * hides the view, resets alpha and scale, and calls the listener. The set is tagged on the
     * view so cancelRunningAnimation can stop it.
     */
    private void hideWithInterpolator(View view,
                                      AnimationCallback listener,
                                      long duration,
                                      TimeInterpolator interpolator,
                                      AnimatorSet set) {
        if (view == null || view.getVisibility() == View.GONE) {
            Logger2.error(tag, "view is null or invisible, won't do hideAnimation");
            return;
        }

        // Stops any legacy view Animation, which would otherwise also drive the view while the
        // property animator runs.
        view.clearAnimation();

        ObjectAnimator fadeOut = ObjectAnimator.ofFloat(view, "alpha", 1f, 0);
        if (set == null) {
            set = new AnimatorSet();
        }
        final AnimatorSet finalSet = set;
        // One-element array, because the anonymous listener cannot assign a captured local; the
        // cancel callback sets it before the end callback reads it.
        final Boolean[] isCanceled = {false};
        finalSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                onHideFinished(CardAnimHelper.this, view, finalSet, isCanceled[0], listener);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                isCanceled[0] = true;
            }
        });
        finalSet.play(fadeOut);
        finalSet.setDuration(duration);
        finalSet.setInterpolator(interpolator);
        Logger2.debug(tag, () -> "hideAnimation: start; view:" + view);
        finalSet.start();
        // The tag is set after start(); a later setDImageData, setDLottieData or setDWidgetData
        // looks it up to cancel this hide.
        view.setTag(IdRes.runningAnimator, finalSet);
        runningAnimators.add(finalSet);
        notifyAnimationStart();
    }

    /**
     * 200 ms hide into the caller's set, using defaultInterpolator; a null set makes a new one.
     */
    public void hideWithSet(View view, AnimatorSet set, AnimationCallback listener) {
        hideWithInterpolator(view, listener, 200, defaultInterpolator, set);
    }

    /**
     * Hide with no callback; at its end, onHideEnd runs the all-done check instead of a listener.
     */
    public void hideNormal(View view) {
        hideWithFade(view, null);
    }

    /**
     * 200 ms fade-out on defaultInterpolator, calling the listener when the view is GONE.
     */
    public void hideWithFade(View view, AnimationCallback listener) {
        hideWithInterpolator(view, listener, 200, defaultInterpolator, null);
    }

    /**
     * Longer 300 ms hide on bounceInterpolator.
     */
    public void hideWithCallback(View view, AnimationCallback listener) {
        hideWithInterpolator(view, listener, 300, bounceInterpolator, null);
    }

    /**
     * Swaps text by sliding: it moves down by 85% of the view height over 300 ms, swaps the text
     * at that point, then slides back up over 450 ms. A view 40 px tall moves 34 px. A view that
     * is not shown gets the text at once with no animation.
     */
    private void slideTitleText(final TextView textView, final CharSequence noContentMsg) {
        if (!textView.isShown()) {
            textView.setText(noContentMsg);
            return;
        }
        textView.clearAnimation();
        ObjectAnimator slideOutUpOut = ObjectAnimator.ofFloat(textView, "translationY", 0, textView.getHeight() * 0.85f);
        slideOutUpOut.setDuration(300);
        slideOutUpOut.setInterpolator(new CurveInterpolator(0.3f, 0f, 0.1f, 1));

        ObjectAnimator slideInUpIn = ObjectAnimator.ofFloat(textView, "translationY", textView.getHeight() * 0.85f, 0);
        slideInUpIn.setDuration(450);
        slideInUpIn.setInterpolator(new CurveInterpolator(0f, 0f, 0.1f, 1));

        // While sliding out, a SimpleMarqueeView is flagged as animating; the flag is cleared when
        // the text is swapped.
        slideOutUpOut.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(final Animator animation) {
                super.onAnimationEnd(animation);
                Logger2.debugWithData(tag, () -> "mainTitleAnimation onAnimationEnd value", noContentMsg);
                textView.setText(noContentMsg);
                if (textView instanceof SimpleMarqueeView) {
                    ((SimpleMarqueeView) textView).setAnimPlaying(false);
                }
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                textView.setVisibility(View.VISIBLE);
                if (textView instanceof SimpleMarqueeView) {
                    ((SimpleMarqueeView) textView).setAnimPlaying(true);
                }
            }
        });

        final AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(slideOutUpOut).before(slideInUpIn);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                runningAnimators.remove(animatorSet);
                checkAllAnimationDone();
            }

            // A cancel jumps to the end state: new text, no offset. The set is removed here and
            // again in the end callback that a cancel also triggers.
            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                textView.setText(noContentMsg);
                textView.setTranslationY(0);
                if (textView instanceof SimpleMarqueeView) {
                    ((SimpleMarqueeView) textView).setAnimPlaying(true);
                }
                runningAnimators.remove(animatorSet);
                checkAllAnimationDone();
                Logger2.debugWithData(tag, () -> "mainTitleAnimation animatorSet onAnimationCancel value", noContentMsg);
            }
        });
        runningAnimators.add(animatorSet);
        animatorSet.start();
        notifyAnimationStart();
    }

    /**
     * 淡入淡出的动效效果
     *
     */
    private void fadeSwapText(final TextView textView, final CharSequence noContentMsg) {
        // Swaps text by fading. A view that was GONE is made visible, gets the text at once and
        // fades from 0.2 to 1 in 150 ms. Any other view dims from 1 to 0.2, swaps the text, then
        // brightens back, 300 ms in all.
        if (textView == null) {
            return;
        }
        // Visibility is read before it is forced to VISIBLE, because the choice between the two
        // plays further down depends on the earlier state.
        int visibility = textView.getVisibility();
        textView.clearAnimation();
        textView.setVisibility(View.VISIBLE);
        ObjectAnimator fadeInIn = ObjectAnimator.ofFloat(textView, "alpha", 0.2f, 1);
        fadeInIn.setDuration(150);
        fadeInIn.setInterpolator(new CurveInterpolator());
        ObjectAnimator fadeInOut = ObjectAnimator.ofFloat(textView, "alpha", 1, 0.2f);
        fadeInOut.setDuration(150);
        fadeInOut.setInterpolator(new CurveInterpolator());

        fadeInOut.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(final Animator animation) {
                super.onAnimationEnd(animation);
                Logger2.debugWithData(tag, () -> "subTitleShowAnimation onAnimationEnd text", noContentMsg);
                textView.setText(noContentMsg);
                if (textView instanceof SimpleMarqueeView) {
                    ((SimpleMarqueeView) textView).setAnimPlaying(false);
                }
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);

                if (textView instanceof SimpleMarqueeView) {
                    ((SimpleMarqueeView) textView).setAnimPlaying(true);
                }
            }
        });


        final AnimatorSet animatorSet = new AnimatorSet();
        if (visibility == View.GONE) {
            animatorSet.play(fadeInIn);
            // Going from GONE, there is no old text to fade out, so the new text is set before the
            // single fade-in plays.
            textView.setText(noContentMsg);
        } else {
            animatorSet.play(fadeInOut).before(fadeInIn);
        }
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                runningAnimators.remove(animatorSet);
                checkAllAnimationDone();
            }
        });
        animatorSet.start();
        runningAnimators.add(animatorSet);
        notifyAnimationStart();
    }

    /**
     * 200 ms fade-in into the caller's set, using defaultInterpolator; a null set makes a new one.
     */
    public void doShowAnimationWithSet(View view, AnimatorSet set) {
        doShowAnimation(view, 200, defaultInterpolator, set);
    }

    /**
     * Standard 200 ms fade-in on defaultInterpolator.
     */
    public void doShowAnimation(View view) {
        doShowAnimation(view, 200, defaultInterpolator, null);
    }

    /**
     * 耗时相对较长（300ms）的入场类型动画
     *
     */
    public void doShowAnimationSlow(View view) {
        // Uses bounceInterpolator for this longer fade-in.
        doShowAnimation(view, 300, bounceInterpolator, null);
    }

    /**
     * Fades a view from 0 to 1 after setting alpha to 0 and making it VISIBLE. When the set ends,
     * resetViewAfterShow forces alpha and scale to 1 and runs the done check; a cancel also ends
     * the set, so even a cancelled show ends fully opaque. The set is tagged on the view so the
     * next data update can cancel it.
     */
    private void doShowAnimation(View view, long duration, TimeInterpolator interpolator, AnimatorSet set) {
        if (view == null) {
            Logger2.error(tag, "doShowAnimation: view is null");
            return;
        }
        final ObjectAnimator animator = ObjectAnimator.ofFloat(view, "alpha", 0, 1);

        if (set == null) {
            set = new AnimatorSet();
        }

        final AnimatorSet finalSet = set;
        finalSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                onShowFinished(CardAnimHelper.this, view, finalSet);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
            }
        });
        view.setAlpha(initialAlpha);
        view.setVisibility(View.VISIBLE);

        finalSet.play(animator);
        finalSet.setDuration(duration);
        finalSet.setInterpolator(interpolator);
        Logger2.debug(tag, () -> "doShowAnimation: start; view:" + view);
        finalSet.start();
        view.setTag(IdRes.runningAnimator, finalSet);
        runningAnimators.add(finalSet);
        notifyAnimationStart();
    }

    /**
     * Sets final values directly rather than relying on the animator's last frame, then removes
     * the set and checks whether the card's animations are all done.
     */
    private void resetViewAfterShow(View view, AnimatorSet set) {
        view.setAlpha(1f);
        view.setScaleX(initialScale);
        view.setScaleY(initialScale);
        Logger2.debug(tag, () -> "doShowAnimation: end; view:" + view);
        runningAnimators.remove(set);
        checkAllAnimationDone();
    }



    /**
     * Only finds animators stored under IdRes.runningAnimator, which means those from
     * doShowAnimation and hideWithInterpolator; a tagged animator that is no longer running is
     * left alone.
     */
    private void cancelRunningAnimation(View view) {
        if (view == null) {
            return;
        }
        Object animTag = view.getTag(IdRes.runningAnimator);
        if (animTag instanceof Animator) {
            final Animator showAnim = (Animator)animTag;
            if (showAnim.isRunning()) {
                Logger2.debug(tag, () -> "cancel animation; view:" + view);
                showAnim.cancel();
            }
        }
    }

    /**
     * end() moves each set to its final values and fires its end listeners, which remove the set
     * from the list and may start follow-on shows. Spring animations from changeHeight are not
     * touched.
     */
    public void cancelAll() {
        Logger2.debug(tag, () -> "clearAnimation");
        for (final AnimatorSet set : runningAnimators) {
            set.end();
        }
    }

    /**
     * Same as doAnimationFromTypeWithCallback with no callback.
     */
    public void doAnimationFromType(final View view, final CardEngine engine, final int viewStatus, final String animType, final Component info) {
        doAnimationFromTypeWithCallback(view, engine, viewStatus, animType, info, null);
    }

    /**
     * Passes width and height as 0, so updateView takes the size from the view's layout params.
     */
    public void doAnimationFromTypeWithCallback(final View view, final CardEngine engine, final int viewStatus, final String animType, final Component info, final AnimationCallback2 animCallback) {
        doAnimationFromTypeAt(view, engine, viewStatus, animType, info, animCallback, 0, 0);
    }

    /**
     * Text views go to doTextAnimByType with the text, the play flag ("update" when info is null)
     * and the first voice text; info must then be a TextComponent. Other views act only for GONE
     * or VISIBLE. A SecondaryWidgetTemplateView just has its visibility set. GONE with "normal"
     * fades out. VISIBLE with "normal" either updates and fades in a GONE view, or goes through
     * hideAnimation. Any other combination does nothing.
     */
    public void doAnimationFromTypeAt(final View view, final CardEngine engine, final int viewStatus, final String animType, final Component info, final AnimationCallback2 animCallback, final int width, final int height) {
        if (view == null) {
            Logger2.error(tag, "doAnimationFromType: view is null, return");
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = null;
            String waveOrBounce = "update";
            String useVoiceText = null;
            if (info != null) {
                TextComponent textData = (TextComponent) info;
                text = textData.getCharSequence();
                final String value = textData.getValue();
                // An empty char sequence falls back to the plain value, so a component that only
                // has a value still shows text.
                if (TextUtils.isEmpty(text)) {
                    text = value;
                }
                waveOrBounce = textData.getPlay();
                if (textData.getUseVoiceTexts() != null && !textData.getUseVoiceTexts().isEmpty()) {
                    useVoiceText = textData.getUseVoiceTexts().get(0);
                }
            }
            final CharSequence finalText = text;
            final String finalAnim = waveOrBounce;
            final String finalUseVoiceText = useVoiceText;
            Logger2.debug(tag, () -> "notifyCanStartPreAnimation TextView doAnimationFromType");
            doTextAnimByType(view, viewStatus, animType, finalText, finalAnim, finalUseVoiceText, engine);
            return;
        }
        Logger2.debugWithData(tag, () -> "doAnimationFromType, status: " + viewStatus + ", type: " + animType + ", component: ", info);
        switch (viewStatus) {
            case View.GONE: {
                if (view instanceof SecondaryWidgetTemplateView) {
                    view.setVisibility(View.GONE);
                    return;
                }
                if (TextUtils.equals(animType, "normal")) {
                    hideNormal(view);
                    return;
                }
                break;
            }
            case View.VISIBLE: {
                if (view instanceof SecondaryWidgetTemplateView) {
                    view.setVisibility(View.VISIBLE);
                    return;
                }
                if (!TextUtils.equals(animType, "normal")) {
                    return;
                }
                // A GONE view has nothing to fade out, so it is updated first and then faded in;
                // INVISIBLE views go through hideAnimation, which also skips the fade-out for
                // them.
                if (view.getVisibility() == View.GONE) {
                    updateView(view, engine, info, new AnimationCallback2() {
                        @Override
                        public void onComplete() {
                            Logger2.debug(tag, () -> "doAnimationFromType updateDataEnd");
                            doShowAnimation(view);
                        }

                        @Override
                        public void onComposition(LottieComposition composition) {
                            if (animCallback != null) {
                                animCallback.onComposition(composition);
                            }
                        }
                    }, width, height);
                } else {
                    hideAnimation(view, engine, info, animCallback, width, height);
                }
            }
        }
    }

    /**
     * Not a bare update: a visible view with a component fades out, is updated and fades in, and
     * otherwise it is updated and faded in, all through fadeInAndOutAnim with new sets.
     */
    public void updateViewNoCallback(View view, CardEngine engine, Component component) {
        fadeInAndOutAnim(view, engine, component, null, null);
    }

    /**
     * Zero sizes make updateView use the view's layout params for image loads.
     */
    public void updateViewWithCallback(View view, CardEngine engine, Component component, AnimationCallback2 animCallback) {
        updateView(view, engine, component, animCallback, 0, 0);
    }

    /**
     * Writes a component into a view by type. ButtonView gets the button data. ImageView takes an
     * image, a button icon or Lottie data. A null component, or a view of any other type, only
     * calls onComplete. Every path but the Lottie one calls onComplete at the end.
     */
    private void updateView(View viewParam, CardEngine engine, Component component, AnimationCallback2 animCallback, int width, int height) {
        if (component != null) {
            Logger2.debug(tag, () -> "updateView");
            if (viewParam instanceof ButtonView) {
                ButtonComponent buttonInfo = (ButtonComponent)component;
                ((ButtonView) viewParam).setButtonDataList(buttonInfo);
            } else if (viewParam instanceof ImageView) {
                if (component instanceof ImageComponent) {
                    Logger2.debug(tag, () -> "updateView: viewSetImage");
                    // Both sizes 0 mean the caller gave none, so the layout params' width and
                    // height are used.
                    if (width == 0 && height == 0) {
                        width = viewParam.getLayoutParams().width;
                        height = viewParam.getLayoutParams().height;
                    }
                    ViewDataUtils.setImageByData(viewParam.getContext(), engine, (ImageView) viewParam, (ImageComponent)component, width, height);
                } else if (component instanceof ButtonComponent) {
                    ButtonComponent info = (ButtonComponent)component;
                    Logger2.debug(tag, () -> "updateView: info=" + info);
                    // The two secondary entrances use the button's base colour, and every other
                    // entrance uses its colour.
                    boolean isSpring = engine.getCardData().cardEntrance == GallaVel.CardEntrance.SecondaryLockScreen
                            || engine.getCardData().cardEntrance == GallaVel.CardEntrance.SecondaryNotification;

                    int imageResColor;
                    if (isSpring) {
                        imageResColor = info.getBaseColor();
                        int secondaryColor = imageResColor;
                        Logger2.debug(tag, () -> "svgColor getSecondaryColor:" + secondaryColor);
                    } else {
                        imageResColor = info.getColor();
                        int color = imageResColor;
                        Logger2.debug(tag, () -> "svgColor getColor:" + color);
                    }

                    // False only for a "capsule" button that has a display icon resource; any
                    // other type, or a capsule with no icon resource, gets true.
                    boolean isNeedWhiteColor = !TextUtils.equals(info.getButtonType(), "capsule") || info.getDisplayIconRes() == null;

                    // A disabled toggle shows its disabled icon, with the on icon as fallback;
                    // when it has no disabled icon, it shows the on icon directly.
                    if (TextUtils.equals(info.getButtonType(), "toggle") && info.isDisabled()) {
                        if (TextUtils.isEmpty(info.getIconDisableRes())) {
                            ViewDataUtils.setImageSimple(viewParam.getContext(), engine, (ImageView) viewParam, component.nodeId, info.getIconOnRes(), isNeedWhiteColor, imageResColor);
                        } else {
                            ViewDataUtils.setImageWithFallbackRes(viewParam.getContext(), engine, (ImageView) viewParam, component.nodeId, info.getIconDisableRes(), isNeedWhiteColor, imageResColor, info.getIconOnRes());
                        }
                    } else {
                        ViewDataUtils.setImageSimple(viewParam.getContext(), engine, (ImageView) viewParam, component.nodeId, info.getDisplayIcon(), isNeedWhiteColor, imageResColor);
                    }
                } else if (component instanceof LottieComponent) {
                    Logger2.debug(tag, () -> "updateView: component instanceof Lottie");
                    if (viewParam instanceof LottieAnimationView) {
                        Logger2.debug(tag, () -> "updateView: setLottieData");
                        LottieUtils.setLottieDataWithCallback(engine, (LottieAnimationView) viewParam, (LottieComponent)component, animCallback);
                    }
                    // Returns before onComplete: the callback was handed to
                    // setLottieDataWithCallback instead, and a non-Lottie ImageView given a Lottie
                    // component gets no callback here.
                    return;
                }
            }
        } else {
            Logger2.debug(tag, () -> "updateView, component is null, do updateDataEnd callback");
        }
        if (animCallback != null) {
            animCallback.onComplete();
        }
    }

    /**
     * A fade-out, update and fade-in cycle rather than a plain hide. A visible view with a
     * component fades out first, and the update and show run when the hide ends. Otherwise the
     * view is updated and faded in at once. Compositions are passed on to the caller's callback in
     * both paths.
     */
    private void hideAnimation(View view, CardEngine engine, Component component, AnimationCallback2 animCallback, int width, int height) {
        if (view == null) {
            Logger2.debug(tag, () -> "fadeOutAndInAnimWithCallBack mShowView == null return");
            return;
        }
        view.clearAnimation();
        Logger2.debug(tag, () -> "fadeOutAndInAnimWithCallBack");
        if (view.getVisibility() == View.VISIBLE && component != null) {
            hideWithFade(view, () -> updateView(view, engine, component, new AnimationCallback2() {
                @Override
                public void onComplete() {
                    doShowAnimation(view);
                }

                @Override
                public void onComposition(LottieComposition composition) {
                    if (animCallback != null) {
                        animCallback.onComposition(composition);
                    }
                }
            }, width, height));
        } else {
            updateView(view, engine, component, new AnimationCallback2() {
                @Override
                public void onComplete() {
                    doShowAnimation(view);
                }

                @Override
                public void onComposition(LottieComposition composition) {
                    if (animCallback != null) {
                        animCallback.onComposition(composition);
                    }
                }
            }, width, height);
        }
    }

    /**
     * Same cycle as hideAnimation, but the hide and show use the caller's sets; null sets make new
     * ones. After the hide, the update goes through fadeOutAndInWithCallback and its
     * FadeOutAndInListener.
     */
    public void fadeInAndOutAnim(final View mShowView, final CardEngine engine, final Component info, final AnimatorSet mHideSet, final AnimatorSet mDetailShowSet) {
        if (mShowView == null) {
            return;
        }
        mShowView.clearAnimation();
        Logger2.debug(tag, () -> "FadeOutAndInAnim");
        if (mShowView.getVisibility() == View.VISIBLE && info != null) {
            hideWithSet(mShowView, mHideSet, () -> fadeOutAndInWithCallback(mShowView, engine, info, mDetailShowSet));
        } else {
            updateViewWithCallback(mShowView, engine, info, new AnimationCallback2() {
                @Override
                public void onComplete() {
                    doShowAnimationWithSet(mShowView, mDetailShowSet);
                }
            });
        }
    }

    /**
     * Two-view hand-off: fades out showView, then fades in mShowView. When showView is null or not
     * visible, the fade-in starts at once.
     */
    public void fadeOutAndInAnim(final View showView, final View mShowView, final AnimatorSet mHideSet, final AnimatorSet mDetailShowSet) {
        if (mShowView == null) {
            return;
        }
        mShowView.clearAnimation();
        Logger2.debug(tag, () -> "FadeDifferentViewOutAndInAnim");
        if (showView != null && showView.getVisibility() == View.VISIBLE) {
            hideWithSet(showView, mHideSet, new AnimationCallback() {
                @Override
                public void onEnd() {
                    doShowAnimationWithSet(mShowView, mDetailShowSet);
                }
            });
        } else {
            doShowAnimationWithSet(mShowView, mDetailShowSet);
        }
    }

    /**
     * Updates the view and passes a FadeOutAndInListener built from this helper, the view and the
     * detail set as the completion callback.
     */
    private void fadeOutAndInWithCallback(final View showView, CardEngine engine, Component info, AnimatorSet detailAnim) {
        updateViewWithCallback(showView, engine, info, new FadeOutAndInListener(this, showView, detailAnim));
    }

    /**
     * Animates a view's height from begin to end with a spring. Equal heights, or a null view,
     * return without calling the listener. listener.onStart runs before the spring starts. An
     * exception during set-up calls listener.onEnd, so the caller is not left waiting.
     */
    public void changeHeight(final View view, int beginHeight, int endHeight, final AnimationCallback listener) {
        if (view == null) {
            return;
        }
        if (beginHeight == endHeight) {
            return;
        }

        try {
            ViewParent viewParent = view.getParent();
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();

            // The spring moves a plain value from 0 toward 1000, and updateHeight maps that to a
            // height; with a damping ratio of 0.6 it overshoots 1000 before settling, so the
            // height briefly passes endHeight.
            final SpringForce spring = new SpringForce(1000f);
            spring.setDampingRatio(0.6f);
            spring.setStiffness(200f);

            // 做高度变化的动画
            final SpringAnimation animation = new SpringAnimation(new FloatValueHolder())
                    .setSpring(spring)
                    .setStartValue(0);

            if (listener != null) {
                listener.onStart();
            }

            animation.addUpdateListener((dynamicAnimation, value, velocity) -> updateHeight(endHeight, beginHeight, layoutParams, view, viewParent, dynamicAnimation, value, velocity));
            animation.addEndListener((dynamicAnimation, canceled, value, velocity) -> onHeightAnimationEnd(animation, listener, layoutParams, view, dynamicAnimation, canceled, value, velocity));
            animation.start();
            // Registered only after start(); checkAllAnimationDone waits until
            // onHeightAnimationEnd takes it out again.
            runningSpringAnimations.add(animation);
            notifyAnimationStart();

        } catch (Exception e) {
            e.printStackTrace();
            Logger2.error(tag, "changeHeightAnimation Exception : " + e);
            if (listener != null) {
                listener.onEnd();
            }
        }
    }

    /**
     * Maps spring progress to pixels: begin 100, end 300 and value 500 give 200; a value of 1100
     * during overshoot gives 320. The same height is copied to the GallaVel parent's image view.
     */
    private static void updateHeight(int endHeight, int startHeight, ViewGroup.LayoutParams layoutParams, View view, ViewParent viewParent, DynamicAnimation dynamicAnimation, float value, float velocity) {
        int height = (int) ((endHeight - startHeight) * (value / 1000f) + startHeight);
        layoutParams.height = height;
        view.setLayoutParams(layoutParams);
        // 更新图片容器高度
        if (viewParent instanceof GallaVel) {
            ImageView imageView = ((GallaVel) viewParent).getImageView();
            if (imageView != null) {
                layoutParams = imageView.getLayoutParams();
                layoutParams.height = height;
                imageView.setLayoutParams(layoutParams);
            }
        } else {
            // The view's parent must be a GallaVel. This throws from inside the spring update
            // callback, which runs outside the try block in changeHeight.
            throw new ClassCastException("viewParent is not GallaVel or is null");
        }
    }

    /**
     * Removes the spring and runs the done check before calling listener.onEnd, then sets the
     * height to WRAP_CONTENT rather than endHeight, so later content changes can resize the view.
     */
    private void onHeightAnimationEnd(SpringAnimation animation, AnimationCallback listener, ViewGroup.LayoutParams layoutParams, View view, DynamicAnimation dynamicAnimation, boolean canceled, float value, float velocity) {
        runningSpringAnimations.remove(animation);
        checkAllAnimationDone();
        if (listener != null) {
            listener.onEnd();
        }
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        view.setLayoutParams(layoutParams);
        Logger2.verbose(tag, () -> "changeHeightAnimation END");
    }

    /**
     * Runs the caller's items together in the caller's set and tracks it. The end listener is
     * added before a set that is still running is ended, so ending it also runs this cleanup.
     */
    public void triggerProgressAnim(final AnimatorSet set, final Collection<Animator> items) {
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                runningAnimators.remove(set);
                Logger2.debug(tag, () -> "triggerProgressAnim  end");
                checkAllAnimationDone();
            }
        });
        if (set.isRunning()) {
            set.end();
        }
        set.playTogether(items);
        set.start();
        runningAnimators.add(set);
        notifyAnimationStart();
    }

    /**
     * Adds a set to the tracked list without calling notifyAnimationStart.
     */
    public void addRunningSet(final AnimatorSet set) {
        runningAnimators.add(set);
    }

    /**
     * Removes a set without running checkAllAnimationDone, so an all-done notice depends on some
     * later check.
     */
    public void removeRunningSet(final AnimatorSet set) {
        runningAnimators.remove(set);
    }

    /**
     * Plays the button's press animation. A cancel (isUp) and a click both play
     * createAnimator(false); a press with no click plays createAnimator(true). A click also makes
     * the layout unclickable and runs the "click" action through the engine, before the animation
     * starts. The set is not tracked in runningAnimators.
     */
    public void triggerButtonPressAnim(View layout, boolean isClick,
                                       boolean isUp, CardEngine engine,
                                       String viewId, int imageIndex,
                                       ButtonPressAnimator buttonAnimator,
                                       JSONObject junior) {
        if (layout == null) {
            Logger2.error(tag, "triggerButtonPressAnim: layout is null, return");
            return;
        }
        final AnimatorSet upAnimatorSet = new AnimatorSet();
        upAnimatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Clickability returns on end or on cancel; a cancel runs both callbacks, which is
                // harmless since both only set it to true.
                if (isClick) {
                    layout.setClickable(true);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                if (isClick) {
                    layout.setClickable(true);
                }
            }
        });

        if (isUp) {
            Logger2.debug(tag, () -> "triggerButtonPressAnim is cancel press.");
            upAnimatorSet.playTogether(buttonAnimator.createAnimator(false));
        } else {
            Logger2.debug(tag, () -> "triggerButtonPressAnim isUpEvent: " + isClick);
            boolean pressed = !isClick;
            upAnimatorSet.playTogether(buttonAnimator.createAnimator(pressed));
        }

        if (isClick) {
            layout.setClickable(false);
            if (engine == null) {
                Logger2.error(tag, "failed to performAction: engine is null");
            } else {
                Logger2.debug(tag, () -> "button perform click, level: " + viewId);
                engine.getCardFrontend().getActionManager().getActionExecutor().execute(engine, viewId, "click", imageIndex, junior);
            }
        }
        Logger2.debug(tag, () -> "start button anim");
        upAnimatorSet.start();
    }

    /**
     * svg图标染色动画
     */
    public void triggerButtonSvgColorAnim(View layout, int oldColor, int newColor) {
        // Animates an SVG icon's tint from oldColor to newColor; an unchanged colour returns
        // without animating.
        if (layout == null) {
            Logger2.error(tag, "triggerButtonSvgColorAnim: layout is null, return");
            return;
        }
        if (oldColor == newColor) {
            Logger2.error(tag, "triggerButtonSvgColorAnim: newColor not change, return");
            return;
        }
        final AnimatorSet colorAnimatorSet = new AnimatorSet();
        colorAnimatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                runningAnimators.remove(colorAnimatorSet);
                checkAllAnimationDone();
            }
        });
        ValueAnimator colorAnimator = ButtonAnimations.createColorAnimator(oldColor, newColor, defaultInterpolator);
        colorAnimator.addUpdateListener(animation ->
                applyColorFilter(layout, animation)
        );
        colorAnimatorSet.playTogether(colorAnimator);
        colorAnimatorSet.start();
        runningAnimators.add(colorAnimatorSet);
        notifyAnimationStart();
    }

    /**
     * Animates a circular background between two colours, drawn over baseColor. There is no check
     * for equal colours, so an equal pair still runs and is tracked.
     */
    public void triggerButtonSvgColorAnimWithTint(View layout, int oldColor, int newColor, int baseColor) {
        if (layout == null) {
            Logger2.error(tag, "triggerButtonSvgColorAnim: layout is null, return");
            return;
        }
        final AnimatorSet colorAnimatorSet = new AnimatorSet();
        colorAnimatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                runningAnimators.remove(colorAnimatorSet);
                checkAllAnimationDone();
            }
        });
        ValueAnimator colorAnimator = ButtonAnimations.createColorAnimator(oldColor, newColor, slowInterpolator);
        colorAnimator.addUpdateListener(animation ->
                applyButtonBackground(layout, baseColor, animation)
        );
        colorAnimatorSet.playTogether(colorAnimator);
        colorAnimatorSet.start();
        runningAnimators.add(colorAnimatorSet);
        notifyAnimationStart();
    }

    /**
     * Animates the text colour of a ButtonView; only a SimpleMarqueeView foreground is recoloured,
     * though the animation still runs and is tracked for any button.
     */
    public void triggerButtonTextColorAnim(ButtonView layout, int oldColor, int newColor) {
        if (layout == null) {
            Logger2.error(tag, "triggerButtonSvgColorAnim: layout is null, return");
            return;
        }
        final AnimatorSet buttonColorAnimSet = new AnimatorSet();
        buttonColorAnimSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                runningAnimators.remove(buttonColorAnimSet);
                checkAllAnimationDone();
            }
        });
        ValueAnimator colorAnimator = ButtonAnimations.createColorAnimator(oldColor, newColor, defaultInterpolator);
        colorAnimator.addUpdateListener(animation -> applyTextColor(layout, animation));
        buttonColorAnimSet.playTogether(colorAnimator);
        buttonColorAnimSet.start();
        runningAnimators.add(buttonColorAnimSet);
        notifyAnimationStart();
    }

    /**
     * A new SRC_IN filter on each frame keeps the shape of the drawn pixels and gives them the
     * animated colour. setLayerPaint only has an effect while the view has a layer type other than
     * none.
     */
    private static void applyColorFilter(View layout, ValueAnimator animation) {
        Paint paint = new Paint();
        ColorFilter colorFilter = new PorterDuffColorFilter((int) animation.getAnimatedValue(), PorterDuff.Mode.SRC_IN);
        paint.setColorFilter(colorFilter);
        if (layout != null) {
            layout.setLayerPaint(paint);
        }
    }

    private static void applyTextColor(ButtonView layout, ValueAnimator animation) {
        if (layout != null && layout.getForegroundView() != null && layout.getForegroundView() instanceof SimpleMarqueeView) {
            ((SimpleMarqueeView) layout.getForegroundView()).setTextColor((int) animation.getAnimatedValue());
        }
    }

    /**
     * Each frame replaces the whole background drawable with a new circle drawable.
     */
    private static void applyButtonBackground(View layout, int baseColor, ValueAnimator animation) {
        if (layout != null) {
            layout.setBackground(ButtonView.createCircleDrawable((int) animation.getAnimatedValue(), baseColor));
        }
    }

    /**
     * oldSize and newSize go through ButtonAnimations.createColorAnimator; each animated int is
     * the second argument to createRoundedBackground, and baseColor converted by dpToPx is the
     * first.
     */
    public void triggerButtonBackgroundAnim(View layout, int oldSize, int newSize, Context context, int baseColor) {
        if (layout == null) {
            Logger2.error(tag, "triggerButtonSvgColorAnim: layout is null, return");
            return;
        }
        final AnimatorSet colorAnimatorSet = new AnimatorSet();
        colorAnimatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                runningAnimators.remove(colorAnimatorSet);
                checkAllAnimationDone();
            }
        });
        ValueAnimator colorAnimator = ButtonAnimations.createColorAnimator(oldSize, newSize, defaultInterpolator);
        colorAnimator.addUpdateListener(animation ->
                applyBackgroundColor(layout, context, baseColor, animation)
        );
        colorAnimatorSet.playTogether(colorAnimator);
        colorAnimatorSet.start();
        runningAnimators.add(colorAnimatorSet);
        notifyAnimationStart();
    }

    private static void applyBackgroundColor(View layout, Context context, int baseColor, ValueAnimator animation) {
        if (layout != null) {
            layout.setBackground(
                    ViewStyleUtils.createRoundedBackground(context,
                            ViewStyleUtils.dpToPx(context, baseColor),
                            (int) animation.getAnimatedValue())
            );
        }
    }

    /**
     * With no engine, both start flags stay true and the play flag is "update".
     */
    public void setTextAnimType(View view, int viewStatus, String animType, CharSequence newData) {
        doTextAnimByType(view, viewStatus, animType, newData, "update", null,null);
    }

    /**
     * Chooses a text effect. For VISIBLE the checks run in order: slide (needs the start flag and
     * non-empty current text), fade, normal, wave (NumberMarqueeTextView, start or pre-start
     * flag), bounce (MarqueeTextView, start flag), else set the text and show. So "slide" on an
     * empty view sets the text directly. For GONE, a type other than "none" fades or hides only
     * while animation is allowed, and any other case just sets the visibility.
     */
    public void doTextAnimByType(final View v, final int viewStatus, String animType, CharSequence value,
                                 String waveOrBounce, String bounceUseVoiceText, CardEngine engine){
        Logger2.verbose(tag, () -> "doTextAnimByType:" + value + ", type:" + animType + ", play:" + waveOrBounce + ", view:" + v);
        if (!(v instanceof TextView)) {
            Logger2.warn(tag, "doTextAnimByType: not TextView");
            return;
        }
        boolean canStartAnimation = true;
        boolean canStartPreAnimation = true;
        if (engine != null) {
            canStartAnimation = engine.getHost().getCanStartAnimation();
            canStartPreAnimation = engine.getHost().getCanStartPreAnimation();
        }
        TextView tv = (TextView) v;
        switch (viewStatus) {
            case View.VISIBLE:
                Logger2.verbose(tag, () -> "doTextAnimByType:VISIBLE");
                if (canStartAnimation && !TextUtils.isEmpty(tv.getText()) && TextUtils.equals(animType, "slide")) {
                    slideTitleText(tv, value);
                } else if (TextUtils.equals(animType, "fade")) {
                    fadeSwapText(tv, value);
                } else if (TextUtils.equals(animType, "normal")) {
                    // Made visible first because hideWithInterpolator returns without calling back
                    // on a GONE view, and then the text would never be set.
                    tv.setVisibility(View.VISIBLE);
                    hideWithFade(tv, () -> setTextThenHide(tv, value));
                } else if ((canStartAnimation || canStartPreAnimation) && TextUtils.equals(animType, "wave") && v instanceof NumberMarqueeTextView) {
                    Logger2.verbose(tag, () -> "doTextAnimByType:TextWaveAnimation");
                    NumberMarqueeTextView marqueeTextView = ((NumberMarqueeTextView) v);
                    // An earlier sweep is ended and cleared before the new text is set, so two
                    // sweeps never run on the view at once.
                    if (marqueeTextView.getValueAnimator() != null) {
                        marqueeTextView.getValueAnimator().end();
                        marqueeTextView.setValueAnimator(null);
                    }
                    // The string "false" suppresses the sweep but still sets the text. Even then,
                    // the earlier animator has already been stopped.
                    if (TextUtils.equals(waveOrBounce, "false")) {
                        Logger2.verbose(tag, () -> "doTextAnimByType: wave paly=false.");
                        tv.setText(value);
                    } else {
                        Logger2.verbose(tag, () -> "notifyCanStartPreAnimation TextWaveAnimation");
                        tv.setText(value); // 先刷新值，再启动动画
                        postWave(marqueeTextView, value);
                    }
                } else if (canStartAnimation && TextUtils.equals(animType, "bounce") && v instanceof MarqueeTextView) {
                    Logger2.verbose(tag, () -> "doTextAnimByType:TextBounceAnimation");
                    MarqueeTextView marqueeTextView = ((MarqueeTextView) v);
                    if (marqueeTextView.getValueAnimator() != null) {
                        marqueeTextView.getValueAnimator().end();
                        marqueeTextView.setValueAnimator(null);
                    }
                    if (TextUtils.equals(waveOrBounce, "false")) {
                        Logger2.verbose(tag, () -> "doTextAnimByType: bounce paly=false.");
                        tv.setText(value);
                    } else {
                        tv.setText(value); // 先刷新值，再启动动画
                        postBounce(marqueeTextView, value);
                    }
                } else {
                    Logger2.verbose(tag, () -> "doTextAnimByType: else");
                    tv.setText(value);
                    v.setVisibility(View.VISIBLE);
                }
                break;
            case View.GONE:
                // Any other type in this branch, such as "wave" or "bounce", does nothing, and the
                // view keeps its current visibility.
                if (!TextUtils.equals(animType, "none") && canStartAnimation) {
                    if (TextUtils.equals(animType, "fade")) {
                        fadeOutView(tv);
                    } else if (TextUtils.equals(animType, "normal")) {
                        hideNormal(v);
                    } else if (TextUtils.equals(animType, "slide")) {
                        fadeOutView(tv);
                    }
                } else {
                    v.setVisibility(viewStatus);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 300 ms fade-out that leaves the view GONE with alpha back at 1, so the view is opaque if it
     * is later shown without a fade. Null or GONE views are ignored.
     */
    private void fadeOutView(final TextView view) {
        if (view == null || view.getVisibility() == View.GONE) {
            return;
        }
        view.clearAnimation();
        ObjectAnimator fadeOut = ObjectAnimator.ofFloat(view, "alpha", 1f, 0f);
        final AnimatorSet set = new AnimatorSet();
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                view.setVisibility(View.GONE);
                view.setAlpha(1f);
                runningAnimators.remove(set);
                checkAllAnimationDone();
            }
        });
        set.setDuration(300);
        set.play(fadeOut);
        set.start();
        runningAnimators.add(set);
        notifyAnimationStart();
    }

    /**
     * Sets the text and then fades the view in; used as the second half of the "normal" text
     * switch.
     */
    private void setTextThenHide(final TextView textView, final CharSequence noContentMsg) {
        textView.setText(noContentMsg);
        doShowAnimation(textView);
    }

    private void postBounce(final MarqueeTextView marqueeTextView, final CharSequence value) {
        // Posted to the view's message queue, so the sweep reads the view's measured size after
        // the current text update has returned.
        marqueeTextView.post(() -> {
            runBounceAnimation(marqueeTextView, value);
        });
    }

    private void postWave(final NumberMarqueeTextView marqueeTextView, final CharSequence value) {
        marqueeTextView.post(() -> {
            runWaveAnimation(marqueeTextView, value);
        });
    }

    /**
     * Sweeps a highlight across the text, but only when the text fits inside the view. Duration is
     * whole seconds with a minimum of one: height 30 and text width 200 give an end of 260,
     * truncated to 0 s and so 1000 ms; an end of 650 gives 2000 ms. The animator is kept on the
     * view and cleared when it ends. It is not tracked by this helper, so cancelAll and the
     * all-done check ignore it.
     */
    private void runBounceAnimation(MarqueeTextView marqueeTextView, CharSequence value) {
        // 获取整个文本的宽度
        float textWidth = marqueeTextView.getPaint().measureText(value.toString());

        // 获取 MarqueeTextView 的宽度
        int viewWidth = marqueeTextView.getMeasuredWidth();
        int viewHeight = marqueeTextView.getMeasuredHeight();
        boolean isOverFlow = viewWidth < textWidth;
        Logger2.debug(tag, () -> "TextBounceAnimation " + isOverFlow + " viewWidth:" + viewWidth + "textWidth:" + textWidth
                + " viewHeight:" + viewHeight + " value:" + value);
        if (isOverFlow) {
            // Overflowing text gets no sweep and no stored animator; the text set earlier stays in
            // place.
            return;
        }

        // 计算高亮块的宽度和衰减范围
        float maxHighlightWidth = viewHeight * 2; // 最大高亮块宽度
        float fadingRange = maxHighlightWidth * 2f / 3; // 衰减范围(渐变过渡部分)

        float startX = 0; // 动画起点
        float endX = textWidth + maxHighlightWidth; // 动画终点
        // 每 300 像素对应 1 秒的动画时长
        int animationDuration = (int) (endX / 300f) * 1000; // 以毫秒为单位

        ValueAnimator valueAnimator = ValueAnimator.ofFloat(startX, endX);
        valueAnimator.setDuration(Math.max(animationDuration, 1000));

        valueAnimator.addUpdateListener(animation -> {
            float progress = (float) animation.getAnimatedValue();
            marqueeTextView.setHighlightPosition(progress, fadingRange);
            marqueeTextView.setFadingRange(maxHighlightWidth, 1);
            marqueeTextView.setExpansionStrength(0.1f);
            // 调整高亮块宽度
            marqueeTextView.setHighlightRange(maxHighlightWidth);
            marqueeTextView.createAnimator();
        });

        valueAnimator.start();
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                marqueeTextView.setValueAnimator(null);
            }
        });
        marqueeTextView.setValueAnimator(valueAnimator);
    }

    /**
     * Same geometry and timing as runBounceAnimation, but each frame goes through changeColor with
     * a fixed highlight colour. Here the update listener is added after start().
     */
    private void runWaveAnimation(NumberMarqueeTextView marqueeTextView, CharSequence value) {
        // 获取整个文本的宽度
        float textWidth = marqueeTextView.getPaint().measureText(value.toString());

        // 获取 MarqueeTextView 的宽度
        int viewWidth = marqueeTextView.getMeasuredWidth();
        int viewHeight = marqueeTextView.getMeasuredHeight();
        boolean isOverFlow = viewWidth < textWidth;
        Logger2.debug(tag, () -> "TextWaveAnimation " + isOverFlow + " viewWidth:" + viewWidth + " textWidth:" + textWidth
                + " viewHeight:" + viewHeight + " value:" + value);
        if (isOverFlow) {
            return;
        }

        // 计算高亮块的宽度和衰减范围
        float maxHighlightWidth = viewHeight * 2; // 最大高亮块宽度
        float fadingRange = maxHighlightWidth * 2f / 3; // 衰减范围(渐变过渡部分)

        float startX = 0; // 动画起点
        float endX = textWidth + maxHighlightWidth; // 动画终点
        // 每 300 像素对应 1 秒的动画时长
        int animationDuration = (int) (endX / 300f) * 1000; // 以毫秒为单位

        ValueAnimator valueAnimator = ValueAnimator.ofFloat(startX, endX);
        valueAnimator.setDuration(Math.max(animationDuration, 1000));
        valueAnimator.start();

        valueAnimator.addUpdateListener(animation -> {
            float progress = (float) animation.getAnimatedValue();
            changeColor(marqueeTextView, progress, fadingRange, maxHighlightWidth, Color.parseColor("#E6FFFFFF"));
        });

        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                marqueeTextView.setValueAnimator(null);
            }
        });
        marqueeTextView.setValueAnimator(valueAnimator);
    }

    /**
     * Sets the timer, highlight position, range and colour, then applies the highlight, on every
     * frame.
     */
    private static void changeColor(NumberMarqueeTextView marqueeTextView, float progress, float fadingRange, float maxHighlightWidth, int highLightColor) {
        marqueeTextView.setBgTimer(1000);
        marqueeTextView.setHighlightPosition(progress, fadingRange);

        // 调整高亮块宽度
        marqueeTextView.setHighlightRange(maxHighlightWidth);
        marqueeTextView.setHighLightColor(highLightColor);
        marqueeTextView.applyHighlight();
    }

    /**
     * Fades one view out over 300 ms and the other in over 300 ms after 100 ms, 400 ms in all; the
     * hidden view ends GONE at alpha 1. showView's visibility is not changed here, and the set is
     * not tracked.
     */
    public void crossFadeViews(final View hideView, final View showView) {
        ObjectAnimator hideAnim = ObjectAnimator.ofFloat(hideView, "alpha", 1f, 0f);
        ValueAnimator showAnim = ObjectAnimator.ofFloat(showView, "alpha", 0f, 1f);
        hideAnim.setDuration(300L);
        showAnim.setDuration(300L);
        showAnim.setStartDelay(100L);
        hideAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                hideView.setVisibility(View.GONE);
                hideView.setAlpha(1f);
            }
        });
        showView.setAlpha(0f);
        final AnimatorSet set = new AnimatorSet();
        set.play(showAnim).with(hideAnim);
        set.start();
    }

    /**
     * Fades several views out together in a single 200 ms set. Null or GONE entries are skipped.
     * When nothing is left, including an empty list, it returns without calling the listener. Each
     * animator is played with no order, so all of them start together.
     */
    public void hideViews(ArrayList<View> views, AnimationCallback listener) {
        if (views.isEmpty()) {
            return;
        }

        Map<View, ValueAnimator> createdViews = new HashMap<>();
        for (int i = 0; i < views.size(); i++) {
            View view = views.get(i);
            if (view == null || view.getVisibility() == View.GONE) {
                Logger2.error(tag, "view is null or invisible, won't do hideAnimation");
                continue;
            }
            view.clearAnimation();
            ObjectAnimator fadeOut = ObjectAnimator.ofFloat(view, "alpha", 1f, 0);
            createdViews.put(view, fadeOut);
        }
        if (createdViews.isEmpty()) {
            return;
        }

        final AnimatorSet set = new AnimatorSet();
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                onHideMapEnd(createdViews, set, listener);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                onHideMapEnd(createdViews, set, listener);
            }
        });

        // play() with no before, after or with starts every fade at the beginning of the set, so
        // the map's iteration order does not matter.
        for (View view : createdViews.keySet()) {
            set.play(createdViews.get(view));
        }
        set.setDuration(200);
        set.setInterpolator(defaultInterpolator);
        set.start();
        Logger2.debug(tag, () -> "hideAnimation: start");
        runningAnimators.add(set);
        notifyAnimationStart();
    }

    /**
     * Scales and fades together over 400 ms: in goes from 0.3 and transparent to 1 and opaque, and
     * "out" does the reverse. Start values are applied at once, so the view waits in that state
     * during the delay. The listener must be non-null, since onEnd is called when the set ends.
     */
    public AnimatorSet scaleSwitch(View view, AnimationCallback listener, long delay, String type) {
        if (view == null) {
            Logger2.error(tag, "view is null or invisible, won't do switch");
            return null;
        }

        float startValue = 0;
        float endValue = 1;
        float startScale = 0.3f;
        float endScale = 1;
        if (TextUtils.equals(type, "out")) {
            startValue = 1;
            endValue = 0;
            startScale = 1;
            endScale = 0.3f;
        }
        view.setAlpha(startValue);
        view.setScaleX(startScale);
        view.setScaleY(startScale);

        ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(view, "scaleX", startScale, endScale);
        ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(view, "scaleY", startScale, endScale);
        ObjectAnimator fadeAnim = ObjectAnimator.ofFloat(view, "alpha", startValue, endValue);

        final AnimatorSet set = new AnimatorSet();
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                listener.onEnd();
                runningAnimators.remove(set);
                checkAllAnimationDone();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
            }
        });

        set.setInterpolator(easeOutInterpolator);
        set.setDuration(400);
        set.setStartDelay(delay);
        set.play(scaleXAnim).with(scaleYAnim).with(fadeAnim);
        runningAnimators.add(set);
        notifyAnimationStart();
        set.start();
        return set;
    }


    /**
     * Called once for each started animation, so the listener may get several start notices before
     * a single all-done notice.
     */
    public void notifyAnimationStart() {
        if (animationEndListener == null) {
            Logger2.error(tag, "animationEndListener is null! cannot notify anim start.");
            return;
        }
        animationEndListener.onAnimationStart();
    }

    /**
     * Checks if all animations of this helper have ended.
     * Call this after an animation is completed.
     */
    public void checkAllAnimationDone() {
        // All three lists must be empty; this can fire more than once per card if new animations
        // start after an earlier all-done notice.
        if (animationEndListener != null &&
                runningAnimators.isEmpty() &&
                runningSpringAnimations.isEmpty() &&
                pendingAnimators.isEmpty()) {
            // Call the listener when all animations are done
            Logger2.debug(tag, () -> "notify all card animation done, do callback");
            animationEndListener.onAnimationEnd();
        } else {
            Logger2.debug(tag, () -> "notify all card animation done but " + animationEndListener
                    + runningAnimators.isEmpty()
                    + runningSpringAnimations.isEmpty()
                    + pendingAnimators.isEmpty());
        }
    }

    /**
     * Swaps a bitmap with a fade. A visible view fades out, then gets the bitmap, and
     * UriFadeListener receives the completion. A hidden view gets the bitmap and fades in at once.
     * A non-ImageView only fades. The image callback is told through onDrawableReady.
     */
    public void fadeUriImageOutAndIn(final View view, final Bitmap bitmap, ImageLoadCallback callback) {
        if (view == null) {
            Logger2.error(tag, "FadeUriImageOutAndInAnim: view is null");
            return;
        }
        view.clearAnimation();
        Logger2.debug(tag, () -> "FadeUriImageOutAndInAnim");
        if (view.getVisibility() == View.VISIBLE) {
            Logger2.debug(tag, () -> "FadeUriImageOutAndInAnim VISIBLE");
            hideWithFade(view, () -> {
                fadeInUriImage(view, bitmap, callback);
            });
        } else {
            Logger2.debug(tag, () -> "FadeUriImageOutAndInAnim GONE");
            if (view instanceof ImageView) {
                ImageView imageView = (ImageView) view;
                imageView.setImageBitmap(bitmap);
                if (callback != null) {
                    callback.onDrawableReady(imageView.getDrawable());
                }
            }
            //打开动画，显示图片
            doShowAnimation(view);
        }
    }

    /**
     * Order: the bitmap first, then the image-load callback with the new drawable, then the
     * completion callback; the completion callback runs even when the view is not an ImageView.
     */
    private void setBitmapAndNotify(View view, Bitmap bitmap, AnimationCallback2 callback, ImageLoadCallback imgLoadCallback) {
        if (view instanceof ImageView) {
            ImageView imageView = (ImageView) view;
            imageView.setImageBitmap(bitmap);
            if (imgLoadCallback != null) {
                imgLoadCallback.onDrawableReady(imageView.getDrawable());
            }
        }

        if (callback != null) {
            callback.onComplete();
        }
    }

    /**
     * 消失后，引入淡入动画
     *
     */
    private void fadeInUriImage(View view, Bitmap bitmap, ImageLoadCallback callback) {
        // UriFadeListener, built from this helper and the view, is what receives the completion
        // once the bitmap is in place.
        setBitmapAndNotify(view, bitmap, new UriFadeListener(this, view), callback);
    }

    /**
     * Leaves the view GONE but back at alpha 1 and scale 1, so the next show starts from a known
     * state. With a listener, onEnd and then onEndCanceled run and no done check is made here; the
     * follow-on animation's own end check covers that. Without a listener, the check runs now.
     */
    private void onHideEnd(final View view, final AnimatorSet set, boolean isCanceled, AnimationCallback listener) {
        view.setAlpha(1f);
        view.setVisibility(View.GONE);
        view.setScaleX(1f);
        view.setScaleY(1f);
        runningAnimators.remove(set);
        if (listener != null) {
            Logger2.debug(tag, () -> "hideAnimation: end, do callback; view:" + view);
            listener.onEnd();
            listener.onEndCanceled(isCanceled);
        } else {
            Logger2.debug(tag, () -> "hideAnimation: end; view:" + view);
            checkAllAnimationDone();
        }
    }

    /**
     * Same reset as onHideEnd for every faded view, but the listener only gets onEnd, with no
     * cancelled flag.
     */
    private void onHideMapEnd(Map<View, ValueAnimator> views, AnimatorSet set, AnimationCallback listener) {
        for (View view : views.keySet()) {
            view.setAlpha(1f);
            view.setVisibility(View.GONE);
            view.setScaleX(1f);
            view.setScaleY(1f);
        }
        runningAnimators.remove(set);
        if (listener != null) {
            Logger2.debug(tag, () -> "hideAnimation: end, do callback");
            listener.onEnd();
        } else {
            Logger2.debug(tag, () -> "hideAnimation: end");
            checkAllAnimationDone();
        }
    }

    /**
     * Static bridge that lets the anonymous listener in doShowAnimation call the private reset on
     * the helper instance.
     */
    private static void onShowFinished(CardAnimHelper helper, View view, AnimatorSet set) {
        helper.resetViewAfterShow(view, set);
    }

    /**
     * Static bridge from the hide listener to onHideEnd, passing the cancelled flag collected by
     * that listener.
     */
    private static void onHideFinished(CardAnimHelper helper, View view, AnimatorSet set, boolean canceled, AnimationCallback listener) {
        helper.onHideEnd(view, set, canceled, listener);
    }
}
