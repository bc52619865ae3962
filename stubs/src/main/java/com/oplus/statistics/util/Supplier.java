// Stand-in for the supplier type of the OplusTrack statistics SDK, which can't be had: a value made on
// demand (the SDK's callers hand these in for lazily built log text).
package com.oplus.statistics.util;

public interface Supplier {
    Object get();
}
