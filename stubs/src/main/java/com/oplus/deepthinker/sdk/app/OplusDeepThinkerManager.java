// Stand-in for the DeepThinker SDK's client manager, which can't be had: it asks the vendor OS's habit service, which this machine lacks, so no habit is known at any time.
package com.oplus.deepthinker.sdk.app;

public class OplusDeepThinkerManager {
    /** The user's habits at the given time, as a JSON list of event associations: none here. */
    public String getHabitForTime(int time) {
        return "[]";
    }
}
