package payload;

/** The payload that comes with an event. */
public final class EventPayload {
}
