/*
 * Is a pooled request message asking for stored quotes. It adds only its type id and pooled
 * creation to the shared request base.
 */
package com.nv.datafye.roe;

import com.eaio.uuid.UUID;
import com.neeve.util.UtlPool;

/**
 * A request for the stored quotes of symbols.
 */
public final class GetLiveTopOfBookQuotesRequestMessage extends QuotesRequest<GetLiveTopOfBookQuotesRequestMessage> {
    private static final UtlPool<GetLiveTopOfBookQuotesRequestMessage> _entityPool = pool("GetLiveTopOfBookQuotesRequestMessage", arg -> new GetLiveTopOfBookQuotesRequestMessage(((PoolArgument)arg).created()));

    private GetLiveTopOfBookQuotesRequestMessage(UUID id) {
        super(MessageFactory.ID_GetLiveTopOfBookQuotesRequestMessage, id);
    }

    public static GetLiveTopOfBookQuotesRequestMessage create() {
        // A recycled instance is revived from the pool, so no constructor runs on reuse.
        return create(_entityPool);
    }
}
