/*
 * Represents a card group by its order, optional title, icon and id, with value equality over all
 * four.
 */
package app.service.entity

class Group(
        @JvmField val groupOrder: Int,
        @JvmField var groupTitle: String?,
        @JvmField var groupIcon: String?,
        @JvmField val groupId: Int?
) {
    /**
     * Hashes groupId first, then title, icon and groupOrder, which differs from the constructor
     * order. Title and icon are var, so reassigning either one changes the hash.
     */
    override fun hashCode(): Int {
        var result = groupId?.hashCode() ?: 0
        result = 31 * result + (groupTitle?.hashCode() ?: 0)
        result = 31 * result + (groupIcon?.hashCode() ?: 0)
        result = 31 * result + groupOrder.hashCode()
        return result
    }

    override fun equals(other: Any?): Boolean = when {
        this === other -> true
        other is Group -> {
            groupId == other.groupId &&
                    groupTitle == other.groupTitle &&
                    groupIcon == other.groupIcon &&
                    groupOrder == other.groupOrder
        }

        else -> false
    }

    override fun toString(): String =
        "Group(groupId=$groupId, groupTitle=$groupTitle, groupIcon=$groupIcon, groupOrder=$groupOrder)"
}
