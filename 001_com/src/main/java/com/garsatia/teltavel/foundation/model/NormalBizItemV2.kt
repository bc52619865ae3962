package com.garsatia.teltavel.foundation.model

/**
 * 业务结果
 * 包含了单个业务的：【业务类型】【业务数据，描述】【ui视图数据】【元数据信息】
 *
 * @param originCandidateBiz 原始业务对象
 * @param bizType 最终表示的业务类型
 * @param subBizType 子业务类型，业务存在子类型。
 * @param summary 业务的摘要或描述。
 * @param views ui视图信息
 * @param extra 额外信息
 * @param priority 优先级
 */
data class NormalBizItemV2(
    @JvmField val originCandidateBiz: BriefCandidateBiz?,
    @JvmField val bizType: BriefBizType,
    @JvmField val subBizType : BriefSubBizType?,
    @JvmField val summary: BizSummary,
    @JvmField val views: List<BizViewData>, // 业务产出的视图数据
    @JvmField val bizSourceData: BizSourceData<*>?, //业务产出的元数据
    @JvmField var extra: Map<String, Any>?, //用于存放业务元数据
    @JvmField val priority: Int, // 优先级
)
