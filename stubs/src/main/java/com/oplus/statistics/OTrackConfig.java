// Stand-in for the vendor's OplusTrack statistics SDK configuration, which can't be had: the app
// builds it with no options, so it holds none.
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
