package com.garsatia.server.repository.db.service_govern_db.data

import androidx.annotation.Keep
import app.seedling.ActionMapping

/**
 * Holds the action mapping configuration.
 *
 * @property version The version of the action mapping configuration.
 * @property mappings The list of action mappings.
 */
@Keep
data class ActionMappingConfig(val version: String?, val mappings: List<ActionMapping>?)
