package app.seedling

import androidx.annotation.Keep

/**
 * One row of service_cache: a seedling service found for an intent action (column domain is
 * [subDomain], use_template is [useTemplate]). The fields below the constructor are no columns
 * but [id]: they carry how discovery ranked the entry.
 */
@Keep
data class SeedlingCacheInfo(
    @JvmField var serviceId: String?,
    @JvmField var versionCode: Long = 0,
    @JvmField var url: String? = null,
    @JvmField var name: String? = null,
    @JvmField var subDomain: String? = null,
    @JvmField var action: String?,
    @JvmField var supportEntry: Int,
    @JvmField var supportSize: String?,
    @JvmField var type: Int = 0,
    @JvmField var platformVersion: Long = 0,
    @JvmField var hostName: String? = null,
    @JvmField var hostComponentName: String? = null,
    @JvmField var minHostVersion: Long = 0,
    @JvmField var cardIds: Int = 0,
    @JvmField var singleAction: String? = null,
    @JvmField var seedlingType: String? = null,
    @JvmField var useTemplate: String? = null,
    @JvmField var remindControl: Int = 0,
    @JvmField var brandName: String? = null,
    @JvmField var brandCode: String? = null
) {
    /** Row id; 0 lets the database pick one (the insert writes it through nullif). */
    @JvmField
    var id: Long = 0

    var usageCount: Long
        get() = id
        set(value) {
            id = value
        }

    @JvmField
    var state: Int = 0

    @JvmField
    var weight: Int = 0

    @JvmField
    var expireTime: Long = 0

    @JvmField
    var extra: String? = null
}
