/*
 * Holds one feature entry with a metadata key, an enabled flag and a settable name, and compares
 * by all three. Since featureName is mutable and feeds hashCode, changing it after the bean is
 * used as a hash key breaks lookup.
 */
package app.service.entity

class ServiceInfoFeatureBean(
    val metaDataKey: String,
    val enable: Boolean,
) {
    var featureName: String = ""

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ServiceInfoFeatureBean) return false

        if (enable != other.enable) return false
        if (metaDataKey != other.metaDataKey) return false
        if (featureName != other.featureName) return false

        return true
    }

    override fun hashCode(): Int {
        var result = enable.hashCode()
        result = 31 * result + metaDataKey.hashCode()
        result = 31 * result + featureName.hashCode()
        return result
    }

    override fun toString(): String {
        return "ServiceInfoFeatureBean(enable=$enable, metaDataKey=$metaDataKey, featureName=$featureName)"
    }


}
