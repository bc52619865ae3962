// Stand-in for the vendor OS's Osense event, which only the vendor's devices have: its type, state and
// data.
package com.oplus.osense.eventinfo;

import android.os.Bundle;

public class OsenseEventResult {
    private final int eventType;
    private final int eventStateType;
    private final Bundle extraData;

    public OsenseEventResult(int eventType, int eventStateType, Bundle extraData) {
        this.eventType = eventType;
        this.eventStateType = eventStateType;
        this.extraData = extraData;
    }

    public int getEventType() {
        return eventType;
    }

    public int getEventStateType() {
        return eventStateType;
    }

    public Bundle getExtraData() {
        return extraData;
    }
}
