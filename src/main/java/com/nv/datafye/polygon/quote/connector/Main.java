/*
 * Connects to a WebSocket quote feed, authenticates with a configured API key, subscribes to quote
 * events and turns each incoming JSON quote into a PolygonQuoteMessage passed to the binding
 * callback. open must run before run: it reads the key and builds the JSON factory that the
 * listener parses with. run stores the callback, opens the socket and sends the auth and subscribe
 * requests. Incoming text goes through Listener.onText, which joins fragments, walks the bracketed
 * array one event object at a time and dispatches each by its 'ev' field to onStatus or onQuote.
 * processOutbound does nothing, and close sends a normal-closure frame only if a socket was
 * opened.
 */
package com.nv.datafye.polygon.quote.connector;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonFactoryBuilder;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.neeve.config.Config;
import com.neeve.lang.XIntIndexedList;
import com.neeve.sma.MessageView;
import com.neeve.sma.SmaPermanentException;
import com.neeve.sma.spi.connector.Connector;
import com.neeve.trace.Tracer;
import com.neeve.util.UtlThrowable;
import com.neeve.util.UtlTime;
import com.nv.datafye.polygon.quote.messages.PolygonQuoteMessage;
import com.nv.datafye.roe.Tape;

import java.io.IOException;
import java.io.StringReader;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.WebSocket;
import java.util.Properties;
import java.util.concurrent.CompletionStage;

public class Main implements Connector {

	/**
	 * The event kinds acted on; parseEventType maps 'status' and 'Q' to these and returns null for
	 * any other value.
	 */
	private enum EventType {
		Status, Quote  
	}
	
	/**
	 * onOpen and onText each signal demand for one more message, which keeps the socket
	 * delivering; onError and onClose do not request more.
	 */
	private final class Listener implements WebSocket.Listener {
		private final char START_OF_MESSAGE = '[';
		private final char EVENT_SEPARATOR = ',';
		private final char END_OF_MESSAGE = ']';
		
		/**
		 * Buffers fragments until one arrives with last=true; it is emptied after every complete
		 * message.
		 */
		private final StringBuilder currentMessage = new StringBuilder();
		
		@Override
		public void onOpen(WebSocket webSocket) {
			_tracer.log("<-- [Open]", Tracer.Level.INFO);
			// The Java WebSocket API calls onText only after demand is signalled, so without this
			// request no message would arrive.
			webSocket.request(1);
		}
		
		@Override
		public CompletionStage<?> onText(WebSocket webSocket, CharSequence data, boolean last) {
			if (_tracer.debug) _tracer.log("<-- [Message] " + data + " [last=" + last + "]", Tracer.Level.DEBUG);
			if (last) {
				try {
					// capture arrival time
					final long postWireTs = UtlTime.now();
					// check for fragment accumulation
					final String message = currentMessage.length() == 0 ? data.toString() : currentMessage.append(data).toString();
					try {
						if (message.charAt(0) != START_OF_MESSAGE)
							throw new RuntimeException("polygon message did not start with SOM '['");						
						boolean done = false;
						// startOfEvent begins at 1, just past '[', and moves past each ',' so that
						// every parser starts at the next event object.
						int startOfEvent = 1, currentPos, eventLength;
						while (!done) {
							// Each parser reads from startOfEvent, so its char offsets count from
							// there; that is why startOfEvent is added back when locating the next
							// separator.
							final JsonParser parser = _jsonFactory.createParser(new StringReader(message.substring(startOfEvent)));
							try {
								EventType et = parseEventType(parser);
								if (et != null) {
									switch (et) {
									case Status:
										onStatus(parser);
										// After onStatus has consumed the closing brace, the
										// parser offset equals the length of the status object,
										// which is used to log exactly that object.
										eventLength = (int) parser.currentLocation().getCharOffset();
										_tracer.log("<-- [Status] " + message.substring(startOfEvent, startOfEvent + eventLength), Tracer.Level.INFO);
										break;
									case Quote:
										onQuote(postWireTs, parser);
										break;
									}
								}
								else {
									// any other event is skipped up to its END_OBJECT
									while (parser.nextToken() != JsonToken.END_OBJECT)
										parser.skipChildren();
								}
								// Trace: in '[{"ev":"status"},{...}]' the first object is 15
								// chars, so currentPos = 1 + 15 = 16, which holds ',';
								// startOfEvent becomes 17 and the loop parses the next object.
								currentPos = startOfEvent + (int) parser.currentLocation().getCharOffset();
								if (message.charAt(currentPos) == END_OF_MESSAGE) {
									done = true;
								}
								else if (message.charAt(currentPos) == EVENT_SEPARATOR) {
									startOfEvent = currentPos + 1;
								}
								else {
									throw new RuntimeException("polygon message did not end with SOM ']' nor has event separator ','");
								}
							}
							finally {
								parser.close();
							}
						}
					}
					catch(Throwable e) {
						// Any failure, including the framing checks, is reported to the binding
						// instead of thrown; the loop stops, so later events in the same message
						// are not processed.
						_bindingCallback.fail(e);
					}					
				}
				finally {
					// Clearing in finally keeps a failed message's fragments from prefixing the
					// next message.
					currentMessage.setLength(0);
				}
			}
			else
				currentMessage.append(data);
			webSocket.request(1);
			// A null return marks the text as consumed at once; the data has already been copied
			// into the builder or into a String.
			return null;
		}

		@Override
		public void onError(WebSocket webSocket, Throwable error) {
			_tracer.log("<-- [Error] " + error.toString() + "\n" + UtlThrowable.prepareStackTrace(error), Tracer.Level.SEVERE);
			_bindingCallback.fail(error);
		}
		
		@Override
		public CompletionStage<?> onClose(WebSocket webSocket, int statusCode, String reason) {
			_tracer.log("<-- [Close] {" + statusCode + ", " + reason + "}", Tracer.Level.INFO);
			return null;
		}
	}
	
	/**
	 * Scratch list reused for each quote's 'i' array; onQuote clears it first, so its contents
	 * hold only for the quote being built.
	 */
	private final XIntIndexedList _indicatorsHolderDuringQuoteDeserialization = XIntIndexedList.newInstance();
	
	/**
	 * Maps tape IDs 1, 2 and 3 to Tape values; any other ID throws, and onText reports that
	 * through the binding callback.
	 */
	private final Tape getTape(int tapeId) {
		switch (tapeId) {
		case 1:
			return Tape.NYSE;
		case 2:
			return Tape.AMEX;
		case 3:
			return Tape.Nasdaq;
		default:
			throw new IllegalArgumentException("unknown tape ID '" + tapeId + "'");
		}
	}
	
	/**
	 * Requires 'ev' to be the first field. On return the parser sits on the ev value, so the
	 * caller goes on from the next field; unknown event names return null and the caller skips the
	 * object.
	 */
	private final EventType parseEventType(JsonParser parser) throws IOException {
		if (parser.nextToken() != JsonToken.START_OBJECT) { // consume START_OF_OBJECT
			throw new IOException("Expected data to start with an Object");
		}
		if (parser.nextToken() == JsonToken.END_OBJECT) { // consume FIELD_NAME
			throw new IOException("Received empty message");
		}
		final String fieldName = parser.getCurrentName();
		if (fieldName.equals("ev") == false) {
			throw new IOException("First field of message is not 'ev'");
		}
		parser.nextToken(); // consume value
		final String fieldValue = parser.getText();
		if (fieldValue.equals("status"))
			return EventType.Status;
		else if (fieldValue.equals("Q"))
			return EventType.Quote;
		else
			return null;
	}
	
	private final void onStatus(JsonParser parser) throws IOException {
		// Status fields are not recorded; this only moves the parser to the object's end so the
		// caller can measure it and find the next separator.
		while (parser.nextToken() != JsonToken.END_OBJECT)
			;
	}
	
	/**
	 * Fills a pooled quote message field by field in whatever order the JSON gives them, then
	 * forwards it with its timing stamps; unrecognized fields with scalar values are passed over.
	 */
	private final void onQuote(long postWireTs, JsonParser parser) throws IOException {
		// capture text deserialize time
		final long preDeserializeTs = UtlTime.now();
		final PolygonQuoteMessage message = PolygonQuoteMessage.create();
		final PolygonQuoteMessage.Serializer serializer = message.serializer(256);
		_indicatorsHolderDuringQuoteDeserialization.clear();
		long originTs = 0, preWireTs = 0;
		while (parser.nextToken() != JsonToken.END_OBJECT) {  // consume START_OBJECT
			final String fieldName = parser.getCurrentName();
			parser.nextToken(); // consume value
			if (fieldName.equals("sym")) {
				serializer.symbol(parser.getText());
			}
			else if (fieldName.equals("bx")) {
				serializer.bidExchangeID(parser.getIntValue());
			}
			else if (fieldName.equals("bp")) {
				serializer.bidPrice(parser.getDoubleValue());
			}
			else if (fieldName.equals("bs")) {
				// Sizes are multiplied by 100 before storing, so bs=3 is stored as 300; askSize
				// below does the same.
				serializer.bidSize(parser.getIntValue() * 100);
			}
			else if (fieldName.equals("ax")) {
				serializer.askExchangeID(parser.getIntValue());
			}
			else if (fieldName.equals("ap")) {
				serializer.askPrice(parser.getDoubleValue());
			}
			else if (fieldName.equals("as")) {
				serializer.askSize(parser.getIntValue() * 100);
			}
			else if (fieldName.equals("t")) {
				// The exchange timestamp serves as both the origin and the pre-wire stamp; if 't'
				// is absent, both stay 0.
				originTs = preWireTs = parser.getLongValue();
				serializer.exchangeTimestamp(originTs);
			}
			else if (fieldName.equals("q")) {
				serializer.sequenceNumber(parser.getLongValue());
			}
			else if (fieldName.equals("z")) {
				serializer.tape(getTape(parser.getIntValue()));
			}
			else if (fieldName.equals("c")) {
				serializer.condition(parser.getIntValue());
			}
			else if (fieldName.equals("i")) {
				parser.nextToken(); // consume START_ARRAY
				while (parser.nextToken() != JsonToken.END_ARRAY) {
					_indicatorsHolderDuringQuoteDeserialization.add(parser.getIntValue());
				}
				serializer.indicators(_indicatorsHolderDuringQuoteDeserialization.iterator());
			}
		}
		serializer.done();
		if (_tracer.debug)
			_tracer.log("<-- [Quote] " + message.toJsonString(), Tracer.Level.DEBUG);
		
		serializer.done();

		// Passes the arrival and pre-deserialize times captured earlier together with the exchange
		// time, so the binding receives every stamp for latency measurement.
		_bindingCallback.processInbound(
				message, 0,
				originTs, preWireTs, postWireTs, preDeserializeTs, null
		);
	}
	
	private String _apiKey;
	private boolean _useDelayedFeed;
	/**
	 * Set by run before the socket is built, so listener callbacks can report to it from the first
	 * message on.
	 */
	private BindingCallback _bindingCallback;
	private WebSocket _webSocket;
	/**
	 * Built in open; onText fails if run is called without open first.
	 */
	private JsonFactory _jsonFactory;
	private Tracer _tracer;
	
	@Override
	public final void open(Properties config) throws Exception, SmaPermanentException {
		_tracer = Tracer.get("datafye.polygon.quote.connector");
		_apiKey = Config.getValue("datafye.polygon.apikey");
		// A missing key fails open with a permanent error before any connection is attempted.
		if (_apiKey == null)
			throw new SmaPermanentException("polygon.io API key needs to be specified");
		_jsonFactory = new JsonFactoryBuilder().build();
	}
	
	@Override 
	public final void processOutbound(MessageView view, OutboundAcknowledger acknowledger, int flags) throws Exception {
	}
	
	@Override
	public final void run(BindingCallback callback) throws Exception {
		_bindingCallback = callback;
		HttpClient client = HttpClient.newHttpClient();
		// Blocks until the handshake completes; the endpoint comes from datafye.polygon.url, with
		// a built-in default when unset.
		_webSocket = client.newWebSocketBuilder().buildAsync(
				new URI(Config.getValue("datafye.polygon.url", "wss://socket.polygon.io/stocks")), new Listener()
		).get();
		// authenticate
		_webSocket.request(1);
		// Each join waits for its send to finish, so auth is always sent before subscribe; the
		// 'Q.*' subscription matches the 'Q' event type that parseEventType accepts.
		_webSocket.sendText("{\"action\":\"auth\",\"params\":\"" + _apiKey + "\"}", true).join();
		// subscribe
		_webSocket.request(1);
		_webSocket.sendText("{\"action\":\"subscribe\",\"params\":\"Q.*\"}", true).join();
		// request input from polygon
		_webSocket.request(1);
	}
	
	@Override
	public final void close() throws Exception {
		// _webSocket is set only once run has connected, so close before run sends nothing.
		if (_webSocket != null) _webSocket.sendClose(WebSocket.NORMAL_CLOSURE, "").join();
	}
}
