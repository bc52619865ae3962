// Stand-in for the vendor OS's Osense event request, which only the vendor's devices have: an event
// type and its arguments.
package com.oplus.osense.eventinfo;

import android.os.Bundle;

public class OsenseConfig {
    public final int eventType;
    public final Bundle args;

    public OsenseConfig(int eventType, Bundle args) {
        this.eventType = eventType;
        this.args = args;
    }
}
