/*
 * Creates and decodes the two message types by numeric type ID, acting as both store-object
 * factory and message-view factory. Instances come from per-class pools through thread-local
 * create arguments, and a recycled object is reinitialized with undispose instead of being built
 * anew. create with a packet decodes Quark-encoded store data, create with only a type ID returns
 * an empty view, and wrap decodes a serialized message held in one of five buffer forms. Every
 * path rethrows checked exceptions as RuntimeException and rejects unknown type IDs and encodings.
 * The static ObjectMapper backs JSON handling and maps only annotated members.
 */
package com.nv.datafye.polygon.quote.messages;

import com.eaio.uuid.UUID;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.neeve.adm.runtime.annotations.AdmGenerated;
import com.neeve.config.Config;
import com.neeve.io.IOBufferPacket;
import com.neeve.io.IONativePacket;
import com.neeve.ods.IStoreObject;
import com.neeve.ods.IStoreObjectFactory;
import com.neeve.pkt.PktPacket;
import com.neeve.sma.MessageView;
import com.neeve.sma.MessageViewFactory;

import java.nio.ByteBuffer;
import java.util.Properties;

@AdmGenerated(encoding="quark", compatLevel = "5.0.0", admVersion = "nvx-rumi-adm v4.0 (build 518)", date = "1/17/24, 4:00 AM", buildInfo = "nvx-rumi-datafye-polygon-quote-0.0.5 (Rumi ADM Maven Plugin)")
@SuppressWarnings("unchecked")
public final class MessageFactory implements IStoreObjectFactory, MessageViewFactory {

	/**
	 * getOfid and getVfid return these as this factory's ID in each of its two roles.
	 */
	public static final short OFID = -201;
	public static final short VFID = -201;
	public static final short TFID = 0;
	
	/**
	 * Every create and wrap switch dispatches on these IDs, so they must stay distinct.
	 */
	public static final short ID_DummyMessage = 3;
	public static final short ID_PolygonQuoteMessage = 1;
	
	public static final MessageFactory create(Properties params) {
		return new MessageFactory();
	}

	/**
	 * Fetches from the pool with this thread's reusable argument; when the pool returns a recycled
	 * object (wasCreated false), undispose resets it with the given UUID, which may be null.
	 */
	public static final DummyMessage createDummyMessage(UUID uuid) {
		DummyMessage.DummyMessagePoolFactoryItemCreateArgument arg = _dummyMessagePoolGetArgument.get();
		DummyMessage m = DummyMessage._entityPool.get(arg.init(uuid));
		if (!arg.wasCreated) {
			m.undispose(uuid);
		}
		return m;
	}

	public static final DummyMessage createDummyMessage() {
		return createDummyMessage(null);
	}

	/**
	 * Takes a pooled instance first and then fills it from JSON; the result is whatever
	 * deserializeFromJson returns.
	 */
	public static final DummyMessage createDummyMessageFromJson(String json) {
		DummyMessage m = createDummyMessage();
		return m.deserializeFromJson(json);
	}

	public static final DummyMessage createDummyMessageFromRawJson(String json) {
		DummyMessage m = createDummyMessage();
		return m.deserializeFromRawJson(json);
	}
	/**
	 * Same pooled get-or-recycle path as createDummyMessage(UUID), for quote messages.
	 */
	public static final PolygonQuoteMessage createPolygonQuoteMessage(UUID uuid) {
		PolygonQuoteMessage.PolygonQuoteMessagePoolFactoryItemCreateArgument arg = _polygonQuoteMessagePoolGetArgument.get();
		PolygonQuoteMessage m = PolygonQuoteMessage._entityPool.get(arg.init(uuid));
		if (!arg.wasCreated) {
			m.undispose(uuid);
		}
		return m;
	}

	public static final PolygonQuoteMessage createPolygonQuoteMessage() {
		return createPolygonQuoteMessage(null);
	}

	public static final PolygonQuoteMessage createPolygonQuoteMessageFromJson(String json) {
		PolygonQuoteMessage m = createPolygonQuoteMessage();
		return m.deserializeFromJson(json);
	}

	public static final PolygonQuoteMessage createPolygonQuoteMessageFromRawJson(String json) {
		PolygonQuoteMessage m = createPolygonQuoteMessage();
		return m.deserializeFromRawJson(json);
	}

	final static ObjectMapper mapper = new ObjectMapper();

	static {
		// With auto-detection off for getters, fields, setters and creators, only explicitly
		// annotated members take part in JSON mapping. Unknown properties are ignored and unknown
		// enum values read as null instead of failing. Indentation follows the nv.indent.json
		// setting and is off by default.
		mapper.configure(MapperFeature.USE_ANNOTATIONS, true)
			.configure(MapperFeature.AUTO_DETECT_GETTERS, false)
			.configure(MapperFeature.AUTO_DETECT_IS_GETTERS, false)
			.configure(MapperFeature.AUTO_DETECT_FIELDS, false)
			.configure(MapperFeature.AUTO_DETECT_SETTERS, false)
			.configure(MapperFeature.AUTO_DETECT_CREATORS, false)
			.configure(MapperFeature.USE_GETTERS_AS_SETTERS, true)
			.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
			.configure(DeserializationFeature.READ_UNKNOWN_ENUM_VALUES_AS_NULL, true)
			.configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false)
			.configure(SerializationFeature.INDENT_OUTPUT, Config.getValue("nv.indent.json", false));
	}


	/**
	 * Each thread gets its own argument object, so pool lookups reuse it without allocating and
	 * threads never share it.
	 */
	private static final ThreadLocal<DummyMessage.DummyMessagePoolFactoryItemCreateArgument> _dummyMessagePoolGetArgument =
	new ThreadLocal<DummyMessage.DummyMessagePoolFactoryItemCreateArgument>() {
		@Override
		protected final DummyMessage.DummyMessagePoolFactoryItemCreateArgument initialValue() {
			return new DummyMessage.DummyMessagePoolFactoryItemCreateArgument();
		}
	};

	private static final ThreadLocal<PolygonQuoteMessage.PolygonQuoteMessagePoolFactoryItemCreateArgument> _polygonQuoteMessagePoolGetArgument =
	new ThreadLocal<PolygonQuoteMessage.PolygonQuoteMessagePoolFactoryItemCreateArgument>() {
		@Override
		protected final PolygonQuoteMessage.PolygonQuoteMessagePoolFactoryItemCreateArgument initialValue() {
			return new PolygonQuoteMessage.PolygonQuoteMessagePoolFactoryItemCreateArgument();
		}
	};


	@Override
	public final short getOfid() {
		return OFID;
	}

	@Override
	public final IStoreObject create(short ntfid, UUID uuid, IStoreObject.EncodingType encoding, PktPacket packet) {
		try {
			switch (encoding) {
				case Quark: {
					switch (ntfid) {
						case ID_PolygonQuoteMessage:
							return createPolygonQuoteMessage(uuid).deserialize(packet);
						case ID_DummyMessage:
							return createDummyMessage(uuid).deserialize(packet);
						default:
							throw new RuntimeException("unknown object type: " + ntfid);
					} // end inner switch (ntfid)
				} // end case Quark
				default: {
					throw new RuntimeException("unknown encoding type: " + encoding);
				} // end default
			} // end switch (encoding)

		}
		catch(Exception ex) {
			// RuntimeExceptions, including the unknown-type ones thrown above, pass through
			// unchanged; checked exceptions from deserialize are wrapped.
			if (ex instanceof RuntimeException) throw (RuntimeException) ex;
			throw new RuntimeException(ex);
		}
	}

	@Override
	public final short getVfid() {
		return VFID;
	}

	@Override
	public final MessageView create(short ntfid) {
		try {
			switch (ntfid) {
				case ID_PolygonQuoteMessage:
					return createPolygonQuoteMessage();
				case ID_DummyMessage:
					return createDummyMessage();

				default:
					throw new RuntimeException("unknown messsage type: " + ntfid);
			}
		}
		catch(Exception ex) {
			if (ex instanceof RuntimeException) throw (RuntimeException) ex;
			throw new RuntimeException(ex);
		}
	}

	@Override
	public final MessageView wrap(short ntfid, int encoding, Object packet) {
		try {
			switch (encoding) {
				case 6: {
					if (packet instanceof IONativePacket) {
						switch (ntfid) {
							case ID_PolygonQuoteMessage:
								return createPolygonQuoteMessage(null).deserializeFrom(((IONativePacket) packet).addr, ((IONativePacket) packet).offset, ((IONativePacket) packet).length);
							case ID_DummyMessage:
								return createDummyMessage(null).deserializeFrom(((IONativePacket) packet).addr, ((IONativePacket) packet).offset, ((IONativePacket) packet).length);

							default:
								throw new RuntimeException("unknown message type: " + ntfid);
						}
					}
					else if (packet instanceof IOBufferPacket) {
						switch (ntfid) {
							case ID_PolygonQuoteMessage:
								return createPolygonQuoteMessage(null).deserializeFrom(((IOBufferPacket)packet).buf, ((IOBufferPacket)packet).offset, ((IOBufferPacket)packet).length);
							case ID_DummyMessage:
								return createDummyMessage(null).deserializeFrom(((IOBufferPacket)packet).buf, ((IOBufferPacket)packet).offset, ((IOBufferPacket)packet).length);

							default:
								throw new RuntimeException("unknown message type: " + ntfid);
						}
					}
					else if (packet instanceof PktPacket) {
						switch (ntfid) {
							case ID_PolygonQuoteMessage:
								return createPolygonQuoteMessage(null).deserializeFrom(((PktPacket)packet));
							case ID_DummyMessage:
								return createDummyMessage(null).deserializeFrom(((PktPacket)packet));

							default:
								throw new RuntimeException("unknown message type: " + ntfid);
						}
					}
					else if (packet instanceof byte[]) {
						switch (ntfid) {
							case ID_PolygonQuoteMessage:
								// A byte array is read in full, from offset 0 to its length.
								return createPolygonQuoteMessage(null).deserializeFrom((byte[])packet, 0, ((byte[])packet).length);
							case ID_DummyMessage:
								return createDummyMessage(null).deserializeFrom((byte[])packet, 0, ((byte[])packet).length);

							default:
								throw new RuntimeException("unknown object type: " + ntfid);
						}
					}
					else if (packet instanceof ByteBuffer) {
						switch (ntfid) {
							case ID_PolygonQuoteMessage:
								return createPolygonQuoteMessage(null).deserializeFrom((ByteBuffer)packet);
							case ID_DummyMessage:
								return createDummyMessage(null).deserializeFrom((ByteBuffer)packet);

							default:
								throw new RuntimeException("unknown object type: " + ntfid);
						}
					}
					else {
						// A null packet matches none of the instanceof checks, so getClass throws
						// NullPointerException here, and the catch below rethrows it unchanged.
						throw new RuntimeException("unsupported serialized form '" + packet.getClass().getName() + "' for XBUF encoded message");
					}
				}
				default: {
					throw new RuntimeException("unknown encoding type: " + encoding);
				} // end default
			} // end switch (encoding)
		}
		catch(Exception ex) {
			if (ex instanceof RuntimeException) throw (RuntimeException) ex;
			throw new RuntimeException(ex);
		}
	}
}
