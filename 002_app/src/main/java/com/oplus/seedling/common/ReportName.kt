package com.oplus.seedling.common

/** The name that reports carry in place of this text, as the start's load status does. */
fun String.toReportName(): String = CommonUtils.encode(this)
