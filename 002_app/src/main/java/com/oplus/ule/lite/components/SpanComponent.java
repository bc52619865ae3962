/*
 * Holds a text node's style. applyAttribute parses light and dark colours and stores the font,
 * digit limit, scroll effect, underline flag and click key, and renderers read them through the
 * getters. getColor and setColor pick the dark or light slot by darkMode, and getDisplayValue
 * trims all-digit values to the digit limit.
 */
package com.oplus.ule.lite.components;

import android.text.TextUtils;

import app.card.ViewStyleUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 文字层组件
 */
public class SpanComponent extends Component {
    private static String FONT_FAMILY_KEY = "fontFamily";
    /**
     * volatile, so a write from one thread is visible to readers on other threads.
     */
    private volatile String clickActionKey;
    private volatile boolean underLine = false;
    private String scrollEffect;
    private int lightColor;
    private int darkColor;
    private String maxDigits;
    private String fontFamily = "auto";

    /**
     * 构造函数
     *
     * @param id     组件的id
     * @param type   组件的type属性
     * @param isLast 是否是最后一个组件的一部分
     */
    public SpanComponent(int id, String type, boolean isLast) {
        super(id, type, isLast);
    }

    /**
     * 设置属性
     *
     * @param key   属性key
     * @param value 属性值
     */
    @Override
    protected boolean applyAttribute(String key, String value) {
        boolean applied = false;
        // Colours are parsed with the darkMode in force at this call; unknown keys are ignored.
        if (TextUtils.equals(key, "color")) {
            lightColor = ViewStyleUtils.parseColorWithContext(value, context, darkMode);
        } else if (TextUtils.equals(key, "darkColor")) {
            darkColor = ViewStyleUtils.parseColorWithContext(value, context, darkMode);
        } else if (TextUtils.equals(key, FONT_FAMILY_KEY)) {
            fontFamily = value;
        } else if (TextUtils.equals(key, "maxDigits")) {
            maxDigits = value;
        } else if (TextUtils.equals(key, "scrollEffect")) {
            scrollEffect = value;
        } else if (TextUtils.equals(key, "underLine")) {
            underLine = Boolean.parseBoolean(value);
        } else if (TextUtils.equals(key, "clickActionKey")) {
            clickActionKey = value;
        }
        return applied;
    }

    public String getClickActionKey() {
        return clickActionKey;
    }

    /**
     * 获取展示值
     *
     * @return 展示值
     */
    public String getDisplayValue() {
        // With no limit set, the raw value is shown.
        if (maxDigits == null || maxDigits.isEmpty()) {
            return value;
        }
        String regex = "\\D";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(value);
        // Any non-digit character, such as a sign or a dot, leaves the value as it is, e.g.
        // "12.5".
        if (matcher.find()) {
            return value;
        }
        // A non-numeric limit throws NumberFormatException.
        int maxLength = Integer.parseInt(maxDigits);
        if (maxLength <= 0) {
            return "";
        }

        int currentLength = value.length();
        // Keeps the rightmost digits: value "123456" with limit "4" shows "3456"; a value no
        // longer than the limit is unchanged.
        if (maxLength < currentLength) {
            return value.substring(currentLength - maxLength);
        }
        return value;
    }

    public String getFontFamily() {
        return fontFamily;
    }

    /**
     * 获取字符颜色
     */
    public int getColor() {
        // 0 counts as no dark colour, so dark mode falls back to the light one.
        if (darkColor != 0 && darkMode) {
            return darkColor;
        }

        return lightColor;
    }

    public boolean isUnderLine() {
        return underLine;
    }

    public boolean needsOdometer() {
        // True only for the monospace font with a value the helper accepts as a positive integer
        // other than zero.
        return TextUtils.equals(fontFamily, "monospace") && ViewStyleUtils.isPositiveIntegerNoZero(getValue());
    }

    /**
     * 设置字符颜色
     *
     * @param color 字符颜色
     */
    public void setColor(int color) {
        // Writes only the slot for the current mode; the other slot keeps its value.
        if (darkMode) {
            darkColor = color;
        } else {
            lightColor = color;
        }
    }

    /**
     * 显示Span组件的信息
     */
    @Override
    public String describe() {
        return "Span{" + "spanColor=" + lightColor + ", spanDarkColor=" + darkColor + ", value=" + getDisplayValue()
                + ", scrollEffect=" + scrollEffect + '}';
    }

    /**
     * 显示所有Span组件的信息
     */
    @Override
    public String toString() {
        return "Span{" + "spanColor=" + lightColor + ", spanDarkColor=" + darkColor + ", maxDigits=" + maxDigits
                + ", nodeId=" + nodeId + ", level='" + level
                + "', type='" + type + "', value='" + value
                + "', shown=" + shown + ", fontFamily =" + fontFamily
                + ", getValue() =" + getValue() + ", value = " + value
                + ", needOdometer() =" + needsOdometer() + ", scrollEffect =" + scrollEffect + '}';
    }
}
