/*
 * Data class grouping entrance, service, size, index, engine name and hash.
 */
package seedling

data class ViewTagInfo(
    val entrance: String,
    val serviceId: String?,
    val cardSizeInEngine: String?,
    val index: Int,
    val realEngineTypeName: String,
    val hashCode: Int
)
