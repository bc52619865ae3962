package com.garsatia.server.servicedecision.decisionmanager.bean

/** Where a pre-decision result comes from when it is not a new decision. */
enum class DecisionSrcEnum {
    LAST_DECISION_RESULT,
}
