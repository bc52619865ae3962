// Stand-in for the vendor's physics spring library, which can't be had: a spring's rest position, damping ratio and response (period in seconds).
package physics;

public class SpringConfig {
    public float finalPosition;
    public float dampingRatio = 1f;
    public float response = 0.5f;

    public SpringConfig() {
    }

    public SpringConfig(float finalPosition) {
        this.finalPosition = finalPosition;
    }

    public SpringConfig setDampingRatio(float dampingRatio) {
        this.dampingRatio = dampingRatio;
        return this;
    }

    public SpringConfig setResponse(float response) {
        this.response = response;
        return this;
    }
}
