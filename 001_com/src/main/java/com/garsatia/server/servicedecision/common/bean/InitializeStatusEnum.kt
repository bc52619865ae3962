package com.garsatia.server.servicedecision.common.bean

/** The states of the synthetic decision's initialization. */
enum class InitializeStatusEnum {
    UNINITIALIZED,
    INITIALIZING,
    INITIALIZE_SUCCEED,
    INITIALIZE_FAILED,
}
