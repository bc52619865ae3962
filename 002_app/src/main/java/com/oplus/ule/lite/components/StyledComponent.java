/*
 * Holds a component's style attributes. applyAttribute maps string values for enhanced,
 * borderColor, background, updateTransform and numberFixedWidth onto fields, returning true for
 * those keys and false for any other.
 */
package com.oplus.ule.lite.components;

import app.capsule.TransformDirection;

/**
 * 包含样式的组件，提供具有样式的组件能力
 */
public class StyledComponent extends Component{


    // ================= 方法分割线 =================

    public StyledComponent(int nodeId, String implId, boolean enabled, String label) {
        super(nodeId, implId, enabled);
        // The label is fixed at construction and can only be read through getLabel.
        this.label = label;
    }

    @Override
    protected boolean applyAttribute(String key, String v) {
        switch (key){
            case "enhanced": {
                // Boolean.parseBoolean returns true only for "true", ignoring case; any other
                // value, null included, gives false.
                enhanced = Boolean.parseBoolean(v);
                return true;
            }
            case "borderColor": {
                borderColor = v;
                return true;
            }
            case "background": {
                background = v;
                return true;
            }
            case "updateTransform": {
                // "down" and "up" map to their directions; any other value, null included, gives
                // NONE.
                if ("down".equals(v)) {
                    transform = TransformDirection.DOWN;
                } else if ("up".equals(v)) {
                    transform = TransformDirection.UP;
                } else {
                    transform = TransformDirection.NONE;
                }
                return true;
            }
            case "numberFixedWidth": {
                numberFixedWidth = Boolean.parseBoolean(v);
                return true;
            }
        }
        return false;
    }

    // ================= 参数分割线 =================

    // 边框颜色
    public String borderColor;
    // 变化动画效果
    public TransformDirection transform = TransformDirection.NONE;
    // 数字是否等宽
    public boolean numberFixedWidth = true;
    // 是否增强样式
    private boolean enhanced = false;
    // 组件背景
    private String background;

    private String label;

    public boolean isEnhanced() {
        return enhanced;
    }

    public String getBackground() {
        return background;
    }

    public String getLabel() {
        return label;
    }
}
