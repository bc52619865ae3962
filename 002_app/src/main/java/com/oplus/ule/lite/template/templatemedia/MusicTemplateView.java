/*
 * Renders a music card that shows two text lines, two picture areas and three buttons, and
 * switches its colours and animations with the screen state. The host first calls attachEngine,
 * which stores the engine that most binding steps use. Each updateData call then runs
 * bindSwiperData, which fills the reused MusicCardData from the selected swiper page, and
 * bindMusicData, which pushes that data into the inflated views and reapplies the remembered AOD
 * state. setAODStatus, setSecondaryScreenCapsuleDarkMode and notifyCanStartAnimation share state
 * with binding: the aodStatus and darkMode flags, the four colour animators, and the map of Lottie
 * views collected while pictures are bound.
 */
package com.oplus.ule.lite.template.templatemedia;

import app.display.CompareHelper;
import app.display.LottieUtils;

import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.PathInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.card.TemplateContent;
import app.card.CardViewParams;
import app.card.CardEngine;
import app.card.Logger2;
import app.card.ColorRes;
import app.card.DrawableRes;
import app.card.IdRes;
import app.card.LayoutRes;
import app.card.TextStyles;
import app.card.ViewStyleUtils;

import com.airbnb.lottie.LottieAnimationView;
import com.oplus.ule.lite.components.ButtonComponent;
import com.oplus.ule.lite.components.LottieComponent;
import com.oplus.ule.lite.components.PictureData;
import com.oplus.ule.lite.components.TextComponent;
import com.oplus.ule.lite.components.Component;
import com.oplus.ule.lite.components.IndexComponent;
import com.oplus.ule.lite.customview.ButtonView;
import com.oplus.ule.lite.customview.LiteWidgetTemplateView;
import com.oplus.ule.lite.customview.MarqueeEffectTextView;
import com.oplus.ule.lite.customview.SimpleMarqueeView;

import app.animation.CardAnimEndListener;
import app.animation.CardAnimHelper;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import app.sync.lock.MusicCardData;

import util.ContextUtil;

/**
 * 此类为组件类型的卡片View
 */
public class MusicTemplateView extends FrameLayout implements TemplateContent {
    /**
     * log tag
     */
    private String tag = MusicTemplateView.class.getSimpleName();

    /**
     * Context passed to the constructor; the layout itself is inflated through
     * ContextUtil.wrap(context), not through this value.
     */
    private final Context context;
    /**
     * 父容器布局
     */
    private ViewGroup backgroundGroup;
    /**
     * Passed to the first bindPicture call as both the Lottie view and the ImageView, so the image
     * and Lottie branches both land on this one view.
     */
    private LottieAnimationView lottieBackground;

    /**
     * Parent shown or hidden by bindPicture for the first picture area; pictureContainer plays the
     * same role for the second area.
     */
    private ViewGroup topGroup;
    /**
     * Second-area animation: paused while AOD is on, and resumed from lottieAnimations when AOD
     * turns off.
     */
    private LottieAnimationView secondLottie;
    private ImageView imageView;
    private LiteWidgetTemplateView widgetView;
    private MarqueeEffectTextView titleText;
    private MarqueeEffectTextView subtitleText;

    /**
     * Parent of secondLottie, imageView and widgetView; bindPicture hides it when none of the
     * three has visible data.
     */
    private FrameLayout pictureContainer;

    /**
     * Filled from the "4-1:", "4-2:" and "4-3:" button components, in that order.
     */
    private ButtonView buttonOne;
    private ButtonView buttonTwo;
    private ButtonView buttonThree;
    /**
     * Bottom row, kept GONE while aodStatus is true and VISIBLE otherwise.
     */
    private RelativeLayout bottomLayout;
    /**
     * Kept as fields so cancelRunningAnimators can end an unfinished transition before a new one
     * starts or colours are set directly.
     */
    ObjectAnimator backgroundAnimator;
    ValueAnimator primaryTextAnimator;
    ValueAnimator secondaryTextAnimator;
    ValueAnimator colorAnimator;
    /**
     * 是否可以刷新
     */
    private boolean canRefresh = true;
    /**
     * Single instance reused across updates; only bindSwiperData writes to it, and bindMusicData
     * reads it.
     */
    private MusicCardData musicData = new MusicCardData();
    /**
     * showInterpolator drives transitions into dark mode, and hideInterpolator drives transitions
     * back to light mode.
     */
    private PathInterpolator showInterpolator = new PathInterpolator(0.17f, 0f, 0.1f, 1f);
    private PathInterpolator hideInterpolator = new PathInterpolator(0.3f, 0f, 0.1f, 1f);

    private CardAnimHelper cardAnimHelper;

    //文字颜色
    private int primaryTextColor = getResources().getColor(ColorRes.text_color_dark_mode);
    private int secondaryTextColor = getResources().getColor(ColorRes.text_color_light_mode);

    /**
     * Delegating first means every view and cardAnimHelper exist before widgetView is configured;
     * appending the id to tag separates log lines from several cards.
     */
    public MusicTemplateView(Context context,long instanceId){
        this(context,null);
        this.instanceId = instanceId;
        this.tag += instanceId;
        widgetView.setInstanceId(instanceId);
        widgetView.setCommonRefreshAnimation(cardAnimHelper);
    }
    /**
     * 构造函数
     *
     * @param context 上下文
     * @param attrs   属性
     */
    public MusicTemplateView(Context context, AttributeSet attrs) {
        // Every findViewById below assumes the id exists in music_template_view; cardAnimHelper is
        // created last, and instanceId stays 0 when only this constructor runs.
        super(context, attrs);
        this.context = context;
        LayoutInflater.from(ContextUtil.wrap(context)).inflate(LayoutRes.music_template_view, this);
        backgroundGroup = findViewById(IdRes.background_container);
        lottieBackground = findViewById(IdRes.lottie_background);
        topGroup = findViewById(IdRes.top_group);
        pictureContainer = findViewById(IdRes.picture_container);
        secondLottie = findViewById(IdRes.second_lottie);
        imageView = findViewById(IdRes.picture_image);
        widgetView = findViewById(IdRes.widget_view);
        titleText = findViewById(IdRes.title_text);
        subtitleText = findViewById(IdRes.subtitle_text);
        buttonOne = findViewById(IdRes.button_one);
        buttonTwo = findViewById(IdRes.button_two);
        buttonThree = findViewById(IdRes.button_three);
        bottomLayout = findViewById(IdRes.rl_bottom);
        cardAnimHelper = new CardAnimHelper(context);
    }

    /**
     * Registers a Lottie for replay by notifyCanStartAnimation; a null view or component is
     * skipped, and a later put for the same view replaces the earlier component.
     */
    private void putLottieAnimation(LottieAnimationView lottieView, LottieComponent lottie) {
        if (lottie != null && lottieView != null) {
            lottieAnimations.put(lottieView, lottie);
        }
    }

    /**
     * Remembered so updateData can reapply the current AOD state after rebinding.
     */
    private boolean aodStatus;

    /**
     * 设置息屏显示状态
     *
     * @param aodStatus true   息屏
     *                  false  亮屏
     */
    @Override
    public void setAODStatus(boolean aodStatus) {
        // Order: bottom row first, then the D2 animation, then the B and C marquees, which are
        // selected only when AOD is off. The non-AOD branch calls engine.getHost(), so
        // attachEngine must already have run.
        Logger2.debug(tag, () -> aodStatusMessage(aodStatus));
        this.aodStatus = aodStatus;
        updateBottomVisibility();
        // D2区
        if (aodStatus) {
            secondLottie.pauseAnimation();
        } else {
            LottieComponent aodAnimation = lottieAnimations.get(secondLottie);
            LottieUtils.updateAnimationState(secondLottie, aodAnimation, true, engine.getHost().isAnimationEnabled());
        }

        // B区
        if (titleText != null && titleText.getTextView() instanceof SimpleMarqueeView) {
            ((SimpleMarqueeView) titleText.getTextView()).updateSelected(!aodStatus);
        }
        // C区
        if (subtitleText != null && subtitleText.getTextView() instanceof SimpleMarqueeView) {
            ((SimpleMarqueeView) subtitleText.getTextView()).updateSelected(!aodStatus);
        }
    }

    /**
     * Called from both setAODStatus and bindMusicData, so the bottom row follows aodStatus after
     * every rebind as well.
     */
    private void updateBottomVisibility() {
        if (bottomLayout == null) {
            Logger2.warn(tag, "UNEXPECTED: setBottomVisibility rl_bottom is null");
            return;
        }

        if (aodStatus) {
            bottomLayout.setVisibility(GONE);
        } else {
            bottomLayout.setVisibility(VISIBLE);
        }
    }

    /**
     * 设置卡片数据
     *
     * @param syncComponentList 组件列表
     */
    @Override
    public void updateData(SparseArray<Component> syncComponentList) {
        // The array key 0 (a key, not an index) must map to a non-null component, because its
        // isRefreshable() becomes canRefresh for this bind.
        Logger2.debugWithData(tag, () -> updateDataMessage(), syncComponentList);
        bindSwiperData(syncComponentList);
        // canRefresh is read after parsing and before binding, so bindPicture and bindTextView see
        // the new value.
        canRefresh = syncComponentList.get(0).isRefreshable();
        // 取消动画
        cancelRunningAnimators();
        // 更新卡片数据
        bindMusicData(musicData);
        // 更新息屏状态
        this.setAODStatus(this.aodStatus);
    }

    /**
     * 当圈此卡片的颜色发生变化时会回调此方法
     *
     * @param isDarkMode 是否变深色
     * @param isAnimator 是否播放动画
     * @param duration   动画的时长
     */
    @Override
    public void setSecondaryScreenCapsuleDarkMode(boolean isDarkMode, boolean isAnimator, int duration) {
        // darkMode is stored before any colours change, so a later bindTextView call picks text
        // colours that match this state.
        Logger2.debug(tag, () -> capsuleDarkModeMessage(isDarkMode));
        darkMode = isDarkMode;
        if (!isAnimator) {
            setColorWithoutAnimator(isDarkMode);
        } else {
            playColorAnimation(isDarkMode, duration);
        }
    }

    private boolean darkMode = false;

    /**
     * Alpha 26 and 255 equal the animator end points 0x1A and 0xFF, so a direct set ends in the
     * same state as a finished animation.
     */
    private void setColorWithoutAnimator(boolean isDarkMode) {
        Logger2.debug(tag, () -> colorWithoutAnimatorMessage(isDarkMode));
        //取消正在执行的动画
        cancelRunningAnimators();
        if (isDarkMode) {
            backgroundGroup.getBackground().setAlpha(26);
            if (titleText.getTextView() != null) {
                titleText.getTextView().setTextColor(primaryTextColor);
            }
            if (subtitleText.getTextView() != null) {
                subtitleText.getTextView().setTextColor(primaryTextColor);
            }
        } else {
            backgroundGroup.getBackground().setAlpha(255);
            if (titleText.getTextView() != null) {
                titleText.getTextView().setTextColor(secondaryTextColor);
            }
            if (subtitleText.getTextView() != null) {
                subtitleText.getTextView().setTextColor(secondaryTextColor);
            }
        }
    }

    /**
     * end() jumps each running animator to its final value instead of leaving it mid-way, so the
     * next transition or direct set starts from a complete state.
     */
    public void cancelRunningAnimators() {
        if (backgroundAnimator != null && backgroundAnimator.isRunning()) {
            backgroundAnimator.end();
        }

        if (primaryTextAnimator != null && primaryTextAnimator.isRunning()) {
            primaryTextAnimator.end();
        }

        if (secondaryTextAnimator != null && secondaryTextAnimator.isRunning()) {
            secondaryTextAnimator.end();
        }

        if (colorAnimator != null && colorAnimator.isRunning()) {
            colorAnimator.end();
        }

    }

    private void playColorAnimation(boolean isDarkMode, int duration) {
        Logger2.debug(tag, () -> colorChangedMessage(isDarkMode));
        //取消正在执行的动画
        cancelRunningAnimators();
        // Light mode fades the background alpha from 0x1A (26) up to 0xFF (255); the dark branch
        // replaces the animator with the reverse, 255 down to 26.
        backgroundAnimator = ObjectAnimator.ofInt(backgroundGroup.getBackground(), "alpha", 0x1A, 0xFF);
        PathInterpolator backgroundInterpolator = hideInterpolator;
        if (isDarkMode) {
            backgroundInterpolator = showInterpolator;
            backgroundAnimator = ObjectAnimator.ofInt(backgroundGroup.getBackground(), "alpha", 0xFF, 0x1A);
        }
        backgroundAnimator.setInterpolator(backgroundInterpolator);
        backgroundAnimator.setDuration(duration);

        // Text colours run from primary to secondary in light mode and are swapped in dark mode,
        // so the final colour is secondaryTextColor in light mode and primaryTextColor in dark
        // mode, matching setColorWithoutAnimator and bindTextView.
        int primaryColor = primaryTextColor;
        int secondaryColor = secondaryTextColor;
        int colorA = 0x66FFFFFF;
        int colorB = 0x66000000;
        if (isDarkMode) {
            primaryColor = secondaryTextColor;
            secondaryColor = primaryTextColor;
            colorA = 0x66000000;
            colorB = 0x66FFFFFF;
        }
        PathInterpolator titleInterpolator = hideInterpolator;
        if (isDarkMode) {
            titleInterpolator = showInterpolator;
        }
        // The "textColor" property goes through TextView.setTextColor(int). ArgbEvaluator blends
        // each colour channel separately instead of interpolating the packed int.
        primaryTextAnimator = ObjectAnimator.ofInt(titleText.getTextView(), "textColor", primaryColor, secondaryColor);
        primaryTextAnimator.setDuration(duration);
        primaryTextAnimator.setEvaluator(new ArgbEvaluator());
        primaryTextAnimator.setInterpolator(titleInterpolator);
        PathInterpolator subTitleInterpolator = hideInterpolator;
        if (isDarkMode) {
            subTitleInterpolator = showInterpolator;
        }
        secondaryTextAnimator = ObjectAnimator.ofInt(subtitleText.getTextView(), "textColor", primaryColor, secondaryColor);
        secondaryTextAnimator.setDuration(duration);
        secondaryTextAnimator.setEvaluator(new ArgbEvaluator());
        secondaryTextAnimator.setInterpolator(subTitleInterpolator);

        PathInterpolator logoInterpolator = hideInterpolator;
        if (isDarkMode) {
            logoInterpolator = showInterpolator;
        }
        // Runs between the two colours, swapped in dark mode, with the same duration and
        // interpolator choice as the other three animators.
        colorAnimator = ValueAnimator.ofInt(colorA, colorB);
        colorAnimator.setDuration(duration);
        colorAnimator.setEvaluator(new ArgbEvaluator());
        colorAnimator.setInterpolator(logoInterpolator);
        AnimatorSet allAnimatorSet = new AnimatorSet();
        // All four animators start together in one AnimatorSet and share one duration, so the
        // background and text finish their change at the same time.
        allAnimatorSet.play(backgroundAnimator).with(primaryTextAnimator).with(secondaryTextAnimator).with(colorAnimator);
        allAnimatorSet.start();
    }

    @Override
    public void attachEngine(CardEngine engine) {
        Logger2.debug(tag, () -> attachEngineMessage());
        this.engine = engine;
        // Stores the engine first, because later bind steps call engine and engine.getHost(); then
        // sets the card background from the engine.
        ViewStyleUtils.initBackground(engine, backgroundGroup, DrawableRes.card_background, tag);
    }

    @Override
    public void setScreenLocked(boolean islocked) {

    }

    @Override
    public void notifyCanStartAnimation(boolean canStartAnimation) {
        Logger2.debug(tag, () -> lottieMapSizeMessage());
        // Replays every registered Lottie only when the host allows animations to start.
        if (!canStartAnimation) {
            return;
        }
        // Replays every view collected by bindPicture through putLottieAnimation, using the host's
        // current animation setting.
        lottieAnimations.forEach((iv, lottie) -> playLottie(iv, lottie));
    }
    @Override
    public CardAnimHelper setOnCardAnimEndListener(CardAnimEndListener listener) {
        // Returns the same helper that buttons, text and pictures animate through, so the caller
        // can drive it with its end listener set.
        cardAnimHelper.setAnimationEndListener(listener);
        return cardAnimHelper;
    }
    /**
     * 设置卡片最大高度
     *
     * @param height 最大高度
     */
    @Override
    public void setMaxHeight(int height) {

    }

    /**
     * 设置卡片最大面积宽度
     *
     * @param width 最大宽度
     */
    @Override
    public void setMaxWidth(int width) {

    }

    /**
     * Keyed by view, so each Lottie view keeps only the component from its latest bind.
     */
    private final HashMap<LottieAnimationView, LottieComponent> lottieAnimations = new HashMap<>();
    private long instanceId;
    private CardEngine engine;

    /**
     * Forwards the host's isAnimationEnabled() flag to LottieUtils together with the view and its
     * component.
     */
    private void playLottie(LottieAnimationView lottieAnimationView, LottieComponent componentLottie) {
        Logger2.debug(tag, () -> lottieViewMessage(lottieAnimationView, componentLottie));
        LottieUtils.updateAnimationState(lottieAnimationView, componentLottie, true, engine.getHost().isAnimationEnabled());
    }

    /**
     * Click params and the shared animation helper are set on every call, even when buttonBean is
     * null. With data present, the rest of the bind is skipped when shouldRebind reports the
     * button already shows the same data.
     */
    private void bindButton(ButtonView buttonView, ButtonComponent buttonBean, JSONObject side) {
        if (buttonView == null) {
            return;
        }
        buttonView.setClickParams(side);
        buttonView.setButtonCommonAnim(cardAnimHelper);

        if (buttonBean == null) {
        } else {
            if (!TextUtils.isEmpty(buttonBean.getContentDescription())) {
                buttonView.setContentDescription(buttonBean.getContentDescription());
            }
            if (!shouldRebind(buttonView, buttonBean)) {
                return;
            }
            buttonView.setEngineInstance(engine);
            buttonView.setButtonDataList(buttonBean);
            String tagDescFull = buttonBean.describeFull();
            // The full description is stored as a view tag and rewritten only when it differs, so
            // later comparisons see the data the button now shows.
            String oldDescFull = CompareHelper.getStringTag(buttonView, IdRes.tag_describe_full);
            if (!TextUtils.equals(oldDescFull, tagDescFull)) {
                CompareHelper.setStringTag(buttonView, IdRes.tag_describe_full, tagDescFull);
            }
            // 如果文字没变化，更新visible即可
            if (!CompareHelper.isButtonTextChanged(buttonView, buttonBean)) {
                // Unchanged text only needs the button made visible; when the text did change,
                // this method sets no visibility.
                setVisibilityAndText(buttonView, buttonBean, View.VISIBLE, "normal", "");
            }
        }
    }

    private void bindMarqueeText(MarqueeEffectTextView effectTextView, TextComponent textBean, int textStyle, int textColor) {
        // The style and colour are applied first; bindTextView later overrides the colour from
        // darkMode.
        effectTextView.setStyleAndApply(textBean, textStyle, textColor);
        final TextView tv = effectTextView.getTextView();
        if (tv != null) {
            if (tv instanceof SimpleMarqueeView) {
                ((SimpleMarqueeView)tv).updateSelected(engine.getHost().getCanStartAnimation());
            }

            // Changed text is animated in through cardAnimHelper using the component's transform
            // effect. Unchanged text is set directly, with the CharSequence taking priority over
            // the plain value, and the view is made visible.
            boolean textChanged = CompareHelper.isTextChanged(effectTextView, textBean);
            if (textChanged) {
                cardAnimHelper.doAnimationFromType(effectTextView.getTextView(),engine, View.VISIBLE,  textBean.getTransformEffect(), textBean);
            } else {
                if (textBean.getCharSequence() != null) {
                    tv.setText(textBean.getCharSequence());
                } else if (textBean.getValue() != null) {
                    tv.setText(textBean.getValue());
                }
                effectTextView.setVisibility(VISIBLE);
            }
            // The repeat limit is applied on both paths, so it follows the newest data even when
            // the text itself did not change.
            tv.setMarqueeRepeatLimit(textBean.getMarqueeRepeatLimit());
        }
    }

    /**
     * Picks at most one view to bind, in priority order image, then Lottie, then widget, and
     * returns that view, or null when nothing is visible or pictureData is null. Example: image
     * data null and Lottie data visible, so the Lottie is registered for replay and
     * setDLottieData's view is returned.
     */
    private View bindPicture(LottieAnimationView lottieAniView, ImageView iv, ViewGroup parent,
                             LiteWidgetTemplateView widget, PictureData pictureData, int radius, int widgetWidthLimit,
                             JSONObject clickParams) {
        if (pictureData == null) {
            if (lottieAniView != null) setVisibilityAndText(lottieAniView, null, View.GONE, "normal", "");
            if (iv != null) setVisibilityAndText(iv, null, View.GONE, "normal", "");
            if (widget != null) setVisibilityAndText(widget, null, View.GONE, "normal", "");
            Logger2.error(tag, "UNEXPECTED: pictureData == null");
            return null;
        } else {
            Logger2.debug(tag, () -> unexpectedPictureMessage(pictureData));
        }
        // The parent is reshown only when refresh is allowed or it is currently GONE, and only if
        // at least one of the three kinds is visible.
        if (canRefresh || (parent != null && parent.getVisibility() == View.GONE)) {
            if ((pictureData.getImageData() != null && pictureData.getImageData().isVisible()) ||
                    (pictureData.getLottieData() != null && pictureData.getLottieData().isVisible())||(
                    pictureData.getWidgetData() != null && pictureData.getWidgetData().isVisible())) {
                parent.setVisibility(View.VISIBLE);
            }
        }
        View result = null ;
        View imgeView = iv;
        // One parameter object is built up front and shared by whichever branch runs, carrying the
        // radius, width limit, canRefresh and instanceId.
        CardViewParams cvp = new CardViewParams(lottieAniView, iv, widget, parent, pictureData, engine, canRefresh, false, true,radius, widgetWidthLimit, instanceId);
        if(imgeView!=null && pictureData.getImageData()!=null && pictureData.getImageData().isVisible()){
            imgeView =  cardAnimHelper.setDImageData(cvp);
            result = imgeView;
        }else if(lottieAniView!=null  && pictureData.getLottieData()!=null && pictureData.getLottieData().isVisible()){
            // Only the Lottie branch registers the view, so notifyCanStartAnimation replays only
            // pictures that were bound as Lottie.
            putLottieAnimation(lottieAniView, pictureData.getLottieData());
            result = cardAnimHelper.setDLottieData(cvp);
        }else if(widget!=null && pictureData.getWidgetData()!=null && pictureData.getWidgetData().isVisible()){
            LiteWidgetTemplateView widgetResult = cardAnimHelper.setDWidgetData(cvp);
            widgetResult.setClickParams(clickParams);
            result = widgetResult;
        }
        // Picture info is bound on all three views whichever branch ran, even when none did.
        ViewStyleUtils.bindPictureInfo(iv, lottieAniView, widget, pictureData);
        boolean isImageInvisible = pictureData.getImageData() == null || !pictureData.getImageData().isVisible();
        boolean isLottieInvisible = pictureData.getLottieData() == null || !pictureData.getLottieData().isVisible();
        boolean isWidgetInvisible = pictureData.getWidgetData() == null || !pictureData.getWidgetData().isVisible();
        // When no kind is visible the parent is hidden; a picture area with all-invisible data
        // collapses instead of leaving an empty box.
        if (parent != null && isImageInvisible && isLottieInvisible && isWidgetInvisible) {
            setVisibilityAndText(parent, null, View.GONE, "normal", "");
        }
        return result;
    }

    /**
     * 绑定文本区域数据
     *
     * @param textView            对应TextView
     * @param textBean            新数据的textB1/textC1
     * @param visibleForEmptyText 是否在文本为空时可见
     */
    private void bindTextView(MarqueeEffectTextView textView, TextComponent textBean, boolean visibleForEmptyText, int textStyle, int textColor) {
        // A null textView does nothing. A missing or invisible textBean hides the whole view with
        // a fade type, and so does text that is empty in both value and CharSequence when
        // visibleForEmptyText is false.
        if (textView == null) {
            return;
        }
        if (textBean != null && textBean.isVisible()) {
            if (!TextUtils.isEmpty(textBean.getContentDescription())) {
                textView.setContentDescription(textBean.getContentDescription());
            }
            if (!visibleForEmptyText && (TextUtils.isEmpty(textBean.getValue()) && TextUtils.isEmpty(textBean.getCharSequence()))) {
                setVisibilityAndText(textView.getTextView(), null, View.GONE, "fade", "");
                return;
            }
            // Rebinds when refresh is allowed or the data or visibility changed; the description
            // tags are then updated so the next shouldRebind compares against this data.
            boolean forceRefresh = canRefresh || shouldRebind(textView, textBean);
            if (forceRefresh) {
                bindMarqueeText(textView, textBean, textStyle, textColor);
            }
            CompareHelper.setStringTag(textView, IdRes.tag_describe_full, textBean.describeFull());
            CompareHelper.setStringTag(textView, IdRes.tag_describe_brief, textBean.describeBrief());
            // Example: darkMode true gives primaryTextColor, and false gives secondaryTextColor,
            // so rebinding keeps the colour set by the last dark-mode change.
            int textETextColor = darkMode ? primaryTextColor : secondaryTextColor;
            textView.getTextView().setTextColor(textETextColor);
            return;
        }
        setVisibilityAndText(textView, null, View.GONE, "fade", "");
    }

    /**
     * The text is replaced with charSequence only for a MarqueeEffectTextView; every other
     * non-null view only has its visibility set.
     */
    private void setVisibilityAndText(View view, Component component, int visibility, String componentType, CharSequence charSequence) {
        if (view == null) {
            return;
        }
        if (view instanceof MarqueeEffectTextView) {
            MarqueeEffectTextView marqueeEffectTextView = (MarqueeEffectTextView) view;
            if (marqueeEffectTextView.getTextView() != null) {
                marqueeEffectTextView.getTextView().setText(charSequence);
            }
        }
        view.setVisibility(visibility);
    }

    private void bindSwiperData(SparseArray<Component> components) {

        // Walks the array in key order; the first "swiper" whose selected child has a non-null
        // type ends the loop, whether or not that child is a "div".
        for (int i = 0; i < components.size(); i++) {
            Component component = components.get(components.keyAt(i));
            if (component != null) {
                int index = 0;
                String componentType = component.getType();
                //swiper层级，外层代表滑动页的组件集合
                if (componentType != null && TextUtils.equals(componentType, "swiper")) {
                    //选中滑动页
                    if (component instanceof IndexComponent) {
                        // Without an IndexComponent the index stays 0, so the first page is used.
                        index = ((IndexComponent) component).getIndex();
                        int swiperIndex = index;
                        Logger2.info(tag, () -> swiperIndexMessage(swiperIndex));
                    }

                    List<Component> diverList = component.getChildren();
                    // The children list is read at the selected index; the list must be non-null
                    // and long enough for that index.
                    Component divComponent = diverList.get(index);
                    componentType = divComponent.getType();
                    if (componentType != null) {
                        if (TextUtils.equals(componentType, "div")) {
                            divComponent = diverList.get(index);
                            String properties = divComponent.getProperties();
                            try {
                                // The div's properties must be valid JSON; a JSONException is
                                // rethrown unchecked and stops the whole update.
                                musicData.parse(new JSONObject(properties));
                            } catch (JSONException e) {
                                throw new RuntimeException(e);
                            }
                            if (divComponent.getChildren().size() > 0) {
                                // Fresh picture beans for each parsed div; every "3-1:" child
                                // fills d1Bean and every "3-2:" child fills d5Bean.
                                PictureData d1Bean = new PictureData();
                                PictureData d5Bean = new PictureData();
                                for (int j = 0; j < divComponent.getChildren().size(); j++) {
                                    Component viewComponent = divComponent.getChildren().get(j);
                                    String type = viewComponent.getType();
                                    String sign = viewComponent.getSign();
                                    // Children are routed by sign: text for "1-1:" and "2-1:" is
                                    // merged into the existing B1 or C1 span, and the button signs
                                    // also require type "button" before the cast.
                                    if (sign != null && type != null) {
                                        if (sign.equals("1-1:")) {
                                            musicData.setTextB1(ViewStyleUtils.buildTextSpan(musicData.getTextB1(), viewComponent, type));
                                        } else if (sign.equals("2-1:")) {
                                            musicData.setTextC1(ViewStyleUtils.buildTextSpan(musicData.getTextC1(), viewComponent, type));
                                        } else if (sign.equals("3-1:")) {
                                            musicData.setPictureInfoD1(ViewStyleUtils.bindComponentType(d1Bean, viewComponent));
                                        } else if (sign.equals("3-2:")) {
                                            musicData.setD2(ViewStyleUtils.bindComponentType(d5Bean, viewComponent));
                                        } else if (sign.equals("4-1:") && type.equals("button")) {
                                            musicData.setButtonE1((ButtonComponent) viewComponent);
                                        } else if (sign.equals("4-2:") && type.equals("button")) {
                                            musicData.setButtonE2((ButtonComponent) viewComponent);
                                        } else if (sign.equals("4-3:") && type.equals("button")) {
                                            musicData.setButtonE3((ButtonComponent) viewComponent);
                                        }
                                    }
                                }
                            }
                        }
                        break;
                    }
                }
            }
        }
    }

    /**
     * 设置A，B，C，D,E区数据
     *
     * @param musicCardData 卡片数据
     */
    private void bindMusicData(MusicCardData musicCardData) {
        // Sets bottom visibility first, then binds the B and C text, the D1 and D2 pictures and
        // the E1–E3 buttons, all sharing the card's click params.
        updateBottomVisibility();
        Logger2.debugWithData(tag, () -> initViewMessage(), "musicData.getTextB1()=" + musicCardData.getTextB1() + ", musicData.getTextC1()" + musicCardData.getTextC1());
        Logger2.info(tag, () -> musicDataMessage(musicCardData));
        bindTextView(titleText, musicCardData.getTextB1(), false, TextStyles.secondary_text, ViewStyleUtils.parseColorForComponent("couiColorSecondNeutral", engine));
        bindTextView(subtitleText, musicCardData.getTextC1(), false, TextStyles.secondary_text, ViewStyleUtils.parseColorForComponent("couiColorSecondNeutral", engine));
        // The first picture area passes no widget and uses 24 for radius and width limit; the
        // second passes the widget and uses 16.
        bindPicture(lottieBackground, lottieBackground, topGroup, null, musicCardData.getPictureInfoD1(), 24   , 24, musicCardData.getClickParams());
        bindPicture(secondLottie, imageView, pictureContainer, widgetView, musicCardData.getD2(), 16, 16, musicCardData.getClickParams());
        bindButton(buttonOne, musicCardData.getButtonE1(), musicCardData.getClickParams());
        bindButton(buttonTwo, musicCardData.getButtonE2(), musicCardData.getClickParams());
        bindButton(buttonThree, musicCardData.getButtonE3(), musicCardData.getClickParams());
    }

    private boolean shouldRebind(View view, Component syncComponentBean) {
        // Compares the view's stored tags with the new component through CompareHelper, using the
        // engine.
        boolean dataUnchanged = CompareHelper.isDataUnchanged(view, syncComponentBean,engine);
        // isDataUnchanged is true when the view already shows this data, so this is true when the
        // data differs, or when the view is not currently visible.
        return !dataUnchanged || view.getVisibility() != View.VISIBLE;
    }

    /**
     * Logs
     */

    private static String attachEngineMessage() {
        return "attachEngine";
    }

    /**
     * Reads the map size when the message is built, showing how many Lottie views
     * notifyCanStartAnimation will replay.
     */
    private String lottieMapSizeMessage() {
        return "notifyCanStartAnimation lottieMapSize:" + lottieAnimations.size();
    }

    private static String lottieViewMessage(LottieAnimationView iv, LottieComponent lottie) {
        // The view's hashCode tells several Lottie views apart in the log.
        return "=> view:" + iv.hashCode() + "; lottie:" + lottie;
    }

    private static String aodStatusMessage(boolean aodStatus) {
        return "setAODStatus: " + aodStatus;
    }

    private static String colorWithoutAnimatorMessage(boolean isDarkMode) {
        return "setColorWithoutAnimator: " + isDarkMode;
    }

    private static String updateDataMessage() {
        return "updateData";
    }

    private static String capsuleDarkModeMessage(boolean isDarkMode) {
        return "setSecondaryScreenCapsuleDarkMode: " + isDarkMode;
    }

    private static String colorChangedMessage(boolean isDarkMode) {
        return "playColorChangedAnimator: " + isDarkMode;
    }

    private static String swiperIndexMessage(int index) {
        return "swiper index:" + index;
    }

    private static String initViewMessage() {
        return "initView B1 C1";
    }

    /**
     * Prints the picture and button entries of the current data, to show which parsed parts were
     * filled.
     */
    private static String musicDataMessage(MusicCardData data) {
        return "musicData.getPictureInfoD1()" + data.getPictureInfoD1() + ", musicData.getD2()" + data.getD2() + ", musicData.getButtonE1()" + data.getButtonE1() + ", musicData.getButtonE2()" + data.getButtonE2() + ", musicData.getButtonE3()" + data.getButtonE3();
    }

    private static String unexpectedPictureMessage(PictureData pictureData) {
        return "UNEXPECTED: pictureData == " + pictureData;
    }

    @Override
    public void setWidgetColor(int color, boolean isAnimation) {

    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        // On losing window focus, marquee selection stops only for a text view that currently
        // holds focus; regaining focus changes nothing here.
        super.onWindowFocusChanged(hasWindowFocus);
        if (!hasWindowFocus) {
            //当前非焦点窗口
            if (titleText != null && titleText.getTextView() instanceof SimpleMarqueeView) {
                if (titleText.getTextView().isFocused()) {
                    ((SimpleMarqueeView) titleText.getTextView()).updateSelected(false);
                }
            }

            if (subtitleText != null && subtitleText.getTextView() instanceof SimpleMarqueeView) {
                if (subtitleText.getTextView().isFocused()) {
                    ((SimpleMarqueeView) subtitleText.getTextView()).updateSelected(false);
                }
            }
        }
    }
}
