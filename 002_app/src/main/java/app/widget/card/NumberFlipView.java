/*
 * A text view that lays out and paints its own text one code point or one word at a time, with
 * ASCII digits optionally given one common width so that changing numbers keep their positions.
 * layoutText fits the content into maxAvailableWidth and stores the result in adjustedContent and
 * contentMeasuredWidth, marking overflow with a trailing fade or with "...". setTextContent and
 * setContent call it and then refresh textBounds, which onMeasure uses as the height and onDraw
 * uses for the baseline. onDraw walks adjustedContent with the same simple or complex split,
 * colouring the pieces from spanColors, which setSpanString builds. Text size, width limit and
 * fixed-width settings are read at layout time, so they must be set before the content.
 */
package app.widget.card;

import android.content.Context;
import android.content.res.OplusBaseConfiguration;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;

import app.card.Logger2;
import app.card.ViewStyleUtils;

import com.oplus.ule.lite.components.SpanComponent;
import com.oplus.util.OplusTypeCastingHelper;

import java.text.BreakIterator;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

/**
 * 支持多语言的数字和静态文本显示控件
 */
public class NumberFlipView extends AppCompatTextView {
    //基础对象
    private final Context context;
    /**
     * Gets the instance's identity hash appended in the constructor, so log lines from several
     * views can be told apart.
     */
    private String logTag = "NumberFlipView";
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
    private final List<SpanComponent> spanStrings = new ArrayList<>();
    /**
     * One color per drawable piece, in span order: a span with simple text adds its color once per
     * UTF-16 char, any other span once per word segment. A color of 0 is stored as white. onDraw
     * indexes this list by char offset or by word index, and past its end the paint keeps its last
     * color.
     */
    private final List<Integer> spanColors = new ArrayList<>();


    //外部属性
    private int maxAvailableWidth;
    /**
     * When true, an ASCII digit takes the width of the widest digit 0–9 in layoutText,
     * trimOverflow and drawCharacter, so a '1' and an '8' fill equal slots and changing numbers
     * don't shift.
     */
    private boolean numberFixedWidth = true;

    //参数计算结果相关
    private final StringBuilder adjustedContent = new StringBuilder();
    /**
     * Width of three '.' glyphs, recomputed by each layoutText; trimOverflow reserves it when the
     * ellipsis is appended.
     */
    private float ellipsisWidth = 0;
    /**
     * Width of adjustedContent as laid out, pinned to maxAvailableWidth when a fade is used.
     * onDraw also uses it as the mirror axis for right-to-left text and as the outer end of the
     * fade.
     */
    private float contentMeasuredWidth;

    //语言相关
    private BreakIterator forwardBreaker;
    private BreakIterator backwardBreaker;
    /**
     * Chosen by isSpaceDelimited in layoutText; true means layout and drawing step by code point,
     * false means by BreakIterator word.
     */
    private boolean simpleLanguage = true;
    /**
     * When true, overflow keeps the piece that crosses the limit and fades it out instead of
     * appending "...". Defaults to on.
     */
    private boolean gradientTruncation = true;
    // 复用对象避免重复创建
    private final Path gradientPath = new Path();
    private final Paint gradientPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Set in layoutText when the content holds any right-to-left char; drawCharacter then mirrors
     * x positions and the fade moves to the left edge.
     */
    private boolean rtl;

    private float textSize;
    private final float defaultTextSize;
    private final BlurMaskFilter blurFilter;
    private final Rect textBounds = new Rect();
    private boolean truncated = false;
    private final int weightClass;
    /**
     * Width of the fade band and radius of its gradient, in pixels.
     */
    private final int fadeWidth;
    private boolean withoutPadding = true;
    /**
     * Display text handed to setTextContent and not yet drawn; onDraw clears it once it paints the
     * same string, and a visibility change logs it while it is still set.
     */
    private String pendingText;

    public NumberFlipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        logTag += System.identityHashCode(this); // 添加hashCode后缀
        this.context = context;
        blurFilter = new BlurMaskFilter(0.1F, BlurMaskFilter.Blur.NORMAL);
        defaultTextSize = dpToPx(12);
        textSize = defaultTextSize;
        paint.setTextSize(defaultTextSize);
        paint.setColor(Color.WHITE); // 默认文字颜色
        // With centre alignment the x given to drawText is the glyph's middle, which is why
        // drawCharacter computes a centre for each piece.
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setElegantTextHeight(false);

        // withoutPadding is always true at this point, since no setter can run before the
        // constructor; a later setWithoutPadding only changes onMeasure and onDraw.
        if (withoutPadding) {
            setPadding(0, 0, 0, 0);
            // 禁用字体顶部/底部额外内边距
            setIncludeFontPadding(false);
        }
        OplusBaseConfiguration oplusBaseConfiguration = OplusTypeCastingHelper.typeCasting(OplusBaseConfiguration.class, context.getResources().getConfiguration());
        // Keeps bits 12 to 15 of the font variation settings as a value from 0 to 15;
        // drawCharacter raises ':' when it is 3.
        weightClass = (oplusBaseConfiguration.mOplusExtraConfiguration.mFontVariationSettings & 0xF000) >> 12;
        fadeWidth = ViewStyleUtils.dpToPx(getContext(), 24f);
        initBreakIterators();
    }

    /**
     * Checks each UTF-16 char for strong right-to-left or Arabic directionality; one such char is
     * enough.
     */
    private boolean hasRtlCharacters(String text) {
        for (int i = 0; i < text.length(); i++) {
            byte b = Character.getDirectionality(text.charAt(i));
            if (b == Character.DIRECTIONALITY_RIGHT_TO_LEFT || b == Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC) {
                return true;
            }
        }
        return false;
    }

    private String buildCalculatedWidthLog(String content) {
        return "getCalculatedWidth content= " + content + ", contentMeasuredWidth "+ contentMeasuredWidth+", adjustedContent="+ adjustedContent;
    }

    private static String buildMaxExceededLog() {
        return "paint.measureText(content) > MAX but width <= maxAvailableWidth!";
    }

    private String buildCalculationLog() {
        return adjustedContent + ", calculateDisplayableContentWidth："+ contentMeasuredWidth;
    }

    private String buildMeasureLog(String content) {
        return "getCalculatedWidth content= " + content + ", contentMeasuredWidth " + contentMeasuredWidth;
    }

    private String buildDrawLog(String displayContent) {
        return "onDraw =" + displayContent + ", contentMeasuredWidth" + contentMeasuredWidth + ", isSimpleLanguage=" + simpleLanguage;
    }

    private void reportPendingText() {
        if (pendingText != null) {
            Logger2.info(logTag, () -> buildVisibilityLog());
        }
    }

    private String buildVisibilityLog() {
        return "onWindowVisibilityChanged drawText=" + pendingText + ", display=" + getDisplayContent();
    }

    private String buildSetTextLog(String value, ViewGroup.LayoutParams lp) {
        return "setText value=" + value + ", width=" + lp.width + ", contentMeasuredWidth" + contentMeasuredWidth + ", adjustedContent=" + adjustedContent;
    }

    private static String buildFixedWidthLog(boolean fixed) {
        return "setNumberFixedWidth: " + fixed;
    }

    private static String buildSizeLog(float sp, float pixels) {
        return "setSize："+ sp + ", textSize="+ pixels;
    }

    private static String buildTextContentLog() {
        return "setTextContent:";
    }

    /**
     * Sets textBounds from the current paint; onMeasure takes them as the height and onDraw as the
     * baseline. Numeric text measures the fixed string of all ten digits, or "()" when it holds a
     * parenthesis, so the height stays the same as the digits change.
     */
    private void updateTextBounds() {
        if (isNumericText(getDisplayContent())) {
            String measureText = "0123456789";
            if (getDisplayContent().contains("(") || getDisplayContent().contains(")")) {
                measureText = "()";
            }
            paint.getTextBounds(measureText, 0, measureText.length(), textBounds);
        } else {
            paint.getTextBounds(getDisplayContent(), 0, getDisplayContent().length(), textBounds);
        }
    }

    private void applyTypeface() {
        paint.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        if (ViewStyleUtils.isDefaultFont(getContext())) {
            paint.setFontFeatureSettings("ss01");
        }
    }

    private float dpToPx(float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    
    /**
     * Measures the ten digit glyphs with the current paint on every call and returns the widest,
     * so it follows any text size change.
     */
    private float getMaxNumWidth() {
        float maxCharWidth = 0;
        for (int i = 0; i < 10; i++) {
            maxCharWidth = Math.max(maxCharWidth, paint.measureText(String.valueOf(i)));
        }
        return maxCharWidth;
    }


    /**
     * Needs forwardBreaker set to content. Adds whole words to adjustedContent while their total
     * stays within maxAvailableWidth. At the first word that crosses it, fade mode keeps that word
     * and reports the full limit; otherwise trimOverflow cuts back the words already kept and
     * "..." is added.
     */
    private void truncateByWords(String content) {
        float textWidth = 0;
        int start = forwardBreaker.first();
        int end = forwardBreaker.next();
        while (end != BreakIterator.DONE) {
            String word = content.substring(start, end);
            // Holds the width before the current word, so that on overflow trimOverflow starts
            // from the width of the text already kept.
            contentMeasuredWidth = textWidth;
            textWidth += paint.measureText(word);
            if (textWidth > maxAvailableWidth) {
                // 记录截断状态，用于渐现效果
                truncated = true;
                if (gradientTruncation){
                    contentMeasuredWidth = maxAvailableWidth;
                    adjustedContent.append(word);
                    return;
                }
                trimOverflow();
                // 添加省略号
                adjustedContent.append("...");
                break;
            }
            contentMeasuredWidth = textWidth; // 始终保存最新有效宽度
            adjustedContent.append(word);

            int breakNext = forwardBreaker.next();
            if (breakNext == BreakIterator.DONE) {
                // 所有单词都在宽度限制内，没有超出，直接完成
                Logger2.info(logTag, () -> buildMaxExceededLog());
            }
            start = end;
            end = breakNext;
        }
    }

    /**
     * Removes trailing code points until the kept text plus the ellipsis fits, then adds the
     * ellipsis width. Example: limit 50, kept width 50, ellipsis 12, digit slot 10: 62 fails, drop
     * a digit to 40, 52 fails, drop another to 30, 42 fits, result 42. If everything is removed
     * without fitting, the ellipsis width is not added and only "..." remains.
     */
    private void trimOverflow() {
        // 调整宽度以适应省略号
        if (contentMeasuredWidth + ellipsisWidth <= maxAvailableWidth) {
            contentMeasuredWidth += ellipsisWidth;
            return;
        }
        

        if (adjustedContent.length() > 0) {
            // The last code point is removed whole, so a surrogate pair is never split.
            int lastStart = adjustedContent.offsetByCodePoints(adjustedContent.length(), -1);
            String last = adjustedContent.substring(lastStart);
            float charWidth;
            // A digit removed in fixed-width mode gives back the full digit slot it was given
            // during layout.
            if (isAllDigits(last) && numberFixedWidth) {
                // 使用数字的最大宽度
                charWidth = getMaxNumWidth();
            } else {
                // 使用实际测量宽度
                charWidth = paint.measureText(last);
            }
            contentMeasuredWidth -= charWidth;
            adjustedContent.delete(lastStart, adjustedContent.length());
            Logger2.debug(logTag, () -> buildCalculationLog(), logTag);
            trimOverflow();
        } else {
            // 内容全部删除后仍然无法容纳省略号，只能完全省略内容
            Logger2.warn(logTag, "adjustedContent is empty, only ellipsize !!"); 
        }
    }

    private boolean hasComplexScript(String word) {
        for (int i = 0; i < word.length(); i++) {
            char c = word.charAt(i);
            if ((c >= 0x0600 && c <= 0x06FF) || // 阿拉伯语
                    (c >= 0x0E00 && c <= 0x0E7F) || // 泰语
                    (c >= 0x1100 && c <= 0x11FF) || // 韩文字母
                    (c >= 0x3040 && c <= 0x309F)) { // 日文平假名
                return true;
            }
        }
        return false;
    }

    private void setSpanStringSet(SpanComponent span) {
        spanColors.add(span.getColor() == 0 ? Color.WHITE : span.getColor());
    }

    /**
     * Draws one piece, a code point or a word, and returns the x where the next one starts. A
     * digit in fixed-width simple text is centred in a slot as wide as the widest digit; anything
     * else advances by its own measured width. Example: slot 10, a '1' measuring 6 at x 20 is
     * drawn centred at 25 and the next piece starts at 30.
     */
    private float drawCharacter(float positionX, String currentChar, Canvas canvas, float originalBaseline) {
        boolean using = (isAllDigits(currentChar) && numberFixedWidth && simpleLanguage);
        float baseline = originalBaseline;
        paint.setMaskFilter(blurFilter);
        float maxCharWidth = getMaxNumWidth();
        float currentCharWidth = paint.measureText(currentChar);
        float centerX = positionX + (using ? (maxCharWidth / 2f) : (currentCharWidth / 2f));
        // With weightClass 3 a colon is drawn 3.5 px above the common baseline.
        if (":".equals(currentChar) && (weightClass == 3)) {
            baseline -= 3.5f;
        }
        // For right-to-left text the centre is mirrored inside contentMeasuredWidth, so the first
        // piece lands at the right edge.
        canvas.drawText(currentChar, rtl ? (contentMeasuredWidth - centerX) : centerX, baseline, paint);
        if (using) {
            positionX = centerX + (maxCharWidth / 2f);
        } else {
            positionX = centerX + (currentCharWidth / 2f);
        }
        
        return positionX;
    }
    
    /**
     * Runs only after a truncation with fade mode on. Left to right, the band covers the last
     * fadeWidth pixels and the gradient is centred at the band's left edge: width 200 and
     * fadeWidth 72 give the band 128 to 200, centred at x 128. Right to left, the band is 0 to
     * fadeWidth, centred at fadeWidth.
     */
    private void drawFadeGradient(Canvas canvas) {
        if(gradientTruncation && truncated) {
            float gradientStartX = rtl?0:(contentMeasuredWidth - fadeWidth);
            float gradientEndX = rtl?fadeWidth:contentMeasuredWidth;
            float gradientCenterX = rtl?fadeWidth:gradientStartX;
            // 复用对象而不是每次创建新对象
            gradientPath.reset();
            gradientPath.addRect(new RectF(gradientStartX, 0, gradientEndX, getHeight()), Path.Direction.CW);

            // The gradient stays transparent to half the radius and turns black near the rim;
            // drawn with DST_OUT in onDraw's layer, it takes the text away toward the rim.
            RadialGradient gradient = new RadialGradient(gradientCenterX, getHeight() / 2f, fadeWidth,
                    new int[]{Color.TRANSPARENT, Color.TRANSPARENT, Color.BLACK, Color.BLACK},
                    new float[]{0f, 0.5f, 0.98f, 1f}, Shader.TileMode.CLAMP);

            // 复用Paint对象，只修改需要的属性
            gradientPaint.setStyle(Paint.Style.FILL);
            gradientPaint.setShader(gradient);
            gradientPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

            canvas.drawPath(gradientPath, gradientPaint);
        }
    }

    /**
     * 初始化断句迭代器
     */
    private void initBreakIterators() {
        // Word iterators for the default locale; every user sets the text it needs before walking,
        // so recreating them loses nothing.
        forwardBreaker = BreakIterator.getWordInstance();
        backwardBreaker = BreakIterator.getWordInstance();
        applyTypeface();
    }

    private boolean isAsciiDigit(char c) {
        return c >= '0' && c <= '9';
    }

    /**
     * Also true for an empty string; callers pass only non-empty pieces.
     */
    private boolean isAllDigits(String str) {
        return str.matches("^[0-9]*$");
    }

    /**
     * Accepts any of the seven Unicode punctuation categories, so ':', '(', '-' and '.' pass but
     * spaces and symbols such as '+' do not.
     */
    private boolean isPunctuation(char c) {
        int type = Character.getType(c);
        return type == Character.CONNECTOR_PUNCTUATION ||
                type == Character.DASH_PUNCTUATION ||
                type == Character.START_PUNCTUATION ||
                type == Character.END_PUNCTUATION ||
                type == Character.OTHER_PUNCTUATION ||
                type == Character.INITIAL_QUOTE_PUNCTUATION ||
                type == Character.FINAL_QUOTE_PUNCTUATION;
    }

    /**
     * 判断文本是否属于可按单字符处理的简单语言
     * 支持中文检测，如果是中文直接返回true
     *
     * @param text 待判断文本
     * @return true: 简单语言   false: 含非ASCII字符或复杂脚本
     */
    public boolean isSpaceDelimited(String text) {
        // 首先检查是否包含中文
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // The first char above ASCII decides the result: one in 0x4E00–0x9FFF makes the text
            // simple, any other makes it complex. So "12月" is simple and "é12" is complex; only
            // all-ASCII text goes on to the word scan below.
            if (c >= 0x4E00 && c <= 0x9FFF) {
                return true;
            }
            if (c > 0x007F) return false; // 发现非ASCII直接返回false
        }

        // 如果不包含中文，检查是否包含复杂脚本
        BreakIterator breaker = BreakIterator.getWordInstance(Locale.getDefault());
        breaker.setText(text);
        int start = breaker.first();
        while (start != BreakIterator.DONE) {
            int end = breaker.next();
            if (end != BreakIterator.DONE) {
                String word = text.substring(start, end);
                if (word.trim().isEmpty()) continue;
                if (hasComplexScript(word)) { // 检测复杂脚本
                    return false;
                }
            }
            start = end;
        }
        return true;
    }

    /**
     * 计算文本渲染宽度，超过最大可用宽度时取最大可用宽度
     */
    public float measureTextWidth(String content, boolean isFixedWidth, int maxAvailableWidth) {
        // 处理空输入
        if (content == null) return 0;
        // Works only from its arguments and the current paint, not the layout fields, and once the
        // running width passes the limit it returns the limit. Example: limit 25 and pieces of 10
        // each give 10, 20, 30, capped to 25.
        float textWidth = 0;

        // 简单语言路径
        if (isSpaceDelimited(content)) {
            // Steps by UTF-16 char here, while layoutText steps by code point.
            int length = content.length();
            for (int i = 0; i < length; i++) {
                String currentChar = String.valueOf(content.charAt(i));
                float currentCharWidth;
                if (isAllDigits(currentChar) && isFixedWidth) {
                    currentCharWidth = getMaxNumWidth();
                } else {
                    currentCharWidth = paint.measureText(currentChar);
                }
                textWidth += currentCharWidth;
                if (textWidth > maxAvailableWidth) {
                    textWidth = maxAvailableWidth;
                    break;
                }
            }
        } else {
            // backwardBreaker is used only here, so measuring never moves the iterator that
            // layoutText and onDraw share.
            backwardBreaker.setText(content);
            // 复杂语言路径
            if(hasRtlCharacters(content)) {
                int end = backwardBreaker.last();
                int start = backwardBreaker.previous();
                while (start != BreakIterator.DONE) {
                    String word = content.substring(start, end);
                    textWidth += paint.measureText(word);
                    if (textWidth > maxAvailableWidth) {
                        textWidth = maxAvailableWidth;
                        break;
                    }
                    // 获取下一个边界
                    end = start;
                    start = backwardBreaker.previous();
                }
            }else {
                int start = backwardBreaker.first();
                int end = backwardBreaker.next();
                while (end != BreakIterator.DONE) {
                    String word = content.substring(start, end);
                    textWidth += paint.measureText(word);
                    if (textWidth > maxAvailableWidth) {
                        textWidth = maxAvailableWidth;
                        break;
                    }
                    // 获取下一个边界
                    start = end;
                    end = backwardBreaker.next();
                }
            }
        }
        Logger2.debug(logTag, () -> buildMeasureLog(content), logTag);
        return textWidth;
    }


    public String getDisplayContent() {
        return adjustedContent.toString();
    }

    public float getTextWidth() {
        return contentMeasuredWidth;
    }


    /**
     * Draws adjustedContent piece by piece from x 0 on top of whatever super draws, then applies
     * the fade and restores the canvas to the saved count.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The fade erases the text in a layer of its own, not what lies under the view.
        int layer = gradientTruncation && truncated ? canvas.saveLayer(null, null) : canvas.save();
        paint.setMaskFilter(blurFilter);
        float dx = 0;
        float originalBaseline = getBaseline();

        // A baseline of minus the bounds' top puts the top of the measured glyph bounds at y 0,
        // matching the height onMeasure gives the view.
        if(withoutPadding){
            // 以文字边界顶部计算基线
            originalBaseline = -textBounds.top;
        }

        // 优先使用实际绘制内容
        String displayContent = getDisplayContent();
        Logger2.debug(logTag, () -> buildDrawLog(displayContent), logTag);
        if (simpleLanguage) {
            // 简单语言路径
            for (int i = 0; i < displayContent.length(); i += Character.charCount(displayContent.codePointAt(i))) {
                // Colors are looked up by UTF-16 offset, the unit setSpanString counts for simple
                // spans; offsets past the list keep the last color set.
                if (i < spanColors.size()) paint.setColor(spanColors.get(i));
                String currentChar = displayContent.substring(i, i + Character.charCount(displayContent.codePointAt(i)));
                dx = drawCharacter(dx, currentChar, canvas, originalBaseline);
            }
        } else {
            // 在这里重置BreakIterator
            forwardBreaker.setText(displayContent);
            // 复杂语言路径
            int start = forwardBreaker.first();
            int end = forwardBreaker.next();
            int wordIndex = 0;
            while (end != BreakIterator.DONE) {
                // Colors are indexed by word, matching setSpanString, which stores one color per
                // word.
                if (spanColors.size() > wordIndex) paint.setColor(spanColors.get(wordIndex));
                wordIndex++;
                String wordChar = displayContent.substring(start, end);
                dx = drawCharacter(dx, wordChar, canvas, originalBaseline);

                // 获取下一个边界
                start = end;
                end = forwardBreaker.next();
            }
        }
        drawFadeGradient(canvas);
        canvas.restoreToCount(layer);

        // Clears the pending text only when what was just drawn equals it, so a value that is
        // still set means the latest setTextContent has not yet been painted.
        if (Objects.equals(pendingText, displayContent)) {
            pendingText = null;
        }
    }

    /**
     * With withoutPadding the height becomes the current textBounds height, so updateTextBounds
     * must have run for the current content and size; before that the bounds are empty and the
     * height is 0.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (withoutPadding) {
            int width = getMeasuredWidth();
            int height = textBounds.height();  // 测量结果作为最终高度
            setMeasuredDimension(width, height);
        }
    }


    /**
     * Recreates both word iterators and reapplies the typeface on every size change.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        initBreakIterators();
    }

    /**
     * The pending-text check runs in a later pass of the UI thread's message queue, not inside the
     * visibility callback.
     */
    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        post(() -> reportPendingText());
    }


    /**
     * Resets every layout result, picks simple or complex handling and text direction from the
     * content, fits it into maxAvailableWidth and returns the width. Null counts as empty and
     * gives width 0. Example with fixed-width digits, slot 10, limit 50: in "123456" the sixth
     * digit overflows, so fade mode shows "123456" at width 50, and ellipsis mode with "..."
     * measuring 12 shows "123..." at 42.
     */
    public float layoutText(String content) {
        content = (content == null) ? "" : content;
        truncated = false;
        contentMeasuredWidth = 0;
        // Measured at the current text size, so a later setSize reaches it only through the next
        // layoutText.
        ellipsisWidth = paint.measureText(".") * 3;
        adjustedContent.setLength(0);
        simpleLanguage = isSpaceDelimited(content);
        rtl = hasRtlCharacters(content);
        if (simpleLanguage) {
            // 简单语言路径
            int length = content.length();
            for (int i = 0; i < length; i += Character.charCount(content.codePointAt(i))) {
                String currentChar = content.substring(i, i + Character.charCount(content.codePointAt(i)));
                float prevWidth = contentMeasuredWidth;
                float currentCharWidth;
                if (isAllDigits(currentChar) && numberFixedWidth) {
                    currentCharWidth = getMaxNumWidth();
                } else {
                    currentCharWidth = paint.measureText(currentChar);
                }
                // prevWidth is the width of everything kept so far, so the test asks whether this
                // piece still fits.
                if (prevWidth + currentCharWidth > maxAvailableWidth) {
                    // 记录截断状态，用于渐现效果
                    truncated = true;
                    // In fade mode the piece that crosses the limit is still kept, and the width
                    // is pinned to the limit so the fade ends exactly there.
                    if (gradientTruncation){
                        contentMeasuredWidth = maxAvailableWidth;
                        adjustedContent.append(currentChar);
                        break;
                    }
                    trimOverflow();
                    adjustedContent.append("...");
                    break;
                }
                contentMeasuredWidth = prevWidth + currentCharWidth; // 保存测量宽度
                adjustedContent.append(currentChar);
            }
        } else {
            // The text must be set first, since truncateByWords walks forwardBreaker from its
            // first boundary.
            forwardBreaker.setText(content);
            // 复杂语言路径
            truncateByWords(content);
        }
        String logContent = content;
        Logger2.debug(logTag, () -> buildCalculatedWidthLog(logContent), logTag);
        return contentMeasuredWidth;
    }

    /**
     * 设置数字颜色
     *
     * @param color
     */
    public void setColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    /**
     * 设置内容并按内容宽度更新布局宽度
     */
    public void setContent(String content) {
        // Unlike setTextContent, this also resizes the view: the layout width becomes the fitted
        // width cut to an int, so 42.7 gives 42. The view must already have layout params, and
        // this neither sets pendingText nor calls invalidate directly.
        contentMeasuredWidth = layoutText(content);
        updateTextBounds();
        ViewGroup.LayoutParams lp = getLayoutParams();
        lp.width = (int) contentMeasuredWidth;
        setLayoutParams(lp);
        Logger2.debug(logTag, () -> buildSetTextLog(content, lp), logTag);
    }

    /**
     * 设置是否启用渐现截断效果
     *
     * @param gradientTruncation 是否启用渐现效果
     */
    public void setIsGradientTruncation(boolean gradientTruncation) {
        this.gradientTruncation = gradientTruncation;
    }

    /**
     * Stores the limit only; text already laid out keeps its old fit until layoutText runs again.
     */
    public void setMaxAvailableWidth(int maxAvailableWidth) {
        if(this.maxAvailableWidth == maxAvailableWidth){
            return;
        }
        this.maxAvailableWidth = maxAvailableWidth;
    }


    /**
     * @param fixedWidth 文本固定宽度可打开该开关
     */
    public void setNumberFixedWidth(boolean fixedWidth) {
        Logger2.debug(logTag, () -> buildFixedWidthLog(fixedWidth), logTag);
        numberFixedWidth = fixedWidth;
    }


    /**
     * 设置字体大小
     *
     * @param size 字体大小
     */
    public void setSize(float size) {
        // Ignores 0 and sizes equal to the current one. The value is multiplied by display
        // density, so 14 at density 3 gives 42 px. Nothing is laid out again here, so content set
        // earlier keeps its old widths and bounds until it is set once more.
        if (context == null || size == 0) {
            return;
        }
        float pixels = dpToPx(size);
        if (pixels == textSize) {
            return;
        }
        Logger2.info(logTag, () -> buildSizeLog(size, pixels));
        applyTypeface();
        textSize = pixels;
        paint.setTextSize(pixels);
    }

    /**
     * 设置分段文本，并为每个字符或单词记录颜色
     */
    public void setSpanString(List<SpanComponent> spanList) {
        // Replaces the stored spans and rebuilds spanColors; a null list leaves both unchanged.
        // Each span is classified on its own text, so one span may add a color per char and the
        // next one per word segment, spaces included.
        if (spanList == null)
            return;
        spanStrings.clear();
        spanColors.clear();
        spanStrings.addAll(spanList);

        int size = spanStrings.size();
        for (int i = 0; i < size; i++) {
            SpanComponent span = spanStrings.get(i);
            String displayContent = span.getDisplayValue();
            if (isSpaceDelimited(displayContent)) {
                // 简单语言路径
                for (int j = 0; j < displayContent.length(); j++) {
                    setSpanStringSet(span);
                }
            } else {
                // 在这里重置BreakIterator
                forwardBreaker.setText(displayContent);
                // 复杂语言路径
                for (int end = forwardBreaker.next();
                     end != BreakIterator.DONE;
                     end = forwardBreaker.next()) {
                    setSpanStringSet(span);
                }
            }
        }
    }

    /**
     * @param content 内容信息
     */
    public void setTextContent(String content) {
        contentMeasuredWidth = layoutText(content);
        // Records the text that should appear, so onDraw can clear it once painted and a
        // visibility change can log it in the meantime.
        this.pendingText = getDisplayContent();
        Logger2.infoWithDetail(logTag, () -> buildTextContentLog(), getDisplayContent());
        updateTextBounds();
        invalidate();
    }

    public void setWithoutPadding(Boolean withoutPadding) {
        this.withoutPadding = withoutPadding;
    }

    /**
     * True only for text made of ASCII digits and punctuation with at least one digit: "12:30" and
     * "(5)" pass, "--" and "12 3" do not, and null or empty text gives false.
     */
    public boolean isNumericText(String text) {
        if (text == null || text.isEmpty()) return false;
        boolean hasAsciiNumber = false;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (isAsciiDigit(c)) {
                hasAsciiNumber = true;
            } else if (!isPunctuation(c)) {
                return false;
            }
        }
        return hasAsciiNumber;
    }

}
