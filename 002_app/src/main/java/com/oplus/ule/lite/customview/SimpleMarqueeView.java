/*
 * A single-line TextView that turns its own marquee on and off after each layout, depending on
 * whether the text fits, and that can render text in a chosen font weight. onLayout measures the
 * text and posts an ellipsize change only when the wanted mode differs from the current one;
 * setManuallyMarquee turns this off. setText skips text equal to what is shown and, when a
 * positive font weight was set, wraps the text in a span carrying a weighted typeface. Visibility,
 * window focus and accessibility callbacks are filtered before reaching TextView, and the width
 * and animation fields are only stored and returned here.
 */
package com.oplus.ule.lite.customview;

import app.display.CompareHelper;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.TypefaceSpan;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import app.card.IdRes;
import app.card.Logger2;

import java.util.Objects;

public class SimpleMarqueeView extends AppCompatTextView {
    private boolean marqueeEnabled = true;
    public float maxNumWidth = -1.0f;
    public float colonWidth = -1.0f;
    private boolean animPlaying = false;
    /**
     * -1 means none; only a value above 0 makes setText apply a weighted typeface.
     */
    private int fontWeight = -1;
    /**
     * When true, onLayout picks the ellipsize mode from the text width.
     */
    private boolean manuallyMarquee = true;
    /**
     * Starts false, so a first aggregated visibility of true reaches TextView but an initial false
     * does not.
     */
    private boolean lastVisible = false;

    public SimpleMarqueeView(Context context) {
        super(context);
        initMarquee(context);
    }

    public SimpleMarqueeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initMarquee(context);
    }

    private void initMarquee(Context context) {
        // 单行
        setSingleLine(true);
        // 跑马灯滚动次数
        setMarqueeRepeatLimit(1);
        // 边缘淡出
        setHorizontalFadingEdgeEnabled(true);
        // 文字方向跟随系统语言
        setTextDirection(View.TEXT_DIRECTION_LOCALE);
        // MARQUEE is the starting mode; onLayout may later replace it with no ellipsize when the
        // text fits.
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // 判断是否自行控制跑马灯
        if (!manuallyMarquee) {
            return;
        }
        CharSequence content = this.getText();
        if (TextUtils.isEmpty(content)) {
            return;
        }
        // 仅单行时根据文字宽度切换跑马灯
        if (getMaxLines() == 1) {
            final TextUtils.TruncateAt ellipsize;
            float txtWidth = getPaint().measureText(content.toString());
            // A 1 px tolerance: text of 210 px in a 200 px view scrolls, while 200.5 px in a 200
            // px view gets no ellipsize at all.
            if (txtWidth > 0 && txtWidth > getMeasuredWidth() + 1) {
                ellipsize = TextUtils.TruncateAt.MARQUEE;
            } else {
                ellipsize = null;
            }
            TextUtils.TruncateAt currentEllipsize = getEllipsize();
            // Changing only on a difference keeps the posted update from repeating: the next
            // layout computes the same mode and stops here.
            if (ellipsize != currentEllipsize) {
                Logger2.verboseWithKey("SimpleMarqueeView",
                        () -> describeLayout(ellipsize, currentEllipsize, txtWidth), getText());
                // Posted so the change, which may ask for a new layout, runs after the current
                // layout pass instead of inside it.
                this.post(() -> applyEllipsize(ellipsize));
            }
        }
    }

    private void applyEllipsize(final TextUtils.TruncateAt ellipsize) {
        setEllipsize(ellipsize);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        Logger2.debugWithKey("SimpleMarqueeView", () -> describeMeasure(widthMeasureSpec),
                "SimpleMarqueeView");
    }

    private String describeMeasure(int widthMeasureSpec) {
        return getText() + " onMeasure width=" + MeasureSpec.getSize(widthMeasureSpec)
                + ", getMeasuredWidth=" + getMeasuredWidth();
    }

    public float getColonWidth() {
        return colonWidth;
    }

    public Typeface getCurrentTypeface() {
        Typeface current = getTypeface();
        // Only bold or not survives: the family and style are reduced to the default or default
        // bold typeface.
        return current != null && current.isBold() ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT;
    }

    public float getMaxNumWidth() {
        return maxNumWidth;
    }

    public boolean isAnimPlaying() {
        return animPlaying;
    }

    @Override
    public void onVisibilityAggregated(boolean isVisible) {
        Logger2.debugWithKey("SimpleMarqueeView", () -> describeVisibility(isVisible), "SimpleMarqueeView");
        // 仅在可见性真正变化时调用父类处理
        if (lastVisible != isVisible) {
            super.onVisibilityAggregated(isVisible);
            lastVisible = isVisible;
        }
    }

    private String describeVisibility(boolean isVisible) {
        return "onVisibilityAggregated , isVisible=" + isVisible
                + ", lastVisible=" + lastVisible + ", getContent=" + getText();
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        // 组件标识为 B1 时不响应窗口焦点变化
        String id = CompareHelper.getStringTag(this, IdRes.tagComponentId);
        // The tag is set by MarqueeEffectTextView.selectMarqueeView; a missing tag or any id other
        // than B1 gets TextView's normal focus handling.
        if (id == null || !id.equals("B1")) {
            super.onWindowFocusChanged(hasWindowFocus);
        }
    }

    @Override
    public boolean performAccessibilityAction(int action, Bundle arguments) {
        try {
            // A ClassCastException from TextView's handling is logged and the action reported as
            // performed by returning true; other exceptions still propagate.
            return super.performAccessibilityAction(action, arguments);
        } catch (ClassCastException e) {
            Logger2.debugWithKey("SimpleMarqueeView", () -> describeAccessibilityError(e),
                    "SimpleMarqueeView");
            return true;
        }
    }

    private static String describeAccessibilityError(ClassCastException e) {
        return "Handled accessibility selection exception: " + e.getMessage();
    }

    public void setAnimPlaying(boolean animPlaying) {
        this.animPlaying = animPlaying;
    }

    public void setColonWidth(float colonWidth) {
        this.colonWidth = colonWidth;
    }

    public void setFontWeight(int fontWeight) {
        this.fontWeight = fontWeight;
    }

    public void setManuallyMarquee(boolean manually) {
        Logger2.debug("SimpleMarqueeView", () -> describeManualMarquee(manually));
        this.manuallyMarquee = manually;
    }

    private static String describeManualMarquee(boolean manually) {
        return "setManuallyMarquee " + manually;
    }

    public void setMaxNumWidth(float maxNumWidth) {
        this.maxNumWidth = maxNumWidth;
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // Text equal to the current text by equals is dropped. The second test also drops plain,
        // non-Spanned text whose characters match while a weight is set: setting the string abc
        // over a weighted abc is unequal by equals, since the shown text is a span-bearing object,
        // yet matches TextUtils.equals, so the span is not rebuilt.
        if (!Objects.equals(text, getText()) && !(fontWeight > 0 && !(text instanceof Spanned)
                && TextUtils.equals(text, getText()))) {
            Typeface typeface = getCurrentTypeface();
            if (fontWeight > 0 && typeface != null) {
                Logger2.debugWithKey("SimpleMarqueeView", () -> describeFontWeight(),
                        "SimpleMarqueeView");
                final Typeface create =
                        Typeface.create(typeface, fontWeight, typeface.isItalic());
                super.setText(spanWithTypeface(text, create), type);
            } else {
                super.setText(text, type);
            }
        }
    }

    private String describeFontWeight() {
        return "font weight: " + fontWeight;
    }

    /**
     * Selection lets a MARQUEE-ellipsized TextView scroll without holding focus.
     */
    public void updateSelected(final boolean selected) {
        setSelected(selected);
    }

    /**
     * The family passed to TypefaceSpan is null; both overrides set the held typeface directly on
     * the paint, so measuring and drawing use the same face.
     */
    class TypefaceHolderSpan extends TypefaceSpan {
        private final Typeface typeface;

        public TypefaceHolderSpan(final Typeface typeface) {
            super((String) null);
            this.typeface = typeface;
        }

        // 设置 span 标记的内容的画笔属性。
        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setTypeface(typeface);
        }

        // 设置 span 标记的内容的测量属性。
        @Override
        public void updateMeasureState(TextPaint paint) {
            paint.setTypeface(typeface);
        }
    }

    private SpannableString spanWithTypeface(final CharSequence text, final Typeface typeface) {
        SpannableString sp = new SpannableString(text);
        int length = sp.length();
        // Covers the whole text from 0 to its length; EXCLUSIVE_EXCLUSIVE means characters later
        // inserted at either edge are not covered.
        sp.setSpan(new TypefaceHolderSpan(typeface), 0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return sp;
    }

    private String describeLayout(TextUtils.TruncateAt ellipsize,
                                  TextUtils.TruncateAt currentEllipsize, float txtWidth) {
        return "onLayout ellipsize=" + ellipsize + ", currentEllipsize=" + currentEllipsize
                + ", txtWidth=" + txtWidth + ", getMeasuredWidth()=" + getMeasuredWidth()
                + ", getContent=";
    }
}
