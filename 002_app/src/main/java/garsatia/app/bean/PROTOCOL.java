/*
 * Source-retained protocol codes PROTOBUF 1 and JSON 2, repeated in a Companion singleton.
 */
package garsatia.app.bean;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface PROTOCOL {
    final Companion COMPANION = Companion.$$INSTANCE;
    int JSON = 2;
    /**
     * NONE uses -1, which leaves 0 outside the defined set.
     */
    public static final int NONE = -1;
    int PROTOBUF = 1;

    public static final class Companion {
        public static final int JSON = 2;
        public static final int NONE = -1;
        public static final int PROTOBUF = 1;
        static final Companion $$INSTANCE = new Companion();

        private Companion() {
        }
    }
}
