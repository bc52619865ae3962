package registry;

/** The registry of event listeners; Event is what it hands to them. */
public final class ListenerRegistry {
    private ListenerRegistry() {
    }

    public interface Event {
    }
}
