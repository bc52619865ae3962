package com.oplus.omes.ssdk.desen.collections;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * LinkedHashMap in access order that drops its eldest entry once the size goes past capacity. The
 * lock guards only get, put and remove.
 */
public class LRUMap<K, V> extends LinkedHashMap<K, V>
        implements Serializable {

    private static final long serialVersionUID = 1L;

    public final transient ReentrantReadWriteLock.ReadLock readLock;

    public final transient ReentrantReadWriteLock.WriteLock writeLock;

    /**
     * 容量大小
     */
    public final transient int capacity;

    /**
     * 序列化时写出、反序列化时读回的值，readResolve用它作为新LRUMap的初始容量和容量
     */
    public transient int persistedSize;

    /**
     * Create a new cache with a limited capacity.
     * @param initialCapacity the initial capacity
     * @param capacity the maximum capacity
     */
    public LRUMap(final int initialCapacity, final int capacity) {
        // The third argument true puts entries in access order, so get moves a key to the tail and
        // the eldest entry is always the least recently used.
        super(initialCapacity, 0.8f, true);
        this.capacity = capacity;

        ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
        readLock = lock.readLock();
        writeLock = lock.writeLock();
    }

    @Override
    final public V get(final Object key) {
        // A get on an access-ordered map relinks the entry, so it takes the exclusive write lock
        // rather than the shared read lock.
        final Lock l = writeLock;
        l.lock();
        try {
            return (super.get(key));
        } finally {
            l.unlock();
        }
    }

    @Override
    final public Object put(final Object key, final Object value) {
        final Lock l = writeLock;
        l.lock();
        try {
            return (super.put((K)key, (V)value));
        } finally {
            l.unlock();
        }
    }

    @Override
    final public V remove(final Object key) {
        final Lock l = writeLock;
        l.lock();
        try {
            return (super.remove(key));
        } finally {
            l.unlock();
        }
    }

    /**
     * Whether the size of the cache has reached the maximum.
     * @param eldest  the eldest entry in the cache
     * @return true if the cache size is greater than the maximum
     */
    @Override
    final public boolean removeEldestEntry(final Map.Entry eldest) {
        // This runs after each insert. With capacity 3, the fourth distinct key makes size 4, and
        // the least recently used entry is removed.
        return size() > capacity;
    }

    /**
     * 序列化时只写出persistedSize
     * @param s 序列化对象
     */
    private void writeObject(final ObjectOutputStream s)
            throws IOException {
        // Only persistedSize is written, so no entries are serialized. It is set to the capacity
        // first, so the restored map keeps the same capacity.
        persistedSize = capacity;
        s.writeInt(persistedSize);
    }

    /**
     * 反序列化时读回persistedSize
     * @param s 反序列化对象
     */
    private void readObject(final ObjectInputStream s)
            throws IOException {
        persistedSize = s.readInt();
    }

    public Object readResolve() {
        // The new map has empty contents, with initial capacity and capacity both equal to
        // persistedSize. If that value is 0, each put is dropped at once.
        return new LRUMap<>(persistedSize, persistedSize);
    }
}
