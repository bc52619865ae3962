/*
 * Source-retained operation marks NONE 1, NEW 2, HOT 3 and UNAVAILABLE 4, repeated in a Companion
 * singleton.
 */
package garsatia.app.bean;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface OPERATION {
    final Companion COMPANION = Companion.$$INSTANCE;
    int HOT = 3;
    int NEW = 2;
    /**
     * NONE is 1 rather than 0, so an int field left at its default of 0 matches none of these
     * values.
     */
    int NONE = 1;
    public static final int UNAVAILABLE = 4;

    public static final class Companion {
        public static final int HOT = 3;
        public static final int NEW = 2;
        public static final int NONE = 1;
        public static final int UNAVAILABLE = 4;
        static final Companion $$INSTANCE = new Companion();

        private Companion() {
        }
    }
}
