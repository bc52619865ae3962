// Stand-in for the host's seedling SDK engine type, which can't be had: the engines a host starts the seedling plug-in with.
package com.oplus.seedling.sdk.entity

enum class EngineType {
    STANDARD,
    LITE,
    REMOTE_VIEWS
}
