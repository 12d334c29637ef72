/*
 * Runs Main in an engine of its own for each test and drives it the way outside callers do. Quotes
 * are queued on the engine as a connector hands them over. Get, subscribe and unsubscribe requests
 * go through TestClient and wait for their replies, and published quote data is read from the
 * shared STREAM queue. Each test checks the replies, the published symbols, or both.
 */
package com.nv.datafye.polygon.quote;

import com.fasterxml.jackson.databind.JsonNode;
import com.nv.datafye.polygon.quote.messages.PolygonQuoteMessage;
import com.nv.datafye.roe.GetLiveTopOfBookQuotesRequestMessage;
import com.nv.datafye.roe.GetLiveTopOfBookQuotesResponseMessage;
import com.nv.datafye.roe.Market;
import com.nv.datafye.roe.SubscribeLiveTopOfBookQuotesRequestMessage;
import com.nv.datafye.roe.Tape;
import com.nv.datafye.roe.UnsubscribeLiveTopOfBookQuotesRequestMessage;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInfo;
import org.junit.jupiter.api.Timeout;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Main as the engine hosts it, driven through the client base: each test has its own engine.
 */
@Timeout(20)
class ServiceTest {
    private TestClient client;

    @BeforeEach
    void start(TestInfo test) {
        // The channel carries the test's display name, so each test's requests reach only the
        // engine created for that test.
        client = new TestClient("service-" + test.getDisplayName());
        // STREAM is static and fed by every engine, so it is emptied before each test.
        TestClient.STREAM.clear();
    }

    /**
     * Hands a quote to the engine as the connector does.
     */
    private void quote(String symbol, double bidPrice) {
        final PolygonQuoteMessage message = PolygonQuoteMessage.create();
        message.serializer(64).symbol(symbol).bidExchangeID(11).bidPrice(bidPrice).bidSize(300).askExchangeID(12)
            .askPrice(bidPrice + 0.02).askSize(400).exchangeTimestamp(1700000000000L).sequenceNumber(9).tape(Tape.Nasdaq).done();
        // sipTimestamp is set through its setter after the serializer is done, and the gets expect
        // 1700000000001 back.
        message.setSipTimestamp(1700000000001L);
        // Queues the quote on the engine's single thread behind any earlier messages. The engine
        // does not use the zero timestamps or the null attachment.
        client.engine.processInbound(message, 0, 0, 0, 0, 0, null);
    }

    private JsonNode get(Market market, String... symbols) {
        return TestClient.json(client.getLiveTopOfBookQuotes(TestClient.request(GetLiveTopOfBookQuotesRequestMessage.create(), market, symbols)));
    }

    private JsonNode subscribe(Market market, String... symbols) {
        return TestClient.json(client.subscribeLiveTopOfBookQuotes(TestClient.request(SubscribeLiveTopOfBookQuotesRequestMessage.create(), market, symbols)));
    }

    private JsonNode unsubscribe(Market market, String... symbols) {
        return TestClient.json(client.unsubscribeLiveTopOfBookQuotes(TestClient.request(UnsubscribeLiveTopOfBookQuotesRequestMessage.create(), market, symbols)));
    }

    /**
     * Symbols of what was published so far; a get first makes sure the engine handled every quote.
     */
    private String published() {
        get(Market.SIP);
        final StringBuilder symbols = new StringBuilder();
        // poll never blocks, so the loop drains only what is already queued. Every publication
        // must carry market SIP, and the result is "" when nothing was published.
        for (JsonNode message; (message = TestClient.STREAM.poll()) != null; ) {
            assertEquals("SIP", message.get("market").asText());
            symbols.append(message.get("symbol").asText()).append(' ');
        }
        return symbols.toString().trim();
    }

    @Test
    void getBeforeAnyQuoteRepliesWithNoQuotes() {
        final JsonNode reply = get(Market.SIP, "AAPL");
        // No quote has arrived, so the reply has no quotes, and since there is no error it has no
        // status either.
        assertNull(reply.get("quotes"));
        assertNull(reply.get("status"));
    }

    @Test
    void getRepliesWithTheLatestQuoteOfEachKnownSymbol() {
        quote("AAPL", 189.5);
        quote("AAPL", 189.75);
        // Only AAPL's latest quote comes back, and IBM, which has none, is left out. The ask of
        // 189.77 is 189.75 plus the 0.02 that quote adds.
        final JsonNode quotes = get(Market.SIP, "AAPL", "IBM").get("quotes");
        assertEquals(1, quotes.size());
        final JsonNode quote = quotes.get(0);
        assertEquals("AAPL", quote.get("symbol").asText());
        assertEquals(11, quote.get("bidExchangeID").asInt());
        assertEquals(189.75, quote.get("bidPrice").asDouble());
        assertEquals(300, quote.get("bidSize").asInt());
        assertEquals(12, quote.get("askExchangeID").asInt());
        assertEquals(189.77, quote.get("askPrice").asDouble());
        assertEquals(400, quote.get("askSize").asInt());
        assertEquals(1700000000001L, quote.get("sipTimestamp").asLong());
        assertEquals(1700000000000L, quote.get("exchangeTimestamp").asLong());
    }

    @Test
    void requestsWithoutAMarketGetAnErrorStatus() {
        quote("AAPL", 189.5);
        final String status = "market needs to be specified";
        // A null market makes TestClient.request leave the field out. All three request kinds then
        // answer with the same status.
        final JsonNode get = get(null, "AAPL");
        assertEquals(status, get.get("status").asText());
        assertNull(get.get("quotes"));
        assertEquals(status, subscribe(null, "AAPL").get("status").asText());
        quote("AAPL", 189.6);
        // The rejected subscribe registered nothing, so the later AAPL quote is not published.
        assertEquals("", published());
        assertEquals(status, unsubscribe(null, "AAPL").get("status").asText());
    }

    @Test
    void onlySubscribedSymbolsArePublishedUntilUnsubscribed() {
        assertNull(subscribe(Market.SIP, "AAPL").get("status"));
        quote("MSFT", 370.1);
        quote("AAPL", 189.5);
        assertEquals("AAPL", published());
        // Unsubscribing IBM, which was never subscribed, still gets no error status.
        assertNull(unsubscribe(Market.SIP, "AAPL", "IBM").get("status"));
        quote("AAPL", 189.6);
        assertEquals("", published());
    }

    @Test
    void unsubscribingTheWildcardEndsEverySubscription() {
        subscribe(Market.SIP, "AAPL", "MSFT");
        quote("MSFT", 370.1);
        assertEquals("MSFT", published());
        // The wildcard removes the AAPL and MSFT subscriptions at once.
        unsubscribe(Market.SIP, "*");
        quote("AAPL", 189.5);
        quote("MSFT", 370.2);
        assertEquals("", published());
    }

    @Test
    void asyncReplyIsMatchedByItsCorrelationId() {
        quote("AAPL", 189.5);
        quote("MSFT", 370.1);
        // The async request is sent from the client's sender thread while the get below runs, so
        // two replies are outstanding and each is matched by its own correlation id.
        final long correlationId = client.getLiveTopOfBookQuotesAsync(TestClient.request(GetLiveTopOfBookQuotesRequestMessage.create(), Market.SIP, "MSFT"));
        assertEquals("AAPL", get(Market.SIP, "AAPL").at("/quotes/0/symbol").asText());
        final GetLiveTopOfBookQuotesResponseMessage reply = (GetLiveTopOfBookQuotesResponseMessage)client.response(correlationId);
        assertEquals("MSFT", TestClient.json(reply).at("/quotes/0/symbol").asText());
    }
}
