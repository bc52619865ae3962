package listener;

/** A listener of events; EventData is the data an event carries to it. */
public interface EventListener {
    final class EventData {
    }
}
