/*
 * Source-retained type values NORMAL 0, DYNAMIC 1, HOME 2 and LAB 3, repeated in a Companion
 * singleton.
 */
package garsatia.app.bean;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface DRAGONFLYTYPE {
    int DYNAMIC = 1;
    final Companion COMPANION = Companion.$$INSTANCE;
    int HOME = 2;
    int LAB = 3;
    /**
     * NORMAL is 0, so an int field left at its default value reads as this type.
     */
    int NORMAL = 0;

    public static final class Companion {
        public static final int DYNAMIC = 1;
        public static final int HOME = 2;
        public static final int LAB = 3;
        public static final int NORMAL = 0;
        static final Companion $$INSTANCE = new Companion();

        private Companion() {
        }
    }
}
