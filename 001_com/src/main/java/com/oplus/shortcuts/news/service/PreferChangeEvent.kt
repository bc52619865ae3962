package com.oplus.shortcuts.news.service

/** A change of the user's news preferences, sent to the board widget once a change is observed. */
object PreferChangeEvent
