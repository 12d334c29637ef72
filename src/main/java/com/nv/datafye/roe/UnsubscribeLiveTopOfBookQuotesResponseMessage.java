/*
 * Pooled unsubscribe response that adds only its type id and a pool; the status field comes from
 * QuotesResponse.
 */
package com.nv.datafye.roe;

import com.eaio.uuid.UUID;
import com.neeve.util.UtlPool;

/**
 * The reply to an unsubscribe: an error status, or none.
 */
public final class UnsubscribeLiveTopOfBookQuotesResponseMessage extends QuotesResponse<UnsubscribeLiveTopOfBookQuotesResponseMessage> {
    /**
     * Each pooled instance is built with the UUID from its PoolArgument; create() draws from this
     * pool.
     */
    private static final UtlPool<UnsubscribeLiveTopOfBookQuotesResponseMessage> _entityPool = pool("UnsubscribeLiveTopOfBookQuotesResponseMessage", arg -> new UnsubscribeLiveTopOfBookQuotesResponseMessage(((PoolArgument)arg).created()));

    private UnsubscribeLiveTopOfBookQuotesResponseMessage(UUID id) {
        super(MessageFactory.ID_UnsubscribeLiveTopOfBookQuotesResponseMessage, id);
    }

    public static UnsubscribeLiveTopOfBookQuotesResponseMessage create() {
        return create(_entityPool);
    }
}
