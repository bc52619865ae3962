/*
 * Shows a single text view whose kind is chosen from a text component: a bold
 * NumberMarqueeTextView for the wave effect, a MarqueeTextView for bounce, or a SimpleMarqueeView
 * otherwise. selectMarqueeView picks and configures that view, and applyTextStyle then sets
 * weight, colour, line rules and size before making it the frame's only child; setStyleAndApply
 * runs the two in that order. The three candidates are created lazily and reused, so switching
 * back to an earlier kind returns the same instance with whatever state it kept.
 */
package com.oplus.ule.lite.customview;

import app.display.CompareHelper;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.card.IdRes;
import app.card.Logger2;
import app.card.GallaVel;

import com.oplus.ule.lite.R;
import com.oplus.ule.lite.components.TextComponent;

import app.widget.card.NumberMarqueeTextView;
import app.widget.card.MarqueeTextView;

/**
 * Wraps one of three text views and swaps which one is shown, depending on spans, text effect and
 * whether GallaVel.textEffectEnabled is set.
 */
public class MarqueeEffectTextView extends FrameLayout {
    private SimpleMarqueeView marqueeView;
    private MarqueeTextView plainView;
    private NumberMarqueeTextView boldView;
    /**
     * Null until selectMarqueeView runs; applyTextStyle, getTextView and setTextIncludeFontPadding
     * all rely on it having been set.
     */
    private TextView currentView;
    /**
     * Sizes in sp chosen by the first style class in applyTextStyle: sm-font gives 16, lg-font 26,
     * anything else 20.
     */
    private final int smFontSize = 16;
    private final int defaultFontSize = 20;
    private final int lgFontSize = 26;
    private Context context;
    /**
     * -1 means no text appearance; selectMarqueeView applies the style only for other values.
     */
    private int styleRes;
    private String logTag = "MarqueeEffectTextView";

    public MarqueeEffectTextView(Context context) {
        super(context);
        this.styleRes = -1;
        this.context = context;
    }

    public MarqueeEffectTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        final TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MarqueeEffectTextView);
        this.styleRes = typedArray.getResourceId(R.styleable.MarqueeEffectTextView_style, -1);
        Logger2.debug(logTag, () -> describeStyle());
        // The resource id is read before recycling, since the TypedArray must not be used
        // afterwards.
        typedArray.recycle();
        this.context = context;
    }

    private String describeStyle() {
        return "style:" + styleRes;
    }

    public void applyTextStyle(TextComponent textData, int color) {
        if (textData.getFontWeight() > 0) {
            currentView.setFontVariationSettings("'wght' " + textData.getFontWeight());
        }

        // A colour of 0 is treated as none and the current colour stays, so fully transparent
        // black cannot be set here.
        if (color != 0) {
            currentView.setTextColor(color);
        }

        // 根据textData的numberOfLines设置单行显示
        // 当numberOfLine为2或3时，设置为多行，需要单独处理ellipsize
        if (textData.getMaxLines() == 2 || textData.getMaxLines() == 3) {
            currentView.setSingleLine(false);
            currentView.setMaxLines(textData.getMaxLines());
            currentView.setEllipsize(TextUtils.TruncateAt.END);
        } else {
            // 单行跑马灯
            currentView.setSingleLine(true);
            // Any other maxLines value, including 0, 1 or anything above 3, falls back to one
            // scrolling line.
            currentView.setMaxLines(1);
            currentView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        }

        Integer fontSize = textData.getFontSize();
        // An explicit size wins over the class list; with no size and an empty or null class list
        // the text size is left unchanged.
        if (fontSize != null) {
            // 指定字体大小
            currentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
        } else if (textData.getClassList() != null && textData.getClassList().size() > 0) {
            // 指定字号
            String sizeId = textData.getClassList().get(0);
            switch (sizeId) {
                case "sm-font":
                    currentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, smFontSize);
                    break;
                case "lg-font":
                    currentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, lgFontSize);
                    break;
                default:
                    currentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, defaultFontSize);
                    break;
            }
        }

        // Clearing first keeps the frame to one child, so a view chosen by an earlier selection is
        // dropped when the selection changes.
        removeAllViews();
        addView(currentView);
    }

    public void bindStyle(TextComponent textData, int styleResId, long animElapsed) {
        this.styleRes = styleResId;
        selectMarqueeView(textData, animElapsed);
    }

    public void selectMarqueeView(TextComponent textData, long animElapsed) {
        // Only no spans, play wave and the global effect flag on reach the bold branch. Inside, no
        // spans, play bounce and the flag on use MarqueeTextView; everything else, for example
        // bounce with spans or any play with the flag off, uses SimpleMarqueeView.
        if (((textData.getSpans() != null && textData.getSpans().size() != 0)
                || !TextUtils.equals(textData.getPlay(), "wave")) || !GallaVel.textEffectEnabled) {
            if ((textData.getSpans() == null || textData.getSpans().size() == 0)
                    && TextUtils.equals(textData.getPlay(), "bounce") && GallaVel.textEffectEnabled) {
                // bounce 效果
                if (plainView == null) {
                    plainView = new MarqueeTextView(context);
                }
                currentView = plainView;
            } else {
                // 其他情况
                if (marqueeView == null) {
                    marqueeView = new SimpleMarqueeView(context);
                }
                // The weight is handed to SimpleMarqueeView, which applies it as a typeface span
                // when text is set.
                marqueeView.setFontWeight(textData.getFontWeight());
                currentView = marqueeView;
            }
        } else {
            // wave 效果，使用粗体
            if (boldView == null) {
                boldView = new NumberMarqueeTextView(context);
            }
            boldView.setTypeface(null, Typeface.BOLD);
            currentView = boldView;
        }
        // SimpleMarqueeView reads this tag in onWindowFocusChanged and skips focus handling for
        // the id B1.
        CompareHelper.setStringTag(currentView, IdRes.tagComponentId, textData.getId());
        currentView.setMarqueeRepeatLimit(textData.getMarqueeRepeatLimit());
        // 样式
        LayoutParams params = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.START;
        currentView.setLayoutParams(params);
        if (styleRes != -1) {
            // In setStyleAndApply this runs before applyTextStyle, so the component's own colour
            // and size set afterwards override the appearance.
            currentView.setTextAppearance(styleRes);
        }
        currentView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
    }

    public void setStyleAndApply(TextComponent textData, int styleRes, int color) {
        this.styleRes = styleRes;
        // Selection must come first because applyTextStyle works on currentView.
        selectMarqueeView(textData, -1);
        applyTextStyle(textData, color);
    }

    public TextView getTextView() {
        return currentView;
    }

    public void setTextIncludeFontPadding(boolean isIncludeFontPadding){
        currentView.setIncludeFontPadding(isIncludeFontPadding);
    }
}
