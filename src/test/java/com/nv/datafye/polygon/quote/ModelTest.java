/*
 * Exercises the model and message types without an engine: lookups in the repository's
 * symbol-keyed maps, rebuilding entities and messages from their serialized bytes through
 * StateFactory and both MessageFactory classes, JSON reading and writing, and pooled disposal. The
 * tests share three helpers: xstring makes a fresh lookup key, bytes copies a serialized packet
 * body onto the heap, and store puts a fully filled SymbolTopOfBook into a repository.
 */
package com.nv.datafye.polygon.quote;

import com.eaio.uuid.UUID;
import com.fasterxml.jackson.databind.JsonNode;
import com.neeve.io.IOBuffer;
import com.neeve.io.IOElasticBuffer;
import com.neeve.lang.XIntIndexedList;
import com.neeve.lang.XString;
import com.neeve.lang.XStringDeserializer;
import com.neeve.lang.XStringIterator;
import com.neeve.ods.IStoreObject;
import com.neeve.pkt.PktPacket;
import com.nv.datafye.polygon.quote.messages.MessageFactory;
import com.nv.datafye.polygon.quote.messages.PolygonQuoteMessage;
import com.nv.datafye.polygon.quote.state.Repository;
import com.nv.datafye.polygon.quote.state.StateFactory;
import com.nv.datafye.polygon.quote.state.SymbolTopOfBook;
import com.nv.datafye.polygon.quote.state.SymbolTopOfBookSubscribers;
import com.nv.datafye.roe.Market;
import com.nv.datafye.roe.QuoteFieldsWithSymbol;
import com.nv.datafye.roe.SubscribeLiveTopOfBookQuotesRequestMessage;
import com.nv.datafye.roe.Tape;
import org.junit.jupiter.api.Test;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import static org.junit.jupiter.api.Assertions.*;

class ModelTest {
    /**
     * Makes a new XString on each call, so a lookup made with it finds entries by the key's value,
     * not by the object used to store them.
     */
    private static XString xstring(String val) {
        final XString x = XString.create();
        x.setFrom(val);
        return x;
    }

    /**
     * Copies the body out of native memory, from the body's offset and for its length, into the
     * heap array that the wrap calls below take.
     */
    private static byte[] bytes(PktPacket packet) {
        final IOElasticBuffer body = packet.getBody().getBuffer();
        final byte[] bytes = new byte[body.getLength()];
        IOBuffer.getTo(body.getBackingBufferUnsafe().getNativeAddress(), body.getOffset(), bytes, 0, bytes.length);
        return bytes;
    }

    /**
     * Stores a quote for the symbol in the repository as Main.onQuote does, under a scratch key.
     */
    private static SymbolTopOfBook store(Repository repository, XString scratch, String symbol, double bidPrice) {
        // The caller's scratch key is used for the put, and the first test later changes it while
        // still expecting the entry under the symbol it held at put time.
        scratch.setFrom(symbol);
        final SymbolTopOfBook entry = SymbolTopOfBook.create();
        repository.getTopOfBook().put(scratch, entry);
        // The quote is attached, taken back so it can be filled through its serializer, then
        // cleared and attached again, so the entry ends up holding the filled instance.
        entry.setQuote(QuoteFieldsWithSymbol.create());
        final QuoteFieldsWithSymbol quote = entry.takeQuote();
        // The symbol is written as ASCII into a native buffer of exactly its length, so the
        // deserializer reads it from offset 0 for that many bytes.
        final IOBuffer text = IOBuffer.create(symbol.length());
        IOBuffer.putASCIICharSequence(text.getNativeAddress(), 0, symbol);
        // The ask price is the bid plus 0.02, so a bid of 189.5 gives the 189.52 that the first
        // test checks.
        quote.serializer().symbol(XStringDeserializer.create().init(text.getNativeAddress(), 0, symbol.length()))
            .bidExchangeID(11).bidPrice(bidPrice).bidSize(300).askExchangeID(12).askPrice(bidPrice + 0.02).askSize(400)
            .sipTimestamp(1700000000001L).exchangeTimestamp(1700000000000L).done();
        entry.clearQuote();
        entry.setQuote(quote);
        return entry;
    }

    @Test
    void quoteStoredUnderAScratchKeyIsFoundAgainBySymbol() throws Exception {
        final Repository repository = Repository.create();
        final XString scratch = XString.create(16);
        final SymbolTopOfBook entry = store(repository, scratch, "AAPL", 189.5);
        // Reusing the scratch key for another symbol must neither move nor rename the stored AAPL
        // entry.
        scratch.setFrom("MSFT");

        assertNull(repository.getTopOfBook().get(scratch));
        final SymbolTopOfBook found = repository.getTopOfBook().get(xstring("AAPL"));
        assertSame(entry, found);
        // store never sets a symbol on the entry itself, yet the entry reports AAPL here and at
        // the top of its JSON.
        assertEquals("AAPL", found.getSymbolUnsafe().getValue());
        final JsonNode json = TestClient.JSON.readTree(found.toJsonString());
        assertEquals("AAPL", json.get("symbol").asText());
        final JsonNode quote = json.get("quote");
        assertEquals("AAPL", quote.get("symbol").asText());
        assertEquals(11, quote.get("bidExchangeID").asInt());
        assertEquals(189.5, quote.get("bidPrice").asDouble());
        assertEquals(300, quote.get("bidSize").asInt());
        assertEquals(12, quote.get("askExchangeID").asInt());
        assertEquals(189.52, quote.get("askPrice").asDouble());
        assertEquals(400, quote.get("askSize").asInt());
        assertEquals(1700000000001L, quote.get("sipTimestamp").asLong());
        assertEquals(1700000000000L, quote.get("exchangeTimestamp").asLong());
    }

    @Test
    void stateFactoryRebuildsEntitiesByTypeIdFromTheirPackets() {
        final StateFactory factory = new StateFactory();
        final SymbolTopOfBook entry = store(Repository.create(), XString.create(), "AAPL", 189.5);
        // The factory picks the entity class by type id and rebuilds it from the Quark-encoded
        // packet, giving a separate object with identical JSON.
        final SymbolTopOfBook entryCopy = (SymbolTopOfBook)factory.create(StateFactory.ID_SymbolTopOfBook, new UUID(), IStoreObject.EncodingType.Quark, entry.serialize());
        assertNotSame(entry, entryCopy);
        assertEquals(entry.toJsonString(), entryCopy.toJsonString());
        // an unknown field 3 holding an 8-byte value (wire type 4) ahead of the entry's own fields
        final byte[] known = entry.serializeToByteArray();
        // The prefix takes 10 bytes: a 2-byte header of 3 << 3 | 4 = 28 and the 8-byte long.
        // Deserializing has to skip it and give the entry's JSON.
        final ByteBuffer newer = ByteBuffer.allocate(10 + known.length).order(ByteOrder.nativeOrder()).putShort((short)(3 << 3 | 4)).putLong(1000).put(known);
        assertEquals(entry.toJsonString(), SymbolTopOfBook.create().deserializeFromByteArray(newer.array()).toJsonString());

        final SymbolTopOfBookSubscribers subscribers = SymbolTopOfBookSubscribers.create();
        subscribers.setSymbol("MSFT");
        final SymbolTopOfBookSubscribers subscribersCopy = (SymbolTopOfBookSubscribers)factory.create(StateFactory.ID_SymbolTopOfBookSubscribers, new UUID(), IStoreObject.EncodingType.Quark, subscribers.serialize());
        assertEquals("MSFT", subscribersCopy.getSymbol());

        // The factory knows no entity under type id 42, so create throws.
        assertThrows(RuntimeException.class, () -> factory.create((short)42, new UUID(), IStoreObject.EncodingType.Quark, subscribers.serialize()));
    }

    @Test
    void repositoryRebuildsBothMapsKeyedBySymbol() {
        final Repository repository = Repository.create();
        store(repository, XString.create(), "AAPL", 189.5);
        store(repository, XString.create(), "MSFT", 370.1);
        repository.getTopOfBookSubscribers().put(xstring("MSFT"), SymbolTopOfBookSubscribers.create());

        // The whole repository is rebuilt from one packet, with both of its maps and every entry
        // in them.
        final Repository copy = (Repository)new StateFactory().create(StateFactory.ID_Repository, new UUID(), IStoreObject.EncodingType.Quark, repository.serialize());
        assertEquals(2, copy.getTopOfBook().values().size());
        assertEquals(370.1, copy.getTopOfBook().get(xstring("MSFT")).getQuote().getJsonFields().get("bidPrice"));
        assertEquals("AAPL", copy.getTopOfBook().get(xstring("AAPL")).getSymbol());
        assertEquals("MSFT", copy.getTopOfBookSubscribers().get(xstring("MSFT")).getSymbol());
        // The two maps are separate, because AAPL has a top of book but was never added to the
        // subscribers map.
        assertNull(copy.getTopOfBookSubscribers().get(xstring("AAPL")));
    }

    @Test
    void messageFactoriesDecodeMessagesFromTheirBytesAndRejectUnknownTypes() {
        final PolygonQuoteMessage quote = PolygonQuoteMessage.create();
        final XIntIndexedList indicators = XIntIndexedList.newInstance();
        indicators.add(604);
        // The ask fields are never set, which is why hasAskPrice is false after decoding. The
        // single indicator checks that a repeated int field survives the round trip.
        quote.serializer(16).symbol("AAPL").bidPrice(189.5).bidSize(300).exchangeTimestamp(1700000000000L).tape(Tape.Nasdaq).indicators(indicators.iterator()).done();
        final byte[] quoteBytes = bytes(quote.serialize());
        final MessageFactory messages = new MessageFactory();
        final PolygonQuoteMessage decoded = (PolygonQuoteMessage)messages.wrap(MessageFactory.ID_PolygonQuoteMessage, 6, quoteBytes);
        assertEquals("AAPL", decoded.getSymbol());
        assertEquals(189.5, decoded.getBidPrice());
        assertEquals(300, decoded.getBidSize());
        assertEquals(Tape.Nasdaq, decoded.getTape());
        assertArrayEquals(new int[] {604}, decoded.getIndicators());
        assertFalse(decoded.hasAskPrice());

        final SubscribeLiveTopOfBookQuotesRequestMessage request = TestClient.request(SubscribeLiveTopOfBookQuotesRequestMessage.create(), Market.SIP, "AAPL", "MSFT");
        final byte[] requestBytes = bytes(request.serialize());
        final com.nv.datafye.roe.MessageFactory roe = new com.nv.datafye.roe.MessageFactory();
        final SubscribeLiveTopOfBookQuotesRequestMessage decodedRequest = (SubscribeLiveTopOfBookQuotesRequestMessage)roe.wrap(com.nv.datafye.roe.MessageFactory.ID_SubscribeLiveTopOfBookQuotesRequestMessage, 6, requestBytes);
        assertEquals(Market.SIP, decodedRequest.getMarket());
        final XStringIterator symbols = decodedRequest.getSymbolsIterator();
        final XString symbol = XString.create();
        // One XString receives each symbol in turn. Symbols come back in the order they were
        // added, and the iterator ends after the second.
        symbols.nextInto(symbol);
        assertEquals("AAPL", symbol.getValue());
        symbols.nextInto(symbol);
        assertEquals("MSFT", symbol.getValue());
        assertFalse(symbols.hasNext());

        // Each factory throws for an unknown type id instead of returning a message.
        assertThrows(RuntimeException.class, () -> messages.wrap((short)42, 6, quoteBytes));
        assertThrows(RuntimeException.class, () -> roe.wrap((short)42, 6, requestBytes));
    }

    @Test
    void settingAFieldReplacesItAndJsonRoundTrips() {
        // The setters replace bidPrice and the symbol, addIndicators appends 605 after 604, and
        // clearTape removes the tape.
        final PolygonQuoteMessage quote = MessageFactory.createPolygonQuoteMessageFromJson("{\"symbol\":\"AAPL\",\"bidPrice\":189.5,\"tape\":\"Nasdaq\",\"indicators\":[604],\"sequenceNumber\":7}");
        assertEquals("AAPL", quote.getSymbol());
        assertEquals(Tape.Nasdaq, quote.getTape());
        assertEquals(7, quote.getSequenceNumber());
        quote.setBidPrice(190.25);
        quote.addIndicators(605);
        quote.clearTape();
        quote.setSymbol("MSFT");
        assertEquals(190.25, quote.getBidPrice());
        assertArrayEquals(new int[] {604, 605}, quote.getIndicators());
        assertFalse(quote.hasTape());
        // The output leaves out the cleared tape and puts sequenceNumber ahead of indicators,
        // unlike the input. The exact string comparison depends on that order.
        assertEquals("{\"symbol\":\"MSFT\",\"bidPrice\":190.25,\"sequenceNumber\":7,\"indicators\":[604,605]}", quote.toJsonString());

        final String entry = "{\"symbol\":\"HD\",\"quote\":{\"symbol\":\"HD\",\"bidExchangeID\":3,\"bidPrice\":330.5,\"bidSize\":100,\"exchangeTimestamp\":1703000000000}}";
        // A nested entry read from JSON writes back the identical string, and its unset ask fields
        // and sipTimestamp stay absent.
        assertEquals(entry, StateFactory.createSymbolTopOfBookFromJson(entry).toJsonString());
    }

    @Test
    void disposedMessageReturnsToItsPoolOnceAndComesBackEmpty() {
        final PolygonQuoteMessage quote = PolygonQuoteMessage.create();
        quote.serializer(16).symbol("AAPL").done();
        // acquire adds a second reference, so the first dispose leaves 1 and the second leaves 0,
        // which returns the message to its pool.
        quote.acquire();
        assertEquals(1, quote.dispose());
        assertEquals(0, quote.dispose());
        final PolygonQuoteMessage reused = PolygonQuoteMessage.create();
        // The next create hands back the same pooled instance, emptied of its symbol. Disposing it
        // again at count 0 throws.
        assertSame(quote, reused);
        assertFalse(reused.hasSymbol());
        assertEquals(0, reused.dispose());
        assertThrows(IllegalStateException.class, reused::dispose);

        final SymbolTopOfBook entry = store(Repository.create(), XString.create(), "AAPL", 189.5);
        // Once takeQuote has handed over the quote, the quote keeps its fields after the entry
        // gets a new one, and a single dispose by the caller brings its count to 0.
        final QuoteFieldsWithSymbol taken = entry.takeQuote();
        entry.setQuote(QuoteFieldsWithSymbol.create());
        assertEquals(189.5, taken.getJsonFields().get("bidPrice"));
        assertEquals(0, taken.dispose());
    }
}
