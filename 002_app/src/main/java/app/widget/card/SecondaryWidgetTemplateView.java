/*
 * Draws a small circular widget: a 50dp centred container holding an optional ring (progress,
 * gauge or plate) behind a vertical column with top, middle and bottom slots and an optional
 * min/max row. updateData takes the first "widget" component from the incoming map and works in a
 * fixed order: it applies colours, creates the container and column if they are missing, sizes the
 * slots, draws the ring, then fills each slot with text, an image or a lottie view. Each slot
 * switches between its text, image, lottie and placeholder views through per-slot show and hide
 * animator sets. Every tracked animation goes into runningAnimators, and the card end listener
 * fires when that list becomes empty. The screen-lock, fbeStatus and aodStatus flags change what
 * is drawn: locked values replace live ones, fbeStatus brings up placeholders, and aodStatus skips
 * the fades.
 */
package app.widget.card;

import app.display.LottieUtils;
import app.ui.ViewParentKt;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.PictureDrawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.AttributeSet;
import android.util.Base64;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.PathInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.card.CardEngine;
import app.card.CurveInterpolator;
import app.card.FontResources;
import app.card.Logger2;
import com.oplus.ule.lite.components.SpanComponent;
import app.card.TemplateContent;
import app.card.ViewStyleUtils;

import app.animation.CardAnimHelper;
import app.animation.CardAnimEndListener;

import app.util.StreamUtils;
import app.util.SvgColorFilter;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.oplus.ule.lite.components.CircleCloseProgressView;
import com.oplus.ule.lite.components.CircleGaugeView;
import com.oplus.ule.lite.components.Component;
import com.oplus.ule.lite.components.LottieComponent;
import com.oplus.ule.lite.components.PlateView;
import com.oplus.ule.lite.components.WidgetComponent;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class SecondaryWidgetTemplateView extends FrameLayout implements TemplateContent {
    /**
     * Length in milliseconds of each of the two phases of the first-load animation; showDuration
     * is not used by the per-slot show animations, which use 400ms.
     */
    private final int showDuration = 600;
    /**
     * Length in milliseconds of every slot fade-out started by startHideAnimation.
     */
    private final int hideDuration = 400;

    /**
     * Language codes checked against Locale.getDefault().getLanguage(); only these locales get the
     * widget font in styleTextView.
     */
    protected static final List LANGUAGES = new ArrayList<>(Arrays.asList("en", "zh"));
    /**
     * Loaded by getTypeface from FontResources.WIDGET_FONT, or Typeface.DEFAULT when loading
     * throws. styleTextView loads it again if it is still null.
     */
    private Typeface typeface;

    /**
     * The constructor appends a timestamp to this tag, so the log lines of separate instances can
     * be told apart.
     */
    private String logTag = "SecondaryWidgetTemplateView";

    /**
     * Root child of this FrameLayout, created by ensureContainerLayout and cleared by resetViews.
     * Its non-null state is also how applyWidgetColors decides whether views already exist and
     * need recolouring.
     */
    RelativeLayout containerLayout;

    final String templateId = "-1:template";
    private Context context;
    private CardEngine engine;
    /**
     * While true, setScreenLocked ignores lock changes, setWidgetType creates the ring without
     * applying values, and each slot shows its placeholder instead of content.
     */
    public boolean fbeStatus = false;
    /**
     * When true and a component has a locked value, that value is drawn in place of the live one
     * ("--" when the locked value is empty).
     */
    private boolean screenLocked = false;
    private PlateView plateView;
    /**
     * While true, show animations are skipped, hide animations remove the view at once, colour
     * changes are applied without fading, and no first-load animation runs.
     */
    public boolean aodStatus = false;
    /**
     * Set only for an updateData whose entry at key 0 reports a first load. While set, show and
     * hide animations are skipped, the column plays the first-load animation, and setTextValue
     * counts up even when the number has not changed.
     */
    private boolean resetFlag = false;

    /**
     * Pixel sizes of the middle view, chosen by setChildViewParams before each build.
     * styleRelativeLayout and the image, lottie and placeholder setters read them.
     */
    private int middleWidth;
    private int middleHeight;
    /**
     * Pixel sizes of the top view, set by setTopView from the top node type: 30x10dp for text,
     * 12x12dp otherwise.
     */
    private int topWidth;
    private int topHeight;
    /**
     * Pixel sizes of the bottom view, set by setBottomView with the same 30x10dp or 12x12dp rule
     * as the top view.
     */
    private int bottomWidth;
    private int bottomHeight;

    /**
     * Current foreground colour. It is the start value of the colour fade, the colour given to new
     * text views and the tint passed to the SVG filter. resetViews puts it back to opaque white.
     */
    private int widgetColor = Color.parseColor("#FFFFFFFF");
    /**
     * Ring background colour. applyWidgetColors stores it and setWidgetType passes it to the ring
     * on the next update.
     */
    private int bgColor = Color.parseColor("#33FFFFFF");

    private CircleCloseProgressView progressView;
    private CircleGaugeView gaugeView;
    private TextView minTextView;
    private TextView maxTextView;
    /**
     * Last number shown by the middle text, stored as a string. It is the start of the next
     * count-up, and animateValue rewrites it on every frame.
     */
    private String curMiddleProgress = "0";
    private String curTopProgress = "0";
    private String curBottomProgress = "0";

    /**
     * Top margins in pixels that setChildViewParams chooses from the mix of nodes present. A
     * branch that does not set a margin leaves its previous value.
     */
    private int middleMargin;
    private int topMargin;
    private int bottomMargin;

    // 添加 Loading 组件的引用
    private TextView middleLoadingView;
    private TextView bottomLoadingView;
    private TextView topLoadingView;
    private TextView minLoadingView;
    private TextView maxLoadingView;

    /**
     * Per-slot containers inside the column; each is created on first use and appended to the
     * column, so creation order decides the vertical order.
     */
    private RelativeLayout middleLayout;
    private TextView middleTextView;
    private ImageView middleImageView;
    private LottieAnimationView middleLottieView;
    private TextView topTextView;
    private ImageView topImageView;
    private RelativeLayout topLayout;
    private RelativeLayout minLayout;
    private RelativeLayout maxLayout;
    private LottieAnimationView topLottieView;
    private TextView bottomTextView;
    private ImageView bottomImageView;
    private LottieAnimationView bottomLottieView;
    private LinearLayout contentLinearLayout;
    private RelativeLayout bottomLayout;
    /**
     * "assets" prepended to the component value that was last loaded. It is compared with the new
     * value to tell whether an image source changed within the same node.
     */
    private String topAssetsKey;
    private String bottomAssetsKey;
    private String middleAssetsKey;
    /**
     * Widget drawn by the last successful update; updateData(null), which setScreenLocked calls,
     * redraws from it.
     */
    private WidgetComponent lastWidget = null;
    /**
     * Last loaded image for the slot, kept as either a bitmap or raw SVG bytes. The cross-fade
     * paints the outgoing temporary image from these fields before they are replaced.
     */
    private Bitmap topBitmap;
    private byte[] topSvgBytes;
    private Bitmap bottomBitmap;
    private byte[] bottomSvgBytes;
    private Bitmap middleBitmap;
    private byte[] middleSvgBytes;
    // 缓存组件文本值和lottie资源
    private String topTextCache;
    /**
     * Plain text last shown per slot, with span styling dropped. A temporary view is painted with
     * it so the old text can fade out over the new one.
     */
    private String bottomTextCache;
    private String middleTextCache;
    private String minTextCache;
    private String maxTextCache;
    /**
     * Lottie source last loaded per slot, used to build the outgoing temporary lottie view during
     * a node switch.
     */
    private String topLottieCache;
    private String bottomLottieCache;
    private String middleLottieCache;
    /**
     * Node ids recorded after each update by getLastNodeId. They start at 0 except lastMaxNodeId,
     * which starts at -1. A negative id makes the middle, bottom, min and max slots treat the node
     * as the same one, but the top slot treats it as different.
     */
    private int lastMiddleNodeId;
    private int lastTopNodeId;
    private int lastBottomNodeId;
    private int lastMinNodeId;
    private int lastMaxNodeId = -1;
    /**
     * Set after the first min or max pass so that the container fade-in runs only when the
     * container first appears.
     */
    private boolean minInitialized = false; // 标记min组件是否初始化
    private boolean maxInitialized = false; // 标记max组件是否初始化
    /**
     * One hide set and one show set per slot. A new request ends the running set for that slot
     * before replacing it, and cancelAllAnimations ends all of them.
     */
    private AnimatorSet maxHideAnimatorSet;
    private AnimatorSet minHideAnimatorSet;
    private AnimatorSet bottomHideAnimatorSet;
    private AnimatorSet topHideAnimatorSet;
    private AnimatorSet middleHideAnimatorSet;
    private AnimatorSet maxShowAnimatorSet;
    private AnimatorSet minShowAnimatorSet;
    private AnimatorSet bottomShowAnimatorSet;
    private AnimatorSet topShowAnimatorSet;
    private AnimatorSet middleShowAnimatorSet;

    /**
     * Per-slot number count-up animators. They are not added to runningAnimators, so they do not
     * delay the end callback.
     */
    private ValueAnimator middleProgressAnimator;
    private ValueAnimator topProgressAnimator;
    private ValueAnimator bottomProgressAnimator;

    /**
     * Animator for the foreground colour fade, replaced on each colour change after the previous
     * one is ended.
     */
    private ValueAnimator widgetColorAnimator;

    /**
     * First phase of the column's first-load animation. It is the entry tracked in
     * runningAnimators for both phases.
     */
    private AnimatorSet firstAnimatorSet;
    /**
     * Every tracked animation is added here when it starts and removed in its end listener.
     * notifyAnimationsFinished calls back only once the list is empty.
     */
    public List<Animator> runningAnimators = new ArrayList<>();
    private CardAnimEndListener animationEndListener;
    /**
     * Rebuilt on each SVG load so that its colour filter uses the widgetColor current at that
     * moment.
     */
    private RequestBuilder<PictureDrawable> svgRequestBuilder;

    /**
     * Only this constructor stores the context field and loads the typeface; the view builders
     * below create their children with that context field.
     */
    public SecondaryWidgetTemplateView(Context context, long timeStamp) {
        this(context, null);
        this.context = context;
        // Makes the log tag unique per instance, for example "SecondaryWidgetTemplateView"
        // followed by the timestamp digits.
        logTag += timeStamp;
        getTypeface();
    }

    public SecondaryWidgetTemplateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void updateData(SparseArray<Component> widgetId2Component) {
        Logger2.dump(logTag, () -> "updateData", widgetId2Component);
        WidgetComponent widget = null;
        if (widgetId2Component != null) {
            // Takes the first entry with a non-negative key and type "widget"; any later widget
            // entries are ignored.
            for (int i = 0; i < widgetId2Component.size(); i++) {
                int id = widgetId2Component.keyAt(i);
                Component component = widgetId2Component.get(id);
                if (id >= 0 && TextUtils.equals(component.getType(), "widget")) {
                    widget = (WidgetComponent) component;
                    break;
                }
            }
            // The first-load marker is read from the entry at key 0, not from the widget entry
            // found above. Both must exist for a reset.
            if (widget != null && widgetId2Component.get(0) != null && widgetId2Component.get(0).isFirstLoad()) {
                resetFlag = true;
                // Tears down every child view and reference so the build below recreates the whole
                // tree from scratch.
                resetViews(); //重置所有图层
            } else {
                resetFlag = false;
            }
        } else {
            // A null map leaves resetFlag false, so the redraw animates normally instead of
            // playing the first-load animation.
            Logger2.warn(logTag, " null widget, use last data instead");
            widget = lastWidget;
            resetFlag = false;
        }
        // A missing or hidden widget changes nothing: views stay as they are and lastWidget is not
        // replaced.
        if (widget != null && widget.isShown()) {
            Logger2.info(logTag, () -> "------------updateData---------");
            // Must run before the node getters below, which read the nodes it resolves.
            widget.resolveNodes();
            WidgetComponent finalWidget = widget;
            Logger2.info(logTag, () -> finalWidget.toString());
            // Colours come first so that new views are created with the new colour, and the
            // container is created before the column that is added into it.
            applyWidgetColors(widget);
            ensureContainerLayout();
            // Sizes and margins must be set before the slot setters style their containers with
            // them.
            setChildViewParams(widget);
            ensureContentLayout();
            setWidgetType(widget);
            // Top, middle and bottom are added to the column in this order when first created,
            // which fixes their vertical positions.
            setTopView(widget);
            setMiddleView(widget.getMiddleNode(), widget.getValue());
            setBottomView(widget);
            // With a bottom node present, setMinAndMax is not called at all, so any existing
            // min/max row stays as it is.
            if (widget.getBottomNode() == null) { //如果存在bottom组件则不显示min和max
                setMinAndMax(widget);
            }
            lastWidget = widget;
            // Runs after drawing so that the next update compares its node ids with the ones just
            // drawn.
            getLastNodeId();
        }
    }

    @Override
    public void attachEngine(CardEngine cardEngine) {
        Logger2.debug(logTag, () -> "attachEngine");
        this.engine = cardEngine;
    }

    @Override
    public void setMaxWidth(int maxWidth) {
    }

    @Override
    public void setMaxHeight(int maxHeight) {
    }

    @Override
    public void notifyCanStartAnimation(boolean canStart) {
    }

    // 生命周期回调：View被移除屏幕，清动画资源
    @Override
    protected void onDetachedFromWindow() {

        // end() rather than cancel() jumps each set to its final values and fires the end
        // listeners. Fading views are therefore removed from their parents and entries leave
        // runningAnimators before detaching.
        cancelAllAnimations();

        // 父类处理
        super.onDetachedFromWindow();
    }

    /**
     * Ends every stored animator. end() fires the end listeners, so hidden views are removed,
     * tracked entries leave runningAnimators, and the end callback may fire from inside this call.
     * The second phase of the first-load animation is held only in a local variable and is not
     * reached here.
     */
    private void cancelAllAnimations() {
        Logger2.info(logTag, () -> "cancelAnimation");
        if (middleProgressAnimator != null) middleProgressAnimator.end();
        if (topProgressAnimator != null) topProgressAnimator.end();
        if (bottomProgressAnimator != null) bottomProgressAnimator.end();
        if (middleShowAnimatorSet != null) middleShowAnimatorSet.end();
        if (topShowAnimatorSet != null) topShowAnimatorSet.end();
        if (bottomShowAnimatorSet != null) bottomShowAnimatorSet.end();
        if (minShowAnimatorSet != null) minShowAnimatorSet.end();
        if (maxShowAnimatorSet != null) maxShowAnimatorSet.end();
        if (middleHideAnimatorSet != null) middleHideAnimatorSet.end();
        if (topHideAnimatorSet != null) topHideAnimatorSet.end();
        if (bottomHideAnimatorSet != null) bottomHideAnimatorSet.end();
        if (minHideAnimatorSet != null) minHideAnimatorSet.end();
        if (maxHideAnimatorSet != null) maxHideAnimatorSet.end();
        if (widgetColorAnimator != null) widgetColorAnimator.end();
        if (firstAnimatorSet != null) firstAnimatorSet.end();
    }

    @Override
    public CardAnimHelper setOnCardAnimEndListener(CardAnimEndListener listener) {
        Logger2.info(logTag, () -> "set common AnimationEndListener.");
        animationEndListener = listener;
        return null;
    }

    /**
     * 所有动画结束后通知 animationEndListener
     */
    public void notifyAnimationsFinished() {
        // Each tracked end listener removes its own entry and then calls this. The callback
        // therefore fires only for the last animation to finish, for example once both a fade-out
        // and a fade-in started together have ended.
        if (animationEndListener != null && runningAnimators.isEmpty()) {
            Logger2.info(logTag, () -> "notify all card animation done, do callback");
            animationEndListener.onAnimationEnd();
        }
    }

    /**
     * Called after each tracked animation is added, so the listener can receive several start
     * calls for one batch of changes.
     */
    public void notifyAnimationStart() {
        if (animationEndListener == null) {
            Logger2.warn(logTag, "animationEndListener is null! cannot notify anim start.");
        } else {
            animationEndListener.onAnimationStart();
        }
    }

    @Override
    public void setScreenLocked(boolean isLocked) {
        if (fbeStatus || screenLocked == isLocked) { //fbe下或锁屏状态未改变
            Logger2.info(logTag, () -> "Lock screen status unchanged or isFBE:" + fbeStatus);
            return;
        }
        screenLocked = isLocked;
        Logger2.info(logTag, () -> "setScreenLocked: " + screenLocked);
        updateData(null);
    }

    /**
     * Only stores the flag; the next updateData applies it.
     */
    public void setFBEStatus(boolean isFBE) {
        fbeStatus = isFBE;
        Logger2.info(logTag, () -> "setFbeStatus: " + isFBE);
    }

    @Override
    public void setAODStatus(boolean isAOD) {
        aodStatus = isAOD;
        Logger2.debug(logTag, () -> "setAODStatus: " + isAOD);
    }

    @Override
    public void setSecondaryScreenCapsuleDarkMode(boolean isDark, boolean isCharging, int percent) {
    }

    @Override
    public void setWidgetColor(int color, boolean isAnimation) {
        if (widgetColor == color) {
            Logger2.debug(logTag, () -> "setWidgetColor unChanged");
            return;
        }
        Logger2.info(logTag, () -> "setWidgetColor color:" + color + " alpha:" + Color.alpha(color));

        // 设置进度条颜色
        if (progressView != null) {
            Logger2.debug(logTag, () -> "setWidgetColor progressView != null");
            progressView.setWidgetColor(color);
        }
        if (gaugeView != null) {
            Logger2.debug(logTag, () -> "setWidgetColor gaugeView != null");
            gaugeView.setWidgetColor(color);
        }

        // 如果是AOD模式，则不执行渐变动画，直接设置颜色
        if (aodStatus) {
            Logger2.debug(logTag, () -> "setWidgetColor isAOD");
            if (middleImageView != null) {
                Logger2.debug(logTag, () -> "setWidgetColor mMiddleSvgResource != null");
                tintImage(middleImageView, color);
            }
            if (bottomImageView != null) {
                Logger2.debug(logTag, () -> "setWidgetColor mBottomSvgResource != null");
                tintImage(bottomImageView, color);
            }
            if (topImageView != null) {
                Logger2.debug(logTag, () -> "setWidgetColor mTopSvgResource != null");
                tintImage(topImageView, color);
            }
            if (middleTextView != null) {
                Logger2.debug(logTag, () -> "setWidgetColor tv_middle != null");
                middleTextView.setTextColor(color);
            }
            if (bottomTextView != null) {
                Logger2.debug(logTag, () -> "setWidgetColor tv_bottom != null");
                bottomTextView.setTextColor(color);
            }
            if (topTextView != null) {
                Logger2.debug(logTag, () -> "setWidgetColor tv_top != null");
                topTextView.setTextColor(color);
            }
            if (minTextView != null) {
                Logger2.debug(logTag, () -> "setWidgetColor tv_bottom_left != null");
                minTextView.setTextColor(color);
            }
            if (maxTextView != null) {
                Logger2.debug(logTag, () -> "setWidgetColor tv_bottom_right != null");
                maxTextView.setTextColor(color);
            }
        } else {
            Logger2.debug(logTag, () -> "setWidgetColor no AOD");
            // Ending the running fade first lets its end listener remove it from runningAnimators
            // before the replacement is added.
            if (widgetColorAnimator != null && widgetColorAnimator.isRunning()) {
                Logger2.debug(logTag, () -> "setWidgetColor widgetColorAnimator end");
                widgetColorAnimator.end();
            }
            // ArgbEvaluator interpolates each channel separately. Animating the packed int
            // directly would pass through unrelated colours.
            widgetColorAnimator = ValueAnimator.ofInt(widgetColor, color);
            widgetColorAnimator.setDuration(600);
            widgetColorAnimator.setInterpolator(new PathInterpolator(0.33f, 0f, 0.67f, 1f));
            widgetColorAnimator.setEvaluator(new ArgbEvaluator());
            // 添加监听器以更新颜色
            widgetColorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    // 设置不同的文本颜色
                    if (middleTextView != null) {
                        middleTextView.setTextColor((int) animator.getAnimatedValue());
                    }
                    if (bottomTextView != null) {
                        bottomTextView.setTextColor((int) animator.getAnimatedValue());
                    }
                    if (topTextView != null) {
                        topTextView.setTextColor((int) animator.getAnimatedValue());
                    }
                    if (minTextView != null) {
                        minTextView.setTextColor((int) animator.getAnimatedValue());
                    }
                    if (maxTextView != null) {
                        maxTextView.setTextColor((int) animator.getAnimatedValue());
                    }
                    if (middleImageView != null) {
                        tintImage(middleImageView, (int) animator.getAnimatedValue());
                    }
                    if (bottomImageView != null) {
                        tintImage(bottomImageView, (int) animator.getAnimatedValue());
                    }
                    if (topImageView != null) {
                        tintImage(topImageView, (int) animator.getAnimatedValue());
                    }
                }
            });
            // 添加监听器以处理动画结束
            widgetColorAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // Removes the field's current animator; the end() call above runs this before
                    // the field is reassigned.
                    runningAnimators.remove(widgetColorAnimator);
                    notifyAnimationsFinished();
                }
            });
            widgetColorAnimator.start();
            // Added after start() so that the list holds it until its end listener runs.
            runningAnimators.add(widgetColorAnimator);
            notifyAnimationStart();
        }

        // Stored immediately so that a repeated call with the same colour during the fade returns
        // early, and the next fade starts from this target.
        widgetColor = color;
    }

    /**
     * 设置图片的着色。
     */
    private void tintImage(ImageView imageView, int color) {
        Paint paint = new Paint();
        PorterDuffColorFilter colorFilter = new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        paint.setColorFilter(colorFilter);
        if (imageView != null) {
            imageView.setLayerType(View.LAYER_TYPE_HARDWARE, paint);
        }
    }

    /**
     * 重置所有视图到初始状态
     */
    private void resetViews() {

        Logger2.debug(logTag, () -> "resetView");
        // Must run before the views are dropped, because the end listeners of hide sets remove
        // their views from parents still reachable here.
        cancelAllAnimations();
        // 清除所有视图的缓存
        if (progressView != null) progressView.destroyDrawingCache();
        if (gaugeView != null) gaugeView.destroyDrawingCache();
        if (plateView != null) plateView.destroyDrawingCache();
        if (middleTextView != null) middleTextView.destroyDrawingCache();
        if (middleImageView != null) middleImageView.destroyDrawingCache();
        if (middleLottieView != null) middleLottieView.destroyDrawingCache();
        if (topTextView != null) topTextView.destroyDrawingCache();
        if (topImageView != null) topImageView.destroyDrawingCache();
        if (topLottieView != null) topLottieView.destroyDrawingCache();
        if (bottomTextView != null) bottomTextView.destroyDrawingCache();
        if (bottomImageView != null) bottomImageView.destroyDrawingCache();
        if (bottomLottieView != null) bottomLottieView.destroyDrawingCache();
        if (minTextView != null) minTextView.destroyDrawingCache();
        if (maxTextView != null) maxTextView.destroyDrawingCache();
        if (middleLayout != null) {
            middleLayout.removeAllViews();
            middleLayout.destroyDrawingCache();
        }
        if (bottomLayout != null) {
            bottomLayout.destroyDrawingCache();
            bottomLayout.removeAllViews();
        }
        if (topLayout != null) {
            topLayout.destroyDrawingCache();
            topLayout.removeAllViews();
        }
        if (contentLinearLayout != null) {
            contentLinearLayout.removeAllViews();
            contentLinearLayout.destroyDrawingCache();
        }

        //重置所有图层为null
        progressView = null;
        gaugeView = null;
        plateView = null;
        contentLinearLayout = null;
        middleTextView = null;
        middleImageView = null;
        middleLottieView = null;
        topTextView = null;
        topImageView = null;
        topLottieView = null;
        bottomTextView = null;
        bottomImageView = null;
        bottomLottieView = null;
        minTextView = null;
        maxTextView = null;

        // 清空布局引用
        minLayout = null;
        maxLayout = null;
        middleLayout = null;
        bottomLayout = null;
        topLayout = null;
        // 清除所有子视图
        removeAllViews();
        containerLayout = null;

        // 重置颜色
        widgetColor = Color.parseColor("#FFFFFFFF");
        bgColor = Color.parseColor("#33FFFFFF");
    }

    /**
     * Styles a text view and adds it to the given layout: it fills and centres in the layout, uses
     * one line and the current widgetColor, and takes 10dp for top/bottom or 8dp for min/max. Any
     * other type keeps its default size, which callers set with setTextSizeByLength.
     */
    private void styleTextView(TextView textView, RelativeLayout textRelativeLayout, int paramsWidth, int paramsHeight, String type) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        textView.setLayoutParams(params);
        textView.setTextColor(widgetColor);
        textView.setMaxLines(1);

        // The widget font is used only for the supported languages; other locales keep the system
        // font but still get the weight setting below.
        if (isSupportedLanguage()) {
            Logger2.warn(logTag, "setTextViewStyles Language is zh and en");
            if (typeface == null) {
                getTypeface(); // 防止初始化失败，重新加载一次
            }
            textView.setTypeface(typeface);
        }
        // Sets the variable-font weight axis to 930 on every text view, whatever typeface is in
        // use.
        textView.setFontVariationSettings("'wght' 930"); // 设置字重
        if (ViewStyleUtils.isDefaultFont(context)) {
            textView.setFontFeatureSettings("ss01");
        }

        if (!TextUtils.isEmpty(type) && (type.equals("top") || type.equals("bottom"))) {
            Logger2.warn(logTag, "setTextViewStyles top and bottom text size is 10dp");

            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10f);
        } else if (!TextUtils.isEmpty(type) && (type.equals("min") || type.equals("max"))) {
            Logger2.warn(logTag, "setTextViewStyles min and max text size is 8dp");
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 8f);
        }

        // 添加内边距
        textView.setPadding(0, -9, 0, -9);  // 左，上，右，下

        textView.setGravity(Gravity.CENTER); // 添加文本居中
        textView.setIncludeFontPadding(false);  // 关键属性：移除字体边距

        textRelativeLayout.addView(textView);
    }

    /**
     * 记录上一次各组件的节点 id
     */
    private void getLastNodeId() {
        if (lastWidget != null && lastWidget.getMiddleNode() != null) {
            lastMiddleNodeId = lastWidget.getMiddleNode().nodeId;
        }
        if (lastWidget != null && lastWidget.getTopNode() != null) {
            lastTopNodeId = lastWidget.getTopNode().nodeId;
        }
        if (lastWidget != null && lastWidget.getBottomNode() != null) {
            lastBottomNodeId = lastWidget.getBottomNode().nodeId;
        }
        if (lastWidget != null && lastWidget.getMinNode() != null) {
            lastMinNodeId = lastWidget.getMinNode().nodeId;
        }
        if (lastWidget != null && lastWidget.getMaxNode() != null) {
            lastMaxNodeId = lastWidget.getMaxNode().nodeId;
        }
    }

    /**
     * 中部通用布局处理
     *
     * @param object      中部组件
     * @param widgetValue widget 的值
     */
    private void setMiddleView(Component object, String widgetValue) {
        if (object == null) {
            return;
        }
        String objectType = object.getType();
        if (objectType == null) {
            return;
        }
        // 创建中间的RelativeLayout
        if (middleLayout == null) {
            Logger2.debug(logTag, () -> "setMiddleView middleRelativeLayout == null");
            middleLayout = new RelativeLayout(context);
            contentLinearLayout.addView(middleLayout);
        }
        // For "middle", styleRelativeLayout uses middleWidth and middleHeight and ignores the
        // 40x20dp arguments.
        styleRelativeLayout(middleLayout, middleMargin, ViewStyleUtils.dpToPx(context, 40f), ViewStyleUtils.dpToPx(context, 20f), "middle");
        if (middleLayout != null) {
            Logger2.info(logTag, () -> "middleRelativeLayout visibility:" + middleLayout.getVisibility());
        }
        boolean isSameNode;
        // A negative last id counts as the same node, so there is no cross-fade from a temporary
        // view.
        if (lastMiddleNodeId >= 0) {
            isSameNode = object.nodeId == lastMiddleNodeId;
            boolean sameNode = isSameNode;
            Logger2.debug(logTag, () -> "middle isSameNode:" + sameNode);
        } else {
            isSameNode = true;
        }
        switch (objectType) {
            case "lottie":
                setMiddleLottieView((LottieComponent) object, isSameNode, widgetValue);
                break;
            case "text":
                setMiddleTextView(object, isSameNode);
                break;
            case "image":
                setMiddleImageView(object, isSameNode);
                break;
            default:
                break;
        }
    }

    /**
     * Sizes the top view from its node type, creates the container if needed and hands off by
     * type. Image and lottie share the 12x12dp size.
     */
    private void setTopView(WidgetComponent widget) {
        if (widget.getTopNode() == null) {
            return;
        }
        if (widget.getTopNode().getType() == null) {
            return;
        }
        String type = widget.getTopNode().getType();
        if (type.equals("text")) {
            Logger2.debug(logTag, () -> "setTopView top text");
            topWidth = ViewStyleUtils.dpToPx(context, 30f);
            topHeight = ViewStyleUtils.dpToPx(context, 10f);
        } else {
            Logger2.debug(logTag, () -> "setTopView top image or lottie");
            topWidth = ViewStyleUtils.dpToPx(context, 12f);
            topHeight = ViewStyleUtils.dpToPx(context, 12f);
        }
        // Created only once; after a reset it is appended to the column before the middle
        // container, so it sits above it.
        if (topLayout == null) {
            Logger2.debug(logTag, () -> "setTopView topRelativeLayout == null");
            topLayout = new RelativeLayout(context);
            contentLinearLayout.addView(topLayout);
        }
        boolean isSameNode;
        // Unlike the other slots, a negative last id counts as a different node here.
        if (lastTopNodeId >= 0) {
            isSameNode = widget.getTopNode().nodeId == lastTopNodeId;
            boolean sameNode = isSameNode;
            Logger2.debug(logTag, () -> "top isSameNode:" + sameNode);
        } else {
            isSameNode = false;
        }
        switch (type) {
            case "lottie":
                // The 12x12dp container is styled only while no top image and no top placeholder
                // exist; otherwise its current size is kept.
                if (topImageView == null && topLoadingView == null) {
                    Logger2.debug(logTag, () -> "setTopView lottie lav_top == null && tv_top_loading == null");
                    styleRelativeLayout(topLayout, topMargin, ViewStyleUtils.dpToPx(context, 12f), ViewStyleUtils.dpToPx(context, 12f), "top");
                }
                setTopLottieView((LottieComponent) widget.getTopNode(), isSameNode, widget.getValue());
                break;
            case "text":
                // Text restyles the container every time to 30x12dp, which is taller than the 10dp
                // topHeight given to its placeholder.
                styleRelativeLayout(topLayout, topMargin, ViewStyleUtils.dpToPx(context, 30f), ViewStyleUtils.dpToPx(context, 12f), "top");
                setTopTextView(widget.getTopNode(), isSameNode);
                break;
            case "image":
                if (topImageView == null && topLoadingView == null) {
                    Logger2.debug(logTag, () -> "setTopView image iv_top == null && tv_top_loading == null");
                    styleRelativeLayout(topLayout, topMargin, ViewStyleUtils.dpToPx(context, 12f), ViewStyleUtils.dpToPx(context, 12f), "top");
                }
                setTopImageView(widget.getTopNode(), isSameNode);
                break;
            default:
                break;
        }
    }

    /**
     * Mirrors setTopView for the bottom slot, appending the container after the middle one on
     * first creation. A negative last id counts as the same node here.
     */
    private void setBottomView(WidgetComponent widget) {
        if (widget.getBottomNode() == null) {
            return;
        }
        String type = widget.getBottomNode().getType();
        if (type == null) {
            return;
        }
        if (type.equals("text")) {
            Logger2.debug(logTag, () -> "setBottomView bottom text");
            bottomWidth = ViewStyleUtils.dpToPx(context, 30f);
            bottomHeight = ViewStyleUtils.dpToPx(context, 10f);
        } else {
            Logger2.debug(logTag, () -> "setBottomView bottom image or lottie");
            bottomWidth = ViewStyleUtils.dpToPx(context, 12f);
            bottomHeight = ViewStyleUtils.dpToPx(context, 12f);
        }
        if (bottomLayout == null) {
            Logger2.debug(logTag, () -> "setBottomView bottomRelativeLayout == null");
            bottomLayout = new RelativeLayout(context);
            contentLinearLayout.addView(bottomLayout);
        }
        boolean isSameNode;
        if (lastBottomNodeId >= 0) {
            isSameNode = widget.getBottomNode().nodeId == lastBottomNodeId;
            boolean sameNode = isSameNode;
            Logger2.debug(logTag, () -> "bottom isSameNode:" + sameNode);
        } else {
            isSameNode = true;
        }
        switch (type) {
            case "lottie":
                if (bottomImageView == null && bottomLoadingView == null) {
                    Logger2.debug(logTag, () -> "setBottomView lottie lav_bottom == null && tv_bottom_loading == null");
                    // The 12x12dp container is styled only while no bottom image and no bottom
                    // placeholder exist.
                    styleRelativeLayout(bottomLayout, bottomMargin, ViewStyleUtils.dpToPx(context, 12f), ViewStyleUtils.dpToPx(context, 12f), "bottom");
                }
                setBottomLottieView((LottieComponent) widget.getBottomNode(), isSameNode, widget.getValue());
                break;
            case "text":
                // Text restyles the container every time to 30x12dp with bottomMargin.
                styleRelativeLayout(bottomLayout, bottomMargin, ViewStyleUtils.dpToPx(context, 30f), ViewStyleUtils.dpToPx(context, 12f), "bottom");
                setBottomTextView(widget.getBottomNode(), isSameNode);
                break;
            case "image":
                if (bottomImageView == null && bottomLoadingView == null) {
                    Logger2.debug(logTag, () -> "setBottomView image iv_bottom == null && tv_bottom_loading == null");
                    styleRelativeLayout(bottomLayout, bottomMargin, ViewStyleUtils.dpToPx(context, 12f), ViewStyleUtils.dpToPx(context, 12f), "bottom");
                }
                setBottomImageView(widget.getBottomNode(), isSameNode);
                break;
            default:
                break;
        }
    }

    /**
     * 设置 min 和 max
     */
    private void setMinAndMax(WidgetComponent widget) {
        // When no present min or max needs a new container, no row is created and the setters
        // reuse or fade out existing containers. Otherwise a new horizontal row is appended below
        // the bottom margin plus 2dp.
        LinearLayout layout;
        // Example: a min node with minLayout null creates a row; both nodes absent gives a null
        // row. Setters receive a null row only when they will not create a container, since they
        // add to it only when creating.
        if ((widget.getMinNode() == null || minLayout != null) && (widget.getMaxNode() == null || maxLayout != null)) {
            layout = null;
        } else {
            Logger2.debug(logTag, () -> "setMinAndMax widget.min != null || widget.max != null");
            layout = new LinearLayout(context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER_HORIZONTAL;
            // The row sits 2dp below the bottom margin chosen by setChildViewParams, for example 0
            // + 2dp = 2dp when a middle node is present.
            params.setMargins(0, bottomMargin + ViewStyleUtils.dpToPx(context, 2f), 0, 0);
            layout.setLayoutParams(params);
            layout.setOrientation(LinearLayout.HORIZONTAL);
            contentLinearLayout.addView(layout);
        }
        setMinView(widget.getMinNode(), layout);
        setMaxView(widget.getMaxNode(), layout);
    }

    /**
     * Updates the min slot. An absent node fades its container out; text is drawn when fbeStatus
     * is off and a value or spans exist; otherwise a placeholder replaces it. Non-text types only
     * get the container.
     */
    private void setMinView(Component component, LinearLayout layout) {
        if (component == null) {
            Logger2.debug(logTag, () -> "loadingMinTextView node == null");
            // Both references are dropped so that a returning node rebuilds the container and text
            // view.
            if (minLayout != null) {
                Logger2.debug(logTag, () -> "loadingMinTextView minRelativeLayout != null");
                hideAnimation(minLayout, null, "min");
                minLayout = null;
                minTextView = null;
            }
            return;
        }
        if (minLayout == null) {
            minLayout = new RelativeLayout(context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewStyleUtils.dpToPx(context, 15f), ViewStyleUtils.dpToPx(context, 8f));
            params.gravity = Gravity.CENTER_HORIZONTAL;
            minLayout.setLayoutParams(params);
            layout.addView(minLayout);
        }
        // minInitialized is set just below, so this fade-in runs only for the first container ever
        // built, not for containers rebuilt after a fade-out.
        if (!minInitialized) {
            showAnimation(minLayout, "min");
        }
        boolean isSameNode;
        if (lastMinNodeId >= 0) {
            isSameNode = component.nodeId == lastMinNodeId;
            boolean sameNode = isSameNode;
            Logger2.debug(logTag, () -> "loadingMinTextView isSameNode" + sameNode);
        } else {
            isSameNode = true;
        }
        minInitialized = true;
        if (component.getType() != null && component.getType().equals("text")) {
            Logger2.debug(logTag, () -> "loadingMinTextView type == text");
            // A space-only or non-empty value, or at least one span, counts as content; an empty
            // value with no spans falls to the placeholder branch.
            if (!fbeStatus && (!TextUtils.isEmpty(component.getValue()) || component.getSpans().size() != 0)) {
                Logger2.debug(logTag, () -> "loadingMinTextView setText");
                if (minTextView == null) {
                    Logger2.debug(logTag, () -> "loadingMinTextView tv_bottom_left == null");
                    minTextView = new TextView(context);
                    styleTextView(minTextView, minLayout, ViewStyleUtils.dpToPx(context, 15f), ViewStyleUtils.dpToPx(context, 12f), "min");
                    // A placeholder left from an earlier empty state fades out while the new text
                    // fades in.
                    if (minLoadingView != null) {
                        Logger2.debug(logTag, () -> "loadingMinTextView tv_min_loading == null");
                        hideAnimation(minLoadingView, null, "min");
                        showAnimation(minTextView, "min");
                    }
                    // With a locked value, "" is shown as "--" and other values as they are.
                    if (screenLocked && component.getLockedValue() != null) {
                        Logger2.debug(logTag, () -> "loadingMinTextView screenLocked");
                        if (component.getLockedValue().equals("")) {
                            minTextView.setText("--");
                        } else {
                            minTextView.setText(component.getLockedValue());
                        }
                    }
                    // Applies the text in the same call after the locked branch above.
                    setMinAndMaxText(component, minTextView, "min");
                } else if (screenLocked && component.getLockedValue() != null) {
                    Logger2.debug(logTag, () -> "loadingMinTextView screenLocked");
                    if (component.getLockedValue().equals("")) {
                        minTextView.setText("--");
                    } else {
                        minTextView.setText(component.getLockedValue());
                    }
                } else {
                    // A different node cross-fades: the placeholder, or else a temporary view
                    // painted with the cached old text, fades out while the real view fades in.
                    if (!isSameNode) {
                        Logger2.debug(logTag, () -> "loadingMinTextView tv_min_loading");
                        if (minLoadingView != null) {
                            Logger2.debug(logTag, () -> "loadingMinTextView tv_min_loading != null");
                            hideAnimation(minLoadingView, null, "min");
                            minLoadingView = null;
                        } else {
                            Logger2.debug(logTag, () -> "loadingMinTextView tv_temp_min");
                            // Cross-fade without a placeholder: a throwaway view shows the cached
                            // old text and fades out over the real view. It is removed from the
                            // layout once hidden.
                            TextView tvTemp = new TextView(context);
                            styleTextView(tvTemp, minLayout, ViewStyleUtils.dpToPx(context, 15f), ViewStyleUtils.dpToPx(context, 12f), "min");
                            tvTemp.setText(minTextCache);
                            hideAnimation(tvTemp, null, "min");
                        }
                        showAnimation(minTextView, "min");
                    }
                    setMinAndMaxText(component, minTextView, "min");
                }
            } else {
                Logger2.debug(logTag, () -> "loadingMinTextView isFBE or text isEmpty");
                // The placeholder is 10x10dp with a 2dp top margin, replacing any earlier min
                // placeholder.
                addPlaceholderView("min", minLayout, ViewStyleUtils.dpToPx(context, 10f), ViewStyleUtils.dpToPx(context, 10f), "text");
                if (minTextView != null) {
                    Logger2.debug(logTag, () -> "loadingMinTextView tv_bottom_left != null");
                    hideAnimation(minTextView, null, "min");
                    minTextView = null;
                }
                showAnimation(minLoadingView, "min");
            }
        }
    }

    /**
     * Mirrors setMinView for the max slot. Its container has a 4dp left margin so the two values
     * do not touch.
     */
    private void setMaxView(Component component, LinearLayout layout) {
        if (component == null) {
            Logger2.debug(logTag, () -> "loadingMaxTextView node == null");
            if (maxLayout != null) {
                Logger2.debug(logTag, () -> "loadingMaxTextView maxRelativeLayout != null");
                hideAnimation(maxLayout, null, "max");
                maxLayout = null;
                maxTextView = null;
            }
            return;
        }
        if (maxLayout == null) {
            maxLayout = new RelativeLayout(context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewStyleUtils.dpToPx(context, 15f), ViewStyleUtils.dpToPx(context, 8f));
            params.gravity = Gravity.CENTER_HORIZONTAL;
            // The 4dp left margin gives the gap between min and max in the horizontal row.
            params.setMargins(ViewStyleUtils.dpToPx(context, 4f), 0, 0, 0);
            maxLayout.setLayoutParams(params);
            layout.addView(maxLayout);
        }
        if (!maxInitialized) {
            showAnimation(maxLayout, "max");
        }
        boolean isSameNode;
        if (lastMaxNodeId >= 0) {
            isSameNode = component.nodeId == lastMaxNodeId;
            boolean sameNode = isSameNode;
            Logger2.debug(logTag, () -> "loadingMaxTextView isSameNode" + sameNode);
        } else {
            isSameNode = true;
        }
        maxInitialized = true;
        if (component.getType() != null && component.getType().equals("text")) {
            Logger2.debug(logTag, () -> "loadingMaxTextView type == text");
            if (!fbeStatus && (!TextUtils.isEmpty(component.getValue()) || component.getSpans().size() != 0)) {
                Logger2.debug(logTag, () -> "loadingMaxTextView setText");
                if (maxTextView == null) {
                    Logger2.debug(logTag, () -> "loadingMaxTextView tv_bottom_left == null");
                    maxTextView = new TextView(context);
                    styleTextView(maxTextView, maxLayout, ViewStyleUtils.dpToPx(context, 15f), ViewStyleUtils.dpToPx(context, 12f), "max");
                    // A placeholder left from an earlier empty state fades out while the new text
                    // fades in.
                    if (maxLoadingView != null) {
                        Logger2.debug(logTag, () -> "loadingMaxTextView tv_max_loading != null");
                        hideAnimation(maxLoadingView, null, "max");
                        showAnimation(maxTextView, "max");
                    }
                    if (screenLocked && component.getLockedValue() != null) {
                        Logger2.debug(logTag, () -> "loadingMaxTextView screenLocked");
                        if (component.getLockedValue().equals("")) {
                            maxTextView.setText("--");
                        } else {
                            maxTextView.setText(component.getLockedValue());
                        }
                    }
                    setMinAndMaxText(component, maxTextView, "max");
                } else if (screenLocked && component.getLockedValue() != null) {
                    Logger2.debug(logTag, () -> "loadingMaxTextView screenLocked");
                    if (component.getLockedValue().equals("")) {
                        maxTextView.setText("--");
                    } else {
                        maxTextView.setText(component.getLockedValue());
                    }
                } else {
                    // A different node cross-fades from the placeholder, or from a temporary view
                    // holding the cached old text.
                    if (!isSameNode) {
                        Logger2.debug(logTag, () -> "loadingMaxTextView !isSameNode");
                        if (maxLoadingView != null) {
                            Logger2.debug(logTag, () -> "loadingMaxTextView tv_max_loading != null");
                            hideAnimation(maxLoadingView, null, "max");
                            maxLoadingView = null;
                        } else {
                            Logger2.debug(logTag, () -> "loadingMaxTextView tv_temp_max");
                            TextView tvTemp = new TextView(context);
                            styleTextView(tvTemp, maxLayout, ViewStyleUtils.dpToPx(context, 15f), ViewStyleUtils.dpToPx(context, 12f), "max");
                            tvTemp.setText(maxTextCache);
                            hideAnimation(tvTemp, null, "max");
                        }
                        showAnimation(maxTextView, "max");
                    }
                    setMinAndMaxText(component, maxTextView, "max");
                }
            } else {
                Logger2.debug(logTag, () -> "loadingMaxTextView isFBE or text isEmpty");
                // The placeholder is 10x10dp with a 2dp top margin; it fades in only when a text
                // view was there to fade out.
                addPlaceholderView("max", maxLayout, ViewStyleUtils.dpToPx(context, 10f), ViewStyleUtils.dpToPx(context, 10f), "text");
                if (maxTextView != null) {
                    Logger2.debug(logTag, () -> "loadingMaxTextView tv_bottom_left != null");
                    hideAnimation(maxTextView, null, "max");
                    maxTextView = null;
                    showAnimation(maxLoadingView, "max");
                }
            }
        }
    }

    /**
     * 设置 min 和 max 的文本
     */
    private void setMinAndMaxText(Component component, TextView textView, String type) {
        if (component.getSpans() != null && component.getSpans().size() > 0) {
            Logger2.debug(logTag, () -> "setMinAndMaxText is span");
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder("");
            for (int i = 0; i < component.getSpans().size(); i++) {
                // updateValue is null, so the index arguments do not matter and each span shows
                // its own or locked value.
                appendSpan(component.getSpans().get(i), spannableStringBuilder, null, 0, 1);
            }
            textView.setText(spannableStringBuilder);
            if (type.equals("min")) {
                // toString drops the size spans, so the cache holds only the characters.
                minTextCache = spannableStringBuilder.toString();
            } else if (type.equals("max")) {
                maxTextCache = spannableStringBuilder.toString();
            }
        } else {
            Logger2.debug(logTag, () -> "setMinAndMaxText is value");
            textView.setText(component.getValue());
            if (type.equals("min")) {
                minTextCache = component.getValue();
            } else if (type.equals("max")) {
                maxTextCache = component.getValue();
            }
        }
    }

    /**
     * 按组件样式追加带字号的文本，updateValue 不为空时替换第 targetIndex 段的值
     */
    private void appendSpan(Component component, SpannableStringBuilder spannableStringBuilder, String updateValue, int targetIndex, int index) {
        String content = null;
        AbsoluteSizeSpan sizeSpan;
        if (component.getClassList() != null && !component.getClassList().isEmpty()) {
            content = component.getClassList().get(0);
        }
        if (!TextUtils.isEmpty(content) && content.equals("sm-font")) {
            sizeSpan = new AbsoluteSizeSpan(ViewStyleUtils.dpToPx(context, 14f));
        } else if (!TextUtils.isEmpty(content) && content.equals("xs-font")) {
            sizeSpan = new AbsoluteSizeSpan(ViewStyleUtils.dpToPx(context, 12f));
        } else if (!TextUtils.isEmpty(content) && content.equals("xxs-font")) {
            sizeSpan = new AbsoluteSizeSpan(ViewStyleUtils.dpToPx(context, 10f));
        } else if (!TextUtils.isEmpty(content) && content.equals("xxxs-font")) {
            sizeSpan = new AbsoluteSizeSpan(ViewStyleUtils.dpToPx(context, 8f));
        } else if (!TextUtils.isEmpty(content) && content.equals("md-font")) {
            sizeSpan = new AbsoluteSizeSpan(ViewStyleUtils.dpToPx(context, 16f));
        } else if (content != null && (content.equals("top") || content.equals("bottom"))) {
            sizeSpan = new AbsoluteSizeSpan(ViewStyleUtils.dpToPx(context, 10f));
        } else if (content != null && (content.equals("min") || content.equals("max"))) {
            sizeSpan = new AbsoluteSizeSpan(ViewStyleUtils.dpToPx(context, 8f));
        } else {
            sizeSpan = new AbsoluteSizeSpan(ViewStyleUtils.dpToPx(context, 16f));
        }
        // The size span covers only the text appended here, from begin to the new end, so earlier
        // spans keep their sizes.
        int begin = spannableStringBuilder.length();
        if (screenLocked && component.getLockedValue() != null) {
            if (component.getLockedValue().equals("")) {
                // Example: with "12" already built, begin is 2 and "--" is sized over 2..4.
                spannableStringBuilder.insert(spannableStringBuilder.length(), "--");
                spannableStringBuilder.setSpan(sizeSpan, begin, begin + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                spannableStringBuilder.insert(spannableStringBuilder.length(), component.getLockedValue());
                spannableStringBuilder.setSpan(sizeSpan, begin, begin + component.getLockedValue().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        } else if (updateValue != null && index == targetIndex) {
            spannableStringBuilder.insert(spannableStringBuilder.length(), updateValue);
            spannableStringBuilder.setSpan(sizeSpan, begin, begin + updateValue.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            spannableStringBuilder.insert(spannableStringBuilder.length(), component.getValue());
            spannableStringBuilder.setSpan(sizeSpan, begin, begin + component.getValue().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * 确保容器布局已创建并配置
     */
    private void ensureContainerLayout() {
        if (containerLayout == null) {
            containerLayout = new RelativeLayout(context);

            FrameLayout.LayoutParams rlParams = new FrameLayout.LayoutParams(
                    ViewStyleUtils.dpToPx(context, 50f), ViewStyleUtils.dpToPx(context, 50f));
            rlParams.gravity = Gravity.CENTER;
            containerLayout.setLayoutParams(rlParams);

            addView(containerLayout);
        }
    }

    /**
     * 确保内容布局已创建并配置
     */
    private void ensureContentLayout() {
        // 添加 LinearLayout ，默认水平居中
        if (contentLinearLayout == null) {
            Logger2.debug(logTag, () -> "gaugeView linearLayout == null");
            contentLinearLayout = new LinearLayout(context);
            RelativeLayout.LayoutParams linearLayoutParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            linearLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            contentLinearLayout.setLayoutParams(linearLayoutParams);
            contentLinearLayout.setOrientation(LinearLayout.VERTICAL);
            containerLayout.addView(contentLinearLayout);
        }
        if (resetFlag && !aodStatus) {
            showFirstLoadAnimation(contentLinearLayout);
        }
        if (contentLinearLayout != null) {
            Logger2.info(logTag, () -> "linearLayout visibility:" + contentLinearLayout.getVisibility());
        }
    }

    /**
     * 根据组件组合设置子视图的尺寸和间距
     */
    private void setChildViewParams(WidgetComponent widget) {
        // No top node, and nothing below the middle: text is 40x20dp with a 15dp margin; any other
        // middle type is 24x24dp with 13dp, which centres it vertically.
        if (widget.getTopNode() == null) {
            if (widget.getBottomNode() == null && widget.getMinNode() == null && widget.getMaxNode() == null) {
                if (widget.getMiddleNode() != null && !TextUtils.isEmpty(widget.getMiddleNode().getType()) && widget.getMiddleNode().getType().equals("text")) {
                    Logger2.info(logTag, () -> "only middle text");
                    middleWidth = ViewStyleUtils.dpToPx(context, 40f);
                    middleHeight = ViewStyleUtils.dpToPx(context, 20f);
                    middleMargin = ViewStyleUtils.dpToPx(context, 15f);
                } else {
                    Logger2.info(logTag, () -> "only middle ");
                    middleWidth = ViewStyleUtils.dpToPx(context, 24f);
                    middleHeight = ViewStyleUtils.dpToPx(context, 24f);
                    middleMargin = ViewStyleUtils.dpToPx(context, 13f);
                }
            } else if (widget.getMiddleNode() != null) {
                if (!TextUtils.isEmpty(widget.getMiddleNode().getType()) && widget.getMiddleNode().getType().equals("text")) {
                    Logger2.info(logTag, () -> "middle and bottom text");
                    middleWidth = ViewStyleUtils.dpToPx(context, 40f);
                    middleHeight = ViewStyleUtils.dpToPx(context, 20f);
                    middleMargin = ViewStyleUtils.dpToPx(context, 10f);
                } else if (!TextUtils.isEmpty(widget.getMiddleNode().getType())
                        && (widget.getMiddleNode().getType().equals("image") || widget.getMiddleNode().getType().equals("lottie"))) {
                    Logger2.info(logTag, () -> "middle and bottom text");
                    middleWidth = ViewStyleUtils.dpToPx(context, 24f);
                    middleHeight = ViewStyleUtils.dpToPx(context, 24f);
                    middleMargin = ViewStyleUtils.dpToPx(context, 8f);
                }
                bottomMargin = ViewStyleUtils.dpToPx(context, 0f);
            } else {
                Logger2.debug(logTag, () -> "only bottom");
                bottomMargin = ViewStyleUtils.dpToPx(context, 32f);
            }
        } else if (widget.getBottomNode() == null && widget.getMinNode() == null && widget.getMaxNode() == null) {
            if (widget.getMiddleNode() != null && !TextUtils.isEmpty(widget.getMiddleNode().getType()) && widget.getMiddleNode().getType().equals("text")) {
                Logger2.info(logTag, () -> "top\u3001middle text");
                middleWidth = ViewStyleUtils.dpToPx(context, 40f);
                middleHeight = ViewStyleUtils.dpToPx(context, 20f);
                middleMargin = ViewStyleUtils.dpToPx(context, 0f);
            } else {
                Logger2.info(logTag, () -> "top\u3001middle");
                middleWidth = ViewStyleUtils.dpToPx(context, 24f);
                middleHeight = ViewStyleUtils.dpToPx(context, 24f);
                middleMargin = ViewStyleUtils.dpToPx(context, 0f);
            }
            topMargin = ViewStyleUtils.dpToPx(context, 6f);
        } else {
            if (widget.getMiddleNode() != null) {
                if (!TextUtils.isEmpty(widget.getMiddleNode().getType()) && widget.getMiddleNode().getType().equals("text")) {
                    Logger2.info(logTag, () -> "top\u3001middle\u3001bottom text");
                    middleWidth = ViewStyleUtils.dpToPx(context, 40f);
                    middleHeight = ViewStyleUtils.dpToPx(context, 20f);
                    middleMargin = ViewStyleUtils.dpToPx(context, 0f);
                } else if (!TextUtils.isEmpty(widget.getMiddleNode().getType())
                        && (widget.getMiddleNode().getType().equals("image") || widget.getMiddleNode().getType().equals("lottie"))) {
                    Logger2.info(logTag, () -> "top\u3001middle\u3001bottom");
                    middleWidth = ViewStyleUtils.dpToPx(context, 24f);
                    middleHeight = ViewStyleUtils.dpToPx(context, 20f);
                    middleMargin = ViewStyleUtils.dpToPx(context, 0f);
                }
                bottomMargin = ViewStyleUtils.dpToPx(context, 0f);
            } else {
                Logger2.debug(logTag, () -> "top and bottom");
                bottomMargin = ViewStyleUtils.dpToPx(context, 20f);
            }
            topMargin = ViewStyleUtils.dpToPx(context, 3f);
        }
    }

    /**
     * 按 widget 类型显示进度条、仪表或表盘
     */
    private void setWidgetType(WidgetComponent widget) {
        if (widget.getWidgetType() == null) {
            return;
        }
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        switch (widget.getWidgetType()) {
            case "progress":
                if (progressView == null) {
                    Logger2.debug(logTag, () -> "progressView == null");
                    progressView = new CircleCloseProgressView(context, true, this);
                    progressView.setLayoutParams(params);
                    containerLayout.addView(progressView);
                }
                // Returning here leaves the ring with whatever colour and progress it had before.
                if (fbeStatus) {
                    return;
                }
                progressView.setAODStatus(aodStatus);
                progressView.setBgColor(bgColor);
                progressView.setWidgetColor(widgetColor);
                // When locked, a numeric locked value is drawn; anything else sets the scope to
                // 0..100 and draws 50, a half ring, for example for a locked value of "--".
                if (screenLocked && widget.getLockedValue() != null) {
                    Logger2.debug(logTag, () -> "progress screenLocked");
                    if (ViewStyleUtils.isNumeric(widget.getLockedValue())) {
                        progressView.setProgressWithAnimation(Float.parseFloat(widget.getLockedValue()));
                        break;
                    }
                    progressView.setProgressScope(0f, 100f);
                    progressView.setProgressWithAnimation(50f);
                    break;
                }
                // The scope changes only when both bounds are numeric; otherwise the ring keeps
                // its previous scope.
                if (!TextUtils.isEmpty(widget.getMinValue()) && !TextUtils.isEmpty(widget.getMaxValue())
                        && ViewStyleUtils.isNumeric(widget.getMinValue()) && ViewStyleUtils.isNumeric(widget.getMaxValue())) {
                    Logger2.debug(logTag, () -> "progressView setProgressScope");
                    progressView.setProgressScope(Float.parseFloat(widget.getMinValue()), Float.parseFloat(widget.getMaxValue()));
                }
                // A missing or non-numeric value animates the ring to 0.
                if (!TextUtils.isEmpty(widget.getValue()) && ViewStyleUtils.isNumeric(widget.getValue())) {
                    Logger2.debug(logTag, () -> "progressView setProgressWithAnimation");
                    progressView.setProgressWithAnimation(Float.parseFloat(widget.getValue()));
                    break;
                }
                Logger2.debug(logTag, () -> "progressView setProgressWithAnimation(0)");
                progressView.setProgressWithAnimation(0f);
                break;
            case "gauge":
                if (gaugeView == null) {
                    Logger2.debug(logTag, () -> "gaugeView == null");
                    gaugeView = new CircleGaugeView(context, this);
                    gaugeView.setLayoutParams(params);
                    containerLayout.addView(gaugeView);
                }
                if (fbeStatus) {
                    return;
                }
                gaugeView.setAODStatus(aodStatus);
                gaugeView.setBgColor(bgColor);
                gaugeView.setWidgetColor(widgetColor);
                // The pointer is set before any locked or live value is drawn.
                gaugeView.setPointer(widget.getPointer());
                if (screenLocked && widget.getLockedValue() != null) {
                    Logger2.debug(logTag, () -> "gauge screenLocked");
                    if (ViewStyleUtils.isNumeric(widget.getLockedValue())) {
                        gaugeView.setProgressWithAnimation(Float.parseFloat(widget.getLockedValue()));
                        break;
                    }
                    gaugeView.setProgressScope(0f, 100f);
                    gaugeView.setProgressWithAnimation(50f);
                    break;
                }
                if (!TextUtils.isEmpty(widget.getMinValue()) && !TextUtils.isEmpty(widget.getMaxValue())
                        && ViewStyleUtils.isNumeric(widget.getMinValue()) && ViewStyleUtils.isNumeric(widget.getMaxValue())) {
                    Logger2.debug(logTag, () -> "gaugeView setProgressScope");
                    gaugeView.setProgressScope(Float.parseFloat(widget.getMinValue()), Float.parseFloat(widget.getMaxValue()));
                }
                if (!TextUtils.isEmpty(widget.getValue()) && ViewStyleUtils.isNumeric(widget.getValue())) {
                    Logger2.debug(logTag, () -> "gaugeView setProgressWithAnimation");
                    gaugeView.setProgressWithAnimation(Float.parseFloat(widget.getValue()));
                    break;
                }
                Logger2.debug(logTag, () -> "gaugeView setProgressWithAnimation(0)");
                gaugeView.setProgressWithAnimation(0f);
                break;
            case "plate":
                // Only creates the plate view; colours and values are not passed to it.
                if (plateView == null) {
                    plateView = new PlateView(context);
                    plateView.setLayoutParams(params);
                    containerLayout.addView(plateView);
                }
                return;
            default:
                break;
        }
    }

    // 检查是否支持该语言
    public static boolean isSupportedLanguage() {
        Locale locale = Locale.getDefault();
        return locale != null && LANGUAGES.contains(locale.getLanguage());
    }

    // 设置字体
    private void getTypeface() {
        try {
            typeface = getResources().getFont(FontResources.WIDGET_FONT);
        } catch (Exception e) {
            Logger2.warn(logTag, "getTypeface error " + e);
            typeface = Typeface.DEFAULT;
        }
    }

    /**
     * Example: "12.5" (4 chars) is 16dp, "100.5" (5 chars) is 12dp. Null or empty text leaves the
     * size unchanged.
     */
    private void setTextSizeByLength(TextView textView, String text) {
        if (textView != null && !TextUtils.isEmpty(text)) {
            if (text.length() <= 4) {
                Logger2.debug(logTag, () -> "setMiddleTextSize text.length() <= 4");
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            } else {
                Logger2.debug(logTag, () -> "setMiddleTextSize text.length() > 4");
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            }
        }
    }

    /**
     * 显示动画
     *
     * @param view 要显示的视图
     * @param type 动画类型：top、middle、bottom、min、max
     */
    private void showAnimation(View view, String type) {
        if (view == null || resetFlag || aodStatus) return;

        Logger2.debug(logTag, () -> "showAnimation");

        // A running show set for the same slot is ended first, so at most one show set per slot is
        // live.
        switch (type) {
            case "top":
                if (topShowAnimatorSet != null && topShowAnimatorSet.isRunning()) {
                    Logger2.debug(logTag, () -> "showAnimation topShowAnimatorSet end");
                    topShowAnimatorSet.end();
                }
                topShowAnimatorSet = new AnimatorSet();
                startShowAnimation(view, topShowAnimatorSet);
                break;

            case "middle":
                if (middleShowAnimatorSet != null && middleShowAnimatorSet.isRunning()) {
                    Logger2.debug(logTag, () -> "showAnimation middleShowAnimatorSet end");
                    middleShowAnimatorSet.end();
                }
                middleShowAnimatorSet = new AnimatorSet();
                startShowAnimation(view, middleShowAnimatorSet);
                break;

            case "bottom":
                if (bottomShowAnimatorSet != null && bottomShowAnimatorSet.isRunning()) {
                    Logger2.debug(logTag, () -> "showAnimation bottomShowAnimatorSet end");
                    bottomShowAnimatorSet.end();
                }
                bottomShowAnimatorSet = new AnimatorSet();
                startShowAnimation(view, bottomShowAnimatorSet);
                break;
            case "min":
                if (minShowAnimatorSet != null && minShowAnimatorSet.isRunning()) {
                    Logger2.debug(logTag, () -> "showAnimation minShowAnimatorSet end");
                    minShowAnimatorSet.end();
                }
                minShowAnimatorSet = new AnimatorSet();
                startShowAnimation(view, minShowAnimatorSet);
                break;
            case "max":
                if (maxShowAnimatorSet != null && maxShowAnimatorSet.isRunning()) {
                    Logger2.debug(logTag, () -> "showAnimation maxShowAnimatorSet end");
                    maxShowAnimatorSet.end();
                }
                maxShowAnimatorSet = new AnimatorSet();
                startShowAnimation(view, maxShowAnimatorSet);
                break;
        }
    }

    /**
     * 启动显示动画
     */
    private void startShowAnimation(View view, AnimatorSet animatorSet) {
        Logger2.debug(logTag, () -> "startShowAnimation");
        view.setAlpha(0f);
        ObjectAnimator fadeIn = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f);
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, "scaleX", 0.8f, 1f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, "scaleY", 0.8f, 1f);

        animatorSet.play(fadeIn).with(scaleX).with(scaleY);
        animatorSet.setStartDelay(150);
        animatorSet.setDuration(400);
        animatorSet.start();
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                runningAnimators.remove(animatorSet);
                notifyAnimationsFinished();
            }
        });
        runningAnimators.add(animatorSet);
        notifyAnimationStart();
    }

    // 首次加载动画
    private void showFirstLoadAnimation(View view) {
        if (view == null) return;

        Logger2.debug(logTag, () -> "showFirstLoadAnimation");

        view.setAlpha(0f);
        ObjectAnimator fadeIn = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f);
        // 先放大
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, "scaleX", 0.6f, 1.05f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, "scaleY", 0.6f, 1.05f);

        // Ending a running first-load set fires its end listener before the new one replaces the
        // field.
        if (firstAnimatorSet != null && firstAnimatorSet.isRunning()) {
            Logger2.debug(logTag, () -> "showFirstLoadAnimation firstAnimatorSet end");
            firstAnimatorSet.end();
        }

        firstAnimatorSet = new AnimatorSet();
        firstAnimatorSet.play(fadeIn).with(scaleX).with(scaleY);
        firstAnimatorSet.setDuration(showDuration);
        firstAnimatorSet.setInterpolator(new CurveInterpolator());
        firstAnimatorSet.start();
        AnimatorSet trackedAnimatorSet = firstAnimatorSet;


        // Held only in a local variable; only its end listener ties it back to the tracked first
        // set.
        AnimatorSet firstAnimatorSet2 = new AnimatorSet();
        // 再缩小
        scaleX = ObjectAnimator.ofFloat(view, "scaleX", 1.05f, 1f);
        scaleY = ObjectAnimator.ofFloat(view, "scaleY", 1.05f, 1f);
        firstAnimatorSet2.play(scaleX).with(scaleY);
        firstAnimatorSet2.setStartDelay(showDuration);
        firstAnimatorSet2.setDuration(showDuration);

        scaleX.setInterpolator(new CurveInterpolator(0.3f, 0f, 0.83f, 1f));
        firstAnimatorSet2.start();
        firstAnimatorSet2.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                runningAnimators.remove(trackedAnimatorSet);
                notifyAnimationsFinished();
            }
        });
        runningAnimators.add(firstAnimatorSet);
        notifyAnimationStart();
    }


    /**
     * 隐藏动画
     *
     * @param view           要隐藏的布局 (比如textView)
     * @param textLayout     视图所在的布局容器 (比如middleLayout)
     * @param type           动画类型：top、middle、bottom、min、max
     */
    private void hideAnimation(View view, RelativeLayout textLayout, String type) {
        if (view == null || resetFlag) return;
        if (aodStatus) {
            view.setVisibility(GONE);
            ViewParentKt.removeFromParent(view);
            return;
        }

        Logger2.debug(logTag, () -> "hideAnimation");

        // A running hide set for the same slot is ended first, which removes its view immediately
        // through that set's end listener.
        switch (type) {
            case "top":
                if (topHideAnimatorSet != null && topHideAnimatorSet.isRunning()) {
                    Logger2.debug(logTag, () -> "hideAnimation topHideAnimatorSet end");
                    topHideAnimatorSet.end();
                }
                topHideAnimatorSet = new AnimatorSet();
                startHideAnimation(view, textLayout, topHideAnimatorSet);
                break;

            case "middle":
                if (middleHideAnimatorSet != null && middleHideAnimatorSet.isRunning()) {
                    Logger2.debug(logTag, () -> "hideAnimation middleHideAnimatorSet end");
                    middleHideAnimatorSet.end();
                }
                middleHideAnimatorSet = new AnimatorSet();
                startHideAnimation(view, textLayout, middleHideAnimatorSet);
                break;

            case "bottom":
                if (bottomHideAnimatorSet != null && bottomHideAnimatorSet.isRunning()) {
                    Logger2.debug(logTag, () -> "hideAnimation bottomHideAnimatorSet end");
                    bottomHideAnimatorSet.end();
                }
                bottomHideAnimatorSet = new AnimatorSet();
                startHideAnimation(view, textLayout, bottomHideAnimatorSet);
                break;
            case "min":
                if (minHideAnimatorSet != null && minHideAnimatorSet.isRunning()) {
                    Logger2.debug(logTag, () -> "hideAnimation minHideAnimatorSet end");
                    minHideAnimatorSet.end();
                }
                minHideAnimatorSet = new AnimatorSet();
                startHideAnimation(view, textLayout, minHideAnimatorSet);
                break;
            case "max":
                if (maxHideAnimatorSet != null && maxHideAnimatorSet.isRunning()) {
                    Logger2.debug(logTag, () -> "hideAnimation maxHideAnimatorSet end");
                    maxHideAnimatorSet.end();
                }
                maxHideAnimatorSet = new AnimatorSet();
                startHideAnimation(view, textLayout, maxHideAnimatorSet);
                break;
        }
    }

    /**
     * 启动隐藏动画
     */
    private void startHideAnimation(View textView, RelativeLayout textLayout, AnimatorSet animatorSet) {
        // Fades to 0 and shrinks to 0.8 over 400ms, then marks the view GONE and removes it
        // from its parent.
        Logger2.debug(logTag, () -> "startHideAnimation");
        // Starts from fully visible whatever the current alpha is, so a view caught mid fade-in
        // jumps to alpha 1 before fading.
        ObjectAnimator fadeOut = ObjectAnimator.ofFloat(textView, "alpha", 1f, 0f);
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(textView, "scaleX", 1f, 0.8f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(textView, "scaleY", 1f, 0.8f);

        animatorSet.play(fadeOut).with(scaleX).with(scaleY);
        animatorSet.setDuration(hideDuration);
        animatorSet.start();
        // Listeners run in the order added, so the view is gone from its parent before the
        // tracking entry is removed and the end callback can fire.
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                textView.setVisibility(GONE);
                ViewParentKt.removeFromParent(textView);
            }
        });

        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                runningAnimators.remove(animatorSet);
                notifyAnimationsFinished();
            }
        });
        // Added after start() so that the entry is present when the end listener removes it.
        runningAnimators.add(animatorSet);
        notifyAnimationStart();
    }

    /**
     * 解析颜色配置
     */
    private void applyWidgetColors(WidgetComponent widget) {
        // A colour that parses to 0 is ignored, so fully transparent black cannot be set through
        // this path.
        if (widget.getColor() != null) {
            int color = ViewStyleUtils.parseColor(widget.getColor(), context);
            if (color != 0) {
                // Views that already exist are recoloured; before any exists the colour is only
                // stored for the views about to be created.
                if (containerLayout != null) {
                    setWidgetColor(color, true);
                } else {
                    widgetColor = color;
                }
            }
        }
        // Only stored; setWidgetType passes it to the ring in the same update.
        if (widget.getBgColor() != null) {
            int bgcolor = ViewStyleUtils.parseColor(widget.getBgColor(), context);
            if (bgcolor != 0) {
                bgColor = bgcolor;
            }
        }
    }

    /**
     * Sets the container's LinearLayout params with a top margin only, centred horizontally.
     * Middle containers take middleWidth and middleHeight and ignore widthSize and heightSize.
     */
    private void styleRelativeLayout(RelativeLayout relativeLayout, int margin, int widthSize, int heightSize, String type) {

        LinearLayout.LayoutParams layoutParams;
        // 设置布局参数和属性
        if (type.equals("middle")) {
            Logger2.warn(logTag, "setRelativeLayoutStyles middle");
            layoutParams = new LinearLayout.LayoutParams(
                    middleWidth,
                    middleHeight
            );
        } else {
            Logger2.warn(logTag, "setRelativeLayoutStyles bottom or top");
            layoutParams = new LinearLayout.LayoutParams(
                    widthSize,
                    heightSize
            );
        }
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        layoutParams.setMargins(0, margin, 0, 0);
        relativeLayout.setLayoutParams(layoutParams);
    }

    /**
     * 资源字符串转为 bitmap
     */
    private Bitmap decodeBitmap(String base64Image) {
        // Values containing "assets" are loaded through the engine's source. Any other value is
        // base64-decoded and handed to BitmapFactory. Empty input returns null.
        if (!TextUtils.isEmpty(base64Image)) {
            // Any value containing "assets" anywhere goes through the engine's source instead of
            // being treated as base64.
            if (base64Image.contains("assets")) {
                Logger2.debug(logTag, () -> "getImageResource value assets");
                return engine.getSource().load(base64Image).getBitmap();
            }
            Logger2.debug(logTag, () -> "getImageResource value getBytes");
            try {
                byte[] imageBytes = Base64.decode(base64Image, Base64.DEFAULT);
                return BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
            } catch (IllegalArgumentException e) {
                return null;
            }
        }
        Logger2.debug(logTag, () -> "getImageResource null");
        return null;
    }

    /**
     * 判断是否存在 .svg 资源
     */
    private boolean hasSvgResource(Component component) {
        InputStream inputStream = engine.getSource().load(component.getValue()).openStream();
        boolean exists = false;
        try {
            if (!TextUtils.isEmpty(component.getValue()) && component.getValue().contains(".svg") && inputStream != null) {
                Logger2.debug(logTag, () -> "svgResourceIsExist svgResource = true");
                exists = true;
                inputStream.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return exists;
    }

    /**
     * 数字的小数位数
     */
    private int getDecimalCount(String number) {
        int indexOf = number.indexOf('.');
        if (indexOf == -1) {
            return 0;
        }
        return number.length() - indexOf - 1;
    }

    /**
     * 设置文本值，数值变化时以滚动动画过渡
     */
    private void setTextValue(TextView textView, Component component, String type) {
        Logger2.debug(logTag, () -> "setTextValue type:" + type);
        // cancel() leaves the current progress string at its last frame, so the new count-up
        // starts from the number on screen.
        if (type.equals("middle") && middleProgressAnimator != null) {
            middleProgressAnimator.cancel();
        } else if (type.equals("top") && topProgressAnimator != null) {
            topProgressAnimator.cancel();
        } else if (type.equals("bottom") && bottomProgressAnimator != null) {
            bottomProgressAnimator.cancel();
        }
        int size = component.getSpans().size();
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder("");
        List<SpanComponent> spans = component.getSpans();
        String numberValue = null;
        int spanIndex;
        boolean isAnimation;
        if (spans != null && component.getSpans().size() > 0) {
            Logger2.debug(logTag, () -> "setTextValue span != null");
            isAnimation = false;
            spanIndex = 0;
            // Example: spans "CPU ", "42", "%" give numberValue "42" and spanIndex 1. With two
            // numeric spans the later one wins.
            for (int i = 0; i < size; i++) {
                if (ViewStyleUtils.isNumeric(component.getSpans().get(i).getValue())) {
                    numberValue = component.getSpans().get(i).getValue();
                    spanIndex = i;
                    isAnimation = true;
                }
                // The full text is built even when animating, so that the cache below always holds
                // the finished string.
                appendSpan(component.getSpans().get(i), spannableStringBuilder, null, 0, 1);
            }
            if (type.equals("middle")) {
                // During a reset the animation is kept even for an equal number, so the first load
                // always counts up from the stored progress.
                if (!resetFlag && numberValue != null && curMiddleProgress != null && numberValue.equals(curMiddleProgress)) {
                    isAnimation = false;
                }
                middleTextCache = spannableStringBuilder.toString();
            } else if (type.equals("top")) {
                if (!resetFlag && numberValue != null && curTopProgress != null && numberValue.equals(curTopProgress)) {
                    isAnimation = false;
                }
                topTextCache = spannableStringBuilder.toString();
            } else if (type.equals("bottom")) {
                if (!resetFlag && numberValue != null && curBottomProgress != null && numberValue.equals(curBottomProgress)) {
                    isAnimation = false;
                }
                bottomTextCache = spannableStringBuilder.toString();
            }
            // When animating, the text is left as is here and the first animator frame writes it.
            if (!isAnimation) {
                textView.setText(spannableStringBuilder);
            }
        } else if (!TextUtils.isEmpty(component.getValue())) {
            Logger2.debug(logTag, () -> "setTextValue span == null");
            if (ViewStyleUtils.isNumeric(component.getValue())) {
                numberValue = component.getValue();
                isAnimation = true;
            } else {
                isAnimation = false;
            }
            if (type.equals("middle")) {
                if (!resetFlag && numberValue != null && curMiddleProgress != null && numberValue.equals(curMiddleProgress)) {
                    isAnimation = false;
                }
                middleTextCache = component.getValue();
            } else if (type.equals("top")) {
                if (!resetFlag && numberValue != null && curTopProgress != null && numberValue.equals(curTopProgress)) {
                    isAnimation = false;
                }
                topTextCache = component.getValue();
            } else if (type.equals("bottom")) {
                if (!resetFlag && numberValue != null && curBottomProgress != null && numberValue.equals(curBottomProgress)) {
                    isAnimation = false;
                }
                bottomTextCache = component.getValue();
            }
            if (!isAnimation) {
                textView.setText(component.getValue());
            }
            spanIndex = 0;
        } else {
            numberValue = null;
            isAnimation = false;
            spanIndex = 0;
        }
        if (isAnimation && numberValue != null) {
            Logger2.debug(logTag, () -> "setTextValue isAnimation");
            if (component.getClassList() != null && !component.getClassList().isEmpty()) {
                String position = component.getClassList().get(0);
                if (!TextUtils.isEmpty(position)) {
                    if (position.equals("middle")) {
                        try {
                            if (curMiddleProgress == null) {
                                curMiddleProgress = "0";
                            }
                            // Counts from the last shown number to the new one over 500ms. A
                            // non-numeric progress string throws NumberFormatException, which is
                            // logged, and the text is then left unchanged.
                            middleProgressAnimator = ValueAnimator.ofFloat(Float.parseFloat(curMiddleProgress), Float.parseFloat(numberValue));
                            middleProgressAnimator.setDuration(500);
                            middleProgressAnimator.setInterpolator(new CurveInterpolator(0.3f, 0f, 0.1f, 1f));
                            animateValue(middleProgressAnimator, spanIndex, textView, component, getDecimalCount(numberValue), "middle");
                        } catch (NumberFormatException e) {
                            Logger2.warn(logTag, "middle number is error number:" + numberValue + ",curMiddleProgress:" + curMiddleProgress);
                        }
                    } else if (position.equals("top")) {
                        try {
                            if (curTopProgress == null) {
                                curTopProgress = "0";
                            }
                            topProgressAnimator = ValueAnimator.ofFloat(Float.parseFloat(curTopProgress), Float.parseFloat(numberValue));
                            topProgressAnimator.setDuration(500);
                            topProgressAnimator.setInterpolator(new CurveInterpolator(0.3f, 0f, 0.1f, 1f));
                            animateValue(topProgressAnimator, spanIndex, textView, component, getDecimalCount(numberValue), "top");
                        } catch (NumberFormatException e) {
                            Logger2.warn(logTag, "top number is error number:" + numberValue + ",curTopProgress:" + curTopProgress);
                        }
                    } else if (position.equals("bottom")) {
                        try {
                            if (curBottomProgress == null) {
                                curBottomProgress = "0";
                            }
                            bottomProgressAnimator = ValueAnimator.ofFloat(Float.parseFloat(curBottomProgress), Float.parseFloat(numberValue));
                            // The AccelerateDecelerateInterpolator is replaced two lines later by
                            // the curve interpolator, which is the one in effect.
                            bottomProgressAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
                            bottomProgressAnimator.setDuration(500);
                            bottomProgressAnimator.setInterpolator(new CurveInterpolator(0.3f, 0f, 0.1f, 1f));
                            animateValue(bottomProgressAnimator, spanIndex, textView, component, getDecimalCount(numberValue), "bottom");
                        } catch (NumberFormatException e) {
                            Logger2.warn(logTag, "bottom number is error number:" + numberValue + ",curBottomProgress:" + curBottomProgress);
                        }
                    }
                }
            }
        }
    }

    /**
     * 数字滚动动画，每帧按小数位数格式化并刷新文本
     */
    private void animateValue(ValueAnimator animator, int spanIndex, TextView textView, Component component, int decimalCount, String type) {
        Logger2.debug(logTag, () -> "valueUpdate decimalNum:" + decimalCount);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float floatValue = (Float) valueAnimator.getAnimatedValue();
                String value;
                if (decimalCount == 0) {
                    value = String.valueOf((int) floatValue);
                } else {
                    double pow = Math.pow(10.0, decimalCount);
                    value = String.valueOf(Math.round(floatValue * pow) / pow);
                }
                // The progress string is written on every frame, so a cancel leaves the next
                // count-up starting from the number actually shown.
                if (type.equals("middle")) {
                    curMiddleProgress = value;
                } else if (type.equals("top")) {
                    curTopProgress = value;
                } else if (type.equals("bottom")) {
                    curBottomProgress = value;
                }
                // Rebuilds every span on each frame so the other spans keep their sizes while the
                // numeric span at spanIndex shows the frame value.
                if (component.getSpans() != null && component.getSpans().size() > 0) {
                    SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder("");
                    for (int i = 0; i < component.getSpans().size(); i++) {
                        appendSpan(component.getSpans().get(i), spannableStringBuilder, value, spanIndex, i);
                    }
                    textView.setText(spannableStringBuilder);
                } else {
                    textView.setText(value);
                }
            }
        });
        animator.start();
    }

    /**
     * 按类型添加占位背景视图
     */
    private void addPlaceholderView(String position, RelativeLayout layout, int width, int height, String type) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(Color.parseColor("#1EFFFFFF"));
        drawable.setCornerRadii(new float[]{ViewStyleUtils.dpToPx(context, 3f), ViewStyleUtils.dpToPx(context, 3f),
                ViewStyleUtils.dpToPx(context, 3f), ViewStyleUtils.dpToPx(context, 3f), ViewStyleUtils.dpToPx(context, 3f),
                ViewStyleUtils.dpToPx(context, 3f), ViewStyleUtils.dpToPx(context, 3f), ViewStyleUtils.dpToPx(context, 3f)});
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // An unknown position adds nothing.
        if (position != null && position.equals("middle")) {
            if (middleLoadingView != null) {
                layout.removeView(middleLoadingView);
                middleLoadingView = null;
            }
            middleLoadingView = new TextView(context);
            if (type.equals("text")) {
                Logger2.debug(logTag, () -> "setLoadingView middle text");
                params.width = width - ViewStyleUtils.dpToPx(context, 8f);
                params.height = height - ViewStyleUtils.dpToPx(context, 4f);
                params.topMargin += ViewStyleUtils.dpToPx(context, 1f);
            } else {
                Logger2.debug(logTag, () -> "setLoadingView middle image or lottie");
                params.width = width - ViewStyleUtils.dpToPx(context, 2f);
                params.height = height - ViewStyleUtils.dpToPx(context, 2f);
            }
            middleLoadingView.setLayoutParams(params);
            middleLoadingView.setBackground(drawable);
            layout.addView(middleLoadingView);
        } else if (position != null && position.equals("bottom")) {
            if (bottomLoadingView != null) {
                layout.removeView(bottomLoadingView);
                bottomLoadingView = null;
            }
            bottomLoadingView = new TextView(context);
            if (type.equals("text")) {
                Logger2.debug(logTag, () -> "setLoadingView bottom text");
                params.width = width - ViewStyleUtils.dpToPx(context, 6f);
                params.height = height - ViewStyleUtils.dpToPx(context, 1f);
            }
            bottomLoadingView.setLayoutParams(params);
            bottomLoadingView.setBackground(drawable);
            layout.addView(bottomLoadingView);
        } else if (position != null && position.equals("top")) {
            if (topLoadingView != null) {
                layout.removeView(topLoadingView);
                topLoadingView = null;
            }
            topLoadingView = new TextView(context);
            if (type.equals("text")) {
                Logger2.debug(logTag, () -> "setLoadingView top text");
                params.width = width - 6;
                params.height = height - 1;
            }
            params.setMargins(0, 0, 0, ViewStyleUtils.dpToPx(context, 2f));
            topLoadingView.setLayoutParams(params);
            topLoadingView.setBackground(drawable);
            layout.addView(topLoadingView);
        } else if (position != null && position.equals("min")) {
            if (minLoadingView != null) {
                layout.removeView(minLoadingView);
                minLoadingView = null;
            }
            minLoadingView = new TextView(context);
            params.setMargins(0, ViewStyleUtils.dpToPx(context, 2f), 0, 0);
            minLoadingView.setLayoutParams(params);
            minLoadingView.setBackground(drawable);
            layout.addView(minLoadingView);
        } else if (position != null && position.equals("max")) {
            if (maxLoadingView != null) {
                layout.removeView(maxLoadingView);
                maxLoadingView = null;
            }
            maxLoadingView = new TextView(context);
            params.setMargins(0, ViewStyleUtils.dpToPx(context, 2f), 0, 0);
            maxLoadingView.setLayoutParams(params);
            maxLoadingView.setBackground(drawable);
            layout.addView(maxLoadingView);
        }
    }

    /**
     * Adds a centred image view to the layout. SVG bytes take priority over the bitmap, and with
     * neither the view is left empty.
     */
    private void setupImageView(ImageView imageView, RelativeLayout layout, int width, int height, Bitmap bitmap, byte[] svgBytes) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        imageView.setLayoutParams(params);
        layout.addView(imageView);
        if (svgBytes != null) {
            Logger2.debug(logTag, () -> "setImageViewStyles svgResource");
            loadSvgIntoView(imageView, svgBytes);
        } else if (bitmap != null) {
            Logger2.warn(logTag, "setImageViewStyles imageResource");
            imageView.setImageBitmap(bitmap);
        }
    }

    /**
     * Loops by default; playLottie later sets the repeat count it actually uses.
     */
    private void setupLottieView(LottieAnimationView lottieView, RelativeLayout layout, String lottieValue, int width, int height) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        lottieView.setLayoutParams(params);
        LottieUtils.setLottieViewDefault(engine, lottieView, lottieValue);
        lottieView.loop(true);
        layout.addView(lottieView);
    }

    /**
     * The request's SvgColorFilter captures widgetColor at load time, so later colour changes
     * reach the image through tintImage, not through the filter.
     */
    private void loadSvgIntoView(ImageView imageView, byte[] svgBytes) {
        Logger2.debug(logTag, () -> "load svg");
        svgRequestBuilder = Glide.with(this).as(PictureDrawable.class).listener(new SvgColorFilter(widgetColor));
        if (svgBytes != null && imageView != null) {
            Logger2.debug(logTag, () -> "load svg load svgResource to imageView");
            svgRequestBuilder.load(svgBytes).into(imageView);
        }
    }

    /**
     * 通用的Middle 显示 Text的方式
     */
    private void setMiddleTextView(Component component, boolean isSameNode) {
        if (fbeStatus || (TextUtils.isEmpty(component.getValue()) && component.getSpans().size() == 0)) {
            Logger2.debug(logTag, () -> "middle text value and span == null");
            addPlaceholderView("middle", middleLayout, ViewStyleUtils.dpToPx(context, 40f), ViewStyleUtils.dpToPx(context, 20f), "text");
            if (middleTextView != null) {
                Logger2.debug(logTag, () -> "loadingMiddleTextView tv_middle != null");
                hideAnimation(middleTextView, null, "middle");
                middleTextView = null;
            }
            if (middleImageView != null) {
                Logger2.debug(logTag, () -> "loadingMiddleTextView iv_middle != null");
                hideAnimation(middleImageView, null, "middle");
                middleImageView = null;
            }
            if (middleLottieView != null) {
                Logger2.debug(logTag, () -> "loadingMiddleTextView lav_middle != null");
                hideAnimation(middleLottieView, null, "middle");
                middleLottieView = null;
            }
            showAnimation(middleLoadingView, "middle");

            if (middleLoadingView != null) {
                Logger2.info(logTag, () -> "middle_loading visibility:" + middleLoadingView.getVisibility());
            }
        } else {
            // A new text view replaces whatever placeholder, image or lottie the slot had, each
            // fading out on the middle hide set.
            if (middleTextView == null) {
                Logger2.info(logTag, () -> "middle textView == null");
                middleTextView = new TextView(context);
                styleTextView(middleTextView, middleLayout, ViewStyleUtils.dpToPx(context, 40f), ViewStyleUtils.dpToPx(context, 20f), "middle");
                if (middleLoadingView != null) {
                    Logger2.debug(logTag, () -> "loadingMiddleTextView tv_middle_loading != null");
                    hideAnimation(middleLoadingView, null, "middle");
                    middleLoadingView = null;
                }
                // 之前显示的是图片或lottie时，直接赋值不做数字动画
                boolean isLottie = false;
                if (middleImageView != null) {
                    Logger2.debug(logTag, () -> "loadingMiddleTextView iv_middle != null");
                    hideAnimation(middleImageView, null, "middle");
                    middleImageView = null;
                    isLottie = true;
                }
                if (middleLottieView != null) {
                    Logger2.debug(logTag, () -> "loadingMiddleTextView lav_middle != null");
                    hideAnimation(middleLottieView, null, "middle");
                    middleLottieView = null;
                    isLottie = true;
                }
                showAnimation(middleTextView, "middle");

                if (screenLocked && component.getLockedValue() != null) {
                    Logger2.info(logTag, () -> "loadingMiddleTextView screenLocked");
                    if (component.getLockedValue().equals("")) {
                        setTextSizeByLength(middleTextView, "--");
                        middleTextView.setText("--");
                    } else {
                        setTextSizeByLength(middleTextView, component.getLockedValue());
                        middleTextView.setText(component.getLockedValue());
                    }
                } else {
                    // Coming from an image or lottie, the text is set without counting up, and the
                    // progress field is seeded so the next update animates from it. With spans,
                    // the seed is the value of the last numeric span.
                    if (isLottie) { //去动画赋值
                        Logger2.info(logTag, () -> "middle text isAnimation == true");
                        if (component.getSpans() != null && component.getSpans().size() > 0) {
                            Logger2.debug(logTag, () -> "middle text no animation is span");
                            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder("");
                            for (int i = 0; i < component.getSpans().size(); i++) {
                                appendSpan(component.getSpans().get(i), spannableStringBuilder, null, 0, 1);
                                if (ViewStyleUtils.isNumeric(component.getSpans().get(i).getValue())) {
                                    curMiddleProgress = component.getSpans().get(i).getValue();
                                }
                            }
                            middleTextView.setText(spannableStringBuilder);
                        } else if (component.getValue() != null) {
                            Logger2.debug(logTag, () -> "middle text no animation is value");
                            setTextSizeByLength(middleTextView, component.getValue());
                            middleTextView.setText(component.getValue());
                            curMiddleProgress = component.getValue();
                        }
                    } else { //new -> new: 需要判断动画
                        Logger2.info(logTag, () -> "middle text setTextValue");
                        setTextSizeByLength(middleTextView, component.getValue());
                        setTextValue(middleTextView, component, "middle");
                    }
                }
                if (middleTextView != null) {
                    Logger2.info(logTag, () -> "tv_middle visibility: " + middleTextView.getVisibility() + " text: " + middleTextView.getText()
                            + " middleRelativeLayout: " + middleLayout + " linearLayout: " + contentLinearLayout);
                }
            } else {
                Logger2.info(logTag, () -> "loadingMiddleTextView tv_middle != null");
                if (screenLocked && component.getLockedValue() != null) {
                    Logger2.debug(logTag, () -> "loadingMiddleTextView screenLocked");
                    // 锁屏状态改变时结束数字动画并更新数据
                    if (middleProgressAnimator != null) {
                        middleProgressAnimator.end();
                    }
                    if (component.getLockedValue().equals("")) {
                        setTextSizeByLength(middleTextView, "--");
                        middleTextView.setText("--");
                    } else {
                        setTextSizeByLength(middleTextView, component.getLockedValue());
                        middleTextView.setText(component.getLockedValue());
                    }
                } else {
                    // A different node fades out a copy holding the cached old text, or the
                    // placeholder, while the existing view fades back in.
                    if (!isSameNode) {
                        Logger2.info(logTag, () -> "loadingMiddleTextView !isSameNode");
                        if (middleLoadingView != null) {
                            Logger2.debug(logTag, () -> "loadingMiddleTextView tv_middle_loading != null");
                            hideAnimation(middleLoadingView, null, "middle");
                            middleLoadingView = null;
                        } else {
                            Logger2.info(logTag, () -> "loadingMiddleTextView tv_temp_middle");
                            TextView tvTemp = new TextView(context);
                            styleTextView(tvTemp, middleLayout, ViewStyleUtils.dpToPx(context, 40f), ViewStyleUtils.dpToPx(context, 20f), "middle");
                            setTextSizeByLength(tvTemp, middleTextCache);
                            tvTemp.setText(middleTextCache);
                            hideAnimation(tvTemp, null, "middle");
                        }
                        showAnimation(middleTextView, "middle");
                    }
                    // Sized from the plain value; with spans and an empty value the size stays as
                    // it was.
                    setTextSizeByLength(middleTextView, component.getValue());
                    setTextValue(middleTextView, component, "middle");
                }
                if (middleTextView != null) {
                    Logger2.info(logTag, () -> "tv_middle visibility:" + middleTextView.getVisibility() + " text:" + middleTextView.getText()
                            + " middleRelativeLayout=" + middleLayout + " linearLayout=" + contentLinearLayout);
                }
            }
        }
    }

    /**
     * 通用的Middle 显示 Image的方式
     */
    private void setMiddleImageView(Component component, boolean isSameNode) {
        if (middleImageView == null) {
            Logger2.debug(logTag, () -> "middle iv_middle == null");
            if (!TextUtils.isEmpty(component.getValue()) && component.getValue().contains(".svg")) {
                // The SVG branch leaves middleBitmap as it was, so the check below also looks at
                // hasSvgResource, which opens the resource again.
                middleSvgBytes = readStreamBytes(engine.getSource().load(component.getValue()).openStream());
            } else {
                middleBitmap = decodeBitmap(component.getValue());
                middleSvgBytes = null;
            }
            // Stored before the existence check, so the next update compares against this value
            // even if only a placeholder was shown.
            middleAssetsKey = "assets" + component.getValue();
            // fbeStatus always leads to the placeholder, even when the resource loaded.
            if (!fbeStatus && (middleBitmap != null || hasSvgResource(component))) {
                Logger2.debug(logTag, () -> "middle isFBE or resource != null");
                middleImageView = new ImageView(context);
                setupImageView(middleImageView, middleLayout, middleWidth, middleHeight, middleBitmap, middleSvgBytes);
                if (middleLoadingView != null) {
                    Logger2.debug(logTag, () -> "loadingMiddleImageView tv_middle_loading != null");
                    hideAnimation(middleLoadingView, null, "middle");
                    middleLoadingView = null;
                }
                if (middleTextView != null) {
                    Logger2.debug(logTag, () -> "loadingMiddleImageView tv_middle != null");
                    hideAnimation(middleTextView, null, "middle");
                    middleTextView = null;
                }
                if (middleLottieView != null) {
                    Logger2.debug(logTag, () -> "loadingMiddleImageView lav_middle != null");
                    hideAnimation(middleLottieView, null, "middle");
                    middleLottieView = null;
                }
                showAnimation(middleImageView, "middle");
                if (middleImageView != null) {
                    Logger2.info(logTag, () -> "iv_middle visibility:" + middleImageView.getVisibility());
                }
            } else {
                Logger2.debug(logTag, () -> "middle isFBE or resource == null");
                addPlaceholderView("middle", middleLayout, middleWidth, middleHeight, "image");
                if (middleTextView != null) {
                    Logger2.debug(logTag, () -> "loadingMiddleImageView tv_middle != null");
                    hideAnimation(middleTextView, null, "middle");
                    middleTextView = null;
                }
                if (middleLottieView != null) {
                    Logger2.debug(logTag, () -> "loadingMiddleImageView lav_middle != null");
                    hideAnimation(middleLottieView, null, "middle");
                    middleLottieView = null;
                }
                showAnimation(middleLoadingView, "middle");
                if (middleLoadingView != null) {
                    Logger2.info(logTag, () -> "middle_loading visibility:" + middleLoadingView.getVisibility());
                }
            }
        } else {
            Logger2.debug(logTag, () -> "middle iv_middle != null");
            Bitmap bitmap;
            byte[] svgBytes;
            if (!TextUtils.isEmpty(component.getValue()) && component.getValue().contains(".svg")) {
                Logger2.debug(logTag, () -> "loadingMiddleImageView getSvgResource");
                svgBytes = readStreamBytes(engine.getSource().load(component.getValue()).openStream());
                bitmap = null;
            } else {
                Logger2.debug(logTag, () -> "loadingMiddleImageView getImageResource");
                bitmap = decodeBitmap(component.getValue());
                svgBytes = null;
            }
            String imageAssetsKey = "assets" + component.getValue();
            //不是同一个node或资源修改了才更新
            if (bitmap == null && !hasSvgResource(component)) {
                Logger2.debug(logTag, () -> "middle isFBE or resource == null");
                addPlaceholderView("middle", middleLayout, middleWidth, middleHeight, "image");
                if (middleImageView != null) {
                    Logger2.debug(logTag, () -> "loadingMiddleImageView iv_middle != null");
                    hideAnimation(middleImageView, null, "middle");
                    middleImageView = null;
                }
                showAnimation(middleLoadingView, "middle");
            } else if (!isSameNode || !middleAssetsKey.equals(imageAssetsKey)) {
                Logger2.debug(logTag, () -> "loadingMiddleImageView iv_temp_middle");
                // The temporary view is painted from the old fields before they are overwritten,
                // so it shows the outgoing image while the real view receives the new one.
                ImageView tempImageView = new ImageView(context);
                setupImageView(tempImageView, middleLayout, middleWidth, middleHeight, middleBitmap, middleSvgBytes);

                middleAssetsKey = imageAssetsKey;
                if (!TextUtils.isEmpty(component.getValue()) && component.getValue().contains(".svg")) {
                    Logger2.debug(logTag, () -> "loadingMiddleImageView loadSvg");
                    middleSvgBytes = svgBytes;
                    middleBitmap = null;
                    loadSvgIntoView(middleImageView, svgBytes);
                } else {
                    Logger2.debug(logTag, () -> "loadingMiddleImageView setImageBitmap");
                    middleBitmap = bitmap;
                    middleSvgBytes = null;
                    middleImageView.setImageBitmap(bitmap);
                }
                hideAnimation(tempImageView, null, "middle");
                showAnimation(middleImageView, "middle");
            }
            if (middleImageView != null) {
                Logger2.info(logTag, () -> "iv_middle visibility:" + middleImageView.getVisibility());
            }
        }
    }

    /**
     * Drives the middle lottie slot: an empty source or fbeStatus shows a placeholder; otherwise a
     * new lottie view is created, or on a node change the old animation fades out through a
     * temporary view. playLottie then applies the play rules on every update.
     */
    private void setMiddleLottieView(LottieComponent component, boolean isSameNode, String widgetValue) {
        if (fbeStatus || TextUtils.isEmpty(component.getValue())) {
            Logger2.debug(logTag, () -> "middle lottie isFBE or src == null");
            addPlaceholderView("middle", middleLayout, middleWidth, middleHeight, "lottie");
            if (middleTextView != null) {
                Logger2.debug(logTag, () -> "loadingMiddleLottieView tv_middle != null");
                hideAnimation(middleTextView, null, "middle");
                middleTextView = null;
            }
            if (middleImageView != null) {
                Logger2.debug(logTag, () -> "loadingMiddleLottieView iv_middle != null");
                hideAnimation(middleImageView, null, "middle");
                middleImageView = null;
            }
            if (middleLottieView != null) {
                Logger2.debug(logTag, () -> "loadingMiddleLottieView lav_middle != null");
                hideAnimation(middleLottieView, null, "middle");
                middleLottieView = null;
            }
            showAnimation(middleLoadingView, "middle");
            if (middleLoadingView != null) {
                Logger2.info(logTag, () -> "middle_loading visibility:" + middleLoadingView.getVisibility());
            }
        } else {
            Logger2.debug(logTag, () -> "middle lottie isFBE and src != null");
            // Returns the component value as the lottie source; the empty case is ruled out by the
            // check above.
            String lottieValue = getLottieResource(component);
            //如果middleLottieView为空，添加view
            if (middleLottieView == null) {
                Logger2.debug(logTag, () -> "middle lav_middle == null");
                middleLottieView = new LottieAnimationView(context);
                setupLottieView(middleLottieView, middleLayout, lottieValue, middleWidth, middleHeight);
                if (middleLoadingView != null) {
                    Logger2.debug(logTag, () -> "loadingMiddleLottieView tv_middle_loading != null");
                    hideAnimation(middleLoadingView, null, "middle");
                    middleLoadingView = null;
                }
                if (middleImageView != null) {
                    Logger2.debug(logTag, () -> "loadingMiddleLottieView iv_middle != null");
                    hideAnimation(middleImageView, null, "middle");
                    middleImageView = null;
                }
                if (middleTextView != null) {
                    Logger2.debug(logTag, () -> "loadingMiddleLottieView tv_middle != null");
                    hideAnimation(middleTextView, null, "middle");
                    middleTextView = null;
                }
                showAnimation(middleLottieView, "middle");
                middleLottieCache = lottieValue;
                if (middleLottieView != null) {
                    Logger2.info(logTag, () -> "lav_middle visibility:" + middleLottieView.getVisibility());
                }
            } else if (!isSameNode) {
                Logger2.debug(logTag, () -> "loadingMiddleLottieView !isSameNode");
                // The temporary view loads the cached previous source and fades out while the real
                // view is reloaded with the new source and fades in.
                LottieAnimationView tempLottieView = new LottieAnimationView(context);
                setupLottieView(tempLottieView, middleLayout, middleLottieCache, middleWidth, middleHeight);
                LottieUtils.setLottieViewDefault(engine, middleLottieView, lottieValue);
                hideAnimation(tempLottieView, null, "middle");
                showAnimation(middleLottieView, "middle");
                middleLottieCache = lottieValue;
            }
            // Runs on every update, so autoplay thresholds are checked again against the current
            // widget value.
            playLottie(component, widgetValue, lottieValue, middleLottieView);
            if (middleLottieView != null) {
                Logger2.info(logTag, () -> "lav_middle visibility:" + middleLottieView.getVisibility());
            }
        }
    }

    /**
     * Mirrors setMiddleTextView for the top slot, without length-based sizing; styleTextView fixes
     * the top text at 10dp.
     */
    private void setTopTextView(Component component, boolean isSameNode) {
        if (fbeStatus || (TextUtils.isEmpty(component.getValue()) && component.getSpans().size() == 0)) {
            Logger2.debug(logTag, () -> "top text value and span == null");
            addPlaceholderView("top", topLayout, topWidth, topHeight, "text");
            if (topTextView != null) {
                Logger2.debug(logTag, () -> "loadingTopTextView tv_top != null");
                hideAnimation(topTextView, null, "top");
                topTextView = null;
            }
            if (topImageView != null) {
                Logger2.debug(logTag, () -> "loadingTopTextView iv_top != null");
                hideAnimation(topImageView, null, "top");
                topImageView = null;
            }
            if (topLottieView != null) {
                Logger2.debug(logTag, () -> "loadingTopTextView lav_top != null");
                hideAnimation(topLottieView, null, "top");
                topLottieView = null;
            }
            showAnimation(topLoadingView, "top");
        } else if (topTextView == null) {
            Logger2.debug(logTag, () -> "top textView == null");
            topTextView = new TextView(context);
            styleTextView(topTextView, topLayout, topWidth, topHeight, "top");
            if (topLoadingView != null) {
                Logger2.debug(logTag, () -> "loadingTopTextView tv_top_loading != null");
                hideAnimation(topLoadingView, null, "top");
                topLoadingView = null;
            }
            // 之前显示的是图片或lottie时，直接赋值不做数字动画
            boolean isLottie = false;
            if (topImageView != null) {
                Logger2.debug(logTag, () -> "loadingTopTextView iv_top != null");
                hideAnimation(topImageView, null, "top");
                topImageView = null;
                isLottie = true;
            }
            if (topLottieView != null) {
                Logger2.debug(logTag, () -> "loadingTopTextView lav_top != null");
                hideAnimation(topLottieView, null, "top");
                topLottieView = null;
                isLottie = true;
            }
            showAnimation(topTextView, "top");
            if (screenLocked && component.getLockedValue() != null) {
                Logger2.debug(logTag, () -> "loadingTopTextView screenLocked");
                if (component.getLockedValue().equals("")) {
                    topTextView.setText("--");
                } else {
                    topTextView.setText(component.getLockedValue());
                }
            } else if (isLottie) {
                Logger2.debug(logTag, () -> "top text isAnimation == true");
                if (component.getSpans() != null && component.getSpans().size() > 0) {
                    Logger2.debug(logTag, () -> "loadingTopTextView is span");
                    SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder("");
                    for (int i = 0; i < component.getSpans().size(); i++) {
                        appendSpan(component.getSpans().get(i), spannableStringBuilder, null, 0, 1);
                        if (ViewStyleUtils.isNumeric(component.getSpans().get(i).getValue())) {
                            curTopProgress = component.getSpans().get(i).getValue();
                        }
                    }
                    topTextView.setText(spannableStringBuilder);
                } else if (component.getValue() != null) {
                    Logger2.debug(logTag, () -> "loadingTopTextView is value");
                    topTextView.setText(component.getValue());
                    curTopProgress = component.getValue();
                }
            } else {
                Logger2.debug(logTag, () -> "loadingTopTextView setTextValue");
                setTextValue(topTextView, component, "top");
            }
        } else if (screenLocked && component.getLockedValue() != null) {
            Logger2.debug(logTag, () -> "loadingTopTextView screenLocked");
            if (topProgressAnimator != null) {
                topProgressAnimator.end();
            }
            if (component.getLockedValue().equals("")) {
                topTextView.setText("--");
            } else {
                topTextView.setText(component.getLockedValue());
            }
        } else {
            if (!isSameNode) {
                Logger2.debug(logTag, () -> "loadingTopTextView !isSameNode");
                if (topLoadingView != null) {
                    Logger2.debug(logTag, () -> "loadingTopTextView tv_top_loading != null");
                    hideAnimation(topLoadingView, null, "top");
                    topLoadingView = null;
                } else {
                    Logger2.debug(logTag, () -> "loadingTopTextView tv_temp_top");
                    TextView tvTemp = new TextView(context);
                    styleTextView(tvTemp, topLayout, topWidth, topHeight, "top");
                    tvTemp.setText(topTextCache);
                    hideAnimation(tvTemp, null, "top");
                }
                showAnimation(topTextView, "top");
            }
            // Runs for the same node as well, so a changed number counts up without a cross-fade.
            setTextValue(topTextView, component, "top");
        }
    }

    /**
     * Mirrors setMiddleImageView for the top slot, using the top size fields. Before fading out
     * old text it restyles the container to 30x12dp, so the outgoing text keeps its text-sized
     * box.
     */
    private void setTopImageView(Component component, boolean isSameNode) {
        if (topImageView == null) {
            Logger2.debug(logTag, () -> "top iv_middle == null");
            if (!TextUtils.isEmpty(component.getValue()) && component.getValue().contains(".svg")) {
                Logger2.debug(logTag, () -> "loadingTopImageView getSvgResource");
                topSvgBytes = readStreamBytes(engine.getSource().load(component.getValue()).openStream());
            } else {
                Logger2.debug(logTag, () -> "loadingTopImageView getImageResource");
                topBitmap = decodeBitmap(component.getValue());
                topSvgBytes = null;
            }
            topAssetsKey = "assets" + component.getValue();
            if (!fbeStatus && (topBitmap != null || hasSvgResource(component))) {
                Logger2.debug(logTag, () -> "loadingTopImageView isFBE or resource != null");
                topImageView = new ImageView(context);
                setupImageView(topImageView, topLayout, topWidth, topHeight, topBitmap, topSvgBytes);
                if (topLoadingView != null) {
                    Logger2.debug(logTag, () -> "loadingTopImageView tv_top_loading != null");
                    hideAnimation(topLoadingView, null, "top");
                    topLoadingView = null;
                }
                if (topTextView != null) {
                    Logger2.debug(logTag, () -> "loadingTopImageView tv_top != null");
                    styleRelativeLayout(topLayout, topMargin, ViewStyleUtils.dpToPx(context, 30f), ViewStyleUtils.dpToPx(context, 12f), "top");
                    hideAnimation(topTextView, topLayout, "top");
                    topTextView = null;
                }
                if (topLottieView != null) {
                    Logger2.debug(logTag, () -> "loadingTopImageView lav_top != null");
                    hideAnimation(topLottieView, null, "top");
                    topLottieView = null;
                }
                showAnimation(topImageView, "top");
            } else {
                Logger2.debug(logTag, () -> "top isFBE or resource == null");
                addPlaceholderView("top", topLayout, topWidth, topHeight, "image");
                if (topTextView != null) {
                    Logger2.debug(logTag, () -> "loadingTopImageView tv_top != null");
                    styleRelativeLayout(topLayout, topMargin, ViewStyleUtils.dpToPx(context, 30f), ViewStyleUtils.dpToPx(context, 12f), "top");
                    hideAnimation(topTextView, null, "top");
                    topTextView = null;
                }
                if (topLottieView != null) {
                    Logger2.debug(logTag, () -> "loadingTopImageView lav_top != null");
                    hideAnimation(topLottieView, null, "top");
                    topLottieView = null;
                }
                showAnimation(topLoadingView, "top");
            }
        } else {
            Logger2.debug(logTag, () -> "top iv_middle != null");
            byte[] svgBytes;
            Bitmap bitmap;
            if (!TextUtils.isEmpty(component.getValue()) && component.getValue().contains(".svg")) {
                Logger2.debug(logTag, () -> "loadingTopImageView getSvgResource");
                svgBytes = readStreamBytes(engine.getSource().load(component.getValue()).openStream());
                bitmap = null;
            } else {
                Logger2.debug(logTag, () -> "loadingTopImageView getImageResource");
                bitmap = decodeBitmap(component.getValue());
                svgBytes = null;
            }
            String imageAssetsKey = "assets" + component.getValue();
            if (bitmap == null && !hasSvgResource(component)) {
                Logger2.debug(logTag, () -> "top isFBE or resource == null");
                addPlaceholderView("top", topLayout, topWidth, topHeight, "image");
                // Fades the image out and drops the field, so the next update creates a new view.
                hideAnimation(topImageView, null, "top");
                topImageView = null;
                showAnimation(topLoadingView, "top");
            } else if (!isSameNode || !topAssetsKey.equals(imageAssetsKey)) {
                Logger2.debug(logTag, () -> "loadingTopImageView iv_temp_top");
                ImageView tempImageView = new ImageView(context);
                // The temporary view shows the old bitmap or SVG and fades out while topImageView
                // is given the new resource and fades in.
                setupImageView(tempImageView, topLayout, topWidth, topHeight, topBitmap, topSvgBytes);
                topAssetsKey = imageAssetsKey;
                if (!TextUtils.isEmpty(component.getValue()) && component.getValue().contains(".svg")) {
                    Logger2.debug(logTag, () -> "loadingTopImageView iv_temp_top loadSvg");
                    topSvgBytes = svgBytes;
                    topBitmap = null;
                    loadSvgIntoView(topImageView, svgBytes);
                } else {
                    Logger2.debug(logTag, () -> "loadingTopImageView iv_temp_top setImageBitmap");
                    topBitmap = bitmap;
                    topSvgBytes = null;
                    topImageView.setImageBitmap(bitmap);
                }
                hideAnimation(tempImageView, null, "top");
                showAnimation(topImageView, "top");
            }
        }
    }

    /**
     * Mirrors setMiddleLottieView for the top slot: it creates or reloads the lottie view and
     * plays it by the component's rules, or switches to the placeholder under fbeStatus or with an
     * empty source.
     */
    private void setTopLottieView(LottieComponent component, boolean isSameNode, String widgetValue) {
        if (!fbeStatus && !TextUtils.isEmpty(component.getValue())) {
            Logger2.debug(logTag, () -> "loadingTopLottieView lav_top set resource");
            String lottieValue = getLottieResource(component);
            if (topLottieView == null) {
                Logger2.debug(logTag, () -> "loadingTopLottieView lav_top == null");
                topLottieView = new LottieAnimationView(context);
                setupLottieView(topLottieView, topLayout, lottieValue, topWidth, topHeight);
                topLottieCache = lottieValue;
                if (topLoadingView != null) {
                    Logger2.debug(logTag, () -> "loadingTopLottieView tv_top_loading != null");
                    hideAnimation(topLoadingView, null, "top");
                    topLoadingView = null;
                }
                if (topImageView != null) {
                    Logger2.debug(logTag, () -> "loadingTopLottieView iv_top != null");
                    hideAnimation(topImageView, null, "top");
                    topImageView = null;
                }
                if (topTextView != null) {
                    Logger2.debug(logTag, () -> "loadingTopLottieView tv_top != null");
                    hideAnimation(topTextView, null, "top");
                    topTextView = null;
                }
                showAnimation(topLottieView, "top");
            } else if (!isSameNode) {
                // The temporary view holds the cached previous source and fades out over the
                // reloaded view.
                LottieAnimationView tempLottieView = new LottieAnimationView(context);
                setupLottieView(tempLottieView, topLayout, topLottieCache, topWidth, topHeight);
                LottieUtils.setLottieViewDefault(engine, topLottieView, lottieValue);
                hideAnimation(tempLottieView, null, "top");
                showAnimation(topLottieView, "top");
                topLottieCache = lottieValue;
            }
            playLottie(component, widgetValue, lottieValue, topLottieView);
        } else {
            Logger2.debug(logTag, () -> "bottom lottie isFBE or src == null");
            addPlaceholderView("top", topLayout, topWidth, topHeight, "lottie");
            if (topTextView != null) {
                Logger2.debug(logTag, () -> "loadingTopLottieView tv_top != null");
                styleRelativeLayout(topLayout, topMargin, ViewStyleUtils.dpToPx(context, 30f), ViewStyleUtils.dpToPx(context, 12f), "top");
                hideAnimation(topTextView, null, "top");
                topTextView = null;
            }
            if (topImageView != null) {
                Logger2.debug(logTag, () -> "loadingTopLottieView iv_top != null");
                hideAnimation(topImageView, null, "top");
                topImageView = null;
            }
            if (topLottieView != null) {
                Logger2.debug(logTag, () -> "loadingTopLottieView lav_top != null");
                hideAnimation(topLottieView, null, "top");
                topLottieView = null;
            }
            showAnimation(topLoadingView, "top");
        }
    }

    /**
     * Mirrors setMiddleTextView for the bottom slot; text content shows the view, and fbeStatus or
     * empty content shows the placeholder.
     */
    private void setBottomTextView(Component component, boolean isSameNode) {
        if (!fbeStatus && (!TextUtils.isEmpty(component.getValue()) || component.getSpans().size() != 0)) {
            if (bottomTextView == null) {
                Logger2.debug(logTag, () -> "bottom textView == null");
                bottomTextView = new TextView(context);
                styleTextView(bottomTextView, bottomLayout, bottomWidth, bottomHeight, "bottom");
                if (bottomLoadingView != null) {
                    Logger2.debug(logTag, () -> "loadingBottomTextView tv_bottom_loading != null");
                    hideAnimation(bottomLoadingView, null, "bottom");
                    bottomLoadingView = null;
                }
                // 之前显示的是图片或lottie时，直接赋值不做数字动画
                boolean isLottie = false;
                if (bottomImageView != null) {
                    Logger2.debug(logTag, () -> "loadingBottomTextView iv_bottom != null");
                    hideAnimation(bottomImageView, null, "bottom");
                    bottomImageView = null;
                    isLottie = true;
                }
                if (bottomLottieView != null) {
                    Logger2.debug(logTag, () -> "loadingBottomTextView lav_bottom != null");
                    hideAnimation(bottomLottieView, null, "bottom");
                    bottomLottieView = null;
                    isLottie = true;
                }
                showAnimation(bottomTextView, "bottom");
                if (screenLocked && component.getLockedValue() != null) {
                    Logger2.debug(logTag, () -> "loadingBottomTextView screenLocked");
                    if (component.getLockedValue().equals("")) {
                        bottomTextView.setText("--");
                    } else {
                        bottomTextView.setText(component.getLockedValue());
                    }
                } else if (isLottie) {
                    Logger2.debug(logTag, () -> "bottom text isAnimation == true");
                    if (component.getSpans() != null && component.getSpans().size() > 0) {
                        Logger2.debug(logTag, () -> "loadingBottomTextView is span");
                        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder("");
                        for (int i = 0; i < component.getSpans().size(); i++) {
                            appendSpan(component.getSpans().get(i), spannableStringBuilder, null, 0, 1);
                            if (ViewStyleUtils.isNumeric(component.getSpans().get(i).getValue())) {
                                curBottomProgress = component.getSpans().get(i).getValue();
                            }
                        }
                        bottomTextView.setText(spannableStringBuilder);
                    } else if (component.getValue() != null) {
                        Logger2.debug(logTag, () -> "loadingBottomTextView is value");
                        bottomTextView.setText(component.getValue());
                        curBottomProgress = component.getValue();
                    }
                } else {
                    Logger2.debug(logTag, () -> "loadingBottomTextView setTextValue");
                    setTextValue(bottomTextView, component, "bottom");
                }
            } else {
                Logger2.debug(logTag, () -> "loadingBottomTextView bottom textView != null");
                if (screenLocked && component.getLockedValue() != null) {
                    Logger2.debug(logTag, () -> "loadingBottomTextView screenLocked");
                    if (bottomProgressAnimator != null) {
                        bottomProgressAnimator.end();
                    }
                    if (component.getLockedValue().equals("")) {
                        bottomTextView.setText("--");
                    } else {
                        bottomTextView.setText(component.getLockedValue());
                    }
                } else {
                    // A different node fades out a copy holding the cached old text, or the
                    // placeholder, while the existing view fades back in.
                    if (!isSameNode) {
                        Logger2.debug(logTag, () -> "loadingBottomTextView !isSameNode");
                        if (bottomLoadingView != null) {
                            Logger2.debug(logTag, () -> "loadingBottomTextView tv_bottom_loading != null)");
                            hideAnimation(bottomLoadingView, null, "bottom");
                            bottomLoadingView = null;
                        } else {
                            Logger2.debug(logTag, () -> "loadingBottomTextView tv_temp_bottom");
                            TextView tvTemp = new TextView(context);
                            styleTextView(tvTemp, bottomLayout, bottomWidth, bottomHeight, "bottom");
                            tvTemp.setText(bottomTextCache);
                            hideAnimation(tvTemp, null, "bottom");
                        }
                        showAnimation(bottomTextView, "bottom");
                    }
                    setTextValue(bottomTextView, component, "bottom");
                }
            }
        } else {
            Logger2.debug(logTag, () -> "bottom text value and span == null");
            addPlaceholderView("bottom", bottomLayout, bottomWidth, bottomHeight, "text");
            if (bottomTextView != null) {
                Logger2.debug(logTag, () -> "loadingBottomTextView tv_bottom != null");
                hideAnimation(bottomTextView, null, "bottom");
                bottomTextView = null;
            }
            if (bottomImageView != null) {
                Logger2.debug(logTag, () -> "loadingBottomTextView iv_bottom != null");
                hideAnimation(bottomImageView, null, "bottom");
                bottomImageView = null;
            }
            if (bottomLottieView != null) {
                Logger2.debug(logTag, () -> "loadingBottomTextView lav_bottom != null");
                hideAnimation(bottomLottieView, null, "bottom");
                bottomLottieView = null;
            }
            showAnimation(bottomLoadingView, "bottom");
        }
    }

    /**
     * Mirrors setTopImageView for the bottom slot, using the bottom size fields and bottomMargin
     * when restyling for outgoing text.
     */
    private void setBottomImageView(Component component, boolean isSameNode) {
        if (bottomImageView == null) {
            Logger2.debug(logTag, () -> "bottom iv_middle == null");
            if (!TextUtils.isEmpty(component.getValue()) && component.getValue().contains(".svg")) {
                Logger2.debug(logTag, () -> "loadingBottomImageView getSvgResource");
                bottomSvgBytes = readStreamBytes(engine.getSource().load(component.getValue()).openStream());
            } else {
                Logger2.debug(logTag, () -> "loadingBottomImageView getImageResource");
                bottomBitmap = decodeBitmap(component.getValue());
                bottomSvgBytes = null;
            }
            bottomAssetsKey = "assets" + component.getValue();
            if (!fbeStatus && (bottomBitmap != null || hasSvgResource(component))) {
                Logger2.debug(logTag, () -> "loadingBottomImageView iv_bottom = new ImageView");
                bottomImageView = new ImageView(context);
                setupImageView(bottomImageView, bottomLayout, bottomWidth, bottomHeight, bottomBitmap, bottomSvgBytes);
                if (bottomLoadingView != null) {
                    Logger2.debug(logTag, () -> "loadingBottomImageView tv_bottom_loading != null");
                    hideAnimation(bottomLoadingView, null, "bottom");
                    bottomLoadingView = null;
                }
                if (bottomTextView != null) {
                    styleRelativeLayout(bottomLayout, bottomMargin, ViewStyleUtils.dpToPx(context, 30f), ViewStyleUtils.dpToPx(context, 12f), "bottom");
                    hideAnimation(bottomTextView, bottomLayout, "bottom");
                    bottomTextView = null;
                }
                if (bottomLottieView != null) {
                    hideAnimation(bottomLottieView, null, "bottom");
                    bottomLottieView = null;
                }
                showAnimation(bottomImageView, "bottom");
            } else {
                Logger2.debug(logTag, () -> "bottom isFBE or resource == null");
                addPlaceholderView("bottom", bottomLayout, bottomWidth, bottomHeight, "image");
                if (bottomTextView != null) {
                    Logger2.debug(logTag, () -> "loadingBottomImageView tv_bottom != null");
                    styleRelativeLayout(bottomLayout, bottomMargin, ViewStyleUtils.dpToPx(context, 30f), ViewStyleUtils.dpToPx(context, 12f), "bottom");
                    hideAnimation(bottomTextView, null, "bottom");
                    bottomTextView = null;
                }
                if (bottomLottieView != null) {
                    Logger2.debug(logTag, () -> "loadingBottomImageView lav_bottom != null");
                    hideAnimation(bottomLottieView, null, "bottom");
                    bottomLottieView = null;
                }
                showAnimation(bottomLoadingView, "bottom");
            }
        } else {
            Logger2.debug(logTag, () -> "bottom iv_bottom != null");
            byte[] svgBytes;
            Bitmap bitmap;
            if (!TextUtils.isEmpty(component.getValue()) && component.getValue().contains(".svg")) {
                Logger2.debug(logTag, () -> "loadingBottomImageView getSvgResource");
                svgBytes = readStreamBytes(engine.getSource().load(component.getValue()).openStream());
                bitmap = null;
            } else {
                Logger2.debug(logTag, () -> "loadingBottomImageView getImageResource");
                bitmap = decodeBitmap(component.getValue());
                svgBytes = null;
            }
            String imageAssetsKey = "assets" + component.getValue();
            if (bitmap == null && !hasSvgResource(component)) {
                Logger2.debug(logTag, () -> "bottom isFBE or resource == null");
                addPlaceholderView("bottom", bottomLayout, bottomWidth, bottomHeight, "image");
                hideAnimation(bottomImageView, null, "bottom");
                bottomImageView = null;
                showAnimation(bottomLoadingView, "bottom");
            } else if (!isSameNode || !bottomAssetsKey.equals(imageAssetsKey)) {
                Logger2.debug(logTag, () -> "loadingBottomImageView iv_temp_bottom");
                // The temporary view shows the previous bottom image while bottomImageView is
                // given the new resource and fades in.
                ImageView tempImageView = new ImageView(context);
                setupImageView(tempImageView, bottomLayout, bottomWidth, bottomHeight, bottomBitmap, bottomSvgBytes);
                bottomAssetsKey = imageAssetsKey;
                if (!TextUtils.isEmpty(component.getValue()) && component.getValue().contains(".svg")) {
                    Logger2.debug(logTag, () -> "loadingBottomImageView iv_temp_bottom loadSvg");
                    bottomSvgBytes = svgBytes;
                    bottomBitmap = null;
                    loadSvgIntoView(bottomImageView, svgBytes);
                } else {
                    Logger2.debug(logTag, () -> "loadingBottomImageView iv_temp_bottom setImageBitmap");
                    bottomBitmap = bitmap;
                    bottomSvgBytes = null;
                    bottomImageView.setImageBitmap(bitmap);
                }
                hideAnimation(tempImageView, null, "bottom");
                showAnimation(bottomImageView, "bottom");
            }
        }
    }

    /**
     * Mirrors setTopLottieView for the bottom slot; a node change cross-fades through a temporary
     * view holding the cached previous source.
     */
    private void setBottomLottieView(LottieComponent component, boolean isSameNode, String widgetValue) {
        if (!fbeStatus && !TextUtils.isEmpty(component.getValue())) {
            Logger2.debug(logTag, () -> "loadingBottomLottieView setLottieResource");
            String lottieValue = getLottieResource(component);
            if (bottomLottieView == null) {
                Logger2.debug(logTag, () -> "loadingBottomLottieView lav_bottom == null");
                bottomLottieView = new LottieAnimationView(context);
                setupLottieView(bottomLottieView, bottomLayout, lottieValue, bottomWidth, bottomHeight);
                bottomLottieCache = lottieValue;
                if (bottomLoadingView != null) {
                    Logger2.debug(logTag, () -> "loadingBottomLottieView tv_bottom_loading == null");
                    hideAnimation(bottomLoadingView, null, "bottom");
                    bottomLoadingView = null;
                }
                if (bottomImageView != null) {
                    Logger2.debug(logTag, () -> "loadingBottomLottieView iv_bottom == null");
                    hideAnimation(bottomImageView, null, "bottom");
                    bottomImageView = null;
                }
                if (bottomTextView != null) {
                    Logger2.debug(logTag, () -> "loadingBottomLottieView tv_bottom == null");
                    styleRelativeLayout(bottomLayout, bottomMargin, ViewStyleUtils.dpToPx(context, 30f), ViewStyleUtils.dpToPx(context, 12f), "bottom");
                    hideAnimation(bottomTextView, bottomLayout, "bottom");
                    bottomTextView = null;
                }
                showAnimation(bottomLottieView, "bottom");
            } else {
                Logger2.debug(logTag, () -> "loadingBottomLottieView lav_bottom != null");
                if (!isSameNode) {
                    Logger2.debug(logTag, () -> "loadingBottomLottieView !isSameNode");
                    LottieAnimationView tempLottieView = new LottieAnimationView(context);
                    setupLottieView(tempLottieView, bottomLayout, bottomLottieCache, bottomWidth, bottomHeight);
                    LottieUtils.setLottieViewDefault(engine, bottomLottieView, lottieValue);
                    hideAnimation(tempLottieView, null, "bottom");
                    showAnimation(bottomLottieView, "bottom");
                    bottomLottieCache = lottieValue;
                }
            }
            playLottie(component, widgetValue, lottieValue, bottomLottieView);
        } else {
            Logger2.debug(logTag, () -> "bottom lottie isFBE or src == null");
            addPlaceholderView("bottom", bottomLayout, bottomWidth, bottomHeight, "lottie");
            if (bottomTextView != null) {
                Logger2.debug(logTag, () -> "loadingBottomLottieView tv_bottom != null");
                styleRelativeLayout(bottomLayout, bottomMargin, ViewStyleUtils.dpToPx(context, 30f), ViewStyleUtils.dpToPx(context, 12f), "bottom");
                hideAnimation(bottomTextView, null, "bottom");
                bottomTextView = null;
            }
            if (bottomImageView != null) {
                Logger2.debug(logTag, () -> "loadingBottomLottieView iv_bottom != null");
                hideAnimation(bottomImageView, null, "bottom");
                bottomImageView = null;
            }
            if (bottomLottieView != null) {
                Logger2.debug(logTag, () -> "loadingBottomLottieView lav_bottom != null");
                hideAnimation(bottomLottieView, null, "bottom");
                bottomLottieView = null;
            }
            showAnimation(bottomLoadingView, "bottom");
        }
    }

    /**
     * 按 autoplay、repeat 和 duration 配置播放 lottie，到时暂停
     */
    private void playLottie(LottieComponent component, String widgetValue, String lottieValue, LottieAnimationView lottieView) {
        if (!TextUtils.isEmpty(component.getAutoplay()) && component.getAutoplay().equals("true")) {
            Logger2.debug(logTag, () -> "lottie autoplay == true");
        } else {
            if (!TextUtils.isEmpty(component.getAutoplay()) && component.getAutoplay().equals("false")) {
                Logger2.debug(logTag, () -> "lottie autoplay == false");
                if (lottieView.isAnimating()) {
                    lottieView.pauseAnimation();
                }
                return;
            }
            if (TextUtils.isEmpty(widgetValue) || TextUtils.isEmpty(component.getAutoplay())
                    || !ViewStyleUtils.isNumeric(component.getAutoplay()) || !ViewStyleUtils.isNumeric(widgetValue)
                    || !(Float.parseFloat(widgetValue) >= Float.parseFloat(component.getAutoplay()))) {
                return;
            }
            Logger2.debug(logTag, () -> "lottie autoplay isNumber and <= value");
        }
        LottieUtils.setLottieViewDefault(engine, lottieView, lottieValue);
        // Loop "true" repeats forever and "false" plays once. An integer n gives n-1 repeats, so
        // "3" plays three times. A non-integer or a value of 0 or less plays once.
        if (TextUtils.equals(component.getLoop(), "true")) {
            lottieView.setRepeatCount(ValueAnimator.INFINITE);
        } else if (TextUtils.equals(component.getLoop(), "false")) {
            lottieView.setRepeatCount(0);
        } else {
            int repeatCount;
            try {
                repeatCount = Integer.parseInt(component.getLoop());
            } catch (Exception e) {
                Logger2.warn(logTag, "number is not Integer" + component.getLoop());
                repeatCount = 0;
            }
            if (repeatCount > 0) {
                repeatCount--;
                lottieView.setRepeatCount(repeatCount);
            } else {
                lottieView.setRepeatCount(0);
            }
        }
        lottieView.playAnimation();
        int duration;
        if (!TextUtils.isEmpty(component.getDuration()) && ViewStyleUtils.isNumeric(component.getDuration())) {
            Logger2.debug(logTag, () -> "lottieAnimation middle.duration()");
            // The duration is truncated to whole milliseconds, for example "1500.9" becomes 1500.
            duration = (int) Float.parseFloat(component.getDuration());
        } else {
            duration = 3000;
        }
        // Pauses only if the animation is still running when the delay ends. The runnable holds
        // the view it was given, even if the slot has switched to another view by then.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (lottieView.isAnimating()) {
                    Logger2.debug(logTag, () -> "lottieAnimation pauseAnimation");
                    lottieView.pauseAnimation();
                }
            }
        }, duration);
    }

    //获取lottie资源
    private String getLottieResource(Component result) {
        String lottieResource = null;
        if (TextUtils.isEmpty(result.getValue())) {
        } else {
            Logger2.warn(logTag, "getLottieResource value");
            lottieResource = result.getValue();
        }
        return lottieResource;
    }

    /**
     * InputStream 转为 byte
     */
    private byte[] readStreamBytes(InputStream inputStream) {
        byte[] bytes = new byte[0];
        try {
            bytes = StreamUtils.readBytes(inputStream, 0, true);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bytes;
    }
}
