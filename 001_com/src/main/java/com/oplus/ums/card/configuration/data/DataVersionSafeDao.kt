/*
 * Injects the card config database and fetches its data version DAO lazily, on the first access to
 * dao.
 */
package com.oplus.ums.card.configuration.data

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

internal class DataVersionSafeDao : CardConfigMarker, KoinComponent {

    internal val database by inject<CardConfigDatabase>()

    private val dao by lazy { database.getDataVersionDao() }
}
