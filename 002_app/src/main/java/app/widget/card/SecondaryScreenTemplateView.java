/*
 * Renders a small capsule with one icon slot, a title and a message, filled from card components
 * that a card engine pushes in. The engine is attached first and sets the background. Each
 * updateData call then clears the shared data fields and picks a parser by the card's category.
 * The parser matches component ids and fills those fields, and the bind step pushes them into the
 * views, skipping any view whose stored description tag already matches. The dark-mode calls
 * switch the background alpha and text colours either at once or through an animator set, ending
 * any running transition first. notifyCanStartAnimation turns marquee text, Lottie playback and
 * the embedded widget's animation on or off.
 */
package app.widget.card;

import app.card.IdRes;

import app.display.CompareHelper;
import app.display.ViewDataUtils;
import app.display.LottieUtils;
import app.display.TextDataUtils;

import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.PathInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.animation.CardAnimHelper;
import app.card.CardEngine;
import app.card.ColorRes;
import app.card.DrawableRes;
import app.card.EngineCallback;
import app.card.LayoutRes;
import app.card.Logger2;
import app.card.ViewStyleUtils;

import com.airbnb.lottie.LottieAnimationView;
import com.oplus.os.OplusBuild;
import com.oplus.ule.lite.components.CircleImageView;
import com.oplus.ule.lite.components.Component;
import com.oplus.ule.lite.components.ImageComponent;
import com.oplus.ule.lite.components.LottieComponent;
import com.oplus.ule.lite.components.TextComponent;
import com.oplus.ule.lite.components.WidgetComponent;
import com.oplus.ule.lite.customview.LiteWidgetTemplateView;
import com.oplus.ule.lite.customview.SimpleMarqueeView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Fields titleData, messageData, imageData, lottieData and widgetData are written by the
 * per-category parsers and read by the bind step and notifyCanStartAnimation. Because updateData
 * resets them before each parse, they always describe the latest update. attachEngine must run
 * before updateData and notifyCanStartAnimation, since both read engine.
 */
public class SecondaryScreenTemplateView extends FrameLayout implements EngineCallback {
    /**
     * Handed to the embedded LiteWidgetTemplateView when it is created. Only the id constructor
     * assigns it.
     */
    private CardAnimHelper dataHelper;
    /**
     * Colour from capsuleTextDark. It is the final text colour in dark mode and the starting
     * colour of the light-mode transition.
     */
    private int primaryTextColor;
    /**
     * Easing used when returning to light mode, for both the background alpha and the text
     * colours.
     */
    private PathInterpolator hideInterpolator = new PathInterpolator(0.3f, 0.0f, 0.1f, 1.0f);
    /**
     * Colour from capsuleTextLight. It is the final text colour in light mode.
     */
    private int secondaryTextColor;
    final String templateKey = "-1:template";
    /**
     * Icon outline radius for the R-and-newer layout. The constructor raises it to 6 for Q and 12
     * for older layouts before the outline is applied.
     */
    private float cornerRadius = 4.0f;
    /**
     * Kept as a field, like the two colour animators, so cancelAnimations can end a transition
     * that is still running.
     */
    ObjectAnimator alphaAnimator;
    private CardEngine engine;
    private ImageComponent imageData;
    private ImageView imageView;
    private LottieAnimationView lottieView;
    private LottieComponent lottieData;
    ValueAnimator messageColorAnimator;
    private TextComponent messageData;
    private TextView messageView;
    private LiteWidgetTemplateView liteWidgetView;
    /**
     * Easing used when switching into dark mode.
     */
    private PathInterpolator showInterpolator = new PathInterpolator(0.17f, 0.0f, 0.1f, 1.0f);
    private TextComponent titleData;
    ValueAnimator titleColorAnimator;
    private TextView titleView;
    private LinearLayout container;
    /**
     * Passed to the embedded widget view so it can identify its template.
     */
    private long templateId;
    /**
     * The id constructor appends the id, so log lines from different capsules can be told apart.
     */
    private String tag = "SecondaryScreenTemplateView";
    private ViewGroup backgroundView;
    private WidgetComponent widgetData;

    /**
     * Delegates to the attribute constructor first, so the layout is already inflated and the
     * views are found before the id-specific state is set. For example, id 7 gives the log tag
     * "SecondaryScreenTemplateView7".
     */
    public SecondaryScreenTemplateView(Context context, long id) {
        this(context, null);
        tag += id;
        templateId = id;
        dataHelper = new CardAnimHelper(context);
    }

    /**
     * Reads both text colours, inflates the layout that matches the platform SDK level, and caches
     * the child views. Every later method reads these cached views.
     */
    public SecondaryScreenTemplateView(Context context, AttributeSet attrs) {
        super(context, attrs);

        primaryTextColor = getResources().getColor(ColorRes.capsuleTextDark);
        secondaryTextColor = getResources().getColor(ColorRes.capsuleTextLight);

        // The level comes from the platform-extension build info rather than
        // Build.VERSION.SDK_INT.
        int apiLevel = OplusBuild.VERSION.SDK_VERSION;
        // R or newer uses the default layout with radius 4. Exactly Q uses the Q layout with
        // radius 6. Anything older uses the legacy layout with radius 12.
        if (apiLevel >= Build.VERSION_CODES.R) {
            LayoutInflater.from(context).inflate(LayoutRes.secondaryScreenTemplate, this);
        } else if (apiLevel == Build.VERSION_CODES.Q) {
            LayoutInflater.from(context).inflate(LayoutRes.secondaryScreenTemplateQ, this);
            cornerRadius = 6.0f;
        } else {
            LayoutInflater.from(context).inflate(LayoutRes.secondaryScreenTemplateLegacy, this);
            cornerRadius = 12.0f;
        }

        container = findViewById(IdRes.iconContainer);
        imageView = findViewById(IdRes.icon);
        // Must come after the layout branch, because the branch may change cornerRadius.
        ViewStyleUtils.setRoundedOutline(context, imageView, cornerRadius);

        lottieView = findViewById(IdRes.lottieIcon);
        // The shape is set only when the inflated icon is a CircleImageView. Other image views
        // keep just the rounded outline.
        if (imageView instanceof CircleImageView) {
            ((CircleImageView) imageView).setShape(
                1, 4.0f, 24.0f, 24.0f);
        }
        titleView = findViewById(IdRes.title);
        messageView = findViewById(IdRes.message);
        backgroundView = findViewById(IdRes.capsuleBackground);
        // Both text views turn off manual marquee. Marquee selection is driven later by
        // updateSelected and notifyCanStartAnimation.
        if (messageView instanceof SimpleMarqueeView) {
            ((SimpleMarqueeView) messageView).setManuallyMarquee(false);
        }
        if (titleView instanceof SimpleMarqueeView) {
            ((SimpleMarqueeView) titleView).setManuallyMarquee(false);
        }
    }

    /**
     * Returns the first argument, in the order A, A0, D1, A1, that is an image, Lottie or widget
     * component, is visible, and reports isOptionShow. It returns null if none qualifies. A null
     * argument simply fails the instanceof tests. For example, if A is a visible image without
     * option show and A0 is a visible Lottie with option show, A0 is returned.
     */
    private Component pickVisibleSection(Component candidateA, Component candidateB, Component candidateC, Component candidateD) {
        if ((candidateA instanceof ImageComponent && candidateA.isVisible() && ((ImageComponent) candidateA).isOptionShow())
            || (candidateA instanceof LottieComponent && candidateA.isVisible() && ((LottieComponent) candidateA).isOptionShow())
            || (candidateA instanceof WidgetComponent && candidateA.isVisible() && ((WidgetComponent) candidateA).isOptionShow())) {
            return candidateA;
        }
        if ((candidateB instanceof ImageComponent && candidateB.isVisible() && ((ImageComponent) candidateB).isOptionShow())
            || (candidateB instanceof LottieComponent && candidateB.isVisible() && ((LottieComponent) candidateB).isOptionShow())
            || (candidateB instanceof WidgetComponent && candidateB.isVisible() && ((WidgetComponent) candidateB).isOptionShow())) {
            return candidateB;
        }
        if ((candidateC instanceof ImageComponent && candidateC.isVisible() && ((ImageComponent) candidateC).isOptionShow())
            || (candidateC instanceof LottieComponent && candidateC.isVisible() && ((LottieComponent) candidateC).isOptionShow())
            || (candidateC instanceof WidgetComponent && candidateC.isVisible() && ((WidgetComponent) candidateC).isOptionShow())) {
            return candidateC;
        }
        if ((candidateD instanceof ImageComponent && candidateD.isVisible() && ((ImageComponent) candidateD).isOptionShow())
            || (candidateD instanceof LottieComponent && candidateD.isVisible() && ((LottieComponent) candidateD).isOptionShow())
            || (candidateD instanceof WidgetComponent && candidateD.isVisible() && ((WidgetComponent) candidateD).isOptionShow())) {
            return candidateD;
        }
        return null;
    }

    /**
     * Returns the first visible component in the list stored under key. It returns null when the
     * key is absent, the list is empty, or no entry is visible.
     */
    private Component findVisibleSection(String key, Map<String, List<Component>> modularComponentMap) {
        List<Component> list = modularComponentMap.get(key);
        if (list != null && !list.isEmpty()) {
            for (Component c : list) {
                if (c.isVisible()) {
                    return c;
                }
            }
        }
        return null;
    }

    /**
     * Used by the graphic category to turn the parsed groups into the shared fields. When isG1 is
     * true, the G1 image and G1 title are used. When it is false, the G2 image, Lottie, widget,
     * title and third message are used. A field is only overwritten by a non-null argument, so
     * otherwise it keeps whatever it held before the call, which is null right after updateData's
     * reset.
     */
    private void assignComponents(TextComponent titleComponentG1, TextComponent messageComponentG1, TextComponent titleComponentG2,
                                  TextComponent messageComponentG2, TextComponent messageComponentG3, ImageComponent imageComponentG1,
                                  LottieComponent lottieComponent, ImageComponent imageComponentG2, WidgetComponent widgetComponent, boolean isG1)  {
        if (isG1) {
            if (imageComponentG1 != null) {
                imageData = imageComponentG1;
            }
            if (titleComponentG1 != null) {
                titleData = titleComponentG1;
            }
            // The G1 message wins only if it is visible and has either a plain value or a char
            // sequence. Otherwise the G2 message is used when present, and failing that
            // messageData is left unchanged.
            if (messageComponentG1 != null && (!TextUtils.isEmpty(messageComponentG1.getValue()) || !TextUtils.isEmpty(messageComponentG1.getCharSequence())) && messageComponentG1.isVisible()) {
                messageData = messageComponentG1;
            } else if (messageComponentG2 != null) {
                messageData = messageComponentG2;
            }
        } else {
            if (imageComponentG2 != null) {
                imageData = imageComponentG2;
            }
            if (lottieComponent != null) {
                lottieData = lottieComponent;
            }
            if (widgetComponent != null) {
                widgetData = widgetComponent;
            }
            if (titleComponentG2 != null) {
                titleData = titleComponentG2;
            }
            if (messageComponentG3 != null) {
                messageData = messageComponentG3;
            }

            // Fallback for the G2 layout. If none of the three icon fields ends up visible, the G1
            // image fills the slot. For example, an invisible G2 image with no Lottie or widget
            // and a non-null G1 image leaves imageData set to the G1 image.
            if ((imageData == null || !imageData.isVisible()) && (lottieData == null || !lottieData.isVisible()) &&
                    (widgetData == null || !widgetData.isVisible()) && imageComponentG1 != null) {
                imageData = imageComponentG1;
            }
        }
    }

    /**
     * Handles the general category. Id "0-1:" is the icon, "1-1:" the title and "2-2:" the
     * message. SparseArray iterates keys in ascending order, so later entries are processed after
     * earlier ones.
     */
    private void updateGeneralData(SparseArray<Component> componentList) {
        for (int i = 0; i < componentList.size(); i++) {
            int key = componentList.keyAt(i);
            Component c = componentList.get(key);
            if (c != null) {
                String keyString = c.getId();
                String type = c.getType();
                if (!TextUtils.isEmpty(keyString) && !TextUtils.isEmpty(type)) {
                    if (keyString.equals("0-1:")) {
                        // image
                        if (TextUtils.equals(type, "image") && (imageData == null || c.isVisible())) {
                            imageData = (ImageComponent) c;
                        }
                    } else if (keyString.equals("1-1:")) {
                        // title
                        titleData = ViewStyleUtils.buildTextSpan(titleData, c, type);
                    } else if (keyString.equals("2-2:")) {
                        // message
                        messageData = ViewStyleUtils.buildTextSpan(messageData, c, type);
                    }
                }

            }
        }
    }

    /**
     * Handles the graphic category. It collects candidates for two layouts, G1 and G2, and lets
     * the "6-1:" div's visibility choose between them through assignComponents. The local
     * lottieData and widgetData shadow the fields of the same names, so writes here stay local
     * until assignComponents copies them.
     */
    private void updateGraphicData(SparseArray<Component> components) {
        TextComponent titleDataG1 = null;
        TextComponent messageDataG1 = null;
        TextComponent titleDataG2 = null;
        TextComponent messageDataG2 = null;
        TextComponent messageDataG3 = null;
        ImageComponent imageDataG1 = null;
        LottieComponent lottieData = null;
        ImageComponent imageDataG2 = null;
        WidgetComponent widgetData = null;
        // Stays false when no "6-1:" div is present, which selects the G2 layout.
        boolean isShowG1Template = false;

        for (int i = 0; i < components.size(); i++) {
            int key = components.keyAt(i);
            Component c = components.get(key);

            if (c != null) {
                String cKey = c.getId();
                String type = c.getType();
                if (!TextUtils.isEmpty(cKey) && !TextUtils.isEmpty(type)) {
                    if (cKey.equals("0-1:")) {
                        // imageG1
                        if (type.equals("image")) {
                            // Cast only when the type is "image". A non-image component under this
                            // id leaves imageDataG1 as it was.
                            imageDataG1 = (ImageComponent) c;
                        }
                        // The lambda needs an effectively final variable, and imageDataG1 is
                        // reassigned inside the loop, so its current value is copied first.
                        ImageComponent finalImageDataG1 = imageDataG1;
                        Logger2.logDebug(tag, () -> SecondaryScreenTemplateView.describeImageG1(finalImageDataG1));
                    } else if (cKey.equals("1-1:")) {
                        // titleG1
                        titleDataG1 = ViewStyleUtils.buildTextSpan(titleDataG1, c, type);
                        Logger2.logDebugValue(tag, () -> SecondaryScreenTemplateView.describeTitleG1(), titleDataG1);
                    } else if (cKey.equals("1-2:")) {
                        // titleG2
                        titleDataG2 = ViewStyleUtils.buildTextSpan(titleDataG2, c, type);
                        Logger2.logDebugValue(tag, () -> SecondaryScreenTemplateView.describeTitleG2(), titleDataG2);
                    } else if (cKey.equals("2-1:")) {
                        // messageG1
                        messageDataG1 = ViewStyleUtils.buildTextSpan(messageDataG1, c, type);
                        Logger2.logDebugValue(tag, () -> SecondaryScreenTemplateView.describeMessageG1(), messageDataG1);
                    } else if (cKey.equals("2-2:")) {
                        // messageG2
                        messageDataG2 = ViewStyleUtils.buildTextSpan(messageDataG2, c, type);
                        Logger2.logDebugValue(tag, () -> SecondaryScreenTemplateView.describeMessageG2(), messageDataG2);
                    } else if (cKey.equals("2-3:")) {
                        // messageG3
                        messageDataG3 = ViewStyleUtils.buildTextSpan(messageDataG3, c, type);
                        Logger2.logDebugValue(tag, () -> SecondaryScreenTemplateView.describeMessageG3(), messageDataG3);
                    } else if (cKey.equals("3:")) {
                        // imageG2
                        if (type.equals("widget")) {
                            widgetData = (WidgetComponent) c;
                        } else if (type.equals("image")) {
                            imageDataG2 = (ImageComponent) c;
                        } else if (type.equals("lottie")) {
                            lottieData = (LottieComponent) c;
                        }
                        ImageComponent finalImageDataG2 = imageDataG2;
                        Logger2.logDebug(tag, () -> SecondaryScreenTemplateView.describeImageG2(finalImageDataG2));
                    } else if (cKey.equals("6-1:") && type.equals("div")) {
                        // isG1Template
                        isShowG1Template = c.isVisible();
                        boolean finalIsShowG1Template = isShowG1Template;
                        Logger2.logDebug(tag, () -> SecondaryScreenTemplateView.describeShowG1(finalIsShowG1Template));
                    }
                }
            }
        }

        // Argument order must match assignComponents' parameter list. The last flag selects the G1
        // branch.
        assignComponents(titleDataG1, messageDataG1, titleDataG2, messageDataG2, messageDataG3, imageDataG1, lottieData, imageDataG2, widgetData, isShowG1Template);
    }

    /**
     * Handles the modular category, where ids are section names rather than position keys. B1 is
     * the title, A, A0, D1 and A1 are icon candidates kept in per-id lists, and C1 to C3 are
     * message candidates. For C1 to C3, the last component seen for each id wins.
     */
    private void updateModularData(SparseArray<Component> componentList) {
        Set<String> splitSections = new HashSet<>(Arrays.asList("A", "A0", "D1", "A1", "B1", "C1", "C2", "C3"));
        Map<String, List<Component>> modularComponentMap = new HashMap<>();
        Component messageComponentC1 = null;
        Component messageComponentC2 = null;
        Component messageComponentC3 = null;
        for (int i = 0; i < componentList.size(); i++) {
            int key = componentList.keyAt(i);
            Component c = componentList.get(key);
            if (c != null && c.getId() != null) {
                switch (c.getId()) {
                    case "B1":
                        // title
                        titleData = (TextComponent) c;
                        // Assumes the B1 component is a TextComponent and switches on its
                        // countdown display. A later B1 replaces an earlier one.
                        titleData.setCountDownVisible(true);
                        break;
                    case "A":
                    case "A0":
                    case "D1":
                    case "A1":
                        // image
                        List<Component> pictureList = modularComponentMap.get(c.getId());
                        if (pictureList == null) {
                            pictureList = new ArrayList<>();
                        }
                        pictureList.add(c);
                        modularComponentMap.put(c.getId(), pictureList);
                        break;
                    case "C1":
                        messageComponentC1 = c;
                        break;
                    case "C2":
                        messageComponentC2 = c;
                        break;
                    case "C3":
                        messageComponentC3 = c;
                        break;
                    default:
                        break;
                }
            }
        }

        // Reduces each section to its first visible entry. The option-show candidate, if any, is
        // then chosen with priority A, A0, D1, A1.
        Component componentA = findVisibleSection("A", modularComponentMap);
        Component componentA0 = findVisibleSection("A0", modularComponentMap);
        Component componentD1 = findVisibleSection("D1", modularComponentMap);
        Component componentA1 = findVisibleSection("A1", modularComponentMap);
        Component optionShowComponent = pickVisibleSection(componentA, componentA0, componentD1, componentA1);

        // When no section has an option-show candidate, the first non-null visible section in the
        // same priority order fills the icon. When none is found, all three icon fields are
        // cleared. For example, with A empty, a visible image in A0 and a visible Lottie in D1,
        // and no option show anywhere, imageData becomes the A0 image.
        if (optionShowComponent != null) {
            Logger2.logDebug(tag, () -> SecondaryScreenTemplateView.describeOptionShow(optionShowComponent));
            setSectionAData(optionShowComponent);
        } else if (componentA != null && componentA.isVisible()) {
            setSectionAData(componentA);
        } else if (componentA0 != null && componentA0.isVisible()) {
            setSectionAData(componentA0);
        } else if (componentD1 != null && componentD1.isVisible()) {
            setSectionAData(componentD1);
        } else if (componentA1 != null && componentA1.isVisible()) {
            setSectionAData(componentA1);
        } else {
            widgetData = null;
            imageData = null;
            lottieData = null;
        }

        // The first visible message in the order C1, C2, C3 is used, and each is assumed to be a
        // TextComponent. If none is visible, the message is cleared and later hidden.
        if (messageComponentC1 != null && messageComponentC1.isVisible()) {
            messageData = (TextComponent) messageComponentC1;
        } else if (messageComponentC2 != null && messageComponentC2.isVisible()) {
            messageData = (TextComponent) messageComponentC2;
        } else if (messageComponentC3 != null && messageComponentC3.isVisible()) {
            messageData = (TextComponent) messageComponentC3;
        } else {
            messageData = null;
        }
    }

    /**
     * Handles the symmetry category with the same id mapping and image rule as the general
     * category. Id "0-1:" is the icon, "1-1:" the title and "2-2:" the message, and a later image
     * replaces an earlier one only when visible.
     */
    private void updateSymmetryData(SparseArray<Component> componentList) {
        for (int i = 0; i < componentList.size(); i++) {
            int key = componentList.keyAt(i);
            Component c = componentList.get(key);

            if (c != null) {
                String keyString = c.getId();
                String type = c.getType();
                if (!TextUtils.isEmpty(keyString) && !TextUtils.isEmpty(type)) {
                    if (keyString.equals("0-1:")) {
                        // image
                        if (TextUtils.equals(type, "image")) {
                            if (imageData == null || c.isVisible()) {
                                imageData = (ImageComponent) c;
                            }
                        }
                    } else if (keyString.equals("1-1:")) {
                        // title
                        titleData = ViewStyleUtils.buildTextSpan(titleData, c, type);
                    } else if (keyString.equals("2-2:")) {
                        // message
                        messageData = ViewStyleUtils.buildTextSpan(messageData, c, type);
                    }
                }
            }
        }
    }

    /**
     * Handles the text category. It is close to the graphic parser, with three differences. The G2
     * icon uses id "3-3:". The layout div is matched with contains rather than equals. There is no
     * third message. The G1 layout here shows only image and title. The local lottieData and
     * widgetData shadow the fields, which is why the G2 branch writes through this.
     */
    private void updateTextData(SparseArray<Component> components) {
        TextComponent titleDataG1 = null;
        TextComponent messageDataG1 = null;
        TextComponent titleDataG2 = null;
        TextComponent messageDataG2 = null;
        ImageComponent imageDataG1 = null;
        ImageComponent imageDataG2 = null;
        LottieComponent lottieData = null;
        boolean isShowG1Template = false;
        WidgetComponent widgetData = null;

        for (int i = 0; i < components.size(); i++) {
            int key = components.keyAt(i);
            Component c = components.get(key);
            if (c != null) {
                String keyString = c.getId();
                String type = c.getType();
                if (!TextUtils.isEmpty(keyString) && !TextUtils.isEmpty(type)) {
                    if (keyString.equals("0-1:")) {
                        // imageG1
                        if (type.equals("image")) {
                            imageDataG1 = (ImageComponent) c;
                        }
                        ImageComponent finalImageDataG1 = imageDataG1;
                        Logger2.logDebug(tag, () -> SecondaryScreenTemplateView.describeTextImageG1(finalImageDataG1));
                    } else if (keyString.equals("1-1:")) {
                        // titleG1
                        titleDataG1 = ViewStyleUtils.buildTextSpan(titleDataG1, c, type);
                        Logger2.logDebugValue(tag, () -> SecondaryScreenTemplateView.describeTextTitleG1(), titleDataG1);
                    } else if (keyString.equals("1-2:")) {
                        // titleG2
                        titleDataG2 = ViewStyleUtils.buildTextSpan(titleDataG2, c, type);
                        Logger2.logDebugValue(tag, () -> SecondaryScreenTemplateView.describeTextTitleG2(), titleDataG2);
                    } else if (keyString.equals("2-1:")) {
                        // messageG1
                        messageDataG1 = ViewStyleUtils.buildTextSpan(messageDataG1, c, type);
                        Logger2.logDebugValue(tag, () -> SecondaryScreenTemplateView.describeTextMessageG1(), messageDataG1);
                    } else if (keyString.equals("2-2:")) {
                        // messageG2
                        messageDataG2 = ViewStyleUtils.buildTextSpan(messageDataG2, c, type);
                        Logger2.logDebugValue(tag, () -> SecondaryScreenTemplateView.describeTextMessageG2(), messageDataG2);
                    } else if (keyString.equals("3-3:")) {
                        // imageG2
                        if (type.equals("widget")) {
                            widgetData = (WidgetComponent) c;
                        } else if (type.equals("image")) {
                            imageDataG2 = (ImageComponent) c;
                        } else if (type.equals("lottie")) {
                            lottieData = (LottieComponent) c;
                        }
                        ImageComponent finalImageDataG2 = imageDataG2;
                        LottieComponent finalLottieData = lottieData;
                        WidgetComponent finalWidgetData = widgetData;
                        Logger2.logDebug(tag, () -> SecondaryScreenTemplateView.describeImageLottieWidgetG2(finalImageDataG2, finalLottieData, finalWidgetData));
                    } else if (keyString.contains("6-1:") && type.equals("div")) {
                        // isG1Template
                        isShowG1Template = c.isVisible();
                    }
                }

            }
        }

        // Copied into an effectively final local so the logging lambda can capture it.
        boolean isG1Template = isShowG1Template;
        Logger2.logInfo(tag, () -> SecondaryScreenTemplateView.describeTextShowG1(isG1Template));
        if (isShowG1Template) {
            if (imageDataG1 != null) {
                imageData = imageDataG1;
            }
            if (titleDataG1 != null) {
                titleData = titleDataG1;
            }
            // The G1 text layout never shows a message. A null messageData makes updateData hide
            // the message view.
            messageData = null;
        } else {
            if (imageDataG2 != null) {
                imageData = imageDataG2;
            }
            if (lottieData != null) {
                // this. is required because the local of the same name would otherwise be assigned
                // to itself.
                this.lottieData = lottieData;
            }
            if (widgetData != null) {
                this.widgetData = widgetData;
            }
            if (titleDataG2 != null) {
                titleData = titleDataG2;
            }
            // The G1 message is preferred when it is visible and has either a plain value or a
            // char sequence. Otherwise the G2 message is used when present.
            if (messageDataG1 != null && (!TextUtils.isEmpty(messageDataG1.getValue()) || !TextUtils.isEmpty(messageDataG1.getCharSequence())) && messageDataG1.isVisible()) {
                messageData = messageDataG1;
            } else if (messageDataG2 != null) {
                messageData = messageDataG2;
            }
            // If none of the G2 icon fields is visible, the G1 image is used as a fallback icon.
            if ((imageData == null || !imageData.isVisible()) && (this.lottieData == null || !this.lottieData.isVisible()) && (this.widgetData == null || !this.widgetData.isVisible())) {
                if (imageDataG1 != null) {
                    imageData = imageDataG1;
                }
            }
        }
    }

    /**
     * Log-message builders. Passing them as suppliers defers building the string to the logger. A
     * null component appears as an empty value after "=".
     */
    private static String describeImageG2(ImageComponent imageData) {
        return new StringBuilder().append("imageDataG2=").append(imageData != null ? imageData.toString() : "").toString();
    }

    private static String describeShowG1(boolean isG1Template) {
        return "isShowG1Template=" + isG1Template;
    }

    private static String describeImageG1(ImageComponent imageData) {
        return new StringBuilder().append("imageDataG1=").append(imageData != null ? imageData.toString() : "").toString();
    }

    /**
     * Returns only a label. The matching value is passed to logDebugValue as a separate argument.
     */
    private static String describeTitleG1() {
        return "titleDataG1=";
    }

    private static String describeTitleG2() {
        return "titleDataG2=";
    }

    private static String describeMessageG1() {
        return "messageDataG1=";
    }

    private static String describeMessageG2() {
        return "messageDataG2=";
    }

    private static String describeMessageG3() {
        return "messageDataG3=";
    }

    private static String describeOptionShow(Component optionShowComponent) {
        return "optionShowComponent: " + optionShowComponent;
    }

    private static String describeTextImageG1(ImageComponent imageData) {
        return new StringBuilder().append("imageDataG1=").append(imageData != null ? imageData.toString() : "").toString();
    }

    private static String describeTextTitleG1() {
        return "titleDataG1=";
    }

    private static String describeTextTitleG2() {
        return "titleDataG2=";
    }

    private static String describeTextMessageG1() {
        return "messageDataG1=";
    }

    private static String describeTextMessageG2() {
        return "messageDataG2=";
    }

    /**
     * Joins all three G2 icon candidates into one line. For example, with only a Lottie set it
     * reads "imageDataG2=, lottieDataG2=<lottie>, widgetDataG2=".
     */
    private static String describeImageLottieWidgetG2(ImageComponent imageData, LottieComponent lottieData, WidgetComponent widgetData) {
        return new StringBuilder().append("imageDataG2=").append(imageData != null ? imageData.toString() : "").append(", lottieDataG2=").append(lottieData != null ? lottieData.toString() : "").append(", widgetDataG2=").append(widgetData != null ? widgetData.toString() : "").toString();
    }

    private static String describeTextShowG1(boolean isG1Template) {
        return "isShowG1Template=" + isG1Template;
    }

    private static String describePlayColorAnimator(boolean darkMode) {
        return "playColorChangedAnimator: " + darkMode;
    }

    private static String describeSetColorWithoutAnimator(boolean darkMode) {
        return "setColorWithoutAnimator: " + darkMode;
    }

    private static String describeDarkMode(boolean darkMode) {
        return "setSecondaryScreenCapsuleDarkMode: " + darkMode;
    }

    /**
     * No separator is added before "data=". For example, category "text" gives "updateData:
     * category=textdata=".
     */
    private static String describeUpdateCategory(String category) {
        return "updateData: category=" + category + "data=";
    }

    private static String describeTitleAndMessage() {
        return "updateData titleData and messageData";
    }

    /**
     * An instance method because it reads the current fields. updateData passes it as a method
     * reference.
     */
    private String describeAllData() {
        return "imageData=" + (imageData != null ? imageData.toString() : "") + ", lottieData=" + (lottieData != null ? lottieData.toString() : "") + ", widgetData=" + (widgetData != null ? widgetData.toString() : "");
    }

    private static String describeMessageGone() {
        return "messageData is null, message is gone";
    }

    /**
     * Runs the background alpha and both text colours together for the given duration. Into dark
     * mode, alpha goes 255 to 26 and text goes from secondary to primary colour with the show
     * easing. Into light mode, alpha goes 26 to 255 and text goes from primary to secondary with
     * the hide easing.
     */
    private void playColorAnimation(boolean isDarkMode, int duration) {
        Logger2.logDebug(tag, () -> SecondaryScreenTemplateView.describePlayColorAnimator(isDarkMode));
        // Ends any previous transition first, so its final values are applied before the new
        // animators start from their fixed start values.
        cancelAnimations();
        // Built for light mode by default and replaced by the reversed animator when switching
        // into dark mode.
        alphaAnimator = ObjectAnimator.ofInt(backgroundView.getBackground(), "alpha", 26, 255);
        PathInterpolator interpolator = hideInterpolator;
        if (isDarkMode) {
            interpolator = showInterpolator;
            alphaAnimator = ObjectAnimator.ofInt(backgroundView.getBackground(), "alpha", 255, 26);
        }
        alphaAnimator.setInterpolator(interpolator);
        alphaAnimator.setDuration(duration);

        int normalColor = primaryTextColor;
        int darkColor = secondaryTextColor;
        if (isDarkMode) {
            normalColor = secondaryTextColor;
            darkColor = primaryTextColor;
        }
        PathInterpolator titleInterpolator = isDarkMode ? showInterpolator : hideInterpolator;

        // ObjectAnimator drives setTextColor(int). ArgbEvaluator blends the colours per channel
        // instead of interpolating the packed integer, which would pass through unrelated colours.
        titleColorAnimator = ObjectAnimator.ofInt(titleView, "textColor", normalColor, darkColor);
        titleColorAnimator.setDuration(duration);
        titleColorAnimator.setEvaluator(new ArgbEvaluator());
        titleColorAnimator.setInterpolator(titleInterpolator);

        PathInterpolator messageInterpolator = isDarkMode ? showInterpolator : hideInterpolator;

        messageColorAnimator = ObjectAnimator.ofInt(messageView, "textColor", normalColor, darkColor);
        messageColorAnimator.setDuration(duration);
        messageColorAnimator.setEvaluator(new ArgbEvaluator());
        messageColorAnimator.setInterpolator(messageInterpolator);

        AnimatorSet animatorSet = new AnimatorSet();
        // All three animators start together in one set and share the same duration.
        animatorSet.play(alphaAnimator).with(titleColorAnimator).with(messageColorAnimator);
        animatorSet.start();
    }

    /**
     * Prefers the char sequence over the plain value. A component with neither leaves the old text
     * in place. When the component is invisible, text and description are left untouched but the
     * marquee repeat limit is still applied. Visibility of the title view is never changed here.
     */
    private void bindTitleText(TextView textView, TextComponent textData) {
        if (textView != null && textData != null) {
            if (textData.isVisible()) {
                if (!TextUtils.isEmpty(textData.getCharSequence())) {
                    textView.setText(textData.getCharSequence().toString());
                } else if (!TextUtils.isEmpty(textData.getValue())) {
                    textView.setText(textData.getValue());
                }
                if (!TextUtils.isEmpty(textData.getContentDescription())) {
                    textView.setContentDescription(textData.getContentDescription());
                }
            }
            textView.setMarqueeRepeatLimit(textData.getMarqueeRepeatLimit());
        } else {
            Logger2.logWarning(this.tag, "UNEXPECTED: textView is null or textData is null");
        }
    }

    /**
     * Shows the view only when the component is visible and has a value or char sequence,
     * preferring the char sequence. Any other case, including null, hides it.
     */
    private void bindMessageText(TextView textView, TextComponent textData) {
        if (textView != null) {
            if (textData != null && textData.isVisible() && (!TextUtils.isEmpty(textData.getValue()) || !TextUtils.isEmpty(textData.getCharSequence()))) {
                if (!TextUtils.isEmpty(textData.getCharSequence())) {
                    textView.setText(textData.getCharSequence().toString());
                } else if (!TextUtils.isEmpty(textData.getValue())) {
                    textView.setText(textData.getValue());
                }
                if (!TextUtils.isEmpty(textData.getContentDescription())) {
                    textView.setContentDescription(textData.getContentDescription());
                }
                textView.setVisibility(VISIBLE);
                textView.setMarqueeRepeatLimit(textData.getMarqueeRepeatLimit());
            } else {
                Logger2.logWarning(this.tag, "UNEXPECTED: textData is null or getShown is false or getValue is empty or getCharSequence is empty");
                textView.setVisibility(GONE);
            }
        } else {
            Logger2.logWarning(this.tag, "UNEXPECTED: textView is null");

        }
    }

    /**
     * Applies the end state of playColorAnimation immediately. Dark mode gives alpha 26 and
     * primary text colour, light mode gives alpha 255 and secondary text colour. Running animators
     * are ended first so they cannot overwrite these values afterwards.
     */
    private void setColorWithoutAnimator(boolean isDarkMode) {
        Logger2.logDebug(this.tag, () -> SecondaryScreenTemplateView.describeSetColorWithoutAnimator(isDarkMode));
        cancelAnimations();
        if (isDarkMode) {
            backgroundView.getBackground().setAlpha(26);
            titleView.setTextColor(primaryTextColor);
            messageView.setTextColor(primaryTextColor);
            return;
        }
        backgroundView.getBackground().setAlpha(255);
        titleView.setTextColor(secondaryTextColor);
        messageView.setTextColor(secondaryTextColor);
    }

    /**
     * Routes a section component into the icon field that matches its type. Unknown types are
     * ignored and leave the fields unchanged. The type must be non-null, because a switch on a
     * null String throws NullPointerException.
     */
    private void setSectionAData(Component data) {
        String type = data.getType();
        switch (type) {
            case "lottie":
                lottieData = (LottieComponent)data;
                break;
            case "widget":
                widgetData = (WidgetComponent)data;
                break;
            case "image":
                imageData = (ImageComponent)data;
                break;
            default:
                break;
        }
    }

    /**
     * Uses end() rather than cancel(), so an interrupted transition jumps to its target alpha and
     * colours instead of stopping partway.
     */
    public void cancelAnimations() {
        if (alphaAnimator != null && alphaAnimator.isRunning()) {
            alphaAnimator.end();
        }
        if (titleColorAnimator != null && titleColorAnimator.isRunning()) {
            titleColorAnimator.end();
        }
        if (messageColorAnimator != null && messageColorAnimator.isRunning()) {
            messageColorAnimator.end();
        }
    }

    /**
     * Stores the engine that updateData and notifyCanStartAnimation depend on, and sets up the
     * capsule background through it.
     */
    @Override
    public void attachEngine(CardEngine engine) {
        this.engine = engine;
        ViewStyleUtils.initBackground(engine, backgroundView, DrawableRes.capsuleBackground, tag);
    }

    /**
     * Toggles marquee selection for each text view against its current data, and starts or stops
     * the Lottie view, passing the host's always-on-display state. The embedded widget view
     * receives the flag only once it has been created.
     */
    @Override
    public void notifyCanStartAnimation(boolean canStart) {
        if (titleView instanceof SimpleMarqueeView) {
            TextDataUtils.setMarqueeSelectedState((SimpleMarqueeView) titleView, titleData, canStart);
        }
        if (messageView instanceof SimpleMarqueeView) {
            TextDataUtils.setMarqueeSelectedState((SimpleMarqueeView) messageView, messageData, canStart);
        }
        LottieUtils.updateAnimationState(lottieView, lottieData, canStart, engine.getHost().isAlwaysOnDisplay());
        if(liteWidgetView != null) {
            liteWidgetView.notifyCanStartAnimation(canStart);
        }
    }

    /**
     * Intentionally empty, so the capsule ignores height limits.
     */
    @Override
    public void setMaxHeight(int height) {
    }

    /**
     * Intentionally empty, so the capsule ignores width limits.
     */
    @Override
    public void setMaxWidth(int width) {
    }

    /**
     * Intentionally empty, so lock state has no effect on the capsule.
     */
    @Override
    public void setScreenLocked(boolean screenLocked) {
    }

    /**
     * Chooses the immediate or the animated colour change. animationDuration is used only on the
     * animated path.
     */
    @Override
    public void setSecondaryScreenCapsuleDarkMode(boolean isDarkMode, boolean isNeedAnimation, int animationDuration) {
        Logger2.logDebug(this.tag, () -> SecondaryScreenTemplateView.describeDarkMode(isDarkMode));
        if (!isNeedAnimation) {
            setColorWithoutAnimator(isDarkMode);
        } else {
            playColorAnimation(isDarkMode, animationDuration);
        }
    }

    /**
     * Intentionally empty, so widget colour changes are not applied to the capsule.
     */
    @Override
    public void setWidgetColor(int color, boolean isEnabled) {
    }

    /**
     * Parses the incoming components into the shared fields according to the card category, then
     * binds the icon, title and message. Views whose stored description tag still matches the data
     * are not rebound.
     */
    @Override
    public void updateData(SparseArray<Component> components) {
        // Nothing is parsed or bound without an engine, because the category and the host state
        // both come from it.
        if (engine == null) {
            Logger2.logError(this.tag, "updateData: engine is null");
            return;
        }
        String category = engine.getCardData().category;
        Logger2.logDebugValue(tag, () -> SecondaryScreenTemplateView.describeUpdateCategory(category), components);
        // Clears every data field first. The parsers only assign on matching ids, so without this
        // reset data from the previous update would be shown again.
        titleData = null;
        imageData = null;
        lottieData = null;
        messageData = null;
        widgetData = null;

        if (TextUtils.equals(category, "text")) {
            updateTextData(components);
        } else if (TextUtils.equals(category, "general")) {
            updateGeneralData(components);
        } else if (TextUtils.equals(category, "graphic")) {
            updateGraphicData(components);
        } else if (TextUtils.equals(category, "symmetry")) {
            updateSymmetryData(components);
        } else if (TextUtils.equals(category, "modular")) {
            updateModularData(components);
        } else {
            // Fallback for any other or missing category. Ids "0:", "1:" and "2:" map to icon,
            // title and message, and each is accepted only when its type is "image" or "text" as
            // appropriate.
            for (int i = 0; i < components.size(); ++i) {
                int c = components.keyAt(i);
                Component component = components.get(c);
                if (component == null) {
                    continue;
                }
                String key = component.getId();
                String type = component.getType();
                if (TextUtils.isEmpty(key) || TextUtils.isEmpty(type)) {
                    continue;
                }
                if (key.equals("0:")) {
                    if (TextUtils.equals(type, "image")) {
                        imageData = (ImageComponent) component;
                    }
                } else if (key.equals("1:")) {
                    if (TextUtils.equals(type, "text")) {
                        titleData = (TextComponent) component;
                    }
                } else if (key.equals("2:") && TextUtils.equals(type, "text")) {
                    messageData = (TextComponent) component;
                }
            }
        }
        Logger2.logDebugValue(tag, () -> SecondaryScreenTemplateView.describeTitleAndMessage(), "titleData=" + titleData + ", messageData=" + messageData);
        Logger2.logInfo(this.tag, this::describeAllData);


        // Ends any running dark-mode transition so its final alpha and colours are in place before
        // rebinding.
        cancelAnimations();
        // The icon slot is filled with priority widget, then image, then Lottie. Only a visible
        // component counts. If none is visible, the icon views keep their previous visibility.
        if (widgetData != null && widgetData.isVisible()) {
            // The widget view is created once, sized 24 by 24 dp, centred in the icon container,
            // and reused afterwards. On later updates it is only made visible again.
            if (liteWidgetView == null) {
                liteWidgetView = new LiteWidgetTemplateView(this.getContext(), 24, 24, templateId, dataHelper);
                final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewStyleUtils.dpToPx(
                    this.getContext(), 24.0f), ViewStyleUtils.dpToPx(this.getContext(), 24.0f));
                params.gravity = Gravity.CENTER;
                liteWidgetView.setLayoutParams(params);
                container.addView(liteWidgetView);
            } else {
                liteWidgetView.setVisibility(View.VISIBLE);
            }
            if (!TextUtils.isEmpty(widgetData.getContentDescription())) {
                liteWidgetView.setContentDescription(widgetData.getContentDescription());
            }
            // The data is rebound only when isDataUnchanged returns false. The describe() string is
            // stored as a tag after each bind, and that tag is what the next comparison reads.
            boolean isDataUnchanged = CompareHelper.isDataUnchanged(liteWidgetView, widgetData, engine);
            if (!isDataUnchanged) {
                // The widget view's updateData takes a SparseArray, so the single widget component
                // is wrapped at key 0.
                SparseArray<Component> rawDataArr = new SparseArray<>();
                rawDataArr.put(0, widgetData);
                liteWidgetView.attachEngine(engine);
                liteWidgetView.updateData(rawDataArr);
                CompareHelper.setStringTag(liteWidgetView, IdRes.tagComponentData, widgetData.describe());
            }
            lottieView.setVisibility(GONE);
            imageView.setVisibility(GONE);
        }
        else if (imageData != null && imageData.isVisible()) {
            // The image is loaded at a square target of 24 dp converted to pixels, and only when
            // its stored description differs from the current data.
            if (!CompareHelper.isDataUnchanged(imageView, imageData, engine)) {
                int targetWidthHeight = ViewStyleUtils.dpToPx(this.getContext(), 24.0f);
                ViewDataUtils.setImageByData(this.getContext(), engine, imageView, imageData, (float) targetWidthHeight, (float) targetWidthHeight);
                CompareHelper.setStringTag(imageView, IdRes.tagComponentData, imageData.describe());
            }
            if (!TextUtils.isEmpty(imageData.getContentDescription())) {
                imageView.setContentDescription(imageData.getContentDescription());
            }
            if (liteWidgetView != null) {
                liteWidgetView.setVisibility(GONE);
            }
            lottieView.setVisibility(GONE);
            imageView.setVisibility(VISIBLE);
        } else if (lottieData != null && lottieData.isVisible()) {
            if (!CompareHelper.isDataUnchanged(lottieView, lottieData, engine)) {
                LottieUtils.setLottieData(engine, lottieView, lottieData);
                CompareHelper.setStringTag(lottieView, IdRes.tagComponentData, lottieData.describe());
            }
            if (!TextUtils.isEmpty(lottieData.getContentDescription())) {
                lottieView.setContentDescription(lottieData.getContentDescription());
            }
            if (liteWidgetView != null) {
                liteWidgetView.setVisibility(GONE);
            }
            imageView.setVisibility(GONE);
            lottieView.setVisibility(VISIBLE);
        }

        // Marquee selection follows the host's current animation permission on every update, even
        // when the title text itself is not rebound.
        if (titleView instanceof SimpleMarqueeView) {
            ((SimpleMarqueeView) titleView).updateSelected(engine.getHost().getCanStartAnimation());
        }
        // A null title leaves the title view showing its previous text. Otherwise the text is
        // rebuilt through buildTextSpan and bound only when the stored tag differs.
        if (titleData != null && !CompareHelper.isDataUnchanged(titleView, titleData, engine)) {
            TextComponent titleTextComponent =
                ViewStyleUtils.buildTextSpan(titleData, titleData.getType());
            bindTitleText(titleView, titleTextComponent);
            CompareHelper.setStringTag(titleView, IdRes.tagComponentData, titleData.describe());
        }
        if (messageData != null) {
            if (messageView instanceof SimpleMarqueeView) {
                ((SimpleMarqueeView) messageView).updateSelected(engine.getHost().getCanStartAnimation());
            }
            if (!CompareHelper.isDataUnchanged(messageView, messageData, engine)) {
                TextComponent messageTextComponent =
                    ViewStyleUtils.buildTextSpan(messageData, messageData.getType());
                bindMessageText(messageView, messageTextComponent);
                CompareHelper.setStringTag(messageView, IdRes.tagComponentData, messageData.describe());
            }
            // Visibility is recomputed on every call from the raw message data, because
            // bindMessageText, which also sets visibility, runs only when the data changed.
            messageView.setVisibility(messageData.isVisible() && (!TextUtils.isEmpty(messageData.getValue())
                || !TextUtils.isEmpty(messageData.getCharSequence())) ? View.VISIBLE : View.GONE);
        } else {
            // With no message data the message view is hidden, for example in the G1 text layout.
            Logger2.logInfo(this.tag, () -> SecondaryScreenTemplateView.describeMessageGone());
            messageView.setVisibility(View.GONE);
        }
    }
}
