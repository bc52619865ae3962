/*
 * Holds a container node's parsed attributes. The base Component passes key/value pairs into
 * applyAttribute, which stores them or turns colour strings into an int colour or a gradient
 * drawable, and renderers read them back through the getters. Light and dark variants are kept
 * side by side, and getBgColor and getBgGradientDrawable choose the dark one only when darkMode is
 * set and a dark value exists. loaded and ready are plain flags that outside code sets and reads.
 */
package com.oplus.ule.lite.components;

import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;

import app.card.ViewStyleUtils;

import java.util.Arrays;

/**
 * 容器的抽象对象
 */
public class DivComponent extends Component {
    private String bgImage;
    private String bgVideo;
    private int bgColor;
    private int darkBgColor;
    public String borderColor;
    /**
     * Set by bgImage and bgColor only; darkBgColor and bgVideo leave it unchanged.
     */
    public boolean hasBackground = false;
    public boolean showBorder = false;
    private GradientDrawable bgGradientDrawable = null;
    private GradientDrawable darkBgGradientDrawable = null;
    private String animationType = "none";
    private int pageState;
    private String loop;
    /**
     * Cleared whenever bgVideo changes to a different string.
     */
    private byte[] data;
    private String repeat;
    private String textGravity;
    private String style;
    private boolean loaded = false;
    private boolean ready = false;

    /**
     * 容器对象构造方法
     *
     * @param id     组件id
     * @param type   组件type
     * @param inLast 是否为最后一层
     */
    public DivComponent(int id, String type, boolean inLast) {
        super(id, type, inLast);
    }

    /**
     * 设置属性
     *
     * @param key   组件属性key
     * @param value 组件属性value
     */
    @Override
    protected boolean applyAttribute(String key, String value) {
        boolean applied = false;
        switch (key) {
            case "bgImage":
                hasBackground = true;
                bgImage = value;
                break;
            case "bgColor":
                hasBackground = true;
                setBgColor(value);
                break;
            case "loop":
                loop = value;
                break;
            case "darkBgColor":
                setDarkBgColor(value);
                break;
            case "showBorder":
                try {
                    // Boolean.parseBoolean gives true only for "true" in any letter case; any
                    // other text or null gives false.
                    showBorder = Boolean.parseBoolean(value);
                } catch (Exception e) {
                    showBorder = false;
                }
                break;
            case "borderColor":
                borderColor = value;
                break;
            case "pageState":
                pageState = ViewStyleUtils.parseIntSafe(value);
                break;
            case "animationType":
                animationType = value;
                break;
            case "bgVideo":
                // A new video source drops the held data, while setting the same source again
                // keeps it; TextUtils.equals also treats two nulls as equal.
                if (!TextUtils.equals(value, bgVideo)) {
                    data = null;
                }
                bgVideo = value;
                break;
            case "repeat":
                repeat = value;
                break;
            case "textGravity":
                textGravity = value;
                break;
            case "style":
                style = value;
                break;
            default:
                break;
        }
        return applied;
    }

    /**
     * 获取展开信息的描述
     */
    public String describeExpanded() {
        // Reports the mode-resolved colour and gradient through the getters, unlike describe,
        // which prints the raw fields.
        return "ExpandedComponent{" +
                "bgColor='" + getBgColor() +
                "'bgGradientDrawable='" + getBgGradientDrawable() +
                "', bgImage='" + bgImage +
                "', animationType='" + getAnimationType() +
                "'}";
    }

    public int getBgColor() {
        // A dark colour of 0 counts as unset, so the light colour is used in that case even in
        // dark mode.
        if (darkBgColor != 0 && darkMode) {
            return darkBgColor;
        }
        return bgColor;
    }

    /**
     * 设置背景颜色
     * @param bgColor 背景颜色
     */
    public void setBgColor(String bgColor) {
        // A value containing "gradient" becomes a gradient drawable and leaves the int colour
        // untouched, so a node can hold both. darkMode is read at parse time, so a later change
        // does not re-parse, and a null value throws NullPointerException here.
        if (bgColor.contains("gradient")) {
            bgGradientDrawable = ViewStyleUtils.parseGradientDrawable(bgColor, context, darkMode);
        } else {
            this.bgColor = ViewStyleUtils.parseColorWithContext(bgColor, context, darkMode);
        }
    }

    public GradientDrawable getBgGradientDrawable() {
        // The dark gradient is used only in dark mode and only when one was parsed; otherwise the
        // light one is returned, which may be null.
        if (darkBgGradientDrawable != null && darkMode) {
            return darkBgGradientDrawable;
        }
        return bgGradientDrawable;
    }

    public String getBgImage() {
        return bgImage;
    }

    public String getAnimationType() {
        return animationType;
    }

    /**
     * 设置深色背景色
     * @param bgColor 背景颜色
     */
    public void setDarkBgColor(String bgColor) {
        // Same split as setBgColor, but it writes the dark slots.
        if (bgColor.contains("gradient")) {
            darkBgGradientDrawable = ViewStyleUtils.parseGradientDrawable(bgColor, context, darkMode);
        } else {
            darkBgColor = ViewStyleUtils.parseColorWithContext(bgColor, context, darkMode);
        }
    }

    public int getPageState() {
        return pageState;
    }

    /** The page's style (a music swiper's page). */
    public String getStyle() {
        return style;
    }

    public String getTextGravity() {
        return textGravity;
    }

    public boolean isReady() {
        return ready;
    }

    public void setLoaded(boolean loaded1) {
        this.loaded = loaded1;
    }

    public void setReady(boolean ready1) {
        this.ready = ready1;
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * 打印信息的方法，控制打印属性
     *
     * @return string的打印结果
     */
    @Override
    public String describe() {
        return "DivComponent{" + "bgImage='" + bgImage
                + "', bgVideo='" + bgVideo
                + "', bgColor='" + bgColor
                + "', darkBgColor='" + darkBgColor
                + "', loop='" + loop
                + "', level='" + level
                + "', mBgGradientDrawable=" + bgGradientDrawable
                + ", mDarkBgGradientDrawable=" + darkBgGradientDrawable
                + ", mBgRegionAnimationType='" + animationType + '\''
                + '}';
    }

    /**
     * 所有属性的打印
     *
     * @return string的打印结果
     */
    @Override
    public String toString() {
        // Includes the video bytes via Arrays.toString, which prints every byte, or "null" when
        // none are held.
        return "DivComponent{" + "hasBackground=" + hasBackground
                + ", bgImage='" + bgImage
                + "', bgVideo='" + bgVideo
                + "', mBgColor=" + bgColor
                + ", darkBgColor=" + darkBgColor
                + ", mBgGradientDrawable=" + bgGradientDrawable
                + ", mDarkBgGradientDrawable=" + darkBgGradientDrawable
                + ", mBgRegionAnimationType='" + animationType + '\''
                + ", pageState=" + pageState
                + ", loop='" + loop + '\''
                + ", data=" + Arrays.toString(data)
                + ", repeat='" + repeat + '\''
                + '}';
    }
}
