// Stand-in for the effect renderer's sweep-light parameters (a shader that draws a moving light
// band over a view), which can't be had: it keeps the band's width, stops and phase, and applying
// it to a view draws nothing.
package effect;

import android.view.View;

public class SweepParams {
    private float widthRatio;
    private float gradientStop;
    private float colorStartStop;
    private float colorEndStop;
    private float phase;

    public void setWidthRatio(float widthRatio) {
        this.widthRatio = widthRatio;
    }

    public void setGradientStop(float gradientStop) {
        this.gradientStop = gradientStop;
    }

    public void setColorStartStop(float colorStartStop) {
        this.colorStartStop = colorStartStop;
    }

    public void setColorEndStop(float colorEndStop) {
        this.colorEndStop = colorEndStop;
    }

    /** The band's position across the view, from -1 to 1. */
    public void setPhase(float phase) {
        this.phase = phase;
    }

    public void applyTo(View view) {
    }
}
