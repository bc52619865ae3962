package com.oplus.ule.lite.components;

import android.text.TextUtils;

import app.card.ViewStyleUtils;

/**
 * Slider node of a card; compared with its earlier state through {@link Component#describe()}.
 * Its value is the position and its duration the total, both in milliseconds; a colour of 0 means
 * the view keeps its own.
 */
public class SliderComponent extends Component {
    private int progressColor;
    private int progressBgColor;
    private int textColor;
    private String duration;

    public SliderComponent(int nodeId, String level, boolean shown) {
        super(nodeId, level, shown);
    }

    @Override
    protected boolean applyAttribute(String key, String value) {
        if (TextUtils.equals(key, "progressColor")) {
            progressColor = ViewStyleUtils.parseColor(value, context);
        } else if (TextUtils.equals(key, "progressBgColor")) {
            progressBgColor = ViewStyleUtils.parseColor(value, context);
        } else if (TextUtils.equals(key, "textColor")) {
            textColor = ViewStyleUtils.parseColor(value, context);
        } else if (TextUtils.equals(key, "duration")) {
            duration = value;
        } else {
            return false;
        }
        return true;
    }

    public int getProgressColor() {
        return progressColor;
    }

    public int getProgressBgColor() {
        return progressBgColor;
    }

    public int getTextColor() {
        return textColor;
    }

    public String getDuration() {
        return duration;
    }

    @Override
    public String describe() {
        return super.describe() + "{duration=" + duration + ", progressColor=" + progressColor
                + ", progressBgColor=" + progressBgColor + ", textColor=" + textColor + '}';
    }
}
