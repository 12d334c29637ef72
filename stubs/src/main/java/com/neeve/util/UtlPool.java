// Stand-in for the platform's UtlPool (not the real one): a pool of reusable items.
package com.neeve.util;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.concurrent.ConcurrentLinkedDeque;

/**
 * get hands out an item that put returned, after re-initializing it, or else asks the factory for a
 * new one, which is told its pool. A put beyond the pool's capacity is not kept: the item goes to the
 * evicted item receiver.
 */
public final class UtlPool<T> {
    public interface Factory<T> {
        T createItem(Object arg);
    }

    public interface EvictedItemReceiver<T> {
        void process(T item);
    }

    public interface Item<T> {
        T init();

        T setPool(UtlPool<T> pool);
    }

    public static final class Params {
        private boolean _threaded;
        private int _capacity = 1024;

        public static Params create() {
            return new Params();
        }

        public Params setThreaded(boolean threaded) {
            _threaded = threaded;
            return this;
        }
    }

    private final Factory<T> _factory;
    private final Deque<T> _items;
    private final int _capacity;
    private EvictedItemReceiver<T> _evictedItemReceiver;

    private UtlPool(Factory<T> factory, Params params) {
        _factory = factory;
        _items = params._threaded ? new ConcurrentLinkedDeque<T>() : new ArrayDeque<T>();
        _capacity = params._capacity;
    }

    /**
     * The type and name label the pool for tools; they don't change how it works.
     */
    public static <T> UtlPool<T> create(String poolType, String poolName, Factory<T> factory, Params params) {
        return new UtlPool<T>(factory, params);
    }

    public UtlPool<T> setEvictedItemReceiver(EvictedItemReceiver<T> receiver) {
        _evictedItemReceiver = receiver;
        return this;
    }

    @SuppressWarnings("unchecked")
    public T get(Object createArg) {
        final T item = _items.pollFirst();
        if (item != null) return item instanceof Item ? ((Item<T>)item).init() : item;
        final T created = _factory.createItem(createArg);
        if (created instanceof Item) ((Item<T>)created).setPool(this);
        return created;
    }

    public void put(T item) {
        if (_items.size() < _capacity) _items.addFirst(item);
        else if (_evictedItemReceiver != null) _evictedItemReceiver.process(item);
    }
}
