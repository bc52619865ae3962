package garsatia.app.bean

// 卡片生成类型
fun toCreateType(isRecommend: Boolean): Int {
    return if (!isRecommend) {
        1
    } else {
        2
    }
}

/**
 * The hosts that show cards. [entranceType] is a bit flag (entrances are combined into masks),
 * [host] the host id of garsatia.annotaions.EntranceType, [providerAuthority] and [clientName]
 * name the host's card-service channel, [packageName] the host app ("" when the host is this app
 * or has none of its own), [shortName] the prefix of the host's log tags.
 */
enum class Entrance(
    val entranceType: Int,
    val host: Int,
    val packageName: String,
    val shortName: String,
    val providerAuthority: String,
    val clientName: String
) {
    UNKNOWN(0, -1, "", "UK", "", ""),
    ASSISTANT(1, 0, "com.coloros.assistantscreen", "AS", "com.oplus.card.server.provider", "card_service"),
    LAUNCHER(2, 1, "com.android.launcher", "LA", "com.oplus.card.server.launcher.provider", "card_service_launcher"),
    NOTIFICATION(4, 30, "com.android.systemui", "NT", "com.oplus.card.server.systemui.provider", "seedling_client_notification"),
    STATUS_BAR(8, 20, "com.android.systemui", "SB", "com.oplus.card.server.systemui.provider", "seedling_client_statusbar"),
    AOD(16, 40, "com.android.systemui", "AOD", "com.oplus.card.server.systemui.provider", "seedling_client_aod"),
    HEADSET(128, 50, "", "HS", "com.oplus.card.server.headset.provider", "seedling_client_headset"),
    SECONDARY_LOCKSCREEN(256, 60, "", "SL", "com.oplus.card.server.secondaryhome.provider", "seedling_client_secondary_lockscreen"),
    SECONDARY_NOTIFICATION(512, 70, "", "SN", "com.oplus.card.server.secondaryhome.provider", "seedling_client_secondary_notification"),
    WATCH(2048, 90, "com.heytap.health", "WA", "com.oplus.card.server.health.provider", "seedling_client_health"),
    CAR_LAUNCHER(4096, 80, "", "CL", "com.oplus.card.server.carlauncher.provider", "seedling_client_car_launcher"),
    CALENDAR(8192, 110, "", "CA", "com.oplus.card.server.calendar.provider", "seedling_client_calendar"),
    SPEECH_ASSISTANT(16384, 120, "", "SA", "com.oplus.card.server.speech.assistant.provider", "seedling_client_speech_assistant"),
    FULL_SEARCH(32768, 130, "", "FS", "com.oplus.card.server.full.search.provider", "seedling_client_full_search"),
    UMS_AI_FLOW(65536, 140, "", "AF", "com.oplus.card.ums.server.teltavel.provider", "seedling_client_ums_ai_flow"),
    SEEDLING_HOST_APP(1073741824, 100, "", "HA", "com.oplus.card.server.hostapp.provider", "seedling_client_host_app");

    val isAODorHeadset: Boolean
        get() = this == AOD || this == HEADSET

    val isWatch: Boolean
        get() = this == WATCH

    /**
     * Whether a milestone card of this [importance] shows on this entrance: each entrance needs its
     * own least importance, as the seedling options' parser reads them.
     */
    fun shouldShowInEntrance(importance: Int): Boolean = when (entranceType) {
        1, 2 -> importance >= 1
        4, 16, 256, 512 -> importance >= 3
        8 -> importance >= 4
        128 -> importance >= 5
        2048, 4096, 8192, 16384, 32768, 65536, 1073741824 -> importance >= 1
        else -> false
    }

    fun getHostType(): Int = entranceType

    fun getHostId(): Int = host

    fun code(): Int = entranceType

    companion object {
        /** The entrance whose type is [entranceType], UNKNOWN for a type that no host has. */
        @JvmStatic
        fun findByType(entranceType: Int): Entrance =
            values().firstOrNull { it.entranceType == entranceType } ?: UNKNOWN
    }
}
