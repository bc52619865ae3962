// Stand-in for a settings-key event of the OplusTrack statistics SDK, which can't be had.
package com.oplus.statistics.data;

import java.util.Map;

public class SettingKeyDataBean {
    private final String logTag;
    private final String eventID;
    private final Map<String, String> logMap;

    public SettingKeyDataBean(String logTag, String eventID, Map<String, String> logMap) {
        this.logTag = logTag;
        this.eventID = eventID;
        this.logMap = logMap;
    }

    public String getLogTag() {
        return logTag;
    }

    public String getEventID() {
        return eventID;
    }

    public Map<String, String> getLogMap() {
        return logMap;
    }
}
