/*
 * A named, versioned set of priority configs, filled by Gson from JSON keys matching each field;
 * @Keep stops shrinkers from renaming or removing it.
 */
package com.garsatia.server.servicedecision.syntheticdecision.sdlconfigmanager

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class SDLGlobal(@SerializedName("name") var name: String, @SerializedName("description") var description: String, @SerializedName("version") var version: Long, @SerializedName("priorityConfigs") var priorityConfigs: List<PriorityConfig>) {
}
