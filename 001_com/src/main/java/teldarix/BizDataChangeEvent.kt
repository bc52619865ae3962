package teldarix

import com.garsatia.teltavel.foundation.model.BriefBizType

/**
 * 业务数据变更事件
 *
 * @property bizType 业务类型
 * @property trigger 触发源，用于区分变更原因
 * @property timestamp 事件发生时间戳
 * @property extras 额外的变更信息，用于存储业务特定的变更详情
 */
data class BizDataChangeEvent(
    val bizType: BriefBizType,
    val trigger: String,
    val timestamp: Long = System.currentTimeMillis(),
    val extras: Map<String, Any>? = null
) {
    override fun toString(): String {
        // The extras part is left out entirely when extras is null, so null and an empty map print
        // differently.
        val extrasStr = if (extras != null) ", extras=$extras" else ""
        // Uses typeName() rather than the data class default, which would print the BriefBizType
        // object itself.
        return "BizDataChangeEvent(bizType=${bizType.typeName()}, trigger='$trigger', timestamp=$timestamp$extrasStr)"
    }
}
