package callback;

/** A callback that is handed each event object. */
public interface EventCallback {
    void invoke(Object event);
}
