package seedling

/** The engine that draws a seedling card. */
enum class EngineType {
    LITE,
    STANDARD,
    REMOTE_VIEWS
}
