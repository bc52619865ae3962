/*
 * Holds one selected sport record with the record it is compared against, the surrounding record
 * lists, two timestamps and an optional generated summary, in a form Gson reads and writes through
 * the @SerializedName keys. The thirty-day list is marked transient, so Gson's default exclusion
 * leaves it out of JSON, but it is still kept in memory. equals and hashCode are written by hand
 * over the same nine fields in the same order, so equal objects hash alike, and toString gives a
 * log view.
 */
package com.garsatia.teltavel.datamanager.bizprocessor.health.data

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import kotlin.jvm.Transient

/**
 * 运动记录对比数据类，用于封装运动记录对比相关的数据信息
 *
 * @property records 运动记录列表
 * @property yesterdaySports 昨天的运动记录列表
 * @property selectedRecord 被选中的运动记录
 * @property lastComparableRecord 上一条可比较的运动记录
 * @property thirtyDaysRecords 最近30天的运动记录，不参与序列化
 * @property targetTimestamp 目标时间戳
 * @property updateTime 数据更新时间
 * @property llmBriefSummary 大模型生成的简要总结
 * @property isYesterday 是否是昨天的运动记录
 */
@Keep
data class SportRecordComparisonData(
    @SerializedName("records")
    var records: List<SportRecord>?,
    @SerializedName("yesterdaySports")
    val yesterdaySports: List<SportRecord>?,
    @SerializedName("selectedRecord")
    val selectedRecord: SportRecord?,
    @SerializedName("lastComparableRecord")
    val lastComparableRecord: SportRecord?,
    @Transient
    val thirtyDaysRecords: List<SportRecord>?,
    @SerializedName("targetTimestamp")
    var targetTimestamp: Long,
    @SerializedName("updateTime")
    val updateTime: Long,
    @SerializedName("llmBriefSummary")
    var llmBriefSummary: String? = null,
    @SerializedName("isYesterday")
    var isYesterday: Boolean = false
) {
    /**
     * 比较两个 SportRecordComparisonData 对象是否相等
     *
     * @param other 要比较的另一个对象
     * @return 如果两个对象相等返回 true，否则返回 false
     */
    override fun equals(other: Any?): Boolean {
        // Identity returns true at once, and anything that is not an instance of this class, null
        // included, is unequal.
        if (this === other) return true
        if (other !is SportRecordComparisonData) return false
        // Every field must match, the transient list included; the list fields compare element by
        // element in order, and two nulls count as equal.
        return records == other.records &&
                yesterdaySports == other.yesterdaySports &&
                selectedRecord == other.selectedRecord &&
                lastComparableRecord == other.lastComparableRecord &&
                thirtyDaysRecords == other.thirtyDaysRecords &&
                targetTimestamp == other.targetTimestamp &&
                updateTime == other.updateTime &&
                llmBriefSummary == other.llmBriefSummary &&
                isYesterday == other.isYesterday
    }

    /**
     * 计算当前对象的哈希码
     *
     * @return 对象的哈希码
     */
    override fun hashCode(): Int {
        // A null field adds 0 and each later field multiplies the running value by 31. For
        // example, null records and null yesterdaySports leave result at 0 before selectedRecord
        // is added.
        var result = records?.hashCode() ?: 0
        result = 31 * result + (yesterdaySports?.hashCode() ?: 0)
        result = 31 * result + (selectedRecord?.hashCode() ?: 0)
        result = 31 * result + (lastComparableRecord?.hashCode() ?: 0)
        result = 31 * result + (thirtyDaysRecords?.hashCode() ?: 0)
        result = 31 * result + targetTimestamp.hashCode()
        result = 31 * result + updateTime.hashCode()
        result = 31 * result + (llmBriefSummary?.hashCode() ?: 0)
        result = 31 * result + isYesterday.hashCode()
        return result
    }

    /**
     * 将 SportRecordComparisonData 对象转换为字符串表示
     *
     * @return 包含对象详细信息的字符串
     */
    override fun toString(): String {
        // Line breaks come before the second and third entries. Only the size of thirtyDaysRecords
        // is printed, which shows as null when the list is absent.
        return "SportRecordComparisonData(records=$records, " +
                "\ntodaySports=$yesterdaySports, " +
                "\nselectedRecord=$selectedRecord, " +
                "lastComparableRecord=$lastComparableRecord, " +
                "thirtyDaysRecordsSize=${thirtyDaysRecords?.size}, " +
                "targetTimestamp=$targetTimestamp, " +
                "updateTime=$updateTime, llmBriefSummary=$llmBriefSummary, isYesterday=$isYesterday)"
    }
}
