/*
 * Renders a phone card in one of two layouts, each kept in a ViewStub that is inflated on first
 * need, and animates the card between them. updateData clears the per-slot fields, lets initData
 * fill them from a SparseArray of components keyed by level string, then binds either group one
 * (three text rows, a 4-13 button, and a button pair or a single button) or group two (title,
 * subtitle, picture area and three bottom buttons) before the inherited bottom views. The updating
 * flag, true on first load or on a layout switch, makes binders set views directly; otherwise
 * changed views fade or animate through CardAnimHelper. A layout switch also marks the card
 * suspended, so the next changed onLayout animates its height from the old bottom to the new one.
 */
package app.widget.card;

import app.card.IdRes;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.animation.AnimationCallback;
import app.animation.CardAnimHelper;
import app.animation.CardAnimEndListener;
import app.card.CardEngine;
import app.card.CardViewParams;
import app.card.DrawableRes;
import app.card.LayoutRes;
import app.card.Logger2;
import app.card.GallaVel;
import app.card.ViewStyleUtils;
import app.display.CompareHelper;
import app.display.LottieUtils;
import app.display.TextDataUtils;
import util.ContextUtil;

import com.airbnb.lottie.LottieAnimationView;
import com.oplus.ule.lite.components.ButtonComponent;
import com.oplus.ule.lite.components.Component;
import com.oplus.ule.lite.components.LottieComponent;
import com.oplus.ule.lite.components.PictureData;
import com.oplus.ule.lite.components.TextComponent;
import com.oplus.ule.lite.customview.ButtonView;
import com.oplus.ule.lite.customview.LiteWidgetTemplateView;
import com.oplus.ule.lite.customview.SimpleMarqueeView;

public class TemplateViewPhoneGraphic extends BottomTemplateView {
    /**
     * Group one views stay null until updateGroupOne inflates groupOneStub, and are looked up
     * again from groupOneView on each call to it.
     */
    private SimpleMarqueeView primaryTextView;

    private SimpleMarqueeView secondaryTextView;

    private SimpleMarqueeView tertiaryTextView;

    private ButtonView buttonLeft;
    private ButtonView buttonRight;
    /**
     * Receives buttonThreeData (level 4-3) when button one is not shown; it is the single-button
     * arrangement, used with divider hidden.
     */
    private ButtonView fallbackButton;

    /**
     * Receives fallbackButtonData (level 4-13); its end margin is 16dp when button three or button
     * one has data, otherwise 0.
     */
    private ButtonView primaryButton;

    private View divider;

    // 图片容器View
    private RelativeLayout pictureContainer;

    /**
     * Inflated from groupOneStub on first use; each group update hides the other group's root
     * before showing its own.
     */
    private View groupOneView;

    private View groupTwoView;

    // 标题
    private SimpleMarqueeView titleView;

    // 子标题
    private SimpleMarqueeView subtitleView;

    /**
     * Group two views from here to pictureButton are looked up from groupTwoView on each
     * updateGroupTwo.
     */
    private View bottomDivider;

    private ButtonView bottomLeftButton;

    private ButtonView bottomMiddleButton;

    private ButtonView bottomRightButton;

    private ButtonView pictureButton;

    /**
     * Picture views are replaced by the non-null view returned from the engine in setPictureData,
     * so later updates reuse that instance.
     */
    private ImageView pictureImage;

    /**
     * Created at 42dp square, centred in pictureContainer, by updateGroupTwo's animated branch
     * when it does not exist yet.
     */
    private LottieAnimationView lottieView;

    private LiteWidgetTemplateView widgetView;

    /**
     * Kept from the constructor; ViewStub.inflate works only once, so the inflated root is stored
     * in the matching group view field.
     */
    private ViewStub groupOneStub;

    private ViewStub groupTwoStub;

    // 标题数据
    TextComponent titleData = null;

    // 主标题数据
    TextComponent primaryTextData = null;

    // 副标题
    TextComponent secondaryTextData = null;

    // 三级标题
    TextComponent tertiaryTextData = null;

    TextComponent subtitleData = null;

    // 前三个按钮
    ButtonComponent buttonOneData = null;

    ButtonComponent buttonTwoData = null;

    ButtonComponent buttonThreeData = null;

    // 后三个按钮
    ButtonComponent buttonFourData = null;

    ButtonComponent buttonFiveData = null;

    ButtonComponent buttonSixData = null;

    ButtonComponent fallbackButtonData = null;

    ButtonComponent pictureButtonData = null;

    /**
     * Replaced by a fresh PictureData on every resetData, so level 3: components of one update
     * collect through setComponent without the previous update's picture.
     */
    PictureData pictureInfo = null;

    /**
     * Captured when a height animation starts, so onEnd resumes marquee and button animations only
     * if the host allowed them at that moment.
     */
    private boolean canStartAnimation;

    /**
     * Bottom the card had before the current layout switch. Seeded by onCardLayoutChanged while
     * still zero, then kept in step by onLayout except while suspended, so it becomes the start
     * height of the animation.
     */
    private int cardHeight = 0;

    /**
     * The inflated content container; the card constructor attaches the layout listener that seeds
     * cardHeight to it.
     */
    private final View contentView;

    /**
     * Result of takeSnapshot during a layout switch on a shown card; the height animation's
     * onStart consumes it once, cross-fading the host image view with bottomLayout.
     */
    boolean needFullCardRefresh = false;

    /**
     * Passed into CardViewParams for the picture area and appended to the log tag.
     */
    private long cardId;

    /**
     * Set from the show flag of the level 6-1: component; resetData leaves it alone, so initData
     * can compare the new flag with the previous update's to detect a switch.
     */
    boolean isGroupOneLayout = false;

    // 动画改高
    private boolean canAnimateHeight = true;

    /**
     * Inflates the layout into this view and keeps both group stubs; the group update methods
     * inflate them on first need.
     */
    public TemplateViewPhoneGraphic(Context context, AttributeSet attrs) {
        super(context, attrs);
        bottomLayout = LayoutInflater.from(ContextUtil.wrap(context)).
                inflate(LayoutRes.template_view_phone_graphic, this);
        contentView = bottomLayout.findViewById(IdRes.content_container);
        groupOneStub = bottomLayout.findViewById(IdRes.stub_group_one);
        groupTwoStub = bottomLayout.findViewById(IdRes.stub_group_two);
        updateBackgroundAndStrokeHeight(IdRes.content_container);
    }

    /**
     * Card constructor: adds the per-card log tag, the animation helper and the layout listener;
     * the attrs-only constructor assigns none of these.
     */
    public TemplateViewPhoneGraphic(Context context, long cardId) {
        this(context, null);
        this.cardId = cardId;
        mTAG = "TemplateViewPhoneGraphic" + cardId;
        engine = new CardAnimHelper(context);
        contentView.addOnLayoutChangeListener(this::onCardLayoutChanged);
    }

    /**
     * Clears every slot before initData refills it, so slots absent from this update are null
     * rather than left over from the last one. updating and isGroupOneLayout are not touched;
     * initData sets them.
     */
    private void resetData() {
        titleData = null;
        primaryTextData = null;
        secondaryTextData = null;
        tertiaryTextData = null;
        subtitleData = null;
        pictureInfo = new PictureData();
        buttonOneData = null;
        buttonTwoData = null;
        buttonThreeData = null;
        buttonFourData = null;
        buttonFiveData = null;
        buttonSixData = null;
        fallbackButtonData = null;
        pictureButtonData = null;

        textButtonData1 = null; // 底部文字按钮1
        textButtonData2 = null; // 底部文字按钮2
        imgButtonData1 = null;  // 底部图标按钮1
        imgButtonData2 = null;  // 底部图标按钮2
        imgButtonData3 = null;  // 底部图标按钮3
        imgButtonData4 = null;  // 底部图标按钮4
        imgButtonData5 = null;  // 底部图标按钮5
        bottomButtonData = null;

        // A layout switch lasts one update only; initData sets suspended again if the 6-1: flag
        // flips.
        suspended = false;
    }

    /**
     * Converts the dp value to px for the end margin; expects the button's layout params to be
     * MarginLayoutParams, and skips a null button.
     */
    private void setButtonEndMargin(ButtonView button, int marginEndDp) {
        if (button == null) {
            return;
        }
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) button.getLayoutParams();
        params.setMarginEnd(ViewStyleUtils.dpToPx(getContext(), marginEndDp));
        button.setLayoutParams(params);
    }

    /**
     * Binds one text slot. A null view is only logged; null data hides the view. When shown, a
     * char sequence takes priority over the plain value, and each path returns early if isSameData
     * matches the view. lightModeColor applies only while updating and when non-zero; callers pass
     * Color.TRANSPARENT, which is 0, in day mode, so there the view keeps its own color.
     */
    private void bindTextView(SimpleMarqueeView textView, TextComponent textData, int lightModeColor) {
        if (textView == null) {
            Logger2.log(mTAG, "UNEXPECTED: textView is null");
            return;
        }
        if (textData == null) {
            setViewVisibility(textView, GONE);
            Logger2.log(mTAG, "UNEXPECTED: textData is null");
            return;
        }
        if (!TextUtils.isEmpty(textData.getContentDescription())) {
            textView.setContentDescription(textData.getContentDescription());
        }
        if (mEngineInstance.getHost() != null) {
            TextComponent.syncComponentState(mEngineInstance.getHost(), textData);
        }
        Logger2.logLazy(mTAG, () -> getTextShowLog(textData));
        if (updating && lightModeColor != 0) {
            textView.setTextColor(lightModeColor);
        }
        if (textData.isShow()) {
            textView.updateSelected(mEngineInstance.getHost().getCanStartAnimation());
            if (textData.getCharSequence() != null) {
                if (isSameData(textView, textData)) {
                    Logger2.log(mTAG, "UNEXPECTED: textView not change ");
                    return;
                }
                // Text is set directly when updating (first load or layout switch) or when
                // CompareHelper reports no change; only a changed text on a live update runs
                // doAnimationFromType with the data's transform effect.
                if (updating || !CompareHelper.isTextChanged(textView, textData)) {
                    Logger2.logLazy(mTAG, () -> getSetTextLog());
                    textView.setVisibility(View.VISIBLE);
                    textView.setText(textData.getCharSequence());
                } else {
                    engine.doAnimationFromType(textView, mEngineInstance, 0, textData.getTransformEffect(), textData);
                }
            } else if (textData.getValue() != null) {
                if (isSameData(textView, textData)) {
                    Logger2.log(mTAG, "UNEXPECTED setTextData: textView is textC, not change ");
                    return;
                }
                // An empty value hides the view. A non-empty value on a live update that
                // CompareHelper reports as unchanged leaves the view as it is.
                if (!TextUtils.isEmpty(textData.getValue())) {
                    if (updating) {
                        textView.setVisibility(View.VISIBLE);
                        textView.setText(textData.getValue());
                    } else if (CompareHelper.isTextChanged(textView, textData)) {
                        setViewComponentText(textView, textData, VISIBLE, textData.getTransformEffect(), textData.getValue());
                    }
                } else {
                    setViewVisibility(textView, GONE);
                }
                // Applied after any lightModeColor, so the data's own color wins for value-based
                // text.
                if (textData.getTextColor() != 0) {
                    textView.setTextColor(textData.getTextColor());
                }
            }
            // Stores the full and brief descriptions on the view under their tag ids; skipped when
            // an isSameData early return fired above.
            CompareHelper.setStringTag(textView, IdRes.tag_full_text, textData.describeFull());
            CompareHelper.setStringTag(textView, IdRes.tag_brief_text, textData.describeBrief());
        } else {
            // Hidden data hides the view with its transform effect, but primaryTextView and
            // titleView are set back to VISIBLE, so those rows still take part in layout.
            setViewComponent(textView, textData, GONE, textData.getTransformEffect());
            if (textView == primaryTextView || textView == titleView) {
                setViewVisibility(textView, VISIBLE);
            }
        }
    }

    /**
     * Shows group one and binds it. When button one (4-1) is shown, the pair
     * buttonLeft/buttonRight with the divider is used; otherwise buttonThreeData goes to
     * fallbackButton alone. On a live update whose views still show the other arrangement, the
     * outgoing view fades first and the new arrangement is bound in the fade callback.
     */
    private void updateGroupOne() {
        Logger2.logLazy(mTAG, () -> getInitG1Log());
        if (groupTwoView != null) {
            groupTwoView.setVisibility(GONE);
        }

        // If inflation throws, only the stub is made visible and groupOneView stays null.
        if (groupOneView == null) {
            try {
                groupOneView = groupOneStub.inflate();
            } catch (Exception e) {
                Logger2.log(mTAG, "viewStubG is error e = " + e.toString());
                groupOneStub.setVisibility(VISIBLE);
            } finally {
                Logger2.log(mTAG, "initG1Data2");
            }
        }

        groupOneView.setVisibility(VISIBLE);

        primaryTextView = groupOneView.findViewById(IdRes.group_one_primary_text);
        secondaryTextView = groupOneView.findViewById(IdRes.group_one_secondary_text);
        tertiaryTextView = groupOneView.findViewById(IdRes.group_one_tertiary_text);
        primaryButton = groupOneView.findViewById(IdRes.group_one_primary_button);
        divider = groupOneView.findViewById(IdRes.group_one_divider);
        buttonLeft = groupOneView.findViewById(IdRes.group_one_button_left);
        buttonRight = groupOneView.findViewById(IdRes.group_one_button_right);
        fallbackButton = groupOneView.findViewById(IdRes.group_one_fallback_button);

        if (buttonOneData != null && buttonOneData.isShow()) {
            Logger2.log(mTAG, "buttonE1 is show ");
            // Views still show the single arrangement (fallback visible, divider gone): fade the
            // fallback out, then showButtonsE1 shows the divider and binds the pair.
            if (!updating && fallbackButton.getVisibility() == View.VISIBLE
                    && divider.getVisibility() == GONE) {
                engine.hideWithFade(fallbackButton, () -> showButtonsE1());
            } else {
                setViewVisibility(divider, VISIBLE);
                setViewVisibility(fallbackButton, GONE);
                bindButton(buttonLeft, buttonOneData);
                bindButton(buttonRight, buttonTwoData);
            }
        } else {
            Logger2.log(mTAG, "buttonE3 is show ");
            // Views still show the pair (left and divider visible, fallback gone): fade the
            // divider, then showButtonsE3 binds the fallback and rebinds the pair with their
            // current data.
            if (!updating && buttonLeft.getVisibility() == VISIBLE
                    && divider.getVisibility() == VISIBLE && fallbackButton.getVisibility() == GONE) {
                engine.hideWithFade(divider, () -> showButtonsE3());
            } else {
                setViewVisibility(divider, GONE);
                bindButton(fallbackButton, buttonThreeData);
            }

        }

        // With the 4-13 button present, the secondary text is cleared and the primary text width
        // is uncapped before the button is bound to primaryButton.
        if (hasData(fallbackButtonData)) {
            setViewComponentText(secondaryTextView, null, GONE,
                    "normal", "");
            primaryTextView.setMaxWidth(Integer.MAX_VALUE);
            if (hasData(buttonThreeData) || hasData(buttonOneData)) {
                setButtonEndMargin(primaryButton, 16);
            } else {
                setButtonEndMargin(primaryButton, 0);
            }

            bindButton(primaryButton, fallbackButtonData);
        } else {
            if (primaryButton != null) {
                setViewComponent(primaryButton, null, GONE, "normal");
            }

            // Without it, primaryButton is hidden and secondary text is bound; if secondary text
            // is shown with a non-empty value or char sequence, primary text is capped at 146dp
            // (converted to px), otherwise uncapped.
            int color3 = ViewStyleUtils.parseColorForComponent("couiColorPrimaryNeutral", mEngineInstance);
            bindTextView(secondaryTextView, secondaryTextData, color3);
            boolean secondaryTextValid = secondaryTextData != null && secondaryTextData.isShow() && (!TextUtils.isEmpty(secondaryTextData.getValue()) ||
                    !TextUtils.isEmpty(secondaryTextData.getCharSequence()));
            if (secondaryTextValid) {
                primaryTextView.setMaxWidth(ViewStyleUtils.dpToPx(getContext(), 146.0F));
            } else {
                primaryTextView.setMaxWidth(Integer.MAX_VALUE);
            }
        }

        // White in night mode; in day mode TRANSPARENT is 0, which bindTextView treats as no color
        // override.
        int textColor1 = mEngineInstance.isNightMode() ? Color.WHITE : Color.TRANSPARENT;
        bindTextView(primaryTextView, primaryTextData, textColor1);

        int lightModeColor3 = ViewStyleUtils.parseColorForComponent("couiColorSecondNeutral", mEngineInstance);
        bindTextView(tertiaryTextView, tertiaryTextData, lightModeColor3);
    }

    /**
     * Shows group two and binds title, subtitle, the picture slot and the bottom button row, with
     * the same lazy stub inflation as group one. One specific transition is animated as a whole
     * and returns early; otherwise each part is bound in turn.
     */
    private void updateGroupTwo() {
        Logger2.logLazy(mTAG, () -> getInitG2Log());
        if (groupOneView != null) {
            groupOneView.setVisibility(GONE);
        }

        // If inflation throws, only the stub is made visible and groupTwoView stays null.
        if (groupTwoView == null) {
            try {
                groupTwoView = groupTwoStub.inflate();
            } catch (Exception e) {
                Logger2.log(mTAG, "viewStubG2 is error e = " + e.toString());
                groupTwoStub.setVisibility(VISIBLE);
            } finally {
                Logger2.logLazy(mTAG, () -> getInitG2Log2());
            }
        }
        groupTwoView.setVisibility(VISIBLE);

        pictureContainer = groupTwoView.findViewById(IdRes.group_two_picture_container);
        titleView = groupTwoView.findViewById(IdRes.group_two_title);
        subtitleView = groupTwoView.findViewById(IdRes.group_two_subtitle);
        bottomDivider = groupTwoView.findViewById(IdRes.group_two_divider);
        bottomLeftButton = groupTwoView.findViewById(IdRes.group_two_button_left);
        bottomMiddleButton = groupTwoView.findViewById(IdRes.group_two_button_middle);
        bottomRightButton = groupTwoView.findViewById(IdRes.group_two_button_right);
        pictureButton = groupTwoView.findViewById(IdRes.group_two_picture_button);

        // Animated transition: only on a live update where title and subtitle are shown, a picture
        // component exists with no 4-14 button, the left and middle bottom buttons are still
        // visible while their new data (4-4, 4-5) is present but hidden, and no 4-6 button exists.
        if (!updating
                && titleData != null && titleData.isShow()
                && subtitleData != null && subtitleData.isShow()
                && pictureButtonData == null
                && pictureInfo != null
                && pictureInfo.getShownComponent() != null
                && bottomLeftButton.getVisibility() == VISIBLE
                && buttonFourData != null && !buttonFourData.isShow()
                && bottomMiddleButton.getVisibility() == VISIBLE
                && buttonFiveData != null && !buttonFiveData.isShow()
                && buttonSixData == null) {
            Logger2.logLazy(mTAG, () -> getB2C3Log());
            // A Lottie picture gets its view and data ready up front, so refreshGroupTwo can run
            // doShowAnimation on it.
            if (pictureInfo.getShownComponent() instanceof LottieComponent) {
                if (lottieView == null) {
                    Context context = getContext();
                    lottieView = new LottieAnimationView(context);
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewStyleUtils.dpToPx(context, 42.0F),
                            ViewStyleUtils.dpToPx(context, 42.0F));
                    params.gravity = Gravity.CENTER;
                    lottieView.setLayoutParams(params);
                    pictureContainer.addView(lottieView);
                }
                LottieUtils.setLottieData(mEngineInstance, lottieView, pictureInfo.getLottieData());
            }

            // Two fade chains run: the title fade ends in refreshGroupTwo (picture and texts), the
            // divider fade in showBottomButtons; the regular binding below is skipped.
            engine.hideNormal(subtitleView);
            engine.hideWithFade(titleView, () -> refreshGroupTwo());
            engine.hideWithFade(bottomDivider, () -> showBottomButtons());
            return;
        }

        int textColorTitle = mEngineInstance.isNightMode() ? Color.WHITE : Color.TRANSPARENT;
        bindTextView(titleView, titleData, textColorTitle);

        int lightModeColor = ViewStyleUtils.parseColorForComponent("couiColorSecondNeutral", mEngineInstance);
        bindTextView(subtitleView, subtitleData, lightModeColor);

        // Picture slot precedence: the 4-14 button first, then a shown picture component, else
        // both hidden. The button's end margin is 16dp when button six or four has data, otherwise
        // 0.
        if (pictureButton != null && hasData(pictureButtonData)) {
            Logger2.log(mTAG, "pictureInfoD is not show");
            setViewComponent(pictureContainer, null, GONE, "normal");
            Logger2.log(mTAG, "imvE14 is show");
            if (hasData(buttonSixData) || hasData(buttonFourData)) {
                setButtonEndMargin(pictureButton, 16);
            } else {
                setButtonEndMargin(pictureButton, 0);
            }
            bindButton(pictureButton, pictureButtonData);
        } else if (pictureInfo != null && pictureInfo.getShownComponent() != null) {
            if (pictureButton != null) {
                setViewComponent(pictureButton, null, GONE, "normal");
            }
            Logger2.log(mTAG, "pictureInfoD is show");
            Logger2.log(mTAG, "pictureInfoD is pictureInfoD=" + pictureInfo);
            setPictureData(pictureInfo);
            String pictureFull = pictureInfo.describe();
            CompareHelper.setStringTag(pictureContainer, IdRes.tag_full_text, pictureFull);
            setViewVisibility(pictureContainer, View.VISIBLE);
        } else {
            Logger2.log(mTAG, "both imvE14 and pictureInfoD are not show");
            if (pictureButton != null) {
                setViewComponent(pictureButton, null, GONE, "normal");
            }
            setViewComponent(pictureContainer, null, GONE, "normal");
        }

        // Bottom row follows group one's pattern: button four shown uses left and middle with the
        // divider; otherwise buttonSixData goes to bottomRightButton alone.
        if (buttonFourData != null && buttonFourData.isShow()) {
            Logger2.logLazy(mTAG, () -> getButtonE4Log());
            // Views still show the single right button: fade it out, then showBottomLeftButtons
            // shows the divider and binds left and middle.
            if (!updating && bottomRightButton.getVisibility() == VISIBLE
                    && bottomDivider.getVisibility() == GONE
                    && bottomLeftButton.getVisibility() == GONE) {
                engine.hideWithFade(bottomRightButton, () -> showBottomLeftButtons());
            } else {
                setViewVisibility(bottomRightButton, GONE);
                setViewVisibility(bottomDivider, VISIBLE);

                bindButton(bottomLeftButton, buttonFourData);
                bindButton(bottomMiddleButton, buttonFiveData);
            }
        } else {
            Logger2.log(mTAG, "buttonE6 is show");
            // Views still show the pair: fade the divider, then showAllBottomButtons rebinds all
            // three with their current data.
            if (!updating && bottomLeftButton.getVisibility() == VISIBLE
                    && bottomDivider.getVisibility() == VISIBLE
                    && bottomRightButton.getVisibility() == GONE) {
                engine.hideWithFade(bottomDivider, () -> showAllBottomButtons());
            } else {
                setViewVisibility(bottomDivider, GONE);
                bindButton(bottomRightButton, buttonSixData);
            }
        }
    }

    /**
     * Starts or stops marquee selection on the text views and the selected state of buttons that
     * support it. Button views are null-checked because each is set only once its group or bottom
     * views exist; imgButton6 and bottomTextButton1/2 are inherited.
     */
    public void applyAnimationState(boolean state) {
        TextDataUtils.setMarqueeSelectedState(primaryTextView, primaryTextData, state);
        TextDataUtils.setMarqueeSelectedState(secondaryTextView, secondaryTextData, state);
        TextDataUtils.setMarqueeSelectedState(tertiaryTextView, tertiaryTextData, state);
        TextDataUtils.setMarqueeSelectedState(titleView, titleData, state);
        TextDataUtils.setMarqueeSelectedState(subtitleView, subtitleData, state);

        if (fallbackButton != null) {
            fallbackButton.setSelectedState(state, buttonThreeData);
        }
        if (bottomRightButton != null) {
            bottomRightButton.setSelectedState(state, buttonSixData);
        }
        if (imgButton6 != null) {
            imgButton6.setSelectedState(state, bottomButtonData);
        }
        if (bottomTextButton1 != null) {
            bottomTextButton1.setSelectedState(state, textButtonData1);
        }
        if (bottomTextButton2 != null) {
            bottomTextButton2.setSelectedState(state, textButtonData2);
        }
    }

    /**
     * 刷新各组件数据内容。
     *
     * @param datas 逻辑层传递的数据内容。
     */
    @Override
    public void updateData(SparseArray<Component> datas) {
        // Bound data is replaced as a whole: each call resets every slot and rebuilds from datas.
        Logger2.logWithData(mTAG, () -> "updateData", datas);

        // Null or empty input keeps the current views.
        if (datas == null || datas.size() == 0) {
            Logger2.log(mTAG, "updateData data is empty");
            return;
        }

        // While blocked, a clone of the latest input is cached and nothing is bound; any unblocked
        // call clears the cache.
        if (blocked) {
            this.cachedData = datas.clone();
            Logger2.logLazy(mTAG, () -> "updateData blockViewUpdate is true.");
            return;
        }

        cachedData = null;
        // resetData must run before initData, which fills only the slots present in datas.
        resetData();

        initData(datas);

        GallaVel gallaVel = mEngineInstance.getHost();
        Logger2.logLazy(mTAG, () -> getFullRefreshLog(gallaVel));
        // The start height is captured only for a layout switch on a card that is showing.
        // takeSnapshot then decides whether onStart cross-fades the host image.
        if (suspended && gallaVel.isShown()) {
            gallaVel.getEffectControl().setSnapshotHeight(getMeasuredHeight());
            needFullCardRefresh = gallaVel.getEffectControl().takeSnapshot(gallaVel);
        }
        // Chosen after initData, since the 6-1: entry may have flipped isGroupOneLayout.
        if (isGroupOneLayout) {
            updateGroupOne();
        } else {
            updateGroupTwo();
        }

        initBottomViews();
    }

    @Override
    public void notifyCanStartAnimation(boolean canStartAnimation) {
        // The Lottie picture also receives the host's always-on-display flag.
        if (pictureInfo != null && pictureInfo.getShownComponent() instanceof LottieComponent) {
            LottieUtils.updateAnimationState(lottieView, (LottieComponent) pictureInfo.getShownComponent(),
                    canStartAnimation, mEngineInstance.getHost().isAlwaysOnDisplay());
        }
        applyAnimationState(canStartAnimation);
        if (widgetView != null) {
            widgetView.notifyCanStartAnimation(canStartAnimation);
        }
    }

    @Override
    public void setWidgetColor(int bgColor, boolean flag) {
        // do nothing
    }

    @Override
    public void setMaxWidth(int maxWidth) {
        // do nothing.
    }

    @Override
    public void setMaxHeight(int maxHeight) {
        // do nothing.
    }

    @Override
    public void setScreenLocked(boolean isScreenLocked) {
        // do nothing.
    }

    @Override
    public void setSecondaryScreenCapsuleDarkMode(boolean isScreenLocked, boolean statusBarNeedDarkMode, int capsuleWidth) {
        // do nothing.
    }

    /**
     * Must run before updates, because the binders read mEngineInstance for the host, night mode
     * and colors. When isSdkAtLeast34 is false, the background drawable depends on entrance: the
     * status-bar variant for StatusBar, the default otherwise.
     */
    @Override
    public void attachEngine(CardEngine engine) {
        Logger2.logLazy(mTAG, () -> getAttachEngineLog());
        mEngineInstance = engine;
        if (!mEngineInstance.isSdkAtLeast34()) {
            GallaVel host = mEngineInstance.getHost();
            if (host.getCardInfo().cardEntrance == GallaVel.CardEntrance.StatusBar) {
                ViewStyleUtils.initBackground(mEngineInstance, host, DrawableRes.card_background_status_bar, mTAG);
            } else {
                ViewStyleUtils.initBackground(mEngineInstance, host, DrawableRes.card_background, mTAG);
            }
        }
    }

    /**
     * Fade callback for updateGroupOne's pair branch; binds the pair with the data present when
     * the fade ends.
     */
    private void showButtonsE1() {
        setViewVisibility(divider, VISIBLE);
        bindButton(buttonLeft, buttonOneData);
        bindButton(buttonRight, buttonTwoData);
    }

    private void showButtonsE3() {
        bindButton(fallbackButton, buttonThreeData);
        bindButton(buttonLeft, buttonOneData);
        bindButton(buttonRight, buttonTwoData);
    }

    /**
     * Runs after the title fade in updateGroupTwo's animated branch, where titleData, subtitleData
     * and pictureInfo were checked non-null. Setting "fade" on both text components makes
     * bindTextView's animated path use that effect; a Lottie picture is shown by animation, others
     * go through setPictureData.
     */
    private void refreshGroupTwo() {
        String pictureFull = pictureInfo.describe();
        CompareHelper.setStringTag(pictureContainer, IdRes.tag_full_text, pictureFull);
        setViewVisibility(pictureContainer, VISIBLE);
        titleData.setTransformEffect("fade");
        subtitleData.setTransformEffect("fade");
        if (pictureInfo.getShownComponent() instanceof LottieComponent) {
            engine.doShowAnimation(lottieView);
        } else {
            setPictureData(pictureInfo);
        }

        int textColorTitle = mEngineInstance.isNightMode() ? Color.WHITE : Color.TRANSPARENT;
        bindTextView(titleView, titleData, textColorTitle);

        int lightModeColor = ViewStyleUtils.parseColorForComponent("couiColorSecondNeutral", mEngineInstance);
        bindTextView(subtitleView, subtitleData, lightModeColor);
    }

    /**
     * Divider fade callback of the animated group two transition; binds all three bottom buttons
     * with the current data.
     */
    private void showBottomButtons() {
        bindButton(bottomLeftButton, buttonFourData);
        bindButton(bottomMiddleButton, buttonFiveData);

        bindButton(bottomRightButton, buttonSixData);
    }

    private void showBottomLeftButtons() {
        setViewVisibility(bottomDivider, VISIBLE);
        bindButton(bottomLeftButton, buttonFourData);
        bindButton(bottomMiddleButton, buttonFiveData);
    }

    private void showAllBottomButtons() {
        bindButton(bottomLeftButton, buttonFourData);
        bindButton(bottomMiddleButton, buttonFiveData);
        bindButton(bottomRightButton, buttonSixData);
    }

    private void setLottieData(Component component) {
        LottieComponent lottieComponent = (LottieComponent) component;
        if (lottieView == null) {
            Context context = pictureContainer.getContext();
            lottieView = new LottieAnimationView(context);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewStyleUtils.dpToPx(context, 42.0F),
                    ViewStyleUtils.dpToPx(context, 42.0F));
            params.gravity = Gravity.CENTER;
            lottieView.setLayoutParams(params);
            pictureContainer.addView(lottieView);
        } else {
            lottieView.setVisibility(View.VISIBLE);
        }

        LottieUtils.setLottieData(mEngineInstance, lottieView, lottieComponent);
    }

    /**
     * Applies only the first shown part of image, Lottie and widget data, in that order, then
     * binds the picture info to all three views.
     */
    private void setPictureData(PictureData data) {
        if (data == null) {
            Logger2.log(mTAG, "UNEXPECTED: pictureInfo == null");
            return;
        }

        // While updating, all three picture views are hidden first so none from a previous picture
        // stays on screen.
        if (updating) {
            ViewStyleUtils.hideViews(pictureImage, lottieView, widgetView);
        }
        CardViewParams cardParams = new CardViewParams(
                lottieView,
                pictureImage,
                widgetView,
                pictureContainer,
                data,
                mEngineInstance,
                updating,
                false,
                true,
                42,
                42,
                cardId
        );

        if (data.getImageData() != null && data.getImageData().isShow()) {
            ImageView imgView = engine.setDImageData(cardParams);
            // A null result keeps the previous view in the field.
            if (imgView != null) {
                pictureImage = imgView;
            }
        } else if (data.getLottieData() != null && data.getLottieData().isShow()) {
            LottieAnimationView lottieView = engine.setDLottieData(cardParams);
            if (lottieView != null) {
                this.lottieView = lottieView;
            }
        } else if (data.getWidgetData() != null && data.getWidgetData().isShow()) {
            LiteWidgetTemplateView view = engine.setDWidgetData(cardParams);
            if (view != null) {
                this.widgetView = view;
            }
        }
        ViewStyleUtils.bindPictureInfo(pictureImage, lottieView, widgetView, data);
    }

    /**
     * 设置特定child对应的数据内容。
     *
     * @param datas 逻辑层传递的数据内容。
     */
    private void initData(SparseArray<Component> datas) {
        // updating follows isFirstLoad of the component stored under key 0 (a key, not a
        // position); the 6-1: entry may set it to true later.
        if (datas.get(0) != null && datas.get(0).isFirstLoad()) {
            updating = true;
        } else {
            updating = false;
        }
        Logger2.debugLazy(mTAG, () -> getFirstLoadLog());

        // Each component is routed by its level string. Entries with null data, empty level or
        // empty type are skipped, and levels 4-n are taken only when type is "button".
        for (int i = 0; i < datas.size(); i++) {
            int key = datas.keyAt(i);
            Component data = datas.get(key);
            Logger2.logWithData(mTAG, () -> " child is data = ", data);

            if (data == null) {
                Logger2.debugLazy(mTAG, () -> getNullChildLog(key));
                continue;
            }

            String parentPath = data.getLevel();
            String type = data.getType();

            if (TextUtils.isEmpty(parentPath) || TextUtils.isEmpty(type)) {
                Logger2.logWithData(mTAG, () -> getChildLog(), data);
                continue;
            }

            // Text levels go through buildTextSpan; the result, not the raw component, is stored.
            if (parentPath.equals("1-1:")) {
                primaryTextData = ViewStyleUtils.buildTextSpan(data, type);
                Logger2.logWithData(mTAG, () -> getTimeLog(), primaryTextData);
            } else if (parentPath.equals("1-2:")) {
                titleData = ViewStyleUtils.buildTextSpan(data, type);
                Logger2.logWithData(mTAG, () -> getTitleLog(), titleData);
            } else if (parentPath.equals("2-1:")) {
                secondaryTextData = ViewStyleUtils.buildTextSpan(data, type);
                Logger2.logWithData(mTAG, () -> getTitleC1Log(), secondaryTextData);
            } else if (parentPath.equals("2-2:")) {
                tertiaryTextData = ViewStyleUtils.buildTextSpan(data, type);
                Logger2.logWithData(mTAG, () -> getSubtitleC2Log(), tertiaryTextData);
            } else if (parentPath.equals("2-3:")) {
                subtitleData = ViewStyleUtils.buildTextSpan(data, type);
                Logger2.logWithData(mTAG, () -> getSubtitleC3Log(), subtitleData);
            } else if (parentPath.equals("3:")) {
                // All level 3: components are added to the same pictureInfo, which resetData made
                // fresh.
                pictureInfo = pictureInfo.setComponent(data);
                Logger2.debugLazy(mTAG, () -> getPictureChildrenLog(data));
            } else if (parentPath.equals("4-1:")) {
                if (type.equals("button")) {
                    buttonOneData = (ButtonComponent) data;
                    Logger2.debugLazy(mTAG, () -> getButton1Log());
                }
            } else if (parentPath.equals("4-2:")) {
                if (type.equals("button")) {
                    buttonTwoData = (ButtonComponent) data;
                    Logger2.debugLazy(mTAG, () -> getButton2Log());
                }
            } else if (parentPath.equals("4-3:")) {
                if (type.equals("button")) {
                    buttonThreeData = (ButtonComponent) data;
                    Logger2.debugLazy(mTAG, () -> getButton3Log());
                }
            } else if (parentPath.equals("4-4:")) {
                if (type.equals("button")) {
                    buttonFourData = (ButtonComponent) data;
                    Logger2.debugLazy(mTAG, () -> getButton4Log());
                }
            } else if (parentPath.equals("4-5:")) {
                if (type.equals("button")) {
                    buttonFiveData = (ButtonComponent) data;
                    Logger2.debugLazy(mTAG, () -> getButton5Log());
                }
            } else if (parentPath.equals("4-6:")) {
                if (type.equals("button")) {
                    buttonSixData = (ButtonComponent) data;
                    Logger2.debugLazy(mTAG, () -> getButton6Log());
                }
            } else if (parentPath.equals("4-7:")) {
                if (type.equals("button")) {
                    bottomButtonData = (ButtonComponent) data;
                    Logger2.debugLazy(mTAG, () -> getButton7Log());
                }
            } else if (parentPath.equals("4-8:")) {
                if (type.equals("button")) {
                    imgButtonData3 = (ButtonComponent) data;
                    Logger2.debugLazy(mTAG, () -> getButton8Log());
                }
            } else if (parentPath.equals("4-9:")) {
                if (type.equals("button")) {
                    imgButtonData2 = (ButtonComponent) data;
                    Logger2.debugLazy(mTAG, () -> getButton9Log());
                }
            } else if (parentPath.equals("4-10:")) {
                if (type.equals("button")) {
                    imgButtonData1 = (ButtonComponent) data;
                    Logger2.debugLazy(mTAG, () -> getButton10Log());
                }
            } else if (parentPath.equals("4-11:")) {
                if (type.equals("button")) {
                    // Both text buttons at levels 4-11 and 4-12 are flagged as bottom text.
                    textButtonData2 = (ButtonComponent) data;
                    textButtonData2.setBottomText(true);
                    Logger2.debugLazy(mTAG, () -> getButton11Log());
                }
            } else if (parentPath.equals("4-12:")) {
                if (type.equals("button")) {
                    textButtonData1 = (ButtonComponent) data;
                    textButtonData1.setBottomText(true);
                    Logger2.debugLazy(mTAG, () -> getButton12Log());
                }
            } else if (parentPath.equals("4-13:")) {
                if (type.equals("button")) {
                    fallbackButtonData = (ButtonComponent) data;
                    Logger2.debugLazy(mTAG, () -> getButton13Log());
                }
            } else if (parentPath.equals("4-14:")) {
                if (type.equals("button")) {
                    pictureButtonData = (ButtonComponent) data;
                    Logger2.debugLazy(mTAG, () -> getButton14Log());
                }
            } else if (parentPath.equals("4-15:")) {
                if (type.equals("button")) {
                    imgButtonData4 = (ButtonComponent) data;
                    Logger2.debugLazy(mTAG, () -> getButton15Log());
                }
            } else if (parentPath.equals("4-16:")) {
                if (type.equals("button")) {
                    imgButtonData5 = (ButtonComponent) data;
                    Logger2.debugLazy(mTAG, () -> getButton16Log());
                }
            } else if (parentPath.equals("6-1:")) {
                // A change counts as a switch only on a live update; on first load updating is
                // already true, so it is false. Example: previous layout group two (false), live
                // update with 6-1: shown gives true, so suspended and updating become true,
                // isGroupOneLayout becomes true, updateGroupOne binds directly, and the next
                // changed onLayout animates the height.
                boolean isG1ShownChanged = !updating && isGroupOneLayout != data.isShow();
                if (isG1ShownChanged) {
                    suspended = true;
                    updating = true;
                }
                Logger2.debugLazy(mTAG, () -> getG1ShownChangedLog(isG1ShownChanged));
                isGroupOneLayout = data.isShow();
            }
        }
    }

    /**
     * Seeds cardHeight with the first bottom reported for contentView, which is relative to
     * contentView's parent; afterwards onLayout keeps it up to date.
     */
    private void onCardLayoutChanged(View view, int left, int top,
                                     int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        if (cardHeight == 0) {
            cardHeight = bottom;
        }
    }

    /**
     * Animates the card's height when a layout change follows a switch between group one and group
     * two (suspended). cardHeight still holds the old bottom, so the view and its GallaVel parent
     * are snapped back to it, and the height is then animated from there to the new bottom.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Only a changed layout while no height animation is running takes part.
        if (changed && canAnimateHeight) {
            if (suspended) {
                Logger2.debugLazy(mTAG, () -> getOnLayoutLog(bottom));
                ViewParent viewParent = getParent();
                if (viewParent instanceof GallaVel) {
                    GallaVel gallaVel = (GallaVel) viewParent;
                    // Example: cardHeight 300 and new bottom 420: this view and its parent snap to
                    // 300, the layout height is set to 300, and changeHeight runs from 300 to 420;
                    // onEnd sets both bottoms and cardHeight to 420.
                    int startHeight = cardHeight;
                    int endHeight = bottom;
                    setBottom(cardHeight);
                    gallaVel.setBottom(cardHeight);

                    ViewGroup.LayoutParams layoutParams = getLayoutParams();
                    layoutParams.height = startHeight;
                    setLayoutParams(layoutParams);
                    canAnimateHeight  = false;
                    engine.changeHeight(this, startHeight, endHeight, new AnimationCallback() {

                        private static String getStartLog() {
                            return "changeHeightAnimation onAnimationStart";
                        }

                        private static String getEndLog() {
                            return "changeHeightAnimation onAnimationEnd";
                        }

                        @Override
                        public void onStart() {
                            Logger2.logLazy(mTAG, () -> getStartLog());
                            // Resets the snapshot height set in updateData, pauses marquee and
                            // button animations for the resize, and remembers whether to resume
                            // them.
                            mEngineInstance.getHost().getEffectControl().setSnapshotHeight(0);
                            canStartAnimation = mEngineInstance.getHost().getCanStartAnimation();
                            applyAnimationState(false);
                            // Consumed once, so a later animation cross-fades only if another
                            // takeSnapshot returns true.
                            if (needFullCardRefresh) {
                                needFullCardRefresh = false;
                                if (mEngineInstance.getHost().getImageView() != null) {
                                    engine.crossFadeViews(mEngineInstance.getHost().getImageView(), bottomLayout);
                                }
                            }
                        }

                        @Override
                        public void onEnd() {
                            Logger2.logLazy(mTAG, () -> getEndLog());
                            // Restores the real bottom on both views and stores it as the next
                            // start height before re-enabling height animation.
                            setBottom(bottom);
                            gallaVel.setBottom(bottom);
                            cardHeight = bottom;
                            canAnimateHeight  = true;
                            mEngineInstance.getHost().hideBackground();
                            if (canStartAnimation) {
                                applyAnimationState(true);
                            }
                        }
                    });

                } else {
                    // A parent that is not GallaVel gets no animation; only the snapshot height is
                    // reset and the background hidden.
                    Logger2.logLazy(mTAG, () -> getRemoveBackgroundLog(viewParent));
                    mEngineInstance.getHost().getEffectControl().setSnapshotHeight(0);
                    mEngineInstance.getHost().hideBackground();
                }
            } else {
                Logger2.logLazy(mTAG, () -> getRemoveBackgroundNoRefreshLog());
                mEngineInstance.getHost().getEffectControl().setSnapshotHeight(0);
                mEngineInstance.getHost().hideBackground();
            }
        }

        // During a switch cardHeight keeps the old bottom so the animation can start from it; the
        // animation's onEnd updates it instead.
        if (!suspended) {
            cardHeight = bottom;
        }
    }

    /**
     * engine is assigned in this class only by the cardId constructor; when it is null, this logs
     * and returns null.
     */
    @Override
    public CardAnimHelper setOnCardAnimEndListener(CardAnimEndListener listener) {
        if (engine != null) {
            engine.setAnimationEndListener(listener);
        } else {
            Logger2.log(mTAG, "UNEXPECTED: card's commonRefreshAnimation is null");
        }
        return engine;
    }

    /**
     * Message builders handed to the logger as lambdas instead of prebuilt strings.
     */
    private static String getAttachEngineLog() {
        return "attachEngine";
    }

    /**
     * Reads updating when called, so it reports the value assigned just before the log call.
     */
    private String getFirstLoadLog() {
        return " isFirstLoad = " + updating;
    }

    private String getFullRefreshLog(GallaVel gallaVel) {
        return "isNeedFullCardRefresh = " + suspended + " gallaVel.isShown()=" + gallaVel.isShown();
    }

    private static String getInitG1Log() {
        return "initG1Data";
    }

    private static String getInitG2Log() {
        return "initG2Data";
    }

    private static String getInitG2Log2() {
        return "initG2Data2";
    }

    private static String getChildLog() {
        return " child  = ";
    }

    private static String getNullChildLog(int key) {
        return " child is null index = " + key;
    }

    private static String getTimeLog() {
        return "timeB1  = ";
    }

    private static String getTitleLog() {
        return "titleB2  = ";
    }

    private static String getTitleC1Log() {
        return "titleC1  = ";
    }

    private static String getSubtitleC2Log() {
        return "subtitleC2  = ";
    }

    private static String getSubtitleC3Log() {
        return "subtitleC3  = ";
    }

    private static String getPictureChildrenLog(Component data) {
        return "pictureInfoD_children=" + data;
    }

    private static String getG1ShownChangedLog(boolean isG1ShownChanged) {
        return "isG1ShownChanged  = " + isG1ShownChanged;
    }

    private static String getB2C3Log() {
        return "B2、C3、E4、E5----D、B2、C3";
    }

    private static String getButtonE4Log() {
        return "buttonE4 is show";
    }

    private static String getSetTextLog() {
        return "setTextData: directly setText, won't do anim";
    }

    private static String getRemoveBackgroundLog(ViewParent viewParent) {
        return "removeBackground when viewParent = " + viewParent;
    }

    private static String getRemoveBackgroundNoRefreshLog() {
        return "removeBackground when isNeedFullCardRefresh = false";
    }

    private static String getTextShowLog(TextComponent textData) {
        return "textView is show type = " + textData.getType() + " level=" + textData.getLevel();
    }

    /**
     * Each button log builder reads its field when called, showing the component assigned just
     * before.
     */
    private String getButton1Log() {
        return "button1  = " + buttonOneData;
    }

    private String getButton2Log() {
        return "button2  = " + buttonTwoData;
    }

    private String getButton3Log() {
        return "button3  = " + buttonThreeData;
    }

    private String getButton4Log() {
        return "button4  = " + buttonFourData;
    }

    private String getButton5Log() {
        return "button5  = " + buttonFiveData;
    }

    private String getButton6Log() {
        return "button6  = " + buttonSixData;
    }

    private String getButton7Log() {
        return "button7  = " + bottomButtonData;
    }

    private String getButton8Log() {
        return "button8  = " + imgButtonData3;
    }

    private String getButton9Log() { return "button9  = " + imgButtonData2; }

    private String getButton10Log() { return "button10  = " + imgButtonData1; }

    private String getButton11Log() { return "button11  = " + textButtonData2; }

    private String getButton12Log() { return "button12  = " + textButtonData1; }

    private String getButton13Log() { return "button13  = " + fallbackButtonData;}

    private String getButton14Log() { return "button14  = " + pictureButtonData;}

    private String getButton15Log() { return "button15  = " + imgButtonData4;}

    private String getButton16Log() { return "button16  = " + imgButtonData5;}

    /**
     * Reads cardHeight when called, so it shows the start height before onLayout snaps the
     * bottoms.
     */
    private String getOnLayoutLog(int bottom) {
        return "onLayout startHeight: = " + cardHeight + " endHeight = " + bottom;
    }
}
