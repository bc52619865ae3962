package settings.store

/** A source of stored switch values read by position; null where none is stored. */
interface BooleanReader {
    fun getBoolean(index: Int): Boolean?
}
