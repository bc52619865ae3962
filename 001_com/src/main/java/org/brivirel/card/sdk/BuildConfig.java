// Written from its callers: part of the bundled quick-app card SDK that the tree lacks.
package org.brivirel.card.sdk;

/** The SDK's build flags: LITE_MODE loads the card engine as a plug-in instead of from this app's classes. */
public final class BuildConfig {
    public static final boolean LITE_MODE = true;

    private BuildConfig() {
    }
}
