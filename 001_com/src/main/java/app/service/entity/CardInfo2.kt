/*
 * Describes one card belonging to a service: its size, display texts and image references, its
 * order within a Group, subscription flags, host version floor, timestamp and setting links. Many
 * fields are var, and equals and hashCode cover all twenty-four of them, including the nested
 * Group, so an instance's value changes whenever a field is reassigned. Null fields never throw:
 * two nulls compare equal, and a null adds 0 to the hash.
 */
package app.service.entity

class CardInfo2(
        @JvmField val serviceId: String,
        @JvmField val size: Int,
        @JvmField var name: String?,
        @JvmField var preview: String?,
        @JvmField var darkPreview: String?,
        @JvmField var desc: String?,
        @JvmField var orderInGroup: Int,
        @JvmField val packageName: String?,
        @JvmField val componentName: String?,
        @JvmField val category: Int,
        @JvmField val displayArea: Int?,
        @JvmField var loadingIcon: String?,
        @JvmField var loadingBgIcon: String?,
        @JvmField var defaultSubscribed: Int,
        @JvmField var canSubscribed: Int,
        @JvmField val minHostVersion: Long?,
        @JvmField var timestamp: Long,
        @JvmField var loadFailImage: String?,
        @JvmField var loadFailDp: String?,
        @JvmField var skeletonDarkImage: String?,
        @JvmField var skeletonImage: String?,
        @JvmField var settingUrl: String?,
        @JvmField val settingUrlFluid: String?,
        @JvmField var group: Group?,
) {
    /**
     * Each step multiplies the running value by 31 and adds the next field's hash, using 0 for a
     * null. displayArea and minHostVersion are boxed numbers hashed by value, and group delegates
     * to Group.hashCode. Because most inputs are var, reassigning name or timestamp after the card
     * is stored in a HashSet or used as a HashMap key moves it to a different bucket, and lookups
     * will miss it. Remove the card first, change it, then reinsert it.
     */
    override fun hashCode(): Int {
        var result = serviceId.hashCode()
        result = 31 * result + size.hashCode()
        result = 31 * result + (name?.hashCode() ?: 0)
        result = 31 * result + (preview?.hashCode() ?: 0)
        result = 31 * result + (darkPreview?.hashCode() ?: 0)
        result = 31 * result + (desc?.hashCode() ?: 0)
        result = 31 * result + orderInGroup.hashCode()
        result = 31 * result + (packageName?.hashCode() ?: 0)
        result = 31 * result + (componentName?.hashCode() ?: 0)
        result = 31 * result + category.hashCode()
        result = 31 * result + (displayArea?.hashCode() ?: 0)
        result = 31 * result + (loadingIcon?.hashCode() ?: 0)
        result = 31 * result + (loadingBgIcon?.hashCode() ?: 0)
        result = 31 * result + defaultSubscribed.hashCode()
        result = 31 * result + canSubscribed.hashCode()
        result = 31 * result + (minHostVersion?.hashCode() ?: 0)
        result = 31 * result + timestamp.hashCode()
        result = 31 * result + (loadFailImage?.hashCode() ?: 0)
        result = 31 * result + (loadFailDp?.hashCode() ?: 0)
        result = 31 * result + (skeletonDarkImage?.hashCode() ?: 0)
        result = 31 * result + (skeletonImage?.hashCode() ?: 0)
        result = 31 * result + (settingUrl?.hashCode() ?: 0)
        result = 31 * result + (settingUrlFluid?.hashCode() ?: 0)
        // Group has a mutable title and icon, so editing the referenced group also changes this
        // card's hash.
        result = 31 * result + (group?.hashCode() ?: 0)
        return result
    }

    /**
     * Uses == on every field, so a nullable pair matches when both sides are null, and group is
     * compared through Group.equals. The field list matches hashCode exactly.
     */
    override fun equals(other: Any?): Boolean = when {
        this === other -> true
        other is CardInfo2 -> {
            serviceId == other.serviceId &&
                    size == other.size &&
                    name == other.name &&
                    preview == other.preview &&
                    darkPreview == other.darkPreview &&
                    desc == other.desc &&
                    orderInGroup == other.orderInGroup &&
                    packageName == other.packageName &&
                    componentName == other.componentName &&
                    category == other.category &&
                    displayArea == other.displayArea &&
                    loadingIcon == other.loadingIcon &&
                    loadingBgIcon == other.loadingBgIcon &&
                    defaultSubscribed == other.defaultSubscribed &&
                    canSubscribed == other.canSubscribed &&
                    minHostVersion == other.minHostVersion &&
                    timestamp == other.timestamp &&
                    loadFailImage == other.loadFailImage &&
                    loadFailDp == other.loadFailDp &&
                    skeletonDarkImage == other.skeletonDarkImage &&
                    skeletonImage == other.skeletonImage &&
                    settingUrl == other.settingUrl &&
                    settingUrlFluid == other.settingUrlFluid &&
                    group == other.group
        }

        else -> false
    }

    /**
     * The text begins with CardInfo(, so log searches for this type should use that prefix. All
     * twenty-four fields appear, with nulls printed as null.
     */
    override fun toString(): String =
        "CardInfo(serviceId=$serviceId, size=$size, name=$name, preview=$preview, darkPreview=$darkPreview, " +
                "desc=$desc, orderInGroup=$orderInGroup, packageName=$packageName, componentName=$componentName, " +
                "category=$category, displayArea=$displayArea, loadingIcon=$loadingIcon, " +
                "loadingBgIcon=$loadingBgIcon, defaultSubscribed=$defaultSubscribed, " +
                "canSubscribed=$canSubscribed, minHostVersion=$minHostVersion, timestamp=$timestamp, " +
                "loadFailImage=$loadFailImage, loadFailDp=$loadFailDp, skeletonDarkImage=$skeletonDarkImage, " +
                "skeletonImage=$skeletonImage, settingUrl=$settingUrl, settingUrlFluid=$settingUrlFluid, " +
                "group=$group)"
}
