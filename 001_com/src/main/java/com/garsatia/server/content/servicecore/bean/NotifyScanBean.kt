/*
 * Holds a scan notification as one record: display settings, cached seedling details and raw Gson
 * JsonObject trees kept without typed fields. Only upkPath can be reassigned after construction;
 * data-class equality, copy and toString cover every constructor field.
 */
package com.garsatia.server.content.servicecore.bean

import androidx.annotation.Keep
import com.google.gson.JsonObject

@Keep
data class NotifyScanBean(
    var upkPath: String?,
    // 预览时长
    val previewDuration: Int,
    val showData: ShowData?,
    val notifyType: Int,
    val paramsFromService: JsonObject?,
    val cardOptions: JsonObject?,
    val businessData: JsonObject?,
    val seedlingCacheInfo: SeedlingCacheInfoData?
) {
    /**
     * location falls back to 2 when a caller leaves it out.
     */
    @Keep
    data class ShowData(
        // 尺寸大小
        val size: Int,
        // 位置
        val location: Int = 2
    )

    /**
     * minHostVersion is 0 unless a caller passes another value.
     */
    @Keep
    data class SeedlingCacheInfoData(
        val serviceId: String?,
        val url: String?,
        // 名称
        val name: String?,
        val subDomain: String?,
        val action: String?,
        val singleAction: String?,
        val supportEntry: String?,
        val supportSize: String?,
        val type: Int,
        val platformVersion: Int,
        val cardIds: Int,
        // 宿主名称
        val hostName: String?,
        val hostComponentName: String?,
        val minHostVersion: Long = 0,
        val seedlingType: String?,
        val useTemplate: String?
    )
}
