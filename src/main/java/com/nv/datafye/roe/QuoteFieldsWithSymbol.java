/*
 * A pooled top-of-book quote entity with nine fields: symbol, bid and ask exchange, price and
 * size, and two timestamps. It is kept only as an encoded buffer. Writers build that buffer
 * through the chained put calls of Serializer, keyed by field id. deserializeFrom decodes it back
 * from a deserializer's address, offset and length. pojo returns the entity itself, sync does
 * nothing and hasDirtyPojo is false, because there is no second form to keep in step. Instances
 * come from a shared pool through create().
 */
package com.nv.datafye.roe;

import com.eaio.uuid.UUID;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.neeve.lang.XStringDeserializer;
import com.neeve.memory.MemoryStats;
import com.neeve.util.UtlPool;

/**
 * A top-of-book quote with its symbol, pooled and reference counted. It is kept only in its encoded
 * form: it has no separate pojo, so pojo() gives the entity itself, which is never dirty.
 */
public final class QuoteFieldsWithSymbol extends QuarkEntity<QuoteFieldsWithSymbol> {
    /**
     * The ids here must match the numbers the Serializer setters pass to their put calls; for
     * example, bidPrice is id 3 in both places.
     */
    static final Field[] FIELDS = {
        new Field("symbol", 1, Kind.STRING),
        new Field("bidExchangeID", 2, Kind.INT),
        new Field("bidPrice", 3, Kind.DOUBLE),
        new Field("bidSize", 4, Kind.INT),
        new Field("askExchangeID", 5, Kind.INT),
        new Field("askPrice", 6, Kind.DOUBLE),
        new Field("askSize", 7, Kind.INT),
        new Field("sipTimestamp", 8, Kind.LONG),
        new Field("exchangeTimestamp", 9, Kind.LONG)
    };

    public static class Serializer extends QuarkEntity.Writer<Serializer> {
        public static Serializer create() {
            return new Serializer();
        }

        /**
         * Each setter writes one field by its id and returns the serializer, so calls chain, as in
         * create().symbol(s).bidPrice(1.5).
         */
        public final Serializer symbol(XStringDeserializer val) {putString(1, val); return this;}
        public final Serializer bidExchangeID(int val) {putInt(2, val); return this;}
        public final Serializer bidPrice(double val) {putDouble(3, val); return this;}
        public final Serializer bidSize(int val) {putInt(4, val); return this;}
        public final Serializer askExchangeID(int val) {putInt(5, val); return this;}
        public final Serializer askPrice(double val) {putDouble(6, val); return this;}
        public final Serializer askSize(int val) {putInt(7, val); return this;}
        public final Serializer sipTimestamp(long val) {putLong(8, val); return this;}
        public final Serializer exchangeTimestamp(long val) {putLong(9, val); return this;}
    }

    public static final class Deserializer extends QuarkEntity.Reader<Deserializer> {
        /**
         * A private deserializer is not counted in memory stats.
         */
        public static Deserializer create(boolean pvt) {
            // A non-private deserializer is reported to MemoryStats as an entity deserializer
            // allocation before it is built.
            if (!pvt) MemoryStats.getInstance().onEntityDeserializerAllocated(QuoteFieldsWithSymbol.class, MemoryStats.EntityType.Entity, false);
            return new Deserializer();
        }
    }

    /**
     * Each new quote the pool builds gets the UUID that its PoolArgument's created() returns.
     */
    private static final UtlPool<QuoteFieldsWithSymbol> _entityPool = pool("QuoteFieldsWithSymbol", arg -> new QuoteFieldsWithSymbol(((PoolArgument)arg).created()));

    private QuoteFieldsWithSymbol(UUID id) {
        // MessageFactory.VFID is passed as both the ofid and the vfid.
        super(MessageFactory.VFID, MessageFactory.VFID, MessageFactory.ID_QuoteFieldsWithSymbol, id);
    }

    @JsonCreator
    public static QuoteFieldsWithSymbol create() {
        return create(_entityPool);
    }

    @Override
    protected Field[] fields() {
        return FIELDS;
    }

    /**
     * Rewrites the quote from the start.
     */
    public Serializer serializer() {
        return serializer(new Serializer(), 128);
    }

    public Deserializer deserializer() {
        return deserializer(new Deserializer());
    }

    public QuoteFieldsWithSymbol deserializeFrom(Deserializer deserializer) {
        // Decodes the span the deserializer points at, given by its _addr, _offset and _length.
        return deserializeFrom(deserializer._addr, deserializer._offset, deserializer._length);
    }

    public void clear() {
        init();
    }

    /**
     * The encoded form is the only form, so it is always up to date.
     */
    public void sync() {
    }

    public QuoteFieldsWithSymbol pojo(boolean onlyPojos) {
        return this;
    }

    public QuoteFieldsWithSymbol pojo() {
        return this;
    }

    public boolean hasDirtyPojo() {
        return false;
    }

    public int getSerializedLength() {
        // The serialized length is simply the encoded buffer's length, since the buffer is the
        // entity's only form.
        return getSerializedBufferLength();
    }

    /**
     * Writes this quote's fields through the serializer and ends it.
     */
    public int serialize(Serializer serializer) {
        // Copies the whole encoded buffer as raw bytes, from offset 0 for its full length, and
        // returns whatever done() yields.
        serializer.putRaw(getSerializedBuffer(), 0, getSerializedBufferLength());
        return serializer.done();
    }
}
