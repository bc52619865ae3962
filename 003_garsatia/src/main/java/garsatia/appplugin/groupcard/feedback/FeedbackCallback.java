/*
 * Callback with a single no-argument show method that returns nothing.
 */
package garsatia.appplugin.groupcard.feedback;

public interface FeedbackCallback {
    void show();
}
