/*
 * Holds one top biz card: its optional source candidate, biz type and optional subtype, optional
 * view data, a numeric priority and free-form metadata.
 */
package com.garsatia.teltavel.main.data

import com.garsatia.teltavel.foundation.model.BizViewData
import com.garsatia.teltavel.foundation.model.BriefBizType
import com.garsatia.teltavel.foundation.model.BriefCandidateBiz
import com.garsatia.teltavel.foundation.model.BriefSubBizType

data class TopBizCardModelV2(
    val originCandidateBiz: BriefCandidateBiz?,
    val bizType: BriefBizType,
    val subBizType: BriefSubBizType?,
    val viewData: BizViewData?,
    val priority: Double,
    val metadata: Map<String, Any>
)
