package com.garsatia.server.repository.db.service_govern_db.dao

import app.seedling.DiscoveryIntent

/**
 * Suspend DAO for discovery_intent, the intent actions that discovery requests again; callers
 * must go through coroutines.
 */
interface DiscoveryIntentDao {
    /** The intents of the given actions. */
    suspend fun queryIntentsByActions(actions: ArrayList<String>): List<DiscoveryIntent>

    /** Every intent, the most frequent first. */
    suspend fun queryIntentsDesc(): List<DiscoveryIntent>

    /** Every intent but those of the given actions, the most frequent first. */
    suspend fun queryIntentsExceptActionsDesc(actions: ArrayList<String>): List<DiscoveryIntent>

    /** Returns the row ids, in input order. */
    suspend fun updateIntents(discoveryIntent: List<DiscoveryIntent>): LongArray

    suspend fun deleteIntentsByAction(action: List<String>): Int

    suspend fun clearDiscoveryIntent(): Int
}
