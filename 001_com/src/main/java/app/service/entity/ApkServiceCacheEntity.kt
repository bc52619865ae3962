/*
 * Holds one cached record of twelve read-only values, ten strings plus a Long time and an Int
 * capabilityVersion, and gives it value semantics. equals, hashCode and toString all cover every
 * field, so two records built from the same values can stand in for each other as map keys or set
 * members. @JvmField exposes each value to Java as a public field with no getter.
 */
package app.service.entity

class ApkServiceCacheEntity(
    @JvmField val id: String, @JvmField val key: String, @JvmField val name: String,
    @JvmField val version: String, @JvmField val versionCode: String,
    @JvmField val tags: String, @JvmField val description: String,
    @JvmField val invoke: String, @JvmField val time: Long,
    @JvmField val capabilityId: String, @JvmField val capabilityVersion: Int,
    @JvmField val capabilityKey: String
) {

    /**
     * Folds each field hash in declaration order as result = 31 * result + next, and Int overflow
     * wraps silently. For example, if id hashed to 1 and key to 2, the first two steps give 31 * 1
     * + 2 = 33.
     */
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + key.hashCode()
        result = 31 * result + name.hashCode()
        result = 31 * result + version.hashCode()
        result = 31 * result + versionCode.hashCode()
        result = 31 * result + tags.hashCode()
        result = 31 * result + description.hashCode()
        result = 31 * result + invoke.hashCode()
        result = 31 * result + time.hashCode()
        result = 31 * result + capabilityId.hashCode()
        result = 31 * result + capabilityVersion.hashCode()
        result = 31 * result + capabilityKey.hashCode()
        return result
    }

    /**
     * Compares the same twelve fields that hashCode uses, so equal records always have equal
     * hashes.
     */
    override fun equals(other: Any?): Boolean = when {
        this === other -> true
        other is ApkServiceCacheEntity -> {
            id == other.id &&
                    key == other.key &&
                    name == other.name &&
                    version == other.version &&
                    versionCode == other.versionCode &&
                    tags == other.tags &&
                    description == other.description &&
                    invoke == other.invoke &&
                    time == other.time &&
                    capabilityId == other.capabilityId &&
                    capabilityVersion == other.capabilityVersion &&
                    capabilityKey == other.capabilityKey
        }
        else -> false
    }

    override fun toString(): String =
        "ApkServiceCacheEntity(id=$id, key=$key, name=$name, version=$version, versionCode=$versionCode, " +
                "tags=$tags, description=$description, invoke=$invoke, time=$time, capabilityId=$capabilityId, " +
                "capabilityVersion=$capabilityVersion, capabilityKey=$capabilityKey)"
}
