package com.oplus.ule.lite.components;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Progress node of a card: a bar or a row of steps with their icons and labels, the current step
 * and the colours of the bar, its nodes and their halo; compared with its earlier state through
 * {@link Component#describe()}.
 */
public class ProgressComponent extends Component {
    private String color;
    private String bgColor;
    private int step;
    private int currentStep;
    private float percent;
    private String nodeStyle;
    private String indicatorStyle;
    private List<String> nodeIcons = new ArrayList<>();
    private List<String> nodeLabels = new ArrayList<>();
    private String textColor;
    private String textUnselectedColor;
    private String currentNodeColor;
    private String haloColor;
    private float haloRadius;
    private float progressHaloAlpha;

    public ProgressComponent(int nodeId, String level, boolean shown) {
        super(nodeId, level, shown);
    }

    @Override
    protected boolean applyAttribute(String key, String attrValue) {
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
                textColor = attrValue;
                return true;
            case "textUnselectedColor":
                textUnselectedColor = attrValue;
                return true;
            case "currentNodeColor":
                currentNodeColor = attrValue;
                return true;
            case "haloColor":
                haloColor = attrValue;
                return true;
            case "haloRadius":
                haloRadius = parseFloat(attrValue);
                return true;
            case "progressHaloAlpha":
                progressHaloAlpha = parseFloat(attrValue);
                return true;
            default:
                return false;
        }
    }

    private static int parseInt(String value) {
        try {
            return Integer.parseInt(value.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static float parseFloat(String value) {
        try {
            return Float.parseFloat(value.trim());
        } catch (RuntimeException e) {
            return 0f;
        }
    }

    /** A comma-separated list; empty for no value. */
    private static List<String> parseList(String value) {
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

    public String getTextColor() {
        return textColor;
    }

    public String getTextUnselectedColor() {
        return textUnselectedColor;
    }

    public String getCurrentNodeColor() {
        return currentNodeColor;
    }

    public String getHaloColor() {
        return haloColor;
    }

    public float getHaloRadius() {
        return haloRadius;
    }

    public float getProgressHaloAlpha() {
        return progressHaloAlpha;
    }
}
