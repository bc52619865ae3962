/*
 * Source-retained priority levels LOW 1, NORMAL 2 and HIGH 3, ordered so a larger number is the
 * higher priority in numeric comparisons. The Companion repeats all three.
 */
package garsatia.app.bean;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface PRIORITY {
    final Companion COMPANION = Companion.$$INSTANCE;
    int HIGH = 3;
    int LOW = 1;
    int NORMAL = 2;

    public static final class Companion {
        public static final int HIGH = 3;
        public static final int LOW = 1;
        public static final int NORMAL = 2;
        static final Companion $$INSTANCE = new Companion();

        private Companion() {
        }
    }
}
