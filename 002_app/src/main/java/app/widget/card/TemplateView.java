/*
 * Fills a fixed card layout of image, title, subtitle, button, alternate image and background from
 * components keyed by level string. updateData sorts the components into fields by level and type,
 * then binds image, texts and button. CompareHelper tags are used to skip views whose data is
 * unchanged. The attached CardEngine supplies the theme for the background and the alternate
 * image, and receives button clicks. refreshEngineData runs on attach and again at the end of
 * every update.
 */
package app.widget.card;

import app.card.IdRes;

import app.display.CompareHelper;
import app.display.ViewDataUtils;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.card.CardEngine;
import app.card.EngineCallback;
import app.card.Logger2;
import app.card.LayoutRes;
import app.card.ViewStyleUtils;

import com.oplus.ule.lite.components.ButtonComponent;
import com.oplus.ule.lite.components.Component;
import com.oplus.ule.lite.components.ImageComponent;
import com.oplus.ule.lite.components.TextComponent;

public class TemplateView extends FrameLayout implements EngineCallback {
    private ImageComponent imageComponent;

    final String templateLevelKey = "-1:template";

    private TextComponent titleComponent;

    private TextComponent subtitleComponent;

    /**
     * Level key for the subtitle.
     */
    final String textLevelKey = "2:";

    private ButtonComponent buttonComponent;

    /**
     * Read from the component at key 0 on each update. It decides whether the button or the
     * alternate image is shown when button data is missing or has no value.
     */
    private boolean defaultVisible = true;

    private CardEngine engine = null;

    private Context context;

    /**
     * The second constructor appends spanning; for example, spanning 4 gives "TemplateView1x44".
     */
    private String tag = "TemplateView1x4";

    private ImageView image;

    private TextView titleView;

    private TextView subtitleView;

    private TextView button;

    private ImageView altImage;

    private ViewGroup container;

    private ImageView backgroundView;

    public TemplateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        LayoutInflater.from(context).inflate(LayoutRes.template_view_1x4, this);
        image = findViewById(IdRes.template_image);
        titleView = findViewById(IdRes.template_title);
        subtitleView = findViewById(IdRes.template_subtitle);
        button = findViewById(IdRes.template_button);
        altImage = findViewById(IdRes.template_alt_image);
        backgroundView = findViewById(IdRes.template_background);
        // The listener is set once here; clicks do nothing until an engine is attached.
        button.setOnClickListener(view -> onButtonClick(view));
        container = findViewById(IdRes.template_container);
    }

    public TemplateView(Context context, long spanning) {
        this(context, null);
        tag = tag + spanning;
    }

    @Override
    public void attachEngine(CardEngine engine) {
        this.engine = engine;
        // Applies the theme as soon as the engine arrives, without waiting for the next update.
        refreshEngineData();
    }

    private void onButtonClick(View view) {
        Logger2.debug(tag, () -> "button click");
        if (engine != null) {
            // Sends the action for level "3:", the level that bindComponents uses for the button,
            // through the engine's action executor.
            engine.getCardFrontend().getActionManager().getActionExecutor().execute(engine, "3:", null, -1, null);
        }
    }

    @Override
    public void updateData(SparseArray<Component> data) {
        Logger2.debugData(tag, () -> "updateData", data);
        // Requires a component at key 0; if it is missing, data.get returns null and isShown
        // throws NullPointerException.
        defaultVisible = data.get(0).isShown();
        // The fields are never reset, so a component missing from a later update leaves the
        // previous one bound.
        bindComponents(data);
        refreshImage();
        // 绑定文本数据
        bindText(titleView, titleComponent);
        bindText(subtitleView, subtitleComponent);
        // 绑定按钮数据
        if (buttonComponent != null) {
            if (buttonComponent.isShown()) {
                button.setVisibility(View.VISIBLE);
                altImage.setVisibility(View.GONE);
            } else {
                button.setVisibility(View.GONE);
                altImage.setVisibility(View.VISIBLE);
            }
            if (buttonComponent.getValue() != null) {
                button.setText(buttonComponent.getValue());
            } else if (defaultVisible) {
                button.setVisibility(View.GONE);
                altImage.setVisibility(View.VISIBLE);
            }
        } else if (defaultVisible) {
            button.setVisibility(View.VISIBLE);
            altImage.setVisibility(View.GONE);
        }
        // 切换主题
        refreshEngineData();
    }

    private void bindText(TextView textView, TextComponent component) {
        if (component != null) {
            // The text is skipped when it matches what is already shown. A null value keeps the
            // old text, but the tag is still updated.
            if (CompareHelper.isAlreadyShown(textView, component)) {
                Logger2.warn(tag, "UNEXPECTED: text value not change --> level: " + component.getLevel());
                return;
            }
            if (component.getValue() != null) {
                textView.setText(component.getValue());
            }
            if (!TextUtils.isEmpty(component.getContentDescription())) {
                textView.setContentDescription(component.getContentDescription());
            }
            // Records the bound component on the view so the next isAlreadyShown call can compare
            // against it.
            CompareHelper.setStringTag(textView, IdRes.component_tag, component.describeFull());
        }
    }

    /**
     * Iterates in ascending key order, so a later entry at the same level overwrites an earlier
     * one. An unknown level, or a known level with an unexpected type, is ignored.
     */
    private void bindComponents(SparseArray<Component> data) {
        for (int i = 0; i < data.size(); i++) {
            Component component = data.get(data.keyAt(i));
            String level = component.getLevel();
            String type = component.getType();
            if (TextUtils.isEmpty(level) || TextUtils.isEmpty(type)) {
                Logger2.warn(tag, "level or type is empty");
                continue;
            }
            switch (level) {
                case "0:" -> {
                    if (type.equals("image")) {
                        imageComponent = (ImageComponent) component;
                    }
                }
                case "1:" -> {
                    if (type.equals("text")) {
                        // Titles and subtitles are stored as the result of buildTextSpan rather
                        // than as the raw component.
                        titleComponent = ViewStyleUtils.buildTextSpan(component, type);
                    }
                }
                case "2:" -> {
                    if (type.equals("text")) {
                        subtitleComponent = ViewStyleUtils.buildTextSpan(component, type);
                    }
                }
                case "3:" -> {
                    if (type.equals("button")) {
                        buttonComponent = (ButtonComponent) component;
                    }
                }
            }
        }
    }

    private void applyBackground(int backgroundResId) {
        // Integer.MAX_VALUE means no resource: the existing background is kept, but it is still
        // resized and shown. The cast assumes the parent uses RelativeLayout.LayoutParams.
        if (backgroundResId != Integer.MAX_VALUE) {
            backgroundView.setBackgroundResource(backgroundResId);
        }
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) backgroundView.getLayoutParams();
        // Copies the container's current size, which is why refreshEngineData posts this call
        // instead of running it directly.
        layoutParams.width = container.getWidth();
        layoutParams.height = container.getHeight();
        backgroundView.setLayoutParams(layoutParams);
        backgroundView.setVisibility(View.VISIBLE);
        updateBackgroundPosition();
    }

    private void updateBackgroundPosition() {
        // Under right-to-left layout the background is shifted 216dp to the left; otherwise it
        // sits at x = 0.
        if (ViewStyleUtils.isRtl(context)) {
            backgroundView.setX(-ViewStyleUtils.dpToPx(context, 216.0F));
        } else {
            backgroundView.setX(0.0F);
        }
    }

    private void refreshImage() {
        if (imageComponent == null) {
            return;
        }
        // The description is updated before the same-data check, so it changes even when the image
        // itself is unchanged.
        if (!TextUtils.isEmpty(imageComponent.getContentDescription())) {
            image.setContentDescription(imageComponent.getContentDescription());
            image.setFocusable(true);
        }
        if (CompareHelper.isAlreadyShown(image, imageComponent)) {
            Logger2.warn(tag, "UNEXPECTED: image value not change --> level: " + imageComponent.getLevel());
            return;
        }
        // The 16dp radius is passed twice to setImageByData.
        int radius = ViewStyleUtils.dpToPx(context, 16.0F);
        ViewDataUtils.setImageByData(getContext(), engine, image, imageComponent, radius, radius);
        CompareHelper.setStringTag(image, IdRes.component_tag, imageComponent.describeFull());
    }

    private void refreshEngineData() {
        // Without an engine there is no theme, so nothing is applied.
        if (engine == null || altImage == null) {
            Logger2.warn(tag, "engineInstance or model is null");
            return;
        }
        String theme = engine.getTheme();

        if (TextUtils.isEmpty(theme)) {
            return;
        }
        Logger2.debug(tag, () -> "domain:" + theme);
        int backgroundResId = ViewStyleUtils.resolveColor(theme);
        Logger2.debug(tag, () -> "backgroundResId:" + backgroundResId);
        // Posted to the view's message queue, so applyBackground reads the container size later,
        // not during this call.
        backgroundView.post(() -> applyBackground(backgroundResId));
        // The alternate image is dimmed to 0.8 alpha in night mode and restored to 1.0 otherwise.
        if (engine.isNightMode()) {
            altImage.setAlpha(0.8F);
        } else {
            altImage.setAlpha(1.0F);
        }
        int modelResId = ViewStyleUtils.resolveColorFallback(theme);
        Logger2.debug(tag, () -> "modelResId:" + modelResId);
        // The same Integer.MAX_VALUE sentinel as in applyBackground means no fallback resource, so
        // the current background is kept.
        if (modelResId != Integer.MAX_VALUE) {
            altImage.setBackgroundResource(modelResId);
        }
    }

    /**
     * This template ignores the size, screen, color and animation callbacks.
     */
    @Override
    public void setMaxWidth(int spanning) {

    }

    @Override
    public void setMaxHeight(int spanning) {

    }

    @Override
    public void setSecondaryScreenCapsuleDarkMode(boolean enabled, boolean force, int state) {

    }

    @Override
    public void setScreenLocked(boolean locked) {

    }

    @Override
    public void setWidgetColor(int color, boolean selectable) {

    }

    @Override
    public void notifyCanStartAnimation(boolean startAnimation) {

    }
}
