/*
 * Drives the quote connector end to end against a local FeedServer on a free port. connect()
 * starts the feed with the lines it will send and points the connector at it through system
 * properties. It then runs the connector with a callback that forwards each message to a
 * TestClient's engine and queues the message's symbol and tape. Tests read that queue with a
 * ten-second poll and check errors collected in a failure queue. After each test, stop() clears
 * the properties and stops the feed.
 */
package com.nv.datafye.polygon.quote;

import com.fasterxml.jackson.databind.JsonNode;
import com.neeve.sma.MessageView;
import com.neeve.sma.SmaPermanentException;
import com.neeve.sma.spi.connector.Connector;
import com.nv.datafye.polygon.quote.messages.PolygonQuoteMessage;
import com.nv.datafye.roe.GetLiveTopOfBookQuotesRequestMessage;
import com.nv.datafye.roe.Market;
import org.java_websocket.WebSocket;
import org.java_websocket.enums.Opcode;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import standin.FeedServer;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The feed connector against the feed stand-in on a free localhost port, bound to an engine hosting
 * Main through a callback that notes what the connector hands on.
 */
@Timeout(30)
class ConnectorTest {
    private static final String KEY = "test-key";
    /**
     * Static, so the count survives the new instance JUnit makes for each test, giving each engine
     * a distinct name such as connector-1 and then connector-2.
     */
    private static int _engines;

    private final BlockingQueue<String> _quotes = new LinkedBlockingQueue<String>();
    private final BlockingQueue<Throwable> _failures = new LinkedBlockingQueue<Throwable>();
    private FeedServer _feed;
    private TestClient _client;
    private com.nv.datafye.polygon.quote.connector.Main _connector;

    /**
     * Builds one quote event with bid size 3 and ask size 4; tape fills z, so quote("AAPL", 3)
     * arrives as AAPL Nasdaq in these tests.
     */
    private static String quote(String symbol, int tape) {
        return "{\"ev\":\"Q\",\"sym\":\"" + symbol + "\",\"bx\":11,\"bp\":189.5,\"bs\":3,\"ax\":12,\"ap\":189.52,\"as\":4,\"t\":1700000000000,\"q\":1,\"z\":" + tape + ",\"c\":0,\"i\":[604]}";
    }

    private void connect(String... lines) throws Exception {
        // Port 0 lets the system pick a free port; awaitStart's result is used as the port in the
        // URL below.
        _feed = new FeedServer(0, KEY, List.of(lines), 0);
        _feed.start();
        System.setProperty("datafye.polygon.apikey", KEY);
        System.setProperty("datafye.polygon.url", "ws://localhost:" + _feed.awaitStart());
        _client = new TestClient("connector-" + ++_engines);
        final Connector.BindingCallback engine = _client.engine;
        _connector = new com.nv.datafye.polygon.quote.connector.Main();
        _connector.open(new Properties());
        _connector.run(new Connector.BindingCallback() {
            @Override
            public void processInbound(MessageView message, int flags, long originTs, long preWireTs, long postWireTs, long preDeserializeTs, Object attachment) {
                // Symbol and tape are read before the hand-off and queued after it, so a test that
                // sees a quote knows the engine has already been given it.
                final String quote = ((PolygonQuoteMessage)message).getSymbol() + " " + ((PolygonQuoteMessage)message).getTape();
                engine.processInbound(message, flags, originTs, preWireTs, postWireTs, preDeserializeTs, attachment);
                _quotes.add(quote);
            }

            @Override
            public void fail(Throwable error) {
                _failures.add(error);
            }
        });
    }

    private String nextQuote() throws InterruptedException {
        // Returns null after ten seconds, so a missing quote fails the assertEquals instead of
        // hanging.
        return _quotes.poll(10, TimeUnit.SECONDS);
    }

    @AfterEach
    void stop() throws Exception {
        System.clearProperty("datafye.polygon.apikey");
        System.clearProperty("datafye.polygon.url");
        if (_feed != null) _feed.stop();
    }

    @Test
    void quotesFromTheFeedReachTheService() throws Exception {
        connect("[" + quote("AAPL", 3) + ",{\"ev\":\"status\",\"status\":\"info\",\"message\":\"between quotes\"},{\"ev\":\"T\",\"sym\":\"AAPL\",\"p\":189.51,\"c\":[12,37]}," + quote("MSFT", 1) + "]");
        assertEquals("AAPL Nasdaq", nextQuote());
        assertEquals("MSFT NYSE", nextQuote());
        final JsonNode quotes = TestClient.json(_client.getLiveTopOfBookQuotes(TestClient.request(GetLiveTopOfBookQuotesRequestMessage.create(), Market.SIP, "AAPL", "MSFT"))).get("quotes");
        assertEquals(2, quotes.size());
        assertEquals("AAPL", quotes.get(0).get("symbol").asText());
        // The feed sent bs 3 and as 4, while the service reports 300 and 400.
        assertEquals(300, quotes.get(0).get("bidSize").asInt());
        assertEquals(400, quotes.get(0).get("askSize").asInt());
        assertEquals(189.5, quotes.get(0).get("bidPrice").asDouble());
        assertEquals(1700000000000L, quotes.get(0).get("exchangeTimestamp").asLong());
        // The status and trade events between the quotes produced neither a quote nor a failure.
        assertTrue(_quotes.isEmpty());
        assertTrue(_failures.isEmpty());

        _connector.close();
        // Waits up to 100 × 50 ms = 5 s for the feed to see the connection drop after close.
        for (int i = 0; i < 100 && !_feed.getConnections().isEmpty(); i++) Thread.sleep(50);
        assertTrue(_feed.getConnections().isEmpty());
    }

    @Test
    void openingWithoutAnApiKeyFails() {
        // Passes only because stop() cleared the api key property set by earlier tests.
        assertThrows(SmaPermanentException.class, () -> new com.nv.datafye.polygon.quote.connector.Main().open(new Properties()));
    }

    @Test
    void badMessagesFailAndLaterMessagesStillArrive() throws Exception {
        // Three messages: one with tape 9, one without the enclosing '[', then a valid MSFT quote
        // on tape 2.
        connect("[" + quote("AAPL", 9) + "]", quote("IBM", 3), "[" + quote("MSFT", 2) + "]");
        assertEquals("MSFT AMEX", nextQuote());
        // Polled without waiting; this expects both failures, in message order, to be recorded
        // before MSFT's quote.
        assertEquals("unknown tape ID '9'", _failures.poll().getMessage());
        assertEquals("polygon message did not start with SOM '['", _failures.poll().getMessage());
        assertTrue(_quotes.isEmpty());
    }

    @Test
    void aMessageInTwoFragmentsIsJoined() throws Exception {
        connect("[" + quote("AAPL", 3) + "]");
        assertEquals("AAPL Nasdaq", nextQuote());
        final WebSocket connection = _feed.getConnections().iterator().next();
        final String message = "[" + quote("MSFT", 3) + "]";
        // Splits the message after 30 ASCII characters into a non-final and a final fragment,
        // which the connector must join before it can parse the quote.
        connection.sendFragmentedFrame(Opcode.TEXT, ByteBuffer.wrap(message.substring(0, 30).getBytes(StandardCharsets.US_ASCII)), false);
        connection.sendFragmentedFrame(Opcode.TEXT, ByteBuffer.wrap(message.substring(30).getBytes(StandardCharsets.US_ASCII)), true);
        assertEquals("MSFT Nasdaq", nextQuote());
        assertTrue(_failures.isEmpty());
    }
}
