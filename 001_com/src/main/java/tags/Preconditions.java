package tags;

/** Argument checks. */
public final class Preconditions {
    private Preconditions() {
    }

    public static void check(boolean condition) {
        if (!condition) {
            throw new IllegalStateException();
        }
    }
}
