/*
 * Online suggestion entry point backed by a plugin SuggestionSearch made from the host context.
 * The private constructor leaves newInstance as the only way to create one, and each instance gets
 * its own plugin object. requestSuggestion hands the option to the plugin and returns the plugin's
 * reply as a boolean through CastUtils. The listener passed to setOnGetSuggestionResultListener is
 * handed to that same plugin object.
 */
package com.coloros.maplib.search;

import com.coloros.maplib.OppoMapsInitializer;
import com.coloros.maplib.plugin.CastUtils;
import com.coloros.maplib.plugin.PluginUtils;

public class OppoSuggestionSearch {

    private static final String SIMPLE_CLASS_NAME = "SuggestionSearch";

    private Object mSuggestionSearch = null;

    private OppoSuggestionSearch() {
        mSuggestionSearch = PluginUtils.newInstance(OppoMapsInitializer.getHostContext(), SIMPLE_CLASS_NAME);
    }

    public static OppoSuggestionSearch newInstance() {
        return new OppoSuggestionSearch();
    }

    /**
     * 释放检索实例
     */
    public void destroy() {
        PluginUtils.call(mSuggestionSearch, "destroy");
    }

    /**
     * 请求在线建议查询
     *
     * @param suggestionSearchOption 建议查询参数
     */
    public boolean requestSuggestion(OppoSuggestionSearchOption suggestionSearchOption) {
        return CastUtils.castBoolean(PluginUtils.call(mSuggestionSearch, "requestSuggestion", suggestionSearchOption));
    }

    /**
     * 设置获取在线建议查询结果监听者
     *
     * @param onGetSuggestionResultListener 在线建议查询结果监听者
     */
    public void setOnGetSuggestionResultListener(OppoOnGetSuggestionResultListener onGetSuggestionResultListener) {
        PluginUtils.call(mSuggestionSearch, "setOnGetSuggestionResultListener", onGetSuggestionResultListener);
    }

}
