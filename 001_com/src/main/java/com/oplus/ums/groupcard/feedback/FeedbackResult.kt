package com.oplus.ums.groupcard.feedback

/**
 * What a feedback dialog hands back on confirm.
 */
interface FeedbackResult<T>
