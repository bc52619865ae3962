// Stand-in for the vendor OS's Osense event callback, which only the vendor's devices have.
package com.oplus.osense.eventinfo;

public abstract class OsenseEventCallback {
    public abstract void onEventStateChanged(OsenseEventResult result);
}
