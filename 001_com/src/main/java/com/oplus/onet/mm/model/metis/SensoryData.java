/*
 * Pairs a message id with a map of event details whose values are plain Objects. Both start null,
 * and the map is stored and returned by reference.
 */
package com.oplus.onet.mm.model.metis;

import java.util.Map;

public class SensoryData {
    private String messageId;
    private Map<String, Object> eventInfo;

    public Map<String, Object> getEventInfo() {
        return eventInfo;
    }

    public void setEventInfo(Map<String, Object> eventInfo) {
        this.eventInfo = eventInfo;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }
}
