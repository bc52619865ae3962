// Stand-in for the map SDK's OppoLatLngBounds, which can't be had: the app only hands it to the map plugin and
// gets it back from the plugin's results, and reads none of its members.
package com.coloros.maplib.model;

public class OppoLatLngBounds {
}
