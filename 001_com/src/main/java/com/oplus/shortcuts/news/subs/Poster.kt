package com.oplus.shortcuts.news.subs

import androidx.annotation.Keep

/**
 * This is a struct for poster. [updateMode] specifies which mode should be used to update, while [url] gives the
 * url of the poster.
 * */
@Keep
data class Poster(
    val url: String?,
    val updateMode: Int
)
