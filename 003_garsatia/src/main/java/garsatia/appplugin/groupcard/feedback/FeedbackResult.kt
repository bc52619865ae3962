package garsatia.appplugin.groupcard.feedback

/**
 * Feedback result containing a list of reported items chosen from [FeedbackConfig].
 */
class FeedbackResult(private val result: List<String>) : Feedback2 {
    /**
     * Returns the list passed to the constructor as is.
     */
    val results: List<String>
        get() = result
}
