package utils;

/**
 * Joins the string forms of its parts, in order, into one builder.
 */
public final class PathJoiner {
    private PathJoiner() {
    }

    public static StringBuilder join(Object... parts) {
        StringBuilder builder = new StringBuilder();
        for (Object part : parts) {
            builder.append(part);
        }
        return builder;
    }
}
