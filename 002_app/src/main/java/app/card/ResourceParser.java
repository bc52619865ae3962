package app.card;

/** The resources of one card instance: the engine whose bundle they are read from. */
public class ResourceParser {
    private final CardEngine engine;
    private final long instanceId;

    public ResourceParser(CardEngine engine, long instanceId) {
        this.engine = engine;
        this.instanceId = instanceId;
    }
}
