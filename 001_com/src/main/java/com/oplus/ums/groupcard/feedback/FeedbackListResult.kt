/*
 * A feedback result that holds the selected item strings.
 */
package com.oplus.ums.groupcard.feedback

class FeedbackListResult(val result: List<String>): FeedbackResult<List<String>>
