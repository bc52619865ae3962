// Stand-in for a custom event of the NearMe statistics SDK, which can't be had: its category, id and
// properties.
package com.heytap.statistics.event;

import java.util.HashMap;
import java.util.Map;

public class CustomEvent {
    private final String categoryId;
    private final String eventId;
    private final Map<String, String> properties = new HashMap<>();

    public CustomEvent(String categoryId, String eventId, Map<String, String> properties) {
        this.categoryId = categoryId;
        this.eventId = eventId;
        if (properties != null) {
            this.properties.putAll(properties);
        }
    }

    public String getCategoryId() {
        return categoryId;
    }

    public String getEventId() {
        return eventId;
    }

    public Map<String, String> getProperties() {
        return properties;
    }
}
