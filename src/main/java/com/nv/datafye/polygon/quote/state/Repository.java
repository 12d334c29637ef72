/*
 * Holds the service state as two maps: top-of-book per symbol and the subscribed symbols. Its own
 * buffer has no typed fields; serialize writes each map's commit form into it as a nested field,
 * then packs the buffer into a packet. deserialize reverses this after the base class has loaded
 * the bytes. init clears both maps, so a pooled instance does not carry over a previous owner's
 * state.
 */
package com.nv.datafye.polygon.quote.state;

import com.eaio.uuid.UUID;
import com.neeve.io.IOBuffer;
import com.neeve.io.IOElasticBuffer;
import com.neeve.pkt.PktFactory;
import com.neeve.pkt.PktPacket;
import com.neeve.util.UtlPool;
import com.nv.datafye.roe.QuarkEntity;

/**
 * The service's state: the top of book of each symbol and the subscribed symbols, each map made on
 * first use. Its encoded form nests the maps' commit forms as fields 1 and 2.
 */
public final class Repository extends QuarkEntity<Repository> implements IRepository {
    /**
     * No typed fields, so the JSON form of a Repository shows none of the map contents.
     */
    private static final Field[] FIELDS = {};

    static final class RepositoryPoolFactoryItemCreateArgument extends PoolArgument {
    }

    private static final class Serializer extends Writer<Serializer> {
        final void map(int id, PktPacket packet) {
            // Takes ownership of the packet: its body is copied into field id, and the packet is
            // then disposed of.
            final IOElasticBuffer body = packet.getBody().getBuffer();
            putBytes(id, body.getBackingBufferUnsafe().getNativeAddress(), body.getOffset(), body.getLength());
            packet.dispose();
        }
    }

    static final UtlPool<Repository> _entityPool = pool("Repository", arg -> new Repository(((PoolArgument)arg).created()));

    private TopOfBook _topOfBook;
    private TopOfBookSubscribers _topOfBookSubscribers;

    private Repository(UUID id) {
        super(StateFactory.OFID, StateFactory.VFID, StateFactory.ID_Repository, id);
    }

    public static Repository create() {
        return StateFactory.createRepository();
    }

    @Override
    protected Field[] fields() {
        return FIELDS;
    }

    @Override
    public TopOfBook getTopOfBook() {
        // The map is created lazily, so a getter never returns null, and serialize always writes
        // both maps.
        if (_topOfBook == null) _topOfBook = StateFactory.createTopOfBook();
        return _topOfBook;
    }

    @Override
    public TopOfBookSubscribers getTopOfBookSubscribers() {
        if (_topOfBookSubscribers == null) _topOfBookSubscribers = StateFactory.createTopOfBookSubscribers();
        return _topOfBookSubscribers;
    }

    @Override
    public Repository init() {
        // Without this reset, a recycled Repository would hand back the previous user's maps.
        _topOfBook = null;
        _topOfBookSubscribers = null;
        return super.init();
    }

    @Override
    public PktPacket serialize() {
        // Rewrites the buffer from offset 0; done() sets the length before the base serialize
        // copies the buffer into a packet.
        final Serializer serializer = serializer(new Serializer(), 256);
        serializer.map(1, getTopOfBook().serialize());
        serializer.map(2, getTopOfBookSubscribers().serialize());
        serializer.done();
        return super.serialize();
    }

    /**
     * The packet of a nested map, or null when the field is absent.
     */
    private PktPacket map(int id) {
        // A nested field's value is a 4-byte length at pos+2 followed by its bytes from pos+6.
        final int pos = tagOf(id);
        if (pos < 0) return null;
        final PktPacket packet = PktFactory.getInstance().createPacket(0);
        packet.getBody().deserialize(getSerializedBuffer(), pos + 6, IOBuffer.getInt(getSerializedBuffer(), pos + 2));
        return packet;
    }

    @Override
    public Repository deserialize(PktPacket packet) {
        // Must run first: it loads the bytes that map() then searches.
        super.deserialize(packet);
        _topOfBook = StateFactory.createTopOfBook().deserialize(map(1));
        _topOfBookSubscribers = StateFactory.createTopOfBookSubscribers().deserialize(map(2));
        return this;
    }
}
