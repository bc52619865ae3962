/*
 * Supplies the event and state code values used with DeviceEvent and DeviceEventResult. Both
 * version branches assign identical numbers: power saving is 100 and in-vehicle mode is 300. The
 * states are ENTER 0, EXIT 1 and UPDATE 2. The fields are non-final statics set in static
 * initializers, so they cannot serve as switch case labels.
 */
package com.heytap.addon.eventhub.sdk.aidl;

import com.heytap.addon.utils.VersionUtils;

public class EventType {

    public static int DEVICE_EVENT_POWER_SAVING;
    public static int ACTIVITY_MODE_IN_VEHICLE;

    static {
        if (VersionUtils.greaterOrEqualsToR()) {
            DEVICE_EVENT_POWER_SAVING = 100;
            ACTIVITY_MODE_IN_VEHICLE = 300;
        } else {
            DEVICE_EVENT_POWER_SAVING = 100;
            ACTIVITY_MODE_IN_VEHICLE = 300;
        }
    }

    public static class State {

        public static int ENTER;
        public static int EXIT;
        public static int UPDATE;

        static {
            if (VersionUtils.greaterOrEqualsToR()) {
                ENTER = 0;
                EXIT = 1;
                UPDATE = 2;
            } else {
                ENTER = 0;
                EXIT = 1;
                UPDATE = 2;
            }
        }

    }
}
