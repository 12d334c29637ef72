// Stand-in for the platform's RogXStringMap (not the real one): a map of nodes keyed by XString content.
package com.neeve.rog.impl;

import com.eaio.uuid.UUID;
import com.neeve.adm.runtime.annotations.AdmFactoryInfo;
import com.neeve.io.IOBuffer;
import com.neeve.io.IOElasticBuffer;
import com.neeve.lang.XString;
import com.neeve.ods.IStoreObject;
import com.neeve.ods.IStoreObjectFactory;
import com.neeve.pkt.PktFactory;
import com.neeve.pkt.PktPacket;
import com.neeve.rog.IRogNode;
import com.neeve.rog.IRogXStringMapElement;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Elements are filed under a copy of their key, so callers may pass a scratch XString and reuse it.
 * The commit form lists each element as its type id, object id and own serialized bytes; it is read
 * back through the factory that the map class's AdmFactoryInfo names.
 */
public abstract class RogXStringMap<V extends RogNode & IRogXStringMapElement> extends RogNode {
    private final Map<XString, V> _elements = new LinkedHashMap<XString, V>();

    protected RogXStringMap(short ofid, short vfid, short type, UUID id, boolean dirty) {
        super(ofid, vfid, type, id, dirty);
    }

    private static XString copyOf(XString key) {
        final XString copy = XString.create(key.serializedLength());
        copy.setFrom(key);
        return copy;
    }

    public V get(XString key) {
        return _elements.get(key);
    }

    /**
     * Gives the element its key, then files it under a copy of the key.
     */
    public V put(XString key, V value) {
        value.setXStringMapKey(key);
        recordAsDirty();
        return _elements.put(copyOf(key), value);
    }

    public V remove(XString key) {
        recordAsDirty();
        return _elements.remove(key);
    }

    public Collection<V> values() {
        return _elements.values();
    }

    /**
     * Files a node under the key it already carries.
     */
    @SuppressWarnings("unchecked")
    public void addChild(IRogNode child) {
        final V value = (V)child;
        _elements.put(copyOf(value.getXStringMapKey()), value);
    }

    public PktPacket serializeForStoreCommit() {
        final PktPacket packet = PktFactory.getInstance().createPacket(0);
        final IOElasticBuffer out = packet.getBody().getBuffer();
        for (V value : _elements.values()) {
            final PktPacket element = value.serialize();
            try {
                final IOElasticBuffer in = element.getBody().getBuffer();
                final int pos = out.getLength();
                out.setLength(pos + 22 + in.getLength());
                final long addr = out.getBackingBufferUnsafe().getNativeAddress();
                final UUID oid = value.getOid();
                IOBuffer.putShort(addr, pos, value.getType());
                IOBuffer.putLong(addr, pos + 2, oid == null ? 0 : oid.time);
                IOBuffer.putLong(addr, pos + 10, oid == null ? 0 : oid.clockSeqAndNode);
                IOBuffer.putInt(addr, pos + 18, in.getLength());
                IOBuffer.copy(in.getBackingBufferUnsafe().getNativeAddress(), in.getOffset(), addr, pos + 22, in.getLength());
            }
            finally {
                element.dispose();
            }
        }
        return packet;
    }

    /**
     * Replaces the elements with those of a commit packet; a null packet just empties the map.
     */
    public void deserializeFromStoreReplicationOrInit(PktPacket packet) {
        _elements.clear();
        if (packet == null) return;
        final IStoreObjectFactory factory;
        try {
            factory = (IStoreObjectFactory)getClass().getAnnotation(AdmFactoryInfo.class).factoryClass().getDeclaredConstructor().newInstance();
        }
        catch (ReflectiveOperationException e) {
            throw new IllegalStateException("no store object factory for " + getClass().getName(), e);
        }
        final IOElasticBuffer in = packet.getBody().getBuffer();
        final long addr = in.getBackingBufferUnsafe().getNativeAddress();
        for (int pos = in.getOffset(), end = pos + in.getLength(); pos < end; ) {
            final long time = IOBuffer.getLong(addr, pos + 2), clockSeqAndNode = IOBuffer.getLong(addr, pos + 10);
            final int len = IOBuffer.getInt(addr, pos + 18);
            final PktPacket element = PktFactory.getInstance().createPacket(0);
            element.getBody().deserialize(addr, pos + 22, len);
            addChild((IRogNode)factory.create(IOBuffer.getShort(addr, pos), time == 0 && clockSeqAndNode == 0 ? null : new UUID(time, clockSeqAndNode), IStoreObject.EncodingType.Quark, element));
            pos += 22 + len;
        }
    }

    @Override
    public String toString() {
        return super.toString() + "(" + _elements.size() + " elements)";
    }
}
