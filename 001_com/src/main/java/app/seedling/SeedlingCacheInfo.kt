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
    @JvmField var versionCode: Long,
    @JvmField var url: String?,
    @JvmField var name: String?,
    @JvmField var subDomain: String?,
    @JvmField var action: String?,
    @JvmField var supportEntry: Int,
    @JvmField var supportSize: String?,
    @JvmField var type: Int,
    @JvmField var platformVersion: Long,
    @JvmField var hostName: String?,
    @JvmField var hostComponentName: String?,
    @JvmField var minHostVersion: Long,
    @JvmField var cardIds: Int,
    @JvmField var singleAction: String?,
    @JvmField var seedlingType: String?,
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
