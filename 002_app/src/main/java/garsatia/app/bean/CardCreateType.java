/*
 * A source-retained set of card creation types, SUBSCRIBE 1 and RECOMMEND 2. Its Companion repeats
 * both constants and keeps a map from each value to a lowercase description.
 */
package garsatia.app.bean;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Map;

import groupcard.indicator.BundleEntries;

import collect.MapFactory;

@Retention(RetentionPolicy.SOURCE)
public @interface CardCreateType {
    final Companion COMPANION = Companion.$$INSTANCE;
    int RECOMMEND = 2;
    public static final int SUBSCRIBE = 1;

    public static final class Companion {
        /**
         * Maps 1 to "subscribe" and 2 to "recommend", so any other key has no entry.
         */
        private static final java.util.Map<Integer, String> DES_CARD_CREATE_TYPE = MapFactory.mapOf(BundleEntries.pair(Integer.valueOf(1), "subscribe"), BundleEntries.pair(2, "recommend"));
        public static final int RECOMMEND = 2;
        public static final int SUBSCRIBE = 1;
        static final Companion $$INSTANCE = new Companion();

        private Companion() {
        }

        /**
         * This getter hands back the shared map field itself rather than a copy.
         */
        public final java.util.Map<Integer, String> getDES_CARD_CREATE_TYPE$garsatia_interface_release() {
            return DES_CARD_CREATE_TYPE;
        }
    }
}
