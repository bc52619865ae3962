// Stand-in for the init options of the OplusTrack statistics SDK, which can't be had: callers only
// build the default options.
package com.oplus.statistics;

public final class OTrackConfig {
    private OTrackConfig() {
    }

    public static final class Builder {
        public OTrackConfig build() {
            return new OTrackConfig();
        }
    }
}
