/*
 * Pairs a helper that appends a class's full name and a suffix to a caller's builder with a
 * Supplier yielding a fixed pause message.
 */
package androidx.window.layout;

import com.oplus.statistics.util.Supplier;

public final class PauseLogSupplier implements Supplier {
    public static String appendClassName(Class cls, StringBuilder sb, String str) {
        sb.append(cls.getName());
        sb.append(str);
        return sb.toString();
    }

    @Override // com.oplus.statistics.util.Supplier
    public final Object get() {
        return "onPause() called without context.";
    }
}
