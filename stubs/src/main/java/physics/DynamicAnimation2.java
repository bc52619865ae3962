// Stand-in for the vendor's physics spring library, which can't be had: the base of its animations, their view
// properties, their per-frame and end listeners.
package physics;

import androidx.dynamicanimation.animation.DynamicAnimation;

import java.util.ArrayList;

public abstract class DynamicAnimation2<T extends DynamicAnimation2<T>> {
    public static final DynamicAnimation.ViewProperty TRANSLATION_Y = DynamicAnimation.TRANSLATION_Y;

    public interface FrameUpdateListener {
        void onAnimationUpdate(DynamicAnimation2<?> animation, float value, float velocity);
    }

    public interface OnAnimationEndListener {
        void onAnimationEnd(DynamicAnimation2<?> animation, boolean canceled, float value, float velocity);
    }

    private final ArrayList<OnAnimationEndListener> endListeners = new ArrayList<>();

    @SuppressWarnings("unchecked")
    public T addEndListener(OnAnimationEndListener listener) {
        if (!endListeners.contains(listener)) {
            endListeners.add(listener);
        }
        return (T) this;
    }

    public void removeEndListener(OnAnimationEndListener listener) {
        endListeners.remove(listener);
    }

    void notifyEnd(boolean canceled, float value, float velocity) {
        for (OnAnimationEndListener listener : new ArrayList<>(endListeners)) {
            listener.onAnimationEnd(this, canceled, value, velocity);
        }
    }

    public abstract void start();

    public abstract void cancel();
}
