package app.card;

/** The capsule switcher's fade animations (fade in, fade out), under the names its code uses. */
public final class ErrorCodes {
    private ErrorCodes() {
    }

    public static final int CODE_FIRST = R.anim.capsule_fade_in;
    public static final int CODE_SECOND = R.anim.capsule_fade_out;
}
