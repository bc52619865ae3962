/*
 * Extends StyledComponent2 with an animation type. applyAttribute lets the parent handle every key
 * first and then records animationType. The describe methods build debug strings from the parent's
 * bgColor, bgImage and strokeColor fields.
 */
package com.oplus.ule.lite.components;

import android.graphics.drawable.GradientDrawable;

/**
 * 展开原子组件类
 */
public class ExpandedComponent extends StyledComponent2 {
    public String animationType = "none";

    private GradientDrawable gradientDrawable = null;

    /**
     * 构造函数
     */
    public ExpandedComponent(int id, String type, boolean isLast) {
        super(id, type, isLast);
    }

    /**
     * 属性映射方法
     *
     * @param key   映射的属性key
     * @param value 映射的属性value
     * @return 是否处理过
     */
    @Override
    protected boolean applyAttribute(String key, String value) {
        // The parent's result is ignored: this returns true only for animationType, and the parent
        // still sees that key as well.
        super.applyAttribute(key, value);
        boolean applied = false;
        switch (key) {
            case "animationType":
                animationType = value;
                applied = true;
                break;
            default:
                break;
        }
        return applied;
    }

    /**
     * 用于描述背景的方法
     *
     * @return 描述背景信息的字符串表示
     */
    public String describeBackground() {
        return "ExpandedComponent{" +
                "bgColor='" + bgColor +
                "', bgImage='" + bgImage +
                "', animationType='" + animationType +
                "'}";
    }

    /**
     * 用于描述边框的方法
     *
     * @return 描述边框信息的字符串表示
     */
    public String copyBorderString() {
        return "ExpandedComponent{" +
                "strokeColor='" + strokeColor +
                "'}";

    }

    /**
     * 重写父类的 toString 方法
     *
     * @return 描述信息的字符串表示
     */
    @Override
    public String toString() {
        return "ExpandedComponent{" +
                "bgColor='" + bgColor + '\'' +
                ", bgImage='" + bgImage + '\'' +
                ", strokeColor='" + strokeColor + '\'' +
                ", mBgGradientDrawable=" + gradientDrawable +
                ", animationType='" + animationType + '\'' +
                '}';

    }
}
