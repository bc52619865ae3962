package app.animation;

/** Told when a card's view animations start and when all of them are over. */
public interface CardAnimEndListener {
    void onAnimationStart();

    void onAnimationEnd();
}
