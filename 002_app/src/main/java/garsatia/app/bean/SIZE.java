/*
 * A source-retained annotation that names card size variants by int codes 1 to 10 and can be
 * placed on types, methods, parameters and type uses. A Companion singleton repeats every value as
 * a static constant.
 */
package garsatia.app.bean;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * TYPE_USE lets the annotation mark generic type arguments and casts as well as declarations.
 */
@Target({ElementType.TYPE, ElementType.METHOD, ElementType.PARAMETER, ElementType.TYPE_USE})
@Retention(RetentionPolicy.SOURCE)
public @interface SIZE {
    final Companion COMPANION = Companion.$$INSTANCE;
    // Codes do not follow name order: TWO_PLUS_TWO is 1, TWO_PLUS_FOUR 2, FOUR_PLUS_FOUR 3 and
    // ONE_PLUS_ONE 10, while the NOTIFICATION sizes run SM 7, MD 8, LG 9.
    int FOUR_PLUS_FOUR = 3;
    int NOTIFICATION_LG = 9;
    int NOTIFICATION_MD = 8;
    int NOTIFICATION_SM = 7;
    int N_PLUS_FOUR = 4;
    int ONE_PLUS_ONE = 10;
    int ONE_PLUS_TWO = 5;
    int TWO_PLUS_FOUR = 2;
    int TWO_PLUS_TWO = 1;
    int WIDGET_ONE_PLUS_ONE = 6;

    public static final class Companion {
        public static final int FOUR_PLUS_FOUR = 3;
        public static final int NOTIFICATION_LG = 9;
        public static final int NOTIFICATION_MD = 8;
        public static final int NOTIFICATION_SM = 7;
        public static final int N_PLUS_FOUR = 4;
        public static final int ONE_PLUS_ONE = 10;
        public static final int ONE_PLUS_TWO = 5;
        public static final int TWO_PLUS_FOUR = 2;
        public static final int TWO_PLUS_TWO = 1;
        public static final int WIDGET_ONE_PLUS_ONE = 6;
        static final Companion $$INSTANCE = new Companion();

        private Companion() {
        }
    }
}
