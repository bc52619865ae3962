package com.oplus.ums.groupcard.feedback

/**
 * One reason the user may tick in the feedback list.
 */
data class BriefResult(val text: String)
