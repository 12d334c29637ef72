/*
 * Pooled subscribe response that adds only its type id and a pool; the status field comes from
 * QuotesResponse.
 */
package com.nv.datafye.roe;

import com.eaio.uuid.UUID;
import com.neeve.util.UtlPool;

/**
 * The reply to a subscribe: an error status, or none.
 */
public final class SubscribeLiveTopOfBookQuotesResponseMessage extends QuotesResponse<SubscribeLiveTopOfBookQuotesResponseMessage> {
    /**
     * Each pooled instance is built with the UUID from its PoolArgument; create() draws from this
     * pool.
     */
    private static final UtlPool<SubscribeLiveTopOfBookQuotesResponseMessage> _entityPool = pool("SubscribeLiveTopOfBookQuotesResponseMessage", arg -> new SubscribeLiveTopOfBookQuotesResponseMessage(((PoolArgument)arg).created()));

    private SubscribeLiveTopOfBookQuotesResponseMessage(UUID id) {
        super(MessageFactory.ID_SubscribeLiveTopOfBookQuotesResponseMessage, id);
    }

    public static SubscribeLiveTopOfBookQuotesResponseMessage create() {
        return create(_entityPool);
    }
}
