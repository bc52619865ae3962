/*
 * Keeps a node's box style as raw strings: applyAttribute takes four keys and reports every other
 * key as not taken.
 */
package com.oplus.ule.lite.components;

/**
 * A node that draws its own box: background colour or image, stroke colour, and whether its
 * background animation loops.
 */
public class StyledComponent2 extends Component {
    /**
     * Stored exactly as given; no colour parsing happens here.
     */
    public String bgColor;

    public String bgImage;

    public String strokeColor;

    /**
     * Stays true unless the value is "false" in any letter case; null or "no" also keep looping.
     */
    public boolean loopPlay = true;

    public StyledComponent2(int nodeId, String type, boolean shown) {
        super(nodeId, type, shown);
    }

    public String getBgColor() {
        return bgColor;
    }

    @Override
    protected boolean applyAttribute(String key, String value) {
        switch (key) {
            case "bgColor":
                bgColor = value;
                return true;
            case "bgImage":
                bgImage = value;
                return true;
            case "strokeColor":
                strokeColor = value;
                return true;
            case "loopPlay":
                loopPlay = !"false".equalsIgnoreCase(value);
                return true;
            default:
                return false;
        }
    }
}
