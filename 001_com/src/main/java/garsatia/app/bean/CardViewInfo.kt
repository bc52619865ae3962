/*
 * Extension helpers on CardViewInfo that build a default instance, a unique card key, a log
 * prefix, a trace string and the card's load tracking event. The main helper builds the JSON
 * parameters for observing a card. That helper also writes the mapped size back into the
 * receiver's sizeCode, so calling it changes the CardViewInfo.
 */
package garsatia.app.bean

import com.garsatia.fundation.internal.track.CardLoadTrackEvent
import com.garsatia.fundation.internal.track.TrackEventManager
import logging.LogLevelHolder as LogX
import org.json.JSONException
import org.json.JSONObject
import app.json.getPolicyName

const val TAG = "CardViewInfo"

const val KEY_CARD_UI_DATA = "systemInitData"

const val CREATE_BUSINESS_DATA = "business_data"

const val ACTION_VERSION_CODE = "upk_version_code"

const val ACTION_KEY_PAGE_ID = "page_id"

const val OBSERVE_KEY_CARD_UNIQUE_KEY = "card_unique_key"

const val OBSERVE_KEY_SERVICE_ID = "service_id"

const val OBSERVE_KEY_CARD_SIZE = "card_size"

const val OBSERVE_KEY_CARD_CREATE_TYPE = "card_create_type"

const val OBSERVE_KEY_CARD_ENTRANCE = "seedling_entrance"

const val OBSERVE_KEY_SERVICE_INSTANCE_ID = "service_instance_id"

const val OBSERVE_KEY_IS_SUPPORT_MULTI_INSTANCE = "is_support_multi_instance"

/**
 * 获取一个默认构造的实例
 */
fun CardViewInfo.generateDefaultCardViewInfo(entrance: Entrance, cardType: Int, category: CardCategory): CardViewInfo {
    // Only the arguments and the fixed values fill the new instance: three -1 placeholders, a
    // single -1 size, and empty initData and ffrtScheme.
    return CardViewInfo(
        entrance,
        cardType,
        -1,
        -1,
        category,
        -1,
        sizeList = listOf(-1),
        isSupportForeseePredict = false,
        initData = "",
        ffrtScheme = ""
    )
}

/**
 * 生成卡片唯一键，当前使用 type&cardId&hostId组成，其中：
 * type：表示卡类型
 * cardId：表示卡片自身的唯一键
 * hostId：表示宿主ID
 */
fun CardViewInfo.generateUniqueCardKey(): String {
    // For example, type 2, cardId 10 and hostId 1 give "2&10&1".
    val cardTag = "${this.type}&${this.cardId}&${this.hostId}"
    return cardTag
}

fun CardViewInfo.buildLogPreMsg(): String {
    // With the example above this gives "entrance:LAUNCHER,cardTag:[2&10&1&_serviceId=" followed
    // by the serviceId and "]".
    return "entrance:${this.entrance},cardTag:[${this.generateUniqueCardKey()}&_serviceId=${this.serviceId}]"
}

/**
 * 获取卡片的加载事件
 */
fun CardViewInfo.getLoadEvent(): CardLoadTrackEvent {
    // The category is passed in its int form, and the entrance is passed as its bit-flag type
    // rather than its host id.
    return TrackEventManager.getInstance().getCardLoadEvent(type, this.cardCategory.toCategoryInt(), serviceId, cardId, hostId, entrance.entranceType)
}

/**
 * Without the JvmName, this getter and getLoadEvent() would both compile to the same static
 * getLoadEvent method and clash; each read builds the event anew.
 */
@get:JvmName("loadEvent")
val CardViewInfo.loadEvent: CardLoadTrackEvent
    get() = getLoadEvent()

/* 转换为data-channel的size，不支持的size返回1000 */
private fun getDataChannelSize(size: Int): Int {
    // Sizes 1, 2, 3, 5 and 6 pass through unchanged; any other value, such as 4 or -1, becomes
    // 1000.
    return when (size) {
        1, 2, 3, 5, 6 -> size
        else -> 1000
    }
}

@Throws(JSONException::class)
fun CardViewInfo.getObserveParamsJSONObject(cardUniqueKey: String): JSONObject {
    /**
     * default case
     */
    val defaultOrZero = 1000

    // An empty sizeList falls back to 1000. A list that starts with 1000 also triggers the
    // warning.
    val cardSize = sizeList.firstOrNull() ?: defaultOrZero
    if (cardSize == defaultOrZero) {
        LogX.w(TAG, "getObserveParamsJSONObject error, size is default size:$cardSize, sizeList:$sizeList")
    }
    // This is a side effect on the receiver, so sizeCode holds the mapped value for later readers.
    // For example, a first size of 4 stores 1000.
    sizeCode = getDataChannelSize(cardSize)


    val jsonObj = JSONObject()
    jsonObj.put(OBSERVE_KEY_CARD_UNIQUE_KEY, cardUniqueKey)
    jsonObj.put(OBSERVE_KEY_SERVICE_ID, serviceId)
    jsonObj.put(OBSERVE_KEY_CARD_SIZE, sizeCode)
    // Non-recommended cards get create type 1 and recommended cards get 2.
    jsonObj.put(OBSERVE_KEY_CARD_CREATE_TYPE, toCreateType(isRecommend))
    jsonObj.put(OBSERVE_KEY_CARD_ENTRANCE, entrance.entranceType)
    // The lookup uses the raw size, not sizeCode. For example, size 4 is sent as 1000 but still
    // looks up the config kept for 4.
    val decisionConfig = serviceInfo?.sizeToCardConfig?.get(cardSize)
    if (decisionConfig != null) {
        jsonObj.put("decision_card_config", decisionConfig)
    }

    val traceContext = null
    jsonObj.put("SecondTermTraceContext", traceContext)
    jsonObj.put(OBSERVE_KEY_SERVICE_INSTANCE_ID, this.serviceInstanceId)
    jsonObj.put(OBSERVE_KEY_IS_SUPPORT_MULTI_INSTANCE, this.isSupportMultiInstance)

    LogX.i(TAG, "getObserveParamsJSONObject, $jsonObj")
    return jsonObj
}

/**
 * Only the length and policy name of initData are logged, never its contents.
 */
fun CardViewInfo.toUTraceIntentString(): String {
    return "CardViewInfo[entrance:$entrance; serviceId:$serviceId; cardType:$type;hostId:$hostId;cardId:$cardId; size:$size; sizeList:$sizeList; initDataSize:${initData.length};" +
            "policyName:${initData.getPolicyName()}; cardCategory:${cardCategory.name}]"
}
