/*
 * Carries one view-refresh request: business type, optional sub-type, source data and service
 * info, stamped with its creation time in milliseconds. Equality, hashing and toString all include
 * that timestamp alongside the four constructor values.
 */
package view.refresh

import com.garsatia.teltavel.foundation.model.BizSourceData
import com.garsatia.teltavel.foundation.model.BriefBizType
import com.garsatia.teltavel.foundation.model.BriefServiceInfo
import com.garsatia.teltavel.foundation.model.BriefSubBizType

class ViewRefreshData(
    val bizType: BriefBizType,
    val subBizType: BriefSubBizType?,
    val bizSourceData: BizSourceData<*>?,
    val serviceInfo: BriefServiceInfo?,
) {
    /**
     * Set at construction, so two instances built from identical arguments are equal only if they
     * were created in the same millisecond.
     */
    val timestamp: Long = System.currentTimeMillis()

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ViewRefreshData) return false

        if (bizType != other.bizType) return false
        if (subBizType != other.subBizType) return false
        if (bizSourceData != other.bizSourceData) return false
        if (serviceInfo != other.serviceInfo) return false
        if (timestamp != other.timestamp) return false

        return true
    }

    /**
     * Uses the 31-multiplier pattern with 0 for null fields, covering the same five fields that
     * equals compares.
     */
    override fun hashCode(): Int {
        var result = bizType.hashCode()
        result = 31 * result + (subBizType?.hashCode() ?: 0)
        result = 31 * result + (bizSourceData?.hashCode() ?: 0)
        result = 31 * result + (serviceInfo?.hashCode() ?: 0)
        result = 31 * result + timestamp.hashCode()
        return result
    }

    override fun toString(): String {
        return "ViewRefreshData(bizType=$bizType, subBizType=$subBizType, bizSourceData=$bizSourceData, serviceInfo=$serviceInfo, timestamp=$timestamp)"
    }
}
