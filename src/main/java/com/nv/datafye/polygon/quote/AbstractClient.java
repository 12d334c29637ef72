/*
 * Adds typed blocking and asynchronous request calls for getting, subscribing to and unsubscribing
 * from live top-of-book quotes on top of the platform's com.neeve.client.AbstractClient. Each
 * operation comes in three forms. One takes an explicit timeout. One uses the inherited
 * getResponseTimeout(). One only sends and returns the correlation id. The blocking forms call
 * sendRequest with false and then wait on that correlation id. The async forms call sendRequest
 * with true and leave the response to the caller. Both constructors register this package's
 * MessageFactory with the global view-factory registry before any request is sent.
 */
package com.nv.datafye.polygon.quote;

import com.neeve.sma.MessageViewFactoryRegistry;
import com.nv.datafye.roe.GetLiveTopOfBookQuotesRequestMessage;
import com.nv.datafye.roe.GetLiveTopOfBookQuotesResponseMessage;
import com.nv.datafye.roe.MessageFactory;
import com.nv.datafye.roe.SubscribeLiveTopOfBookQuotesRequestMessage;
import com.nv.datafye.roe.SubscribeLiveTopOfBookQuotesResponseMessage;
import com.nv.datafye.roe.UnsubscribeLiveTopOfBookQuotesRequestMessage;
import com.nv.datafye.roe.UnsubscribeLiveTopOfBookQuotesResponseMessage;

public abstract class AbstractClient extends com.neeve.client.AbstractClient {
    protected AbstractClient(String receiveChannel, String clientName, String sessionId) {
        super(receiveChannel, clientName, sessionId);
        MessageViewFactoryRegistry.getInstance().registerMessageViewFactory(new MessageFactory());
    }

    /**
     * Same as the String constructor; the numeric session id is turned into its decimal text, so
     * 42 becomes "42".
     */
    protected AbstractClient(String receiveChannel, String clientName, int sessionId) {
        super(receiveChannel, clientName, String.valueOf(sessionId));
        MessageViewFactoryRegistry.getInstance().registerMessageViewFactory(new MessageFactory());
    }


	public GetLiveTopOfBookQuotesResponseMessage getLiveTopOfBookQuotes(GetLiveTopOfBookQuotesRequestMessage request, int timeoutInMillis) {
	    // The cast assumes the reply to this correlation id is a
	    // GetLiveTopOfBookQuotesResponseMessage; any other reply type throws ClassCastException
	    // here.
	    final long correlationId = sendRequest(request, false);
        return (GetLiveTopOfBookQuotesResponseMessage) waitForResponse(correlationId, timeoutInMillis);
	}

	public GetLiveTopOfBookQuotesResponseMessage getLiveTopOfBookQuotes(GetLiveTopOfBookQuotesRequestMessage request) {
	    return getLiveTopOfBookQuotes(request, getResponseTimeout());
	}

	/**
	 * Returns at once with the correlation id; nothing in this class waits for or collects the
	 * response.
	 */
	public long getLiveTopOfBookQuotesAsync(GetLiveTopOfBookQuotesRequestMessage request) {
	    return sendRequest(request, true);
	}

	public SubscribeLiveTopOfBookQuotesResponseMessage subscribeLiveTopOfBookQuotes(SubscribeLiveTopOfBookQuotesRequestMessage request, int timeoutInMillis) {
	    final long correlationId = sendRequest(request, false);
        return (SubscribeLiveTopOfBookQuotesResponseMessage) waitForResponse(correlationId, timeoutInMillis);
	}

	public SubscribeLiveTopOfBookQuotesResponseMessage subscribeLiveTopOfBookQuotes(SubscribeLiveTopOfBookQuotesRequestMessage request) {
	    return subscribeLiveTopOfBookQuotes(request, getResponseTimeout());
	}

	public long subscribeLiveTopOfBookQuotesAsync(SubscribeLiveTopOfBookQuotesRequestMessage request) {
	    return sendRequest(request, true);
	}

	public UnsubscribeLiveTopOfBookQuotesResponseMessage unsubscribeLiveTopOfBookQuotes(UnsubscribeLiveTopOfBookQuotesRequestMessage request, int timeoutInMillis) {
	    final long correlationId = sendRequest(request, false);
        return (UnsubscribeLiveTopOfBookQuotesResponseMessage) waitForResponse(correlationId, timeoutInMillis);
	}

	public UnsubscribeLiveTopOfBookQuotesResponseMessage unsubscribeLiveTopOfBookQuotes(UnsubscribeLiveTopOfBookQuotesRequestMessage request) {
	    return unsubscribeLiveTopOfBookQuotes(request, getResponseTimeout());
	}

	public long unsubscribeLiveTopOfBookQuotesAsync(UnsubscribeLiveTopOfBookQuotesRequestMessage request) {
	    return sendRequest(request, true);
	}
}
