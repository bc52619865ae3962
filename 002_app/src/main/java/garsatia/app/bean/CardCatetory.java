/*
 * A source-retained annotation listing int card category values, mirrored as static constants in a
 * nested Companion singleton. Because the annotation is dropped at compile time, only the int
 * constants are usable at runtime.
 */
package garsatia.app.bean;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface CardCatetory {
    int APP = 2;
    int CONTENT_OPERATION = 3;
    final Companion COMPANION = Companion.$$INSTANCE;
    int INSTANT = 1;
    /**
     * SEEDING is 100, set apart from the 1 to 4 run of the other categories.
     */
    int SEEDING = 100;
    public static final int SERVICE = 4;

    public static final class Companion {
        public static final int APP = 2;
        public static final int CONTENT_OPERATION = 3;
        public static final int INSTANT = 1;
        public static final int SEEDING = 100;
        public static final int SERVICE = 4;
        static final Companion $$INSTANCE = new Companion();

        private Companion() {
        }
    }
}
