/*
 * Holds the settings of a trailing area, filled from string attributes through applyAttribute,
 * which parses booleans, integers, colors, padding tokens and a rate list into fields. The
 * rateValue attribute is split by parseRates into parallel lists: a percentage, a color string and
 * an optional dark-mode color for each item. getColors returns the dark list when darkMode is on
 * and dark colors were given, and getRates returns the percentages in the same item order.
 */
package com.oplus.ule.lite.components;

import android.graphics.Color;

import app.card.Logger2;
import app.card.ViewStyleUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class TrailingComponent extends Component {
    public static String TAG = "TrailingComponent";

    private final String sourceId;
    private List<String> colors;
    private List<String> darkColors;
    /**
     * Parallel to colors and darkColors: entry i of each list describes the same item.
     */
    private List<Integer> rates;
    // 卡片是否额外渲染
    public boolean extraTrailing = false;
    public int bgColor;
    public Boolean divider;
    public int dividerThickness;
    public Integer dividerColor;
    // image 背景是否显示
    public boolean showIconBg;
    // trailing区域，内容组件边距是否是小边距
    public boolean smallMargin;

    public boolean rightTextSmallFontSize;
    // 副信息区域顶部边距
    public Integer topPadding;
    // 主信息区域对齐方式
    public String textAlignment;
    // 主信息区域文本布局是否反转
    public boolean textLayoutReversed;

    // 主信息区域布局对齐方式
    public String textGravity;
    // 当前播闹钟的时间
    public String alarmTime;
    // 闹钟动画时长
    public Integer alarmDuration;
    // text背景色
    public int textBgColor;
    // 暗黑模式下text背景色
    public int darkTextBgColor;
    // 是否显示rate光效
    private boolean showRateGlow;
    // 布局权重
    private Float layoutWeight;


    public TrailingComponent(int nodeId, String implId, boolean enabled, String sourceId) {
        super(nodeId, implId, enabled);
        this.bgColor = 0;
        this.colors = new ArrayList<>();
        this.darkColors = new ArrayList<>();
        this.rates = new ArrayList<>();
        this.showRateGlow = true;
        this.divider = true;
        this.dividerThickness = 1;
        this.showIconBg = false;
        this.smallMargin = false;
        this.rightTextSmallFontSize = false;
        this.topPadding = null;
        this.textAlignment = "center";
        this.textLayoutReversed = false;
        this.textGravity = "center";
        this.sourceId = sourceId;
        // layoutWeight stays at −1 until a layoutWeight attribute parses successfully.
        this.layoutWeight = -1f;
    }


    private void parseRates(String rateString) {
        try {
            // 转换字符串为JSON格式
            String rateJson = rateString.replaceFirst("\\{", "[").replaceFirst("\\}$", "]");
            JSONArray rateArray = new JSONArray(rateJson);
            int rateTotal = 0;

            for (int i = 0; i < rateArray.length(); i++) {
                JSONArray rateItem = rateArray.getJSONArray(i);
                // In each item, element 0 is the rate, element 1 the color and an optional element
                // 2 the dark color.
                int rate = ViewStyleUtils.parseIntSafe(rateItem.getString(0));
                // A rate outside 0 to 100 stops parsing with an error log.
                if (rate < 0 || rate > 100) {
                    Logger2.error(TAG, "rateItem error");
                    return;
                }
                rateTotal += rate;
                rates.add(rate);
                colors.add(rateItem.getString(1));
                if (rateItem.length() > 2) {
                    darkColors.add(rateItem.getString(2));
                }
            }
            // Without dark colors, rates and colors must be the same size; once any dark color
            // exists, all three lists must be. A mismatch arises when only some items carry a dark
            // color, for example two items with one dark color. In that case only rates is
            // cleared.
            if ((darkColors.isEmpty() && rates.size() != this.colors.size())
                    || (!darkColors.isEmpty()
                    && (rates.size() != this.colors.size() || rates.size() != darkColors.size()))) {
                rates.clear();
                Logger2.error(TAG, "getRateValue error");
            }

            // A total other than 100 is only logged, and the lists are kept.
            if (rateTotal != 100) {
                Logger2.warn(TAG, "rateTotal != 100");
            }
        } catch (JSONException e) {
            // A malformed string is logged and not rethrown.
            Logger2.error(TAG, "getRateValue error");
        }
    }

    private String colorsMessage() {
        return "colors:" + colors + "mDarkColors:" + darkColors
                + "mRate:" + rates;
    }

    private String layoutWeightMessage(String value) {
        return "layoutWeight=" + layoutWeight
                + ", value=" + value;
    }

    @Override
    protected boolean applyAttribute(String k, String v) {
        if ("category".equals(k)) {
            category = v;
            return true;
        } else if ("divider".equals(k)) {
            this.divider = Boolean.parseBoolean(v);
            return true;
        } else if ("dividerThickness".equals(k)) {
            try {
                this.dividerThickness = Integer.parseInt(v);
            } catch (Exception e) {
                Logger2.error(TAG, "Invalid divider thickness: " + v);
                // A non-integer thickness falls back to 1.
                this.dividerThickness = 1;
            }
            return true;
        } else if ("dividerColor".equals(k)) {
            try {
                // Color.parseColor throws for unknown color strings. dividerColor then keeps its
                // earlier value, which is null if it was never set.
                this.dividerColor = Color.parseColor(v);
            } catch (Exception e) {
                Logger2.error(TAG, "Invalid divider Color: " + v);
            }
            return true;
        } else if ("showIconBg".equals(k)) {
            this.showIconBg = Boolean.parseBoolean(v);
            return true;
        } else if ("smallMargin".equals(k)) {
            this.smallMargin = Boolean.parseBoolean(v);
            return true;
        } else if ("rightTextSmallFontSize".equals(k)) {
            this.rightTextSmallFontSize = Boolean.parseBoolean(v);
           return true;
        } else if ("alarmTime".equals(k)) {
            this.alarmTime = v;
            return true;
        } else if ("textBgColor".equals(k)) {
            // context is inherited from Component and is passed to the color parser.
            this.textBgColor = ViewStyleUtils.parseColor(v, context);
            return true;
        } else if ("darkTextBgColor".equals(k)) {
            this.darkTextBgColor = ViewStyleUtils.parseColor(v, context);
            return true;
        } else if ("textGravity".equals(k)) {
            this.textGravity = v;
            return true;
        } else if ("alarmDuration".equals(k)) {
            try {
                this.alarmDuration = Integer.parseInt(v);
            } catch (Exception e) {
                Logger2.error(TAG, "Invalid alarm duration: " + v);
            }
            return true;
        } else if ("textAlignment".equals(k)) {
            this.textAlignment = v;
            return true;
        } else if ("textLayoutReversed".equals(k)) {
            this.textLayoutReversed = Boolean.parseBoolean(v);
            return true;
        } else if ("bgColor".equals(k)) {
            this.bgColor = ViewStyleUtils.parseColor(v, context);
            return true;
        } else if ("rateValue".equals(k)) {
            // Each rateValue replaces all three lists rather than adding to them.
            this.colors.clear();
            this.darkColors.clear();
            this.rates.clear();
            parseRates(v);
            Logger2.info(TAG, this::colorsMessage);
        } else if ("topPadding".equals(k)) {
            // The tokens P0 to P3 map to 4, 8, 12 and 16, in steps of 4. Any other token clears
            // topPadding to null.
            switch (v) {
                case "P0":
                    this.topPadding = 4;
                    break;
                case "P1":
                    this.topPadding = 8;
                    break;
                case "P2":
                    this.topPadding = 12;
                    break;
                case "P3":
                    this.topPadding = 16;
                    break;
                default:
                    this.topPadding = null;
            }
        } else if ("showRateGlow".equals(k)) {
            this.showRateGlow = Boolean.parseBoolean(v);
        } else if ("layoutWeight".equals(k)) {
            try {
                // An unparsable weight is logged and the previous weight kept, which is −1 by
                // default.
                this.layoutWeight = Float.parseFloat(v);
                Logger2.info(TAG, () -> layoutWeightMessage(v));
            } catch (Exception e) {
                Logger2.error(TAG, "Invalid layout weight: " + v);
            }
        } else if ("extraTrailing".equals(k)) {
            this.extraTrailing = Boolean.parseBoolean(v);
            return true;
        }
        return false;
    }

    public List<String> getColors() {
        // The dark list is returned only when darkMode is set and at least one dark color was
        // parsed. Otherwise the light list is returned, which may be empty.
        if (null != darkColors && !darkColors.isEmpty() && darkMode) {
            return darkColors;
        }
        return colors;
    }

    public String getSourceId() {
        return sourceId;
    }

    public Float getLayoutWeight() {
        return layoutWeight;
    }

    /**
     * The rates are in the same order as the colors that getColors returns.
     */
    public List<Integer> getRates() {
        return rates;
    }

    public boolean isShowRateGlow() {
        return showRateGlow;
    }
}
