/*
 * The states a summary can carry; BriefSummary defaults to SUCCESS.
 */
package com.garsatia.teltavel.foundation.model

/** 摘要状态 */
enum class SummaryStatus {
    LOADING,
    SUCCESS,
    DONE,
    ERROR
}
