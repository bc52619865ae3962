package com.oplus.ums.card.configuration.data

import androidx.room.RoomDatabase

/**
 * Room database "card_configs": the published card configs (CardConfig), the cloud configs
 * (CloudCardConfig), the cards declared by installed apps, seedling and quick-app packages, the
 * card switching strategies and the data versions. CardConfigDatabase_Impl is its Room code.
 */
abstract class CardConfigDatabase : RoomDatabase() {
    abstract fun getCardConfigDao(): CardConfigDao

    abstract fun getCloudCardConfigDao(): RawCardConfigDao

    abstract fun getRpkCardConfigDao(): LocalRpkCardDao

    abstract fun getAppCardConfigDao(): LocalAppCardDao

    abstract fun getSeedlingCardConfigDao(): SeedlingCardConfigDao

    abstract fun getCardSwitchingDao(): CardSwitchingMappingDao

    abstract fun getDataVersionDao(): CardConfigMarker
}
