/*
 * Stores a category node's display options, which applyAttribute fills from string key/value
 * pairs; the style name is fixed when the object is built and can only be read back.
 */
package com.oplus.ule.lite.components;

public class CategoryComponent extends Component {
    public String category;

    public boolean showIconBg = false;

    public boolean smallMargin = false;

    public String textAlignment;

    public boolean textLayoutReversed = false;

    private final String styleName;

    public CategoryComponent(int nodeId, String level, boolean shown, String styleName) {
        super(nodeId, level, shown);
        this.styleName = styleName;
    }

    public String getStyleName() {
        return styleName;
    }

    @Override
    protected boolean applyAttribute(String key, String value) {
        if ("category".equals(key)) {
            category = value;
            return true;
        } else if ("showIconBg".equals(key)) {
            showIconBg = Boolean.parseBoolean(value);
            return true;
        } else if ("smallMargin".equals(key)) {
            smallMargin = Boolean.parseBoolean(value);
            return true;
        } else if ("textAlignment".equals(key)) {
            textAlignment = value;
            return true;
        } else if ("textLayoutReversed".equals(key)) {
            textLayoutReversed = Boolean.parseBoolean(value);
            return true;
        }
        return false;
    }
}
