/*
 * Single-line marquee text view that skips redundant text updates. It also stores layout numbers
 * (fixed size, widest digit width, colon width) and an update animator for callers to read back;
 * the view itself neither measures nor runs that animator.
 */
package app.widget.card;

import android.animation.ValueAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import textview.BaseTextView;

import java.util.Objects;

public class NumberMarqueeTextView extends BaseTextView {

    /**
     * 更新动画
     */
    private ValueAnimator valueAnimator;
    /**
     * 动画是否运行
     */
    private boolean animPlaying = false;
    /**
     * view的固定宽度
     */
    private int width;
    /**
     * view的固定高度
     */
    private int height;
    /**
     * 最大数字的宽度
     */
    public float maxNumWidth = -1;

    /**
     * 冒号的宽度
     */
    public float colonWidth = -1;


    /**
     * There is only a code constructor, so the view is built in code rather than inflated from XML
     * attributes.
     */
    public NumberMarqueeTextView(Context context) {
        super(context);
        init(context);
    }

    /**
     * Marquee ellipsizing needs single-line mode, and the fading edge softens the ends of the
     * scrolling text.
     */
    private void init(Context context) {
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        setSingleLine(true);
        setHorizontalFadingEdgeEnabled(true);
        setTextDirection(View.TEXT_DIRECTION_LOCALE);
    }

    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        // Returns without calling super when the new text matches the current one. A String is
        // compared by content through TextUtils.equals, so the String "12" matches a
        // SpannableString holding "12"; any other type is compared with equals on the
        // CharSequence.
        if (!(text instanceof String ? TextUtils.equals(text, getText()) : Objects.equals(text, getText()))) {
            // 普通文本统一按 SPANNABLE 设置
            if (type == null || TextView.BufferType.NORMAL == type) {
                super.setText(text, TextView.BufferType.SPANNABLE);
            } else {
                super.setText(text, type);
            }
        }
    }

    public int getMWidth() {
        return width;
    }

    public void setMWidth(int width) {
        this.width = width;
    }

    public int getMHeight() {
        return height;
    }

    public void setMHeight(int height) {
        this.height = height;
    }

    public void setSelectedState(boolean canStart) {
        // TextView only scrolls a marquee while it is selected or focused, so canStart turns the
        // scrolling on or off.
        setSelected(canStart);
    }

    public float getMaxNumWidth() {
        return maxNumWidth;
    }

    /**
     * 设置最大数字的宽度
     *
     * @param maxNumWidth 最大数字的宽度
     */
    public void setMaxNumWidth(float maxNumWidth) {
        this.maxNumWidth = maxNumWidth;
    }

    public float getColonWidth() {
        return colonWidth;
    }

    public void setColonWidth(float colonWidth) {
        this.colonWidth = colonWidth;
    }

    /**
     * 设置更新动画
     */
    public void setValueAnimator(ValueAnimator animator) {
        // The animator is only stored; this view never starts or cancels it.
        this.valueAnimator = animator;
    }

    public void setAnimPlaying(boolean animPlaying) {
        this.animPlaying = animPlaying;
    }

    /**
     * 获取更新动画
     *
     * @return 更新动画
     */
    public ValueAnimator getValueAnimator() {
        return valueAnimator;
    }

}
