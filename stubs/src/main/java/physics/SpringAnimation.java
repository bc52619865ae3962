// Stand-in for the vendor's physics spring library, which can't be had: hands the spring on to androidx.dynamicanimation.
package physics;

import android.view.View;

import androidx.dynamicanimation.animation.DynamicAnimation;
import androidx.dynamicanimation.animation.FloatValueHolder;
import androidx.dynamicanimation.animation.SpringForce;

public class SpringAnimation extends DynamicAnimation2<SpringAnimation> {
    private final androidx.dynamicanimation.animation.SpringAnimation animation;

    public SpringAnimation(FloatValueHolder holder) {
        animation = new androidx.dynamicanimation.animation.SpringAnimation(holder);
        animation.addEndListener((a, canceled, value, velocity) -> notifyEnd(canceled, value, velocity));
    }

    public SpringAnimation(View view, DynamicAnimation.ViewProperty property) {
        animation = new androidx.dynamicanimation.animation.SpringAnimation(view, property);
        animation.addEndListener((a, canceled, value, velocity) -> notifyEnd(canceled, value, velocity));
    }

    public SpringAnimation setSpring(SpringConfig config) {
        // A response (period) of r seconds is a stiffness of (2 pi / r)^2 for a unit mass.
        double omega = 2 * Math.PI / config.response;
        SpringForce force = new SpringForce(config.finalPosition);
        force.setDampingRatio(config.dampingRatio);
        force.setStiffness((float) (omega * omega));
        animation.setSpring(force);
        return this;
    }

    public SpringAnimation addUpdateListener(FrameUpdateListener listener) {
        animation.addUpdateListener((a, value, velocity) -> listener.onAnimationUpdate(this, value, velocity));
        return this;
    }

    public SpringAnimation setStartValue(float value) {
        animation.setStartValue(value);
        return this;
    }

    public SpringAnimation setMinimumVisibleChange(float change) {
        animation.setMinimumVisibleChange(change);
        return this;
    }

    @Override
    public void start() {
        animation.start();
    }

    public boolean isRunning() {
        return animation.isRunning();
    }

    @Override
    public void cancel() {
        animation.cancel();
    }
}
