/*
 * Holds one quote event in a compact encoded buffer, read and written by field id. The Serializer
 * writes fields in call order into a fresh buffer. The Deserializer walks that buffer once and
 * hands each field to a callback, with no per-field lookup. The typed setters and getters work on
 * the same buffer: each getter searches for its field's tag, and each setter removes the old
 * occurrence and appends the new value at the end. The symbol reflector exposes the symbol field
 * to code that reads fields by name.
 */
package com.nv.datafye.polygon.quote.messages;

import com.eaio.uuid.UUID;
import com.neeve.io.IOBuffer;
import com.neeve.lang.XIntIndexedList;
import com.neeve.lang.XIntIterator;
import com.neeve.lang.XIntSequence;
import com.neeve.lang.XString;
import com.neeve.lang.XStringDeserializer;
import com.neeve.rog.IRogFieldReflector;
import com.neeve.rog.impl.RogTransactionalField;
import com.neeve.util.UtlPool;
import com.nv.datafye.roe.QuarkSymbolEntity;
import com.nv.datafye.roe.Tape;

import java.util.Arrays;

/**
 * A quote event from the feed, as the connector hands it on; its fields are Quark-encoded in a
 * native buffer (see QuarkEntity).
 */
public final class PolygonQuoteMessage extends QuarkSymbolEntity<PolygonQuoteMessage> implements IPolygonQuoteMessage {
    /**
     * Field ids 2 to 13 are the wire ids stored in each tag; the symbol is id 1, from the base
     * class. Changing an id makes older encoded messages decode into the wrong field.
     */
    private static final Field BID_EXCHANGE_ID = new Field("bidExchangeID", 2, Kind.INT);
    private static final Field BID_PRICE = new Field("bidPrice", 3, Kind.DOUBLE);
    private static final Field BID_SIZE = new Field("bidSize", 4, Kind.INT);
    private static final Field ASK_EXCHANGE_ID = new Field("askExchangeID", 5, Kind.INT);
    private static final Field ASK_PRICE = new Field("askPrice", 6, Kind.DOUBLE);
    private static final Field ASK_SIZE = new Field("askSize", 7, Kind.INT);
    private static final Field SIP_TIMESTAMP = new Field("sipTimestamp", 8, Kind.LONG);
    private static final Field EXCHANGE_TIMESTAMP = new Field("exchangeTimestamp", 9, Kind.LONG);
    private static final Field SEQUENCE_NUMBER = new Field("sequenceNumber", 10, Kind.LONG);
    /**
     * The tape is stored as one byte holding the constant's ordinal, so reordering Tape's
     * constants changes what stored bytes mean.
     */
    private static final Field TAPE = new Field("tape", 11, Kind.ENUM, (Object[])Tape.values());
    private static final Field CONDITION = new Field("condition", 12, Kind.INT);
    /**
     * Indicators are one packed field: a 4-byte byte count followed by that many bytes of ints.
     */
    private static final Field INDICATORS = new Field("indicators", 13, Kind.INTS);
    /**
     * This order sets the order of properties in the JSON form; it does not affect the byte
     * layout, which follows write order.
     */
    private static final Field[] FIELDS = {SYMBOL, BID_EXCHANGE_ID, BID_PRICE, BID_SIZE, ASK_EXCHANGE_ID, ASK_PRICE, ASK_SIZE, SIP_TIMESTAMP, EXCHANGE_TIMESTAMP, SEQUENCE_NUMBER, TAPE, CONDITION, INDICATORS};

    /**
     * Each call appends one field after the previous one and returns this, so calls chain; finish
     * with done(), which records the written length on the entity.
     */
    public static final class Serializer extends Writer<Serializer> {
        /**
         * A null symbol writes nothing, so the field is simply absent.
         */
        public Serializer symbol(String val) {putString(SYMBOL.id, val); return this;}
        public Serializer bidExchangeID(int val) {putInt(BID_EXCHANGE_ID.id, val); return this;}
        public Serializer bidPrice(double val) {putDouble(BID_PRICE.id, val); return this;}
        public Serializer bidSize(int val) {putInt(BID_SIZE.id, val); return this;}
        public Serializer askExchangeID(int val) {putInt(ASK_EXCHANGE_ID.id, val); return this;}
        public Serializer askPrice(double val) {putDouble(ASK_PRICE.id, val); return this;}
        public Serializer askSize(int val) {putInt(ASK_SIZE.id, val); return this;}
        public Serializer exchangeTimestamp(long val) {putLong(EXCHANGE_TIMESTAMP.id, val); return this;}
        public Serializer sequenceNumber(long val) {putLong(SEQUENCE_NUMBER.id, val); return this;}
        /**
         * A null tape is skipped, leaving the field absent rather than encoding a placeholder.
         */
        public Serializer tape(Tape val) {putEnum(TAPE.id, val); return this;}
        public Serializer condition(int val) {putInt(CONDITION.id, val); return this;}
        /**
         * Drains the iterator while writing, then back-fills the byte count; for example, three
         * ints give a count of 12.
         */
        public Serializer indicators(XIntIterator val) {putInts(INDICATORS.id, val); return this;}
    }

    /**
     * Hands each field to the callback in the order they were written; unknown fields are skipped.
     * The symbol's deserializer and the indicators are reused for the next field and run.
     */
    public static final class Deserializer extends Reader<Deserializer> {
        /**
         * One handler per field id; a field that is absent from the buffer produces no call.
         */
        public interface Callback {
            void handleBidExchangeID(int val);
            void handleBidPrice(double val);
            void handleBidSize(int val);
            void handleAskExchangeID(int val);
            void handleAskPrice(double val);
            void handleAskSize(int val);
            void handleSipTimestamp(long val);
            void handleExchangeTimestamp(long val);
            void handleSequenceNumber(long val);
            void handleTape(Tape val);
            void handleCondition(int val);
            void handleSymbol(XStringDeserializer val);
            void handleIndicators(XIntSequence val);
        }

        /**
         * Reused on every symbol field, so a handler must copy the symbol out before run continues
         * if it needs to keep it.
         */
        private final XStringDeserializer _symbol = XStringDeserializer.create();
        /**
         * Cleared and refilled for each indicators field; the sequence passed to the handler is
         * only valid during that call.
         */
        private final XIntIndexedList _indicators = XIntIndexedList.newInstance();

        public void run(Callback cb) {
            // skip moves past each field using its wire type. For example, a symbol "AAPL" with
            // its tag at 0 has its length at 2 and bytes at 6 to 9, so the next tag is at 10. A
            // tag with an unknown wire type makes skip throw.
            for (int pos = _offset, end = _offset + _length; pos < end; pos = skip(_addr, pos)) {
                // The value starts right after the 2-byte tag.
                final int at = pos + 2;
                // The mask stops sign extension of the short, and the shift drops the 3-bit wire
                // type. For example, bidPrice's tag is 3<<3|4 = 28, and 28>>>3 = 3.
                switch ((IOBuffer.getShort(_addr, pos) & 0xFFFF) >>> 3) {
                    // A string value is a 4-byte length followed by that many bytes.
                    case 1: cb.handleSymbol(_symbol.init(_addr, at + 4, IOBuffer.getInt(_addr, at))); break;
                    case 2: cb.handleBidExchangeID(IOBuffer.getInt(_addr, at)); break;
                    case 3: cb.handleBidPrice(IOBuffer.getDouble(_addr, at)); break;
                    case 4: cb.handleBidSize(IOBuffer.getInt(_addr, at)); break;
                    case 5: cb.handleAskExchangeID(IOBuffer.getInt(_addr, at)); break;
                    case 6: cb.handleAskPrice(IOBuffer.getDouble(_addr, at)); break;
                    case 7: cb.handleAskSize(IOBuffer.getInt(_addr, at)); break;
                    case 8: cb.handleSipTimestamp(IOBuffer.getLong(_addr, at)); break;
                    case 9: cb.handleExchangeTimestamp(IOBuffer.getLong(_addr, at)); break;
                    case 10: cb.handleSequenceNumber(IOBuffer.getLong(_addr, at)); break;
                    // The stored byte indexes Tape.values() directly.
                    case 11: cb.handleTape(Tape.values()[IOBuffer.getByte(_addr, at)]); break;
                    case 12: cb.handleCondition(IOBuffer.getInt(_addr, at)); break;
                    case 13: {
                        _indicators.clear();
                        // The loop bound is byte-based; a stored length of 8 yields two ints, read
                        // at at+4 and at+8.
                        for (int i = at + 4; i < at + 4 + IOBuffer.getInt(_addr, at); i += 4) _indicators.add(IOBuffer.getInt(_addr, i));
                        cb.handleIndicators(_indicators);
                        break;
                    }
                    // An unknown id is passed over, so a buffer with extra fields still decodes.
                    default: break;
                }
            }
        }
    }

    static final class PolygonQuoteMessagePoolFactoryItemCreateArgument extends PoolArgument {
    }

    /**
     * The pool's factory calls created(), which flags the new entity so that create() does not
     * undispose it.
     */
    static final UtlPool<PolygonQuoteMessage> _entityPool = pool("PolygonQuoteMessage", arg -> new PolygonQuoteMessage(((PoolArgument)arg).created()));

    /**
     * Exposes the symbol through the reflection interface by delegating to the symbol accessors.
     */
    private static final RogTransactionalField<PolygonQuoteMessage, String> _symbolReflector = new RogTransactionalField<PolygonQuoteMessage, String>(SYMBOL.id, "symbol", PolygonQuoteMessage.class, "symbol", String.class, null) {
        @Override
        public String getValue(PolygonQuoteMessage node) {
            return node.getSymbol();
        }

        @Override
        public void setValue(PolygonQuoteMessage node, String value) {
            node.setSymbol(value);
        }

        @Override
        public boolean hasValue(PolygonQuoteMessage node) {
            return node.hasSymbol();
        }

        @Override
        public boolean appendValueTo(PolygonQuoteMessage node, XString target) {
            // Appends nothing and returns false when there is no symbol, so a caller can tell
            // "absent" apart from "empty".
            if (!node.hasSymbol()) return false;
            target.append(node.getSymbolUnsafe());
            return true;
        }
    };

    /**
     * One deserializer per message, reset on every call to deserializer(); two active walks over
     * the same message share it.
     */
    private final Deserializer _deserializer = new Deserializer();

    private PolygonQuoteMessage(UUID id) {
        super(MessageFactory.OFID, MessageFactory.VFID, MessageFactory.ID_PolygonQuoteMessage, id);
    }

    /**
     * Goes through the factory's pooled creation rather than the private constructor.
     */
    public static PolygonQuoteMessage create() {
        return MessageFactory.createPolygonQuoteMessage();
    }

    /**
     * The reflector of a field by name, "Symbol" or "symbol"; null for any other name.
     */
    @SuppressWarnings("unchecked")
    public static <T> IRogFieldReflector<PolygonQuoteMessage, T> getFieldReflector(String name) {
        // Any other field name gives null, so a caller must check the result before using it.
        return "Symbol".equals(name) || "symbol".equals(name) ? (IRogFieldReflector<PolygonQuoteMessage, T>)_symbolReflector : null;
    }

    @Override
    protected Field[] fields() {
        return FIELDS;
    }

    /**
     * initialLength only sizes the buffer up front; it grows as fields are written.
     */
    public Serializer serializer(int initialLength) {
        return serializer(new Serializer(), initialLength);
    }

    /**
     * Points the shared deserializer at the current buffer and length, so it only sees fields
     * written before the call.
     */
    public Deserializer deserializer() {
        return deserializer(_deserializer);
    }

    /**
     * Each set clears any existing occurrence and appends the new value at the end, so field order
     * in the buffer follows the order of the most recent sets.
     */
    @Override public void setExchangeTimestamp(long val) {set(EXCHANGE_TIMESTAMP, val);}
    /**
     * Numeric getters return 0 when the field is absent; use the matching has method to tell a
     * missing value from a real zero.
     */
    @Override public long getExchangeTimestamp() {return getLong(EXCHANGE_TIMESTAMP.id);}
    @Override public void clearExchangeTimestamp() {clear(EXCHANGE_TIMESTAMP.id);}
    @Override public boolean hasExchangeTimestamp() {return has(EXCHANGE_TIMESTAMP.id);}
    @Override public void setBidExchangeID(int val) {set(BID_EXCHANGE_ID, val);}
    @Override public int getBidExchangeID() {return getInt(BID_EXCHANGE_ID.id);}
    @Override public void clearBidExchangeID() {clear(BID_EXCHANGE_ID.id);}
    @Override public boolean hasBidExchangeID() {return has(BID_EXCHANGE_ID.id);}
    @Override public void setBidPrice(double val) {set(BID_PRICE, val);}
    @Override public double getBidPrice() {return getDouble(BID_PRICE.id);}
    @Override public void clearBidPrice() {clear(BID_PRICE.id);}
    @Override public boolean hasBidPrice() {return has(BID_PRICE.id);}
    @Override public void setBidSize(int val) {set(BID_SIZE, val);}
    @Override public int getBidSize() {return getInt(BID_SIZE.id);}
    @Override public void clearBidSize() {clear(BID_SIZE.id);}
    @Override public boolean hasBidSize() {return has(BID_SIZE.id);}
    @Override public void setAskExchangeID(int val) {set(ASK_EXCHANGE_ID, val);}
    @Override public int getAskExchangeID() {return getInt(ASK_EXCHANGE_ID.id);}
    @Override public void clearAskExchangeID() {clear(ASK_EXCHANGE_ID.id);}
    @Override public boolean hasAskExchangeID() {return has(ASK_EXCHANGE_ID.id);}
    @Override public void setAskPrice(double val) {set(ASK_PRICE, val);}
    @Override public double getAskPrice() {return getDouble(ASK_PRICE.id);}
    @Override public void clearAskPrice() {clear(ASK_PRICE.id);}
    @Override public boolean hasAskPrice() {return has(ASK_PRICE.id);}
    @Override public void setAskSize(int val) {set(ASK_SIZE, val);}
    @Override public int getAskSize() {return getInt(ASK_SIZE.id);}
    @Override public void clearAskSize() {clear(ASK_SIZE.id);}
    @Override public boolean hasAskSize() {return has(ASK_SIZE.id);}
    @Override public void setSipTimestamp(long val) {set(SIP_TIMESTAMP, val);}
    @Override public long getSipTimestamp() {return getLong(SIP_TIMESTAMP.id);}
    @Override public void clearSipTimestamp() {clear(SIP_TIMESTAMP.id);}
    @Override public boolean hasSipTimestamp() {return has(SIP_TIMESTAMP.id);}
    @Override public void setSequenceNumber(long val) {set(SEQUENCE_NUMBER, val);}
    @Override public long getSequenceNumber() {return getLong(SEQUENCE_NUMBER.id);}
    @Override public void clearSequenceNumber() {clear(SEQUENCE_NUMBER.id);}
    @Override public boolean hasSequenceNumber() {return has(SEQUENCE_NUMBER.id);}
    @Override public void setTape(Tape val) {set(TAPE, val);}
    /**
     * Returns null when the tape is absent, unlike the numeric getters.
     */
    @Override public Tape getTape() {return getEnum(TAPE.id, Tape.values());}
    @Override public void clearTape() {clear(TAPE.id);}
    @Override public boolean hasTape() {return has(TAPE.id);}
    @Override public void setCondition(int val) {set(CONDITION, val);}
    @Override public int getCondition() {return getInt(CONDITION.id);}
    @Override public void clearCondition() {clear(CONDITION.id);}
    @Override public boolean hasCondition() {return has(CONDITION.id);}
    /**
     * A null array removes the field.
     */
    @Override public void setIndicators(int[] val) {set(INDICATORS, val);}
    /**
     * Consumes the iterator while encoding the indicators.
     */
    @Override public void setIndicatorsFrom(XIntIterator iterator) {set(INDICATORS, iterator);}
    @Override public int[] getIndicators() {return getInts(INDICATORS.id);}
    @Override public void clearIndicators() {clear(INDICATORS.id);}

    @Override
    public void addIndicators(int val) {
        // Rewrites the whole field with one more element. For example, [3, 7] with val 5 becomes
        // [3, 7, 5], so each add costs time in proportion to the current count.
        final int[] vals = Arrays.copyOf(getIndicatorsEmptyIfNull(), getIndicatorsCount() + 1);
        vals[vals.length - 1] = val;
        setIndicators(vals);
    }

    @Override
    public XIntIterator getIndicatorsIterator() {
        // Builds a separate copy, so later changes to the message do not show up in an iterator
        // that was already returned.
        final XIntIndexedList vals = XIntIndexedList.newInstance();
        for (int val : getIndicatorsEmptyIfNull()) vals.add(val);
        return vals.iterator();
    }

    @Override
    public int getIndicatorsCount() {
        // Decodes the whole array just to count it; the result is 0 when the field is absent.
        return getIndicatorsEmptyIfNull().length;
    }

    @Override
    public int[] getIndicatorsEmptyIfNull() {
        final int[] vals = getIndicators();
        // A fresh empty array when the field is absent, so callers can loop without a null check.
        return vals != null ? vals : new int[0];
    }

    @Override
    public PolygonQuoteMessage copy() {
        // The copy comes from the pool, so it must be disposed of like any other pooled message.
        final PolygonQuoteMessage copy = create();
        copyInto(copy);
        return copy;
    }

    @Override
    public void copyInto(PolygonQuoteMessage dest) {
        // Copies the encoded bytes wholesale, replacing every field in dest.
        dest.deserializeFrom(getSerializedBuffer(), 0, getSerializedBufferLength());
    }
}
