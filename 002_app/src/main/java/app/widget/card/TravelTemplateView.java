/*
 * Renders a travel card template from a SparseArray of components that the card engine pushes in.
 * attachEngine must run first, because it creates the cross-fade helper that updateData and
 * bindViews use; when the engine is not on the SDK-34 path, it also sets the card background.
 * updateData either parks a batch while updates are blocked, or sorts components into fields by
 * their level string and then pushes those fields into view switchers. The footer and divider rows
 * live in ViewStubs that are inflated the first time they are needed and afterwards only shown or
 * hidden. First-load changes are applied directly, and later ones are animated through
 * commonRefreshAnimation.
 */
package app.widget.card;

import app.card.IdRes;

import android.content.Context;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.animation.CardAnimHelper;
import app.animation.CardAnimEndListener;
import app.card.CardEngine;
import app.card.ColorRes;
import app.card.DrawableRes;
import app.card.LayoutRes;
import app.card.Logger2;
import app.card.TextStyles;
import app.card.GallaVel;
import app.card.ViewStyleUtils;
import app.display.CompareHelper;
import app.display.ViewDataUtils;
import app.display.TextDataUtils;
import app.ui.crossfade.CrossFadeViewSwitcherHelper;

import com.oplus.ule.lite.components.ButtonComponent;
import com.oplus.ule.lite.components.Component;
import com.oplus.ule.lite.components.DivComponent;
import com.oplus.ule.lite.components.ImageComponent;
import com.oplus.ule.lite.components.PictureData;
import com.oplus.ule.lite.components.TextComponent;
import com.oplus.ule.lite.customview.ButtonView;
import com.oplus.ule.lite.customview.MarqueeEffectTextView;
import com.oplus.ule.lite.customview.switcher.FadeViewSwitcher;
import com.oplus.ule.lite.template.base.BaseTemplateView;

import util.ContextUtil;

import kotlin.Unit;

public class TravelTemplateView extends BaseTemplateView {
    /**
     * Set only by the constructor that takes an id, and stays 0 when the view comes through the
     * attribute constructors. It feeds both the log tag and the cross-fade helper.
     */
    private long templateId;
    /**
     * Result of ContextUtil.wrap, used for inflation, colour lookup and dp conversion instead of
     * the raw context.
     */
    private Context themedContext;

    private View mainView;
    private FadeViewSwitcher titleSwitcher;
    /**
     * Each FadeViewSwitcher is filled by crossFadeHelper from one component field. The
     * footer*Switcher fields stay null until bindViews inflates the footer or the divider row.
     */
    private FadeViewSwitcher secondaryTextSwitcher;
    private FadeViewSwitcher subtitleSwitcher;
    private FadeViewSwitcher buttonSwitcher;
    private View divView;
    /**
     * Inflated lazily in bindViews. A null divView or footerView is how bindViews knows it must
     * inflate the stub rather than re-show an existing row.
     */
    private ViewStub divViewStub;
    private View footerView;
    private ViewStub footerViewStub;
    private FadeViewSwitcher footerTitleSwitcher;
    private FadeViewSwitcher footerSubtitleSwitcher;
    private FadeViewSwitcher footerNoteSwitcher;
    private FadeViewSwitcher footerCaptionSwitcher;
    private FadeViewSwitcher footerActionSwitcher;
    private FadeViewSwitcher footerBackgroundSwitcher;
    private FadeViewSwitcher footerLeftSwitcher;
    private FadeViewSwitcher footerRightSwitcher;
    private View actionView;
    private View layoutAnchorView;
    private ViewStub anchorViewStub;
    /**
     * Resized by resizeDivView to the anchor's measured size, and the resize is skipped while this
     * field is null.
     */
    private View divContainerView;

    /**
     * Component fields are written by dispatchComponents according to level and kept across
     * updates, so a batch that lacks a level leaves the earlier value in place.
     */
    private ImageComponent leadingImage = null;
    private CrossFadeViewSwitcherHelper crossFadeHelper;

    private ImageComponent spareImage = null;
    private TextComponent spareText = null;

    private ImageComponent placeholderImage = null;

    /**
     * A single animation helper is shared by the cross-fade helper, the show and hide logic and
     * the end listener set through setOnCardAnimEndListener.
     */
    private CardAnimHelper commonRefreshAnimation;

    /**
     * Layout type read from the component under key 0. adjustFooterLayout turns it into a footer
     * arrangement: "end", "space-between" or "cross-between", with any other value, null included,
     * meaning start.
     */
    private String leadingLayout;
    private TextComponent titleText = null;
    private TextComponent footerText = null;
    private TextComponent secondaryText = null;
    private TextComponent tertiaryText = null;
    private TextComponent quaternaryText = null;
    private TextComponent quinaryText = null;
    private TextComponent primaryNoteText = null;
    private TextComponent secondaryNoteText = null;
    private ImageComponent noteImage = null;
    private TextComponent noteText = null;
    private Component showComponent = null;

    private ButtonComponent actionButton = null;
    private DivComponent backgroundDiv = null;
    private DivComponent footerDivComponent;
    /**
     * Mirrors isFirstLoad of the latest batch. When it is true, updateViewComponent changes views
     * directly; when it is false, it animates them.
     */
    private boolean renderNatively = true;

    /**
     * While blockedLocally is true, updateData keeps only the newest batch in pendingData, and
     * blockViewUpdate(false) replays it. pendingData starts as an empty array and is set to null
     * after each applied update, so replaying the initial empty array only logs a warning.
     */
    private boolean blockedLocally = false;
    private SparseArray<Component> pendingData = new SparseArray<>();

    public TravelTemplateView(Context context, long templateId) {
        this(context, null);
        // Assigned after the chained constructor returns, so code running inside that constructor
        // still sees the earlier value of mTAG.
        mTAG = "TemplateViewPhoneTravel" + templateId;
        this.templateId = templateId;
    }

    public TravelTemplateView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public TravelTemplateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The wrapped context is created before inflation so that the layout resolves against it.
        themedContext = ContextUtil.wrap(context);
        // Inflates with this view as the parent, so the template children become direct content of
        // the view and findViewById can reach them straight away.
        LayoutInflater.from(themedContext).inflate(LayoutRes.template_view_phone_travel, this);

        mainView = findViewById(IdRes.template_root);
        titleSwitcher = findViewById(IdRes.title_switcher);
        secondaryTextSwitcher = findViewById(IdRes.secondary_text_switcher);
        subtitleSwitcher = findViewById(IdRes.subtitle_switcher);
        buttonSwitcher = findViewById(IdRes.button_switcher);
        divViewStub = findViewById(IdRes.div_view_stub);
        actionView = findViewById(IdRes.action_view);
        layoutAnchorView = findViewById(IdRes.layout_anchor_view);
        anchorViewStub = findViewById(IdRes.anchor_view_stub);
        // Created here rather than in attachEngine, because attachEngine hands this same instance
        // to CrossFadeViewSwitcherHelper.
        commonRefreshAnimation = new CardAnimHelper(getContext());
        // The anchor reports every layout pass to resizeDivView, which acts only when the anchor's
        // size has changed.
        layoutAnchorView.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> resizeDivView(v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom));
        updateBackgroundAndStrokeHeight(IdRes.template_root);
    }

    /**
     * 收到模板数据调用
     *
     * @param data 可变长模板数据
     */
    @Override
    public void updateData(final SparseArray<Component> data) {
        // Null or empty batches are dropped with a warning before pendingData is touched, so a
        // batch parked while blocked is kept.
        if (data == null || data.size() <= 0) {
            Logger2.warn(mTAG, "updateData data is empty.");
            return;
        }

        if (blockedLocally) {
            // Cloned so that later edits to the caller's array cannot change the parked batch. An
            // earlier parked batch is simply replaced, so only the newest one survives.
            pendingData = data.clone();
            Logger2.info(mTAG, () -> describeBlockUpdate());
            return;
        }
        // Cleared before rendering, so a later unblock does not replay a batch that has already
        // been applied.
        pendingData = null;

        // The component under key 0 supplies the first-load flag and the layout type for the whole
        // batch. crossFadeHelper must already exist at this point, which means attachEngine has
        // run.
        Component component = data.get(0);
        renderNatively = component.isFirstLoad();
        leadingLayout = component.getLayoutType();
        crossFadeHelper.setFirstLoad(renderNatively);

        // Fields are refreshed before bindViews reads them; swapping these two calls would bind
        // the previous batch.
        dispatchComponents(data);
        bindViews();
        // On the SDK-34 path, the background div goes through handleExpandedAttribute. This is the
        // counterpart of the drawable background that attachEngine sets off that path; without a
        // background div, nothing is applied.
        if (mEngineInstance.isSdkAtLeast34() && backgroundDiv != null) {
            handleExpandedAttribute(backgroundDiv);
        }
    }

    private static String describeBlockUpdate() {
        return "updateData blockViewUpdate is true.";
    }

    /**
     * 绑定引擎并初始化模板背景
     *
     * @param engine 卡片引擎
     */
    @Override
    public void attachEngine(CardEngine engine) {
        mEngineInstance = engine;
        // The cross-fade helper is rebuilt on every attach from the themed context, the engine,
        // the template id and the shared refresh animation.
        crossFadeHelper = new CrossFadeViewSwitcherHelper(themedContext, mEngineInstance, templateId, commonRefreshAnimation);
        if (!mEngineInstance.isSdkAtLeast34()) {
            int backgroundRes = DrawableRes.card_background;
            // A status-bar entrance gets its own background drawable, and every other entrance
            // uses card_background.
            if (mEngineInstance.getHost().getCardInfo().cardEntrance == GallaVel.CardEntrance.StatusBar) {
                backgroundRes = DrawableRes.card_background_status_bar;
            }
            ViewStyleUtils.initBackground(mEngineInstance, mainView, backgroundRes, mTAG);
        }
    }

    /**
     * 阻塞或恢复卡片数据更新
     */
    @Override
    public void blockViewUpdate(final boolean blocked) {
        Logger2.info(mTAG, () -> logBlockViewUpdate(blocked));
        // A repeated call with the same state returns after logging, so pending data is replayed
        // only on a real transition to unblocked.
        if (blockedLocally == blocked) {
            return;
        }
        blockedLocally = blocked;
        // 如果 blocked==false && pendingData, 则调用 updateData 更新
        if (!blockedLocally && pendingData != null) {
            // blockedLocally is already false here, so updateData renders the parked batch and
            // then sets pendingData to null.
            updateData(pendingData);
        }
    }

    private String logBlockViewUpdate(boolean blocked) {
        // Built lazily through the logger lambda, so both the requested and the current state
        // appear in the message.
        return "new blockViewUpdate: " + blocked + " local: " + blockedLocally;
    }

    @Override
    public void notifyCanStartAnimation(boolean canStart) {
        // Each switcher's current text view is paired with the component that bindViews binds to
        // it, so the selected state follows the same mapping; for example, footerRightSwitcher
        // goes with footerText (level 2-1).
        TextDataUtils.setSelectedState(crossFadeHelper.getTextView(titleSwitcher), titleText, canStart);
        TextDataUtils.setSelectedState(crossFadeHelper.getTextView(footerRightSwitcher), footerText, canStart);
        TextDataUtils.setSelectedState(crossFadeHelper.getTextView(secondaryTextSwitcher), secondaryText, canStart);
        TextDataUtils.setSelectedState(crossFadeHelper.getTextView(subtitleSwitcher), tertiaryText, canStart);
        TextDataUtils.setSelectedState(crossFadeHelper.getTextView(footerSubtitleSwitcher), quaternaryText, canStart);
        TextDataUtils.setSelectedState(crossFadeHelper.getTextView(footerCaptionSwitcher), quinaryText, canStart);
        TextDataUtils.setSelectedState(crossFadeHelper.getTextView(footerTitleSwitcher), primaryNoteText, canStart);
        TextDataUtils.setSelectedState(crossFadeHelper.getTextView(footerNoteSwitcher), secondaryNoteText, canStart);

        ButtonView buttonView = crossFadeHelper.getButtonView(buttonSwitcher);
        // The button is updated only when both the switcher and its current ButtonView exist.
        if (buttonSwitcher != null && buttonView != null) {
            buttonView.setSelectedState(canStart, actionButton);
        }
    }

    @Override
    public void setMaxHeight(int maxHeight) {
        // 不需要特殊处理
    }

    @Override
    public void setMaxWidth(int maxWidth) {
        // 不需要特殊处理
    }

    /**
     * Colour, lock and capsule callbacks are ignored, because colours come from the theme
     * attributes parsed in bindViews.
     */
    @Override
    public void setWidgetColor(int color, boolean showBg) {
    }

    @Override
    public void setScreenLocked(boolean locked) {
    }

    @Override
    public void setSecondaryScreenCapsuleDarkMode(boolean darkMode, boolean capsuleOrToast, int capsuleOrToastColor) {
    }

    @Override
    public CardAnimHelper setOnCardAnimEndListener(CardAnimEndListener listener) {
        // The listener is forwarded to the shared refresh animation, and the helper is returned as
        // it is, even when it is null.
        if (this.commonRefreshAnimation != null) {
            this.commonRefreshAnimation.setAnimationEndListener(listener);
        } else {
            Logger2.warn(mTAG, "UNEXPECTED: card's commonRefreshAnimation is null");
        }
        return this.commonRefreshAnimation;
    }

    private void dispatchComponents(SparseArray<Component> data) {
        // Walks the array by index and reads each value through keyAt, so sparse, non-contiguous
        // keys are all visited in ascending key order.
        for (int i = 0; i < data.size(); i++) {
            Component component = data.get(data.keyAt(i));
            String level = component.getLevel();
            String type = component.getType();

            // A component missing its level or type is skipped, and any earlier field for that
            // slot stays unchanged.
            if (TextUtils.isEmpty(level) || TextUtils.isEmpty(type)) {
                Logger2.warn(mTAG, "level or type is empty");
                continue;
            }

            // Levels are matched as exact strings, trailing colon included. A matching level with
            // a different type is ignored, except level "6:", which accepts any type.
            if (level.equals("0-1:")) {
                // The leading image is replaced only when
                // CompareHelper.shouldSkipUpdate(leadingImage, component) returns true; otherwise
                // the previous image stays.
                if (type.equals("image") && CompareHelper.shouldSkipUpdate(leadingImage, component)) {
                    // A. 左侧图标
                    leadingImage = (ImageComponent) component;
                    Logger2.debug(mTAG, () -> logImageA1());
                }
            } else if (level.equals("1-1:")) {
                if (type.equals("text")) {
                    // B. 标题
                    titleText = ViewStyleUtils.buildTextSpan(component, type);
                    Logger2.debugComponent(mTAG, () -> logTextB1(), titleText);
                }
            } else if (level.equals("2-1:")) {
                if (type.equals("text")) {
                    footerText = ViewStyleUtils.buildTextSpan(component, type);
                    Logger2.debugComponent(mTAG, () -> logTextC1(), footerText);
                }
            } else if (level.equals("2-2:")) {
                if (type.equals("text")) {
                    secondaryText = ViewStyleUtils.buildTextSpan(component, type);
                    Logger2.debugComponent(mTAG, () -> logTextC2(), secondaryText);
                }
            } else if (level.equals("2-3:")) {
                if (type.equals("text")) {
                    tertiaryText = ViewStyleUtils.buildTextSpan(component, type);
                    Logger2.debugComponent(mTAG, () -> logTextC3(), tertiaryText);
                }
            } else if (level.equals("2-4:")) {
                if (type.equals("text")) {
                    quaternaryText = ViewStyleUtils.buildTextSpan(component, type);
                    Logger2.debugComponent(mTAG, () -> logTextC4(), quaternaryText);
                }
            } else if (level.equals("2-5:")) {
                if (type.equals("text")) {
                    quinaryText = ViewStyleUtils.buildTextSpan(component, type);
                    Logger2.debugComponent(mTAG, () -> logTextC5(), quinaryText);
                }
            } else if (level.equals("3-1:")) {
                if (type.equals("text")) {
                    primaryNoteText = ViewStyleUtils.buildTextSpan(component, type);
                    Logger2.debugComponent(mTAG, () -> logTextD1(), primaryNoteText);
                }
            } else if (level.equals("3-2:")) {
                if (type.equals("text")) {
                    secondaryNoteText = ViewStyleUtils.buildTextSpan(component, type);
                    Logger2.debugComponent(mTAG, () -> logTextD2(), secondaryNoteText);
                }
            } else if (level.equals("3-3:")) {
                if (type.equals("image")) {
                    // The type string decides the cast, so a component tagged "image" at level 3-3
                    // must be an ImageComponent, or the cast throws a ClassCastException.
                    noteImage = (ImageComponent) component;
                    Logger2.debug(mTAG, () -> logImageD3());
                }
            } else if (level.equals("3-4:")) {
                if (type.equals("text")) {
                    noteText = ViewStyleUtils.buildTextSpan(component, type);
                    Logger2.debugComponent(mTAG, () -> logTextD4(), noteText);
                }
            } else if (level.equals("4:")) {
                if (type.equals("button")) {
                    // E. 按钮
                    actionButton = (ButtonComponent) component;
                    Logger2.debug(mTAG, () -> logButtonE());
                }
            } else if (level.equals("5:")) {
                if (type.equals("div")) {
                    // F. 背景 div组件
                    backgroundDiv = (DivComponent) component;
                    Logger2.debug(mTAG, () -> logBgF());
                }
            } else if (level.equals("6:")) {
                // G
                showComponent = component;
                Logger2.debug(mTAG, () -> logShowG());
            } else if (level.equals("6-1:")) {
                if (type.equals("div")) {
                    // G1 div组件
                    footerDivComponent = (DivComponent) component;
                    Logger2.debug(mTAG, () -> logDivComponentG1());
                }
            }
        }
    }

    /**
     * Message builders are passed as lambdas, so they run only when Logger2 calls them. The text
     * builders return a bare prefix because debugComponent receives the component separately.
     */
    private static String logTextD1() {
        return "textD1 = ";
    }

    private static String logTextD2() {
        return "textD2 = ";
    }

    private String logImageD3() {
        return "imageD3 = " + noteImage;
    }

    private static String logTextD4() {
        return "textD4 = ";
    }

    private String logButtonE() {
        return "buttonE = " + actionButton;
    }

    private String logBgF() {
        return "bgF = " + backgroundDiv;
    }

    private String logShowG() {
        return "showG = " + showComponent;
    }

    private String logDivComponentG1() {
        return "divComponentG1 = " + footerDivComponent;
    }

    private String logImageA1() {
        return "imageA1 = " + leadingImage;
    }

    private static String logTextB1() {
        return "textB1 = ";
    }

    private static String logTextC1() {
        return "textC1 = ";
    }

    private static String logTextC2() {
        return "textC2 = ";
    }

    private static String logTextC3() {
        return "textC3 = ";
    }

    private static String logTextC4() {
        return "textC4 = ";
    }

    private static String logTextC5() {
        return "textC5 = ";
    }

    private void bindViews() {
        // The footer block shows only while the level-6 component exists and reports isShow.
        // Otherwise, a footer that was inflated and is visible gets hidden.
        if (showComponent != null && showComponent.isShow()) {
            if (footerView == null) {
                // The stub is inflated once. After that, footerView is reused and only re-shown if
                // it was hidden.
                footerViewStub = findViewById(IdRes.footer_view_stub);
                footerView = footerViewStub.inflate();
            } else if (footerView != null && footerView.getVisibility() == GONE) {
                updateView(footerView, VISIBLE, "normal", "");
            }

            // The switchers are looked up again on every pass, and all lookups resolve inside the
            // single inflated footer.
            footerTitleSwitcher = footerView.findViewById(IdRes.footer_title_switcher);
            footerSubtitleSwitcher = footerView.findViewById(IdRes.footer_subtitle_switcher);
            footerNoteSwitcher = footerView.findViewById(IdRes.footer_note_switcher);
            footerCaptionSwitcher = footerView.findViewById(IdRes.footer_caption_switcher);
            footerActionSwitcher = footerView.findViewById(IdRes.footer_action_switcher);
            footerBackgroundSwitcher = footerView.findViewById(IdRes.footer_background_switcher);

            // Colours are resolved from named theme attributes through parseColorForComponent on
            // every bind, so a theme change takes effect on the next batch.
            crossFadeHelper.bindText(footerTitleSwitcher, primaryNoteText, TextStyles.footer_title_style, ViewStyleUtils.parseColorForComponent("couiColorPrimaryNeutral", mEngineInstance));
            crossFadeHelper.bindText(footerSubtitleSwitcher, quaternaryText, TextStyles.secondary_text_style, ViewStyleUtils.parseColorForComponent("couiColorSecondNeutral", mEngineInstance));
            crossFadeHelper.bindText(footerNoteSwitcher, secondaryNoteText, TextStyles.footer_title_style, ViewStyleUtils.parseColorForComponent("couiColorPrimaryNeutral", mEngineInstance));
            crossFadeHelper.bindText(footerCaptionSwitcher, quinaryText, TextStyles.secondary_text_style, ViewStyleUtils.parseColorForComponent("couiColorSecondNeutral", mEngineInstance));
            // The footer action text goes through limitTextLength, which caps it at three
            // characters.
            crossFadeHelper.bindTextWithCallback(footerActionSwitcher, this.noteText, TextStyles.footer_action_style, ViewStyleUtils.parseColorForComponent("couiColorPrimaryNeutral", mEngineInstance), true, (v) -> limitTextLength(v));

            // The note image goes into footerBackgroundSwitcher as a fixed 20 by 20 picture.
            // Without a noteImage, that switcher keeps whatever it showed before.
            if (noteImage != null) {
                PictureComponent pc = crossFadeHelper.createFixedComponent(footerBackgroundSwitcher, 20, 20, 0, false);
                PictureData pictureData = new PictureData();
                pictureData.setComponent(noteImage);
                crossFadeHelper.bindPictureInfo(pictureData, pc, true);
            }

        } else {
            if (footerView != null && footerView.getVisibility() == VISIBLE) {
                updateView(footerView, GONE, "normal", "");
            }
        }

        // The divider row needs all of the following: a shown footerDivComponent, a leading image
        // with a source, and footer text with either a char sequence or a plain value. For
        // example, a leading image with an empty footer value and an empty footer sequence hides
        // the row.
        if (footerDivComponent != null && footerDivComponent.isShow()
                && leadingImage != null && ViewDataUtils.hasImageSource(leadingImage)
                && footerText != null
                && (!TextUtils.isEmpty(footerText.getCharSequence())
                || !TextUtils.isEmpty(footerText.getValue()))) {
            if (divView == null) {
                divView = divViewStub.inflate();
            } else if (divView != null && divView.getVisibility() == GONE) {
                updateView(divView, VISIBLE, "normal", "");
            }

            footerLeftSwitcher = divView.findViewById(IdRes.footer_left_switcher);
            footerRightSwitcher = divView.findViewById(IdRes.footer_right_switcher);
            // Footer rules are reset and reapplied before binding. Reaching this branch ensures
            // that leadingImage and footerText are non-null for the layout methods.
            adjustFooterLayout();

            // This is the same fixed-picture call as for the note image, but with 10 instead of 0
            // as the fourth argument.
            PictureComponent leftImg = crossFadeHelper.createFixedComponent(footerLeftSwitcher, 20, 20, 10, false);
            PictureData pictureData3 = new PictureData();
            pictureData3.setComponent(leadingImage);
            crossFadeHelper.bindPictureInfo(pictureData3, leftImg, true);

            // The footer text is drawn at 14 sp through setSmallTextSize.
            crossFadeHelper.bindTextWithCallback(footerRightSwitcher, footerText, TextStyles.footer_text_style, ViewStyleUtils.parseColorForComponent("couiColorLabelSecondary", mEngineInstance), true, v -> setSmallTextSize(v));
        } else {
            Logger2.debug(mTAG, () -> logG1Gone());
            if (divView != null && divView.getVisibility() == VISIBLE) {
                updateView(divView, GONE, "normal", "");
            }
        }


        // B. 标题
        crossFadeHelper.bindTextWithCallback(titleSwitcher, titleText, TextStyles.title_text_style, ViewStyleUtils.parseColorForComponent("travel_b1_text_color", mEngineInstance), true, v -> applyButtonTextColor(v));

        // The action row is hidden when TextDataUtils.isTextDataMissing(secondaryText,
        // tertiaryText) is true and slowly shown again otherwise. Visibility is checked first, so
        // each animation starts only on a real change, and an INVISIBLE row is left alone.
        if (TextDataUtils.isTextDataMissing(secondaryText, tertiaryText)) {
            if (actionView.getVisibility() == View.VISIBLE) {
                commonRefreshAnimation.hideWithCallback(actionView, null);
            }
        } else if (actionView.getVisibility() == View.GONE) {
            commonRefreshAnimation.doShowAnimationSlow(actionView);
        }
        // The secondary text is width-limited to 130 dp through limitButtonMaxWidth.
        crossFadeHelper.bindTextWithCallback(secondaryTextSwitcher, secondaryText, TextStyles.secondary_text_style, ViewStyleUtils.parseColorForComponent("couiColorSecondNeutral", mEngineInstance), true, v -> limitButtonMaxWidth(v));
        crossFadeHelper.bindText(subtitleSwitcher, tertiaryText, TextStyles.secondary_text_style, ViewStyleUtils.parseColorForComponent("couiColorSecondNeutral", mEngineInstance));
        // E. 按钮
        crossFadeHelper.bindButton(buttonSwitcher, actionButton);
    }

    private static String logG1Gone() {
        return "G1 layout gone";
    }

    private String logLeadingLayout() {
        return "leadingLayout: " + leadingLayout;
    }

    /**
     * Shorthand for visibility changes that carry no component.
     */
    private void updateView(View view, int visibility, String animStyle, CharSequence text) {
        updateViewComponent(view, null, visibility, animStyle, text);
    }

    private void updateViewComponent(View view, Component component, int visibility, String animStyle, CharSequence text) {
        if (view == null) {
            Logger2.warn(mTAG, "UNEXPECTED: view == null");
            return;
        }
        // An empty animStyle is a no-op: neither an animation nor a visibility change happens.
        if (TextUtils.isEmpty(animStyle)) {
            return;
        }
        // On a first load, text, button data and visibility are applied at once. Later batches
        // hand the change to commonRefreshAnimation, keyed by animStyle.
        if (!renderNatively) {
            commonRefreshAnimation.doAnimationFromType(view, mEngineInstance, visibility, animStyle, component);
        } else {
            if (view instanceof TextView) {
                ((TextView) view).setText(text);
            } else if (view instanceof ButtonView
                    && component != null) {
                ((ButtonView) view).setButtonDataList((ButtonComponent) component);
            }
            view.setVisibility(visibility);
        }
    }

    /**
     * The callbacks return null to satisfy the Kotlin Unit return type of the helper's callback.
     * This one sets the title colour from travel_title_color through the themed context.
     */
    private Unit applyButtonTextColor(MarqueeEffectTextView v) {
        v.getTextView().setTextColor(ContextCompat.getColor(themedContext, ColorRes.travel_title_color));
        return null;
    }

    private Unit limitButtonMaxWidth(MarqueeEffectTextView v) {
        v.getTextView().setMaxWidth(ViewStyleUtils.dpToPx(themedContext, 130));
        return null;
    }

    /**
     * setTextSize(float) takes scaled pixels, so this gives 14 sp.
     */
    private static Unit setSmallTextSize(MarqueeEffectTextView v) {
        v.getTextView().setTextSize(14);
        return null;
    }

    private static Unit limitTextLength(MarqueeEffectTextView v) {
        // LengthFilter(3) truncates text set through the TextView to three characters; for
        // example, a five-character value shows only its first three.
        v.getTextView().setFilters(new InputFilter[]{new InputFilter.LengthFilter(3)});
        return null;
    }

    private void adjustFooterLayout() {
        Logger2.info(mTAG, () -> logLeadingLayout());
        // 底部提示文字布局参数
        RelativeLayout.LayoutParams footLeftLayoutParams = (RelativeLayout.LayoutParams) footerLeftSwitcher.getLayoutParams();
        RelativeLayout.LayoutParams footRightLayoutParams = (RelativeLayout.LayoutParams) footerRightSwitcher.getLayoutParams();

        // The same LayoutParams objects persist across updates, so rules are cleared first.
        // Otherwise a stale START_OF from the end arrangement would combine with the start rules.
        clearEndRules(footLeftLayoutParams);
        clearEndRules(footRightLayoutParams);

        if ("end".equals(leadingLayout)) {
            layoutFooterAsEnd(footLeftLayoutParams, footRightLayoutParams);
        } else if ("space-between".equals(leadingLayout)) {
            layoutFooterAsSpace(footLeftLayoutParams, footRightLayoutParams);
        } else if ("cross-between".equals(leadingLayout)) {
            layoutFooterAsCross(footLeftLayoutParams, footRightLayoutParams);
        } else {
            // Unknown or null layout types fall back to the start arrangement.
            layoutFooterAsStart(footLeftLayoutParams, footRightLayoutParams);
        }
        // Setting the params back requests a new layout, so the new rules take effect.
        footerLeftSwitcher.setLayoutParams(footLeftLayoutParams);
        footerRightSwitcher.setLayoutParams(footRightLayoutParams);
    }

    /**
     * The cross arrangement swaps sides, with the image at the parent's end and the text at its
     * start. A lone item keeps its side, and when neither item is shown, no rule is added.
     */
    private void layoutFooterAsCross(RelativeLayout.LayoutParams footLeftLayoutParams, RelativeLayout.LayoutParams footRightLayoutParams) {
        Logger2.info(mTAG, () -> logCrossLayout());

        if (leadingImage.isShow() && footerText.isShow()) {
            footLeftLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
            footRightLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_START);
        }

        if (!leadingImage.isShow() && footerText.isShow()) {
            footRightLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_START);
        }

        if (leadingImage.isShow() && !footerText.isShow()) {
            footLeftLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
        }
    }

    private static String logCrossLayout() {
        return "adjustFooterLayoutAsCross";
    }

    /**
     * The end arrangement groups both items at the end: the text sits at the parent's end, and the
     * image sits directly before it with a 4 dp gap.
     */
    private void layoutFooterAsEnd(RelativeLayout.LayoutParams footLeftLayoutParams, RelativeLayout.LayoutParams footRightLayoutParams) {
        Logger2.info(mTAG, () -> logEndLayout());
        if (leadingImage.isShow() && footerText.isShow()) {
            footLeftLayoutParams.addRule(RelativeLayout.START_OF, IdRes.footer_right_switcher);
            footLeftLayoutParams.setMarginEnd(ViewStyleUtils.dpToPx(themedContext, 4));
            footRightLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
        }

        if (!leadingImage.isShow() && footerText.isShow()) {
            footRightLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
        }

        if (leadingImage.isShow() && !footerText.isShow()) {
            footLeftLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
        }
    }

    private static String logEndLayout() {
        return "adjustFooterLayoutAsEnd";
    }

    /**
     * The space-between arrangement pins the image to the start and the text to the end, and a
     * lone item keeps its own edge.
     */
    private void layoutFooterAsSpace(RelativeLayout.LayoutParams footLeftLayoutParams, RelativeLayout.LayoutParams footRightLayoutParams) {
        Logger2.info(mTAG, () -> logSpaceLayout());
        if (leadingImage.isShow() && footerText.isShow()) {
            footLeftLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_START);
            footRightLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
        }

        if (!leadingImage.isShow() && footerText.isShow()) {
            footRightLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
        }

        if (leadingImage.isShow() && !footerText.isShow()) {
            footLeftLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_START);
        }
    }

    private static String logSpaceLayout() {
        return "adjustFooterLayoutAsSpace";
    }

    /**
     * The start arrangement puts the image at the parent's start with a 4 dp end margin and places
     * the text after it. A lone text moves to the parent's start.
     */
    private void layoutFooterAsStart(RelativeLayout.LayoutParams footLeftLayoutParams, RelativeLayout.LayoutParams footRightLayoutParams) {
        Logger2.info(mTAG, () -> logStartLayout());
        if (leadingImage.isShow() && footerText.isShow()) {
            footLeftLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_START);
            footLeftLayoutParams.setMarginEnd(ViewStyleUtils.dpToPx(themedContext, 4));
            footRightLayoutParams.addRule(RelativeLayout.END_OF, IdRes.footer_left_switcher);
        }

        if (!leadingImage.isShow() && footerText.isShow()) {
            footRightLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_START);
        }

        if (leadingImage.isShow() && !footerText.isShow()) {
            footLeftLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_START);
        }
    }

    private static String logStartLayout() {
        return "adjustFooterLayoutAsStart";
    }

    /**
     * Removes every horizontal rule that the arrangements add and zeroes the end margin, so each
     * arrangement starts from the same base.
     */
    private void clearEndRules(RelativeLayout.LayoutParams params) {
        params.removeRule(RelativeLayout.ALIGN_PARENT_START);
        params.removeRule(RelativeLayout.ALIGN_PARENT_END);
        params.removeRule(RelativeLayout.START_OF);
        params.removeRule(RelativeLayout.END_OF);
        params.setMarginEnd(0);
    }

    private void resizeDivView(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Compares sizes, not positions, so moving the anchor without resizing it leaves the
        // container alone. For example, a width change from 300 to 320 triggers a resize, while
        // shifting left and right both by 10 does not.
        if ((oldRight - oldLeft) != (right - left) || (oldBottom - oldTop) != (bottom - top)) {
            if (layoutAnchorView != null && divContainerView != null) {
                ViewGroup.LayoutParams lp = divContainerView.getLayoutParams();
                // The anchor's measured size is copied into the container's params, and
                // setLayoutParams then requests a new layout.
                lp.height = layoutAnchorView.getMeasuredHeight();
                lp.width = layoutAnchorView.getMeasuredWidth();
                divContainerView.setLayoutParams(lp);
            }
        }
    }
}
