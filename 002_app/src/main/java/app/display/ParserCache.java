package app.display;

import java.util.concurrent.ConcurrentHashMap;

/** Parsed card files kept by key, so instances of one card share a parser. */
public class ParserCache<K, V> {
    private final ConcurrentHashMap<K, V> entries = new ConcurrentHashMap<>();

    public V get(K key) {
        return entries.get(key);
    }

    public void put(K key, V value) {
        entries.put(key, value);
    }

    public void clear() {
        entries.clear();
    }
}
