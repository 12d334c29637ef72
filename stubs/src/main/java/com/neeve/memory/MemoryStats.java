// Stand-in for the platform's MemoryStats (not the real one): counts entity allocations, disposals and leaks.
package com.neeve.memory;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.LongAdder;

/**
 * One counter per event and entity class, e.g. "allocated SymbolTopOfBook"; reuses from a pool and
 * data bytes are counted apart.
 */
public final class MemoryStats {
    public enum EntityType {Entity, Collection}

    private static final MemoryStats INSTANCE = new MemoryStats();
    private final Map<String, LongAdder> _counters = new ConcurrentHashMap<String, LongAdder>();

    public static MemoryStats getInstance() {
        return INSTANCE;
    }

    private void count(String event, Class<?> c, long amount) {
        _counters.computeIfAbsent(event + " " + c.getSimpleName(), k -> new LongAdder()).add(amount);
    }

    private void count(String event, Class<?> c, boolean reused) {
        count(reused ? event + " (reused)" : event, c, 1);
    }

    public void onEntityAllocated(Class<?> c, EntityType type, boolean reused) {count("allocated", c, reused);}
    public void onEntityDisposed(Class<?> c, EntityType type, boolean pooled) {count("disposed", c, pooled);}
    public void onEntityLeaked(Class<?> c, EntityType type) {count("leaked", c, 1);}
    public void onEntityPojoAllocated(Class<?> c, EntityType type, boolean reused) {count("pojo allocated", c, reused);}
    public void onEntityPojoDisposed(Class<?> c, EntityType type, boolean pooled) {count("pojo disposed", c, pooled);}
    public void onEntityPojoLeaked(Class<?> c, EntityType type) {count("pojo leaked", c, 1);}
    public void onEntitySerializerAllocated(Class<?> c, EntityType type, boolean reused) {count("serializer allocated", c, reused);}
    public void onEntitySerializerDisposed(Class<?> c, EntityType type, boolean pooled) {count("serializer disposed", c, pooled);}
    public void onEntitySerializerLeaked(Class<?> c, EntityType type) {count("serializer leaked", c, 1);}
    public void onEntityDeserializerAllocated(Class<?> c, EntityType type, boolean reused) {count("deserializer allocated", c, reused);}
    public void onEntityDeserializerDisposed(Class<?> c, EntityType type, boolean pooled) {count("deserializer disposed", c, pooled);}
    public void onEntityDeserializerLeaked(Class<?> c, EntityType type) {count("deserializer leaked", c, 1);}
    public void onEntityDataAllocated(Class<?> c, EntityType type, int bytes) {count("data bytes allocated", c, bytes);}
    public void onEntityDataDisposed(Class<?> c, EntityType type, int bytes, boolean pooled) {count("data bytes disposed", c, bytes);}
}
