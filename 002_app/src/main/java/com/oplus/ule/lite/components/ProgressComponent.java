/*
 * Holds a progress node's settings as Component.setAttribute hands over the keys it does not read
 * itself. Numbers parse leniently to 0, and colour keys become ints through ViewStyleUtils using
 * the node's context and dark-mode flag as they stand when the key arrives. Comma lists are split
 * into fresh lists. Views read the getters, and describe() appends part of this state to the base
 * description so a changed bar shows as a changed string.
 */
package com.oplus.ule.lite.components;

import android.text.TextUtils;

import app.card.ViewStyleUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Progress node of a card: a bar or a row of steps with their icons and labels, the current step
 * and the colours of the bar, its nodes and their halo; compared with its earlier state through
 * {@link #describe()}, which adds what the bar is drawn from.
 */
public class ProgressComponent extends Component {
    /**
     * Kept as the raw strings the page gives, unlike the int colours below, which are resolved
     * when their key is applied.
     */
    private String color;
    private String bgColor;
    /**
     * Stays 0 when the key is absent or does not parse as an integer.
     */
    private int step;
    private int currentStep;
    private float percent;
    private String nodeStyle;
    private String indicatorStyle;
    /**
     * Never null: both start empty and parseList always returns a list.
     */
    private List<String> nodeIcons = new ArrayList<>();
    private List<String> nodeLabels = new ArrayList<>();
    private int textColor;
    private int textUnselectedColor;
    private int currentNodeColor;
    private int haloColor;
    private float haloRadius;
    private float progressHaloAlpha;
    /**
     * This default holds until a progressStyle key arrives.
     */
    private String progressStyle = "discrete";
    private String labelStyle;
    private String labelPosition;
    private String iconPosition;
    private String lineType;
    private String colors;
    private int lineHeight;
    private int labelMode;
    private int topMargin;
    private int configSize;
    /**
     * 180 holds only while no glowAlpha key arrives; an unparsable value gives 0, not 180.
     */
    private int glowAlpha = 180;
    private int glowColor;

    public ProgressComponent(int nodeId, String level, boolean shown) {
        // The second argument is stored as the node's type in Component.
        super(nodeId, level, shown);
    }

    @Override
    protected boolean applyAttribute(String key, String attrValue) {
        // Each handled key returns true; any other key falls to default and returns false.
        switch (key) {
            case "color":
                color = attrValue;
                return true;
            case "bgColor":
                bgColor = attrValue;
                return true;
            case "step":
                step = parseInt(attrValue);
                return true;
            case "currentStep":
                currentStep = parseInt(attrValue);
                return true;
            case "percent":
                percent = parseFloat(attrValue);
                return true;
            case "nodeStyle":
                nodeStyle = attrValue;
                return true;
            case "indicatorStyle":
                indicatorStyle = attrValue;
                return true;
            case "nodeIcons":
                nodeIcons = parseList(attrValue);
                return true;
            case "nodeLabels":
                nodeLabels = parseList(attrValue);
                return true;
            case "textColor":
                textColor = parseColor(attrValue);
                return true;
            case "textUnselectedColor":
                textUnselectedColor = parseColor(attrValue);
                return true;
            case "currentNodeColor":
                currentNodeColor = parseColor(attrValue);
                return true;
            case "haloColor":
                haloColor = parseColor(attrValue);
                return true;
            case "haloRadius":
                haloRadius = parseFloat(attrValue);
                return true;
            case "progressHaloAlpha":
                progressHaloAlpha = parseFloat(attrValue);
                return true;
            case "progressStyle":
                progressStyle = attrValue;
                return true;
            case "labelStyle":
                labelStyle = attrValue;
                return true;
            case "labelPosition":
                labelPosition = attrValue;
                return true;
            case "iconPosition":
                iconPosition = attrValue;
                return true;
            case "lineType":
                lineType = attrValue;
                return true;
            case "colors":
                colors = attrValue;
                return true;
            case "lineHeight":
                lineHeight = parseInt(attrValue);
                return true;
            case "labelMode":
                labelMode = parseInt(attrValue);
                return true;
            case "topMargin":
                topMargin = parseInt(attrValue);
                return true;
            // The page key is "size", but it is stored as configSize.
            case "size":
                configSize = parseInt(attrValue);
                return true;
            case "glowAlpha":
                glowAlpha = parseInt(attrValue);
                return true;
            case "glowColor":
                glowColor = parseColor(attrValue);
                return true;
            default:
                return false;
        }
    }

    private static int parseInt(String value) {
        try {
            // The value is trimmed first, so " 3 " gives 3. A null value makes trim throw, and
            // that is caught here too, so null, "3.5" and "abc" all give 0.
            return Integer.parseInt(value.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static float parseFloat(String value) {
        try {
            // Trimmed like parseInt, so " 0.5" gives 0.5f; null or "half" gives 0f.
            return Float.parseFloat(value.trim());
        } catch (RuntimeException e) {
            return 0f;
        }
    }

    private int parseColor(String value) {
        // The colour is resolved once, when the key is applied, with whatever context and darkMode
        // setContext last stored. A later setContext does not change ints already kept.
        return ViewStyleUtils.parseColorWithContext(value, context, darkMode);
    }

    /** A comma-separated list; empty for no value. */
    private static List<String> parseList(String value) {
        // Items are not trimmed: "a, b" gives "a" and " b". "a,,b" keeps an empty middle item, but
        // a trailing comma adds nothing, since String.split drops trailing empty strings.
        return TextUtils.isEmpty(value) ? new ArrayList<>() : new ArrayList<>(Arrays.asList(value.split(",")));
    }

    public String getColor() {
        return color;
    }

    public String getBgColor() {
        return bgColor;
    }

    public int getStep() {
        return step;
    }

    public int getCurrentStep() {
        return currentStep;
    }

    public float getPercent() {
        return percent;
    }

    public String getNodeStyle() {
        return nodeStyle;
    }

    public String getIndicatorStyle() {
        return indicatorStyle;
    }

    public List<String> getNodeIcons() {
        return nodeIcons;
    }

    public List<String> getNodeLabels() {
        return nodeLabels;
    }

    public int getTextColor() {
        return textColor;
    }

    public int getTextUnselectedColor() {
        return textUnselectedColor;
    }

    public int getCurrentNodeColor() {
        return currentNodeColor;
    }

    public int getHaloColor() {
        return haloColor;
    }

    public float getHaloRadius() {
        return haloRadius;
    }

    public float getProgressHaloAlpha() {
        return progressHaloAlpha;
    }

    public String getProgressStyle() {
        return progressStyle;
    }

    public String getLabelStyle() {
        return labelStyle;
    }

    public String getLabelPosition() {
        return labelPosition;
    }

    public String getIconPosition() {
        return iconPosition;
    }

    public String getLineType() {
        return lineType;
    }

    /** The bar's colours as the page gives them; a "gradient" value draws a gradient. */
    public String getColors() {
        return colors;
    }

    public int getLineHeight() {
        return lineHeight;
    }

    public int getLabelMode() {
        return labelMode;
    }

    public int getTopMargin() {
        return topMargin;
    }

    public int getConfigSize() {
        return configSize;
    }

    public int getGlowAlpha() {
        return glowAlpha;
    }

    public int getGlowColor() {
        return glowColor;
    }

    @Override
    public String describe() {
        // Only these fields join the description. A change that touches only lineHeight, nodeIcons
        // or glowColor leaves describe() equal to its earlier value, so the base isUnchanged
        // reports no change.
        return super.describe() + "{step=" + step + ", currentStep=" + currentStep + ", percent=" + percent
                + ", color=" + color + ", bgColor=" + bgColor + ", textColor=" + textColor
                + ", textUnselectedColor=" + textUnselectedColor + ", haloColor=" + haloColor
                + ", nodeLabels=" + nodeLabels + '}';
    }
}
