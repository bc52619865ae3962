package com.garsatia.server.lifemanager

/**
 * The start-up stages that the app records on its [LifeCycleManager]: the service scan running,
 * the scan done, the service infos stored.
 */
enum class State {
    STATE_SCANNING,
    STATE_SCANNED,
    STATE_INITIALIZED
}
