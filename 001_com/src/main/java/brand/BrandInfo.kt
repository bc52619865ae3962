package brand

/**
 * One super app's row of the brand query: its brand, host package, switches, entries and setting link.
 */
data class BrandInfo(
    val brandCode: String,
    val brandName: String?,
    val brandIcon: String?,
    val hostPkgName: String?,
    val brandSwitch: Int,
    val closeEntry: Int,
    val supportEntry: Int,
    val appType: Int,
    val settingUrl: String
)
