/*
 * Shared base for quote requests, with two fields: market, an enum at id 1, and symbols, a
 * repeated string at id 2. The Serializer writes them, and getMarket and getSymbolsIterator read
 * them back from the encoded form. Subclasses supply only their message type and pool.
 */
package com.nv.datafye.roe;

import com.eaio.uuid.UUID;
import com.neeve.lang.XStringIterator;
import com.neeve.rog.IRogMessage;

/**
 * Base of the get, subscribe and unsubscribe requests: a market and the symbols asked for.
 */
public abstract class QuotesRequest<T extends QuotesRequest<T>> extends QuarkEntity<T> implements IRogMessage {
    /**
     * The market is stored against Market.values(), the same array getMarket decodes with.
     */
    private static final Field[] FIELDS = {new Field("market", 1, Kind.ENUM, (Object[])Market.values()), new Field("symbols", 2, Kind.STRINGS)};

    public static final class Serializer extends Writer<Serializer> {
        public Serializer market(Market val) {putEnum(1, val); return this;}

        /**
         * Adds one symbol.
         */
        public Serializer symbols(String val) {putString(2, val); return this;}
    }

    QuotesRequest(short type, UUID id) {
        super(MessageFactory.VFID, MessageFactory.VFID, type, id);
    }

    @Override
    protected final Field[] fields() {
        return FIELDS;
    }

    public final Serializer serializer() {
        return serializer(new Serializer(), 64);
    }

    public final Market getMarket() {
        // Decodes field 1 using Market.values(), matching how FIELDS declares it.
        return getEnum(1, Market.values());
    }

    public final XStringIterator getSymbolsIterator() {
        return getStringsIterator(2);
    }
}
