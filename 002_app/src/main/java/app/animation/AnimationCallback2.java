package app.animation;

import com.airbnb.lottie.LottieComposition;

/** Told when a view's data update is done, and of a lottie composition loaded on the way. */
public interface AnimationCallback2 {
    void onComplete();

    default void onComposition(LottieComposition composition) {
    }
}
