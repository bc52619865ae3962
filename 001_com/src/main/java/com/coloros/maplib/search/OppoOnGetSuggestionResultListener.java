/*
 * Single callback that receives the result of an online suggestion request.
 */
package com.coloros.maplib.search;

public interface OppoOnGetSuggestionResultListener {
    /**
     * 获取在线建议查询结果
     * @param oppoSuggestionResult 建议结果
     */
    void onGetSuggestionResult(OppoSuggestionResult oppoSuggestionResult);
}
