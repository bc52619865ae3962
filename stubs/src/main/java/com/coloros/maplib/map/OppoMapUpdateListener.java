// Stand-in for the map SDK's listener type, which can't be had: the app hands it to the map plugin's
// update check and calls none of its methods itself.
package com.coloros.maplib.map;

public interface OppoMapUpdateListener {
}
