package com.oplus.ums.groupcard.defaultservice.utils

/** A screen's size class, by its shorter side; DEFAULT until it is known. */
enum class ScreenType { SMALL, MIDDLE, LARGE, DEFAULT }
