package seedling

import garsatia.app.bean.Entrance

/*
 * How a seedling card behaves on each entrance. An entrance that names a card-server provider gets
 * its data through the card data channel; the system UI's entrances are told the parsed data; the
 * AOD's, the headset's and the watch's data is parsed by the engine (as the host's SeedlingCardImpl
 * hands it), and the headset has no lifecycle that LiveData could follow; the secondary screen's
 * entrances click a card by size.
 */
internal fun Entrance.isUseDataChannel(): Boolean = providerAuthority.isNotEmpty()

internal fun Entrance.isUseSelfDefineObserver(): Boolean = this == Entrance.HEADSET

internal fun Entrance.isNeedEngineParseData(): Boolean = isAODorHeadset || isWatch

internal fun Entrance.isSystemUI(): Boolean = packageName == "com.android.systemui"

internal fun Entrance.needParseDataCallback(): Boolean = isSystemUI()

internal fun Entrance.isClickViewBySize(): Boolean = entranceType == 256 || entranceType == 512

internal fun Entrance.isClickFirstView(): Boolean = this != Entrance.UNKNOWN && !isClickViewBySize()

/** A host of an SDK older than the card sizes sends a size no engine draws: the card takes its engine's first size. */
internal fun Entrance.addDefaultCardSize(intent: com.oplus.seedling.sdk.seedling.SeedlingIntent) {
    intent.cardSizeList = listOf(if (isSystemUI()) garsatia.app.bean.SIZE.NOTIFICATION_LG else garsatia.app.bean.SIZE.TWO_PLUS_TWO)
}
