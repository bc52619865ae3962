package garsatia.app.groupcard

/**
 * The type of a host config value read through [GroupCardInfo.getValue].
 */
enum class DataType {
    DATA_TYPE_INT,
    DATA_TYPE_BOOLEAN,
}
