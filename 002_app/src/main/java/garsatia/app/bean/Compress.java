/*
 * Source-retained compression modes NONE 0, FLATER 1 and SIMPLIFY 2, repeated in a Companion so
 * the values stay reachable as ordinary static fields.
 */
package garsatia.app.bean;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface Compress {
    int FLATER = 1;
    final Companion COMPANION = Companion.$$INSTANCE;
    int NONE = 0;
    int SIMPLIFY = 2;

    public static final class Companion {
        public static final int FLATER = 1;
        public static final int NONE = 0;
        public static final int SIMPLIFY = 2;
        static final Companion $$INSTANCE = new Companion();

        private Companion() {
        }
    }
}
