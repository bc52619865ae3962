/*
 * Tags where a BriefSummary's text came from; BriefSummary gives it no default.
 */
package com.garsatia.teltavel.foundation.model

/** 摘要来源：本地模板或远端大模型 */
enum class SummaryType {
    LOCAL_TEMPLATE,
    REMOTE
}
