package app.animation;

/** Told when a card animation is over: first {@link #onEnd}, then whether it was cancelled. */
public interface AnimationCallback {
    void onEnd();

    default void onEndCanceled(boolean canceled) {
    }
}
