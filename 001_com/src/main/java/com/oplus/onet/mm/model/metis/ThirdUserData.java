/*
 * Holds one user event record as a mutable bean of twelve fields, three ints and nine Strings,
 * with a getter and setter for each and no checks or logic.
 */
package com.oplus.onet.mm.model.metis;

/**
 * No constructor is declared, so the implicit no-argument one leaves all nine Strings null and the
 * ints 0.
 */
public class ThirdUserData {
    private String originUserId;
    /**
     * eventType, eventCode and eventTypeCategory are separate ints that the class never relates,
     * and each reads 0 until set.
     */
    private int eventType;
    private String eventBody;
    /**
     * The timestamp is a String, as in PushIntent, while UserBehavioursDTO uses a long, so moving
     * a value between them needs parsing: Long.parseLong("1700") gives 1700, and text with letters
     * throws NumberFormatException.
     */
    private String timestamp;
    private int eventCode;
    private int eventTypeCategory;
    private String serviceType;
    private String eventName;
    private String eventId;
    private String eventPolicy;
    /**
     * serviceInstanceId and serviceProvider are stored as given, and nothing requires both to be
     * set together.
     */
    private String serviceInstanceId;
    private String serviceProvider;

    public String getOriginUserId() {
        return originUserId;
    }

    public void setOriginUserId(String originUserId) {
        this.originUserId = originUserId;
    }

    public int getEventType() {
        return eventType;
    }

    public void setEventType(int eventType) {
        this.eventType = eventType;
    }

    public String getEventBody() {
        return eventBody;
    }

    public void setEventBody(String eventBody) {
        this.eventBody = eventBody;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public int getEventCode() {
        return eventCode;
    }

    public void setEventCode(int eventCode) {
        this.eventCode = eventCode;
    }

    public int getEventTypeCategory() {
        return eventTypeCategory;
    }

    public void setEventTypeCategory(int eventTypeCategory) {
        this.eventTypeCategory = eventTypeCategory;
    }

    public String getServiceType() {
        return serviceType;
    }

    public void setServiceType(String serviceType) {
        this.serviceType = serviceType;
    }

    public String getEventName() {
        return eventName;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public String getEventPolicy() {
        return eventPolicy;
    }

    public void setEventPolicy(String eventPolicy) {
        this.eventPolicy = eventPolicy;
    }

    public String getServiceInstanceId() {
        return serviceInstanceId;
    }

    public void setServiceInstanceId(String serviceInstanceId) {
        this.serviceInstanceId = serviceInstanceId;
    }

    public String getServiceProvider() {
        return serviceProvider;
    }

    public void setServiceProvider(String serviceProvider) {
        this.serviceProvider = serviceProvider;
    }
}
