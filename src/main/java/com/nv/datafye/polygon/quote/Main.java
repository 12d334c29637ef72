/*
 * Keeps the latest quote for each symbol from inbound Polygon quote messages and serves
 * top-of-book get, subscribe and unsubscribe requests, with its state replicated for high
 * availability. The Repository holds two maps keyed by symbol: one of stored quotes and one of
 * subscriber entries. onQuote copies each inbound field through one reused callback into the
 * stored quote. When a subscriber entry exists for the symbol, it also copies the field into a
 * data message published on the stream channel. A subscriber entry's presence is the only thing
 * that decides whether a quote is published. Every handler reuses _tempString as scratch for the
 * current symbol.
 */
package com.nv.datafye.polygon.quote;

import com.neeve.aep.AepEngine;
import com.neeve.aep.AepMessageSender;
import com.neeve.aep.IAepApplicationStateFactory;
import com.neeve.aep.annotations.EventHandler;
import com.neeve.lang.XIntSequence;
import com.neeve.lang.XString;
import com.neeve.lang.XStringDeserializer;
import com.neeve.lang.XStringIterator;
import com.neeve.rog.IRogFieldReflector;
import com.neeve.server.app.annotations.AppHAPolicy;
import com.neeve.server.app.annotations.AppInjectionPoint;
import com.neeve.server.app.annotations.AppStateFactoryAccessor;
import com.neeve.sma.MessageView;
import com.nv.datafye.polygon.quote.messages.PolygonQuoteMessage;
import com.nv.datafye.polygon.quote.state.Repository;
import com.nv.datafye.polygon.quote.state.SymbolTopOfBook;
import com.nv.datafye.polygon.quote.state.SymbolTopOfBookSubscribers;
import com.nv.datafye.roe.GetLiveTopOfBookQuotesRequestMessage;
import com.nv.datafye.roe.GetLiveTopOfBookQuotesResponseMessage;
import com.nv.datafye.roe.LiveTopOfBookQuoteDataMessage;
import com.nv.datafye.roe.Market;
import com.nv.datafye.roe.QuoteFieldsWithSymbol;
import com.nv.datafye.roe.SubscribeLiveTopOfBookQuotesRequestMessage;
import com.nv.datafye.roe.SubscribeLiveTopOfBookQuotesResponseMessage;
import com.nv.datafye.roe.Tape;
import com.nv.datafye.roe.UnsubscribeLiveTopOfBookQuotesRequestMessage;
import com.nv.datafye.roe.UnsubscribeLiveTopOfBookQuotesResponseMessage;

@AppHAPolicy(AepEngine.HAPolicy.StateReplication)
public class Main {
    private final com.neeve.trace.Tracer _tracer = com.neeve.trace.Tracer.get("datafye.polygon.quote");
    /**
     * A single instance serves every quote; onQuote re-targets it through init before each
     * deserializer run.
     */
    private final PolygonQuoteDeserializerCallback _cb = new PolygonQuoteDeserializerCallback();
    /**
     * Reads the Symbol field straight from the message so the symbol is known before the full
     * field-by-field pass; the constructor rejects a null reflector.
     */
    private final IRogFieldReflector<PolygonQuoteMessage, String> _quoteMessageSymbolFieldReflector = PolygonQuoteMessage.getFieldReflector("Symbol");
    private final XString _tempString;
    /**
     * Compared against each symbol in unsubscribe requests; a "*" entry removes every subscriber
     * entry.
     */
    private final XString _wildcardString;
    /**
     * Injected by the platform through setMessageSender and used by every handler to publish or
     * reply.
     */
    private AepMessageSender _messageSender;

    /**
     * Each handled field goes into the stored quote's serializer and, only when the outbound
     * serializer is non-null, into the data message too. Sequence number, tape, condition and
     * indicators reach neither target.
     */
    private final class PolygonQuoteDeserializerCallback implements PolygonQuoteMessage.Deserializer.Callback {
        private QuoteFieldsWithSymbol.Serializer _quoteSerializer;
        private LiveTopOfBookQuoteDataMessage.Serializer _topOfBookDataMessageSerializer;

        /**
         * Returns this so it can be passed inline to run; topOfBookDataMessageSerializer is null
         * when the symbol has no subscribers.
         */
        final PolygonQuoteDeserializerCallback init(QuoteFieldsWithSymbol.Serializer quoteSerializer, LiveTopOfBookQuoteDataMessage.Serializer topOfBookDataMessageSerializer) {
            _quoteSerializer = quoteSerializer;
            _topOfBookDataMessageSerializer = topOfBookDataMessageSerializer;
            return this;
        }

        @Override public final void handleBidExchangeID(int val) {
            _quoteSerializer.bidExchangeID(val);
            if(_topOfBookDataMessageSerializer != null) _topOfBookDataMessageSerializer.bidExchangeID(val);
        }

        @Override public final void handleBidPrice(double val) {
            _quoteSerializer.bidPrice(val);
            if(_topOfBookDataMessageSerializer != null) _topOfBookDataMessageSerializer.bidPrice(val);
        }

        @Override public final void handleBidSize(int val) {
            _quoteSerializer.bidSize(val);
            if(_topOfBookDataMessageSerializer != null) _topOfBookDataMessageSerializer.bidSize(val);
        }

        @Override public final void handleAskExchangeID(int val) {
            _quoteSerializer.askExchangeID(val);
            if(_topOfBookDataMessageSerializer != null) _topOfBookDataMessageSerializer.askExchangeID(val);
        }

        @Override public final void handleAskPrice(double val) {
            _quoteSerializer.askPrice(val);
            if(_topOfBookDataMessageSerializer != null) _topOfBookDataMessageSerializer.askPrice(val);
        }

        @Override public final void handleAskSize(int val) {
            _quoteSerializer.askSize(val);
            if(_topOfBookDataMessageSerializer != null) _topOfBookDataMessageSerializer.askSize(val);
        }

        @Override public final void handleSipTimestamp(long val) {
            _quoteSerializer.sipTimestamp(val);
            if(_topOfBookDataMessageSerializer != null) _topOfBookDataMessageSerializer.sipTimestamp(val);
        }

        @Override public final void handleExchangeTimestamp(long val) {
            _quoteSerializer.exchangeTimestamp(val);
            if(_topOfBookDataMessageSerializer != null) _topOfBookDataMessageSerializer.exchangeTimestamp(val);
        }

        /**
         * The empty handlers below accept these fields and drop them, so they never appear in the
         * stored quote or the published message.
         */
        @Override public final void handleSequenceNumber(long val) {
        }

        @Override public final void handleTape(Tape val) {
        }

        @Override public final void handleCondition(int val) {
        }

        @Override public final void handleSymbol(XStringDeserializer val) {
            _quoteSerializer.symbol(val);
            if(_topOfBookDataMessageSerializer != null) _topOfBookDataMessageSerializer.symbol(val);
        }

        @Override public final void handleIndicators(XIntSequence val) {
        }

    };

    /**
     * Throws InternalError when the message type has no Symbol field, so the problem shows at
     * construction rather than on the first quote.
     */
    public Main() {
        if(_quoteMessageSymbolFieldReflector == null)
            throw new InternalError("no field reflector for 'Symbol' field in the PolygonQuoteMessage message");
        // 256 is passed to XString.create for this scratch buffer, which is reused for every
        // symbol.
        _tempString = XString.create(256);
        _wildcardString = XString.create("*");
    }

    /**
     * Returns the existing entry. When there is none and createIfAbsent is true, it inserts a new
     * entry holding an empty QuoteFieldsWithSymbol, so onQuote always has a quote to take.
     * Otherwise it returns null.
     */
    private final SymbolTopOfBook getSymbolTopOfBook(Repository repository, XString symbol, boolean createIfAbsent) {
        SymbolTopOfBook topOfBook = repository.getTopOfBook().get(symbol);
        if(topOfBook == null && createIfAbsent) {
            repository.getTopOfBook().put(symbol, topOfBook = SymbolTopOfBook.create());
            topOfBook.setQuote(QuoteFieldsWithSymbol.create());
            if(_tracer.debug) _tracer.log("Top of book entry for '" + symbol + "' created fresh", com.neeve.trace.Tracer.Level.DEBUG);
        }
        return topOfBook;
    }

    /**
     * Returns the existing subscriber entry, inserts an empty one when absent and createIfAbsent
     * is true, or returns null; only the entry's presence is used elsewhere.
     */
    private final SymbolTopOfBookSubscribers getSymbolTopOfBookSubscribers(Repository repository, XString symbol, boolean createIfAbsent) {
        SymbolTopOfBookSubscribers subscribers = repository.getTopOfBookSubscribers().get(symbol);
        if(subscribers == null && createIfAbsent) {
            repository.getTopOfBookSubscribers().put(symbol, subscribers = SymbolTopOfBookSubscribers.create());
            if(_tracer.debug) _tracer.log("Subscribers entry for '" + symbol + "' created fresh", com.neeve.trace.Tracer.Level.DEBUG);
        }
        return subscribers;
    }

	@AppStateFactoryAccessor
	public IAepApplicationStateFactory getStateFactory() {
		// Each call yields a new, empty Repository regardless of the view passed in.
		return new IAepApplicationStateFactory() {
			@Override
			public final Repository createState(MessageView view) {
				return Repository.create();
			}
		};
	}
	
    @AppInjectionPoint
    public void setMessageSender(AepMessageSender messageSender) {
        _messageSender = messageSender;
    }
	
    @EventHandler
    public final void onQuote(PolygonQuoteMessage inMessage, Repository repository) {
        if(_tracer.debug) _tracer.log("<-- [PolygonQuoteMessage]" + inMessage.toString(), com.neeve.trace.Tracer.Level.DEBUG);

        // first get symbol field.
        _tempString.clear(false);
        // The buffer was just cleared so the appended value holds only this message's symbol; a
        // false return means the symbol could not be read and the quote is dropped.
        if(_quoteMessageSymbolFieldReflector.appendValueTo(inMessage, _tempString)) {
            // find the top of book entry
            final SymbolTopOfBook symbolTopOfBook = getSymbolTopOfBook(repository, _tempString, true);

            // see if anyone is subscribed....
            final SymbolTopOfBookSubscribers topOfBookSubscribers = getSymbolTopOfBookSubscribers(repository, _tempString, false);

            // create the outbound data message only if someone is subscribed
            final LiveTopOfBookQuoteDataMessage topOfBookDataMessage = topOfBookSubscribers != null ? LiveTopOfBookQuoteDataMessage.create() : null;
            // Null when nobody is subscribed; the callback checks this before each outbound write,
            // so no message is built or sent in that case.
            final LiveTopOfBookQuoteDataMessage.Serializer topOfBookDataMessageSerializer = topOfBookDataMessage != null ? topOfBookDataMessage.serializer() : null;

            // first get the quote
            final QuoteFieldsWithSymbol quote = symbolTopOfBook.takeQuote();
            // The stored quote is edited in place through its serializer; fields the callback
            // skips keep whatever value they already had.
            final QuoteFieldsWithSymbol.Serializer quoteSerializer = quote.serializer();

            // now the quote message itself
            final PolygonQuoteMessage.Deserializer inMessageDeserializer = inMessage.deserializer();

            // keep going....
            inMessageDeserializer.run(_cb.init(quoteSerializer, topOfBookDataMessageSerializer));
            // Finishes the stored quote only after every inbound field has been applied.
            quoteSerializer.done();

            // set the mutated quote back on the top of book entry
            symbolTopOfBook.clearQuote();
            // Puts the updated quote object back on the entry after clearing it, so later get
            // requests read the new values.
            symbolTopOfBook.setQuote(quote);
            if(_tracer.debug) _tracer.log("Top of book entry for '" + _tempString + "' is " + symbolTopOfBook.toString(), com.neeve.trace.Tracer.Level.DEBUG);

            // if there is a subscriber message then send it.
            if(topOfBookDataMessageSerializer != null) {
                // Market is not among the inbound fields, so SIP is set last before finishing the
                // message. Sending through the bus on the named stream channel reaches stream
                // listeners rather than replying to a requester.
                topOfBookDataMessageSerializer.market(Market.SIP).done();
                _messageSender.sendMessageThroughBus("datafye-polygon-quote-stream", topOfBookDataMessage);
            }
        }
        else {
            // The message is dropped without creating any entry or publishing anything.
            _tracer.log("symbol '" + _tempString + "' is missing in inbound quote message", com.neeve.trace.Tracer.Level.SEVERE);
        }
    }

    @EventHandler
    public final void onGetLiveTopOfBookRequest(GetLiveTopOfBookQuotesRequestMessage request, Repository repository) {
        if(_tracer.verbose) _tracer.log("<-- [GetLiveTopOfBookQuotesRequestMessage] " + request.toJsonString(), com.neeve.trace.Tracer.Level.VERBOSE);
        final Market market =  request.getMarket();
        final XStringIterator symbolsIterator = request.getSymbolsIterator();

        // validate
        String error = null;
        // Only SIP is accepted. A null or other market yields a status string and no quotes, and
        // the same check appears in the subscribe and unsubscribe handlers.
        if(market == null) {
            error = "market needs to be specified";
        }
        else if(market != Market.SIP) {
            error = "invalid market '" + market + "'";
        }

        final GetLiveTopOfBookQuotesResponseMessage response = GetLiveTopOfBookQuotesResponseMessage.create();
        // 10240 is passed to this serializer, unlike the other two response types, since this
        // reply carries quote data.
        final GetLiveTopOfBookQuotesResponseMessage.Serializer serializer = response.serializer(10240);
        if(error == null) {
            // do required symbols....
            while(symbolsIterator.hasNext()) {
                symbolsIterator.nextInto(_tempString);
                final SymbolTopOfBook symbolTopOfBook = getSymbolTopOfBook(repository, _tempString, false);
                if(symbolTopOfBook != null) {
                    // Copies the stored quote into the response by streaming its deserializer into
                    // the quotes field.
                    serializer.quotes(symbolTopOfBook.getQuote().deserializer());
                }
            }
        }
        else {
            if(_tracer.verbose) _tracer.log("Error [" + error + "}", com.neeve.trace.Tracer.Level.VERBOSE);
            serializer.status(error);
        }
        serializer.done();
        // A reply is sent on both the success and the error path, so a requester waiting with a
        // timeout always gets an answer if the handler completes.
        _messageSender.sendReply(request, response);
    }

    @EventHandler
    public final void onSubscribeLiveTopOfBookRequest(SubscribeLiveTopOfBookQuotesRequestMessage request, Repository repository) {
        if(_tracer.verbose) _tracer.log("<-- [SubscribeLiveTopOfBookQuotesRequestMessage] " + request.toJsonString(), com.neeve.trace.Tracer.Level.VERBOSE);
        final Market market =  request.getMarket();
        final XStringIterator symbolsIterator = request.getSymbolsIterator();

        // validate
        String error = null;
        if(market == null) {
            error = "market needs to be specified";
        }
        else if(market != Market.SIP) {
            error = "invalid market '" + market + "'";
        }

        final SubscribeLiveTopOfBookQuotesResponseMessage response = SubscribeLiveTopOfBookQuotesResponseMessage.create();
        final SubscribeLiveTopOfBookQuotesResponseMessage.Serializer serializer = response.serializer();
        if(error == null) {
            // do required symbols....
            while(symbolsIterator.hasNext()) {
                symbolsIterator.nextInto(_tempString);
                // The returned entry is not used; creating it is what makes onQuote start
                // publishing this symbol.
                getSymbolTopOfBookSubscribers(repository, _tempString, true);
                if(_tracer.verbose) _tracer.log("Subscribed to '" + _tempString + "'", com.neeve.trace.Tracer.Level.VERBOSE);
            }
        }
        else {
            if(_tracer.verbose) _tracer.log("Error [" + error + "}", com.neeve.trace.Tracer.Level.VERBOSE);
            serializer.status(error);
        }
        serializer.done();
        _messageSender.sendReply(request, response);
    }

    @EventHandler
    public final void onUnsubscribeLiveTopOfBookRequest(UnsubscribeLiveTopOfBookQuotesRequestMessage request, Repository repository) {
        if(_tracer.verbose) _tracer.log("<-- [UnsubscribeLiveTopOfBookQuotesRequestMessage] " + request.toJsonString(), com.neeve.trace.Tracer.Level.VERBOSE);
        final Market market =  request.getMarket();
        final XStringIterator symbolsIterator = request.getSymbolsIterator();

        // validate
        String error = null;
        if(market == null) {
            error = "market needs to be specified";
        }
        else if(market != Market.SIP) {
            error = "invalid market '" + market + "'";
        }

        final UnsubscribeLiveTopOfBookQuotesResponseMessage response = UnsubscribeLiveTopOfBookQuotesResponseMessage.create();
        final UnsubscribeLiveTopOfBookQuotesResponseMessage.Serializer serializer = response.serializer();
        if(error == null) {
            // do required symbols....
            while(symbolsIterator.hasNext()) {
                symbolsIterator.nextInto(_tempString);
                if(_tempString.equals(_wildcardString)) {
                    // take a fresh iterator each pass since entries are removed while looping
                    int count = 0;
                    // The loop stops only once the map is empty, so with three subscribed symbols
                    // it runs three times and reports a count of 3.
                    while(repository.getTopOfBookSubscribers().values().iterator().hasNext()) {
                        SymbolTopOfBookSubscribers subscribers = repository.getTopOfBookSubscribers().values().iterator().next();
                        // Removes by the entry's own symbol and then disposes the entry, after
                        // which no further quotes are published for that symbol.
                        repository.getTopOfBookSubscribers().remove(subscribers.getSymbolUnsafe());
                        subscribers.dispose();
                        count++;
                    }
                    if(_tracer.verbose) _tracer.log("unsubscribed from '" + _tempString + "' (" + count + " symbols)", com.neeve.trace.Tracer.Level.VERBOSE);
                }
                else {
                    final SymbolTopOfBookSubscribers subscribers = getSymbolTopOfBookSubscribers(repository, _tempString, false);
                    if(subscribers != null) {
                        // Removed by the entry's own symbol rather than the scratch buffer.
                        repository.getTopOfBookSubscribers().remove(subscribers.getSymbolUnsafe());
                    }
                    if(_tracer.verbose) _tracer.log("unsubscribed from '" + _tempString + "'", com.neeve.trace.Tracer.Level.VERBOSE);
                }
            }
        }
        else {
            if(_tracer.verbose) _tracer.log("Error [" + error + "}", com.neeve.trace.Tracer.Level.VERBOSE);
            serializer.status(error);
        }
        serializer.done();
        // As with the other requests, the reply is sent whether or not validation failed.
        _messageSender.sendReply(request, response);
    }
}
