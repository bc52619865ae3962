/*
 * Holds one pushed event as a mutable bean: an int code and category, a user id, an event string,
 * a timestamp and a body, all stored exactly as the setters receive them.
 */
package com.oplus.onet.mm.model.metis;

public class PushIntent {
    private int eventCode;
    private String userId;
    private int eventTypeCategory;
    private String event;
    /**
     * The timestamp is a String here, not a long, so comparing two of them orders them as text,
     * and "9" sorts after "10".
     */
    private String timestamp;
    private String eventBody;

    public PushIntent() {
    }

    public int getEventCode() {
        return eventCode;
    }

    public void setEventCode(int eventCode) {
        this.eventCode = eventCode;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getEventTypeCategory() {
        return eventTypeCategory;
    }

    public void setEventTypeCategory(int eventTypeCategory) {
        this.eventTypeCategory = eventTypeCategory;
    }

    public String getEvent() {
        return event;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getEventBody() {
        return eventBody;
    }

    public void setEventBody(String eventBody) {
        this.eventBody = eventBody;
    }
}
