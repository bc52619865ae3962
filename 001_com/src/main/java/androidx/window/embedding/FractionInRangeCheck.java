/*
 * Function that unboxes its Float argument and then ignores it, judging only the fraction captured
 * at construction.
 */
package androidx.window.embedding;

import kotlin.jvm.functions.Function1;

public final class FractionInRangeCheck implements Function1 {
    public final float fraction;

    public FractionInRangeCheck(float fraction) {
        this.fraction = fraction;
    }

    // True when the captured value lies in [0, 1] but is neither 0 nor 1.
    @Override
    public final Object invoke(Object f) {
        ((Float) f).floatValue();
        // NaN fails both comparisons, so a NaN fraction yields false.
        boolean valid = 0.0f <= fraction && fraction <= 1.0f;
        if (valid) {
            // contains boxes the fraction and matches it with Float.equals, so 0.5f passes while
            // 1.0f is rejected.
            boolean notBoundary = !java.util.Arrays.asList(0.0f, 1.0f).contains(fraction);
            if (notBoundary) {
                valid = true;
            } else {
                valid = false;
            }
        }
        return valid;
    }
}
