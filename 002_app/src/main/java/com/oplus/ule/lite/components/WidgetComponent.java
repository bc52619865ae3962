/*
 * Models a widget node, such as a progress or ring control. applyAttribute stores its string
 * attributes, and the getters pick dark-mode colours when these are set. resolveNodes must run
 * after the child nodes exist: it scans them and assigns the middle, top, bottom, min and max
 * slots that describe, the getters and isButtonLayout then read. isUnchanged compares describe()
 * with the previous snapshot. Because the slot children appear in that text, the slots should be
 * resolved before the comparison.
 */
package com.oplus.ule.lite.components;

import android.text.TextUtils;

import app.card.Logger2;

import java.util.Objects;

public class WidgetComponent extends Component {
    String color;

    String bgColor;

    String darkBgColor;

    String minValue;

    String maxValue;

    String pointer;

    String animation;

    String duration;

    Component middleNode;

    Component bottomNode;

    Component topNode;

    Component minNode;

    Component maxNode;

    String widgetType;

    String darkColor;

    /**
     * autoplay, showProgress, transformEffect and showRing keep their raw text. Their defaults
     * apply until an attribute replaces them.
     */
    String autoplay = "true";

    String showProgress = "true";

    String transformEffect = "smooth";

    String showRing = "false";

    private boolean optionShow = false;

    /** The widget is shown as a status-bar capsule's icon. */
    private boolean inCapsule = false;

    public WidgetComponent(int nodeId, String level, boolean shown) {
        super(nodeId, level, shown);
    }

    /**
     * get childNodes size for logger
     *
     * @return String
     */
    private String describeChildren() {
        return "childNode size:" + getChildNodes().size();
    }

    private static String middleShownMessage() {
        return "className: middle shown";
    }

    private static String oldDataMessage(String oldCompareStr) {
        return "buttonData old = " + oldCompareStr;
    }

    private String newDataMessage() {
        return "buttonData new = " + describe();
    }

    private static String unchangedMessage(boolean result) {
        return "buttonData isNotChange = " + result;
    }

    @Override
    protected boolean applyAttribute(String key, String value) {
        switch (key) {
            case "autoplay":
                autoplay = value;
                return false;
            case "bgColor":
                bgColor = value;
                return false;
            case "darkBgColor":
                darkBgColor = value;
                return false;
            case "animation":
                animation = value;
                return false;
            case "darkColor":
                darkColor = value;
                return false;
            case "color":
                color = value;
                return false;
            case "min":
                minValue = value;
                return false;
            case "max":
                maxValue = value;
                return false;
            case "transformEffect":
                transformEffect = value;
                return false;
            case "duration":
                duration = value;
                return false;
            case "expandedSize":
                expandedSize = value;
                return false;
            case "showProgress":
                showProgress = value;
                return false;
            case "pointer":
                pointer = value;
                return false;
            case "optionShow":
                try {
                    optionShow = Boolean.parseBoolean(value);
                } catch (Exception e) {
                    optionShow = false;
                    Logger2.error("Widget", "optionShow parse boolean failed");
                }
                return false;
            case "showRing":
                showRing = value;
                return false;
            case "type":
                widgetType = value;
                return false;
            default:
                return false;
        }
    }

    public String getColor() {
        // darkColor is used only when darkMode is on and darkColor is set. For example, with
        // darkMode on and darkColor null, color is returned. getBgColor follows the same rule.
        return (darkColor == null || !darkMode) ? color : darkColor;
    }

    public String getBgColor() {
        return (darkBgColor == null || !darkMode) ? bgColor : darkBgColor;
    }

    public String getWidgetType() {
        return widgetType;
    }

    public String getMinValue() {
        return minValue;
    }

    public String getMaxValue() {
        return maxValue;
    }

    public String getPointer() {
        return pointer;
    }

    @Override
    public String describe() {
        return "Widget{"
            + "color=" + color
            + ", darkColor=" + darkColor
            + ", bgColor=" + bgColor
            + ", darkBgColor=" + darkBgColor
            + ", value=" + value
            + ", widgetType=" + widgetType
            + ", minValue=" + minValue
            + ", maxValue=" + maxValue
            + ", pointer=" + pointer
            + ", animation=" + animation
            + ", autoplay=" + autoplay
            + ", duration=" + duration
            + ", middle=" + middleNode
            + ", bottom=" + bottomNode
            + ", top=" + topNode
            + ", min=" + minNode
            + ", max=" + maxNode
            + ", shown=" + shown
            + ", classes=" + classes
            + ", privacyData=" + getPrivacyData()
            + ", showProgress=" + showProgress
            + ", showRing=" + showRing
            + '}';
    }

    public String getTransformEffect() {
        return transformEffect;
    }

    public Component getBottomNode() {
        return bottomNode;
    }

    public Component getMaxNode() {
        return maxNode;
    }

    public Component getMiddleNode() {
        return middleNode;
    }

    public Component getMinNode() {
        return minNode;
    }

    public String getShowProgress() {
        return showProgress;
    }

    public Component getTopNode() {
        return topNode;
    }

    public String getShowRing() {
        return showRing;
    }

    /**
     * resolve childNodes of widget
     *
     */
    public void resolveNodes() {
        middleNode = null;
        topNode = null;
        bottomNode = null;
        minNode = null;
        maxNode = null;
        Logger2.debug("Widget", this::describeChildren);
        for (Component component : getChildNodes()) {
            if (component.getClassList() == null || component.getClassList().isEmpty()) {
                // When can't find a specified slot type in def data, set the last shown child as middle.
                if (component.isShown()) {
                    middleNode = component;
                }
                continue;
            }

            String slot = component.getClassList().get(0);
            // Empty class lists were handled above, so a child reaches middle here only when its
            // first class contains "middle" and the child is shown.
            if (component.getClassList().size() == 0 || slot.contains("middle") && component.isShown()) {
                Logger2.debug("Widget", () -> middleShownMessage());
                middleNode = component;
            }

            if (slot.contains("min") && component.isShown()) {
                minNode = component;
            }

            if (slot.contains("max") && component.isShown()) {
                maxNode = component;
            }

            if (slot.contains("top") && component.isShown()) {
                topNode = component;
            }

            if (slot.contains("bottom") && component.isShown()) {
                bottomNode = component;
            }
        }
    }

    public void setInCapsule(boolean inCapsule) {
        this.inCapsule = inCapsule;
    }

    public boolean isOptionShow() {
        return optionShow;
    }

    /**
     * Returns true only when showRing and showProgress are exactly "true" (the check is
     * case-sensitive, so "TRUE" fails) and the middle slot holds a child whose type is non-null
     * and is not "button".
     */
    public boolean isButtonLayout() {
        return !TextUtils.isEmpty(getShowRing())
                && getShowRing().equals("true")
                && !TextUtils.isEmpty(getShowProgress())
                && getShowProgress().equals("true")
                && getMiddleNode() != null
                && getMiddleNode().getType() != null
                && !Objects.equals(getMiddleNode().getType(), "button");
    }

    @Override
    public String toString() {
        return "Widget{"
                + "color='" + color + '\''
                + ", darkColor='" + darkColor + '\''
                + ", bgColor='" + bgColor + '\''
                + ", darkBgColor='" + darkBgColor + '\''
                + ", minValue='" + minValue + '\''
                + ", maxValue='" + maxValue + '\''
                + ", pointer='" + pointer + '\''
                + ", animation='" + animation + '\''
                + ", autoplay='" + autoplay + '\''
                + ", duration='" + duration + '\''
                + ", middle=" + middleNode
                + ", bottom=" + bottomNode
                + ", top=" + topNode
                + ", min=" + minNode
                + ", max=" + maxNode
                + ", nodeId=" + nodeId
                + ", level='" + level + '\''
                + ", type='" + type + '\''
                + ", value='" + value + '\''
                + ", expandedSize='" + expandedSize + '\''
                + ", shown=" + shown
                + ", voiceLabel=" + voiceLabel
                + ", showProgress=" + showProgress
                + ", showRing=" + showRing
                + '}';
    }

    @Override
    public boolean isUnchanged(String oldCompareStr, int pendingMatch) {
        if (oldCompareStr == null) {
            Logger2.error("Widget", "oldCompareStr empty");
            return false;
        }
        Logger2.info("Widget", () -> oldDataMessage(oldCompareStr));
        Logger2.info("Widget", () -> newDataMessage());

        boolean result = TextUtils.equals(oldCompareStr, describe());
        Logger2.info("Widget", () -> unchangedMessage(result));
        return result;
    }
}
