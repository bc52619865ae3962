// Stand-in for an event of the OplusTrack statistics SDK, which can't be had.
package com.oplus.statistics.data;

import android.content.Context;

import java.util.Map;

public class CommonBean {
    private final Context context;
    private final String appId;
    private final String logTag;
    private final String eventId;
    private final Map<String, String> logMap;

    public CommonBean(Context context, String appId, String logTag, String eventId, Map<String, String> logMap) {
        this.context = context;
        this.appId = appId;
        this.logTag = logTag;
        this.eventId = eventId;
        this.logMap = logMap;
    }

    public Context getContext() {
        return context;
    }

    public String getAppId() {
        return appId;
    }

    public String getLogTag() {
        return logTag;
    }

    public String getEventId() {
        return eventId;
    }

    public Map<String, String> getLogMap() {
        return logMap;
    }
}
