/*
 * Renders a card whose engine reports template type "general" from a sparse array of components.
 * updateData sorts the components by id into title, message, name, leading icon and one trailing
 * item, then binds each to a view from a single inflated layout. attachEngine must come first,
 * because updateData returns early without an engine and binding reads theme, night mode and card
 * data from it. A simple flag read from the first component decides the binding style. When it is
 * set, values are written straight to the views; otherwise they are compared with string tags
 * stored on each view and shown through the shared CardAnimHelper. setMaxWidth rescales fixed
 * sizes by the ratio of the new width to a 348dp reference width.
 */
package app.widget.card;

import app.card.IdRes;

import app.display.CompareHelper;
import app.display.ViewDataUtils;
import app.display.LottieUtils;

import app.animation.CardAnimHelper;
import app.animation.CardAnimEndListener;

import app.card.CardEngine;
import app.card.DrawableRes;
import app.card.EngineCallback;
import app.card.LayoutRes;
import app.card.Logger2;
import app.card.ViewStyleUtils;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.oplus.ule.lite.components.Component;
import com.oplus.ule.lite.components.ImageComponent;
import com.oplus.ule.lite.components.LottieComponent;
import com.oplus.ule.lite.components.TextComponent;
import com.oplus.ule.lite.components.WidgetComponent;
import com.oplus.ule.lite.customview.LiteWidgetTemplateView;

/**
 * Receives data, size and animation hooks from the engine through EngineCallback;
 * notifyCanStartAnimation, setMaxHeight, setScreenLocked, setSecondaryScreenCapsuleDarkMode and
 * setWidgetColor do nothing in this view.
 */
public class GeneralCardView extends FrameLayout implements EngineCallback {
    private final LottieAnimationView lottieView;
    /**
     * The id constructor appends the card id to this prefix, so log lines from different cards
     * carry different tags.
     */
    private String logTag = "TemplateGeneralCarView";
    private RelativeLayout contentLayout;
    private final LinearLayout startContainer;
    private final LinearLayout widgetContainer;
    private final ImageView primaryImageView;
    private ImageView secondaryImageView;
    private final TextView nameView;
    private TextView titleView;
    private TextView messageView;
    private final View backgroundView;
    private final LinearLayout actionContainer;
    private LinearLayout textContainer;
    private CardEngine engine;
    private TextComponent titleData;
    private TextComponent messageData;
    private TextComponent nameData;
    private ImageComponent cardImage;
    private WidgetComponent widgetData;
    private ImageComponent imageData;
    private LottieComponent lottieData;
    private LiteWidgetTemplateView widgetTemplateView;
    /**
     * Starts true and is overwritten by each updateData that gets past its early return; every
     * bind method reads it to choose between direct writes and compared, animated writes.
     */
    private boolean isSimpleMode = true;
    /**
     * Ratio of the current max width to 348dp in pixels, for example 522px over 696px (density 2)
     * gives 0.75; it stays 1 until setMaxWidth receives a different width.
     */
    private float scale = 1f;
    /**
     * Field initializers run after the super constructor, so getContext() is already valid here;
     * starting at the 348dp reference means a setMaxWidth call with that same width returns early
     * and leaves scale at 1.
     */
    public int maxWidth = ViewStyleUtils.dpToPx(getContext(), 348f);
    /**
     * One helper serves every animated bind in this class and the widget view created in
     * updateData, and it is the object setOnCardAnimEndListener hands back.
     */
    private CardAnimHelper commonAnimation;
    /**
     * Stored card id.
     */
    private long cardId;

    /**
     * Delegates to the attribute constructor, which inflates and looks up the views, then stores
     * the id; a view built only through the XML constructor keeps cardId at 0 and the plain log
     * tag.
     */
    public GeneralCardView(Context context, long id) {
        this(context, null);
        cardId = id;
        logTag = logTag + cardId;
    }

    public GeneralCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflates with this FrameLayout as root, so the findViewById calls below search the
        // inflated children; each lookup depends on this step coming first.
        LayoutInflater.from(context).inflate(LayoutRes.card_template_general, this);
        contentLayout = findViewById(IdRes.content_layout);
        startContainer = findViewById(IdRes.start_container);
        titleView = findViewById(IdRes.title_text);
        messageView = findViewById(IdRes.message_text);
        secondaryImageView = findViewById(IdRes.secondary_image);
        textContainer = findViewById(IdRes.text_container);
        primaryImageView = findViewById(IdRes.primary_image);
        nameView = findViewById(IdRes.name_text);
        backgroundView = findViewById(IdRes.background_view);
        actionContainer = findViewById(IdRes.action_container);
        widgetContainer = findViewById(IdRes.widget_container);
        lottieView = findViewById(IdRes.lottie_view);
        commonAnimation = new CardAnimHelper(context);
    }

    private String describeLottieData() {
        return "lottieDataD=" + lottieData;
    }

    private String describeLayoutDirection() {
        return "getLayoutDirection" + contentLayout.getLayoutDirection() + getContext().getResources().getConfiguration().getLayoutDirection();
    }

    private static String describeBackgroundRes(int backgroundResId) {
        return "backgroundResId:" + backgroundResId;
    }

    /**
     * The cast requires backgroundView to sit in a RelativeLayout, and the size is copied from
     * contentLayout at call time; if contentLayout has not been laid out yet, getWidth and
     * getHeight return 0.
     */
    private void applyBackground(int backgroundResId) {
        backgroundView.setBackgroundResource(backgroundResId);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) backgroundView.getLayoutParams();
        layoutParams.width = contentLayout.getWidth();
        layoutParams.height = contentLayout.getHeight();
        backgroundView.setLayoutParams(layoutParams);
        backgroundView.setVisibility(View.VISIBLE);
    }

    private static String describeDomain(String theme) {
        return "domain:" + theme;
    }

    private static String describeMaxWidth(int maxWidth) {
        return "maxWidth = " + maxWidth;
    }

    private String describeScale() {
        return "scaleX = " + scale;
    }

    private static String describeUpdateData() {
        return "updateData";
    }

    private String describeLayoutDirections() {
        return "view getLayoutDirection" + contentLayout.getLayoutDirection() + "context getLayoutDirection" + getContext().getResources().getConfiguration().getLayoutDirection();
    }

    /**
     * Picks the day or night background from the engine; an empty theme returns with no change and
     * no log, while a missing engine or secondary image view only logs an error.
     */
    private void applyEngineData() {
        if (engine == null || secondaryImageView == null) {
            Logger2.error(logTag, "engineInstance or model is null");
        } else {
            String theme = engine.getTheme();
            if (TextUtils.isEmpty(theme)) {
                return;
            }
            Logger2.debug(logTag, () -> {
                return describeDomain(theme);
            });
            // For example, an engine reporting night mode selects bg_general_night, otherwise
            // bg_general_day.
            int backgroundResId = engine.isNightMode() ? DrawableRes.bg_general_night : DrawableRes.bg_general_day;
            Logger2.debug(logTag, () -> {
                return describeBackgroundRes(backgroundResId);
            });
            // Posted rather than applied at once, so the content layout size is read on a later
            // pass of the UI thread instead of inside attachEngine.
            backgroundView.post(() -> {
                applyBackground(backgroundResId);
            });
        }
    }

    /**
     * Char sequence takes priority over the plain value. In simple mode text is set at once and
     * both compare and brief tags are written; otherwise nothing happens when isDataUnchanged is
     * true, and a text change is animated.
     */
    private void bindText(TextView textView, TextComponent addTextData) {
        // A null view or null data only logs; the view keeps its previous text and tags.
        if (textView == null || addTextData == null) {
            Logger2.error(logTag, "textView or textData is null");
        } else if (!TextUtils.isEmpty(addTextData.getCharSequence())) {
            if (isSimpleMode) {
                textView.setText(addTextData.getCharSequence());
                CompareHelper.setStringTag(textView, IdRes.tag_compare_key, addTextData.describeFull());
                CompareHelper.setStringTag(textView, IdRes.tag_brief_key, addTextData.describeBrief());
            } else if (!CompareHelper.isDataUnchanged(textView, addTextData, engine)) {
                // A text change goes through the animation helper with the component's transform
                // effect; otherwise only other fields differ and the text is written directly
                // without animation.
                if (CompareHelper.isTextChanged(textView, addTextData)) {
                    commonAnimation.setTextAnimType(textView, 0, addTextData.getTransformEffect(), addTextData.getCharSequence());
                } else {
                    textView.setText(addTextData.getCharSequence());
                }
                // In the compared path only the compare tag is refreshed, and the brief tag keeps
                // the value written by the last simple-mode bind.
                CompareHelper.setStringTag(textView, IdRes.tag_compare_key, addTextData.describeFull());
            }
        } else if (!TextUtils.isEmpty(addTextData.getValue())) {
            if (isSimpleMode) {
                textView.setText(addTextData.getValue());
                if (addTextData.getTextColor() != 0) {
                    textView.setTextColor(addTextData.getTextColor());
                }
                CompareHelper.setStringTag(textView, IdRes.tag_compare_key, addTextData.describeFull());
                CompareHelper.setStringTag(textView, IdRes.tag_brief_key, addTextData.describeBrief());
            } else if (!CompareHelper.isDataUnchanged(textView, addTextData, engine)) {
                // With unchanged text the view is not rewritten here, so only the colour and
                // compare tag can change.
                if (CompareHelper.isTextChanged(textView, addTextData)) {
                    commonAnimation.setTextAnimType(textView, 0, addTextData.getTransformEffect(), addTextData.getValue());
                }
                if (addTextData.getTextColor() != 0) {
                    textView.setTextColor(addTextData.getTextColor());
                }
                CompareHelper.setStringTag(textView, IdRes.tag_compare_key, addTextData.describeFull());
            }
        }
    }

    /**
     * Unlike bindText, this also controls visibility: the message shows only for non-null, visible
     * data with a non-empty value or char sequence, and any other case hides the view.
     */
    private void bindMessage(TextView textView, TextComponent addTextData) {
        if (textView == null) {
            Logger2.error(logTag, "textView is null");
        } else if (addTextData != null && addTextData.isVisible() && (!TextUtils.isEmpty(addTextData.getValue()) || !TextUtils.isEmpty(addTextData.getCharSequence()))) {
            if (!TextUtils.isEmpty(addTextData.getCharSequence())) {
                if (isSimpleMode) {
                    textView.setText(addTextData.getCharSequence());
                    textView.setVisibility(View.VISIBLE);
                    CompareHelper.setStringTag(textView, IdRes.tag_compare_key, addTextData.describeFull());
                    CompareHelper.setStringTag(textView, IdRes.tag_brief_key, addTextData.describeBrief());
                } else if (!CompareHelper.isDataUnchanged(textView, addTextData, engine)) {
                    // The animated branch sets no visibility here; only the unchanged-text branch
                    // forces the view visible.
                    if (CompareHelper.isTextChanged(textView, addTextData)) {
                        commonAnimation.setTextAnimType(textView, 0, addTextData.getTransformEffect(), addTextData.getCharSequence());
                    } else {
                        textView.setText(addTextData.getCharSequence());
                        textView.setVisibility(View.VISIBLE);
                    }
                    CompareHelper.setStringTag(textView, IdRes.tag_compare_key, addTextData.describeFull());
                }
            } else if (!TextUtils.isEmpty(addTextData.getValue())) {
                // Colour is applied before the mode check, so it takes effect in both modes even
                // when the compared data turns out unchanged.
                if (addTextData.getTextColor() != 0) {
                    textView.setTextColor(addTextData.getTextColor());
                }
                if (isSimpleMode) {
                    textView.setText(addTextData.getValue());
                    textView.setVisibility(View.VISIBLE);
                    CompareHelper.setStringTag(textView, IdRes.tag_compare_key, addTextData.describeFull());
                    CompareHelper.setStringTag(textView, IdRes.tag_brief_key, addTextData.describeBrief());
                } else if (!CompareHelper.isDataUnchanged(textView, addTextData, engine)) {
                    if (CompareHelper.isTextChanged(textView, addTextData)) {
                        commonAnimation.setTextAnimType(textView, 0, addTextData.getTransformEffect(), addTextData.getValue());
                    }
                    CompareHelper.setStringTag(textView, IdRes.tag_compare_key, addTextData.describeFull());
                }
            }
        } else {
            // Tags are still written for hidden data, so the stored tags follow the latest data
            // while the view is hidden.
            if (addTextData != null) {
                CompareHelper.setStringTag(textView, IdRes.tag_compare_key, addTextData.describeFull());
                CompareHelper.setStringTag(textView, IdRes.tag_brief_key, addTextData.describeBrief());
            }
            if (isSimpleMode) {
                textView.setVisibility(View.GONE);
            } else if (textView.getVisibility() == View.VISIBLE) {
                commonAnimation.hideNormal(textView);
            } else {
                textView.setVisibility(GONE);
            }
        }
    }

    /**
     * Same branching as bindText without its null guard, so both arguments must be non-null;
     * updateData calls it only after checking nameData and passes a view found in the constructor.
     */
    private void bindName(TextView textView, TextComponent addTextData) {
        if (!TextUtils.isEmpty(addTextData.getCharSequence())) {
            if (isSimpleMode) {
                textView.setText(addTextData.getCharSequence());
                CompareHelper.setStringTag(textView, IdRes.tag_compare_key, addTextData.describeFull());
                CompareHelper.setStringTag(textView, IdRes.tag_brief_key, addTextData.describeBrief());
            } else if (!CompareHelper.isDataUnchanged(textView, addTextData, engine)) {
                if (CompareHelper.isTextChanged(textView, addTextData)) {
                    commonAnimation.setTextAnimType(textView, 0, addTextData.getTransformEffect(), addTextData.getCharSequence());
                } else {
                    textView.setText(addTextData.getCharSequence());
                    textView.setVisibility(View.VISIBLE);
                }
                CompareHelper.setStringTag(textView, IdRes.tag_compare_key, addTextData.describeFull());
            }
        } else if (!TextUtils.isEmpty(addTextData.getValue())) {
            if (isSimpleMode) {
                textView.setText(addTextData.getValue());
                if (addTextData.getTextColor() != 0) {
                    textView.setTextColor(addTextData.getTextColor());
                }
                CompareHelper.setStringTag(textView, IdRes.tag_compare_key, addTextData.describeFull());
                CompareHelper.setStringTag(textView, IdRes.tag_brief_key, addTextData.describeBrief());
            } else if (!CompareHelper.isDataUnchanged(textView, addTextData, engine)) {
                if (CompareHelper.isTextChanged(textView, addTextData)) {
                    commonAnimation.setTextAnimType(textView, 0, addTextData.getTransformEffect(), addTextData.getValue());
                }
                if (addTextData.getTextColor() != 0) {
                    textView.setTextColor(addTextData.getTextColor());
                }
                CompareHelper.setStringTag(textView, IdRes.tag_compare_key, addTextData.describeFull());
            }
        }
    }

    /**
     * Title, message, name, icon and the slot-3 widget, image and lottie are reset on every call,
     * so a slot-3 item from an earlier update does not outlive the update that drops it.
     */
    private void parseData(SparseArray<Component> sparseArray) {
        titleData = null;
        messageData = null;
        nameData = null;
        cardImage = null;
        widgetData = null;
        imageData = null;
        lottieData = null;
        // Iterates by position and fetches each value through its key, so the keys themselves play
        // no part in classification.
        int size = sparseArray.size();
        for (int i = 0; i < size; i++) {
            Component component = sparseArray.get(sparseArray.keyAt(i));
            if (component == null) {
                continue;
            }
            String dKey = component.getId();
            String type = component.getType();
            // Components with an empty id or type are skipped, as are null entries above.
            if (!TextUtils.isEmpty(dKey) && !TextUtils.isEmpty(type)) {
                if (dKey.equals("0-1:")) {
                    // The first image with this id is taken whatever its visibility, and later
                    // ones replace it only when visible. For example, invisible A then visible B
                    // keeps B, visible A then invisible B keeps A, and two invisible images keep
                    // the first.
                    if (TextUtils.equals(type, "image") && (cardImage == null || component.isVisible())) {
                        cardImage = (ImageComponent) component;
                        Logger2.info(logTag, () -> {
                            return describeImageData();
                        });
                    }
                } else if (dKey.equals("1-1:")) {
                    // The value built so far is passed back in, so each later component with this
                    // id is handed the earlier result rather than simply replacing it.
                    titleData = ViewStyleUtils.buildTextSpan(titleData, component, type);
                    Logger2.infoWithData(logTag, () -> {
                        return describeTitleData();
                    }, titleData);
                } else if (dKey.equals("2-2:")) {
                    messageData = ViewStyleUtils.buildTextSpan(messageData, component, type);
                    Logger2.infoWithData(logTag, () -> {
                        return describeMessageData();
                    }, messageData);
                } else if (dKey.equals("2-1:")) {
                    nameData = ViewStyleUtils.buildTextSpan(nameData, component, type);
                    Logger2.infoWithData(logTag, () -> {
                        return describeNameData();
                    }, nameData);
                } else if (dKey.equals("3:")) {
                    // For slot 3 the last component of each type wins and other types are ignored;
                    // which of the three is shown is settled later in updateData.
                    if (type.equals("widget")) {
                        widgetData = (WidgetComponent) component;
                        Logger2.info(logTag, () -> {
                            return describeWidgetData();
                        });
                    } else if (type.equals("image")) {
                        imageData = (ImageComponent) component;
                        Logger2.info(logTag, () -> {
                            return describeImage();
                        });
                    } else if (type.equals("lottie")) {
                        lottieData = (LottieComponent) component;
                        Logger2.info(logTag, () -> {
                            return describeLottieData();
                        });
                    }
                }
            }
        }
    }

    private static String describeNameData() {
        return "nameData=";
    }

    private String describeWidgetData() {
        return "widgetDataD=" + widgetData;
    }

    private String describeImage() {
        return "imageData=" + imageData;
    }

    private static String describeMessageData() {
        return "messageData=";
    }

    private static String describeTitleData() {
        return "titleData=";
    }

    private String describeImageData() {
        return "imageData=" + cardImage.toString();
    }

    /**
     * The engine is stored before applyEngineData runs, because that method reads the field; the
     * content background is then set up from the same engine.
     */
    @Override
    public void attachEngine(CardEngine engine) {
        this.engine = engine;
        applyEngineData();
        ViewStyleUtils.initBackground(this.engine, contentLayout, DrawableRes.card_background, logTag);
    }


    @Override
    public void notifyCanStartAnimation(boolean canStart) {
    }

    /**
     * Keeps contentLayout's layout direction in step with the configuration, for example after a
     * switch to a right-to-left locale, but only once an engine is attached.
     */
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (engine == null) {
            return;
        }
        Logger2.info(logTag, () -> {
            return describeLayoutDirection();
        });
        if (contentLayout.getLayoutDirection() != getContext().getResources().getConfiguration().getLayoutDirection()) {
            contentLayout.setLayoutDirection(getContext().getResources().getConfiguration().getLayoutDirection());
        }
    }

    @Override
    public void setMaxHeight(int maxHeight) {
    }

    /**
     * Worked case at density 2: the reference is 696px, so maxWidth 522 gives scale 0.75. Only a
     * negative width is reset to 1; a width of 0 gives scale 0. A width equal to the stored one
     * returns before any layout work.
     */
    @Override
    public void setMaxWidth(int maxWidth) {
        Logger2.info(logTag, () -> {
            return describeMaxWidth(maxWidth);
        });
        if (maxWidth == this.maxWidth) {
            return;
        }
        this.maxWidth = maxWidth;
        this.scale = (maxWidth * 1.0f) / ViewStyleUtils.dpToPx(getContext(), 348f);
        if (scale < 0) {
            scale = 1;
        }
        updateLayoutSizes();
        Logger2.info(logTag, () -> {
            return describeScale();
        });
    }

    /**
     * Each fixed size is scaled from the 348dp design. The 24dp value sizes the icon and the start
     * container's start margin. The 20dp value serves as name and message text size, text
     * container bottom margin and widget container end margin. The 18dp value is the text
     * container top margin and 30dp the title size.
     */
    private void updateLayoutSizes() {
        int defaultImageSize = ViewStyleUtils.dpToPxScaled(getContext(), 24f, this.scale);
        ViewGroup.LayoutParams layoutParams = primaryImageView.getLayoutParams();
        layoutParams.width = defaultImageSize;
        layoutParams.height = defaultImageSize;
        primaryImageView.setLayoutParams(layoutParams);
        int defaultPadding = ViewStyleUtils.dpToPxScaled(getContext(), 4f, this.scale);
        int paddingVertical = ViewStyleUtils.dpToPxScaled(getContext(), 20f, this.scale);
        int paddingHorizontal = ViewStyleUtils.dpToPxScaled(getContext(), 18f, this.scale);
        ViewGroup.MarginLayoutParams nameLp = (ViewGroup.MarginLayoutParams) nameView.getLayoutParams();
        nameLp.setMarginEnd(defaultPadding);
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, paddingVertical);
        ViewGroup.MarginLayoutParams textContainerLp = (ViewGroup.MarginLayoutParams) textContainer.getLayoutParams();
        textContainerLp.bottomMargin = paddingVertical;
        textContainerLp.topMargin = paddingHorizontal;
        textContainer.setLayoutParams(textContainerLp);
        int titleTextSize = ViewStyleUtils.dpToPxScaled(getContext(), 30f, this.scale);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_PX, paddingVertical);
        int widgetWidth = ViewStyleUtils.dpToPxScaled(getContext(), 114f, this.scale);
        int widgetHeight = ViewStyleUtils.dpToPxScaled(getContext(), 100f, this.scale);
        // The widget view exists only after the first visible widget update; before that only its
        // container is resized, and updateData creates the view with the same scaled 114dp by
        // 100dp.
        if (this.widgetTemplateView != null) {
            this.widgetTemplateView.setWidgetHeightWidth(widgetHeight);
            LinearLayout.LayoutParams widgetLp = (LinearLayout.LayoutParams) widgetTemplateView.getLayoutParams();
            widgetLp.width = widgetWidth;
            widgetLp.height = widgetHeight;
            this.widgetTemplateView.setLayoutParams(widgetLp);
        }
        ViewGroup.MarginLayoutParams widgetContainerLp = (ViewGroup.MarginLayoutParams) widgetContainer.getLayoutParams();
        widgetContainerLp.width = widgetWidth;
        widgetContainerLp.height = widgetHeight;
        widgetContainerLp.setMarginEnd(paddingVertical);
        widgetContainer.setLayoutParams(widgetContainerLp);
        ViewGroup.MarginLayoutParams startContainerLp = (ViewGroup.MarginLayoutParams) startContainer.getLayoutParams();
        startContainerLp.setMarginStart(defaultImageSize);
        startContainer.setLayoutParams(startContainerLp);
        ViewGroup.MarginLayoutParams actionContainerLp = (ViewGroup.MarginLayoutParams) actionContainer.getLayoutParams();
        actionContainerLp.topMargin = defaultPadding;
        actionContainer.setLayoutParams(actionContainerLp);
    }


    /**
     * Returns the helper itself, so the caller gets the object that will report animation ends to
     * the listener it just registered.
     */
    @Override
    public CardAnimHelper setOnCardAnimEndListener(CardAnimEndListener animEndListener) {
        if (commonAnimation != null) {
            commonAnimation.setAnimationEndListener(animEndListener);
        } else {
            Logger2.error(logTag, "card's commonRefreshAnimation is null");
        }
        return commonAnimation;
    }

    @Override
    public void setScreenLocked(boolean islocked) {
    }

    @Override
    public void setSecondaryScreenCapsuleDarkMode(boolean isNightMode, boolean supportP3Mode, int mDisplayIdForCapsule) {
        //do nothing
    }

    @Override
    public void setWidgetColor(int color, boolean supportP3Mode) {
    }

    @Override
    public void updateData(SparseArray<Component> array) {
        Logger2.infoWithData(logTag, () -> {
            return describeUpdateData();
        }, array);
        // An empty array or a missing engine returns before the simple flag is read, so the flag
        // from the previous update stays in force.
        if (array.size() == 0 || engine == null) {
            return;
        }
        // Looked up by key 0, not by position, so the array must hold a component under key 0 for
        // the flag to be read.
        Component firstComponent = array.get(0);
        // in simple mode data is applied directly, without refresh animations
        isSimpleMode = firstComponent.isSimple();
        if (isSimpleMode) {
            Logger2.info(logTag, () -> {
                return describeLayoutDirections();
            });
            if (contentLayout.getLayoutDirection() != getContext().getResources().getConfiguration().getLayoutDirection()) {
                contentLayout.setLayoutDirection(getContext().getResources().getConfiguration().getLayoutDirection());
            }
        }
        // Only the "general" template is bound; for other types the call ends after the mode and
        // layout-direction updates.
        if (TextUtils.equals(engine.getCardData().templateType, "general")) {
            parseData(array);
            bindText(titleView, titleData);
            bindMessage(messageView, messageData);
            // The icon's image is requested at the unscaled 24dp, while updateLayoutSizes sets the
            // view's own size to the scaled value.
            int defaultImageSize = ViewStyleUtils.dpToPx(getContext(), 24f);
            // The icon and name appear together only when name data is visible and a card image
            // exists; otherwise the action container holding them is hidden.
            if (nameData != null && nameData.isVisible() && cardImage != null) {
                if (isSimpleMode) {
                    ViewDataUtils.setImageByData(getContext(), engine, primaryImageView, cardImage, defaultImageSize, defaultImageSize);
                    CompareHelper.setStringTag(primaryImageView, IdRes.tag_compare_key, cardImage.describeFull());
                } else if (!CompareHelper.isDataUnchanged(primaryImageView, cardImage, engine)) {
                    ViewDataUtils.setImageByData(getContext(), engine, primaryImageView, cardImage, defaultImageSize, defaultImageSize);
                    commonAnimation.doShowAnimation(primaryImageView);
                    CompareHelper.setStringTag(primaryImageView, IdRes.tag_compare_key, cardImage.describeFull());
                }
                bindName(nameView, nameData);
                // The show step runs only from GONE, so repeated updates with the action row
                // already visible do not replay the animation.
                if (actionContainer.getVisibility() == GONE) {
                    if (!isSimpleMode) {
                        commonAnimation.doShowAnimation(actionContainer);
                    } else {
                        actionContainer.setVisibility(View.VISIBLE);
                    }
                }
            } else if (actionContainer.getVisibility() == View.VISIBLE) {
                if (!isSimpleMode) {
                    commonAnimation.hideNormal(actionContainer);
                } else {
                    actionContainer.setVisibility(View.GONE);
                }
            }
            // The trailing slot shows at most one item, with priority widget, then image, then
            // Lottie, and hides the others. For example, with both a visible widget and a visible
            // image, the widget is shown and the secondary image is set to GONE.
            if (widgetData != null && widgetData.isVisible()) {
                widgetContainer.setVisibility(View.VISIBLE);
                if (widgetTemplateView == null) {
                    // Created once and reused; the size passed in is 100 times scale in dp, which
                    // the widget view converts itself, while its layout params match
                    // updateLayoutSizes: the scaled 114dp by 100dp.
                    widgetTemplateView = new LiteWidgetTemplateView(getContext(), (int) (scale * 100f), (int) (scale * 100f), cardId, commonAnimation);
                    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewStyleUtils.dpToPxScaled(getContext(), 114f, scale), ViewStyleUtils.dpToPxScaled(getContext(), 100f, scale));
                    lp.gravity = Gravity.CENTER;
                    widgetTemplateView.setLayoutParams(lp);
                    widgetContainer.addView(widgetTemplateView);
                } else {
                    widgetTemplateView.setVisibility(View.VISIBLE);
                }
                // The widget component is passed on alone, under key 0 and carrying this card's
                // simple flag, and the engine is attached to the widget view before its data is
                // set.
                if (!CompareHelper.isDataUnchanged(widgetTemplateView, widgetData, engine)) {
                    SparseArray<Component> array1 = new SparseArray<>();
                    widgetData.setSimple(isSimpleMode);
                    array1.put(0, widgetData);
                    widgetTemplateView.attachEngine(engine);
                    widgetTemplateView.updateData(array1);
                    CompareHelper.setStringTag(widgetTemplateView, IdRes.tag_compare_key, widgetData.describeFull());
                }
                lottieView.setVisibility(View.GONE);
                secondaryImageView.setVisibility(View.GONE);
            } else if (imageData != null && imageData.isVisible()) {
                widgetContainer.setVisibility(View.VISIBLE);
                secondaryImageView.setVisibility(View.VISIBLE);
                // The image is requested at an unscaled 100dp regardless of the current scale.
                int defaultWidgetSize = ViewStyleUtils.dpToPx(getContext(), 100f);
                if (isSimpleMode) {
                    secondaryImageView.setVisibility(View.VISIBLE);
                    ViewDataUtils.setImageByData(getContext(), engine, secondaryImageView, imageData, defaultWidgetSize, defaultWidgetSize);
                    CompareHelper.setStringTag(secondaryImageView, IdRes.tag_compare_key, imageData.describeFull());
                } else if (!CompareHelper.isDataUnchanged(secondaryImageView, imageData, engine)) {
                    ViewDataUtils.setImageByData(getContext(), engine, secondaryImageView, imageData, defaultWidgetSize, defaultWidgetSize);
                    if (!isSimpleMode) {
                        commonAnimation.doShowAnimation(secondaryImageView);
                    }
                    CompareHelper.setStringTag(secondaryImageView, IdRes.tag_compare_key, imageData.describeFull());
                }
                if (widgetTemplateView != null) {
                    widgetTemplateView.setVisibility(View.GONE);
                }
                lottieView.setVisibility(View.GONE);
            } else if (lottieData != null && lottieData.isVisible()) {
                widgetContainer.setVisibility(View.VISIBLE);
                lottieView.setVisibility(View.VISIBLE);
                if (isSimpleMode) {
                    lottieView.setVisibility(View.VISIBLE);
                    LottieUtils.setLottieData(engine, lottieView, lottieData);
                    CompareHelper.setStringTag(lottieView, IdRes.tag_compare_key, lottieData.describeFull());
                } else if (!CompareHelper.isDataUnchanged(lottieView, lottieData, engine)) {
                    LottieUtils.setLottieData(engine, lottieView, lottieData);
                    // In the compared path the Lottie view animates in only when isTextChanged
                    // reports a change; otherwise the new data is set without an animation.
                    if (CompareHelper.isTextChanged(lottieView, lottieData) && !isSimpleMode) {
                        commonAnimation.doShowAnimation(lottieView);
                    }
                    CompareHelper.setStringTag(lottieView, IdRes.tag_compare_key, lottieData.describeFull());
                }
                if (widgetTemplateView != null) {
                    widgetTemplateView.setVisibility(View.GONE);
                }
                secondaryImageView.setVisibility(View.GONE);
            } else {
                widgetContainer.setVisibility(View.GONE);
            }
        }
    }
}
