/*
 * Converts between card-service wire types and app-side beans. toCardActionProto builds a
 * CardActionProto from a CardAction, adding card identity entries to its parameters. toUiData
 * turns a UIDataProto into a GarsatiaUIData and hands it to a callback, optionally with
 * SeedlingUIData that parseSeedlingUIData builds from the same bytes. If that parsing fails, the
 * bean is delivered without it.
 */
package garsatia.internal.datachannel

import com.oplus.seedling.sdk.seedling.SeedlingUIData
import logging.LogLevelHolder
import garsatia.app.bean.CardViewInfo
import garsatia.app.bean.Entrance
import garsatia.app.bean.GarsatiaUIData
import garsatia.app.nano.CardActionProto
import garsatia.app.nano.UIDataProto
import seedling.data.DataUtils

/**
 * Disassembly works on the bytes decoded with the platform default charset, while setData stores
 * the raw bytes on the result so the original payload travels with it.
 */
fun parseSeedlingUIData(bytes: ByteArray, entrance: Entrance): SeedlingUIData {
    val data = String(bytes)
    LogLevelHolder.debug(
        "CardManagerProxy",
        "parseJson GarsatiaUIData.data = ${data.length}",
        sensitiveMsg = data
    )

    // The entrance type is passed along and selects how the string is disassembled.
    val seedlingUIData =
        DataUtils.disassembleGarsatiaUIDataForSeedlingUIData(entrance.entranceType, data)

    seedlingUIData.setData(bytes)
    return seedlingUIData
}

fun toCardActionProto(
    cardAction: CardAction,
    cardType: Int,
    cardId: Int,
    hostId: Int,
    cardViewInfo: CardViewInfo?,
    cardUniqueKeyWithSubKey: String
): garsatia.app.nano.CardActionProto {
    return garsatia.app.nano.CardActionProto().apply {
        action = cardAction.action
        this.cardId = cardId
        this.cardType = cardType
        this.hostId = hostId

        //inner add
        cardAction.param?.set("card_unique_key", cardUniqueKeyWithSubKey)
        // These writes change the caller's own param map, and all of them are skipped when param
        // is null.
        cardViewInfo?.let {
            cardAction.param?.set("is_support_multi_instance", it.isSupportMultiInstance.toString())
            cardAction.param?.set("service_instance_id", it.serviceInstanceId)
        }

        // Each map entry becomes one ParamEntry, in the map's iteration order; a null param gives
        // an empty array.
        param = cardAction.param.orEmpty().flatMap {
            listOf(garsatia.app.nano.CardActionProto.ParamEntry().also { paramEntry ->
                paramEntry.key = it.key
                paramEntry.value = it.value
            })
        }.toTypedArray()
    }
}


fun toUiData(
    uiData: UIDataProto,
    entrance: Entrance,
    cardType: Int,
    shouldParseSeedlingUIData: Boolean,
    cb: (GarsatiaUIData) -> Unit
) {
    // Stays null when idMaps is null or empty; with duplicate keys the later entry wins, so
    // [("a",1),("a",2)] gives {"a"=2}.
    val idMap: HashMap<String, Int>? = uiData.idMaps?.let { ids ->
        if (ids.isNotEmpty()) {
            val hashMap = HashMap<String, Int>()
            for (idMap in ids) {
                hashMap[idMap.key] = idMap.value
            }
            hashMap
        } else {
            null
        }
    }

    val dataBytes = uiData.data

    LogLevelHolder.debug(
        "CardManagerProxy",
        StringBuilder()
            .append("toUiData")
            .append(" entrance:").append(entrance)
            .append(" cardType:").append(cardType)
            .append(" shouldParseSeedlingUIData:").append(shouldParseSeedlingUIData)
            .toString()
    )

    //从json中获得cardUniqueKey
    val json = DataUtils.toJsonObject(String(dataBytes))
    // Falls back to "" when the bytes don't parse as JSON, the key is missing or JSON null, or its
    // value isn't a String.
    val cardUniqueKey =
        (if (json != null && !json.isNull("card_unique_key")) json.opt("card_unique_key") as? String else null)
            ?: ""

    // This bean has null seedling data and is what cb receives when parsing isn't requested or
    // fails.
    val data = GarsatiaUIData(
        dataBytes,
        cardType,
        idMap,
        uiData.name,
        uiData.version,
        uiData.themeId,
        uiData.value,
        uiData.forceChangeCardUI,
        uiData.layoutName,
        uiData.extraMsg,
        null,
        cardUniqueKey
    )
    //解析seedlingUIData 再回传
    if (shouldParseSeedlingUIData) {
        // runCatching catches any exception from parsing, so cb is still invoked exactly once on
        // every path.
        runCatching {
            parseSeedlingUIData(dataBytes, entrance)
        }.onSuccess { seedlingUIData ->
            cb.invoke(
                GarsatiaUIData(
                    dataBytes,
                    cardType,
                    idMap,
                    uiData.name,
                    uiData.version,
                    uiData.themeId,
                    uiData.value,
                    uiData.forceChangeCardUI,
                    uiData.layoutName,
                    uiData.extraMsg,
                    seedlingUIData,
                    cardUniqueKey
                )
            )
        }.onFailure {
            LogLevelHolder.error(
                "CardManagerProxy",
                StringBuilder()
                    .append("parse seedlingUIDataToEntrance error = ")
                    .append(it.message)
                    .toString()
            )
            cb.invoke(data)
        }
    } else {
        cb.invoke(data)
    }
}
