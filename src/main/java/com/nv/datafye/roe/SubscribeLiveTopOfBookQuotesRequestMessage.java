/*
 * Pooled subscribe request that adds only its type id and a pool; the market and symbols fields
 * come from QuotesRequest.
 */
package com.nv.datafye.roe;

import com.eaio.uuid.UUID;
import com.neeve.util.UtlPool;

/**
 * A request to stream the quotes of symbols.
 */
public final class SubscribeLiveTopOfBookQuotesRequestMessage extends QuotesRequest<SubscribeLiveTopOfBookQuotesRequestMessage> {
    /**
     * Each pooled instance is built with the UUID from its PoolArgument; create() draws from this
     * pool.
     */
    private static final UtlPool<SubscribeLiveTopOfBookQuotesRequestMessage> _entityPool = pool("SubscribeLiveTopOfBookQuotesRequestMessage", arg -> new SubscribeLiveTopOfBookQuotesRequestMessage(((PoolArgument)arg).created()));

    private SubscribeLiveTopOfBookQuotesRequestMessage(UUID id) {
        super(MessageFactory.ID_SubscribeLiveTopOfBookQuotesRequestMessage, id);
    }

    public static SubscribeLiveTopOfBookQuotesRequestMessage create() {
        return create(_entityPool);
    }
}
