package com.garsatia.server.repository.db.service_govern_db.entity

import androidx.annotation.Keep

/**
 * One row of decision_result, primary key (serviceId, serviceInstanceId). The scene fields below
 * the constructor are no columns: they carry the scene a result came from.
 */
@Keep
data class ResultEntity(
    var serviceId: String?,
    var serviceInstanceId: String? = "",
    var cardType: Int = -1,
    // column size
    var supportSize: String? = null,
    var score: Float = 0f,
    // column support_entry
    var supportEntry: Int = -1,
    var param: String? = null,
    var timestamp: Long = 0,
    var intentSrc: String? = null,
    // column capabilityID
    var capabilityId: String? = null,
    var hostPackage: String? = null,
    // column versionCode
    var version: Long? = null,
    var name: String? = null,
    var url: String? = null,
    var subDomain: String? = null,
    var domain: String? = null,
    var available: Int = 0,
    var isParamsSendToSeedling: Int = 0,
    var policyName: String? = null,
    var cannotFenroLia: Int = 0,
    var intentCategory: Int = 0,
    var expireTime: Long = 0,
    var createTime: Long = 0,
    var forceRebuildSeedling: Int = 0,
    var seedlingUiPolicy: Int = 0,
    var serviceCategory: Int = 0,
    var channelType: Int = 0,
    var rebootClean: Int = 0,
    var seedlingType: Int = 0,
    var useTemplate: Int = 0,
    var sortable: Int = 0,
    var seedlingCardOptions: String? = null,
    var businessData: String? = null,
    // column intent_params
    var intentParams: String? = null,
    var instanceId: Long? = null,
    var action: String? = null,
    var extInfo: String? = null,
    var storeTime: Long? = null,
    // column utrace_context
    var utraceContext: String? = null,
    // column card_configs
    var cardConfig: String? = null,
    var sgExtraInfo: String? = null,
    // column encrypt_mark
    var encryptMark: Int = 0,
    var isSupportMultiInstance: Int = 0,
    var platformVersion: Long = -1
) {
    var sceneId: Long? = null
    var isSceneFocus: Int = 0
    var intentPosition: Int = 0
    var brandCode: String? = null
}
