/*
 * Card template view that inflates a fixed layout and fills it from components supplied by the
 * engine. updateData first aligns some text views using the component at key 0. It then files each
 * component into a field by its exact level string and type, and finally pushes those fields into
 * the inflated views, hiding the main row and the D3 image when their data is absent. The
 * component fields persist across updates and are replaced, never cleared. attachEngine stores the
 * engine and sets the first background; after that, configuration changes recolor the text and the
 * background for day or night.
 */
package app.widget.card;

import app.animation.CardAnimHelper;
import app.card.ColorRes;
import app.card.CardEngine;
import app.card.DrawableRes;
import app.card.EngineCallback;
import app.card.IdRes;
import app.card.LayoutRes;
import app.card.Logger2;
import app.card.ViewStyleUtils;
import app.display.TextDataUtils;
import app.display.ViewDataUtils;
import com.oplus.ule.lite.components.Component;
import com.oplus.ule.lite.components.ImageComponent;
import com.oplus.ule.lite.components.TextComponent;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import util.ContextUtil;

public class CarTravelTemplateView extends FrameLayout implements EngineCallback {
    /**
     * Base log tag. The instance-id constructor appends the id, so instance 42 logs as
     * TemplateViewCarTravel42.
     */
    private String logTag = "TemplateViewCarTravel";
    private CardEngine engine;
    /**
     * Wrapped context used for inflation and image loading, while dp conversions and RTL checks
     * use getContext() instead.
     */
    private final Context context;
    /**
     * Only the instance-id constructor creates this; the attribute-set constructor leaves it null.
     */
    private CardAnimHelper helper;

    /**
     * Latest component for each level slot, filled by bindLevelComponents and read by bindViews. A
     * slot keeps the component from an earlier update when a new update has nothing for that
     * level.
     */
    private ImageComponent imageA = null;
    private TextComponent textB1 = null;
    private TextComponent textC2 = null;
    private TextComponent textC3 = null;
    private TextComponent textD1 = null;
    private TextComponent textD2 = null;
    private ImageComponent imageD3 = null;
    private TextComponent textD4 = null;
    private TextComponent textD5 = null;

    /**
     * Views are looked up once in the constructor from the inflated layout, and setNightColor
     * null-checks them before use.
     */
    private LinearLayout rootContainer;
    private ImageView mainImageView;
    private TextView textViewB1;
    private TextView textViewC2;
    private TextView textViewC3;
    private TextView textViewD1;
    private TextView textViewD2;
    private ImageView imageViewD3;
    private TextView textViewD4;
    private TextView textViewD5;
    private LinearLayout mainContainer;

    public CarTravelTemplateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = ContextUtil.wrap(context);
        // Inflation has to come before the lookups below, because findViewById only finds children
        // once they are attached to this frame.
        LayoutInflater.from(this.context).inflate(LayoutRes.template_car_travel, this);

        rootContainer = findViewById(IdRes.car_travel_root);
        mainImageView = findViewById(IdRes.car_travel_image);
        textViewB1 = findViewById(IdRes.car_travel_text_b1);
        textViewC2 = findViewById(IdRes.car_travel_text_c2);
        textViewC3 = findViewById(IdRes.car_travel_text_c3);
        textViewD1 = findViewById(IdRes.car_travel_text_d1);
        textViewD2 = findViewById(IdRes.car_travel_text_d2);
        imageViewD3 = findViewById(IdRes.car_travel_image_d3);
        textViewD4 = findViewById(IdRes.car_travel_text_d4);
        textViewD5 = findViewById(IdRes.car_travel_text_d5);
        mainContainer = findViewById(IdRes.car_travel_main_container);
    }

    public CarTravelTemplateView(Context context, long instanceId) {
        // Chains to the attribute-set constructor, so every view is inflated and found before the
        // tag and helper are set.
        this(context, null);
        logTag = logTag + instanceId;
        helper = new CardAnimHelper(context);
    }

    @Override
    public void attachEngine(CardEngine engine) {
        this.engine = engine;
        // This background stays until a configuration change makes setNightColor replace it.
        ViewStyleUtils.initBackground(engine, rootContainer, DrawableRes.template_background, logTag);
    }

    /**
     * This callback and the two size callbacks after it do nothing for this template.
     */
    @Override
    public void setWidgetColor(int color, boolean animate) {
    }

    @Override
    public void setMaxWidth(int maxWidth) {
    }

    @Override
    public void setMaxHeight(int maxHeight) {
    }

    @Override
    public void updateData(SparseArray<Component> data) {
        Logger2.dump(logTag, CarTravelTemplateView::describeUpdateData, data);
        // An empty array is logged as an error and returns early, leaving the views and the slots
        // untouched.
        if (data.size() == 0) {
            Logger2.error(logTag, "UNEXPECTED: data is empty");
            return;
        }
        // Alignment is applied and the slots are filled before bindViews reads them, so this order
        // must stay.
        setTextViewDirection(data);
        bindLevelComponents(data);
        bindViews();
    }

    /**
     * Levels are matched exactly, trailing colon included, and a component whose type doesn't
     * match its level is ignored. When two components share a level, the one at the later index
     * wins, except for level 0 images. A component typed image is cast to ImageComponent and one
     * typed text to TextComponent, so the runtime class must agree with the type string or a
     * ClassCastException is thrown.
     */
    private void bindLevelComponents(SparseArray<Component> data) {
        for (int i = 0; i < data.size(); ++i) {
            Component component = data.get(data.keyAt(i));
            String level = component.getLevel();
            String type = component.getType();
            // A component with no level or no type is logged and skipped rather than bound.
            if (TextUtils.isEmpty(level) || TextUtils.isEmpty(type)) {
                Logger2.error(logTag, "level or type is empty");
            } else if (level.equals("0:")) {
                // The first level 0 image is taken even if hidden, but after that only a visible
                // one replaces it. For example, a visible image followed by a hidden one keeps the
                // visible one. A hidden image held over from an earlier update is swapped out by
                // the next visible one.
                if (type.equals("image") && (imageA == null || component.isVisible())) {
                    imageA = (ImageComponent) component;
                    Logger2.debug(logTag, this::describeImageA);
                }
            } else if (level.equals("1-1:")) {
                if (type.equals("text")) {
                    textB1 = (TextComponent) component;
                    Logger2.dump(logTag, CarTravelTemplateView::describeTextB1, textB1);
                }
            } else if (level.equals("2-2:")) {
                if (type.equals("text")) {
                    textC2 = (TextComponent) component;
                    Logger2.dump(logTag, CarTravelTemplateView::describeTextC2, textC2);
                }
            } else if (level.equals("2-3:")) {
                if (type.equals("text")) {
                    this.textC3 = (TextComponent) component;
                    Logger2.dump(logTag, CarTravelTemplateView::describeTextC3, this.textC3);
                }
            } else if (level.equals("3-1:")) {
                if (type.equals("text")) {
                    textD1 = (TextComponent) component;
                    Logger2.dump(logTag, CarTravelTemplateView::describeTextD1, textD1);
                }
            } else if (level.equals("3-2:")) {
                if (type.equals("text")) {
                    textD2 = (TextComponent) component;
                    Logger2.dump(logTag, CarTravelTemplateView::describeTextD2, textD2);
                }
            } else if (level.equals("3-3:")) {
                if (type.equals("image")) {
                    imageD3 = (ImageComponent) component;
                    Logger2.debug(logTag, this::describeImageD3);
                }
            } else if (level.equals("3-4:")) {
                if (type.equals("text")) {
                    textD4 = (TextComponent) component;
                    Logger2.dump(logTag, CarTravelTemplateView::describeTextD4, textD4);
                }
            } else if (level.equals("3-5:") && type.equals("text")) {
                textD5 = (TextComponent) component;
                Logger2.dump(logTag, CarTravelTemplateView::describeTextD5, textD5);
            }
        }
    }

    /**
     * Reads the current imageA, so it can't be static; string concatenation uses the component's
     * toString, or "null".
     */
    private String describeImageA() {
        return "imageA=" + imageA;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Recolors only once an engine is attached, and takes the night-mode state from the engine
        // rather than from newConfig.
        if (engine != null) {
            setNightColor(engine.isNightMode());
        }
    }

    @Override
    public void setScreenLocked(boolean screenLocked) {
    }

    @Override
    public void notifyCanStartAnimation(boolean startAnimation) {
    }

    @Override
    public void setSecondaryScreenCapsuleDarkMode(boolean isDarkMode, boolean isAnimatable, int animDuration) {
    }

    /**
     * Label suppliers for the dump log calls. They return fixed text and don't read the component.
     */
    private static String describeTextB1() {
        return "textB1=";
    }

    private static String describeTextC2() {
        return "textC2=";
    }

    private static String describeTextC3() {
        return "textC3=";
    }

    private static String describeTextD1() {
        return "textD1=";
    }

    private static String describeTextD2() {
        return "textD2=";
    }

    private String describeImageD3() {
        return "imageD3=" + imageD3;
    }

    private static String describeTextD4() {
        return "textD4=";
    }

    private static String describeTextD5() {
        return "textD5=";
    }

    private void bindViews() {
        // The main image loads as a 20 dp square; the D3 image below uses 13 dp.
        int mainImageSize = ViewStyleUtils.dpToPx(getContext(), 20.0f);
        // The main row is shown only when both the level 0 image and the 2-2 text are present.
        // Otherwise it is hidden and neither of them is rebound.
        if (imageA != null && textC2 != null) {
            ViewDataUtils.setImageByData(context, engine, mainImageView, imageA, mainImageSize, mainImageSize);
            bindText(textViewC2, textC2);
            mainContainer.setVisibility(VISIBLE);
        } else {
            mainContainer.setVisibility(GONE);
        }
        // B1 goes through setTextAndDescription with no visibility change here, even when textB1
        // is null.
        TextDataUtils.setTextAndDescription(textViewB1, textB1);
        int d3Size = ViewStyleUtils.dpToPx(getContext(), 13.0f);
        // D3 also depends on the component's own visible flag, so a hidden image component hides
        // the view even when one is held.
        if (imageD3 != null && imageD3.isVisible()) {
            ViewDataUtils.setImageByData(context, engine, imageViewD3, imageD3, d3Size, d3Size);
            imageViewD3.setVisibility(VISIBLE);
        } else {
            imageViewD3.setVisibility(GONE);
        }
        TextDataUtils.bindTextOrHide(textViewC3, textC3);
        TextDataUtils.bindTextOrHide(textViewD1, textD1);
        TextDataUtils.bindTextOrHide(textViewD2, textD2);
        TextDataUtils.bindTextOrHide(textViewD4, textD4);
        TextDataUtils.bindTextOrHide(textViewD5, textD5);
    }

    /**
     * The char sequence takes priority over the plain value. The text color is applied only on the
     * plain-value path and only when it is non-zero, so a color of 0 leaves the current color.
     * With neither text set, the view is shown with whatever text it already had.
     */
    private void bindText(TextView textView, TextComponent textComponent) {
        if (textComponent == null) {
            textView.setVisibility(GONE);
            Logger2.error(logTag, "UNEXPECTED: text is null");
            return;
        }
        textView.setVisibility(VISIBLE);
        if (textComponent.getCharSequence() != null) {
            textView.setText(textComponent.getCharSequence());
        } else if (textComponent.getValue() != null) {
            textView.setText(textComponent.getValue());
            if (textComponent.getTextColor() != 0) {
                textView.setTextColor(textComponent.getTextColor());
            }
        }
    }

    /**
     * B1, C2, C3 and D5 get the primary color and D1, D2 and D4 the secondary one; the D3 image is
     * not recolored. The background is replaced by a new 20 dp rounded drawable in the card color
     * for that mode, discarding the one set in attachEngine.
     */
    private void setNightColor(boolean isNightMode) {
        Logger2.info(logTag, () -> describeNightMode(isNightMode));
        if (!isNightMode) {
            if (textViewB1 != null) {
                textViewB1.setTextColor(getResources().getColor(ColorRes.text_primary_day));
            }
            if (textViewC2 != null) {
                textViewC2.setTextColor(getResources().getColor(ColorRes.text_primary_day));
            }
            if (textViewC3 != null) {
                textViewC3.setTextColor(getResources().getColor(ColorRes.text_primary_day));
            }
            if (textViewD1 != null) {
                textViewD1.setTextColor(getResources().getColor(ColorRes.text_secondary_day));
            }
            if (textViewD2 != null) {
                textViewD2.setTextColor(getResources().getColor(ColorRes.text_secondary_day));
            }
            if (textViewD4 != null) {
                textViewD4.setTextColor(getResources().getColor(ColorRes.text_secondary_day));
            }
            if (textViewD5 != null) {
                textViewD5.setTextColor(getResources().getColor(ColorRes.text_primary_day));
            }
            if (rootContainer != null) {
                GradientDrawable drawable = new GradientDrawable();
                drawable.setCornerRadius(ViewStyleUtils.dpToPx(getContext(), 20.0f));
                drawable.setColor(getResources().getColor(ColorRes.card_background_day));
                rootContainer.setBackground(drawable);
            }
        } else {
            if (textViewB1 != null) {
                textViewB1.setTextColor(getResources().getColor(ColorRes.text_primary_night));
            }
            if (textViewC2 != null) {
                textViewC2.setTextColor(getResources().getColor(ColorRes.text_primary_night));
            }
            if (textViewC3 != null) {
                textViewC3.setTextColor(getResources().getColor(ColorRes.text_primary_night));
            }
            if (textViewD1 != null) {
                textViewD1.setTextColor(getResources().getColor(ColorRes.text_secondary_night));
            }
            if (textViewD2 != null) {
                textViewD2.setTextColor(getResources().getColor(ColorRes.text_secondary_night));
            }
            if (textViewD4 != null) {
                textViewD4.setTextColor(getResources().getColor(ColorRes.text_secondary_night));
            }
            if (textViewD5 != null) {
                textViewD5.setTextColor(getResources().getColor(ColorRes.text_primary_night));
            }
            if (rootContainer != null) {
                GradientDrawable drawable = new GradientDrawable();
                drawable.setCornerRadius(ViewStyleUtils.dpToPx(getContext(), 20.0f));
                drawable.setColor(getResources().getColor(ColorRes.card_background_night));
                rootContainer.setBackground(drawable);
            }
        }
    }

    /**
     * Reads key 0; gravity changes only when that component is present and supports
     * right-to-left.
     */
    private void setTextViewDirection(SparseArray<Component> template) {
        Component component = template.get(0);
        if (component != null && component.supportsRtl()) {
            // B1 and D1 are pinned to the start edge and C3 and D5 to the opposite edge. Because
            // absolute LEFT and RIGHT are used, RTL needs this explicit swap, which moves B1 from
            // LEFT to RIGHT.
            if (ViewStyleUtils.isRtl(getContext())) {
                textViewD1.setGravity(Gravity.RIGHT);
                textViewB1.setGravity(Gravity.RIGHT);
                textViewD5.setGravity(Gravity.LEFT);
                textViewC3.setGravity(Gravity.LEFT);
            } else {
                textViewD1.setGravity(Gravity.LEFT);
                textViewB1.setGravity(Gravity.LEFT);
                textViewD5.setGravity(Gravity.RIGHT);
                textViewC3.setGravity(Gravity.RIGHT);
            }
        }
    }

    /**
     * No separator precedes the flag, so the log reads isInNightModetrue.
     */
    private static String describeNightMode(boolean isNightMode) {
        return "isInNightMode" + isNightMode;
    }

    private static String describeUpdateData() {
        return "updateData";
    }
}
