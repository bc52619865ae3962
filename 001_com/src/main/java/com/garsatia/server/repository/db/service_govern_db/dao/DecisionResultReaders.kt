/*
 * Maps the current row of a Cursor onto ResultEntity or SceneResultEntity through small
 * column-name readers, which turn a lookup where getColumnIndex returns -1 into a default. The
 * readers never move the cursor, so the caller must position it on a row before calling either
 * mapper. toSceneResultEntity reads every column that toResultEntity reads, plus the scene and
 * service-state columns.
 */
package com.garsatia.server.repository.db.service_govern_db.dao

import android.database.Cursor
import com.garsatia.server.repository.db.service_govern_db.entity.ResultEntity
import com.garsatia.server.repository.db.service_govern_db.entity.SceneResultEntity

/*
 * Reads decision result rows by column name, so a caller-built query may select the columns in
 * any order; a column the query leaves out reads as null or 0.
 */

private fun Cursor.index(column: String): Int = getColumnIndex(column)

/**
 * The isNull check runs only after the index is known to be valid, because isNull needs a real
 * column index. Null therefore covers both an absent column and a stored SQL NULL.
 */
internal fun Cursor.strOrNull(column: String): String? =
    index(column).let { if (it < 0 || isNull(it)) null else getString(it) }

/**
 * Used for versionCode, instanceId and storeTime, whose entity fields keep null apart from 0.
 */
internal fun Cursor.longOrNull(column: String): Long? =
    index(column).let { if (it < 0 || isNull(it)) null else getLong(it) }

/**
 * Collapses both null cases to 0, so timestamp, expireTime, createTime, platformVersion and the
 * scene times read 0 when absent or NULL. Use longOrNull where 0 must stay distinguishable.
 */
internal fun Cursor.long(column: String): Long = longOrNull(column) ?: 0L

/**
 * Unlike strOrNull and longOrNull, this checks only for a missing column and not isNull. A NULL
 * value in a present column is therefore left to the cursor's getInt, and the Cursor contract
 * leaves the result for NULL to the implementation.
 */
internal fun Cursor.int(column: String): Int = index(column).let { if (it < 0) 0 else getInt(it) }

/**
 * Same missing-column-only check as int, using getFloat.
 */
internal fun Cursor.float(column: String): Float = index(column).let { if (it < 0) 0f else getFloat(it) }

/**
 * Several keys differ from the property they fill: size feeds supportSize and versionCode feeds
 * version, while capabilityID, support_entry, intent_params, utrace_context, card_configs and
 * encrypt_mark keep their own spelling, so renaming a column means changing the key here. Example:
 * a query selecting only serviceId and score yields those two values, with cardType 0, timestamp 0
 * and version null.
 */
internal fun Cursor.toResultEntity(): ResultEntity = ResultEntity(
        serviceId = strOrNull("serviceId"),
        serviceInstanceId = strOrNull("serviceInstanceId"),
        cardType = int("cardType"),
        supportSize = strOrNull("size"),
        score = float("score"),
        supportEntry = int("support_entry"),
        param = strOrNull("param"),
        timestamp = long("timestamp"),
        intentSrc = strOrNull("intentSrc"),
        capabilityId = strOrNull("capabilityID"),
        hostPackage = strOrNull("hostPackage"),
        version = longOrNull("versionCode"),
        name = strOrNull("name"),
        url = strOrNull("url"),
        subDomain = strOrNull("subDomain"),
        domain = strOrNull("domain"),
        available = int("available"),
        isParamsSendToSeedling = int("isParamsSendToSeedling"),
        policyName = strOrNull("policyName"),
        cannotFenroLia = int("cannotFenroLia"),
        intentCategory = int("intentCategory"),
        expireTime = long("expireTime"),
        createTime = long("createTime"),
        forceRebuildSeedling = int("forceRebuildSeedling"),
        seedlingUiPolicy = int("seedlingUiPolicy"),
        serviceCategory = int("serviceCategory"),
        channelType = int("channelType"),
        rebootClean = int("rebootClean"),
        seedlingType = int("seedlingType"),
        useTemplate = int("useTemplate"),
        sortable = int("sortable"),
        seedlingCardOptions = strOrNull("seedlingCardOptions"),
        businessData = strOrNull("businessData"),
        intentParams = strOrNull("intent_params"),
        instanceId = longOrNull("instanceId"),
        action = strOrNull("action"),
        extInfo = strOrNull("extInfo"),
        storeTime = longOrNull("storeTime"),
        utraceContext = strOrNull("utrace_context"),
        cardConfig = strOrNull("card_configs"),
        sgExtraInfo = strOrNull("sgExtraInfo"),
        encryptMark = int("encrypt_mark"),
        isSupportMultiInstance = int("isSupportMultiInstance"),
        platformVersion = long("platformVersion")
)

/**
 * The service columns repeat the toResultEntity list key for key, so a change to one mapping has
 * to be made in both places. The scene columns and serviceLevel through forceGuaranteed are read
 * only here.
 */
internal fun Cursor.toSceneResultEntity(): SceneResultEntity = SceneResultEntity(
        sceneId = long("sceneId"),
        sceneCardSleeveType = int("sceneCardSleeveType"),
        sceneCreateTime = long("sceneCreateTime"),
        sceneUpdateTime = long("sceneUpdateTime"),
        sceneWeight = int("sceneWeight"),
        sceneStatus = int("sceneStatus"),
        sceneScore = float("sceneScore"),
        sceneShouldFocus = int("sceneShouldFocus"),
        serviceId = strOrNull("serviceId"),
        serviceInstanceId = strOrNull("serviceInstanceId"),
        cardType = int("cardType"),
        supportSize = strOrNull("size"),
        score = float("score"),
        supportEntry = int("support_entry"),
        param = strOrNull("param"),
        timestamp = long("timestamp"),
        intentSrc = strOrNull("intentSrc"),
        capabilityId = strOrNull("capabilityID"),
        hostPackage = strOrNull("hostPackage"),
        version = longOrNull("versionCode"),
        name = strOrNull("name"),
        url = strOrNull("url"),
        subDomain = strOrNull("subDomain"),
        domain = strOrNull("domain"),
        available = int("available"),
        isParamsSendToSeedling = int("isParamsSendToSeedling"),
        policyName = strOrNull("policyName"),
        cannotFenroLia = int("cannotFenroLia"),
        intentCategory = int("intentCategory"),
        expireTime = long("expireTime"),
        createTime = long("createTime"),
        forceRebuildSeedling = int("forceRebuildSeedling"),
        seedlingUiPolicy = int("seedlingUiPolicy"),
        serviceCategory = int("serviceCategory"),
        channelType = int("channelType"),
        rebootClean = int("rebootClean"),
        seedlingType = int("seedlingType"),
        useTemplate = int("useTemplate"),
        sortable = int("sortable"),
        seedlingCardOptions = strOrNull("seedlingCardOptions"),
        businessData = strOrNull("businessData"),
        intentParams = strOrNull("intent_params"),
        instanceId = longOrNull("instanceId"),
        action = strOrNull("action"),
        extInfo = strOrNull("extInfo"),
        storeTime = longOrNull("storeTime"),
        utraceContext = strOrNull("utrace_context"),
        cardConfig = strOrNull("card_configs"),
        sgExtraInfo = strOrNull("sgExtraInfo"),
        encryptMark = int("encrypt_mark"),
        isSupportMultiInstance = int("isSupportMultiInstance"),
        platformVersion = long("platformVersion"),
        serviceLevel = strOrNull("serviceLevel"),
        serviceStatus = int("serviceStatus"),
        isSceneFocus = int("isSceneFocus"),
        focusTime = long("focusTime"),
        expectSceneCnt = int("expectSceneCnt"),
        combinationStrategy = int("combinationStrategy"),
        homeFlag = int("homeFlag"),
        sceneLevel = int("sceneLevel"),
        intentPosition = int("intentPosition"),
        forceGuaranteed = int("forceGuaranteed")
)
