package app.animation;

/**
 * Told when a card animation starts and when it is over: first {@link #onEnd}, then whether it was
 * cancelled.
 */
public interface AnimationCallback {
    default void onStart() {
    }

    void onEnd();

    default void onEndCanceled(boolean canceled) {
    }
}
