package com.oplus.seedling.framework.manager

import android.content.Context
import app.gallavel.EngineViewProxy
import com.garsatia.server.content.upkmanage.entity.UpkEntity
import com.oplus.seedling.sdk.seedling.SeedlingCallback
import com.oplus.seedling.sdk.seedling.SeedlingIntent
import com.oplus.seedling.sdk.entity.EngineType
import seedling.LiteSeedling
import seedling.RemoteViewSeedling
import seedling.SeedlingAdapter
import seedling.StandardSeedling

/**
 * The card manager of one entrance: it starts a card in the engine that draws its sizes, the lite
 * engine for the lite sizes, else the host's remote-views engine where the host started the plug-in with it, else the
 * standard engine (an intent holds sizes of one engine only).
 */
class SeedlingManager(entranceCode: Int) : BaseSeedlingManager(entranceCode) {

    override fun getSeedling(
        hostContext: Context,
        seedlingIntent: SeedlingIntent,
        callback: SeedlingCallback,
        upkEntity: UpkEntity,
        recommendUniqueKey: String
    ): SeedlingAdapter {
        return if (seedlingIntent.cardSizeList.any { EngineViewProxy.getLiteCardSizeMap().containsKey(it) }) {
            LiteSeedling(hostContext, entrance, seedlingIntent, callback, recommendUniqueKey)
        } else if (SeedlingSdkInternal.engineType == EngineType.REMOTE_VIEWS) {
            RemoteViewSeedling(hostContext, entrance, seedlingIntent, callback, recommendUniqueKey)
        } else {
            StandardSeedling(hostContext, entrance, seedlingIntent, callback, recommendUniqueKey)
        }
    }
}
