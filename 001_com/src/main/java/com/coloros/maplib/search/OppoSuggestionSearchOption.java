package com.coloros.maplib.search;

import com.coloros.maplib.model.OppoLatLng;
import com.coloros.maplib.model.OppoLatLngBounds;

/**
 * Suggestion query options; every field is null until set through its chained setter.
 */
public class OppoSuggestionSearchOption {

    /**
     * Suggestion语法中的query字段
     */
    public String mKeyword = null;

    /**
     * Suggestion语法中的city字段
     */
    public String mCity = null;

    /**
     * 查询建议中心位置
     */
    public OppoLatLng mLocation = null;

    /**
     * sug结果返回范围
     */
    public OppoLatLngBounds mBound = null;

    /**
     * 设置sug结果返回范围
     *
     * @param bound sug结果返回范围
     * @return SuggestionSearchOption
     */
    public OppoSuggestionSearchOption bound(OppoLatLngBounds bound) {
        mBound = bound;
        return this;
    }

    /**
     * 设置查询城市名称
     *
     * @param city 搜索城市名称
     * @return SuggestionSearchOption
     */
    public OppoSuggestionSearchOption city(String city) {
        mCity = city;
        return this;
    }

    /**
     * 设置查询关键词
     *
     * @param keyword 用于查询sug的关键词
     * @return SuggestionSearchOption
     */
    public OppoSuggestionSearchOption keyword(String keyword) {
        mKeyword = keyword;
        return this;
    }

    /**
     * 设置建议查询位置
     *
     * @param location 建议查询位置
     * @return SuggestionSearchOption
     */
    public OppoSuggestionSearchOption location(OppoLatLng location) {
        mLocation = location;
        return this;
    }

}
