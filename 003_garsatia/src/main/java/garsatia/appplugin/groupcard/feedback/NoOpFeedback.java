/*
 * Feedback2 with no behavior. The private constructor leaves instance as the one shared object.
 */
package garsatia.appplugin.groupcard.feedback;

public final class NoOpFeedback implements Feedback2 {
    public static final NoOpFeedback instance = new NoOpFeedback();

    private NoOpFeedback() {
    }
}
