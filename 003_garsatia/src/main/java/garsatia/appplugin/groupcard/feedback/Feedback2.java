/*
 * Empty marker interface with no methods, implemented by NoOpFeedback.
 */
package garsatia.appplugin.groupcard.feedback;

public interface Feedback2 {
}
