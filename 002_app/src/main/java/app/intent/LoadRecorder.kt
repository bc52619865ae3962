package app.intent

import com.garsatia.server.content.upkmanage.entity.UpkEntity
import com.oplus.seedling.common.log.SDPLog
import com.oplus.seedling.sdk.seedling.SeedlingIntent
import seedling.EngineType

/** Writes down which upk (service, version, path) a card of an entrance loads, and in which engine. */
object LoadRecorder {
    fun recordLoad(entrance: String, intent: SeedlingIntent, upk: UpkEntity, engineType: EngineType) {
        SDPLog.i(
            "LoadRecorder",
            "${intent.cardUniqueKey},load entrance:$entrance, serviceId:${upk.serviceId}, version:${upk.versionCode}, " +
                "engine:$engineType, sizes:${intent.cardSizeList}, path:${upk.filesDirectoryPath}"
        )
    }
}
