/*
 * Holds an image node's display settings, which applyAttribute parses from string attributes and
 * the getters read back. Bad input does not throw: unparsable sizes become 0, unknown scale types
 * become null, and the rotation settings are kept only while GallaVel.rotateEffectEnabled is set.
 * describe builds the text snapshot that isUnchanged compares with the previous snapshot to decide
 * whether the node's data changed. toString is a separate, wider dump that also shows the node's
 * identity fields.
 */
package com.oplus.ule.lite.components;

import app.display.CompareHelper;

import android.text.TextUtils;
import android.widget.ImageView;

import app.card.Logger2;
import app.card.GallaVel;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ImageComponent extends Component {
    private String imageAlt;

    private String aodStaticImage;
    private boolean supportPreAnimation;

    private String rotate = null;

    private boolean optionShow = false;

    private DisplayAnimation displayAnimation;

    private String sweepLightEffect = "";

    private int sortOrder = Integer.MAX_VALUE;

    /**
     * Stays 0 when the attribute is absent or its value is not a plain integer. height below
     * follows the same rule.
     */
    private int width = 0;

    private int height = 0;

    /**
     * Null when unset, or when the value does not name an ImageView.ScaleType constant exactly.
     */
    private ImageView.ScaleType scaleType = null;

    /** The image shown when the source gives nothing. */
    private String fallbackSrc;

    public ImageComponent(int nodeId, String level, boolean shown) {
        super(nodeId, level, shown);
    }

    /**
     * These builders give the log lines that isUnchanged writes.
     */
    private String isNotUpdateMessage() {
        return "isNotUpdate: isUpdateImageData_nodeId=" + nodeId;
    }

    private static String oldDataMessage(String oldCompareStr) {
        return "imageData old = " + oldCompareStr;
    }

    private String newDataMessage() {
        return "imageData new = " + describe();
    }

    private static String unchangedMessage(boolean result) {
        return "imageData isNotChange = " + result;
    }

    @Override
    protected boolean applyAttribute(String key, String value) {
        switch (key) {
            case "alt":
            // "alt" and "icon" both write imageAlt, so whichever of the two is applied last wins.
            case "icon":
                imageAlt = value;
                return false;
            case "sweepLightEffect":
                sweepLightEffect = value;
                return false;
            case "transformEffect":
                // Rotation is accepted only when GallaVel.rotateEffectEnabled is set, and only as
                // "rotate-l" or "rotate-r"; anything else clears it.
                if (GallaVel.rotateEffectEnabled) {
                    if (TextUtils.equals("rotate-l", value)) {
                        rotate = "rotate-l";
                    } else if (TextUtils.equals("rotate-r", value)) {
                        rotate = "rotate-r";
                    } else {
                        rotate = null;
                    }
                } else {
                    rotate = null;
                }
                return false;
            case "displayAnimation":
                if (!GallaVel.rotateEffectEnabled) {
                    displayAnimation = null;
                    return false;
                } else {
                    try {
                        // Cleared first so that a value that does not match, or does not parse,
                        // leaves no animation from an earlier call.
                        displayAnimation = null;
                        // Worked example: "rotate( 90 , 1000 , linear )" loses its spaces and
                        // becomes "rotate(90,1000,linear)". Group 1 is then "rotate" and group 2
                        // is "90,1000,linear", which gives DisplayAnimation(90, 1000, "linear").
                        String displayAnimationStr = value.replaceAll("\\s+", "");
                        String regex = "^([0-9a-zA-Z-]+)\\((.*)\\)";
                        Pattern pattern = Pattern.compile(regex);
                        Matcher matcher = pattern.matcher(displayAnimationStr);
                        if (matcher.find()) {
                            String animationName = matcher.group(1);
                            String dis = matcher.group(2);
                            if (TextUtils.equals(animationName, "rotate") && !TextUtils.isEmpty(dis)) {
                                // If there are fewer than three parts, or the first two are not
                                // integers, an exception is thrown. It is caught below and logged,
                                // and the animation stays null.
                                String[] parts = dis.split(",");
                                displayAnimation = new DisplayAnimation(Integer.parseInt(parts[0]),
                                        Integer.parseInt(parts[1]), parts[2]);
                            }
                        }
                    } catch (Exception e) {
                        Logger2.error("Image", "setSpecialAttr displayAnimation error:" + e.getMessage());
                        displayAnimation = null;
                    }
                }
                return false;
            case "expandedSize":
                // expandedSize is a field of the base class.
                expandedSize = value;
                return false;
            case "fallbackSrc":
                fallbackSrc = value;
                return false;
            case "height":
                try {
                    // A value such as "12px" makes parseInt throw, and the height falls back to 0.
                    height = Integer.parseInt(value);
                } catch (Exception e) {
                    height = 0;
                    Logger2.error("Image", "height parser error:" + value);
                }
                return false;
            case "width":
                try {
                    width = Integer.parseInt(value);
                } catch (Exception e) {
                    width = 0;
                    Logger2.error("Image", "width parser error:" + value);
                }
                return false;
            case "aodStaticImage":
                aodStaticImage = value;
                return false;
            case "supportPreAnimation":
                supportPreAnimation = Boolean.parseBoolean(value);
                return false;
            case "optionShow":
                try {
                    optionShow = Boolean.parseBoolean(value);
                } catch (Exception e) {
                    optionShow = false;
                    Logger2.error("Image", "optionShow parse boolean failed");
                }
                return false;
            case "scaleType":
                try {
                    // valueOf needs the exact constant name, such as "CENTER_CROP". Input like
                    // "centerCrop", or null, throws, and the scale type becomes null.
                    scaleType = ImageView.ScaleType.valueOf(value);
                } catch (Exception e) {
                    scaleType = null;
                    Logger2.error("Image", "setSpecialAttr ScaleType error:" + e.getMessage());
                }
                return false;
            default:
                return false;
        }
    }

    /** The image's effect may start before the card shows (its first frames are prepared early). */
    public boolean getSupportPreAnimation() {
        return supportPreAnimation;
    }

    public String getAodStaticImage() {
        return aodStaticImage;
    }

    public DisplayAnimation getDisplayAnimation() {
        return displayAnimation;
    }

    public int getHeight() {
        return height;
    }

    public String getAltText() {
        return imageAlt;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public String getRotate() {
        return rotate;
    }

    public String getFallbackSrc() {
        return fallbackSrc;
    }

    public ImageView.ScaleType getScaleType() {
        return scaleType;
    }

    public String getSweepLightEffect() {
        return sweepLightEffect;
    }

    public int getWidth() {
        return width;
    }

    public boolean isOptionShow() {
        return optionShow;
    }

    @Override
    public String describe() {
        return "Image{"
                + "imageAlt=" + imageAlt
                + ", value=" + value
                + ", shown=" + shown
                + ", sweepLightEffect=" + sweepLightEffect
                + ", displayAnimation=" + displayAnimation
                + ", aodStaticImage=" + aodStaticImage
                + ", shapeStyle=" + super.getShapeStyle()
                + ", scaleType=" + scaleType
                + ", rotate=" + rotate
                + ", width=" + width
                + ", height=" + height
                + ", fallbackSrc=" + fallbackSrc
                + ", optionShow=" + optionShow
                + '}';
    }

    @Override
    public String toString() {
        return "Image{"
            + "imageAlt='" + imageAlt + '\''
            + ", nodeId=" + nodeId
            + ", level='" + level + '\''
            + ", type='" + type + '\''
            + ", value='" + value + '\''
            + ", shown=" + shown
            + ", shapeStyle=" + super.getShapeStyle()
            + ", optionShow=" + optionShow
            + ", expandedSize='" + expandedSize + '\''
            + ", rotate='" + rotate + '\''
            + ", voiceLabel=" + voiceLabel + '\''
            + ", displayAnimation=" + displayAnimation + '\''
            + ", sweepLightEffect=" + sweepLightEffect + '\''
            + ", scaleType=" + scaleType + '\''
            + ", aodStaticImage=" + aodStaticImage + '\''
            + '}';
    }

    @Override
    public boolean isExpanded() {
        return expanded;
    }

    @Override
    public boolean isUnchanged(String oldCompareStr, int pendingMatch) {
        if (oldCompareStr == null) {
            Logger2.error("Image", "Component is old empty");
            return false;
        }
        if (CompareHelper.consumePendingMatch(pendingMatch, nodeId)) {
            Logger2.info("Image", () -> isNotUpdateMessage());
            return false;
        } else {
            Logger2.info("Image", () -> oldDataMessage(oldCompareStr));
            Logger2.info("Image", () -> newDataMessage());

            boolean result = TextUtils.equals(oldCompareStr, describe());
            Logger2.info("Image", () -> unchangedMessage(result));
            return result;
        }
    }
}
