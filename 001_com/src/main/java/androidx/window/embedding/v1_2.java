package androidx.window.embedding;

/**
 * Appends any object by its toString; null becomes "null".
 */
public final class v1_2 {
    public static String a(String str, Object obj) {
        return new StringBuilder(str).append(obj).toString();
    }
}
