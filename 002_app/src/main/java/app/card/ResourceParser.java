package app.card;

/** The resources of one card instance: the engine whose bundle they are read from. */
public class ResourceParser {
    private final CardEngine engine;
    private final long instanceId;

    public ResourceParser(CardEngine engine, long instanceId) {
        this.engine = engine;
        this.instanceId = instanceId;
    }

    /**
     * The source of the card's image resource of that name, which the engine's image loader reads:
     * its path in the card's bundle.
     */
    public String getImage(String name) {
        return "./" + name;
    }
}
