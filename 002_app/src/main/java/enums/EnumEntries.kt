package enums

/**
 * 枚举常量的列表。
 */
public sealed interface EnumEntries<E : Enum<E>> : kotlin.collections.List<E>
