/*
 * Pooled unsubscribe request that adds only its type id and a pool; the market and symbols fields
 * come from QuotesRequest.
 */
package com.nv.datafye.roe;

import com.eaio.uuid.UUID;
import com.neeve.util.UtlPool;

/**
 * A request to stop streaming the quotes of symbols, or of all with "*".
 */
public final class UnsubscribeLiveTopOfBookQuotesRequestMessage extends QuotesRequest<UnsubscribeLiveTopOfBookQuotesRequestMessage> {
    /**
     * Each pooled instance is built with the UUID from its PoolArgument; create() draws from this
     * pool.
     */
    private static final UtlPool<UnsubscribeLiveTopOfBookQuotesRequestMessage> _entityPool = pool("UnsubscribeLiveTopOfBookQuotesRequestMessage", arg -> new UnsubscribeLiveTopOfBookQuotesRequestMessage(((PoolArgument)arg).created()));

    private UnsubscribeLiveTopOfBookQuotesRequestMessage(UUID id) {
        super(MessageFactory.ID_UnsubscribeLiveTopOfBookQuotesRequestMessage, id);
    }

    public static UnsubscribeLiveTopOfBookQuotesRequestMessage create() {
        return create(_entityPool);
    }
}
