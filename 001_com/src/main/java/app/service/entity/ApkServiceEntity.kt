/*
 * Holds one service description made of eleven read-only strings, keyed by serviceId and carrying
 * caller and packageName alongside the id, key, name, version and invoke values. Equality, hashing
 * and the printed form all cover every field, so a difference in any string makes two instances
 * unequal.
 */
package app.service.entity

class ApkServiceEntity(
    @JvmField val serviceId: String, @JvmField val id: String,
    @JvmField val key:String,@JvmField val name: String,
    @JvmField val version: String,@JvmField val versionCode: String,
    @JvmField val tags: String,@JvmField val description: String,
    @JvmField val invoke: String,@JvmField val caller:String,
    @JvmField val packageName:String) {

    /**
     * Starts from serviceId and folds in the other ten hashes in constructor order with multiplier
     * 31, wrapping on Int overflow.
     */
    override fun hashCode(): Int {
        var result = serviceId.hashCode()
        result = 31 * result + id.hashCode()
        result = 31 * result + key.hashCode()
        result = 31 * result + name.hashCode()
        result = 31 * result + version.hashCode()
        result = 31 * result + versionCode.hashCode()
        result = 31 * result + tags.hashCode()
        result = 31 * result + description.hashCode()
        result = 31 * result + invoke.hashCode()
        result = 31 * result + caller.hashCode()
        result = 31 * result + packageName.hashCode()
        return result
    }

    /**
     * Checks the same eleven fields as hashCode, so equal instances always hash alike. Identical
     * references return true at once, and any other type gives false.
     */
    override fun equals(other: Any?): Boolean = when {
        this === other -> true
        other is ApkServiceEntity -> {
            serviceId == other.serviceId &&
                    id == other.id &&
                    key == other.key &&
                    name == other.name &&
                    version== other.version&&
                    versionCode == other.versionCode&&
                    tags == other.tags&&
                    description == other.description&&
                    invoke == other.invoke&&
                    caller == other.caller&&
                    packageName == other.packageName
        }
        else -> false
    }

    override fun toString(): String =
        "ApkServiceEntity(serviceId=$serviceId, id=$id, key=$key, name=$name, version=$version, " +
                "versionCode=$versionCode, tags=$tags, description=$description, invoke=$invoke, " +
                "caller=$caller, packageName=$packageName)"
}
