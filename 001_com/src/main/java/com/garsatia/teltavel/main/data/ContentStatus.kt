package com.garsatia.teltavel.main.data

/**
 * State of the brief's top content: DEFAULT until the top data has been judged, NONE when there is
 * none to show.
 */
enum class ContentStatus {
    DEFAULT,
    NONE
}
