package com.oplus.shortcuts.news.board

/** The hot tag of a news topic (NewsTopic.hotTags) and the badge the board shows for it. */
enum class HotTagEnum(val value: Int) {
    NEW(1),
    HOT(2),
    POPULAR(3)
}
