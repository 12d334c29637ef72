/*
 * Is a pooled stream message carrying a quote's fields plus its market. Its field table and
 * serializer extend those of the quote entity with one enum field.
 */
package com.nv.datafye.roe;

import com.eaio.uuid.UUID;
import com.neeve.rog.IRogMessage;
import com.neeve.util.UtlPool;

import java.util.Arrays;

/**
 * The stream message for a subscribed symbol's new quote: the quote's fields and its market.
 */
public final class LiveTopOfBookQuoteDataMessage extends QuarkEntity<LiveTopOfBookQuoteDataMessage> implements IRogMessage {
    /**
     * The table is the quote's fields plus one slot, which the static block fills with market.
     */
    private static final Field[] FIELDS = Arrays.copyOf(QuoteFieldsWithSymbol.FIELDS, QuoteFieldsWithSymbol.FIELDS.length + 1);
    static {
        // Market uses id 10; the serializer writes the same id, so the two must change together.
        FIELDS[FIELDS.length - 1] = new Field("market", 10, Kind.ENUM, (Object[])Market.values());
    }

    public static final class Serializer extends QuoteFieldsWithSymbol.Serializer {
        /**
         * Stored as a single ordinal byte; a null market writes nothing.
         */
        public Serializer market(Market val) {putEnum(10, val); return this;}
    }

    private static final UtlPool<LiveTopOfBookQuoteDataMessage> _entityPool = pool("LiveTopOfBookQuoteDataMessage", arg -> new LiveTopOfBookQuoteDataMessage(((PoolArgument)arg).created()));

    private LiveTopOfBookQuoteDataMessage(UUID id) {
        super(MessageFactory.VFID, MessageFactory.VFID, MessageFactory.ID_LiveTopOfBookQuoteDataMessage, id);
    }

    public static LiveTopOfBookQuoteDataMessage create() {
        return create(_entityPool);
    }

    @Override
    protected Field[] fields() {
        return FIELDS;
    }

    public Serializer serializer() {
        // Starts with 128 bytes; the buffer grows if the fields need more.
        return serializer(new Serializer(), 128);
    }
}
