/*
 * Holds one decision script with its name, version, validity times and set of elements, mapped to
 * JSON keys through Gson annotations and Java-serializable. equals compares all six fields while
 * hashCode uses only two, so equal scripts always hash alike.
 */
package com.garsatia.server.servicedecision.syntheticdecision.sdlconfigmanager

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * 决策脚本类
 * @property name String
 * @property description String
 * @property version Long
 * @property effectiveTime Long
 * @property expirationTime Long
 * @property sdlElementSet Set<SDLElement>
 */
@Keep
data class SDL(
    @SerializedName("name") val name: String,
    @SerializedName("description") val description: String,
    @SerializedName("version") val version: Long,
    @SerializedName("effectiveTime") val effectiveTime: Long,
    @SerializedName("expirationTime") val expirationTime: Long,
    @SerializedName("sdlElementSet") val sdlElementSet: Set<SDLElement>
) : Serializable {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Comparing javaClass rejects subclasses, and a null other gives false.
        if (javaClass != other?.javaClass) return false

        other as SDL

        if (name != other.name) return false
        if (description != other.description) return false
        if (version != other.version) return false
        if (effectiveTime != other.effectiveTime) return false
        if (expirationTime != other.expirationTime) return false
        // The element sets are compared as Sets, so the result rests on SDLElement's equals and
        // hashCode.
        if (sdlElementSet != other.sdlElementSet) return false

        return true
    }

    // Hash depends only on name and version
    override fun hashCode(): Int {
        // The Int sum may overflow and wrap, which hashing tolerates. For version 3, Long.hashCode
        // gives 3.
        return name.hashCode() + version.hashCode()
    }
}
