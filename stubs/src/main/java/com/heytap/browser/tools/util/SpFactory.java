// Stand-in for the browser tools' shared-preferences factory, which can't be had: its calls were inlined into the callers, which only hold the one instance.
package com.heytap.browser.tools.util;

public final class SpFactory {
    private SpFactory() {
    }

    public static final class Holder {
        public static final SpFactory INSTANCE = new SpFactory();

        private Holder() {
        }
    }
}
