/*
 * Renders a card template from component data: updateData takes a SparseArray of components, files
 * each one into a field by its level string, and then draws either a general layout or an older
 * image-and-text layout, chosen by the template type on the engine's card data. Optional regions
 * (image, buttons, footer row, extra picture, progress row, footer icon) come from view stubs that
 * inflate on first need and are afterwards only shown or hidden, so later updates reuse the same
 * views. Text, buttons and pictures are bound through a cross-fade renderer created in
 * attachEngine, so attachEngine must run before updateData. blockViewUpdate can hold updates back;
 * it keeps only the latest held data and replays it on release. Images are decoded from WebP, SVG
 * or bitmap bytes and delivered on the UI thread. When nothing is available yet, a byte listener
 * on the engine's controller is registered instead.
 */
package app.widget.card;

import app.card.IdRes;

import app.display.CompareHelper;
import app.display.ViewDataUtils;
import app.display.TextDataUtils;
import app.display.ThreadUtils2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageDecoder;
import android.graphics.drawable.AnimatedImageDrawable;
import android.graphics.drawable.Drawable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.animation.CardAnimHelper;
import app.animation.CardAnimEndListener;

import util.ContextUtil;

import app.asset.AssetFile;

import kotlin.Unit;

import lockscreen.capsule.view.LockScreenCapsuleModel;
import lockscreen.capsule.view.LockScreenCapsuleView;

import app.card.CardEngine;
import app.card.GallaVel;
import app.card.ColorRes;
import app.card.DrawableRes;
import app.card.LayoutRes;
import app.card.Logger2;
import app.card.TextStyles;
import app.card.ViewStyleUtils;

import app.ui.crossfade.CrossFadeViewSwitcherHelper;

import com.oplus.ule.lite.components.ButtonComponent;
import com.oplus.ule.lite.components.CircleImageView;
import com.oplus.ule.lite.components.Component;
import com.oplus.ule.lite.components.DivComponent;
import com.oplus.ule.lite.components.ImageComponent;
import com.oplus.ule.lite.components.LottieComponent;
import com.oplus.ule.lite.components.PictureData;
import com.oplus.ule.lite.components.ProgressComponent;
import com.oplus.ule.lite.components.TextComponent;
import com.oplus.ule.lite.components.WidgetComponent;
import com.oplus.ule.lite.customview.ButtonView;
import com.oplus.ule.lite.customview.CustomProgressView.HorizontalIconCuteProgressView;
import com.oplus.ule.lite.customview.MarqueeEffectTextView;
import com.oplus.ule.lite.customview.switcher.FadeViewSwitcher;
import com.oplus.ule.lite.template.base.BaseTemplateView;

import callback.CapsuleCallbackSet;

import java.io.ByteArrayInputStream;

/**
 * Each component field below holds the last component parsed for its level and keeps it until a
 * later update supplies that level again, so an update that omits a level still renders with the
 * older component. Layout fields filled from stubs stay null until their region is first needed.
 */
public class GeneralTemplateView extends BaseTemplateView {

    private final Context appContext;

    /**
     * Found inside the progress layout on its first show and bound once. It stays null while the
     * level 6-2 component has never been shown, which is why several methods check it before use.
     */
    private HorizontalIconCuteProgressView progressView;
    /**
     * Created only by the older layout path, which adds it to image switcher A.
     */
    private ImageView circleImage;

    /**
     * Title switcher: the general path binds textB1 into it and the older path binds textA, so one
     * view serves both paths.
     */
    private final FadeViewSwitcher primarySwitcher;
    /**
     * Subtitle switcher: the general path binds the joined textC2/textC3 text and the older path
     * binds textC.
     */
    private final FadeViewSwitcher secondarySwitcher;
    /**
     * Picture and label halves of the footer row; both are looked up each time setFooterImage
     * shows the row and are positioned by layoutFooter.
     */
    private FadeViewSwitcher footerStartSwitcher;
    private FadeViewSwitcher footerEndSwitcher;
    private FadeViewSwitcher footerIconSwitcher;

    /**
     * Switchers A and B sit inside buttonContainer while C is checked separately from it, which
     * lets updateByType fade the pair and the lone third button apart from each other.
     */
    private FadeViewSwitcher buttonSwitcherA;
    private FadeViewSwitcher buttonSwitcherB;
    private FadeViewSwitcher buttonSwitcherC;

    /**
     * Switcher A shows the level 3-3 picture with the image layout at 66 dp, and B shows the level
     * 3-18 picture with the layout at full height; updateByType makes only one of them visible at
     * a time.
     */
    private FadeViewSwitcher imageSwitcherA;
    private FadeViewSwitcher imageSwitcherB;
    /**
     * Set once the extra stub inflates and kept afterwards, so updateExtraLayout keeps rebinding
     * it even after every level 3-1 variant is hidden.
     */
    private FadeViewSwitcher extraSwitcher;

    /**
     * Roots of inflated stubs. After inflation they are only toggled between visible and gone,
     * never replaced.
     */
    private View imageLayout;
    private View buttonLayout;
    private View footerContainer;
    private View progressLayout;
    private View footerLayout;
    private View extraLayout;

    /**
     * A stub can inflate only once, so every inflate call below is guarded by a null check on the
     * matching layout field.
     */
    private final ViewStub imageLayoutStub;
    private final ViewStub buttonLayoutStub;
    private final ViewStub footerLayoutStub;
    private final ViewStub extraLayoutStub;
    private final ViewStub progressLayoutStub;
    private final ViewStub footerIconLayoutStub;

    /**
     * Shown by the general path only when there is subtitle text or a shown level 6-3 div.
     */
    private final LinearLayout contentLayout;
    /**
     * Its bottom margin is 8 dp while the progress row shows and 16 dp otherwise.
     */
    private final LinearLayout bottomLayout;
    private LinearLayout buttonContainer;

    /**
     * Buttons at levels 4-1, 4-2 and 4-3; getType and updateByType compare their shown flags to
     * decide which button group animates.
     */
    private ButtonComponent firstButton;
    private ButtonComponent secondButton;
    private ButtonComponent thirdButton;
    /**
     * Level 3-4 progress data, drawn into progressView together with the level 3-5 image or lottie
     * indicator.
     */
    private ProgressComponent progressData;

    /**
     * WebP footer icon from level 3-2, kept so setAlwaysOnDisplayMode can reload it; null when the
     * current icon is not WebP.
     */
    private ImageComponent cachedImageData;
    /**
     * WebP progress indicator image, kept for the same always-on reload; cleared when a lottie
     * indicator is loaded instead.
     */
    private ImageComponent alwaysOnImageData;
    /**
     * Image most recently placed in the footer row; the layoutFooter variants read its shown flag.
     */
    private ImageComponent footerImageData;

    /**
     * Level 0 image, used only by the older path for the footer row.
     */
    private ImageComponent imageDataA;
    /**
     * Level 0-1 image for the footer row in the general path.
     */
    private ImageComponent imageDataA1;
    /**
     * For levels 3-1, 3-3 and 3-18, parsing leaves at most one of the image, lottie and widget
     * variants marked shown, because each shown one clears the other two.
     */
    private ImageComponent imageDataD1;
    /**
     * Level 3-2 image for the footer icon.
     */
    private ImageComponent imageDataD2;
    private ImageComponent imageDataD3;
    /**
     * Level 3-5 image indicator for the progress bar.
     */
    private ImageComponent imageDataD5;
    private ImageComponent imageDataD18;

    /**
     * Lottie variants of levels 3-1, 3-3, 3-5 and 3-18.
     */
    private LottieComponent lottieDataD1;
    private LottieComponent lottieDataD3;
    private LottieComponent lottieDataD5;
    private LottieComponent lottieDataD18;

    /**
     * Widget variants of levels 3-1, 3-3 and 3-18.
     */
    private WidgetComponent widgetDataD1;
    private WidgetComponent widgetDataD3;
    private WidgetComponent widgetDataD18;

    /**
     * Text slots: textA and textC give the older path's title and subtitle, textB1 the general
     * title, textC1 the footer label, textC2 and textC3 the joined subtitle, and textC4 the footer
     * icon badge.
     */
    private TextComponent textA;
    private TextComponent textB1;
    private TextComponent textC;
    private TextComponent textC1;
    private TextComponent textC2;
    private TextComponent textC3;
    private TextComponent textC4;

    /**
     * Div at level F or 5:. On SDK 34 or later its expanded attribute is applied after each
     * update.
     */
    private DivComponent topDiv;
    /**
     * Level 6-1 div; in the general path the footer row shows only while it is shown.
     */
    private DivComponent firstDiv;
    /**
     * Level 6-3 div; it gates the footer icon row and supplies that row's background.
     */
    private DivComponent thirdDiv;
    /**
     * Level 6-2 component of any type. Only its shown flag is read, and it alone decides whether
     * the progress row appears.
     */
    private Component footerComponent;

    /**
     * First-load flag from the latest update. While true, setViewState and setImageData apply
     * values directly instead of animating. It starts true, so anything set before the first
     * update is applied directly.
     */
    private boolean newMode = true;
    /**
     * While true, updateData only stores its argument in pendingData.
     */
    private boolean blockUpdate = false;
    /**
     * Latest data received while blocked. A newer blocked update replaces it rather than merging
     * into it.
     */
    private SparseArray<Component> pendingData = null;

    /**
     * Created in attachEngine. updateData and notifyCanStartAnimation use it without a null check,
     * so an engine must be attached first.
     */
    private CrossFadeViewSwitcherHelper componentRenderer;
    /**
     * Created once, on the first attach with a non-null engine, and used only when the card
     * entrance is Notification.
     */
    private LockScreenCapsuleView capsuleManager;

    /**
     * Passed to the renderer and the progress view. Only the two-argument constructor sets it;
     * otherwise it stays zero.
     */
    private long startTime;

    /**
     * Footer alignment taken from the key-0 component of the latest update: end, space-between,
     * cross-between, or any other value, null included, for start.
     */
    private String layoutType;

    private final CardAnimHelper cardAnimator;

    private final String logTag = "TemplateViewPhoneGeneral";

    private final int defaultTextSize = 14;

    /**
     * mTAG is assigned only after the delegated constructor returns, so any log line written
     * during construction uses the tag the base class set.
     */
    public GeneralTemplateView(Context context, long startTime) {
        this(context, (AttributeSet) null);
        mTAG = "TemplateViewPhoneGeneral" + startTime;
        this.startTime = startTime;
    }

    /**
     * Delegates with -1 as the default style attribute.
     */
    public GeneralTemplateView(final Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    /**
     * Inflates the template into this view and looks up the views that always exist. Regions
     * behind stubs are looked up only when they inflate. The animator is created here, before any
     * engine is attached, so setOnCardAnimEndListener can already be called.
     */
    public GeneralTemplateView(final Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.appContext = ContextUtil.wrap(context);
        LayoutInflater.from(this.appContext).inflate(LayoutRes.templatePhoneGeneral, this);
        this.primarySwitcher = findViewById(IdRes.primarySwitcher);
        this.secondarySwitcher = findViewById(IdRes.secondarySwitcher);
        this.imageLayoutStub = findViewById(IdRes.imageLayoutStub);
        this.buttonLayoutStub = findViewById(IdRes.buttonLayoutStub);
        this.footerLayoutStub = findViewById(IdRes.footerLayoutStub);
        this.extraLayoutStub = findViewById(IdRes.extraLayoutStub);
        this.progressLayoutStub = findViewById(IdRes.progressLayoutStub);
        this.footerIconLayoutStub = findViewById(IdRes.footerIconLayoutStub);
        this.contentLayout = findViewById(IdRes.contentLayout);
        this.bottomLayout = findViewById(IdRes.bottomLayout);
        this.cardAnimator = new CardAnimHelper(getContext());
        updateBackgroundAndStrokeHeight(IdRes.cardContainer);
    }

    @Override
    public void setScreenLocked(boolean isLocked) {
    }

    /**
     * Registers the listener on the animator this view owns and returns that same animator to the
     * caller.
     */
    @Override
    public CardAnimHelper setOnCardAnimEndListener(CardAnimEndListener listener) {
        final CardAnimHelper cardAnim = this.cardAnimator;
        if (cardAnim != null) {
            cardAnim.setAnimationEndListener(listener);
        } else {
            Logger2.error(mTAG, "UNEXPECTED: card's commonRefreshAnimation is null");
        }
        return this.cardAnimator;
    }

    @Override
    public void setMaxHeight(int maxHeight) {
    }

    @Override
    public void setMaxWidth(int maxWidth) {
    }

    /**
     * Runs a full render. All components are parsed into their slots, then either the general or
     * the older layout is drawn. Null or empty data only logs. Example: with blockUpdate true, two
     * calls in a row leave only the second map pending, and blockViewUpdate(false) later renders
     * just that one.
     */
    @Override
    public void updateData(final SparseArray<Component> data) {
        if (data != null && data.size() > 0) {
            Logger2.detail(mTAG, () -> describeUpdate(), data);
            if (this.blockUpdate) {
                this.pendingData = data;
            } else {
                this.pendingData = null;
                // Reads the entry stored under key 0, not the entry at index 0. The first-load
                // flag and the footer layout type for the whole update come from it.
                Component component = data.get(0);
                this.newMode = component.isFirstLoad();
                this.layoutType = component.getLayoutType();
                // The renderer gets the same first-load flag, so its text, button and picture
                // binds match the direct-or-animated choice made in this class.
                this.componentRenderer.setFirstLoad(this.newMode);
                // Parsing must come before either draw path, since both read only the slot fields
                // it fills.
                parseLevelData(data);
                // The template type on the engine's card data selects the path, not the
                // components; any value other than general uses the older layout.
                if (TextUtils.equals(this.mEngineInstance.getCardData().templateType, "general")) {
                    updateGeneralMode();
                } else {
                    updateOldMode();
                }
                // Needs SDK 34 or later and a parsed top div. A top div from an earlier update
                // still counts if this update has none.
                if (this.mEngineInstance.isSdkAtLeast34() && this.topDiv != null) {
                    handleExpandedAttribute(this.topDiv);
                }
                // The capsule view is given the raw map, not the parsed slots.
                if (isNotificationEngine() && this.capsuleManager != null) {
                    this.capsuleManager.bindComponents(data);
                }
            }
        } else {
            Logger2.error(mTAG, "updateData data is empty.");
        }
    }

    @Override
    public void attachEngine(CardEngine engineInstance) {
        Logger2.info(mTAG, () -> logAttachEngine());
        this.mEngineInstance = engineInstance;
        // The capsule view is built only on the first attach with a non-null engine; later
        // attaches keep it.
        if (this.mEngineInstance != null && this.capsuleManager == null) {
            this.capsuleManager = new LockScreenCapsuleView(this.mEngineInstance.getContext(), this.mEngineInstance, this.cardAnimator, new LockScreenCapsuleModel(this.mEngineInstance, new CapsuleCallbackSet()));
        }
        // Every attach builds a new renderer and replaces the earlier one, so any state held by
        // the old renderer is not carried over.
        this.componentRenderer = new CrossFadeViewSwitcherHelper(this.appContext, this.mEngineInstance, this.startTime, this.cardAnimator);
        // Below SDK 34 the card background is set here: the status bar background when the card
        // entrance is StatusBar, the default card background otherwise.
        if (!this.mEngineInstance.isSdkAtLeast34()) {
            int background = DrawableRes.cardBackground;
            background = this.mEngineInstance.getHost().getCardInfo().cardEntrance == GallaVel.CardEntrance.StatusBar ? DrawableRes.statusBarCardBackground : background;
            ViewStyleUtils.initBackground(this.mEngineInstance, findViewById(IdRes.cardContainer), background, mTAG);
        }
    }

    /**
     * Setting the same value twice does nothing. On release, the pending map is replayed through
     * updateData, which clears pendingData, so each held update renders at most once.
     */
    @Override
    public void blockViewUpdate(final boolean block) {
        Logger2.verbose(mTAG, () -> describeRun(block));
        if (this.blockUpdate == block) {
            return;
        }
        this.blockUpdate = block;
        if (!this.blockUpdate && this.pendingData != null) {
            updateData(this.pendingData);
        }
    }

    @Override
    public void setWidgetColor(int foregroundColor, boolean showSuccess) {
    }

    /**
     * Capsule property calls reach the capsule view only for a Notification entrance with a
     * capsule view. Otherwise the getter falls back to the base class, the setter does nothing and
     * the view getter returns null.
     */
    @Override
    public Object getLockScreenCapsuleProperty(String property) {
        return (isNotificationEngine() && this.capsuleManager != null) ? this.capsuleManager.getProperty(property) : super.getLockScreenCapsuleProperty(property);
    }

    @Override
    public void setLockScreenCapsuleProperty(String property, Object value) {
        if (isNotificationEngine() && this.capsuleManager != null) {
            this.capsuleManager.setProperty(property, value);
        }
    }

    @Override
    public View getLockScreenCapsuleView(boolean isSecondary, int color) {
        return (isNotificationEngine() && this.capsuleManager != null) ? this.capsuleManager.getView(this.mEngineInstance.getContext(), isSecondary, color) : null;
    }

    @Override
    public void setSecondaryScreenCapsuleDarkMode(boolean isDark, boolean applyNow, int foreground) {
    }

    /**
     * Passes the enabled flag to each view that animates on its own: the progress view, the text
     * switchers, the third button and the picture switchers. The title and subtitle switchers each
     * get both the general and the older text component, since either path may have filled them.
     */
    @Override
    public void notifyCanStartAnimation(boolean enabled) {
        if (this.progressView != null) {
            this.progressView.setSelectedWithData(enabled, this.lottieDataD5);
        }
        TextDataUtils.setSelectedState(this.componentRenderer.getTextView(this.primarySwitcher), this.textB1, enabled);
        TextDataUtils.setSelectedState(this.componentRenderer.getTextView(this.primarySwitcher), this.textA, enabled);
        TextDataUtils.setSelectedState(this.componentRenderer.getTextView(this.footerEndSwitcher), this.textC1, enabled);
        TextDataUtils.setSelectedState(this.componentRenderer.getTextView(this.secondarySwitcher), this.textC2, enabled);
        TextDataUtils.setSelectedState(this.componentRenderer.getTextView(this.footerIconSwitcher), this.textC4, enabled);
        TextDataUtils.setSelectedState(this.componentRenderer.getTextView(this.secondarySwitcher), this.textC, enabled);
        // Only the third button gets the selected state here; buttons A and B are left unchanged.
        ButtonView buttonView2 = this.componentRenderer.getButtonView(this.buttonSwitcherC);
        if (buttonView2 != null) {
            buttonView2.setSelectedState(enabled, this.thirdButton);
        }
        // The picture switchers stay null until their stubs inflate, so each one is checked before
        // use.
        if (this.imageSwitcherA != null) {
            this.componentRenderer.updateWidgetView(this.imageSwitcherA, this.lottieDataD3, this.widgetDataD3, enabled);
        }
        if (this.extraSwitcher != null) {
            this.componentRenderer.updateWidgetView(this.extraSwitcher, this.lottieDataD1, this.widgetDataD1, enabled);
        }
        if (this.imageSwitcherB != null) {
            this.componentRenderer.updateWidgetView(this.imageSwitcherB, this.lottieDataD18, this.widgetDataD18, enabled);
        }
        // The footer picture switcher is passed without lottie or widget data.
        if (this.footerStartSwitcher != null) {
            this.componentRenderer.updateWidgetView(this.footerStartSwitcher, null, null, enabled);
        }
    }

    /**
     * A missing engine or missing card data counts as not Notification.
     */
    private boolean isNotificationEngine() {
        GallaVel.CardEntrance entrance = (this.mEngineInstance == null || this.mEngineInstance.getCardData() == null) ? null : this.mEngineInstance.getCardData().cardEntrance;
        return entrance == GallaVel.CardEntrance.Notification;
    }

    /**
     * Reloads the two WebP images kept for always-on use. loadImage itself swaps in the
     * component's always-on static image when the host reports always-on display and one is set,
     * so a reload picks the frame that fits the host's current state.
     */
    @Override
    public void setAlwaysOnDisplayMode(boolean isEnabled) {
        if (this.alwaysOnImageData != null && this.progressView != null) {
            // The callbacks read the progress view and the image through static accessors when the
            // result arrives, so a late result is applied using whatever those fields hold at that
            // moment.
            loadImage(this.mEngineInstance, this.alwaysOnImageData, new ImageCallback() {
                @Override
                public void onDrawable(final Drawable drawable) {
                    getProgressView(GeneralTemplateView.this).setDrawableIcon(drawable, getAlwaysOnImageData(GeneralTemplateView.this));
                }

                @Override
                public void onBitmap(final Bitmap bitmap) {
                    getProgressView(GeneralTemplateView.this).setBitmapIcon(bitmap, getAlwaysOnImageData(GeneralTemplateView.this));
                }
            });
        }
        // The footer icon is reloaded at 14 dp for both size and radius, the same values
        // updateIconLayout uses.
        if (this.cachedImageData != null) {
            View footer = this.footerLayout;
            if (footer != null) {
                ImageView target = footer.findViewById(IdRes.footerIcon);
                int giefSize = ViewStyleUtils.dpToPx(getContext(), 14.0f);
                float numericSize = giefSize;
                setImageData(target, this.cachedImageData, numericSize, numericSize);
            }
        }
    }

    /**
     * Shows the progress row when the level 6-2 component is shown and hides it otherwise.
     * isProgressFirstShow is true when the row was just inflated or comes back from gone, and
     * false when it was already showing. Example: the first update with 6-2 shown inflates the
     * stub (true); a second update with 6-2 still shown gives false; hiding it and showing it
     * again gives true.
     */
    private void updateProgressLayout() {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) this.bottomLayout.getLayoutParams();
        if (this.footerComponent != null && this.footerComponent.isShow()) {
            boolean isProgressFirstShow;
            params.bottomMargin = ViewStyleUtils.dpToPx(getContext(), 8);
            if (this.progressLayout == null) {
                this.progressLayout = this.progressLayoutStub.inflate();
                isProgressFirstShow = true;
            } else if (this.progressLayout.getVisibility() != View.GONE) {
                isProgressFirstShow = false;
            } else {
                setViewVisibility(this.progressLayout, View.VISIBLE);
                isProgressFirstShow = true;
            }
            // The progress view is bound once, with the data of that first update; every later
            // update reaches it through setProgressData only.
            if (this.progressView == null) {
                this.progressView = this.progressLayout.findViewById(IdRes.progressView);
                this.progressView.setProgressBarAnimation(this.cardAnimator);
                this.progressView.bindProgress(getContext(), this.progressData, this.mEngineInstance, this.startTime, this.imageDataD5, this.lottieDataD5);
            }
            Logger2.debug(this.mTAG, () -> logProgressFirstShow(isProgressFirstShow), "TemplateViewPhoneGeneral");
            setProgressData(this.progressView, this.progressData, this.imageDataD5, this.lottieDataD5, isProgressFirstShow);
        } else {
            Logger2.debug(this.mTAG, () -> logG2Gone(), "TemplateViewPhoneGeneral");
            params.bottomMargin = ViewStyleUtils.dpToPx(getContext(), 16);
            if (this.progressLayout != null && this.progressLayout.getVisibility() == View.VISIBLE) {
                setViewVisibility(this.progressLayout, View.GONE);
            }
        }
        // The params are set again so the changed bottom margin takes effect.
        this.bottomLayout.setLayoutParams(params);
    }

    private boolean isVisible(View view) {
        return view != null && view.getVisibility() == View.VISIBLE;
    }

    /**
     * End callback of switcher C's switch animation: shows the container and binds buttons A and
     * B. It returns null as the Kotlin Unit result.
     */
    private Unit showFooterButtons() {
        this.buttonContainer.setVisibility(View.VISIBLE);
        this.componentRenderer.bindButtonWithSizeLimits(this.buttonSwitcherA, this.firstButton, true, null, null, null, null, null);
        this.componentRenderer.bindButtonWithSizeLimits(this.buttonSwitcherB, this.secondButton, true, null, null, null, null, null);
        return null;
    }

    /**
     * Shows the footer icon row only when the level 6-3 div is shown and there is either a level
     * 3-2 image with a source or badge text in textC4, formatted or raw. Otherwise the row is
     * hidden if it is visible.
     */
    private void updateIconLayout() {
        if (this.thirdDiv != null && this.thirdDiv.isShow() && ((this.imageDataD2 != null && ViewDataUtils.hasImageSource(this.imageDataD2)) || (this.textC4 != null && (!TextUtils.isEmpty(this.textC4.getCharSequence()) || !TextUtils.isEmpty(this.textC4.getValue()))))) {
            // Only a WebP icon is cached, so setAlwaysOnDisplayMode reloads only that kind; any
            // other icon clears the cache.
            if (this.imageDataD2 != null && ViewDataUtils.isWebp(this.imageDataD2.getValue())) {
                this.cachedImageData = this.imageDataD2;
            } else {
                this.cachedImageData = null;
            }
            // Inflated on first use. A gone row comes back through setViewVisibility, which
            // animates once first load is over.
            if (this.footerLayout == null) {
                this.footerLayout = this.footerIconLayoutStub.inflate();
            } else if (this.footerLayout.getVisibility() == View.GONE) {
                setViewVisibility(this.footerLayout, View.VISIBLE);
            }
            View dummyBackground = this.footerLayout.findViewById(IdRes.footerIconBackground);
            ImageView backgroundImage = this.footerLayout.findViewById(IdRes.footerIconBackgroundImage);
            ViewStyleUtils.setRoundedOutline(getContext(), dummyBackground, 4.0f);
            ImageView iconImage = this.footerLayout.findViewById(IdRes.footerIcon);
            this.footerIconSwitcher = this.footerLayout.findViewById(IdRes.footerIconSwitcher);
            // The level 6-3 div supplies the row background, drawn into the background view whose
            // outline was just rounded to 4 dp.
            ViewStyleUtils.bindImageBackground(dummyBackground, backgroundImage, null, this.footerLayout, this.thirdDiv, this.newMode, getContext(), this.mEngineInstance, null);
            int giefSize = ViewStyleUtils.dpToPx(getContext(), 14.0f);
            setImageData(iconImage, this.imageDataD2, giefSize, giefSize);
            // The badge text is white and is cut to four characters by applyLengthFilter.
            this.componentRenderer.bindTextWithCallback(this.footerIconSwitcher, this.textC4, TextStyles.badgeText, ViewStyleUtils.parseColorForComponent("coui_color_white", this.mEngineInstance), true, view -> applyLengthFilter(view));
            return;
        }
        Logger2.debug(this.mTAG, () -> logG3Gone(), "TemplateViewPhoneGeneral");
        if (this.footerLayout != null && this.footerLayout.getVisibility() == View.VISIBLE) {
            setViewVisibility(this.footerLayout, View.GONE);
        }
    }

    /**
     * Inflates the extra picture region once any level 3-1 variant is shown. The switcher stays
     * set after that, so later updates rebind it even when every variant is hidden. Both revert
     * flags are true, so showPictureComponent uses half of the 42 dp width, 21, as the margin.
     */
    private void updateExtraLayout() {
        if ((this.imageDataD1 != null && this.imageDataD1.isShow()) || ((this.lottieDataD1 != null && this.lottieDataD1.isShow()) || (this.widgetDataD1 != null && this.widgetDataD1.isShow()))) {
            if (this.extraLayout == null) {
                this.extraLayout = this.extraLayoutStub.inflate();
            }
            this.extraSwitcher = this.extraLayout.findViewById(IdRes.extraSwitcher);
        }
        if (this.extraSwitcher != null) {
            showPictureComponent(this.extraSwitcher, this.lottieDataD1, this.imageDataD1, this.widgetDataD1, true, true, 42, 42, 0.0f);
        }
    }

    /**
     * Shows the footer row of picture and label. The general path also needs the level 6-1 div to
     * be shown, and the older path skips that check. Both need an image with a source and a textC1
     * with formatted or raw text; otherwise the row is hidden if it is visible.
     */
    private void setFooterImage(ImageComponent imageComponent, boolean isOldMode) {
        if ((isOldMode || (this.firstDiv != null && this.firstDiv.isShow())) && imageComponent != null && ViewDataUtils.hasImageSource(imageComponent) && this.textC1 != null && (!TextUtils.isEmpty(this.textC1.getCharSequence()) || !TextUtils.isEmpty(this.textC1.getValue()))) {
            if (this.footerContainer == null) {
                this.footerContainer = this.footerLayoutStub.inflate();
            } else if (this.footerContainer.getVisibility() == View.GONE) {
                setViewVisibility(this.footerContainer, View.VISIBLE);
            }
            // Both switchers are looked up before layoutFooter, which changes their layout params.
            this.footerStartSwitcher = this.footerContainer.findViewById(IdRes.footerStartSwitcher);
            this.footerEndSwitcher = this.footerContainer.findViewById(IdRes.footerEndSwitcher);
            this.footerImageData = imageComponent;
            // Positioning comes before binding, and layoutFooter reads footerImageData, which is
            // assigned just above.
            layoutFooter();
            // A fixed 20x20 picture with a margin of 10, not reverted.
            PictureComponent fristPictureComponent = this.componentRenderer.createFixedComponent(this.footerStartSwitcher, 20, 20, 10, false);
            PictureData data = new PictureData();
            data.setComponent(imageComponent);
            this.componentRenderer.bindPictureInfo(data, fristPictureComponent, true);
            // The label gets the secondary label colour and is fixed at 14 dp by applyTextSize.
            this.componentRenderer.bindTextWithCallback(this.footerEndSwitcher, this.textC1, TextStyles.labelText, ViewStyleUtils.parseColorForComponent("couiColorLabelSecondary", this.mEngineInstance), true, view -> applyTextSize(view));
            return;
        }
        Logger2.info(this.mTAG, () -> logG1Gone());
        if (this.footerContainer != null && this.footerContainer.getVisibility() == View.VISIBLE) {
            setViewVisibility(this.footerContainer, View.GONE);
        }
    }

    /**
     * Rules left from the previous layout type are cleared first because the same params objects
     * are reused; without the reset, old and new alignment rules would both apply. An unknown or
     * null layoutType falls through to the start layout.
     */
    private void layoutFooter() {
        Logger2.debug(this.mTAG, () -> describeTopLayout(), "TemplateViewPhoneGeneral");
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.footerStartSwitcher.getLayoutParams();
        RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) this.footerEndSwitcher.getLayoutParams();
        resetFooterRules(params);
        resetFooterRules(params1);
        if ("end".equals(this.layoutType)) {
            layoutFooterEnd(params, params1);
        } else if ("space-between".equals(this.layoutType)) {
            layoutFooterSpace(params, params1);
        } else if ("cross-between".equals(this.layoutType)) {
            layoutFooterCross(params, params1);
        } else {
            layoutFooterStart(params, params1);
        }
        this.footerStartSwitcher.setLayoutParams(params);
        this.footerEndSwitcher.setLayoutParams(params1);
    }

    /**
     * Pushes the row to the parent's end edge. With both shown, the label aligns to parent end and
     * the picture sits just before it with a 4 dp gap. With only one shown, that one aligns to
     * parent end. With neither shown, no rules are added.
     */
    private void layoutFooterEnd(RelativeLayout.LayoutParams startParams, RelativeLayout.LayoutParams endParams) {
        Logger2.verbose(this.mTAG, () -> logFooterEnd());
        // footerImageData and textC1 are both non-null here: setFooterImage checks them before it
        // calls layoutFooter.
        if (this.footerImageData.isShow() && this.textC1.isShow()) {
            // In RelativeLayout, verb 16 is start-of and verb 21 is align parent end.
            startParams.addRule(16, IdRes.footerEndSwitcher);
            startParams.setMarginEnd(ViewStyleUtils.dpToPx(this.appContext, 4.0f));
            endParams.addRule(21);
        }
        if (!this.footerImageData.isShow() && this.textC1.isShow()) {
            endParams.addRule(21);
        }
        if (this.footerImageData.isShow() && !this.textC1.isShow()) {
            startParams.addRule(21);
        }
    }

    /**
     * Spreads the row: the picture on the parent's start edge (verb 20) and the label on its end
     * edge (verb 21). Each keeps its own edge when the other is hidden.
     */
    private void layoutFooterSpace(RelativeLayout.LayoutParams startParams, RelativeLayout.LayoutParams endParams) {
        Logger2.verbose(this.mTAG, () -> logFooterSpace());
        if (this.footerImageData.isShow() && this.textC1.isShow()) {
            startParams.addRule(20);
            endParams.addRule(21);
        }
        if (!this.footerImageData.isShow() && this.textC1.isShow()) {
            endParams.addRule(21);
        }
        if (this.footerImageData.isShow() && !this.textC1.isShow()) {
            startParams.addRule(20);
        }
    }

    /**
     * Mirror of the space layout: the picture goes to the parent's end edge and the label to its
     * start edge.
     */
    private void layoutFooterCross(RelativeLayout.LayoutParams startParams, RelativeLayout.LayoutParams endParams) {
        Logger2.verbose(this.mTAG, () -> logFooterCross());
        if (this.footerImageData.isShow() && this.textC1.isShow()) {
            startParams.addRule(21);
            endParams.addRule(20);
        }
        if (!this.footerImageData.isShow() && this.textC1.isShow()) {
            endParams.addRule(20);
        }
        if (this.footerImageData.isShow() && !this.textC1.isShow()) {
            startParams.addRule(21);
        }
    }

    /**
     * The default layout: the picture at parent start with a 4 dp end margin, and the label placed
     * after it through verb 17, end-of. A lone item aligns to parent start.
     */
    private void layoutFooterStart(RelativeLayout.LayoutParams startParams, RelativeLayout.LayoutParams endParams) {
        Logger2.debug(this.mTAG, () -> logFooterStart(), "TemplateViewPhoneGeneral");
        if (this.footerImageData.isShow() && this.textC1.isShow()) {
            startParams.addRule(20);
            startParams.setMarginEnd(ViewStyleUtils.dpToPx(this.appContext, 4.0f));
            endParams.addRule(17, IdRes.footerStartSwitcher);
        }
        if (!this.footerImageData.isShow() && this.textC1.isShow()) {
            endParams.addRule(20);
        }
        if (this.footerImageData.isShow() && !this.textC1.isShow()) {
            startParams.addRule(20);
        }
    }

    /**
     * Removes every verb the four layouts can add (align parent start and end, start-of, end-of)
     * and the end margin, so each layout starts from a blank set of rules.
     */
    private void resetFooterRules(RelativeLayout.LayoutParams layoutParams) {
        layoutParams.removeRule(20);
        layoutParams.removeRule(21);
        layoutParams.removeRule(16);
        layoutParams.removeRule(17);
        layoutParams.setMarginEnd(0);
    }

    /**
     * Draws the general layout in a fixed order: content visibility, title, subtitle, extra
     * picture, footer row, progress row, footer icon, then the image or button region. The
     * progress step sets alwaysOnImageData and the icon step sets cachedImageData, the two images
     * setAlwaysOnDisplayMode reloads.
     */
    private void updateGeneralMode() {
        Logger2.detail(this.mTAG, () -> logNewMode(),
                "showG1 = " + this.firstDiv + "showG2 = " + this.footerComponent + "showG3 = " + this.thirdDiv
                + "imageDataA1 = " + this.imageDataA1 + "textB1 = " + this.textB1 + "textC1 = " + this.textC1
                + "textC2 = " + this.textC2 + "textC3 = " + this.textC3 + "textC4 = " + this.textC4
                + "imageDataD1 = " + this.imageDataD1 + "imageDataD2 = " + this.imageDataD2
                + "imageDataD3 = " + this.imageDataD3 + "imageDataD5 = " + this.imageDataD5
                + "imageDataD18 = " + this.imageDataD18 + "lottieDataD1 = " + this.lottieDataD1
                + "lottieDataD3 = " + this.lottieDataD3 + "lottieDataD5 = " + this.lottieDataD5
                + "lottieDataD18 = " + this.lottieDataD18 + "widgetDataD1 = " + this.widgetDataD1
                + "widgetDataD3 = " + this.widgetDataD3 + "widgetDataD18 = " + this.widgetDataD18
                + "progressD4" + this.progressData);
        if ((this.textC2 != null && this.textC2.isShow()) || ((this.textC3 != null && this.textC3.isShow()) || (this.thirdDiv != null && this.thirdDiv.isShow()))) {
            this.contentLayout.setVisibility(View.VISIBLE);
        } else {
            this.contentLayout.setVisibility(View.GONE);
        }
        // In night mode the title gets the night primary text colour; otherwise 0 is passed as the
        // colour.
        this.componentRenderer.bindTextWithCallback(this.primarySwitcher, this.textB1, TextStyles.titleText, this.mEngineInstance.isNightMode() ? getResources().getColor(ColorRes.nightPrimaryText, getContext().getTheme()) : 0, true, null);
        // When textC2 and textC3 are both shown with text, the result is one subtitle joined by a
        // middle dot. When neither is shown, the result is null and the subtitle switcher is not
        // rebound in this update.
        TextComponent textC23 = getTextC2C3();
        if (textC23 != null) {
            this.componentRenderer.bindTextWithCallback(this.secondarySwitcher, textC23, TextStyles.subtitleText, ViewStyleUtils.parseColorForComponent("couiColorSecondNeutral", this.mEngineInstance), true, null);
        }
        updateExtraLayout();
        setFooterImage(this.imageDataA1, false);
        updateProgressLayout();
        updateIconLayout();
        updateByType();
    }

    // 0 and 2: button layout, 1: D3 picture, 4: D18 picture, 3: nothing to show
    private int getType() {
        // Checks run in priority order: a shown level 3-3 variant beats level 3-18, which beats
        // the buttons. Example: a shown level 3-3 image together with a shown first button gives
        // 1, so the picture shows and the button layout is hidden.
        if ((this.imageDataD3 != null && this.imageDataD3.isShow()) || (this.lottieDataD3 != null && this.lottieDataD3.isShow()) || (this.widgetDataD3 != null && this.widgetDataD3.isShow())) {
            return 1;
        }
        if ((this.imageDataD18 != null && this.imageDataD18.isShow()) || (this.lottieDataD18 != null && this.lottieDataD18.isShow()) || (this.widgetDataD18 != null && this.widgetDataD18.isShow())) {
            return 4;
        }
        if ((this.firstButton != null && this.firstButton.isShow()) || (this.secondButton != null && this.secondButton.isShow())) {
            return 0;
        }
        if (this.thirdButton != null && this.thirdButton.isShow()) {
            return 2;
        }
        return 3;
    }

    /**
     * Switches the area below the text between the button layout and the image layout. When both
     * already exist, one fades out before the other appears. Each branch returns after starting a
     * fade, and the fade's end callback completes the switch.
     */
    private void updateByType() {
        switch (getType()) {
            case 0:
            case 2:
                Logger2.debug(this.mTAG, () -> logShowTypeE1(), "TemplateViewPhoneGeneral");
                if (this.buttonLayout != null && (this.firstButton == null || !this.firstButton.isShow()) && (this.secondButton == null || !this.secondButton.isShow()) && (this.thirdButton == null || !this.thirdButton.isShow())) {
                    this.buttonLayout.setVisibility(View.GONE);
                    return;
                }
                // Inflated as gone, so the checks below treat a fresh button layout as not yet
                // shown.
                if (this.buttonLayout == null) {
                    this.buttonLayout = this.buttonLayoutStub.inflate();
                    this.buttonLayout.setVisibility(View.GONE);
                    this.buttonSwitcherA = this.buttonLayout.findViewById(IdRes.buttonSwitcherA);
                    this.buttonSwitcherB = this.buttonLayout.findViewById(IdRes.buttonSwitcherB);
                    this.buttonContainer = this.buttonLayout.findViewById(IdRes.buttonContainer);
                    this.buttonSwitcherC = this.buttonLayout.findViewById(IdRes.buttonSwitcherC);
                }
                // Images were on screen and buttons were not: the images fade out, then
                // showImageLayout makes the button layout visible and binds all three buttons.
                if (this.imageLayout != null && this.imageLayout.getVisibility() == View.VISIBLE && this.buttonLayout.getVisibility() == View.GONE) {
                    Logger2.debug(this.mTAG, () -> logHideImageShowButton(), "TemplateViewPhoneGeneral");
                    this.cardAnimator.hideWithFade(this.imageLayout, () -> showImageLayout());
                    return;
                }
                // Buttons A or B were showing and now only the third button is shown: the
                // container fades out, then hideButtonGroup binds C and hides A and B. On first
                // load this is skipped and the buttons are bound directly.
                if (!this.newMode && isVisible(this.buttonContainer) && (isVisible(this.buttonSwitcherA) || isVisible(this.buttonSwitcherB)) && !isVisible(this.buttonSwitcherC) && !isComponentShown(this.firstButton) && !isComponentShown(this.secondButton) && isComponentShown(this.thirdButton)) {
                    this.buttonLayout.setVisibility(View.VISIBLE);
                    this.cardAnimator.hideWithFade(this.buttonContainer, () -> hideButtonGroup());
                    return;
                }
                // The reverse case: only C was showing and now A or B is shown, so switcher C
                // animates out and showFooterButtons brings the container back.
                if (!this.newMode && !isVisible(this.buttonContainer) && isVisible(this.buttonSwitcherC) && (isComponentShown(this.firstButton) || isComponentShown(this.secondButton))) {
                    this.buttonLayout.setVisibility(View.VISIBLE);
                    this.buttonSwitcherC.animateSwitch(false, false, () -> showFooterButtons());
                    return;
                }
                // No transition applies, so the images are hidden at once and all buttons are
                // bound.
                if (this.imageLayout != null) {
                    this.imageLayout.setVisibility(View.GONE);
                }
                this.buttonLayout.setVisibility(View.VISIBLE);
                showButtons();
                return;
            case 1:
                Logger2.debug(this.mTAG, () -> logShowTypeD3(), "TemplateViewPhoneGeneral");
                if (this.imageLayout != null && (this.lottieDataD3 == null || !this.lottieDataD3.isShow()) && (this.imageDataD3 == null || !this.imageDataD3.isShow()) && (this.widgetDataD3 == null || !this.widgetDataD3.isShow())) {
                    Logger2.debug(this.mTAG, () -> logShowTypeD3Alt(), "TemplateViewPhoneGeneral");
                    if (this.imageLayout != null && this.imageLayout.getVisibility() == View.VISIBLE) {
                        this.cardAnimator.hideWithFade(this.imageLayout, this.cardAnimator::checkAllAnimationDone);
                    }
                    if (this.buttonLayout != null && this.buttonLayout.getVisibility() == View.VISIBLE) {
                        this.cardAnimator.hideWithFade(this.buttonLayout, () -> hideAllButtons());
                    }
                    return;
                }
                // Inflated as gone, like the button layout, so the next check can detect a first
                // show.
                if (this.imageLayout == null) {
                    this.imageLayout = this.imageLayoutStub.inflate();
                    this.imageLayout.setVisibility(View.GONE);
                    this.imageSwitcherA = this.imageLayout.findViewById(IdRes.imageSwitcherA);
                    this.imageSwitcherB = this.imageLayout.findViewById(IdRes.imageSwitcherB);
                }
                // Buttons were showing and images were not: the buttons fade out, then
                // refreshPrimaryImage binds the picture and animates the image layout in.
                if (this.buttonLayout != null && this.buttonLayout.getVisibility() == View.VISIBLE && this.imageLayout.getVisibility() == View.GONE) {
                    Logger2.debug(this.mTAG, () -> logHideButtonsShowImage(), "TemplateViewPhoneGeneral");
                    this.cardAnimator.hideWithFade(this.buttonLayout, () -> refreshPrimaryImage());
                    return;
                }
                // Both regions were visible: the buttons are hidden at once and still rebound, so
                // their switchers hold the current button data.
                if (this.buttonLayout != null && this.buttonLayout.getVisibility() == View.VISIBLE) {
                    this.buttonLayout.setVisibility(View.GONE);
                    showButtons();
                }
                this.imageLayout.setVisibility(View.VISIBLE);
                // 66 dp tall for the level 3-3 picture, compared with full parent height for level
                // 3-18 below.
                this.imageLayout.getLayoutParams().height = ViewStyleUtils.dpToPx(this.appContext, 66.0f);
                this.imageSwitcherB.setVisibility(View.GONE);
                this.imageSwitcherA.setVisibility(View.VISIBLE);
                showPrimaryImage();
                return;
            case 4:
                Logger2.debug(this.mTAG, () -> logShowTypeD18(), "TemplateViewPhoneGeneral");
                if (this.imageLayout != null && (this.lottieDataD18 == null || !this.lottieDataD18.isShow()) && (this.imageDataD18 == null || !this.imageDataD18.isShow()) && (this.widgetDataD18 == null || !this.widgetDataD18.isShow())) {
                    Logger2.debug(this.mTAG, () -> logShowTypeD18Alt(), "TemplateViewPhoneGeneral");
                    if (this.imageLayout != null && this.imageLayout.getVisibility() == View.VISIBLE) {
                        this.cardAnimator.hideWithFade(this.imageLayout, this.cardAnimator::checkAllAnimationDone);
                    }
                    if (this.buttonLayout != null && this.buttonLayout.getVisibility() == View.VISIBLE) {
                        this.cardAnimator.hideWithFade(this.buttonLayout, () -> hideButtonSwitchers());
                    }
                    return;
                }
                if (this.imageLayout == null) {
                    this.imageLayout = this.imageLayoutStub.inflate();
                    this.imageLayout.setVisibility(View.GONE);
                    this.imageSwitcherA = this.imageLayout.findViewById(IdRes.imageSwitcherA);
                    this.imageSwitcherB = this.imageLayout.findViewById(IdRes.imageSwitcherB);
                }
                // The same fade as for level 3-3, ending in refreshSecondaryImage instead.
                if (this.buttonLayout != null && this.buttonLayout.getVisibility() == View.VISIBLE && this.imageLayout.getVisibility() == View.GONE) {
                    Logger2.debug(this.mTAG, () -> logHideButtonsShowImageAlt(), "TemplateViewPhoneGeneral");
                    this.cardAnimator.hideWithFade(this.buttonLayout, () -> refreshSecondaryImage());
                    return;
                }
                if (this.buttonLayout != null && this.buttonLayout.getVisibility() == View.VISIBLE) {
                    this.buttonLayout.setVisibility(View.GONE);
                    showButtons();
                }
                this.imageLayout.setVisibility(View.VISIBLE);
                // Full parent height for the level 3-18 picture, which is drawn at 24x24 dp.
                this.imageLayout.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
                this.imageSwitcherA.setVisibility(View.GONE);
                this.imageSwitcherB.setVisibility(View.VISIBLE);
                showSecondaryImage();
                return;
            // Type 3: there is nothing to show below the text, so both regions are hidden without
            // animation.
            default:
                Logger2.debug(this.mTAG, () -> logDefaultType(), "TemplateViewPhoneGeneral");
                if (this.imageLayout != null && this.imageLayout.getVisibility() == View.VISIBLE) {
                    this.imageLayout.setVisibility(View.GONE);
                }
                if (this.buttonLayout != null && this.buttonLayout.getVisibility() == View.VISIBLE) {
                    this.buttonLayout.setVisibility(View.GONE);
                }
        }
    }

    /**
     * Fade-end callback used when images give way to buttons: shows the button layout and binds
     * all three buttons.
     */
    private void showImageLayout() {
        this.buttonLayout.setVisibility(View.VISIBLE);
        showButtons();
    }

    /**
     * Fade-end callback for the switch to the third button alone: binds C, then hides A and B.
     */
    private void hideButtonGroup() {
        this.componentRenderer.bindButtonWithSizeLimits(this.buttonSwitcherC, this.thirdButton, true, null, null, null, null, null);
        this.buttonSwitcherA.setVisibility(View.GONE);
        this.buttonSwitcherB.setVisibility(View.GONE);
    }

    /**
     * Fade-end callback for buttons giving way to the level 3-3 picture. newMode is set to true
     * for the bind and left false afterward, whatever it held before. The whole image layout is
     * then animated in and the buttons are rebound.
     */
    private void refreshPrimaryImage() {
        this.newMode = true;
        showPrimaryImage();
        this.newMode = false;
        this.cardAnimator.doShowAnimation(this.imageLayout);
        showButtons();
    }

    /**
     * A 98x66 dp picture, not reverted and with no margin; showPictureComponent may narrow the
     * width to fit a level 3-3 bitmap.
     */
    private void showPrimaryImage() {
        showPictureComponent(this.imageSwitcherA, this.lottieDataD3, this.imageDataD3, this.widgetDataD3, false, false, 98, 66, 0.0f);
    }

    /**
     * The same sequence as refreshPrimaryImage, for the level 3-18 picture.
     */
    private void refreshSecondaryImage() {
        this.newMode = true;
        showSecondaryImage();
        this.newMode = false;
        this.cardAnimator.doShowAnimation(this.imageLayout);
        showButtons();
    }

    /**
     * A 24x24 dp picture with a margin of 6.
     */
    private void showSecondaryImage() {
        showPictureComponent(this.imageSwitcherB, this.lottieDataD18, this.imageDataD18, this.widgetDataD18, false, false, 24, 24, 6.0f);
    }

    /**
     * Fade-end callback: hides all three switchers, then reports to the animator through
     * checkAllAnimationDone.
     */
    private void hideAllButtons() {
        this.buttonSwitcherA.setVisibility(View.GONE);
        this.buttonSwitcherB.setVisibility(View.GONE);
        this.buttonSwitcherC.setVisibility(View.GONE);
        this.cardAnimator.checkAllAnimationDone();
    }

    /**
     * The same steps as hideAllButtons, run as the fade-end callback of the level 3-18 branch.
     */
    private void hideButtonSwitchers() {
        this.buttonSwitcherA.setVisibility(View.GONE);
        this.buttonSwitcherB.setVisibility(View.GONE);
        this.buttonSwitcherC.setVisibility(View.GONE);
        this.cardAnimator.checkAllAnimationDone();
    }

    /**
     * Shows the container and binds all three buttons. The button layout must already be inflated,
     * since the container and switchers come from it.
     */
    private void showButtons() {
        this.buttonContainer.setVisibility(View.VISIBLE);
        this.componentRenderer.bindButtonWithSizeLimits(this.buttonSwitcherA, this.firstButton, true, null, null, null, null, null);
        this.componentRenderer.bindButtonWithSizeLimits(this.buttonSwitcherB, this.secondButton, true, null, null, null, null, null);
        this.componentRenderer.bindButtonWithSizeLimits(this.buttonSwitcherC, this.thirdButton, true, null, null, null, null, null);
    }

    /**
     * Decodes raw bytes according to the format the component's URL names: WebP through
     * ImageDecoder, SVG through the SVG helper, anything else through BitmapFactory. Results reach
     * the callback through ThreadUtils2.runOnUI rather than by a direct call. Returns whether
     * decoding produced an image; null bytes or a null component return false without calling
     * back.
     */
    private boolean loadImageBytes(byte[] imgData, ImageComponent data, ImageCallback callback, CardEngine engine) {
        if (imgData != null && data != null) {
            String url = data.getValue();
            if (ViewDataUtils.isWebp(url)) {
                try {
                    Logger2.info(this.mTAG, () -> logWebpStart(imgData));
                    ImageDecoder.Source source = ImageDecoder.createSource(imgData);
                    Drawable drawable3 = ImageDecoder.decodeDrawable(source);
                    if (callback != null) {
                        ThreadUtils2.runOnUI(() -> notifyDrawable(callback, drawable3));
                    }
                    // An animated WebP is started right after decoding; a still WebP needs no
                    // start.
                    if (drawable3 instanceof AnimatedImageDrawable) {
                        Logger2.verbose(this.mTAG, () -> logWebpEnd());
                        ((AnimatedImageDrawable) drawable3).start();
                    }
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger2.warn(this.mTAG, "loadWebpWithByte Exception e :" + e);
                    // A decoding failure returns false, so loadImage goes on to register its byte
                    // listener.
                    return false;
                }
            } else if (ViewDataUtils.isSvg(url)) {
                // SVG is decoded with -1 for both sizes. The callback still runs, with null, when
                // decoding fails.
                ByteArrayInputStream inputStream = new ByteArrayInputStream(imgData);
                Drawable d = ViewDataUtils.decodeSvgDrawable(inputStream, -1.0f, -1.0f, data.getValue(), engine);
                if (callback != null) {
                    ThreadUtils2.runOnUI(() -> notifyDrawableLoaded(callback, d));
                }
                return d != null;
            } else {
                // Data that is neither WebP nor SVG goes through decodeBitmap, and on failure the
                // callback receives null.
                Bitmap bitmap = decodeBitmap(imgData);
                if (callback != null) {
                    ThreadUtils2.runOnUI(() -> notifyBitmapLoaded(callback, bitmap));
                }
                return bitmap != null;
            }
        }
        Logger2.info(this.mTAG, () -> logParseImageNull());
        return false;
    }

    /**
     * Tries a direct load first and registers a byte listener on the engine's controller only when
     * that fails. WebP bytes come from the engine source, with the always-on static image used
     * instead when the host is in always-on display and one is set. Any other format loads
     * synchronously as a bitmap.
     */
    private void loadImage(CardEngine engine, ImageComponent data, ImageCallback callback) {
        if (ViewDataUtils.isWebp(data.getValue())) {
            String url = data.getValue();
            if (engine.getHost().isAlwaysOnDisplay() && !TextUtils.isEmpty(data.getAodStaticImage())) {
                url = data.getAodStaticImage();
            }
            AssetFile msg = engine.getSource().load(url);
            if (msg != null && loadImageBytes(msg.getBytes(), data, callback, engine)) {
                return;
            }
        } else {
            Bitmap bitmap = ViewDataUtils.loadBitmap(engine, data.nodeId, data.getValue(), null, null, false);
            // The callback gets the bitmap even when it is null, and can be called again later by
            // the listener if bytes arrive, so a caller may see null first.
            if (callback != null) {
                callback.onBitmap(bitmap);
            }
            if (bitmap != null) {
                return;
            }
        }
        // The listener is keyed on the component's value, not on the always-on URL chosen above.
        engine.getController().addUleListener(data.getValue(), bytes -> handleLoadedBytes(data, callback, engine, bytes));
    }

    /**
     * Adapter for the listener lambda; its result reports whether the bytes decoded.
     */
    private boolean handleLoadedBytes(ImageComponent imageComponent, ImageCallback imageCallback, CardEngine cardEngine, byte[] bytes) {
        return loadImageBytes(bytes, imageComponent, imageCallback, cardEngine);
    }

    /**
     * Draws the older layout: the image layout with a circle image in switcher A, the title from
     * textA, the subtitle from textC, the footer row from the level 0 image without the 6-1 div
     * check, and then the circle image styling.
     */
    private void updateOldMode() {
        Logger2.detail(this.mTAG, () -> logOldMode(), "textB=" + this.textA + ", textC=" + this.textC + ", textC1=" + this.textC1);
        Logger2.verbose(this.mTAG, () -> describeImageData());
        // On first inflation switcher B is hidden; later calls only make the layout visible again,
        // with no animation.
        if (this.imageLayout == null) {
            this.imageLayout = this.imageLayoutStub.inflate();
            this.imageSwitcherA = this.imageLayout.findViewById(IdRes.imageSwitcherA);
            this.imageSwitcherB = this.imageLayout.findViewById(IdRes.imageSwitcherB);
            this.imageSwitcherB.setVisibility(View.GONE);
        } else {
            this.imageLayout.setVisibility(View.VISIBLE);
        }
        // The circle image is created once and added to switcher A at 98x66 dp, centered.
        if (this.circleImage == null) {
            this.circleImage = new CircleImageView(getContext());
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewStyleUtils.dpToPx(getContext(), 98.0f), ViewStyleUtils.dpToPx(getContext(), 66.0f));
            params.gravity = Gravity.CENTER;
            this.circleImage.setLayoutParams(params);
            this.circleImage.setAdjustViewBounds(true);
            this.imageSwitcherA.addView(this.circleImage);
        }
        this.componentRenderer.bindTextWithCallback(this.primarySwitcher, this.textA, TextStyles.titleText, this.mEngineInstance.isNightMode() ? getResources().getColor(ColorRes.nightPrimaryText, getContext().getTheme()) : 0, true, null);
        this.componentRenderer.bindTextWithCallback(this.secondarySwitcher, this.textC, TextStyles.subtitleText, ViewStyleUtils.parseColorForComponent("couiColorSecondNeutral", this.mEngineInstance), true, null);
        setFooterImage(this.imageDataA, true);
        updateCircleImage();
    }

    /**
     * Redraws the progress bar and its indicator when the data or the indicator changed, then
     * applies hidden indicators. When both indicators changed and are shown, the image one is
     * loaded rather than the lottie one. A WebP image indicator is kept in alwaysOnImageData for
     * later always-on reloads, and loading a lottie indicator clears that field.
     */
    private void setProgressData(HorizontalIconCuteProgressView progressView, ProgressComponent totalProgressComponent, ImageComponent indeterminateImageComponent, LottieComponent indeterminateLottieComponent, boolean isFirstShow) {
        if (totalProgressComponent == null) {
            Logger2.error(this.mTAG, "setProgressData: progressData is null");
        } else if (progressView == null) {
            Logger2.error(this.mTAG, "setProgressData: progressBar is null");
        } else {
            // With neither indicator component present, the indicator view is set to gone, so it
            // takes no space.
            if (indeterminateImageComponent == null && indeterminateLottieComponent == null) {
                Logger2.verbose(this.mTAG, () -> logNoIndicator());
                if (progressView.mLottie != null) {
                    progressView.mLottie.setVisibility(View.GONE);
                }
            }
            // A null indicator component is treated as unchanged. The image and lottie loaders below
            // are therefore skipped for it.
            boolean isImageDataUnchanged = indeterminateImageComponent == null || CompareHelper.isDataUnchanged(progressView.mLottie, indeterminateImageComponent, this.mEngineInstance);
            boolean isLottieDataUnchanged = indeterminateLottieComponent == null || CompareHelper.isDataUnchanged(progressView.mLottie, indeterminateLottieComponent, this.mEngineInstance);
            // The progress bar is only redrawn when one of these holds: the progress is
            // non-negative and CompareHelper reports no refresh is needed, or the image or lottie
            // comparison came back false. A missing indicator component counts as "unchanged", so on
            // its own it never forces this branch.
            if ((totalProgressComponent.getPercent() >= 0 && !CompareHelper.isAlreadyShown(progressView, totalProgressComponent)) || !isImageDataUnchanged || !isLottieDataUnchanged) {
                // The bar learns whether a shown indicator image with a non-empty value exists
                // before updateProgress draws it.
                if (indeterminateImageComponent != null && indeterminateImageComponent.isShow() && indeterminateImageComponent.getValue() != null && !indeterminateImageComponent.getValue().isEmpty()) {
                    progressView.setIsIndicatorImageExist(true);
                } else {
                    progressView.setIsIndicatorImageExist(false);
                }
                // Both colours are resolved with the current night-mode flag, and the percent is
                // truncated to an int.
                progressView.updateProgress(totalProgressComponent.getStep(), totalProgressComponent.getCurrentStep(), (int) totalProgressComponent.getPercent(),
                        ViewStyleUtils.parseColorWithContext(totalProgressComponent.getColor(), getContext(), mEngineInstance.isNightMode()),
                        ViewStyleUtils.parseColorWithContext(totalProgressComponent.getBgColor(), getContext(), mEngineInstance.isNightMode()),
                        totalProgressComponent.getTextUnselectedColor(), totalProgressComponent.getTextColor(), totalProgressComponent.getHaloColor(), isFirstShow, totalProgressComponent.getNodeLabels());
                if (indeterminateImageComponent != null && indeterminateImageComponent.isShow() && !isImageDataUnchanged) {
                    this.alwaysOnImageData = ViewDataUtils.isWebp(indeterminateImageComponent.getValue()) ? indeterminateImageComponent : null;
                    Logger2.info(this.mTAG, () -> logSetImage());
                    loadImage(this.mEngineInstance, indeterminateImageComponent, new ImageCallback() {
                        @Override
                        public void onDrawable(Drawable drawable) {
                            progressView.setDrawableIcon(drawable, indeterminateImageComponent);
                        }

                        @Override
                        public void onBitmap(Bitmap bitmap) {
                            progressView.setBitmapIcon(bitmap, indeterminateImageComponent);
                        }
                    });
                } else if (indeterminateLottieComponent != null && indeterminateLottieComponent.isShow() && !isLottieDataUnchanged) {
                    this.alwaysOnImageData = null;
                    Logger2.info(this.mTAG, () -> logSetLottie());
                    // Only lottie values ending in .json are loaded; any other value leaves the
                    // indicator as it was.
                    if (!TextUtils.isEmpty(indeterminateLottieComponent.getValue()) && indeterminateLottieComponent.getValue().endsWith(".json")) {
                        progressView.setLottieIcon(this.mEngineInstance, indeterminateLottieComponent, this.newMode);
                    }
                }
                // Tags the bar with this progress data, which the next isAlreadyShown call is
                // given along with the bar.
                CompareHelper.applyComponentTags(progressView, totalProgressComponent);
            }
            // A hidden indicator is made invisible rather than gone, and its component is tagged
            // on the indicator view, the same view the unchanged checks above read.
            if (indeterminateImageComponent != null && !indeterminateImageComponent.isShow()) {
                progressView.mLottie.setVisibility(View.INVISIBLE);
                CompareHelper.applyComponentTags(progressView.mLottie, indeterminateImageComponent);
            } else if (indeterminateLottieComponent != null && !indeterminateLottieComponent.isShow()) {
                progressView.mLottie.setVisibility(View.INVISIBLE);
                CompareHelper.applyComponentTags(progressView.mLottie, indeterminateLottieComponent);
            }
        }
    }

    /**
     * Styles the circle image from the engine's theme string: 0.8 alpha at night and 1.0
     * otherwise, width and height from theme-keyed dimensions, and a background resource when one
     * resolves. An empty theme stops before any change. When resolveColorFallback returns
     * Integer.MAX_VALUE, no background is set and the old one stays.
     */
    private void updateCircleImage() {
        if (this.mEngineInstance != null && this.circleImage != null) {
            String domain = this.mEngineInstance.getTheme();
            if (TextUtils.isEmpty(domain)) {
                Logger2.error(this.mTAG, "UNEXPECTED: domain is null");
                return;
            }
            Logger2.info(this.mTAG, () -> describeDomain(domain));
            if (this.mEngineInstance.isNightMode()) {
                this.circleImage.setAlpha(0.8f);
            } else {
                this.circleImage.setAlpha(1.0f);
            }
            ViewGroup.LayoutParams params = this.circleImage.getLayoutParams();
            params.width = ViewDataUtils.getAltTypedDimen(this.appContext, domain);
            params.height = ViewDataUtils.getTypedDimen(this.appContext, domain);
            this.circleImage.setLayoutParams(params);
            int modelResId = ViewStyleUtils.resolveColorFallback(domain);
            Logger2.info(this.mTAG, () -> describeModelId(modelResId));
            if (modelResId != Integer.MAX_VALUE) {
                this.circleImage.setBackgroundResource(modelResId);
                return;
            }
            return;
        }
        Logger2.error(this.mTAG, "UNEXPECTED: mEngineInstance or mLottieAnimationView is null");
    }

    /**
     * The central visibility change for inflated regions and images. After first load it animates
     * the view to the target visibility. On first load it applies the visibility at once, after
     * clearing a TextView's text or giving a ButtonView its button data. A null view only logs.
     */
    private void setViewState(View targetView, Component model, int visibilityState) {
        if (targetView == null) {
            Logger2.error(this.mTAG, "UNEXPECTED: view == null");
            return;
        }
        if (TextUtils.isEmpty("normal")) {
            Logger2.error(this.mTAG, "UNEXPECTED: transformType == null");
        } else if (!this.newMode) {
            this.cardAnimator.doAnimationFromType(targetView, this.mEngineInstance, visibilityState, "normal", model);
        } else {
            if (targetView instanceof TextView) {
                ((TextView) targetView).setText("");
            } else if (targetView instanceof ButtonView && model != null) {
                ((ButtonView) targetView).setButtonDataList((ButtonComponent) model);
            }
            targetView.setVisibility(visibilityState);
        }
    }

    private boolean isComponentShown(Component component) {
        return component != null && component.isShow();
    }

    /**
     * A visibility change with no component, so any animation runs with a null model.
     */
    private void setViewVisibility(View view, int visibility) {
        setViewState(view, null, visibility);
    }

    private String describeImageData() {
        return "imageDataA=" + this.imageDataA + ", imageDataA1=" + this.imageDataA1;
    }

    /**
     * Walks every entry by index and stores each component in the field for its level and type. A
     * known level with an unexpected type is ignored, and an entry with an empty level or type
     * only logs. Text components are rebuilt through buildTextSpan before they are stored.
     * Example: a shown 3-3 image followed by a shown 3-3 lottie leaves only the lottie shown,
     * since each shown variant hides the other two.
     */
    private void parseLevelData(SparseArray<Component> dataList) {
        for (int index = 0; index < dataList.size(); index++) {
            Component component = dataList.get(dataList.keyAt(index));
            String levelKey = component.getLevel();
            String typeKey = component.getType();
            if (!TextUtils.isEmpty(levelKey) && !TextUtils.isEmpty(typeKey)) {
                Logger2.debug(this.mTAG, () -> describeLevel(levelKey, typeKey), "TemplateViewPhoneGeneral");
                switch (levelKey) {
                    // Two level strings map to the same top div.
                    case "F":
                    case "5:":
                        if (typeKey.equals("div")) {
                            this.topDiv = (DivComponent) component;
                        }
                        break;
                    case "0:":
                        if (typeKey.equals("image")) {
                            this.imageDataA = (ImageComponent) component;
                        }
                        break;
                    case "1:":
                        if (typeKey.equals("text")) {
                            this.textA = ViewStyleUtils.buildTextSpan(component, typeKey);
                        }
                        break;
                    case "2:":
                        if (typeKey.equals("text")) {
                            this.textC = ViewStyleUtils.buildTextSpan(component, typeKey);
                        }
                        break;
                    case "0-1:":
                        if (typeKey.equals("image") && CompareHelper.shouldSkipUpdate(this.imageDataA1, component)) {
                            this.imageDataA1 = (ImageComponent) component;
                        }
                        break;
                    case "1-1:":
                        if (typeKey.equals("text")) {
                            this.textB1 = ViewStyleUtils.buildTextSpan(component, typeKey);
                        }
                        break;
                    case "2-1:":
                        if (typeKey.equals("text")) {
                            this.textC1 = ViewStyleUtils.buildTextSpan(component, typeKey);
                        }
                        break;
                    case "2-2:":
                        if (typeKey.equals("text")) {
                            this.textC2 = ViewStyleUtils.buildTextSpan(component, typeKey);
                        }
                        break;
                    case "2-3:":
                        if (typeKey.equals("text")) {
                            this.textC3 = ViewStyleUtils.buildTextSpan(component, typeKey);
                        }
                        break;
                    case "2-4:":
                        if (typeKey.equals("text")) {
                            this.textC4 = ViewStyleUtils.buildTextSpan(component, typeKey);
                        }
                        break;
                    case "3-1:":
                        if (typeKey.equals("widget")) {
                            this.widgetDataD1 = (WidgetComponent) component;
                            setLevelDLastComponentShow(this.widgetDataD1);
                        } else if (typeKey.equals("image")) {
                            this.imageDataD1 = (ImageComponent) component;
                            setLevelDLastComponentShow(this.imageDataD1);
                        } else if (typeKey.equals("lottie")) {
                            this.lottieDataD1 = (LottieComponent) component;
                            setLevelDLastComponentShow(this.lottieDataD1);
                        }
                        break;
                    case "3-2:":
                        if (typeKey.equals("image")) {
                            this.imageDataD2 = (ImageComponent) component;
                        }
                        break;
                    case "3-3:":
                        if (typeKey.equals("widget")) {
                            this.widgetDataD3 = (WidgetComponent) component;
                            setLevelALastComponentShow(this.widgetDataD3);
                        } else if (typeKey.equals("image")) {
                            this.imageDataD3 = (ImageComponent) component;
                            setLevelALastComponentShow(this.imageDataD3);
                        } else if (typeKey.equals("lottie")) {
                            this.lottieDataD3 = (LottieComponent) component;
                            setLevelALastComponentShow(this.lottieDataD3);
                        }
                        break;
                    case "3-4:":
                        if (typeKey.equals("progress")) {
                            this.progressData = (ProgressComponent) component;
                        }
                        break;
                    case "3-5:":
                        if (typeKey.equals("image")) {
                            this.imageDataD5 = (ImageComponent) component;
                        } else if (typeKey.equals("lottie")) {
                            this.lottieDataD5 = (LottieComponent) component;
                        }
                        break;
                    case "4-1:":
                        if (typeKey.equals("button")) {
                            this.firstButton = (ButtonComponent) component;
                        }
                        break;
                    case "4-2:":
                        if (typeKey.equals("button")) {
                            this.secondButton = (ButtonComponent) component;
                        }
                        break;
                    case "4-3:":
                        if (typeKey.equals("button")) {
                            this.thirdButton = (ButtonComponent) component;
                        }
                        break;
                    case "6-1:":
                        if (typeKey.equals("div")) {
                            this.firstDiv = (DivComponent) component;
                        }
                        break;
                    case "6-2:":
                        // Stored whatever its type, since only its shown flag is read.
                        this.footerComponent = component;
                        break;
                    case "6-3:":
                        if (typeKey.equals("div")) {
                            this.thirdDiv = (DivComponent) component;
                        }
                        break;
                    case "3-18:":
                        if (typeKey.equals("widget")) {
                            this.widgetDataD18 = (WidgetComponent) component;
                            setLevelD18LastComponentShow(this.widgetDataD18);
                        } else if (typeKey.equals("image")) {
                            this.imageDataD18 = (ImageComponent) component;
                            setLevelD18LastComponentShow(this.imageDataD18);
                        } else if (typeKey.equals("lottie")) {
                            this.lottieDataD18 = (LottieComponent) component;
                            setLevelD18LastComponentShow(this.lottieDataD18);
                        }
                        break;
                    default:
                        break;
                }
            } else {
                Logger2.error(this.mTAG, "level or type is empty");
            }
        }
    }

    /**
     * Keeps at most one level 3-3 variant shown: when the given component is shown, the other two
     * stored variants are marked not shown. A null or hidden component changes nothing and only
     * logs.
     */
    private void setLevelALastComponentShow(Component component) {
        if (component == null || !component.isShow()) {
            Logger2.debug(this.mTAG, () -> logAlwaysOnReturn(), "TemplateViewPhoneGeneral");
        } else if (component instanceof WidgetComponent) {
            if (this.lottieDataD3 != null) {
                this.lottieDataD3.setShown(false);
            }
            if (this.imageDataD3 != null) {
                this.imageDataD3.setShown(false);
            }
        } else if (component instanceof ImageComponent) {
            if (this.lottieDataD3 != null) {
                this.lottieDataD3.setShown(false);
            }
            if (this.widgetDataD3 != null) {
                this.widgetDataD3.setShown(false);
            }
        } else if (component instanceof LottieComponent) {
            if (this.widgetDataD3 != null) {
                this.widgetDataD3.setShown(false);
            }
            if (this.imageDataD3 != null) {
                this.imageDataD3.setShown(false);
            }
        }
    }

    /**
     * The same rule for level 3-18, logging a warning for a null or hidden component.
     */
    private void setLevelD18LastComponentShow(Component component) {
        if (component == null || !component.isShow()) {
            Logger2.warn(this.mTAG, "UNEXPECTED: component D18 == null or component.getShown() = false");
        } else if (component instanceof WidgetComponent) {
            if (this.lottieDataD18 != null) {
                this.lottieDataD18.setShown(false);
            }
            if (this.imageDataD18 != null) {
                this.imageDataD18.setShown(false);
            }
        } else if (component instanceof ImageComponent) {
            if (this.lottieDataD18 != null) {
                this.lottieDataD18.setShown(false);
            }
            if (this.widgetDataD18 != null) {
                this.widgetDataD18.setShown(false);
            }
        } else if (component instanceof LottieComponent) {
            if (this.widgetDataD18 != null) {
                this.widgetDataD18.setShown(false);
            }
            if (this.imageDataD18 != null) {
                this.imageDataD18.setShown(false);
            }
        }
    }

    /**
     * The same rule for level 3-1.
     */
    private void setLevelDLastComponentShow(Component component) {
        if (component == null || !component.isShow()) {
            Logger2.debug(this.mTAG, () -> logDLastReturn(), "TemplateViewPhoneGeneral");
        } else if (component instanceof WidgetComponent) {
            if (this.lottieDataD1 != null) {
                this.lottieDataD1.setShown(false);
            }
            if (this.imageDataD1 != null) {
                this.imageDataD1.setShown(false);
            }
        } else if (component instanceof ImageComponent) {
            if (this.lottieDataD1 != null) {
                this.lottieDataD1.setShown(false);
            }
            if (this.widgetDataD1 != null) {
                this.widgetDataD1.setShown(false);
            }
        } else if (component instanceof LottieComponent) {
            if (this.widgetDataD1 != null) {
                this.widgetDataD1.setShown(false);
            }
            if (this.imageDataD1 != null) {
                this.imageDataD1.setShown(false);
            }
        }
    }

    /**
     * Binds a picture slot from whichever of its three variants is shown. mareng is the margin;
     * when pictureRevert is set it is replaced by half the width, using integer division. A shown
     * level 3-3 image gets its width from the bitmap's aspect ratio, kept between the height and
     * 98. Example: height 66 and a 200x100 bitmap give 132, lowered to 98; a 50x100 bitmap gives
     * 33, raised to 66.
     */
    private void showPictureComponent(FadeViewSwitcher textViewSwitcher, LottieComponent lottieComponent, ImageComponent imageComponent, WidgetComponent widgetComponent, boolean revert, boolean pictureRevert, int pictureWidth, int pictureHeight, float mareng) {
        float mareng_text = mareng;
        PictureData pictureData = new PictureData();
        pictureData.setImageData(imageComponent);
        pictureData.setLottieData(lottieComponent);
        pictureData.setWidgetData(widgetComponent);
        if (pictureRevert) {
            // The half-width margin uses the width as passed in, before the bitmap adjustment
            // below.
            mareng_text = pictureWidth / 2;
        }
        PictureComponent pictureComponent;
        if (imageComponent != null && imageComponent.isShow() && TextUtils.equals(imageComponent.getLevel(), "3-3:")) {
            Bitmap bitmap = ViewDataUtils.getBitmapWithCallback(this.mEngineInstance, imageComponent.nodeId, imageComponent.getValue(), null, null);
            if (bitmap != null) {
                pictureWidth = pictureHeight * bitmap.getWidth() / bitmap.getHeight();
                if (pictureWidth < pictureHeight) {
                    pictureWidth = pictureHeight;
                } else if (pictureWidth > 98) {
                    pictureWidth = 98;
                }
            }
            // FIT_CENTER fits the bitmap inside the computed box.
            pictureComponent = this.componentRenderer.createScaledComponent(textViewSwitcher, pictureWidth, pictureHeight, mareng_text, ImageView.ScaleType.FIT_CENTER, revert);
        } else if (lottieComponent != null && lottieComponent.isShow() && TextUtils.equals(lottieComponent.getLevel(), "3-3:")) {
            // A shown level 3-3 lottie gets a component built from height, margin, height and
            // width, in that argument order.
            pictureComponent = this.componentRenderer.createPictureComponent(textViewSwitcher, pictureHeight, mareng_text, pictureHeight, pictureWidth);
        } else {
            // Every other case, including pictures at any other level, uses a fixed-size
            // component.
            pictureComponent = this.componentRenderer.createFixedComponent(textViewSwitcher, pictureWidth, pictureHeight, mareng_text, revert);
        }
        Logger2.verbose("pictureComponent", () -> describePicture(pictureComponent));
        this.componentRenderer.bindPictureInfo(pictureData, pictureComponent, true);
    }

    /**
     * Chooses the subtitle. With only textC2 or only textC3 shown, that one is returned; with
     * neither, null. With both shown, the result is a clone of textC2 holding both texts joined by
     * a middle dot. Example: textC2 formatted as 5 min and textC3 with the raw value 2 km give 5
     * min · 2 km as span text.
     */
    private TextComponent getTextC2C3() {
        StringBuilder buffer = new StringBuilder();
        if ((this.textC2 != null && this.textC2.isShow()) && (this.textC3 == null || !this.textC3.isShow())) {
            return this.textC2;
        }
        if ((this.textC3 != null && this.textC3.isShow()) && (this.textC2 == null || !this.textC2.isShow())) {
            return this.textC3;
        }
        if ((this.textC2 == null || !this.textC2.isShow()) || (this.textC3 == null || !this.textC3.isShow())) {
            return null;
        }
        TextComponent finalTextC = null;
        try {
            finalTextC = (TextComponent) this.textC2.clone();
            // Formatted text is preferred over the raw value on each side. If textC3 is empty on
            // both, the clone keeps the text of textC2.
            if (!TextUtils.isEmpty(this.textC2.getCharSequence())) {
                if (!TextUtils.isEmpty(this.textC3.getCharSequence())) {
                    buffer.append(this.textC2.getCharSequence());
                    buffer.append(" · ");
                    buffer.append(this.textC3.getCharSequence());
                } else if (!TextUtils.isEmpty(this.textC3.getValue())) {
                    buffer.append(this.textC2.getCharSequence());
                    buffer.append(" · ");
                    buffer.append(this.textC3.getValue());
                }
                if (buffer.length() > 0) {
                    finalTextC.setSpanText(buffer, buffer.toString());
                }
            } else if (TextUtils.isEmpty(this.textC2.getValue())) {
                finalTextC = this.textC3;
            } else if (!TextUtils.isEmpty(this.textC3.getCharSequence())) {
                buffer.append(this.textC2.getValue());
                buffer.append(" · ");
                buffer.append(this.textC3.getCharSequence());
                finalTextC.setSpanText(buffer, buffer.toString());
            } else if (!TextUtils.isEmpty(this.textC3.getValue())) {
                buffer.append(this.textC2.getValue());
                buffer.append(" · ");
                buffer.append(this.textC3.getValue());
                finalTextC.setValue(buffer.toString());
            }
            return finalTextC;
        } catch (CloneNotSupportedException e) {
            Logger2.error(this.mTAG, "textC2 CloneNotSupportedException");
            return null;
        }
    }

    /**
     * Returns null for null bytes, undecodable bytes or a decoder exception; callers treat null as
     * failure.
     */
    private Bitmap decodeBitmap(byte[] imgData) {
        if (imgData == null) {
            Logger2.error(this.mTAG, "setImageViewByData: img bytes or view is null");
        } else {
            try {
                Logger2.verbose(this.mTAG, () -> describeImageBytes(imgData));
                Bitmap bitmap = BitmapFactory.decodeByteArray(imgData, 0, imgData.length);
                if (bitmap != null) {
                    return bitmap;
                }
            } catch (Exception e) {
                Logger2.error(this.mTAG, "setImageViewByData exception: " + e);
            }
        }
        return null;
    }

    /**
     * Sets an image view from its component. On first load, or for a resource URI, the image is
     * set directly through ViewDataUtils. Otherwise an image CompareHelper reports as already
     * shown is left alone. A changed image with a source goes through setViewState with visibility
     * 0, View.VISIBLE, so it animates in. A null component hides the view.
     */
    private void setImageData(ImageView imageView, ImageComponent imageComponent, float size, float radius) {
        if (imageView == null) {
            Logger2.error(this.mTAG, "UNEXPECTED: setImageData -> imageView is null");
        } else if (imageComponent != null) {
            // A content description also makes the view focusable for accessibility.
            if (!TextUtils.isEmpty(imageComponent.getContentDescription())) {
                imageView.setContentDescription(imageComponent.getContentDescription());
                imageView.setFocusable(true);
            }
            // A hidden component makes the view gone, but the branch below still sets the image.
            if (!imageComponent.isShow()) {
                setViewVisibility(imageView, View.GONE);
            }
            if (this.newMode || ViewDataUtils.isResourceUri(imageComponent.getValue())) {
                ViewDataUtils.setImageByData(getContext(), this.mEngineInstance, imageView, imageComponent, size, radius);
            } else if (CompareHelper.isAlreadyShown(imageView, imageComponent)) {
                Logger2.error(this.mTAG, "UNEXPECTED: image value not change --> level: " + imageComponent.getLevel());
            } else if (ViewDataUtils.hasImageSource(imageComponent)) {
                setViewState(imageView, imageComponent, 0);
            }
        } else {
            imageView.setVisibility(View.GONE);
        }
    }

    /**
     * Callback for the footer label: fixes the text size at 14 dp and returns null as the Kotlin
     * Unit result.
     */
    private Unit applyTextSize(MarqueeEffectTextView marqueeEffectTextView) {
        marqueeEffectTextView.getTextView().setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.0f);
        return null;
    }

    /**
     * Callback for the badge text: an InputFilter.LengthFilter of 4 limits it to four characters.
     */
    private static Unit applyLengthFilter(MarqueeEffectTextView marqueeEffectTextView) {
        marqueeEffectTextView.getTextView().setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
        return null;
    }

    private static String logNoIndicator() {
        return "setProgressData: no indicator component.";
    }

    private static String logAttachEngine() {
        return "attachEngine";
    }

    private static String logParseImageNull() {
        return "parseImageData data or image is null";
    }

    private static String logNewMode() {
        return "initNewModeData";
    }

    private static String logOldMode() {
        return "initOldModeData";
    }

    private String describeUpdate() {
        return "updateData blockViewUpdate: " + this.blockUpdate + ", data";
    }

    private String describeRun(boolean block) {
        return "run : blockViewUpdate=" + block + " local blockViewUpdate=" + this.blockUpdate;
    }

    private static String logG2Gone() {
        return "G2 layout gone";
    }

    private static String logG1Gone() {
        return "G1 layout gone";
    }

    private static String logShowTypeD3() {
        return "TemplateViewPhoneGeneral: SHOW_TYPE_D3";
    }

    private static String logShowTypeD3Alt() {
        return "TemplateViewPhoneGeneral: SHOW_TYPE_D3";
    }

    private static String logG3Gone() {
        return "G3 layout gone";
    }

    private static String logFooterCross() {
        return "adjustFooterLayoutAsCross";
    }

    private static String logFooterEnd() {
        return "adjustFooterLayoutAsEnd";
    }

    private static String logFooterSpace() {
        return "adjustFooterLayoutAsSpace";
    }

    private static String logFooterStart() {
        return "adjustFooterLayoutAsStart";
    }

    private static String logShowTypeD18() {
        return "TemplateViewPhoneGeneral: SHOW_TYPE_D18";
    }

    private static String logShowTypeD18Alt() {
        return "TemplateViewPhoneGeneral: SHOW_TYPE_D18";
    }

    private static String logShowTypeE1() {
        return "TemplateViewPhoneGeneral: SHOW_TYPE_E1";
    }

    private static String logHideImageShowButton() {
        return "hide mImageLayout, show mButtonLayout";
    }

    private static String logDefaultType() {
        return "TemplateViewPhoneGeneral: SHOW_TYPE_DEFAULT";
    }

    private static String logHideButtonsShowImage() {
        return "hide mButtonLayout, show mImageLayout";
    }

    private static String logHideButtonsShowImageAlt() {
        return "hide mButtonLayout, show mImageLayout";
    }

    private static String logSetImage() {
        return "setProgressData, setImageData.";
    }

    private static String logSetLottie() {
        return "setProgressData, setLottieData.";
    }

    private static String logProgressFirstShow(boolean isProgressFirstShow) {
        return "Is progress bar first show: " + isProgressFirstShow;
    }

    private static String describeLevel(String levelKey, String typeKey) {
        return "level: " + levelKey + ", type: " + typeKey;
    }

    /**
     * Logs only the byte count, not the content.
     */
    private static String logWebpStart(byte[] bArr) {
        return "start loadwebp with byte data:" + bArr.length;
    }

    private static String logWebpEnd() {
        return "end load webp drawable is  AnimatedImageDrawable";
    }

    private static String describeImageBytes(byte[] bArr) {
        return "setImageViewByData, start load other image, imgSize: " + bArr.length;
    }

    private static String describeDomain(String domain) {
        return "domain:" + domain;
    }

    private static String describeModelId(int modelResId) {
        return "modelResId:" + modelResId;
    }

    private String describeTopLayout() {
        return "topLayout: " + this.layoutType;
    }

    private static String logDLastReturn() {
        return "setLevelDLastComponentShow return";
    }

    private static String logAlwaysOnReturn() {
        return "setLevelALastComponentShow return";
    }

    /**
     * Logs the picture component's height.
     */
    private static String describePicture(PictureComponent component) {
        return "pictureComponent = " + component.getHeight();
    }

    /**
     * Static accessors the anonymous callbacks in setAlwaysOnDisplayMode use to read the field
     * values when a result arrives.
     */
    static HorizontalIconCuteProgressView getProgressView(GeneralTemplateView view) {
        return view.progressView;
    }

    static ImageComponent getAlwaysOnImageData(GeneralTemplateView view) {
        return view.alwaysOnImageData;
    }

    /**
     * This helper and the two below run on the UI thread through ThreadUtils2.runOnUI and forward
     * a decoded result to the callback.
     */
    private static void notifyDrawable(ImageCallback imageCallback, Drawable drawable) {
        imageCallback.onDrawable(drawable);
    }

    private static void notifyDrawableLoaded(ImageCallback imageCallback, Drawable drawable) {
        imageCallback.onDrawable(drawable);
    }

    private static void notifyBitmapLoaded(ImageCallback imageCallback, Bitmap bitmap) {
        imageCallback.onBitmap(bitmap);
    }

    /**
     * Receives a decoded image: onDrawable for WebP and SVG, and onBitmap for other formats and
     * for the synchronous bitmap load.
     */
    private interface ImageCallback {
        void onDrawable(Drawable drawable);

        void onBitmap(Bitmap bitmap);
    }
}
