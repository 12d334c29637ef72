/*
 * Is a pooled reply that carries a status and a repeated list of nested quotes. Each quote is
 * appended as a length-prefixed copy of an encoded quote region.
 */
package com.nv.datafye.roe;

import com.eaio.uuid.UUID;
import com.neeve.util.UtlPool;

/**
 * The reply to a get: the stored quote of each known symbol asked for, or an error status.
 */
public final class GetLiveTopOfBookQuotesResponseMessage extends QuotesResponse<GetLiveTopOfBookQuotesResponseMessage> {
    /**
     * Quotes is a repeated nested field with id 2: each element is decoded with the quote's own
     * field table, so the JSON form shows a list of objects.
     */
    private static final Field[] FIELDS = {STATUS, new Field("quotes", 2, Kind.ENTITIES, (Object[])QuoteFieldsWithSymbol.FIELDS)};

    public static final class Serializer extends QuotesResponse.Serializer {
        /**
         * Adds one quote.
         */
        public Serializer quotes(QuoteFieldsWithSymbol.Deserializer val) {putBytes(2, val._addr, val._offset, val._length); return this;}
    }

    private static final UtlPool<GetLiveTopOfBookQuotesResponseMessage> _entityPool = pool("GetLiveTopOfBookQuotesResponseMessage", arg -> new GetLiveTopOfBookQuotesResponseMessage(((PoolArgument)arg).created()));

    private GetLiveTopOfBookQuotesResponseMessage(UUID id) {
        super(MessageFactory.ID_GetLiveTopOfBookQuotesResponseMessage, id);
    }

    public static GetLiveTopOfBookQuotesResponseMessage create() {
        return create(_entityPool);
    }

    @Override
    protected Field[] fields() {
        return FIELDS;
    }

    public Serializer serializer(int initialLength) {
        // initialLength only sizes the buffer up front; more quotes grow it.
        return serializer(new Serializer(), initialLength);
    }
}
