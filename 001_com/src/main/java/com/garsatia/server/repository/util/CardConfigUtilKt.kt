/*
 * Builds the card configuration JSON for a service from its SeedlingInfo rows. For app versions 1
 * to 1999999 it adds extra copies of the first row for each of the sizes 7, 8 or 9 found in
 * supportSize, each with cardLevel set to that size. The copies come first and the original rows
 * follow. Every row is turned into an object with size, type and full_card_info, and the array is
 * serialised.
 */
package com.garsatia.server.repository.util

import com.oplus.ums.card.configuration.repository.cloud.CloudVersionLogFunction
import com.oplus.ums.common.utils.JsonUtils2
import com.oplus.ums.common.logger.LogUtils2
import com.garsatia.server.repository.db.service_govern_db.entity.CardConfig
import com.garsatia.server.repository.db.service_govern_db.entity.SeedlingInfo
import com.garsatia.server.repository.support.SeedlingInfoLookup
import cloud.CloudEntityManager
import app.update.DeferredMessage

fun buildCardConfigJson(
    appVersion: Long,
    serviceId: String,
    supportSize: String
): String {
    // A blank serviceId returns an empty string before any lookup or logging.
    if (serviceId.isBlank()) {
        return ""
    }
    LogUtils2.logLazy("CardConfigUtil") { "buildCardConfigJson serviceId:$serviceId appVersion:$appVersion supportSize:$supportSize" }
    CloudEntityManager.instance.init()
    val initialLookup = SeedlingInfoLookup()
    var listSeedlingInfo = initialLookup.getSeedlingInfoBy(serviceId) ?: emptyList()
    val resultList = ArrayList<SeedlingInfo>()

    // Any exception thrown while building copies is swallowed, and copies added before the failure
    // stay in resultList.
    runCatching {
        // With appVersion 0 or 2000000 and above, or with no rows, nothing is added and only the
        // stored rows are serialised.
        if (appVersion in 1..1999999 && listSeedlingInfo.isNotEmpty()) {
            // Example: "4,7,9" gives ["7","9"]. An entry with a space, such as " 7", does not
            // match.
            val fluidSizes = supportSize.split(",").filter { it == "7" || it == "8" || it == "9" }

            if (fluidSizes.isNotEmpty()) {
                LogUtils2.logInfo(
                    "CardConfigUtil",
                    "service $serviceId do add SeedlingInfo fluidSizes: $fluidSizes"
                )

                fluidSizes.forEach { size ->
                    resultList.add(
                        SeedlingInfo(
                            serviceId = listSeedlingInfo[0].serviceId,
                            size = size.toInt(),
                            cardType = listSeedlingInfo[0].cardType,
                            supportEntry = listSeedlingInfo[0].supportEntry,
                            supportSize = listSeedlingInfo[0].supportSize,
                            appPackage = listSeedlingInfo[0].appPackage,
                            type = listSeedlingInfo[0].type,
                            cardInfo = JsonUtils2.fromJson(
                                CardConfig::class.java,
                                listSeedlingInfo[0].cardInfo ?: ""
                            )?.apply {
                                // If cardInfo does not parse, the copy's cardInfo is null.
                                this.cardLevel = size.toInt()
                            }?.toJsonString()
                        )
                    )
                }
            }

        }
    }

    // For a size list of "7,9", the result is the copies for 7 and 9, then every stored row in
    // lookup order.
    resultList.addAll(listSeedlingInfo)
    LogUtils2.logLazy("CardConfigUtil", DeferredMessage(resultList, serviceId))
    // 将 SeedlingInfo 列表转换为 JSON 数组
    val jsonArray = resultList.map {
        mapOf(
            "size" to it.size,
            "type" to it.type,
            "full_card_info" to it.cardInfo
        )
    }
    // A null serialisation result becomes an empty string.
    val json = JsonUtils2.toJson(jsonArray) ?: ""
    LogUtils2.logLazy("CardConfigUtil", CloudVersionLogFunction(serviceId, json, 2))
    return json
}
