/*
 * Listener with one no-argument method signalling that feedback is complete.
 */
package garsatia.appplugin.groupcard.feedback;

public interface FeedbackCompleteListener {
    void onFeedbackComplete();
}
