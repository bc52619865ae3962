/*
 * Renders a phone-text card template from a SparseArray of Component objects, each routed to a
 * field by its slot id string. updateData clears every slot field, lets initData fill them, then
 * shows one of two stub-inflated groups: the G1 layout (content text, small picture, image) when
 * slot "6-1:" is visible, otherwise the G2 layout (content, titles, image, picture or button3, and
 * buttons 1, 2 and 4). The bindText, bindImage and bindPicture helpers set values directly on
 * first load and otherwise go through CardAnimHelper, which animates changes. When the shown group
 * switches after the first load, updateData takes a snapshot of the host and onLayout animates the
 * card height from the last stable height to the new one.
 */
package app.widget.card;

import app.card.IdRes;

import app.display.CompareHelper;
import app.display.ViewDataUtils;
import app.display.LottieUtils;
import app.display.TextDataUtils;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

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

import util.ContextUtil;

import com.airbnb.lottie.LottieAnimationView;
import com.oplus.ule.lite.components.ButtonComponent;
import com.oplus.ule.lite.components.CircleImageView;
import com.oplus.ule.lite.components.Component;
import com.oplus.ule.lite.components.ImageComponent;
import com.oplus.ule.lite.components.LottieComponent;
import com.oplus.ule.lite.components.PictureData;
import com.oplus.ule.lite.components.TextComponent;
import com.oplus.ule.lite.components.WidgetComponent;
import com.oplus.ule.lite.customview.ButtonView;
import com.oplus.ule.lite.customview.LiteWidgetTemplateView;
import com.oplus.ule.lite.customview.SimpleMarqueeView;

public class TemplatePhoneTextView extends BottomTemplateView
        implements View.OnClickListener {

    /**
     * Creation timestamp. Only the two-argument constructor sets it, after the delegated
     * constructor has already inflated the layout. It is appended to the log tag and passed into
     * every CardViewParams that bindPicture builds.
     */
    private long createTime;

    final String templateTag = "-1:template";

    /**
     * image2Data fills slot "2-3:", the small image in G2. image3Data fills slot "3-2:", the image
     * in G1. Each is set only when the component's type is "image".
     */
    ImageComponent image2Data = null, image3Data = null;

    /**
     * Picture for slot "3-3:". getPictureInfo builds it up from image, lottie or widget
     * components. It is drawn at 42dp in the G2 picture container, but only when button3Data has
     * no data.
     */
    PictureData image4Data = null;

    /**
     * 主标题
     */
    TextComponent titleData = null;

    /**
     * 副标题
     */
    TextComponent title2Data = null;

    /**
     * 描述
     */
    TextComponent contentData = null, content2Data = null;

    /**
     * Picture for slot "3-1:", built up by getPictureInfo like image4Data. It is drawn at 20dp in
     * the G1 picture container.
     */
    PictureData lottieData = null;

    /**
     * G2按钮
     */
    ButtonComponent button1Data = null;

    /**
     * G2按钮
     */
    ButtonComponent button2Data = null;

    /**
     * Slot "4-3:". When hasData is true for it, showImageLayout hides the whole G2 picture area
     * and binds this button in its place. updateButtonMargin also reads it.
     */
    ButtonComponent button3Data = null;

    /**
     * Slot "4-4:". showImageLayout shows this button only when button1Data has no data, swapping
     * it with button1 and button2 by a fade.
     */
    ButtonComponent button4Data = null;

    /**
     * 是否展示G1
     */
    private boolean g1Shown = false;

    /**
     * 是否首次load
     */
    private boolean firstLoad = true;

    /**
     * 动画开始的高度
     */
    private int startHeight = 0;

    /**
     * 是否需要在高度动画开始时交叉淡化宿主图片
     */
    boolean heightChangePending = false;

    /**
     * 是否需要设置高度
     */
    private boolean needSetHeight = true;

    /**
     * Captured from the host's getCanStartAnimation when the height animation starts, which is
     * also when animations are paused. When the animation ends, a true value turns the selected
     * and marquee state back on.
     */
    private boolean blockViewUpdate;

    @NonNull
    private final Context context;

    /**
     * G1对应的布局
     */
    private LottieAnimationView lottieView1;
    private SimpleMarqueeView contentTextView;
    private FrameLayout lottieContainer;
    private ImageView pictureImage;
    private ConstraintLayout lottieLayout;
    private CircleImageView image1View;

    /**
     * G2对应的布局
     */
    private ConstraintLayout imageLayout;
    private ImageView image2View;
    private SimpleMarqueeView titleTextView;
    private SimpleMarqueeView title2TextView;
    private SimpleMarqueeView content2TextView;
    private FrameLayout imageContainer;
    /**
     * lottieView2 and image4View are created lazily, and only when image4Data carries that kind of
     * data. They stay null otherwise, and bindPicture and notifyCanStartAnimation accept null for
     * them.
     */
    private LottieAnimationView lottieView2;
    private CircleImageView image4View;
    private ButtonView button1View;
    private ButtonView button2View;
    private ButtonView button3View;
    private ButtonView button4View;

    /**
     * Shared by both groups. It holds whichever LiteWidgetTemplateView bindPicture most recently
     * returned. bindPicture hides it and passes it into CardViewParams, and
     * notifyCanStartAnimation forwards the display state to it.
     */
    private LiteWidgetTemplateView widgetView;

    /**
     * Root view of the inflated template. Its first layout seeds startHeight. It is also the
     * target when the host's image is cross-faded at the start of a height animation.
     */
    private View contentView;

    /**
     * The delegated constructor runs first, so createTime is still 0 and mTAG does not yet carry
     * the timestamp while the layout is inflated.
     */
    public TemplatePhoneTextView(@NonNull Context context, long createTime) {
        this(context, null);
        this.createTime = createTime;
        this.mTAG = "TemplateViewPhoneText" + createTime;
    }

    public TemplatePhoneTextView(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        engine = new CardAnimHelper(context);
        Context wrapContext = ContextUtil.wrap(context);
        // Inflating with this as the root attaches the template to this view. The returned view is
        // therefore this view, not the template's own root.
        bottomLayout = LayoutInflater.from(wrapContext).inflate(LayoutRes.template_phone_text, this);
        contentView = findViewById(IdRes.template_content);
        // Fills startHeight from the content view's bottom only while startHeight is still 0.
        // Later, onLayout keeps startHeight in step whenever no group switch is pending.
        contentView.addOnLayoutChangeListener(
                (v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
                    if (startHeight == 0) {
                        startHeight = bottom;
                    }
                });
        updateBackgroundAndStrokeHeight(IdRes.template_content);
    }

    /**
     * The describe helpers are handed to Logger2 as method references rather than as ready-made
     * strings. Several of them print the current value of a slot field.
     */
    private String describeLottie() {
        return "lottie = " + lottieData;
    }

    private String describeImage3() {
        return "image3 = " + image3Data;
    }

    private static String describeContent2() {
        return "content2 = ";
    }

    private static String describeTitle() {
        return "title = ";
    }

    private static String describeTitle2() {
        return "title2 = ";
    }

    private String describeImage2() {
        return "image2 = " + image2Data;
    }

    private String describeImage4() {
        return "image4 = " + image4Data;
    }

    private String describeButton1() {
        return "button1 = " + button1Data;
    }

    private String describeButton2() {
        return "button2 = " + button2Data;
    }

    private String describeButton3() {
        return "button3 = " + button3Data;
    }

    private String describeButton4() {
        return "button4 = " + button4Data;
    }

    private String describeButton5() {
        return "button5 = " + bottomButtonData;
    }

    private String describeButton6() {
        return "button6 = " + imgButtonData1;
    }

    private String describeButton7() {
        return "button7 = " + imgButtonData2;
    }

    private String describeButton8() {
        return "button8 = " + imgButtonData3;
    }

    private String describeButton9() {
        return "button9 = " + textButtonData2;
    }

    private String describeButton10() {
        return "button10 = " + textButtonData1;
    }

    private String describeButton11() {
        return "button11 = " + imgButtonData4;
    }

    private String describeButton12() {
        return "button12 = " + imgButtonData5;
    }

    /**
     * Reports updating, which initData sets from the isFirstLoad flag of the component stored
     * under key 0.
     */
    private String describeFirstLoad() {
        return " isFirstLoad = " + updating;
    }

    private static String describeHideAnimation() {
        return "hideAnimation  btRightButton";
    }

    /**
     * Runs after button1 has faded out in the no-button1 branch of showImageLayout. It recomputes
     * button1's start margin, then asks the engine to check whether all animations are done.
     */
    private void refreshCard() {
        updateButtonMargin();
        engine.checkAllAnimationDone();
    }

    private static String describeContent() {
        return "content = ";
    }

    /**
     * The engine is stored before anything else, because initBackground receives it. Below SDK 34
     * only, the card background is chosen by entrance: a status-bar entrance gets the status-bar
     * drawable, and every other entrance gets the default card drawable.
     */
    @Override
    public void attachEngine(CardEngine engine) {
        Logger2.info(mTAG, TemplatePhoneTextView::describeAttach);
        mEngineInstance = engine;
        if (!engine.isSdkAtLeast34()) {
            GallaVel gallaVel = mEngineInstance.getHost();
            if (gallaVel.getCardInfo().cardEntrance == GallaVel.CardEntrance.StatusBar) {
                ViewStyleUtils.initBackground(mEngineInstance, gallaVel, DrawableRes.card_bg_status_bar, mTAG);
            } else {
                ViewStyleUtils.initBackground(mEngineInstance, gallaVel, DrawableRes.card_bg, mTAG);
            }
        }
    }

    private static String describeAttach() {
        return "attachEngine";
    }

    @Override
    public void setSecondaryScreenCapsuleDarkMode(boolean state, boolean needUpdateColor, int color) {
    }

    /**
     * Every slot field is nulled before initData, so a slot missing from the new update ends up
     * null and its view is hidden by the bind helpers. suspended is cleared too, so only a fresh
     * "6-1:" change in this update can request a height animation. g1Shown and firstLoad are left
     * as they are.
     */
    private void resetData() {
        contentData = content2Data =
                null;
        titleData = title2Data =
                null;
        image2Data = image3Data =
                null;
        image4Data = null;
        lottieData = null;
        button1Data = button2Data =
                button3Data =
                        button4Data =
                                null;
        textButtonData1 = textButtonData2 = null;
        imgButtonData1 = imgButtonData2 = imgButtonData3 = imgButtonData4 =
                imgButtonData5 = null;
        bottomButtonData = null;
        suspended = false;
    }

    /**
     * 更新G1 Layout
     */
    private void showLottieLayout() {
        // Hides G2 first, so that at most one of the two groups is visible.
        if (imageLayout != null) {
            imageLayout.setVisibility(GONE);
        }

        // The stub is inflated only once, and the inflated root takes over the stub's id. On later
        // calls the kept reference is reused.
        if (lottieLayout == null) {
            ViewStub stubG1 = findViewById(IdRes.stub_g1);
            lottieLayout = (ConstraintLayout) stubG1.inflate();
            lottieLayout.setId(IdRes.stub_g1);
        }
        lottieLayout.setVisibility(VISIBLE);
        lottieContainer = lottieLayout.findViewById(IdRes.g1_picture_container);
        // A 20x20dp Lottie view and ImageView are created lazily and added hidden to the
        // container. Each is created only if lottieData carries that kind of data and the view
        // does not exist yet. bindPicture later decides which of them to show.
        if (this.lottieData != null && hasData(lottieData.getLottieData()) &&
                lottieView1 == null) {
            lottieView1 = new LottieAnimationView(context);
            lottieView1.setVisibility(GONE);
            FrameLayout.LayoutParams params =
                    new FrameLayout.LayoutParams(ViewStyleUtils.dpToPx(context, 20f),
                            ViewStyleUtils.dpToPx(context, 20f));
            addChildView(lottieContainer, lottieView1, params);
        }
        if (this.lottieData != null && hasData(lottieData.getImageData()) && pictureImage == null) {
            pictureImage = new ImageView(context);
            pictureImage.setVisibility(GONE);
            FrameLayout.LayoutParams params =
                    new FrameLayout.LayoutParams(ViewStyleUtils.dpToPx(context, 20f),
                            ViewStyleUtils.dpToPx(context, 20f));
            addChildView(lottieContainer, pictureImage, params);
        }
        image1View = lottieLayout.findViewById(IdRes.g1_image);
        contentTextView = lottieLayout.findViewById(IdRes.g1_content_text);
        // White is forced only in night mode. The value 0 tells bindText to leave the current text
        // color alone.
        bindText(contentTextView, contentData, true,
                mEngineInstance.isNightMode() ? Color.WHITE : 0);

        int defaultSize = ViewStyleUtils.dpToPx(getContext(), 24f);
        // bindPicture returns the view it actually showed, and it may be a different instance.
        // Storing it back keeps lottieView1, pictureImage or widgetView pointing at the live view
        // for notifyCanStartAnimation. A null result leaves all three fields unchanged.
        View lottieOrImage = bindPicture(lottieView1, pictureImage, lottieContainer, lottieData, 20, 20);
        if (lottieOrImage instanceof LottieAnimationView) {
            lottieView1 = (LottieAnimationView) lottieOrImage;
        } else if (lottieOrImage instanceof ImageView) {
            pictureImage = (ImageView) lottieOrImage;
        } else if (lottieOrImage instanceof LiteWidgetTemplateView) {
            widgetView = (LiteWidgetTemplateView) lottieOrImage;
        }
        // The G1 image takes its data from slot "3-2:" (image3Data). defaultSize is the 24dp value
        // converted to pixels.
        bindImage(image1View, this.image3Data, defaultSize, defaultSize, null);
    }

    /**
     * 更新G2 Layout
     */
    private void showImageLayout() {
        // Mirrors showLottieLayout. G1 is hidden, and the G2 stub is inflated once and takes over
        // the stub's id.
        if (lottieLayout != null) {
            lottieLayout.setVisibility(GONE);
        }

        if (imageLayout == null) {
            ViewStub stubG2 = findViewById(IdRes.stub_g2);
            imageLayout = (ConstraintLayout) stubG2.inflate();
            imageLayout.setId(IdRes.stub_g2);
        }
        imageLayout.setVisibility(VISIBLE);
        imageContainer = imageLayout.findViewById(IdRes.g2_picture_container);
        // The G2 picture views are created at 42x42dp, again only when image4Data holds lottie or
        // image data. The image is a CircleImageView, which is why the cast below expects that
        // type.
        if (this.image4Data != null && hasData(image4Data.getLottieData()) &&
                lottieView2 == null) {
            lottieView2 = new LottieAnimationView(context);
            lottieView2.setVisibility(GONE);
            FrameLayout.LayoutParams params =
                    new FrameLayout.LayoutParams(ViewStyleUtils.dpToPx(context, 42f),
                            ViewStyleUtils.dpToPx(context, 42f));
            addChildView(imageContainer, lottieView2, params);
        }
        if (this.image4Data != null && hasData(image4Data.getImageData()) &&
                image4View == null) {
            image4View = new CircleImageView(context);
            image4View.setVisibility(GONE);
            FrameLayout.LayoutParams params =
                    new FrameLayout.LayoutParams(ViewStyleUtils.dpToPx(context, 42f),
                            ViewStyleUtils.dpToPx(context, 42f));
            addChildView(imageContainer, image4View, params);
        }

        image2View = imageLayout.findViewById(IdRes.g2_image);
        content2TextView = imageLayout.findViewById(IdRes.g2_content_text);
        titleTextView = imageLayout.findViewById(IdRes.g2_title_text);
        title2TextView = imageLayout.findViewById(IdRes.g2_title2_text);
        button1View = imageLayout.findViewById(IdRes.g2_button1);
        button2View = imageLayout.findViewById(IdRes.g2_button2);
        button3View = imageLayout.findViewById(IdRes.g2_button3);
        button4View = imageLayout.findViewById(IdRes.g2_button4);

        bindText(content2TextView, content2Data, true,
                mEngineInstance.isNightMode() ? Color.WHITE : 0);
        // Both titles use a theme color that ViewStyleUtils resolves by name. bindText applies it
        // only on first load, and only when the resolved value is non-zero.
        bindText(titleTextView, titleData, false,
                ViewStyleUtils.parseColorForComponent(
                        "couiColorSecondNeutral",
                        mEngineInstance));
        bindText(title2TextView, title2Data, false,
                ViewStyleUtils.parseColorForComponent(
                        "couiColorSecondNeutral",
                        mEngineInstance));

        int defaultSize = ViewStyleUtils.dpToPx(getContext(), 14f);
        bindImage(image2View, this.image2Data, defaultSize, defaultSize, null);
        // Button3 and the picture share one spot. With button3 data, the Lottie view, the image
        // and their container are hidden and the button is bound. Without it, the button is hidden
        // and the picture is bound.
        if (hasData(button3Data)) {
            setViewComponentText(lottieView2, null, GONE, "normal", "");
            setViewComponentText(image4View, null, GONE, "normal", "");
            setViewComponentText(imageContainer, null, GONE, "normal", "");
            bindButton(button3View, button3Data);
        } else {
            setViewComponentText(button3View, null, GONE, "normal", "");
            View imageOrLottie = bindPicture(lottieView2, image4View, imageContainer, image4Data, 42, 42);
            if (imageOrLottie instanceof LottieAnimationView) {
                lottieView2 = (LottieAnimationView) imageOrLottie;
            } else if (imageOrLottie instanceof ImageView) {
                image4View = (CircleImageView) imageOrLottie;
            } else if (imageOrLottie instanceof LiteWidgetTemplateView) {
                widgetView = (LiteWidgetTemplateView) imageOrLottie;
            }
        }
        // Button swap, case one. This is not the first load, button1 now has data, button1's view
        // is gone and button4's view is showing. Button4 fades out first, and buttons 1 and 2 are
        // bound only when the fade ends, so the two never overlap.
        if (!updating && hasData(button1Data) && button1View.getVisibility() == View.GONE &&
                button4View.getVisibility() == View.VISIBLE) {
            Logger2.debug(mTAG, TemplatePhoneTextView::describeHideAnimation);
            engine.hideWithFade(button4View, new AnimationCallback() {
                @Override
                public void onEnd() {
                    bindButton(button1View, button1Data);
                    bindButton(button2View, button2Data);
                    updateButtonMargin();
                }

                @Override
                public void onStart() {

                }
            });
        } else if (!updating && button1View.getVisibility() == View.VISIBLE &&
                !hasData(button1Data) && hasData(button4Data)) {
            bindButton(button2View, button2Data);
            engine.hideWithFade(button1View, new AnimationCallback() {
                @Override
                public void onEnd() {
                    updateButtonMargin();
                    bindButton(button4View, button4Data);
                }

                @Override
                public void onStart() {

                }
            });
        } else if (hasData(button1Data)) {
            bindButton(button1View, button1Data);
            if (button2Data != null && !button2Data.isVisible() &&
                    button2View.getVisibility() == View.VISIBLE) {
                engine.hideWithFade(button2View, new AnimationCallback() {
                    @Override
                    public void onEnd() {
                        updateButtonMargin();
                        engine.checkAllAnimationDone();
                    }

                    @Override
                    public void onStart() {

                    }
                });
            } else {
                updateButtonMargin();
                bindButton(button2View, button2Data);
            }
            setViewComponentText(button4View, null, GONE, "normal", "");
        } else {
            if (button1View.getVisibility() == View.VISIBLE) {
                engine.hideWithFade(button1View, this::refreshCard);
            }
            setViewComponentText(button2View, null, GONE, "normal", "");
            bindButton(button4View, button4Data);
        }
    }

    /**
     * button1 gets a 16dp start margin when button2's or button3's data is visible, and 0
     * otherwise. The check reads the data objects, not view visibility, so it can run before a
     * fade has finished. It needs button1View, which showImageLayout finds.
     */
    private void updateButtonMargin() {
        ViewGroup.MarginLayoutParams params =
                (ViewGroup.MarginLayoutParams) button1View.getLayoutParams();
        if (button2Data != null && button2Data.isVisible()) {
            params.setMarginStart(ViewStyleUtils.dpToPx(getContext(), 16f));
        } else if (button3Data != null && button3Data.isVisible()) {
            params.setMarginStart(ViewStyleUtils.dpToPx(getContext(), 16f));
        } else {
            params.setMarginStart(0);
        }
        button1View.setLayoutParams(params);
    }

    /**
     * 更新控件
     */
    private void bindImage(ImageView imageView, ImageComponent imageData, float widthDp,
                           float heightDp, ViewGroup viewGroup) {
        if (imageView == null) {
            Logger2.warn(mTAG, "UNEXPECTED: imageView == null");
            return;
        }
        if (imageData == null || !imageData.isVisible()) {
            setViewComponentText(imageView, null, GONE, "normal", "");
        } else {
            if (!TextUtils.isEmpty(imageData.getContentDescription())) {
                imageView.setContentDescription(imageData.getContentDescription());
            }
            // Work is done only when the data changed or the view is hidden. On first load, or for
            // a resource URI, the image is set directly. Otherwise the engine animates it in,
            // unless CompareHelper reports that this data is already shown.
            if (shouldUpdateView(imageView, imageData)) {
                if (viewGroup != null && viewGroup.getVisibility() == GONE) {
                    viewGroup.setVisibility(VISIBLE);
                }
                if (updating || ViewDataUtils.isResourceUri(imageData.getValue())) {
                    ViewDataUtils.setImageByData(getContext(), mEngineInstance, imageView, imageData,
                            widthDp, heightDp);
                } else if (!CompareHelper.isAlreadyShown(imageView, imageData)) {
                    engine.doAnimationFromType(imageView, mEngineInstance, 0,
                            "normal", imageData);
                }
            }
        }
    }

    /**
     * Shows the right child of a picture container. Null data hides the Lottie view, the image and
     * the container, then returns null. The return value is the view the engine actually
     * displayed, or null when no branch matched.
     */
    private View bindPicture(LottieAnimationView previousLottie, ImageView previousImage,
                             ViewGroup previousContainer, PictureData pictureData, int widthDp,
                             int heightDp) {
        if (pictureData == null) {
            if (previousLottie != null) {
                setViewComponentText(previousLottie, null, GONE, "normal", "");
            }
            if (previousImage != null) {
                setViewComponentText(previousImage, null, GONE, "normal", "");
            }
            if (previousContainer != null) {
                setViewComponentText(previousContainer, null, GONE, "normal", "");
            }
            Logger2.warn(mTAG, "UNEXPECTED: pictureData == null");
            return null;
        } else {
            Logger2.warn(mTAG, "UNEXPECTED: pictureData == " + pictureData);
        }
        View shownView = null;
        // On first load, or when the container had been hidden, all three children are hidden
        // first. The container is made visible again if any part of the data is visible, so the
        // engine starts from a clean state.
        if (updating
                || (previousContainer != null && previousContainer.getVisibility() == View.GONE)) {
            ViewStyleUtils.hideViews(previousImage, previousLottie, widgetView);
            if ((pictureData.getImageData() != null && pictureData.getImageData().isVisible())
                    || (pictureData.getLottieData() != null && pictureData.getLottieData().isVisible())
                    || (pictureData.getWidgetData() != null && pictureData.getWidgetData().isVisible())) {
                previousContainer.setVisibility(View.VISIBLE);
            }
        }
        CardViewParams cardViewParams =
                new CardViewParams(previousLottie, previousImage, widgetView, previousContainer,
                        pictureData, mEngineInstance, updating, false, true, widthDp, heightDp, createTime);
        // Priority is image, then lottie, then widget, and each needs its target to exist. For
        // example, with visible image and lottie data and both views created, only setDImageData
        // runs. The widget branch needs only the container, because the engine receives widgetView
        // through CardViewParams.
        if (previousImage != null && pictureData.getImageData() != null
                && pictureData.getImageData().isVisible()) {
            shownView = engine.setDImageData(cardViewParams);
        } else if (previousLottie != null && pictureData.getLottieData() != null
                && pictureData.getLottieData().isVisible()) {
            shownView = engine.setDLottieData(cardViewParams);
        } else if (previousContainer != null && pictureData.getWidgetData() != null
                && pictureData.getWidgetData().isVisible()) {
            shownView = engine.setDWidgetData(cardViewParams);
        }
        ViewStyleUtils.bindPictureInfo(previousImage, previousLottie, widgetView, pictureData);

        // When none of the three parts is visible, the container is hidden as well. The individual
        // child views are left as the engine and bindPictureInfo set them.
        if (previousContainer != null &&
                (pictureData.getImageData() == null || !pictureData.getImageData().isVisible()) &&
                (pictureData.getLottieData() == null || !pictureData.getLottieData().isVisible()) &&
                (pictureData.getWidgetData() == null || !pictureData.getWidgetData().isVisible())) {
            setViewComponentText(previousContainer, null, GONE, "normal", "");
        }
        return shownView;
    }

    /**
     * Binds one text slot. defaultColor is applied only on first load, and only when it is not 0.
     * Null or invisible data hides the view with a "fade" effect. A non-empty content description
     * replaces the old one.
     */
    private void bindText(SimpleMarqueeView textView, TextComponent textData,
                          boolean isRequired, int defaultColor) {
        if (textView == null) {
            Logger2.warn(mTAG, "UNEXPECTED: textView == null");
            return;
        }
        if (updating && defaultColor != 0) {
            textView.setTextColor(defaultColor);
        }
        if (textData == null || !textData.isVisible()) {
            setViewComponentText(textView, null, GONE, "fade", "");
        } else {
            if (!TextUtils.isEmpty(textData.getContentDescription())) {
                textView.setContentDescription(textData.getContentDescription());
            }
            if (mEngineInstance.getHost() != null) {
                TextComponent.syncComponentState(mEngineInstance.getHost(), textData);
            }
            textView.updateSelected(mEngineInstance.getHost().getCanStartAnimation());
            // An optional text whose value and charSequence are both empty is hidden instead of
            // being shown blank. A required text falls through, and if it has neither value it
            // shows nothing new but still gets its tags updated.
            if (!isRequired && TextUtils.isEmpty(textData.getValue()) &&
                    TextUtils.isEmpty(textData.getCharSequence())) {
                Logger2.warn(mTAG,
                        "UNEXPECTED: isRequired == false or textData.value and charSequence " +
                                "is null");
                setViewComponentText(textView, null, GONE, "fade", "");
                return;
            } else if (textData.getCharSequence() != null) {
                if (updating) {
                    textView.setText(textData.getCharSequence());
                    textView.setVisibility(VISIBLE);
                } else if (shouldUpdateView(textView, textData)) {
                    if (CompareHelper.isTextChanged(textView, textData)) {
                        engine.doAnimationFromType(textView, mEngineInstance, 0,
                                textData.getTransformEffect(), textData);
                    } else {
                        textView.setText(textData.getCharSequence());
                        textView.setVisibility(VISIBLE);
                    }
                }
            } else if (textData.getValue() != null) {
                if (updating) {
                    textView.setText(textData.getValue());
                    textView.setVisibility(VISIBLE);
                } else if (shouldUpdateView(textView, textData)
                        && CompareHelper.isTextChanged(textView, textData)) {
                    setViewComponentText(textView, textData, 0,
                            textData.getTransformEffect(), textData.getValue());
                }
                if (textData.getTextColor() != 0) {
                    textView.setTextColor(textData.getTextColor());
                }
            }
            // The full and brief descriptions of the bound data are stored as string tags on the
            // view.
            CompareHelper.setStringTag(textView, IdRes.tag_text_full, textData.describeFull());
            CompareHelper.setStringTag(textView, IdRes.tag_text_brief, textData.describeBrief());
        }
    }

    /**
     * Adds one component into the picture data of a slot, keyed by its type. An existing
     * PictureData is reused, so an "image" and a "lottie" component that share slot "3-1:" end up
     * in one object. An unknown type leaves the data as it was, while a null type returns null.
     */
    private PictureData getPictureInfo(PictureData oldData, Component component) {
        if (component.getType() == null) {
            Logger2.warn(mTAG, "UNEXPECTED: component.type == null");
            return null;
        }
        if (oldData == null) {
            oldData = new PictureData();
        }
        switch (component.getType()) {
            case "widget":
                oldData.setWidgetData((WidgetComponent) component);
                break;
            case "lottie":
                oldData.setLottieData((LottieComponent) component);
                break;
            case "image":
                oldData.setImageData((ImageComponent) component);
                break;
            default:
                break;
        }
        return oldData;
    }

    /**
     * Reads only the component stored under key 0 to decide first-load mode, not the first entry
     * in the array. The loop then walks the entries by index and skips any without a component,
     * slot or type.
     */
    private void initData(SparseArray<Component> data) {
        //判断是否是首次加载
        if (data.get(0) != null && data.get(0).isFirstLoad()) {
            updating = true;
        } else {
            updating = false;
        }
        Logger2.debug(mTAG, this::describeFirstLoad);

        for (int i = 0; i < data.size(); i++) {
            Component component = data.get(data.keyAt(i));
            if (component == null) {
                continue;
            }
            String type = component.getType();
            String slot = component.getId();
            if (slot == null || type == null) {
                continue;
            }
            switch (slot) {
                // Text slots pass through buildTextSpan together with the current field, so their
                // type is not checked here. The image and button slots below accept a component
                // only when its type matches exactly, and any other type is ignored.
                case "1-1:":
                    contentData = ViewStyleUtils.buildTextSpan(contentData, component, type);
                    Logger2.debugValue(mTAG, TemplatePhoneTextView::describeContent, contentData);
                    break;
                case "1-2:":
                    content2Data =
                            ViewStyleUtils.buildTextSpan(content2Data, component, type);
                    Logger2.debugValue(mTAG, TemplatePhoneTextView::describeContent2, content2Data);
                    break;
                case "2-1:":
                    titleData = ViewStyleUtils.buildTextSpan(titleData, component, type);
                    Logger2.debugValue(mTAG, TemplatePhoneTextView::describeTitle, titleData);
                    break;
                case "2-2:":
                    title2Data =
                            ViewStyleUtils.buildTextSpan(title2Data, component, type);
                    Logger2.debugValue(mTAG, TemplatePhoneTextView::describeTitle2, title2Data);
                    break;
                case "2-3:":
                    if (type.equals("image")) {
                        image2Data = (ImageComponent) component;
                        Logger2.debug(mTAG, this::describeImage2);
                    }
                    break;
                case "3-1:":
                    lottieData = getPictureInfo(lottieData, component);
                    Logger2.verbose(mTAG, this::describeLottie);
                    break;
                case "3-2:":
                    if (type.equals("image")) {
                        image3Data = (ImageComponent) component;
                        Logger2.debug(mTAG, this::describeImage3);
                    }
                    break;
                case "3-3:":
                    image4Data = getPictureInfo(image4Data, component);
                    Logger2.debug(mTAG, this::describeImage4);
                    break;
                case "4-1:":
                    if (type.equals("button")) {
                        button1Data = (ButtonComponent) component;
                        Logger2.debug(mTAG, this::describeButton1);
                    }
                    break;
                case "4-2:":
                    if (type.equals("button")) {
                        button2Data = (ButtonComponent) component;
                        Logger2.debug(mTAG, this::describeButton2);
                    }
                    break;
                case "4-3:":
                    if (type.equals("button")) {
                        button3Data = (ButtonComponent) component;
                        Logger2.debug(mTAG, this::describeButton3);
                    }
                    break;
                case "4-4:":
                    if (type.equals("button")) {
                        button4Data = (ButtonComponent) component;
                        Logger2.debug(mTAG, this::describeButton4);
                    }
                    break;
                case "4-5:":
                    if (type.equals("button")) {
                        bottomButtonData = (ButtonComponent) component;
                        Logger2.debug(mTAG, this::describeButton5);
                    }
                    break;
                case "4-6:":
                    if (type.equals("button")) {
                        imgButtonData1 = (ButtonComponent) component;
                        Logger2.debug(mTAG, this::describeButton6);
                    }
                    break;
                case "4-7:":
                    if (type.equals("button")) {
                        imgButtonData2 = (ButtonComponent) component;
                        Logger2.debug(mTAG, this::describeButton7);
                    }
                    break;
                case "4-8:":
                    if (type.equals("button")) {
                        imgButtonData3 = (ButtonComponent) component;
                        Logger2.debug(mTAG, this::describeButton8);
                    }
                    break;
                case "4-9:":
                    if (type.equals("button")) {
                        textButtonData2 = (ButtonComponent) component;
                        // The two text buttons in slots "4-9:" and "4-10:" are flagged as bottom
                        // text before they are stored.
                        textButtonData2.setBottomText(true);
                        Logger2.debug(mTAG, this::describeButton9);
                    }
                    break;
                case "4-11:":
                    if (type.equals("button")) {
                        imgButtonData4 = (ButtonComponent) component;
                        Logger2.debug(mTAG, this::describeButton11);
                    }
                    break;
                case "4-12:":
                    if (type.equals("button")) {
                        imgButtonData5 = (ButtonComponent) component;
                        Logger2.debug(mTAG, this::describeButton12);
                    }
                    break;
                case "4-10:":
                    if (type.equals("button")) {
                        textButtonData1 = (ButtonComponent) component;
                        textButtonData1.setBottomText(true);
                        Logger2.debug(mTAG, this::describeButton10);
                    }
                    break;
                // Slot "6-1:" chooses the group, with true meaning G1. A change after the first
                // load sets suspended, which triggers the snapshot and height animation. For
                // example, g1Shown false followed by a visible "6-1:" sets suspended and switches
                // to G1. Without this slot, the previous choice is kept.
                case "6-1:":
                    if (!firstLoad && g1Shown != component.isVisible()) {
                        Logger2.debug(mTAG,TemplatePhoneTextView::describeG1Shown);
                        suspended = true;
                        firstLoad = true;
                    }
                    g1Shown = component.isVisible();
                    break;
                default:
                    break;
            }
        }
    }

    private static String describeG1Shown() {
        return "G1 shown changed";
    }

    /**
     * A view is rebound when its data differs from what it shows, or whenever it is not visible. A
     * hidden view is therefore always bound again.
     */
    private boolean shouldUpdateView(View view, Component data) {
        return !CompareHelper.isDataUnchanged(view, data, mEngineInstance)
                || view.getVisibility() != VISIBLE;
    }

    /**
     * Pushes one selected state to the four marquee texts, button4 and the inherited bottom
     * buttons. A button that has not been created yet is skipped.
     */
    public void updateAnimationState(boolean isSelected) {
        TextDataUtils.setMarqueeSelectedState(contentTextView, contentData, isSelected);
        TextDataUtils.setMarqueeSelectedState(content2TextView, content2Data, isSelected);
        TextDataUtils.setMarqueeSelectedState(titleTextView, titleData, isSelected);
        TextDataUtils.setMarqueeSelectedState(title2TextView, title2Data, isSelected);
        if (button4View != null) {
            button4View.setSelectedState(isSelected, button4Data);
        }
        if (imgButton6 != null) {
            imgButton6.setSelectedState(isSelected, bottomButtonData);
        }
        if (bottomTextButton2 != null) {
            bottomTextButton2.setSelectedState(isSelected, textButtonData2);
        }
        if (bottomTextButton1 != null) {
            bottomTextButton1.setSelectedState(isSelected, textButtonData1);
        }
    }

    /**
     * Only a picture whose shown component is a LottieComponent drives its Lottie view. The host's
     * always-on-display flag is passed along with the display state.
     */
    @Override
    public void notifyCanStartAnimation(boolean isDisplay) {
        if (lottieData != null && lottieData.getShownComponent() instanceof LottieComponent) {
            LottieUtils.updateAnimationState(lottieView1,
                    ((LottieComponent) lottieData.getShownComponent()), isDisplay,
                    mEngineInstance.getHost().isAlwaysOnDisplay());
        }
        if (image4Data != null && image4Data.getShownComponent() instanceof LottieComponent) {
            LottieUtils.updateAnimationState(lottieView2,
                    ((LottieComponent) image4Data.getShownComponent()), isDisplay,
                    mEngineInstance.getHost().isAlwaysOnDisplay());
        }
        updateAnimationState(isDisplay);
        if (widgetView != null) {
            widgetView.notifyCanStartAnimation(isDisplay);
        }
        if (widgetView != null) {
            widgetView.notifyCanStartAnimation(isDisplay);
        }
    }

    @Override
    public void setMaxWidth(int width) {

    }

    @Override
    public void setMaxHeight(int height) {

    }

    @Override
    public void setWidgetColor(int color, boolean isNightMode) {

    }

    @Override
    public void onClick(View view) {
        view.getId();
    }

    /**
     * Handles the group switch when the layout changes and no height animation is running.
     * needSetHeight stays false until the animation ends, which blocks the layout passes that the
     * animation itself triggers.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed && needSetHeight) {
            if (suspended) {
                Logger2.debug(mTAG, () -> describeLayout(bottom));
                ViewParent parent = getParent();
                if (parent instanceof GallaVel) {
                    // The view and its GallaVel parent are pinned back to the old height first so
                    // the animation can grow or shrink from it to the new bottom; e.g. startHeight
                    // 120 and bottom 200 animates 120 to 200.
                    setBottom(startHeight);
                    ((GallaVel) parent).setBottom(startHeight);
                    // The layout params are pinned to the old height as well, so a relayout during
                    // the animation cannot jump straight to the new size.
                    ViewGroup.LayoutParams params = getLayoutParams();
                    params.height = startHeight;
                    setLayoutParams(params);
                    needSetHeight = false;
                    // onEnd moves this view and its parent to the new bottom. It records that
                    // bottom as the next start height, allows height changes again and hides the
                    // host background.
                    engine.changeHeight(this, startHeight, bottom, new AnimationCallback() {
                        @Override
                        public void onEnd() {
                            Logger2.info(mTAG, TemplatePhoneTextView::animationEndLog);
                            setBottom(bottom);
                            ((GallaVel) parent).setBottom(bottom);
                            startHeight = bottom;
                            needSetHeight = true;
                            mEngineInstance.getHost().hideBackground();
                            if (blockViewUpdate) {
                                updateAnimationState(true);
                            }
                        }

                        // onStart clears the snapshot height and pauses animations, remembering
                        // whether they were allowed. It consumes heightChangePending, so the
                        // host's image is cross-faded into the content view at most once per
                        // snapshot.
                        @Override
                        public void onStart() {
                            Logger2.info(mTAG, TemplatePhoneTextView::animationStartLog);
                            mEngineInstance.getHost().getEffectControl()
                                    .setSnapshotHeight(0);
                            blockViewUpdate = mEngineInstance.getHost().getCanStartAnimation();
                            updateAnimationState(false);
                            if (heightChangePending) {
                                heightChangePending = false;
                                if (mEngineInstance.getHost().getImageView() != null) {
                                    engine.crossFadeViews(mEngineInstance.getHost().getImageView(),
                                            contentView);
                                }
                            }
                        }
                    });
                } else {
                    Logger2.info(mTAG, () -> describeRemoveBackground(parent));
                    mEngineInstance.getHost().getEffectControl().setSnapshotHeight(0);
                    mEngineInstance.getHost().hideBackground();
                }
            } else {
                Logger2.info(mTAG, TemplatePhoneTextView::describeNoFullRefresh);
                mEngineInstance.getHost().getEffectControl().setSnapshotHeight(0);
                mEngineInstance.getHost().hideBackground();
            }
        }
        // While a switch is pending, startHeight keeps the pre-switch height, which is the point
        // the animation must grow or shrink from. At all other times it follows the latest bottom.
        if (!suspended) {
            startHeight = bottom;
        }
    }

    private static String animationEndLog() {
        return "changeHeightAnimation onAnimationEnd";
    }

    private static String animationStartLog() {
        return "changeHeightAnimation onAnimationStart";
    }

    private static String describeNoFullRefresh() {
        return "removeBackground when isNeedFullCardRefresh = false";
    }

    private static String describeRemoveBackground(ViewParent parent) {
        return "removeBackground when viewParent = " + parent;
    }

    private String describeLayout(int bottom) {
        return "onLayout startHeight: = " + startHeight + " endHeight = " + bottom;
    }

    private String describeRefresh(GallaVel gallaVel) {
        return "isNeedFullCardRefresh = " + suspended + " gallaVel.isShown()=" + gallaVel.isShown();
    }

    @Override
    public void setScreenLocked(boolean isScreenLocked) {

    }

    /**
     * The engine is returned even when it is null, after a warning is logged.
     */
    @Override
    public CardAnimHelper setOnCardAnimEndListener(CardAnimEndListener listener) {
        if (engine != null) {
            engine.setAnimationEndListener(listener);
        } else {
            Logger2.warn(mTAG, "UNEXPECTED: card's commonRefreshAnimation is null");
        }
        return engine;
    }

    /**
     * Empty input is dropped. While blocked, a clone of the data is cached instead, and the view
     * is left untouched. Otherwise the cache is cleared before the data is applied.
     */
    @Override
    public void updateData(SparseArray<Component> data) {
        Logger2.debug(mTAG, () -> "updateData: " + firstLoad);
        if (data == null || data.size() == 0) {
            Logger2.warn(mTAG, "updateData data is empty");
            return;
        }
        if (blocked) {
            cachedData = data.clone();
            Logger2.info(mTAG, () -> "updateData blockViewUpdate is true.");
            return;
        }
        cachedData = null;
        // resetData must run before initData, because initData merges some components into
        // existing fields and the fields must start empty.
        resetData();
        initData(data);

        GallaVel gallaVel = mEngineInstance.getHost();
        Logger2.info(mTAG, () -> describeRefresh(gallaVel));
        // Runs after initData, because suspended is decided there. The snapshot uses the current
        // measured height, taken before the new group is shown. Its result sets
        // heightChangePending for the cross-fade in onLayout.
        if (suspended && gallaVel.isShown()) {
            gallaVel.getEffectControl().setSnapshotHeight(
                    getMeasuredHeight());
            heightChangePending = gallaVel.getEffectControl()
                    .takeSnapshot(gallaVel);
        }

        // The group choice uses g1Shown as just set by initData. Bottom views are initialized
        // after it, and firstLoad is cleared last, so later updates can detect a G1 change.
        if (g1Shown) {
            showLottieLayout();
        } else {
            showImageLayout();
        }
        initBottomViews();
        firstLoad = false;
    }

    /**
     * The child is added with explicit FrameLayout params, which fix its size in pixels.
     */
    private static void addChildView(FrameLayout container, View child, FrameLayout.LayoutParams params) {
        container.addView(child, params);
    }
}
