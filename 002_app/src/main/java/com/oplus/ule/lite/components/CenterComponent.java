/*
 * Holds the settings of one card area and fills them from name/value string pairs. applyAttribute
 * matches a name to a field, parses the text into that field, and returns true or false. Numbers
 * that fail to parse, and codes it does not know, reset the field to a set value rather than keep
 * what was there before. The fields are public and are never read back here. label is fixed by the
 * constructor, and getLabel exposes it.
 */
package com.oplus.ule.lite.components;

import android.graphics.Color;

import app.card.Logger2;
import app.card.ViewStyleUtils;

/**
 * 对应 CENTER 区域
 * <p>
 * 私有属性：
 * category, showLargeImage, d1SplitLineColor, d19MarginEnd, 等
 */
public class CenterComponent extends Component {
    // 私有属性：只在此处声明
    public Boolean showLargeImage = false;
    /**
     * Set with Boolean.valueOf, so any text other than "true" (in any case) turns it off.
     */
    public Boolean secondaryTextSmallFontSize = false;
    /**
     * D1 split line color
     */
    public int d1SplitLineColor = 0;
    /**
     * D19 margin end
     */
    public int d19MarginEnd = 0;
    /**
     * Color of dashed/dotted divider.
     */
    public Integer dotLineColor;

    /**
     * Thickness (width) of divider line.
     */
    public int dotLineThickness = 1;

    /**
     * Guide step.
     */
    public Integer guideStep;

    /**
     * Parsed with Boolean.parseBoolean: false unless the value is "true", ignoring case, and false
     * for null.
     */
    public boolean needResetStep;
    /**
     * Delay of D19, Default 200ms
     */
    public int d19AnimationDelay = 200;
    /**
     * Delay of D20, Default 367ms
     */
    public int d20AnimationDelay = 367;
    /**
     * Bottom margin of D20 to The Bottom of D19, Default 42
     */
    public int d20BottomMarginToD19 = 42;
    /**
     * Delay of G5, Default 200ms
     */
    public int g5AnimationDelay = 200;
    /**
     * Spacing between B1 and C2
     */
    public int b1C2Space = -1;
    /**
     * Spacing between C2 and C3
     */
    public int c2C3Space = -1;
    /**
     * Top padding
     */
    public Integer topPadding = null;

    /**
     * Stays true unless an attribute sets it to something other than "true".
     */
    public Boolean loopPlay = true;

    /**
     * Indicates if top margin is small.
     */
    public Boolean topSmallMargin = false;

    /**
     * Horizontal spacing.
     */
    public int horizontalSpacing = 8;

    /**
     * Vertical spacing.
     */
    public int verticalSpacing = 0;

    /**
     * Extra horizontal margin.
     */
    public int horizontalExtraMargin = 0;
    /**
     * Text other than "true" in any case sets this to false.
     */
    public Boolean g5ChildLayoutReversed = false;


    /**
     * Both shadow radii fall back to 0 on bad input without logging. Both colors go through
     * ViewStyleUtils.parseColor with the inherited context.
     */
    public int b5ShadowRadius = 0;
    public int b5ShadowColor = 0;

    public int b6ShadowRadius = 0;
    public int b6ShadowColor = 0;

    /**
     * Null means either never set or an unknown code. "H1", "H2" and "H3" become 42, 60 and 72,
     * and the match is case sensitive, so "h2" gives null.
     */
    public Integer d1Height = null;

    /**
     * Uses the same H1/H2/H3 to 42/60/72 table as d1Height.
     */
    public Integer dHeight = null;

    /**
     * Kept exactly as received, with no check on the value.
     */
    public String matchFinalAnimation = null;

    public boolean d1Left = true;

    public boolean immersiveSwitching = false;

    /**
     * Final and assigned only in the constructor, so it cannot change after the component is
     * built.
     */
    private final String label;

    /**
     * The first three arguments go to the superclass. Only label is kept here.
     */
    public CenterComponent(int refId, String instanceId, boolean visible, String label) {
        super(refId, instanceId, visible);
        this.label = label;
    }

    /**
     * Compares names exactly and in a fixed order, and the first match wins. Names that match
     * nothing fall to the last return false, as do d19MarginEnd, dotLineThickness, guideStep, the
     * delays, topPadding, the shadow settings, d20BottomMarginToD19 and matchFinalAnimation. Add
     * any new attribute as its own branch, because this method alone decides which value goes to
     * which field.
     */
    @Override
    protected boolean applyAttribute(String name, String value) {
        // Sets the category field, which is inherited because this class does not declare it.
        if ("category".equals(name)) {
            this.category = value;
            return true;
        } else if ("showLargeImage".equals(name)) {
            showLargeImage = Boolean.valueOf(value);
            return true;
        } else if ("secondaryTextSmallFontSize".equals(name)) {
            secondaryTextSmallFontSize = Boolean.valueOf(value);
            return true;
        } else if ("d1SplitLineColor".equals(name)) {
            // The context is passed so that parseColor can work out the value. The field keeps
            // whatever int that call returns.
            d1SplitLineColor = ViewStyleUtils.parseColor(value, context);
            return true;
        } else if ("d19MarginEnd".equals(name)) {
            // Integer.parseInt throws on null, empty or non-numeric text, and the catch handles
            // all three. For example, "abc" logs a warning and sets the field back to 0.
            try {
                d19MarginEnd = Integer.parseInt(value);
            } catch (Exception e) {
                Logger2.warn("CenterComponent", "Invalid D19 MarginEnd: " + value);
                d19MarginEnd = 0;
            }
            return false;
        } else if ("dotLineColor".equals(name)) {
            try {
                // Uses Color.parseColor with no context, unlike d1SplitLineColor. Bad text leaves
                // null, so "no divider color" is a separate state from any parsed color.
                dotLineColor = Color.parseColor(value);
            } catch (Exception e) {
                Logger2.warn("CenterComponent", "Invalid divider Color: " + value);
                dotLineColor = null;
            }
            return true;
        } else if ("dotLineThickness".equals(name)) {
            try {
                dotLineThickness = Integer.parseInt(value);
            } catch (Exception e) {
                Logger2.warn("CenterComponent", "Invalid divider thickness: " + value);
                // On bad input the thickness returns to its default of 1, not 0.
                dotLineThickness = 1;
            }
            return false;
        } else if ("needResetStep".equals(name)) {
            needResetStep = Boolean.parseBoolean(value);
            return true;
        } else if ("guideStep".equals(name)) {
            try {
                // On bad input guideStep becomes null, unlike the other integers, which reset to a
                // number.
                guideStep = Integer.parseInt(value);
            } catch (Exception e) {
                Logger2.warn("CenterComponent", "Invalid guideStep: " + value);
                guideStep = null;
            }
            return false;
        } else if ("topSmallMargin".equals(name)) {
            topSmallMargin = Boolean.valueOf(value);
            return true;
        } else if ("horizontalSpacing".equals(name)) {
            // ViewStyleUtils.parseIntSafe takes care of the parsing here, so this branch needs no
            // try/catch.
            horizontalSpacing = ViewStyleUtils.parseIntSafe(value);
            return true;
        } else if ("verticalSpacing".equals(name)) {
            verticalSpacing = ViewStyleUtils.parseIntSafe(value);
            return true;
        } else if ("horizontalExtraMargin".equals(name)) {
            horizontalExtraMargin = ViewStyleUtils.parseIntSafe(value);
            return true;
        } else if ("g5ChildLayoutReversed".equals(name)) {
            g5ChildLayoutReversed = Boolean.valueOf(value);
            return true;
        } else if ("b1C2Space".equals(name)) {
            b1C2Space = ViewStyleUtils.parseIntSafe(value);
            return true;
        } else if ("c2C3Space".equals(name)) {
            c2C3Space = ViewStyleUtils.parseIntSafe(value);
            return true;
        } else if ("d1Height".equals(name)) {
            // A Java switch on a String matches with equals, so only these three exact codes give
            // a height.
            switch (value) {
                case "H1":
                    d1Height = 42;
                    break;
                case "H2":
                    d1Height = 60;
                    break;
                case "H3":
                    d1Height = 72;
                    break;
                default:
                    d1Height = null;
                    break;
            }
            return true;
        } else if ("dHeight".equals(name)) {
            switch (value) {
                case "H1":
                    dHeight = 42;
                    break;
                case "H2":
                    dHeight = 60;
                    break;
                case "H3":
                    dHeight = 72;
                    break;
                default:
                    dHeight = null;
                    break;
            }
            return true;
        } else if ("d19AnimationDelay".equals(name)) {
            try {
                d19AnimationDelay = Integer.parseInt(value);
            } catch (Exception e) {
                Logger2.warn("CenterComponent", "Invalid d19DelayTime: " + value);
                d19AnimationDelay = 200;
            }
            return false;
        } else if ("g5AnimationDelay".equals(name)) {
            try {
                g5AnimationDelay = Integer.parseInt(value);
            } catch (Exception e) {
                Logger2.warn("CenterComponent", "Invalid g5DelayTime: " + value);
                g5AnimationDelay = 200;
            }
            return false;
        } else if ("topPadding".equals(name)) {
            // The codes step by 4: "P0" gives 4, "P1" gives 8, "P2" gives 12 and "P3" gives 16.
            // For example, "P3" sets topPadding to 16 and the method returns false. An unknown
            // code sets it to null.
            switch (value) {
                case "P0":
                    topPadding = 4;
                    break;
                case "P1":
                    topPadding = 8;
                    break;
                case "P2":
                    topPadding = 12;
                    break;
                case "P3":
                    topPadding = 16;
                    break;
                default:
                    topPadding = null;
                    break;
            }
            return false;
        } else if ("b5ShadowRadius".equals(name)) {
            try {
                b5ShadowRadius = Integer.parseInt(value);
            } catch (Exception e) {
                b5ShadowRadius = 0;
            }
            return false;
        } else if ("b5ShadowColor".equals(name)) {
            b5ShadowColor = ViewStyleUtils.parseColor(value, context);
            return false;
        } else if ("b6ShadowRadius".equals(name)) {
            try {
                b6ShadowRadius = Integer.parseInt(value);
            } catch (Exception e) {
                b6ShadowRadius = 0;
            }
            return false;
        } else if ("b6ShadowColor".equals(name)) {
            b6ShadowColor = ViewStyleUtils.parseColor(value, context);
            return false;
        } else if ("d20AnimationDelay".equals(name)) {
            try {
                d20AnimationDelay = Integer.parseInt(value);
            } catch (Exception e) {
                Logger2.warn("CenterComponent", "Invalid d20DelayTime: " + value);
                d20AnimationDelay = 367;
            }
            return false;
        } else if ("d20BottomMarginToD19".equals(name)) {
            try {
                d20BottomMarginToD19 = Integer.parseInt(value);
            } catch (Exception e) {
                Logger2.warn("CenterComponent", "Invalid d20BottomMarginToD19: " + value);
                // Bad input returns it to 42, the same as its initial value.
                d20BottomMarginToD19 = 42;
            }
            return false;
        } else if ("matchFinalAnimation".equals(name)) {
            matchFinalAnimation = value;
            return false;
        } else if ("d1Left".equals(name)) {
            d1Left = Boolean.parseBoolean(value);
            return true;
        } else if ("loopPlay".equals(name)) {
            try {
                // If the value is not "true", loopPlay becomes false.
                loopPlay = Boolean.valueOf(value);
            } catch (Exception e) {
                Logger2.warn("CenterComponent", "Invalid loopPlay: " + value);
                loopPlay = true;
            }
            return true;
        } else if ("immersiveSwitching".equals(name)) {
            immersiveSwitching = Boolean.parseBoolean(value);
            return true;
        }

        // Names that match no branch are ignored here, and no field changes.
        return false;
    }

    /**
     * Returns the label passed to the constructor.
     */
    public String getLabel() {
        return label;
    }
}
