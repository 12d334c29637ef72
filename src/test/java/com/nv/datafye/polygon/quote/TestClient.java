/*
 * Connects a test to an engine that hosts a new Main on the given channel. The channel also serves
 * as the session id, so replies return on "test/" plus the channel. A static block runs once per
 * JVM: it registers the quote message factory and decodes every stream-channel publication into
 * JSON on STREAM.
 */
package com.nv.datafye.polygon.quote;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.neeve.aep.AepEngine;
import com.neeve.rog.IRogJsonizable;
import com.neeve.sma.MessageBus;
import com.neeve.sma.MessageView;
import com.neeve.sma.MessageViewFactoryRegistry;
import com.nv.datafye.roe.LiveTopOfBookQuoteDataMessage;
import com.nv.datafye.roe.Market;
import com.nv.datafye.roe.QuotesRequest;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * A client of a Main hosted in its own engine, on a channel of its own, with what is published on
 * the stream channel collected as JSON.
 */
final class TestClient extends AbstractClient {
    static final ObjectMapper JSON = new ObjectMapper();
    static final BlockingQueue<JsonNode> STREAM = new LinkedBlockingQueue<JsonNode>();
    static {
        MessageViewFactoryRegistry.getInstance().registerMessageViewFactory(new com.nv.datafye.polygon.quote.messages.MessageFactory());
        MessageBus.subscribe("datafye-polygon-quote-stream", envelope -> STREAM.add(json((LiveTopOfBookQuoteDataMessage)envelope.decode())));
    }

    final AepEngine engine;

    TestClient(String channel) {
        super(channel, "test", channel);
        engine = new AepEngine(new Main(), channel);
    }

    static JsonNode json(IRogJsonizable message) {
        try {
            return JSON.readTree(message.toJsonString());
        }
        catch (Exception e) {
            // If the JSON can't be parsed, the calling test fails with an assertion error.
            throw new AssertionError(e);
        }
    }

    static <T extends QuotesRequest<T>> T request(T request, Market market, String... symbols) {
        final QuotesRequest.Serializer serializer = request.serializer();
        // Leaving the market out when it is null lets tests send requests without one. Symbols go
        // in the given order, and done finishes the request before it is returned.
        if (market != null) serializer.market(market);
        for (String symbol : symbols) serializer.symbols(symbol);
        serializer.done();
        return request;
    }

    MessageView response(long correlationId) {
        // Waits up to 5000 ms and returns null on a time-out. Each correlation id can be waited on
        // only once.
        return waitForResponse(correlationId, 5000);
    }
}
