package com.oplus.shortcuts.news.widget;

/* Attribute id sets used when styling the news widget views. */
public final class NewsWidgetAttrIds {
    /**
     * Grouped attribute ids read together when the widget views are styled.
     */
    public static final int[] primaryAttrIds = {2130968623, 2130968630, 2130968631, 2130968632, 2130968633, 2130968634, 2130968636,
            2130968637, 2130968638};
    public static final int[] secondaryAttrIds = {2130968624, 2130968625, 2130968626, 2130968628};
    public static final int[] tertiaryAttrIds = {2130968627, 2130968629, 2130968635};
}
