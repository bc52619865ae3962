/*
 * Builds and switches the bottom button area of a card template. It picks either a row of text
 * buttons or a row of image buttons, each inflated once from its own ViewStub, and the image row
 * has two arrangements: case1 is buttons 1, 2, 3 and 6, and case2 is buttons 1 to 5.
 * initBottomViews chooses the image row when there is visible bottom-button data or all five
 * image-button data, falls back to the text row, and otherwise hides both. A switch from a visible
 * row or arrangement fades out the old views through the CardAnimHelper and binds the new ones in
 * the callback. When updating or suspended is set, or the other layout is not showing, views are
 * swapped and bound directly. bottomLayout and engine must be set before initBottomViews runs.
 */
package app.widget.card;

import app.card.IdRes;

import app.animation.CardAnimHelper;
import app.card.Logger2;
import app.card.ViewStyleUtils;
import app.display.CompareHelper;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.oplus.ule.lite.components.ButtonComponent;
import com.oplus.ule.lite.components.Component;
import com.oplus.ule.lite.components.WidgetComponent;
import com.oplus.ule.lite.customview.ButtonView;
import com.oplus.ule.lite.template.base.BaseTemplateView;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;

public abstract class BottomTemplateView extends BaseTemplateView {
    /**
     * NONE until an arrangement is first applied. CASE1 and CASE2 record which ConstraintSet is on
     * bottomConstraint, so the apply methods rebuild constraints only when the arrangement
     * changes.
     */
    protected enum LayoutCase {
        NONE,
        CASE1,
        CASE2
    }
    /**
     * Set by blockViewUpdate. Clearing it replays cachedData through updateData.
     */
    protected boolean blocked = false;
    protected SparseArray<Component> cachedData = null;
    /**
     * Starts true. While true, every can*Apply check fails and transformView sets data without
     * animating. The refresh callbacks raise it while they bind and lower it afterwards.
     */
    protected boolean updating = true;
    /**
     * Has the same effect as updating on the can*Apply checks and on transformView.
     */
    boolean suspended = false;
    protected ViewStub bottomTextStub;
    protected ViewStub bottomImgStub;
    // stub布局view指针
    protected View bottomTextView;
    protected View bottomImgView;
    /**
     * Parent view that holds both stubs. initBottomViews looks the stubs up inside it.
     */
    protected View bottomLayout;
    /**
     * ConstraintLayout inside the inflated image row. applyCase1Layout and applyCase2Layout clone
     * their constraints from it and apply them back to it.
     */
    protected ConstraintLayout bottomConstraint;

    // 按钮指针
    protected ButtonView bottomTextButton1;
    protected ButtonView bottomTextButton2;
    /**
     * Buttons 1 to 3 belong to both arrangements, buttons 4 and 5 only to case2, and button 6 only
     * to case1.
     */
    protected ButtonView imgButton1;
    protected ButtonView imgButton2;
    protected ButtonView imgButton3;
    protected ButtonView imgButton4;
    protected ButtonView imgButton5;
    protected ButtonView imgButton6;
    // 分割线
    protected View textDivider;

    // 动画管理类
    protected CardAnimHelper engine;

    // 按钮数据
    protected ButtonComponent textButtonData1 = null;
    protected ButtonComponent textButtonData2 = null;
    protected ButtonComponent imgButtonData1 = null;
    protected ButtonComponent imgButtonData2 = null;
    protected ButtonComponent imgButtonData3 = null;
    protected ButtonComponent imgButtonData4 = null;
    protected ButtonComponent imgButtonData5 = null;
    /**
     * Bound to imgButton6 in case1. When it is present and visible, case1 is chosen ahead of
     * case2.
     */
    protected ButtonComponent bottomButtonData = null;

    // 当前图片按钮布局的状态(Case1、Case2)
    protected LayoutCase layoutCase = LayoutCase.NONE;

    public BottomTemplateView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BottomTemplateView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void blockViewUpdate(boolean block) {
        Logger2.info(mTAG, () -> "new blockViewUpdate: " + block + " local: " + blocked);
        // A repeated call with the current value returns early, so cachedData is replayed at most
        // once for each change from blocked to unblocked. Setting blocked to true does nothing
        // else here.
        if (blocked == block) {
            return;
        }
        blocked = block;
        if (!block && cachedData != null) {
            updateData(cachedData);
        }
    }

    @Override
    public abstract void setMaxHeight(int maxHeight);

    // 初始化底部view
    protected void initBottomViews() {
        // 初始化stub控件
        bottomTextStub = (ViewStub) bottomLayout.findViewById(IdRes.bottom_text_stub);
        bottomImgStub = (ViewStub) bottomLayout.findViewById(IdRes.bottom_img_stub);
        // 存在图片按钮
        if (hasBottomContent()) {
            // Image data takes priority, so when both image and text data are present, the image
            // row is shown.
            Logger2.info(mTAG, () -> "setBottomImgOrTextVisibility, image");
            initImgLayout();
        } else if (hasTextButtonData()) {
            Logger2.info(mTAG, () -> "setBottomImgOrTextVisibility, text");
            initTextLayout();
        } else {
            // With no content, only the two rows are hidden; bottomLayout itself keeps its
            // visibility.
            Logger2.info(mTAG, () -> "setBottomImgOrTextVisibility, but bottom_layout is GONE");
            // 没任何内容，隐藏底部布局
            if (bottomTextView != null) {
                bottomTextView.setVisibility(View.GONE);
            }
            if (bottomImgView != null) {
                bottomImgView.setVisibility(View.GONE);
            }
        }
    }

    // 展示图片和文字按钮布局
    private void initImgLayout() {
        // 初始化图片按钮布局
        if (bottomImgView == null) {
            // Inflation runs only while bottomImgView is null. If inflate throws, the field stays
            // null and the next call tries again.
            try {
                bottomImgView = bottomImgStub.inflate();
                bottomConstraint = bottomImgView.findViewById(IdRes.bottom_img_constraint);
                imgButton1 = bottomImgView.findViewById(IdRes.img_button1);
                imgButton2 = bottomImgView.findViewById(IdRes.img_button2);
                imgButton3 = bottomImgView.findViewById(IdRes.img_button3);
                imgButton4 = bottomImgView.findViewById(IdRes.img_button4);
                imgButton5 = bottomImgView.findViewById(IdRes.img_button5);
                imgButton6 = bottomImgView.findViewById(IdRes.img_button6);
            } catch (Exception e) {
                Logger2.warn(mTAG, "bottomTextStub is error e = " + e.toString());
                bottomImgStub.setVisibility(View.VISIBLE);
            } finally {
                Logger2.warn(mTAG, "initBottomImgStub");
            }
        }
        // 设置bottomImgView是否可见
        if (canApplyImgLayout()) {
            // An animated switch happens only when the text row is showing a button and no update
            // is in progress. The text row fades out, then refreshImgLayout binds the image row
            // and shows it. Otherwise the visibilities are swapped at once and the buttons are
            // bound directly.
            engine.hideWithFade(bottomTextView, () -> refreshImgLayout());
        } else {
            if (bottomTextView != null) {
                setViewVisibility(bottomTextView, View.GONE);
            }
            setViewVisibility(bottomImgView, View.VISIBLE);
            applyBottomImg();
        }
    }

    /**
     * Holds updating true while binding, so transformView sets each button without its own
     * animation and no nested switch can start. The whole row is then animated in as one view.
     */
    private void refreshImgLayout() {
        // 阻断updateData，防止动画期间其他行为影响
        updating = true;
        applyBottomImg();
        updating = false;
        engine.doShowAnimation(bottomImgView);
    }

    // 图片布局回调后，根据实际情况展示case1 case2布局
    protected void applyBottomImg() {
        // case1 wins whenever bottomButtonData is visible, even if all five image data exist. If
        // neither condition holds, nothing is rebound and the row keeps its previous buttons.
        if (hasBottomButtonData()) {
            Logger2.info(mTAG, () -> "setBottomImgData switchBottomImgCase1");
            updateCase1Visibility();
        } else if (hasCase2ButtonData()) {
            Logger2.info(mTAG, () -> "setBottomImgData switchBottomImgCase2");
            updateCase2Visibility();
        }
    }

    // 展示文字按钮布局
    private void initTextLayout() {
        // Inflated only once. On failure bottomTextView stays null, so a later call retries.
        if (bottomTextView == null) {
            try {
                bottomTextView = bottomTextStub.inflate();
                bottomTextButton1 = bottomTextView.findViewById(IdRes.text_button1);
                bottomTextButton2 = bottomTextView.findViewById(IdRes.text_button2);
                textDivider = bottomTextView.findViewById(IdRes.text_divider);
            } catch (Exception e) {
                Logger2.warn(mTAG, "bottomTextStub is error e = " + e.toString());
                bottomTextStub.setVisibility(View.VISIBLE);
            } finally {
                Logger2.warn(mTAG, "initBottomTextStub");
            }
        }
        // Mirrors initImgLayout: the image row fades out only while image buttons are visible and
        // nothing is updating, and refreshTextLayout then binds and shows the text row.
        if (canApplyTextLayout()) {
            engine.hideWithFade(bottomImgView, () -> refreshTextLayout());
            Logger2.info(mTAG, () -> "combineViewBottomImg switch combineViewBottomText");
        } else {
            if (bottomImgView != null) {
                setViewVisibility(bottomImgView, View.GONE);
            }
            setViewVisibility(bottomTextView, View.VISIBLE);
            applyTextButtons();
        }
    }

    private void refreshTextLayout() {
        // 阻断updateData，防止动画期间其他行为影响
        updating = true;
        applyTextButtons();
        updating = false;
        engine.doShowAnimation(bottomTextView);
    }

    // 展示文字按钮，两者都存在时显示分割线
    protected void applyTextButtons() {
        bindButton(bottomTextButton1, textButtonData1);
        bindButton(bottomTextButton2, textButtonData2);
        // The divider shows only when both text buttons have visible data. With one button or
        // none, it is hidden.
        if (hasData(textButtonData1) && hasData(textButtonData2)) {
            setViewVisibility(textDivider, View.VISIBLE);
        } else {
            setViewVisibility(textDivider, View.GONE);
        }
    }

    // 初始化组件，更新View状态
    protected void bindButton(ButtonView buttonView, ButtonComponent buttonData) {
        if (buttonView == null) {
            Logger2.warn(mTAG, "UNEXPECTED: buttonView = null ");
            return;
        }
        buttonView.setButtonCommonAnim(engine);
        Logger2.info(mTAG, () -> "buttonData=" + buttonData);
        // Null or invisible data hides the view through transformView with the "normal" type. For
        // visible data, the content description, highlight state and engine instance are refreshed
        // before the same-data check, so they stay current even when the rest of the view is left
        // unchanged.
        if (buttonData != null && buttonData.isVisible()) {
            if (!TextUtils.isEmpty(buttonData.getContentDescription())) {
                buttonView.setContentDescription(buttonData.getContentDescription());
            }
            buttonView.setHighlightState(mEngineInstance.getHost().getCanStartAnimation());
            buttonView.setEngineInstance(mEngineInstance);
            if (isSameData(buttonView, buttonData)) {
                Logger2.info(mTAG, () -> "setButtonData: buttonView not change");
                return;
            }
            // 只有icon变化了需要播放动画
            if (CompareHelper.isButtonIconChanged(buttonView, buttonData)) {
                // An icon change goes through setViewComponentText and may be animated by the
                // engine. Any other change sets the data and visibility directly.
                Logger2.info(mTAG, () -> "buttonViewAnimation_buttonType = " + buttonData.getButtonType() + "level = " + buttonData.getLevel());
                setViewComponentText(buttonView, buttonData, View.VISIBLE, "normal", "");
            } else {
                buttonView.setVisibility(View.VISIBLE);
                buttonView.setButtonDataList(buttonData);
            }
            CompareHelper.applyComponentTags(buttonView, buttonData);
        } else {
            setViewComponent(buttonView, null, View.GONE, "normal");
        }
    }

    // ================== case1、case2 ==========================
    // 从case2切换到case1
    protected void updateCase1Visibility() {
        // The group fade runs only from a visible case2 with case1 data. Buttons 4 and 5 fade
        // together, and case1 is laid out once they are hidden. Otherwise they are hidden at once.
        if (canApplyCase1()) {
            ArrayList<View> hideList = new ArrayList<>(Arrays.asList(imgButton4, imgButton5));
            engine.hideViews(hideList, () -> applyCase1Callback());
            Logger2.info(mTAG, () -> "bottomImgCase2 switch bottomImgCase1");
        } else {
            // 直接隐藏多余的view
            if (imgButton4 != null) {
                setViewVisibility(imgButton4, View.GONE);
            }
            if (imgButton5 != null) {
                setViewVisibility(imgButton5, View.GONE);
            }
            applyCase1Layout();
        }
    }

    private void applyCase1Callback() {
        applyCase1Layout();
    }

    // 从case1切换到case2
    protected void updateCase2Visibility() {
        // Only button 6 fades, because buttons 1 to 3 stay in both arrangements.
        if (canApplyCase2()) {
            engine.hideWithFade(imgButton6, () -> applyCase2Callback());
            Logger2.info(mTAG, () -> "bottomImgCase1 switch bottomImgCase2");
        } else {
            // 直接隐藏多余的view(前3个view不受影响)
            if (imgButton6 != null) {
                setViewVisibility(imgButton6, View.GONE);
            }
            applyCase2Layout();
        }
    }

    private void applyCase2Callback() {
        applyCase2Layout();
    }

    protected void applyCase1Layout() {
        Logger2.info(mTAG, () -> "showBottomImgCase1");
        // 如果之前不是Case1则需要更新布局
        if (layoutCase != LayoutCase.CASE1) {
            // Chains img1 to img2 to img3 to img6, each start tied to the previous end with a 16dp
            // margin. For example, at i=1 the old start of img2 is cleared and its start is tied
            // to the end of img1. End constraints are cleared on every button except img6, which
            // keeps the end constraint from the layout.
            int spacing = ViewStyleUtils.dpToPx(getContext(), 16.0F);
            ConstraintSet set = new ConstraintSet();
            set.clone(bottomConstraint);
            int[] imgButtonIds = {IdRes.img_button1, IdRes.img_button2, IdRes.img_button3, IdRes.img_button6};
            for (int i = 0; i < imgButtonIds.length; i++) {
                if (i != 0) {
                    set.clear(imgButtonIds[i], ConstraintSet.START);
                    set.setMargin(imgButtonIds[i], ConstraintSet.START, 0);
                    set.connect(imgButtonIds[i], ConstraintSet.START, imgButtonIds[i - 1], ConstraintSet.END, spacing);
                }
                if (i != imgButtonIds.length - 1) {
                    set.clear(imgButtonIds[i], ConstraintSet.END);
                }
            }
            set.applyTo(bottomConstraint);
            // Recording the case makes repeat calls skip the rebuild. The buttons are still
            // rebound on every call.
            layoutCase = LayoutCase.CASE1;
        }
        // 绑定按钮数据，初始化
        bindButton(imgButton1, imgButtonData1);
        bindButton(imgButton2, imgButtonData2);
        bindButton(imgButton3, imgButtonData3);
        bindButton(imgButton6, bottomButtonData);
    }

    protected void applyCase2Layout() {
        // 如果之前不是Case2则需要更新布局
        if (layoutCase != LayoutCase.CASE2) {
            ConstraintSet set = new ConstraintSet();
            set.clone(bottomConstraint);
            // Links the five buttons both ways into one horizontal chain. For example, img1's end
            // ties to img2's start, and img5 keeps the end from the layout. With
            // CHAIN_SPREAD_INSIDE the first and last buttons sit at the chain ends and the rest
            // are spread evenly between them. ConstraintSet reads the style from the chain head,
            // so setting it on every button gives the same result.
            int[] ids = {IdRes.img_button1, IdRes.img_button2, IdRes.img_button3, IdRes.img_button4, IdRes.img_button5};
            for (int i = 0; i < 5; i++) {
                if (i != 0) {
                    set.clear(ids[i], ConstraintSet.START);
                    set.connect(ids[i], ConstraintSet.START, ids[i - 1], ConstraintSet.END);
                }
                if (i != ids.length - 1) {
                    set.clear(ids[i], ConstraintSet.END);
                    set.connect(ids[i], ConstraintSet.END, ids[i + 1], ConstraintSet.START);
                }
                set.setHorizontalChainStyle(ids[i], ConstraintSet.CHAIN_SPREAD_INSIDE);
            }
            set.applyTo(bottomConstraint);
            layoutCase = LayoutCase.CASE2;
        }
        bindButton(imgButton1, imgButtonData1);
        bindButton(imgButton2, imgButtonData2);
        bindButton(imgButton3, imgButtonData3);
        bindButton(imgButton4, imgButtonData4);
        bindButton(imgButton5, imgButtonData5);
    }

    // ============================tool fun ========================
    protected boolean hasImgButtons() {
        return isCase1Visible() || isCase2Visible();
    }

    protected boolean isTextLayoutVisible() {
        return isVisibleView(bottomTextView) && (isVisibleView(bottomTextButton1) || isVisibleView(bottomTextButton2));
    }

    protected boolean isCase1Visible() {
        // Case1 counts as visible when buttons 1, 2 and 6 are showing; button 3 is not checked.
        return isVisibleView(bottomImgView) && isVisibleView(imgButton1) && isVisibleView(imgButton2) && isVisibleView(imgButton6);
    }

    protected boolean isCase2Visible() {
        // All five case2 buttons must be visible. Any hidden button makes this false, which blocks
        // the animated switch to case1.
        return isVisibleView(bottomImgView) && isVisibleView(imgButton1) && isVisibleView(imgButton2) && isVisibleView(imgButton3) && isVisibleView(imgButton4) && isVisibleView(imgButton5);
    }

    // view中相同的data, 且复用该view, 则return
    protected boolean isSameData(View view, Component component) {
        return CompareHelper.isAlreadyShown(view, component);
    }

    protected boolean hasData(Component component) {
        return component != null && component.isVisible();
    }

    protected boolean hasTextButtonData() {
        return hasData(textButtonData1) || hasData(textButtonData2);
    }

    protected boolean hasBottomButtonData() {
        return hasData(bottomButtonData);
    }

    protected boolean hasCase2ButtonData() {
        // All five image data must be present and visible, so missing even one rules out case2.
        return hasData(imgButtonData1) && hasData(imgButtonData2) && hasData(imgButtonData3) && hasData(imgButtonData4) && hasData(imgButtonData5);
    }

    // 文字按钮可见且存在图片按钮数据，则切换到图片区域布局
    protected boolean canApplyImgLayout() {
        // 阻断updateData不执行，底部区域稳定后，再更新
        return !updating && !suspended && isTextLayoutVisible() && hasBottomContent();
    }

    protected boolean isVisibleView(View view) {
        return view != null && view.getVisibility() == View.VISIBLE;
    }

    // 图片按钮可见且存在文字按钮数据，则切换到文字按钮布局
    protected boolean canApplyTextLayout() {
        // Used for the image-to-text fade. Either image arrangement being visible is enough.
        return !updating && !suspended && hasImgButtons() && hasTextButtonData();
    }

    // 底部区域存在内容
    protected boolean hasBottomContent() {
        return hasBottomButtonData() || hasCase2ButtonData();
    }

    protected boolean canApplyCase2() {
        // An animated case change starts only from the other case on screen. The first arrangement
        // is always applied directly.
        return !updating && !suspended && isCase1Visible() && hasCase2ButtonData();
    }

    protected boolean canApplyCase1() {
        return !updating && !suspended && isCase2Visible() && hasBottomButtonData();
    }

    protected void setViewVisibility(View view, int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    // ============ 转换view =================
    protected void setViewComponent(View view, Component component, int visibility, String tranform) {
        // Passes empty text, which matters only for TextView targets.
        setViewComponentText(view, component, visibility, tranform, "");
    }

    protected void setViewComponentText(View view, Component component, int visibility, String transformType, CharSequence text) {
        transformView(view, component, visibility, transformType, text, false);
    }

    // 需要刷新时以动画方式切换view，否则直接设置数据和可见性
    protected void transformView(View view, Component component, int visibility, String transformType, CharSequence text, boolean forceAni) {
        if (view == null) {
            Logger2.warn(mTAG, "UNEXPECTED: view == null");
            return;
        }
        // A view already at the target visibility with no data to bind needs no change.
        if (view.getVisibility() == visibility && component == null) {
            Logger2.warn(mTAG, "UNEXPECTED: view.getVisibility() == " + visibility + " and component == null");
            return;
        }
        if (TextUtils.isEmpty(transformType)) {
            Logger2.error(mTAG, "UNEXPECTED: transformType == null");
            return;
        }
        // A forced animation or a visibility change always refreshes. Otherwise refresh is decided
        // by whether the data differs from what the view shows, and the view's tag is rewritten
        // with describeFull. For example, with the view VISIBLE, target VISIBLE and the same data,
        // the view is set directly. With the view GONE and target VISIBLE, it animates unless
        // updating or suspended is set.
        boolean refresh = forceAni || (view.getVisibility() != visibility);
        if (!refresh && component != null) {
            // 不存在相同数据，则更新view
            boolean change = !isSameData(view, component);
            refresh = refresh || change;
            CompareHelper.setStringTag(view, IdRes.component_tag, component.describeFull());
        }
        // 动画期间或无需刷新时直接设置，不播放动画
        if (updating || suspended || !refresh || component instanceof WidgetComponent) {
            // Direct path: a TextView gets the text, a ButtonView gets the component (null when
            // hiding), and the visibility is set. WidgetComponent data always takes this path,
            // even when a refresh is needed.
            if (view instanceof TextView) {
                ((TextView) view).setText(text);
            } else if (view instanceof ButtonView) {
                ((ButtonView) view).setButtonDataList((ButtonComponent) component);
            }
            view.setVisibility(visibility);
        } else {
            // Passes the view, target visibility, type and data to the engine's
            // doAnimationFromType instead of setting them here.
            engine.doAnimationFromType(view, mEngineInstance, visibility, transformType, component);
        }
    }
}
