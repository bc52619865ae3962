/*
 * Contract to attach a Feedback2 object and to show or cancel it.
 */
package garsatia.appplugin.groupcard.feedback;

public interface FeedbackController {
    void attachFeedback(Feedback2 feedback);

    void cancel();

    void show();
}
