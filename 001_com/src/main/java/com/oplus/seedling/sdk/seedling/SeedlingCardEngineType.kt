package com.oplus.seedling.sdk.seedling

/** The engine that renders a seedling card. */
enum class SeedlingCardEngineType {
    ENGINE_TYPE_UNKNOWN,
    ENGINE_TYPE_STANDARD,
    ENGINE_TYPE_LITE,
    ENGINE_TYPE_REMOTE_VIEW,
}
