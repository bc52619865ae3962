// Stand-in for the vendor's physics spring library, which can't be had: the base of its animations and their per-frame listener.
package physics;

public abstract class DynamicAnimation2<T extends DynamicAnimation2<T>> {
    public interface FrameUpdateListener {
        void onAnimationUpdate(DynamicAnimation2<?> animation, float value, float velocity);
    }
}
