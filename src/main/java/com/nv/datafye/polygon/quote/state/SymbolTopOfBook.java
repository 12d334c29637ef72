/*
 * Holds the latest top-of-book state for one symbol: a string symbol and a nested quote entity.
 * The state can live as a tagged byte encoding in native memory, as a decoded Pojo, or as both, as
 * chosen by the class-wide storage policy. The entity's symbol and quote accessors go through
 * pojo(), which decodes the buffer the first time it is needed. sync() encodes a dirty Pojo back
 * into the buffer through the Serializer, and the Deserializer walks the tag/length fields and
 * hands each one to a callback. The field reflectors read one field straight from the bytes when
 * no Pojo exists, stopping at the first match. Entities, Pojos, serializers and deserializers come
 * from threaded pools and report allocation, disposal and eviction to memory stats.
 */
package com.nv.datafye.polygon.quote.state;

import com.eaio.uuid.UUID;
import com.neeve.adm.runtime.AdmRuntime;
import com.neeve.adm.runtime.annotations.AdmFactoryInfo;
import com.neeve.adm.runtime.annotations.AdmGenerated;
import com.neeve.config.Config;
import com.neeve.lang.XString;
import com.neeve.lang.XStringDeserializer;
import com.neeve.memory.MemoryStats;
import com.neeve.ods.IStoreObject;
import com.neeve.rog.IRogFieldReflector;
import com.neeve.util.UtlPool;
import com.nv.datafye.roe.QuoteFieldsWithSymbol;

import java.util.Currency;
import java.util.Date;

@AdmGenerated(encoding = "quark", compatLevel = "5.0.0", admVersion = "nvx-rumi-adm v4.0 (build 518)", date = "1/17/24, 4:00 AM", buildInfo = "nvx-rumi-datafye-polygon-quote-0.0.5 (Rumi ADM Maven Plugin)")
@AdmFactoryInfo(factoryClass = StateFactory.class, vfid = -200, ofid = StateFactory.OFID, typeId = StateFactory.ID_SymbolTopOfBook)

/**
 * Represents the most recent top of book quote for a symbol.
 *
 */
@com.fasterxml.jackson.annotation.JsonPropertyOrder({"symbol", "quote"})
public final class SymbolTopOfBook extends com.neeve.rog.impl.RogNode implements com.nv.datafye.polygon.quote.state.ISymbolTopOfBook, com.neeve.rog.IRogXStringMapElement, com.neeve.io.IIONativeBackedEntity, com.neeve.rog.IRogJsonizable, com.neeve.sma.MessageReflector, com.neeve.query.impl.index.IdxMappable, com.neeve.util.UtlPool.Item<SymbolTopOfBook>, AdmRuntime.BufferSizer {

    // Id stored and returned by setFid/getFid and zeroed by init(); nothing else in this class
    // reads it.
    private long fid;
    // These ids are also the first arguments of the field reflectors. The wire tags use field ids
    // 1 and 2 instead.
    private static final int _fidSymbol = 4;
    private static final int _fidQuote = 5;

    // Carries the UUID into the pool factory and reports back whether the pool had to build a new
    // entity. init resets wasCreated to false, so a caller can check it after a pool get.
    static final class SymbolTopOfBookPoolFactoryItemCreateArgument {
        UUID id;
        boolean wasCreated;

        SymbolTopOfBookPoolFactoryItemCreateArgument init(UUID id) {
            this.id = id;
            this.wasCreated = false;
            return this;
        }
    }

    // Builds a new entity only when the entity pool has none to reuse. It takes the id from the
    // create argument and marks the argument as created.
    private static final class SymbolTopOfBookPoolFactory implements com.neeve.util.UtlPool.Factory<SymbolTopOfBook> {
        public final SymbolTopOfBook createItem(Object arg) {
            final SymbolTopOfBookPoolFactoryItemCreateArgument createArg = (SymbolTopOfBookPoolFactoryItemCreateArgument)arg;
            createArg.wasCreated = true;
            return new SymbolTopOfBook(createArg.id);
        }

        public final SymbolTopOfBook[] createItemArray(int length) {
            return new SymbolTopOfBook[length];
        }
    }

    // Runs when the entity pool evicts an item; the item is counted as leaked in memory stats
    // rather than disposed.
    private static final class SymbolTopOfBookPoolEvictedItemReceiver implements com.neeve.util.UtlPool.EvictedItemReceiver<SymbolTopOfBook> {
        public final void process(SymbolTopOfBook item) {
            _memstats.onEntityLeaked(SymbolTopOfBook.class, MemoryStats.EntityType.Entity);
        }
    }

    // Supplies new Pojo instances when the pojo pool is empty; the create argument is ignored.
    private static final class SymbolTopOfBookPojoPoolFactory implements com.neeve.util.UtlPool.Factory<Pojo> {
        public final Pojo createItem(Object arg) {
            return new Pojo();
        }

        public final Pojo[] createItemArray(int length) {
            return new Pojo[length];
        }
    }

    // Counts Pojos evicted from their pool as leaked.
    private static final class SymbolTopOfBookPojoPoolEvictedItemReceiver implements com.neeve.util.UtlPool.EvictedItemReceiver<Pojo> {
        public final void process(Pojo item) {
            _memstats.onEntityPojoLeaked(SymbolTopOfBook.class, MemoryStats.EntityType.Entity);
        }
    }

    // Supplies new Serializer instances when the serializer pool is empty.
    private static final class SymbolTopOfBookSerializerPoolFactory implements com.neeve.util.UtlPool.Factory<Serializer> {
        public final Serializer createItem(Object arg) {
            return new Serializer();
        }

        public final Serializer[] createItemArray(int length) {
            return new Serializer[length];
        }
    }

    // Counts serializers evicted from their pool as leaked.
    private static final class SymbolTopOfBookSerializerPoolEvictedItemReceiver implements com.neeve.util.UtlPool.EvictedItemReceiver<Serializer> {
        public final void process(Serializer item) {
            _memstats.onEntitySerializerLeaked(SymbolTopOfBook.class, MemoryStats.EntityType.Entity);
        }
    }

    // Supplies new Deserializer instances when the deserializer pool is empty.
    private static final class SymbolTopOfBookDeserializerPoolFactory implements com.neeve.util.UtlPool.Factory<Deserializer> {
        public final Deserializer createItem(Object arg) {
            return new Deserializer();
        }

        public final Deserializer[] createItemArray(int length) {
            return new Deserializer[length];
        }
    }

    // Counts deserializers evicted from their pool as leaked.
    private static final class SymbolTopOfBookDeserializerPoolEvictedItemReceiver implements com.neeve.util.UtlPool.EvictedItemReceiver<Deserializer> {
        public final void process(Deserializer item) {
            _memstats.onEntityDeserializerLeaked(SymbolTopOfBook.class, MemoryStats.EntityType.Entity);
        }
    }

    // Writes fields in tag/length form straight into native memory at _addr and appends at offset
    // _len. Each field is a 2-byte tag of fieldId<<3 (low three bits 0, meaning length-prefixed),
    // a 4-byte length, then the payload bytes. For example, symbol "XYZ" adds 2+4+3 = 9 bytes. The
    // class also implements BufferSizer, so the nested quote serializer can grow the shared buffer
    // through it.
    public static final class Serializer implements com.neeve.quark.IQuarkChildSerializationCompletionCallback, UtlPool.Item<Serializer>, AdmRuntime.BufferSizer {

        /**
         * Reused child serializer for the quote field; quote() points it at the current write
         * position each time it is called.
         */
        private final QuoteFieldsWithSymbol.Serializer _quoteSerializer = QuoteFieldsWithSymbol.Serializer.create();

        /**
         * Marks a fresh instance as created, so create() can tell a new instance from one the pool
         * recycled.
         */
        Serializer() {setCreated();}

        /**
         * Obtains a serializer instance from the pool.
         *
         * @param pvt whether the instance is private (not tracked in memory stats)
         * @return serializer instance
         */
        public static final Serializer create(boolean pvt) {
            // The pool builds a new instance through the serializer factory when it has none to
            // hand back.
            final Serializer serializer = _entitySerializerPool.get(null);

            // private instances are not tracked in memory stats
            if (pvt) serializer.setPrivate();
            else {
                serializer.clearPrivate();
                // The last argument is true for a recycled instance, because dispose() clears the
                // created flag before pooling.
                _memstats.onEntitySerializerAllocated(SymbolTopOfBook.class, MemoryStats.EntityType.Entity, !serializer.isCreated());
            }

            // return our instance
            return serializer.clearPooled();
        }

        public static final Serializer create() {
            return create(false);
        }

        /**
         * Bits of _flags. Created is set by the constructor and cleared by dispose. Pooled is set
         * while the instance sits in the pool. Private suppresses memory-stat reporting.
         */
        private static final byte FLG_CREATED = 1;
        private static final byte FLG_POOLED  = 2;
        private static final byte FLG_PRIVATE = 4;

        private static final MemoryStats _memstats = MemoryStats.getInstance();
        private UtlPool<Serializer> _pool;

        /**
         * _entity is set only by init(entity), and done() then writes the final length back to it.
         * _mark is the offset of an open quote's 4-byte length slot, or -1 when none is open. _len
         * is both the next write offset and the count of bytes written so far.
         */
        private SymbolTopOfBook _entity;
        private int _mark;
        private int _len;
        private long _addr;
        private AdmRuntime.BufferSizer _sizer;
        private byte _flags;

        private final Serializer setCreated() {_flags |= FLG_CREATED; return this;}
        private final boolean isCreated() {return (_flags & FLG_CREATED) != 0;}
        private final Serializer clearCreated() {_flags &= ~FLG_CREATED; return this;}
        private final Serializer setPooled() {_flags |= FLG_POOLED; return this;}
        private final boolean isPooled() {return (_flags & FLG_POOLED) != 0;}
        private final Serializer clearPooled() {_flags &= ~FLG_POOLED; return this;}
        private final Serializer setPrivate() {_flags |= FLG_PRIVATE; return this;};
        private final boolean isPrivate() {return (_flags & FLG_PRIVATE) != 0;};
        private final Serializer clearPrivate() {_flags &= ~FLG_PRIVATE; return this;};


        /**
         * Grows the target only when a sizer is set. The sizer may move the memory, so _addr is
         * replaced with the address it returns.
         */
        private final void ensureCapacity(int val) {
            if (_sizer != null) _addr = _sizer.ensureCapacity(_addr, val);
        }

        /**
         * Starts writing at addr with len bytes already present, so later fields append after
         * them. It also drops any entity link and any open nested mark.
         */
        public final Serializer init(long addr, int len) {
            _entity = null;
            _addr = addr;
            _mark = -1;
            _len = len;
            return this;
        }

        /**
         * mk becomes the count of bytes already present, so writing starts mk bytes into the
         * buffer.
         */
        public final Serializer init(com.neeve.io.IOBuffer buffer, int mk) {
            return init(buffer.getNativeAddress(), mk);
        }

        public final Serializer init(com.neeve.io.IOBuffer buffer) {
            return init(buffer.getNativeAddress(), 0);
        }

        /**
         * Writes into the entity's own buffer from offset 0, replacing earlier content, and links
         * the entity so done() records the new length.
         */
        final Serializer init(com.nv.datafye.polygon.quote.state.SymbolTopOfBook entity) {
            init(entity.getSerializedBuffer(), 0);
            _entity = entity;
            return this;
        }

        public final Serializer setSizer(AdmRuntime.BufferSizer sizer) {
            _sizer = sizer;
            return this;
        }

        public final boolean hasSizer() {return _sizer != null;}

        /**
         * False only while _addr is zero, as it is before the first init.
         */
        public final boolean isInitialized() {
            return _addr != 0;
        }

        public final int getSerializedLength() {
            if (!isInitialized()) throw new IllegalStateException("not initialized");
            return _len;
        }

        /**
         * Copies the _len bytes written so far. This IOBuffer form checks that the target has
         * room; the raw-address form below does not.
         */
        public final void getTo(com.neeve.io.IOBuffer buffer, int off) {
            if (!isInitialized()) throw new IllegalStateException("not initialized");
            if (buffer.getLength()-off < _len) throw new IllegalArgumentException("not enough space in supplied buffer");
            buffer.putFrom(off, _addr, 0, _len);
        }

        public final int getTo(long addr, int off) {
            if (!isInitialized()) throw new IllegalStateException("not initialized");
            com.neeve.io.IOBuffer.copy(_addr, 0, addr, off, _len);
            return _len;
        }

        /**
         * Appends raw, already-encoded bytes after the current end. Unlike the field writers, it
         * does not check for an open nested quote.
         */
        public final void putFrom(com.neeve.io.IOBuffer buffer, int off, int len) {
            if (!isInitialized()) throw new IllegalStateException("not initialized");
            if (hasSizer()) ensureCapacity(_len + len);
            buffer.getTo(off, _addr, _len, len);
            _len += len;
        }

        public final void putFrom(long addr, int off, int len) {
            if (!isInitialized()) throw new IllegalStateException("not initialized");
            if (hasSizer()) ensureCapacity(_len + len);
            com.neeve.io.IOBuffer.copy(addr, off, _addr, _len, len);
            _len += len;
        }

        /**
         * Null writes nothing, so an absent symbol takes no bytes. The length written is
         * val.length(), and each char is stored as one ASCII byte; "XYZ" reserves 6+3 = 9 bytes
         * before writing.
         */
        public final Serializer symbol(String val) {
            if (!isInitialized()) throw new IllegalStateException("not initialized");
            // No field may be written while a nested quote is open, because the bytes would land
            // inside the child's region before its length slot is filled.
            if (_mark >= 0) throw new IllegalStateException("child object serialization in progress");
            if (val == null) return this;
            if (hasSizer()) ensureCapacity(_len + 6 + val.length());
            com.neeve.io.IOBuffer.putShort(_addr, _len, (short)(1 << 3));
            _len += 2;
            com.neeve.io.IOBuffer.putInt(_addr, _len, val.length());
            _len += 4;
            com.neeve.io.IOBuffer.putASCIICharSequence(_addr, _len, val);
            _len += val.length();
            return this;
        }

        /**
         * An XString that is null or reports isNull writes nothing. The length word comes from
         * serializedLength(), and the payload comes from its getTo.
         */
        public final Serializer symbol(XString val) {
            if (!isInitialized()) throw new IllegalStateException("not initialized");
            if (_mark >= 0) throw new IllegalStateException("child object serialization in progress");
            if (val == null || val.isNull()) return this;
            if (hasSizer()) ensureCapacity(_len + 6 + val.serializedLength());
            com.neeve.io.IOBuffer.putShort(_addr, _len, (short)(1 << 3));
            _len += 2;
            com.neeve.io.IOBuffer.putInt(_addr, _len, val.serializedLength());
            _len += 4;
            _len += val.getTo(_addr, _len);
            return this;
        }

        /**
         * Writes len bytes of val starting at off as the symbol payload; off and len are not
         * range-checked here.
         */
        public final Serializer symbol(byte[] val, int off, int len) {
            if (!isInitialized()) throw new IllegalStateException("not initialized");
            if (_mark >= 0) throw new IllegalStateException("child object serialization in progress");
            if (val == null) return this;
            if (hasSizer()) ensureCapacity(_len + 6 + len);
            com.neeve.io.IOBuffer.putShort(_addr, _len, (short)(1 << 3));
            _len += 2;
            com.neeve.io.IOBuffer.putInt(_addr, _len, len);
            _len += 4;
            com.neeve.io.IOBuffer.putFrom(_addr, _len, val, off, len);
            _len += len;
            return this;
        }

        /**
         * A null array throws NullPointerException, because val.length is read before the
         * three-argument form checks for null.
         */
        public final Serializer symbol(byte[] val) {
            return symbol(val, 0, val.length);
        }

        /**
         * Copies a symbol that is already encoded in another message's deserializer, without
         * decoding it into a string.
         */
        public final Serializer symbol(com.neeve.lang.XStringDeserializer val) {
            if (!isInitialized()) throw new IllegalStateException("not initialized");
            if (_mark >= 0) throw new IllegalStateException("child object serialization in progress");
            if (val == null) return this;
            if (hasSizer()) ensureCapacity(_len + 6 + val.serializedLength());
            com.neeve.io.IOBuffer.putShort(_addr, _len, (short)(1 << 3));
            _len += 2;
            com.neeve.io.IOBuffer.putInt(_addr, _len, val.serializedLength());
            _len += 4;
            _len += val.getTo(_addr, _len);
            return this;
        }

        /**
         * Copies len bytes of an IOBuffer from off as the symbol payload; a null buffer writes
         * nothing.
         */
        public final Serializer symbol(com.neeve.io.IOBuffer val, int off, int len) {
            if (!isInitialized()) throw new IllegalStateException("not initialized");
            if (_mark >= 0) throw new IllegalStateException("child object serialization in progress");
            if (val == null) return this;
            if (hasSizer()) ensureCapacity(_len + 6 + len);
            com.neeve.io.IOBuffer.putShort(_addr, _len, (short)(1 << 3));
            _len += 2;
            com.neeve.io.IOBuffer.putInt(_addr, _len, len);
            _len += 4;
            val.getTo(off, _addr, _len, len);
            _len += len;
            return this;
        }

        /**
         * Opens a nested quote. It writes the tag, records the length slot in _mark, skips 4
         * bytes, and returns the child serializer positioned just after the slot, with this
         * serializer as its completion callback. The child must finish and call
         * childSerializeComplete before any other field write or done().
         */
        public final com.nv.datafye.roe.QuoteFieldsWithSymbol.Serializer quote() {
            if (!isInitialized()) throw new IllegalStateException("not initialized");
            if (_mark >= 0) throw new IllegalStateException("child object serialization in progress");
            if (hasSizer()) ensureCapacity(_len + 6);
            com.neeve.io.IOBuffer.putShort(_addr, _len, (short)(2 << 3));
            _len += 2;
            _mark = _len;
            _len += 4;
            // With a sizer present, the child grows the buffer through ensureCapacity(long,int)
            // below, which keeps this serializer's _addr in step if the block moves.
            if (hasSizer()) _quoteSerializer.setSizer(this);
            return _quoteSerializer.init(_addr, _len, this);
        }

        /**
         * Copies a quote already encoded elsewhere as one length-prefixed field, so no nested
         * serializer is needed.
         */
        public final Serializer quote(QuoteFieldsWithSymbol.Deserializer val) {
            if (!isInitialized()) throw new IllegalStateException("not initialized");
            if (_mark >= 0) throw new IllegalStateException("child object serialization in progress");
            if (val == null) return this;
            if (hasSizer()) ensureCapacity(_len + 6 + val.getSerializedLength());
            com.neeve.io.IOBuffer.putShort(_addr, _len, (short)(2 << 3));
            _len += 2;
            com.neeve.io.IOBuffer.putInt(_addr, _len, val.getSerializedLength());
            _len += 4;
            _len += val.getTo(_addr, _len);
            return this;
        }

        /**
         * A null buffer with off=0 and len=0 writes a quote field of length 0, a present but empty
         * quote that takes 6 bytes. A null buffer with any nonzero off or len is rejected.
         */
        public final Serializer quote(com.neeve.io.IOBuffer val, int off, int len) {
            if (!isInitialized()) throw new IllegalStateException("not initialized");
            if (_mark >= 0) throw new IllegalStateException("child object serialization in progress");
            if (val == null && (off > 0 || len > 0)) throw new IllegalArgumentException("null buffer can only be specified with offset=0 and len=0 (to serialize an empty entity))");
            if (hasSizer()) ensureCapacity(_len + 6 + len);
            com.neeve.io.IOBuffer.putShort(_addr, _len, (short)(2 << 3));
            _len += 2;
            com.neeve.io.IOBuffer.putInt(_addr, _len, len);
            _len += 4;
            if (val != null) val.getTo(off, _addr, _len, len);
            _len += len;
            return this;
        }

        /**
         * Same as the IOBuffer form, with address 0 playing the role of a null buffer.
         */
        public final Serializer quote(long addr, int offset,  int len) {
            if (!isInitialized()) throw new IllegalStateException("not initialized");
            if (_mark >= 0) throw new IllegalStateException("child object serialization in progress");
            if (addr == 0 && (offset > 0 || len > 0)) throw new IllegalArgumentException("null buffer can only be specified with offset=0 and len=0 (to serialize an empty entity))");
            if (hasSizer()) ensureCapacity(_len + 6 + len);
            com.neeve.io.IOBuffer.putShort(_addr, _len, (short)(2 << 3));
            _len += 2;
            com.neeve.io.IOBuffer.putInt(_addr, _len, len);
            _len += 4;
            if (addr != 0) com.neeve.io.IOBuffer.copy(addr, offset, _addr, _len, len);
            _len += len;
            return this;
        }

        /**
         * Ends the message. The final length goes to the linked entity if there is one, and the
         * nested mark is reset. The returned count includes any bytes that were already present at
         * init.
         */
        public final int done() {
            if (_entity != null) _entity.setSerializedBufferLength(_len);
            _mark = -1;
            return _len;
        }

        /**
         * Leaves state untouched; the init overloads that take a target do the real set-up.
         */
        public final Serializer init() {
            return this;
        }

        public final Serializer setPool(UtlPool<Serializer> pool) {
            _pool = pool;
            return this;
        }

        public final UtlPool<Serializer> getPool() {
            return _pool;
        }

        /**
         * Puts this serializer back in its pool only when a pool was set; without one nothing is
         * released. Clearing the created flag makes the next create() report a reuse.
         */
        final void dispose() {
            clearCreated();
            if (_pool != null) {
                setPooled();
                _pool.put(this);
                if (!isPrivate()) _memstats.onEntitySerializerDisposed(SymbolTopOfBook.class, MemoryStats.EntityType.Entity, true);
            }
        }

        /**
         * len is the absolute end offset the child reached, and _len still points just past the
         * length slot. Example: the slot is at 10 and _len is 14; the child ends at 54, so 40 is
         * stored at offset 10 and _len becomes 54.
         */
        public final void childSerializeComplete(int len) {
            if (_mark < 0) throw new IllegalStateException("child object serialization in not in progress");
            com.neeve.io.IOBuffer.putInt(_addr, _mark, len-_len);
            _len = len;
            _mark = -1;
        }

        /**
         * Growth entry point used by the nested quote serializer. It relies on _sizer being set,
         * which quote() ensures by passing this serializer as sizer only when hasSizer() is true.
         * The returned address is also stored in _addr, so both levels keep writing into the same,
         * possibly moved, block.
         */
        public final long ensureCapacity(long addr, int capacity) {
            return _addr = _sizer.ensureCapacity(addr, capacity);
        }
    }

    // Reads the fields of an encoded message in place, between _offset and _offset+_len. Each
    // known field is passed to a Callback, and unknown fields are skipped by the wire type in
    // their tag.
    public static final class Deserializer implements com.neeve.util.UtlPool.Item<Deserializer> {

        /**
         * Receives each known field as a view into the message bytes. The view objects are
         * re-initialized for every later occurrence, so a handler that needs a value afterwards
         * must copy it out.
         */
        public interface Callback {
            void handleSymbol(com.neeve.lang.XStringDeserializer val);
            void handleQuote(com.nv.datafye.roe.QuoteFieldsWithSymbol.Deserializer val);
        }

        /**
         * Ignores every field by default, so a subclass overrides only the handlers for the fields
         * it wants.
         */
        public static abstract class AbstractCallbackImpl implements Callback {

            public void handleSymbol(com.neeve.lang.XStringDeserializer val) {
            }

            public void handleQuote(com.nv.datafye.roe.QuoteFieldsWithSymbol.Deserializer val) {
            }

        }

        /**
         * One reusable child deserializer per field type, re-initialized at each occurrence of
         * that field during run().
         */
        private final XStringDeserializer _stringDeserializer = XStringDeserializer.create();
        private final QuoteFieldsWithSymbol.Deserializer _quoteDeserializer = QuoteFieldsWithSymbol.Deserializer.create(true);

        Deserializer() {setCreated();}

        /**
         * Obtains a deserializer instance from the pool.
         *
         * @param pvt whether the instance is private (not tracked in memory stats)
         * @return deserializer instance
         */
        public static final Deserializer create(boolean pvt) {
            // The pool builds a new instance through the deserializer factory when it has none to
            // hand back.
            final Deserializer deserializer = _entityDeserializerPool.get(null);

            // private instances are not tracked in memory stats
            if (pvt) deserializer.setPrivate();
            else {
                deserializer.clearPrivate();
                // The last argument is true for a recycled instance, since dispose() clears the
                // created flag.
                _memstats.onEntityDeserializerAllocated(SymbolTopOfBook.class, MemoryStats.EntityType.Entity, !deserializer.isCreated());
            }

            // return our instance
            return deserializer.clearPooled();
        }

        public static final Deserializer create() {
            return create(false);
        }

        private static final byte FLG_CREATED = 1;
        private static final byte FLG_POOLED  = 2;
        private static final byte FLG_PRIVATE = 4;

        private static final MemoryStats _memstats = MemoryStats.getInstance();
        private UtlPool<Deserializer> _pool;

        /**
         * _offset and _len bound the region run() walks; _stopped lets a callback end the walk
         * early through stop().
         */
        private long _addr;
        private int _offset;
        private int _len;
        private boolean _stopped;
        private byte _flags;

        private final Deserializer setCreated() {_flags |= FLG_CREATED; return this;}
        private final boolean isCreated() {return (_flags & FLG_CREATED) != 0;}
        private final Deserializer clearCreated() {_flags &= ~FLG_CREATED; return this;}
        private final Deserializer setPooled() {_flags |= FLG_POOLED; return this;}
        private final boolean isPooled() {return (_flags & FLG_POOLED) != 0;}
        private final Deserializer clearPooled() {_flags &= ~FLG_POOLED; return this;}
        private final Deserializer setPrivate() {_flags |= FLG_PRIVATE; return this;};
        private final boolean isPrivate() {return (_flags & FLG_PRIVATE) != 0;};
        private final Deserializer clearPrivate() {_flags &= ~FLG_PRIVATE; return this;};

        /**
         * Only records the region; nothing is read until run() is called.
         */
        public final Deserializer init(long addr, int offset, int len) {
            _addr = addr;
            _offset = offset;
            _len = len;
            return this;
        }

        public final Deserializer init(com.neeve.io.IOBuffer buffer, int offset, int len) {
            _addr = buffer.getNativeAddress();
            _offset = offset;
            _len = len;
            return this;
        }

        public final boolean isInitialized() {
            return _addr != 0;
        }

        public final int getSerializedLength() {
            if (!isInitialized()) throw new IllegalStateException("not initialized");
            return _len;
        }

        /**
         * Copies the whole region; this IOBuffer form checks for room in the target, the
         * raw-address form does not.
         */
        public final void getTo(com.neeve.io.IOBuffer buffer, int offset) {
            if (!isInitialized()) throw new IllegalStateException("not initialized");
            if (buffer.getLength()-offset < _len) throw new IllegalArgumentException("not enough space in supplied buffer");
            buffer.putFrom(offset, _addr, _offset, _len);
        }

        public final int getTo(long addr, int offset) {
            if (!isInitialized()) throw new IllegalStateException("not initialized");
            com.neeve.io.IOBuffer.copy(_addr, _offset, addr, offset, _len);
            return _len;
        }

        /**
         * Walks tag/length pairs from _offset up to _offset+_len. For fields 1 and 2 it reads the
         * 4-byte length after the tag and hands over a view that starts 6 bytes in. Example: a
         * symbol at pos 0 with length 3 is handed over as bytes 6..8, and pos moves to 0+3+4+2 =
         * 9.
         */
        public final void run(Callback cb) {
            if (!isInitialized()) throw new IllegalStateException("not initialized");

            final long addr = _addr;
            final int lim = _offset + _len;
            int pos = _offset;
            int flen;

            // _stopped is reset at the start of each run, so stop() only ends the walk in which it
            // was called. The flag is tested before each field, so the field being handled still
            // completes and pos still advances past it.
            _stopped = false;
            while (!_stopped && pos < lim) {
                // The tag is read as an unsigned 16-bit value and shifted right 3 bits to drop the
                // wire type, leaving the field id.
                switch((com.neeve.io.IOBuffer.getShort(addr, pos) & 0x0000FFFF) >>> 3) {
                    case 1 : {
                        flen = com.neeve.io.IOBuffer.getInt(addr, pos+2);
                        cb.handleSymbol(_stringDeserializer.init(addr, pos+6, flen));
                        // flen now covers the length word and the payload; the 2 tag bytes are
                        // added when pos advances.
                        flen += 4;
                        break;
                    }
                    case 2 : {
                        flen = com.neeve.io.IOBuffer.getInt(addr, pos+2);
                        cb.handleQuote(_quoteDeserializer.init(addr, pos+6, flen));
                        // As for the symbol, flen counts the length word plus the nested quote's
                        // bytes.
                        flen += 4;
                        break;
                    }
                    default: {
                        // unknown field: skip it based on its wire type
                        switch(com.neeve.io.IOBuffer.getShort(addr, pos) & 0x0007) {
                            // The low 3 bits of the tag choose how to skip. Type 0 is a 4-byte
                            // length plus that many bytes; types 1, 2, 3 and 4 are fixed 1-, 2-,
                            // 4- and 8-byte values.
                            case 0 : {flen = 4 + com.neeve.io.IOBuffer.getInt(addr, pos+2); break;}
                            case 1 : {flen = 1; break;}
                            case 2 : {flen = 2; break;}
                            case 3 : {flen = 4; break;}
                            case 4 : {flen = 8; break;}
                            // Wire types 5 to 7 have no known size, so the walk aborts and reports
                            // the field id.
                            default: throw new IllegalStateException("corrupt field - #" + ((com.neeve.io.IOBuffer.getShort(addr, pos) & 0x0000FFFF) >>> 3));
                        }
                    }
                }
                // Every branch leaves flen as the byte count after the tag, so this step lands on
                // the next tag. For example, an unknown type-3 field advances 2+4 = 6 bytes.
                pos += flen + 2;
            }
        }

        /**
         * Meant to be called from inside a callback; run() then returns after the current field.
         */
        public final void stop() {
            _stopped = true;
        }

        public final Deserializer init() {
            return this;
        }

        public final Deserializer setPool(UtlPool<Deserializer> pool) {
            _pool = pool;
            return this;
        }

        public final UtlPool<Deserializer> getPool() {
            return _pool;
        }

        /**
         * Puts this deserializer back in its pool only when a pool was set, and reports the
         * disposal unless it is private.
         */
        final void dispose() {
            clearCreated();
            if (_pool != null) {
                setPooled();
                _pool.put(this);
                if (!isPrivate()) _memstats.onEntityDeserializerDisposed(SymbolTopOfBook.class, MemoryStats.EntityType.Entity, true);
            }
        }
    }

    // The decoded, mutable form of the two fields. Bits in _fieldBitmask record presence (0x1
    // symbol, 0x2 quote), _serializedLength keeps the encoded size of the symbol field including
    // its 6-byte header, and _dirty tells the entity that sync() must encode again.
    public static final class Pojo implements com.neeve.util.UtlPool.Item<Pojo> {

        /*
         * populates this pojo's fields from the fields reported by a deserializer run
         */
        private final class DeserializationCallback implements com.nv.datafye.polygon.quote.state.SymbolTopOfBook.Deserializer.Callback {

            public final void handleSymbol(com.neeve.lang.XStringDeserializer val) {
                Pojo.this.setSymbolFrom(val);
            }

            /**
             * A fresh quote entity is built from the bytes rather than keeping the view, because
             * the view is reused for later fields and runs.
             */
            public final void handleQuote(com.nv.datafye.roe.QuoteFieldsWithSymbol.Deserializer val) {
                Pojo.this.setQuoteFrom(val);
            }

        }

        private static final byte FLG_CREATED    = 0x01;
        private static final byte FLG_POOLED     = 0x02;
        private static final byte FLG_PRIVATE    = 0x04;
        /**
         * Set by the entity when it holds no serialized buffer; the quote setters and getQuoteTo
         * then keep the held quote in pojo-only form as well.
         */
        private static final byte FLG_ONLY_POJOS = 0x08;

        private static final MemoryStats _memstats = MemoryStats.getInstance();

        /**
         * One long is enough for two fields: bit 0 is the symbol and bit 1 the quote.
         */
        private final long[] _fieldBitmask = new long[1];
        private final DeserializationCallback _deserializationCallback = new DeserializationCallback();
        private UtlPool<Pojo> _pool;
        /**
         * Covers only the symbol field and its header. The quote's size is read live in
         * getSerializedLength, because the quote entity can change on its own.
         */
        private int _serializedLength;
        /**
         * Set once the pojo reflects the entity's state, either decoded or known to be empty;
         * while it is false, the entity decodes its buffer again on the next pojo() call.
         */
        private boolean _initialized;
        /**
         * While set, the setters and field clearers throw; only clear() and reset() turn it off.
         */
        private boolean _readonly;
        private boolean _dirty;
        private byte _flags;

        Pojo() {setCreated();}

        /**
         * Obtains a pojo instance from the pool.
         *
         * @param pvt whether the instance is private (not tracked in memory stats)
         * @return pojo instance
         */
        public static final Pojo create(boolean pvt) {
            // The pool builds a new Pojo through the pojo factory when it has none to reuse.
            final Pojo pojo = _entityPojoPool.get(null);

            // private instances are not tracked in memory stats
            if (pvt) pojo.setPrivate();
            else {
                pojo.clearPrivate();
                // The last argument is true for a recycled instance, since dispose() clears the
                // created flag.
                _memstats.onEntityPojoAllocated(SymbolTopOfBook.class, MemoryStats.EntityType.Entity, !pojo.isCreated());
            }

            // return our instance
            return pojo.clearPooled();
        }

        public static final Pojo create() {
            return create(false);
        }

        /**
         * Reused for every symbol value; presence is decided by the bitmask, not by this object's
         * content.
         */
        private XString _usrSymbol = XString.create();
        /**
         * Owned by this pojo: replacing or clearing it disposes the previous instance.
         */
        private QuoteFieldsWithSymbol _usrQuote;

        public final boolean hasSymbol() {
            return (_fieldBitmask[0] & 0x0001) != 0;
        }

        /**
         * Returns the internal XString itself, not a copy. It returns null when the field is
         * absent or its value is null.
         */
        public final com.neeve.lang.XString getSymbol() {
            return hasSymbol() && !_usrSymbol.isNull() ? _usrSymbol : null;
        }

        /**
         * Either copies into val or clears it, so the caller's XString is overwritten in both
         * cases.
         */
        public final void getSymbolTo(com.neeve.lang.XString val) {
            if (hasSymbol() && !_usrSymbol.isNull() ) _usrSymbol.getTo(val);
            else val.clear();
        }

        /**
         * Null clears the field. Otherwise the size change is tracked: a present field gets the
         * difference of encoded sizes, and an absent one gets the new size plus 6 header bytes.
         * Example: absent to a 3-byte value adds 9; then changing to a 5-byte value adds 2 more.
         */
        public final void setSymbolFrom(String val) {
            if (_readonly) throw new IllegalStateException("node is read only");
            if (val == null) {
                clearSymbol();
                return;
            }
            final int nbytes1 = _usrSymbol.serializedLength();
            _usrSymbol.setFrom(val);
            final int nbytes2 = _usrSymbol.serializedLength();
            if (hasSymbol()) _serializedLength += (nbytes2-nbytes1);
            else {
                _serializedLength += nbytes2+6;
                _fieldBitmask[0] |= 0x0001;
            }
            _dirty = true;
        }

        /**
         * Same size tracking as the String form, for any CharSequence; null clears the field.
         */
        public final void setSymbolFrom(CharSequence val) {
            if (_readonly) throw new IllegalStateException("node is read only");
            if (val == null) {
                clearSymbol();
                return;
            }
            final int nbytes1 = _usrSymbol.serializedLength();
            _usrSymbol.setFrom(val);
            final int nbytes2 = _usrSymbol.serializedLength();
            if (hasSymbol()) _serializedLength += (nbytes2-nbytes1);
            else {
                _serializedLength += nbytes2+6;
                _fieldBitmask[0] |= 0x0001;
            }
            _dirty = true;
        }

        /**
         * Has no null case, so the field is set and marked present on every call.
         */
        public final void setSymbolFrom(long val) {
            if (_readonly) throw new IllegalStateException("node is read only");
            final int nbytes1 = _usrSymbol.serializedLength();
            _usrSymbol.setFrom(val);
            final int nbytes2 = _usrSymbol.serializedLength();
            if (hasSymbol()) _serializedLength += (nbytes2-nbytes1);
            else {
                _serializedLength += nbytes2+6;
                _fieldBitmask[0] |= 0x0001;
            }
            _dirty = true;
        }

        /**
         * Takes len bytes of val from off; a null array clears the field.
         */
        public final void setSymbolFrom(byte[] val, int off, int len) {
            if (_readonly) throw new IllegalStateException("node is read only");
            if (val == null) {
                clearSymbol();
                return;
            }
            final int nbytes1 = _usrSymbol.serializedLength();
            _usrSymbol.setFrom(val, off, len);
            final int nbytes2 = _usrSymbol.serializedLength();
            if (hasSymbol()) _serializedLength += (nbytes2-nbytes1);
            else {
                _serializedLength += nbytes2+6;
                _fieldBitmask[0] |= 0x0001;
            }
            _dirty = true;
        }

        /**
         * A null-valued XString clears the field, just as null does.
         */
        public final void setSymbolFrom(com.neeve.lang.XString val) {
            if (_readonly) throw new IllegalStateException("node is read only");
            if (val == null || val.isNull()) {
                clearSymbol();
                return;
            }
            final int nbytes1 = _usrSymbol.serializedLength();
            _usrSymbol.setFrom(val);
            final int nbytes2 = _usrSymbol.serializedLength();
            if (hasSymbol()) _serializedLength += (nbytes2-nbytes1);
            else {
                _serializedLength += nbytes2+6;
                _fieldBitmask[0] |= 0x0001;
            }
            _dirty = true;
        }

        /**
         * Copies the encoded symbol bytes out of the deserializer into the reused XString.
         */
        public final void setSymbolFrom(com.neeve.lang.XStringDeserializer val) {
            if (_readonly) throw new IllegalStateException("node is read only");
            if (val == null) {
                clearSymbol();
                return;
            }
            final int nbytes1 = _usrSymbol.serializedLength();
            val.getTo(_usrSymbol);
            final int nbytes2 = _usrSymbol.serializedLength();
            if (hasSymbol()) _serializedLength += (nbytes2-nbytes1);
            else {
                _serializedLength += nbytes2+6;
                _fieldBitmask[0] |= 0x0001;
            }
            _dirty = true;
        }

        /**
         * Subtracts exactly what the set path added (encoded size plus 6), so it must run before
         * the XString is emptied. An absent field is left as it is.
         */
        public final void clearSymbol() {
            if (_readonly) throw new IllegalStateException("node is read only");
            if (!hasSymbol()) return;
            _serializedLength -= (_usrSymbol.serializedLength()+6);
            _usrSymbol.clear(false);
            _fieldBitmask[0] &= ~0x0001;
            _dirty = true;
        }

        public final boolean hasQuote() {
            return (_fieldBitmask[0] & 0x0002) != 0;
        }

        /**
         * Returns the owned instance without acquiring it; a caller that keeps it should use
         * takeQuote instead.
         */
        public final com.nv.datafye.roe.QuoteFieldsWithSymbol getQuote() {
            return hasQuote() ? _usrQuote : null;
        }

        /**
         * val is cleared first, so an absent quote leaves val empty.
         */
        public final void getQuoteTo(com.nv.datafye.roe.QuoteFieldsWithSymbol val) {
            val.clear();
            if (!hasQuote()) return;
            // if the field was read from the backing store ensure that it is sync'd before we copy it into the
            // supplied entity
            _usrQuote.sync();
            // The copy goes through the quote's encoded bytes, so val gets an independent instance
            // of the data.
            val.deserializeFrom(_usrQuote.getSerializedBuffer(),0,_usrQuote.getSerializedBufferLength());
            // if we are only in pojo mode then return the source entity to pojo only form
            if (isOnlyPojos()) _usrQuote.pojo(true);
        }

        /**
         * Adds a reference for the caller, who must then dispose it; the pojo keeps its own
         * reference.
         */
        public final com.nv.datafye.roe.QuoteFieldsWithSymbol takeQuote() {
            if (_usrQuote != null) _usrQuote.acquire();
            return _usrQuote;
        }

        /**
         * The reference is stored without acquire, so this pojo takes over the caller's reference;
         * the replaced quote is disposed.
         */
        public final void setQuote(QuoteFieldsWithSymbol val) {
            if (_readonly) throw new IllegalStateException("node is read only");
            // Re-setting the same instance returns early; otherwise it would be disposed just
            // before being kept.
            if (_usrQuote == val) return;
            if (val == null) {
                clearQuote();
                return;
            }
            // The old quote is released before the new one is stored. With the only-pojos flag
            // set, the new quote is also switched to pojo-only form.
            if (_usrQuote != null) _usrQuote.dispose();
            _usrQuote = val;
            // if we are only in pojo mode then also pojoize the entity we just set
            if (isOnlyPojos()) _usrQuote.pojo(true);
            _fieldBitmask[0] |= 0x0002;
            _dirty = true;
        }

        /**
         * Creates a new quote entity and decodes into it. A zero-length deserializer leaves it
         * empty, but the quote is still marked present.
         */
        public final void setQuoteFrom(QuoteFieldsWithSymbol.Deserializer deserializer) {
            if (_readonly) throw new IllegalStateException("node is read only");
            if (deserializer == null) {
                clearQuote();
                return;
            }
            if (_usrQuote != null) _usrQuote.dispose();
            _usrQuote = QuoteFieldsWithSymbol.create();
            if (deserializer.getSerializedLength() > 0) _usrQuote.deserializeFrom(deserializer);
            if (isOnlyPojos()) _usrQuote.pojo(true);
            _fieldBitmask[0] |= 0x0002;
            _dirty = true;
        }

        /**
         * Unlike setQuote, this acquires val, so the caller keeps its own reference and must still
         * dispose it.
         */
        public final void lendQuote(QuoteFieldsWithSymbol val) {
            if (_readonly) throw new IllegalStateException("node is read only");
            if (_usrQuote == val) return;
            if (val == null) {
                clearQuote();
                return;
            }
            if (_usrQuote != null) _usrQuote.dispose();
            val.acquire();
            _usrQuote = val;
            _fieldBitmask[0] |= 0x0002;
            _dirty = true;
        }

        /**
         * Disposes the owned quote and marks it absent; an absent quote returns without marking
         * dirty.
         */
        public final void clearQuote() {
            if (_readonly) throw new IllegalStateException("node is read only");
            if (!hasQuote()) return;
            _usrQuote.dispose();
            _usrQuote = null;
            _fieldBitmask[0] &= ~0x0002;
            _dirty = true;
        }

        /**
         * Drops read-only state, disposes the quote, and marks both fields absent by zeroing the
         * bitmask. It sets dirty so that a later sync writes the empty form.
         */
        public final void clear() {
            _readonly = false;
            clearQuote();
            _fieldBitmask[0] = 0;
            _serializedLength = 0;
            _dirty = true;
        }

        private final Pojo setCreated() {_flags |= FLG_CREATED; return this;}
        private final boolean isCreated() {return (_flags & FLG_CREATED) != 0;}
        private final Pojo clearCreated() {_flags &= ~FLG_CREATED; return this;}
        private final Pojo setPooled() {_flags |= FLG_POOLED; return this;}
        private final boolean isPooled() {return (_flags & FLG_POOLED) != 0;}
        private final Pojo clearPooled() {_flags &= ~FLG_POOLED; return this;}
        private final Pojo setPrivate() {_flags |= FLG_PRIVATE; return this;}
        private final boolean isPrivate() {return (_flags & FLG_PRIVATE) != 0;}
        private final Pojo clearPrivate() {_flags &= ~FLG_PRIVATE; return this;}
        private final Pojo setOnlyPojos() {_flags |= FLG_ONLY_POJOS; return this;}
        private final boolean isOnlyPojos() {return (_flags & FLG_ONLY_POJOS) != 0;}
        private final Pojo clearOnlyPojos() {_flags &= ~FLG_ONLY_POJOS; return this;}

        /**
         * While set, the field setters and clearers throw IllegalStateException.
         */
        public final void setAsReadOnly() {
            this._readonly = true;
        }

        public final boolean isInitialized() {
            return _initialized;
        }

        /**
         * Used by the entity for an empty pojo when there are no bytes to decode.
         */
        public final void setInitialized() {
            _initialized = true;
        }

        public final void clearDirty() {
            _dirty = false;
        }

        /**
         * Used after the serialized buffer is dropped, so the next sync() rebuilds it from this
         * pojo.
         */
        public final void forceDirty() {
            _dirty = true;
        }

        public final boolean isDirty() {
            return _dirty;
        }

        /**
         * Adds the quote field live: 6 header bytes plus the quote's own encoded size, taken from
         * its pojo when dirty and from its buffer otherwise. Example: a 9-byte symbol field and a
         * clean 40-byte quote give 9+46 = 55.
         */
        public final int getSerializedLength() {
            int len = _serializedLength;
            if (hasQuote()) len += (_usrQuote.hasDirtyPojo() ? 6+_usrQuote.pojo().getSerializedLength() : 6+_usrQuote.getSerializedBufferLength());
            return len;
        }

        /**
         * Writes the symbol, then the quote. A dirty quote pojo is encoded through the nested
         * serializer, whose completion patches in the length; a clean quote is copied from its
         * buffer as one field.
         */
        public final int serialize(Serializer serializer) {
            if (!serializer.isInitialized()) throw new IllegalArgumentException("serializer not initialized");
            if (hasSymbol()) serializer.symbol(_usrSymbol);
            if (hasQuote()) {
                if (_usrQuote.hasDirtyPojo()) _usrQuote.pojo().serialize(serializer.quote());
                else serializer.quote(_usrQuote.getSerializedBuffer(),0,_usrQuote.getSerializedBufferLength());
            }
            return serializer.done();
        }

        /**
         * Clears first so the setters' length arithmetic starts from zero, then rebuilds the
         * fields through the callback. This leaves the pojo dirty, and the entity clears that
         * after decoding.
         */
        public final void deserialize(Deserializer deserializer) {
            if (!deserializer.isInitialized()) throw new IllegalArgumentException("deserializer not initialized");
            clear();
            deserializer.run(_deserializationCallback);
            // mark pojo as initialized so get's work as expected
            _initialized = true;
        }

        /**
         * Unlike clear(), leaves the pojo clean and uninitialized, so the entity decodes its
         * buffer again on the next access.
         */
        public final Pojo reset() {
            clear();
            _dirty = false;
            _initialized = false;
            return this;
        }

        /**
         * Pool hand-out entry point; it resets the pojo to the empty, uninitialized state.
         */
        public final Pojo init() {
            return reset();
        }

        public final Pojo setPool(UtlPool<Pojo> pool) {
            _pool = pool;
            return this;
        }

        public final UtlPool<Pojo> getPool() {
            return _pool;
        }

        /**
         * Goes back to its pool only when one was set; the disposal is reported unless the pojo is
         * private.
         */
        final void dispose() {
            clearCreated();
            if (_pool != null) {
                setPooled();
                _pool.put(this);
                if (!isPrivate()) _memstats.onEntityPojoDisposed(SymbolTopOfBook.class, MemoryStats.EntityType.Entity, true);
            }
        }

    }

    /**
     * Private helper that deserializes/copies the symbol field's value into itself, for both pojo and non-pojo
     * backed parent entities.
     */
    private static final class SymbolDeserializer extends Deserializer.AbstractCallbackImpl {

        /**
         * wasRun is set after each completed run, and wasSet when a symbol was found during it.
         */
        private static final byte FLG_WASRUN    = 0x01;
        private static final byte FLG_WASSET    = 0x02;

        private final XString _value = XString.create();
        private Deserializer _deserializer;
        private byte _flags;

        private final void setWasRun() {_flags |= FLG_WASRUN;}
        private final void setWasSet() {_flags |= FLG_WASSET;}

        /**
         * Flags are reset on each run, so wasSet stays false when the message has no symbol field.
         */
        final void run(Deserializer deserializer) {
            _flags = 0;
            this._deserializer = deserializer;
            deserializer.run(this);
            setWasRun();
        }

        final boolean wasRun() {
            return (_flags & FLG_WASRUN) != 0;
        }

        final boolean wasSet() {
            return (_flags & FLG_WASSET) != 0;
        }

        /**
         * Copies the first symbol into the reused _value and stops the walk, so later fields are
         * not read.
         */
        @Override
        public final void handleSymbol(com.neeve.lang.XStringDeserializer val) {
            val.getTo(_value);
            setWasSet();
            _deserializer.stop();
        }

    }

    /**
     * Reflector for the symbol field.
     */
    private static final com.neeve.rog.impl.RogTransactionalField<SymbolTopOfBook,String> _symbolReflector = new com.neeve.rog.impl.RogTransactionalField<SymbolTopOfBook,String>(_fidSymbol, "symbol", SymbolTopOfBook.class, "symbol", String.class, null) {

        private static final long serialVersionUID = 1L;

        // One helper per thread, so reflection on different threads does not share a decoded
        // _value.
        private final ThreadLocal<SymbolDeserializer> _fieldDeserializer = new ThreadLocal<SymbolDeserializer>();

        private final SymbolDeserializer getFieldDeserializer() {
            SymbolDeserializer fieldDeserializer = _fieldDeserializer.get();
            if (fieldDeserializer == null) _fieldDeserializer.set(fieldDeserializer=new SymbolDeserializer());
            return fieldDeserializer;
        }

        // With an initialized pojo, the answer comes from the pojo. Otherwise the entity's bytes
        // are scanned, with an empty buffer created if none exists, and the entity's cached
        // deserializer is released afterwards even if the scan throws.
        private final boolean resolveFieldValue(SymbolTopOfBook node) {
            if (node.hasPojo()) return node.hasSymbol();
            final Deserializer entityDeserializer = node.deserializer(true);
            try {
                SymbolDeserializer fieldDeserializer = getFieldDeserializer();
                fieldDeserializer.run(entityDeserializer);
                return fieldDeserializer.wasSet();
            }
            finally {
                node.disposeDeserializer();
            }
        }

        // The non-pojo branch returns the thread-local helper's _value. It is only meaningful
        // right after resolveFieldValue on the same thread, and the next lookup overwrites it.
        private final XString getResolvedFieldValue(SymbolTopOfBook node) {
            if (node.hasPojo()) return node.getSymbolUnsafe();
            else return getFieldDeserializer()._value;
        }

        // Goes through the entity setters, so updates are recorded and read-only state is
        // enforced.
        @Override
        public final void setValue(SymbolTopOfBook node, String value) {
            if (value == null) node.clearSymbol();
            else node.setSymbol(value);
        }

        @Override
        public final boolean hasValue(SymbolTopOfBook node) {
            return resolveFieldValue(node);
        }

        // Gives the symbol as a String, or null when absent.
        @Override
        public final String getValue(SymbolTopOfBook node) {
            final XString val = resolveFieldValue(node) ? getResolvedFieldValue(node) : null;
            return val == null ? null : val.getValue();
        }

        // Appends nothing and returns false when the symbol is absent.
        @Override
        public final boolean appendValueTo(SymbolTopOfBook node, final com.neeve.lang.XString target) {
            if (resolveFieldValue(node)) {target.append(getResolvedFieldValue(node)); return true;}
            else return false;
        }

    };

    /**
     * Private helper that deserializes/copies the quote field's value into itself, for both pojo and non-pojo
     * backed parent entities.
     */
    private static final class QuoteDeserializer extends Deserializer.AbstractCallbackImpl {

        private static final byte FLG_WASRUN    = 0x01;
        private static final byte FLG_WASSET    = 0x02;

        /**
         * A reused quote entity that deserializeFrom fills on each match.
         */
        private final QuoteFieldsWithSymbol _value = QuoteFieldsWithSymbol.create();
        private Deserializer _deserializer;
        private byte _flags;

        private final void setWasRun() {_flags |= FLG_WASRUN;}
        private final void setWasSet() {_flags |= FLG_WASSET;}

        /**
         * Flags are reset per run, so wasSet reflects only the latest scan.
         */
        final void run(Deserializer deserializer) {
            _flags = 0;
            this._deserializer = deserializer;
            deserializer.run(this);
            setWasRun();
        }

        final boolean wasRun() {
            return (_flags & FLG_WASRUN) != 0;
        }

        final boolean wasSet() {
            return (_flags & FLG_WASSET) != 0;
        }

        /**
         * Decodes the first quote into _value and stops the walk.
         */
        @Override
        public final void handleQuote(com.nv.datafye.roe.QuoteFieldsWithSymbol.Deserializer val) {
            _value.deserializeFrom(val);
            setWasSet();
            _deserializer.stop();
        }

    }

    /**
     * Reflector for the quote field.
     */
    private static final com.neeve.rog.impl.RogTransactionalField<SymbolTopOfBook,QuoteFieldsWithSymbol> _quoteReflector = new com.neeve.rog.impl.RogTransactionalField<SymbolTopOfBook,QuoteFieldsWithSymbol>(_fidQuote, "quote", SymbolTopOfBook.class, "quote", QuoteFieldsWithSymbol.class, null) {

        private static final long serialVersionUID = 1L;

        private final ThreadLocal<QuoteDeserializer> _fieldDeserializer = new ThreadLocal<QuoteDeserializer>();

        private final QuoteDeserializer getFieldDeserializer() {
            QuoteDeserializer fieldDeserializer = _fieldDeserializer.get();
            if (fieldDeserializer == null) _fieldDeserializer.set(fieldDeserializer=new QuoteDeserializer());
            return fieldDeserializer;
        }

        // Same resolution as for the symbol: the pojo when it is initialized, otherwise a scan of
        // the bytes that stops at the first quote.
        private final boolean resolveFieldValue(SymbolTopOfBook node) {
            if (node.hasPojo()) return node.hasQuote();
            final Deserializer entityDeserializer = node.deserializer(true);
            try {
                QuoteDeserializer fieldDeserializer = getFieldDeserializer();
                fieldDeserializer.run(entityDeserializer);
                return fieldDeserializer.wasSet();
            }
            finally {
                node.disposeDeserializer();
            }
        }

        // With a pojo, this is the live owned quote; otherwise it is the thread-local copy, which
        // the next lookup on this thread overwrites.
        private final QuoteFieldsWithSymbol getResolvedFieldValue(SymbolTopOfBook node) {
            if (node.hasPojo()) return node.getQuote();
            else return getFieldDeserializer()._value;
        }

        // Delegates to setQuote, so the node takes over the caller's reference to value.
        @Override
        public final void setValue(SymbolTopOfBook node, QuoteFieldsWithSymbol value) {
            if (value == null) node.clearQuote();
            else node.setQuote(value);
        }

        @Override
        public final boolean hasValue(SymbolTopOfBook node) {
            return resolveFieldValue(node);
        }

        @Override
        public final QuoteFieldsWithSymbol getValue(SymbolTopOfBook node) {
            return resolveFieldValue(node) ? getResolvedFieldValue(node) : null;
        }

        // Appending a quote as text is not supported, so appendFieldValueTo on "quote" throws.
        @Override
        public final boolean appendValueTo(SymbolTopOfBook node, final com.neeve.lang.XString target) {
           throw new UnsupportedOperationException();
        }

    };

    // Maps both the capitalized and the lower-case name to the same reflector, so either spelling
    // finds it; any other name gives null.
    private static final java.util.HashMap<String, IRogFieldReflector<SymbolTopOfBook, ?>> _fieldReflectors = new java.util.HashMap<String, IRogFieldReflector<SymbolTopOfBook, ?>>(2);
    static {
        _fieldReflectors.put("Symbol", _symbolReflector);
        _fieldReflectors.put("symbol", _symbolReflector);
        _fieldReflectors.put("Quote", _quoteReflector);
        _fieldReflectors.put("quote", _quoteReflector);
    }

    // _conserveMemory sets reset()'s default; _storagePolicy decides how pojo(), saveMemory() and
    // the deserializeFrom methods keep data.
    private static final boolean _conserveMemory = Config.conserveMemory();
    private static final AdmRuntime.DataStoragePolicy _storagePolicy = AdmRuntime.getDataStoragePolicyForState(SymbolTopOfBook.class);
    private static final MemoryStats _memstats = MemoryStats.getInstance();
    private static final SymbolTopOfBookPoolFactory _symbolTopOfBookFactory = new SymbolTopOfBookPoolFactory();
    private static final SymbolTopOfBookPojoPoolFactory _symbolTopOfBookPojoFactory = new SymbolTopOfBookPojoPoolFactory();
    private static final SymbolTopOfBookSerializerPoolFactory _symbolTopOfBookSerializerFactory = new SymbolTopOfBookSerializerPoolFactory();
    private static final SymbolTopOfBookDeserializerPoolFactory _symbolTopOfBookDeserializerFactory = new SymbolTopOfBookDeserializerPoolFactory();

    // Threaded pools configured per class, each with a receiver that counts evicted items as
    // leaks.
    static final com.neeve.util.UtlPool<SymbolTopOfBook> _entityPool = com.neeve.util.UtlPool.create("quark.entity", "SymbolTopOfBookQuarkEntity.200.2", _symbolTopOfBookFactory, AdmRuntime.configurePoolParams(SymbolTopOfBook.class, UtlPool.Params.create().setThreaded(true))).setEvictedItemReceiver(new SymbolTopOfBookPoolEvictedItemReceiver());
    static final com.neeve.util.UtlPool<Pojo> _entityPojoPool = com.neeve.util.UtlPool.create("quark.entity.pojo", "SymbolTopOfBookQuarkEntityPojo.200.2", _symbolTopOfBookPojoFactory, AdmRuntime.configurePoolParams(Pojo.class, UtlPool.Params.create().setThreaded(true))).setEvictedItemReceiver(new SymbolTopOfBookPojoPoolEvictedItemReceiver());
    static final com.neeve.util.UtlPool<Serializer> _entitySerializerPool = com.neeve.util.UtlPool.create("quark.entity.serializer", "SymbolTopOfBookQuarkEntitySerializer.200.2", _symbolTopOfBookSerializerFactory, AdmRuntime.configurePoolParams(Serializer.class, UtlPool.Params.create().setThreaded(true))).setEvictedItemReceiver(new SymbolTopOfBookSerializerPoolEvictedItemReceiver());
    static final com.neeve.util.UtlPool<Deserializer> _entityDeserializerPool = com.neeve.util.UtlPool.create("quark.entity.deserializer", "SymbolTopOfBookQuarkEntityDeserializer.200.2", _symbolTopOfBookDeserializerFactory, AdmRuntime.configurePoolParams(Deserializer.class, UtlPool.Params.create().setThreaded(true))).setEvictedItemReceiver(new SymbolTopOfBookDeserializerPoolEvictedItemReceiver());

    private UtlPool<SymbolTopOfBook> _pool;
    // _serializedBuffer is a native address, with zero meaning no buffer. _serializedBufferLength
    // is the count of valid encoded bytes, and _serializedBufferCapacity the allocated size.
    private long _serializedBuffer;
    private int _serializedBufferLength;
    private int _serializedBufferCapacity;
    // _serializer and _deserializer are cached per entity and released by disposeSerializer and
    // disposeDeserializer. _pojo exists only once pojo() has run.
    private Serializer _serializer;
    private Deserializer _deserializer;
    private Pojo _pojo;
    public static final SymbolTopOfBook[] EMPTY_ARRAY = new SymbolTopOfBook[0];

    SymbolTopOfBook(com.eaio.uuid.UUID id) {
        // false tells memory stats this is a new allocation, not a reuse.
        super(StateFactory.OFID, StateFactory.VFID, StateFactory.ID_SymbolTopOfBook, id, true);
        _memstats.onEntityAllocated(SymbolTopOfBook.class, MemoryStats.EntityType.Entity, false);
    }

    // Goes through StateFactory; the constructor itself is reached by the pool factory.
    public static SymbolTopOfBook create() {
        return StateFactory.createSymbolTopOfBook();
    }

    public static SymbolTopOfBook create(com.eaio.uuid.UUID id) {
        return StateFactory.createSymbolTopOfBook(id);
    }

    // Ensures at least len bytes, with a floor of 3, so even an empty message gets a block. Memory
    // stats and the capacity field change only when the block grows. Example: a first call with 0
    // allocates 3; a later call with 2 leaves the capacity field at 3.
    private final long serializedBuffer(int len) {
        long oldBuffer = _serializedBuffer;
        int oldCapacity = _serializedBufferCapacity;
        int newCapacity = Math.max(len, 3);
        _serializedBuffer = com.neeve.io.IOBuffer.ensureMemoryBlockCapacity(_serializedBuffer, _serializedBufferCapacity,
                newCapacity, false);
        if (newCapacity > oldCapacity) {
            if (oldBuffer != 0L) _memstats.onEntityDataDisposed(SymbolTopOfBook.class, MemoryStats.EntityType.Entity,
                    oldCapacity, true);
            _memstats.onEntityDataAllocated(SymbolTopOfBook.class, MemoryStats.EntityType.Entity,
                    newCapacity);
            _serializedBufferCapacity = newCapacity;
        }
        return _serializedBuffer;
    }

    public final boolean hasSerializedBuffer() {
        return _serializedBuffer != 0L;
    }

    @com.fasterxml.jackson.annotation.JsonIgnore
    public final long getSerializedBuffer() {
        return _serializedBuffer;
    }

    @com.fasterxml.jackson.annotation.JsonIgnore
    public final int getSerializedBufferCapacity() {
        return _serializedBufferCapacity;
    }

    final void setSerializedBufferLength(int val) {
        _serializedBufferLength = val;
    }

    @com.fasterxml.jackson.annotation.JsonIgnore
    public final int getSerializedBufferLength() {
        return _serializedBufferLength;
    }

    // Prepares the entity's own buffer with at least length bytes and points the cached serializer
    // at it from offset 0. With autoResizeTargetBuffer, the entity becomes the sizer, so writes
    // past capacity grow the buffer.
    public final Serializer serializer(int length, boolean autoResizeTargetBuffer) {
        if (_serializer == null) _serializer = Serializer.create();
        serializedBuffer(length);
        if (autoResizeTargetBuffer) _serializer.setSizer(this);

        return _serializer.init(this);
    }

    public final Serializer serializer(int minimumLength) {
        return serializer(minimumLength, true);
    }

    // Pre-sizes to 1024 bytes with growth on.
    public final Serializer serializer() {
        return serializer(1024, true);
    }

    // Grows to the larger of the request and double the current capacity, so a run of small
    // overflows does not reallocate each time. Example: capacity 1024 and a request for 1100 give
    // 2048. The caller must use the returned address, because the block may move.
    public final long ensureCapacity(long addr, int capacity) {
        if (capacity <= _serializedBufferCapacity) return addr;
        final int newLength = capacity <= _serializedBufferCapacity ? capacity : Math.max(capacity, _serializedBufferCapacity*2);
        _serializedBuffer = com.neeve.io.IOBuffer.ensureMemoryBlockCapacity(_serializedBuffer, _serializedBufferCapacity, newLength, false);
        _serializedBufferCapacity = newLength;
        return _serializedBuffer;
    }

    // With createBuffer, a missing buffer is replaced by an empty one of length 0, so run() reads
    // nothing instead of throwing.
    public final Deserializer deserializer(boolean createBuffer) {
        if (!hasSerializedBuffer() && createBuffer) serializedBuffer(0);
        if (!hasSerializedBuffer()) throw new IllegalStateException("no backing serialized buffer");
        if (_deserializer == null) _deserializer = Deserializer.create();
        return _deserializer.init(_serializedBuffer, 0, _serializedBufferLength);
    }

    public final Deserializer deserializer() {
        return deserializer(false);
    }

    // A pojo object that exists but was reset counts as absent, so callers fall back to the
    // serialized bytes.
    public final boolean hasPojo() {
        return _pojo != null && _pojo.isInitialized();
    }

    public final boolean hasDirtyPojo() {
        return hasPojo() && _pojo.isDirty();
    }

    public final Pojo pojo(boolean onlyPojos) {
        // Instantiate and/or deserialize pojo if required.
        if (_pojo == null) {
            // SerializedAndPojo is the only storage mode that doesn't record this node
            // as dirty when its pojo is instantiated.

            if (_storagePolicy != AdmRuntime.DataStoragePolicy.SerializedAndPojo) recordAsDirty();

            // Pojo.create() is called only when no pojo exists yet.
            _pojo = Pojo.create();
        }

        // if onlyPojos is set/unset then ensure appropriate flag on pojo is set/unset
        if (onlyPojos) _pojo.setOnlyPojos();
        else _pojo.clearOnlyPojos();

        // force-populate pojo if required
        if (!_pojo.isInitialized()) {
            if (hasSerializedBuffer()) {
                // Decoding leaves the pojo dirty through its clear(), so it is made clean here
                // because it now matches the bytes.
                _pojo.deserialize(deserializer());
                _pojo.clearDirty();
            }
            else _pojo.setInitialized();
            // A read-only entity passes that state on to the pojo it just filled.
            if (super.readOnly) _pojo.setAsReadOnly();
        }

        // Finally, note that we're pojo only if that's what the caller wanted
        if (onlyPojos) conserveMemory(AdmRuntime.DataStoragePolicy.OnlyPojo);

        // Hand the caller the pojo.
        return _pojo;
    }

    // The OnlyPojo and SerializedOrPojo policies ask for pojo-only mode, which drops the
    // serialized buffer once the pojo is filled.
    public final Pojo pojo() {
        return this.pojo(_storagePolicy == AdmRuntime.DataStoragePolicy.OnlyPojo || _storagePolicy == AdmRuntime.DataStoragePolicy.SerializedOrPojo);
    }

    // gcDisposed only changes how the release is reported to memory stats; the block is freed and
    // all three buffer fields are zeroed either way.
    public final void disposeSerializedBuffer(boolean gcDisposed) {
        if (hasSerializedBuffer()) {
            com.neeve.io.IOBuffer.freeMemoryBlock(_serializedBuffer, _serializedBufferCapacity);
            _memstats.onEntityDataDisposed(SymbolTopOfBook.class, MemoryStats.EntityType.Entity, _serializedBufferCapacity, !gcDisposed);
            _serializedBuffer = 0;
            _serializedBufferLength = 0;
            _serializedBufferCapacity = 0;
        }
    }

    public final void disposeSerializedBuffer() {
        disposeSerializedBuffer(false);
    }

    public final void disposeSerializer() {
        if (_serializer != null) {
            _serializer.dispose();
            _serializer = null;
        }
    }

    public final void disposeDeserializer() {
        if (_deserializer != null) {
            _deserializer.dispose();
            _deserializer = null;
        }
    }

    // With sync, a dirty pojo is encoded into the buffer first, so its changes survive the
    // disposal.
    public final void disposePojo(boolean sync) {
        if(sync) sync();
        if (_pojo != null) {
            _pojo.dispose();
            _pojo = null;
        }
    }

    public final void disposePojo() {
        disposePojo(false);
    }

    // Applies a storage policy now. The three listed cases each release the cached serializer and
    // deserializer. OnlySerialized syncs before dropping the pojo; the two pojo cases keep the
    // data in the pojo and mark it dirty. Any other policy changes nothing.
    private final void conserveMemory(AdmRuntime.DataStoragePolicy policy) {
        switch (policy) {
            case OnlySerialized: {
                sync();
                disposeSerializer();
                disposeDeserializer();
                disposePojo(false);
                break;
            }
            case OnlyPojo: {
                disposeSerializer();
                disposeDeserializer();
                // if pojo is not instantiated do that first so that no state is lost with the serialized buffer
                if (_pojo == null || !_pojo.isInitialized()) pojo(false);
                disposeSerializedBuffer();
                // Forced dirty because the bytes it came from are gone; sync() will rebuild them
                // from the pojo.
                _pojo.forceDirty();
                break;
            }
            case SerializedOrPojo: {
                disposeSerializer();
                disposeDeserializer();
                // an initialized pojo holds the state, so the serialized buffer can go
                if (_pojo != null && _pojo.isInitialized()) {
                    // Only reached with an initialized pojo, so no state is lost when the buffer
                    // goes.
                    disposeSerializedBuffer();
                    _pojo.forceDirty();
                }
                break;
            }
            default:
                break;
        }
    }

    // Without disposeMembers, the pojo object and the buffer allocation are kept for reuse and
    // only emptied; with it, both are released.
    public final void clear(boolean disposeMembers) {
        // wipe pojo
        if (_pojo != null) {
            if (disposeMembers) disposePojo(false);
            else _pojo.reset();
        }
        // wipe serialized buffer, retaining the allocation unless disposing members
        if (disposeMembers) disposeSerializedBuffer();
        else _serializedBufferLength = 0;
        // The cached map key is dropped too, so getXStringMapKey reads the symbol again.
        clearXStringMapKey();
        readOnly = false;
    }

    public final void clear() {
        clear(false);
    }


    // With disposeMembers, the cached serializer and deserializer also go back to their pools.
    public final void reset(boolean disposeMembers) {
        clear(disposeMembers);
        if (disposeMembers) {
            disposeSerializer();
            disposeDeserializer();
        }
    }

    // Whether reset frees memory is decided by configuration read once, when the class loads.
    public final void reset() {
        reset(_conserveMemory);
    }

    // Uses the shared StateFactory mapper and the JSON annotations on the accessors; checked
    // exceptions are wrapped in RuntimeException.
    public final String serializeToRawJson() {
        final java.io.ByteArrayOutputStream baos = new java.io.ByteArrayOutputStream();
        try {
            StateFactory.mapper.writeValue(baos, this);
            return new String(baos.toByteArray(), "utf-8");
        }
        catch (Exception ex) {
            if (ex instanceof RuntimeException) throw (RuntimeException)ex;
            else throw new RuntimeException(ex);
        }
    }

    // Syncs so pending pojo changes are included, which also guarantees a buffer exists, possibly
    // empty. It then appends the raw encoded bytes to the other serializer and returns their
    // count.
    public final int serializeTo(Serializer serializer) {
        sync();
        if (hasSerializedBuffer()) serializer.putFrom(_serializedBuffer, 0, _serializedBufferLength);
        return _serializedBufferLength;
    }

    // Updates this entity in place through its setters; under the OnlyPojo policy it then switches
    // to pojo-only form.
    public final SymbolTopOfBook deserializeFromRawJson(String json) {
        try {
            StateFactory.mapper.reader().withValueToUpdate(this).readValue(json);
            if (_storagePolicy == AdmRuntime.DataStoragePolicy.OnlyPojo) pojo(true);
            return this;
        }
        catch(Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    // Resets the pojo so it decodes again from the new bytes, then copies the deserializer's
    // region into the entity's own buffer, grown to fit.
    public final SymbolTopOfBook deserializeFrom(Deserializer deserializer) {
        if (!deserializer.isInitialized()) throw new IllegalArgumentException("can only deserialize from an initialized deserializer");
        if (_pojo != null) _pojo.reset();
        _serializedBufferLength = 0;
        if (deserializer != null) deserializer.getTo(serializedBuffer(_serializedBufferLength = deserializer.getSerializedLength()), 0);
        if (_storagePolicy == AdmRuntime.DataStoragePolicy.OnlyPojo) pojo(true);
        return this;
    }

    // Copies val's buffer as it stands; changes that exist only in val's pojo are not included.
    public final SymbolTopOfBook deserializeFrom(SymbolTopOfBook val) {
        return deserializeFrom(val.getSerializedBuffer(), 0, val.getSerializedBufferLength());
    }

    // Adopts the IOBuffer's native memory as the backing buffer without copying, so that memory
    // must stay valid and unchanged while this entity uses it.
    public final SymbolTopOfBook wrap(com.neeve.io.IOBuffer buffer, int len) {
        if (_pojo != null) _pojo.reset();
        disposeSerializedBuffer();
        _serializedBuffer = buffer.getNativeAddress();
        _serializedBufferLength = len;
        if (_storagePolicy == AdmRuntime.DataStoragePolicy.OnlyPojo) pojo(true);
        return this;
    }

    // The copy is cleared first; this entity then syncs, so the copy gets its current values.
    public final void copyInto(SymbolTopOfBook copy) {
        copy.clear();
        sync();
        if (hasSerializedBuffer()) copy.deserializeFrom(_serializedBuffer, 0, _serializedBufferLength);
        if (_storagePolicy == AdmRuntime.DataStoragePolicy.OnlyPojo) pojo(true);
    }

    // Encodes a dirty pojo into the entity's buffer, sized exactly by the pojo's length with
    // growth off; otherwise it only guarantees that a buffer exists. Each serializeTo overload
    // calls this first.
    public final void sync() {
        if (hasDirtyPojo()) {
            _serializedBufferLength = _pojo.serialize(serializer(_pojo.getSerializedLength(), false));
            _pojo.clearDirty();
        }
        else if (!hasSerializedBuffer()) serializedBuffer(0);
    }

    // Syncs first so the array is sized to the current encoded length.
    public final byte[] serializeToByteArray() {
        sync();
        byte[] array = new byte[_serializedBufferLength];
        serializeTo(array, 0);
        return array;
    }

    // Throws when the array cannot hold the encoded bytes from offset onward.
    public final int serializeTo(byte[] array, int offset) {
        sync();
        if (_serializedBufferLength > array.length-offset) throw new IllegalArgumentException("array too small");
        if (hasSerializedBuffer()) com.neeve.io.IOBuffer.getTo(_serializedBuffer, 0, array, offset, _serializedBufferLength);
        return _serializedBufferLength;
    }

    public final java.nio.ByteBuffer serializeToByteBuffer() {
        sync();
        java.nio.ByteBuffer buffer = java.nio.ByteBuffer.allocate(_serializedBufferLength);
        serializeTo(buffer);
        return buffer;
    }

    // Throws unless the space from position to capacity fits, then sets the limit to cover exactly
    // the encoded bytes.
    public final int serializeTo(java.nio.ByteBuffer buffer) {
        sync();
        if (_serializedBufferLength > buffer.capacity()-buffer.position()) throw new IllegalArgumentException("buffer too small");
        buffer.limit(buffer.position() + _serializedBufferLength);
        if (hasSerializedBuffer()) com.neeve.io.IOBuffer.getTo(_serializedBuffer, 0, buffer, _serializedBufferLength);
        return _serializedBufferLength;
    }

    public final com.neeve.io.IOBuffer serializeToIOBuffer(boolean useNative) {
        sync();
        // Sized to exactly the encoded length.
        com.neeve.io.IOBuffer buffer = com.neeve.io.IOBuffer.create(_serializedBufferLength);
        serializeTo(buffer, 0);
        return buffer;
    }

    // Copies through the buffer's native address after checking the room from offset.
    public final int serializeTo(com.neeve.io.IOBuffer buffer, int offset) {
        sync();
        if (_serializedBufferLength > buffer.getLength()-offset) throw new IllegalArgumentException("buffer too small");
        if (hasSerializedBuffer()) com.neeve.io.IOBuffer.copy(_serializedBuffer, 0, buffer.getNativeAddress(), offset, _serializedBufferLength);
        return _serializedBufferLength;
    }

    // Sets the elastic buffer's length to reach offset plus the encoded size, then writes into its
    // backing buffer at the elastic buffer's own offset plus offset.
    public final int serializeTo(com.neeve.io.IOElasticBuffer buffer, int offset) {
        sync();
        buffer.setLength(offset + _serializedBufferLength);
        return serializeTo(buffer.getBackingBufferUnsafe(), buffer.getOffset()+offset);
    }

    public final com.neeve.pkt.PktPacket serializeToPacket() {
        final com.neeve.pkt.PktPacket packet = com.neeve.pkt.PktFactory.getInstance().createPacket(257);
        serializeTo(packet);
        return packet;
    }

    // Loads the encoded bytes into the packet body; with no buffer the body is left alone and 0 is
    // returned.
    public final int serializeTo(com.neeve.pkt.PktPacket packet) {
        sync();
        if (hasSerializedBuffer()) packet.getBody().deserialize(_serializedBuffer, 0, _serializedBufferLength);
        return _serializedBufferLength;
    }

    public final int serializeTo(long addr, int offset) {
        sync();
        if (hasSerializedBuffer()) com.neeve.io.IOBuffer.copy(_serializedBuffer, 0, addr, offset, _serializedBufferLength);
        return _serializedBufferLength;
    }

    public final String serializeToJson() {
        return serializeToRawJson();
    }

    public final SymbolTopOfBook deserializeFromByteArray(byte[] array) {
        return deserializeFrom(array, 0, array.length);
    }

    // A null array leaves the entity empty, with length 0, and keeps the old buffer allocation.
    public final SymbolTopOfBook deserializeFrom(byte array[], int off, int len) {
        if (_pojo != null) _pojo.reset();
        _serializedBufferLength = array != null ? len : 0;
        if (array != null) com.neeve.io.IOBuffer.putFrom(serializedBuffer(len), 0, array, off, len);
        if (_storagePolicy == AdmRuntime.DataStoragePolicy.OnlyPojo) pojo(true);
        return this;
    }

    public final SymbolTopOfBook deserializeFromByteBuffer(java.nio.ByteBuffer buffer) {
        return deserializeFrom(buffer);
    }

    // Copies remaining() bytes starting at the buffer's position; null leaves the entity empty.
    public final SymbolTopOfBook deserializeFrom(java.nio.ByteBuffer buffer) {
        if (_pojo != null) _pojo.reset();
        _serializedBufferLength = buffer != null ? buffer.remaining() : 0;
        if (buffer != null) com.neeve.io.IOBuffer.putFrom(serializedBuffer(_serializedBufferLength), 0, buffer, buffer.position(), _serializedBufferLength);
        if (_storagePolicy == AdmRuntime.DataStoragePolicy.OnlyPojo) pojo(true);
        return this;
    }

    // Copies len bytes from offset through the IOBuffer's native address; null leaves the entity
    // empty.
    public final SymbolTopOfBook deserializeFrom(com.neeve.io.IOBuffer buffer, int offset, int len) {
        if (_pojo != null) _pojo.reset();
        _serializedBufferLength = buffer != null ? len : 0;
        if (buffer != null) com.neeve.io.IOBuffer.copy(buffer.getNativeAddress(), offset, serializedBuffer(len), 0, len);
        if (_storagePolicy == AdmRuntime.DataStoragePolicy.OnlyPojo) pojo(true);
        return this;
    }

    // Translates offset into the backing buffer by adding the elastic buffer's own offset.
    public final SymbolTopOfBook deserializeFrom(com.neeve.io.IOElasticBuffer buffer, int offset, int len) {
        return deserializeFrom(buffer.getBackingBufferUnsafe(), buffer.getOffset()+offset, len);
    }

    public final SymbolTopOfBook deserializeFromPacket(com.neeve.pkt.PktPacket packet) {
        return deserializeFrom(packet);
    }

    // The packet is disposed in every case, failure included, so the caller must not use it
    // afterwards.
    public final SymbolTopOfBook deserializeFrom(com.neeve.pkt.PktPacket packet) {
        try {
            final com.neeve.io.IOElasticBuffer buffer = packet.getBody().getBuffer();
            return deserializeFrom(buffer, 0, buffer.getLength());
        }
        catch (Exception ex) {
            throw new RuntimeException(ex);
        }
        finally {
            packet.dispose();
        }
    }

    // Copies len bytes from a raw address; unlike the other overloads there is no null case.
    public final SymbolTopOfBook deserializeFrom(long addr, int offset, int len) {
        if (_pojo != null) _pojo.reset();
        _serializedBufferLength = len;
        com.neeve.io.IOBuffer.copy(addr, offset, serializedBuffer(len), 0, len);
        if (_storagePolicy == AdmRuntime.DataStoragePolicy.OnlyPojo) pojo(true);
        return this;
    }

    public final SymbolTopOfBook deserializeFromJson(String json) {
        deserializeFromRawJson(json);
        return this;
    }

    protected final boolean isPooled() {
        return false;
    }

    public boolean needsSync() {
        return false;
    }

    // True for a reflected field name, or for any path that reflection can find on message.
    public final boolean fieldExists(Object message, String name) {
        if (name == null) throw new IllegalArgumentException("name cannot be null");
        return _fieldReflectors.containsKey(name) || com.neeve.util.UtlReflection.hasPath(message,name);
    }

    // A name in the reflector map is reflectable. Otherwise the property's return type on message
    // decides: arrays and unknown names are rejected, while enums, primitives, Date, Currency,
    // String and XString types are accepted.
    public final boolean isFieldReflectable(Object message, String name) {
        if (name == null) throw new IllegalArgumentException("name cannot be null");
        if (_fieldReflectors.containsKey(name)) return true;
        final Class<?> c = com.neeve.util.UtlReflection.getUnwrappedReturnType(message.getClass(), name);
        if (c == null || c.isArray()) return false;
        return c.isEnum() || c.isPrimitive() || c == Date.class || c == Currency.class || c == String.class || XString.class.isAssignableFrom(c);
    }

    public final String getFieldValueAsString(Object message, String name) {
        if (name == null) throw new IllegalArgumentException("name cannot be null");
        else return getFieldValueAsString(message, name.split("\\."));
    }

    // A single name goes through the reflector map. A dotted path is resolved reflectively from
    // this entity, not from message, and the result is turned into text with String.valueOf.
    public final String getFieldValueAsString(Object message, String[] pathComponents) {
        if (pathComponents == null || pathComponents.length == 0) throw new IllegalArgumentException("pathComponents cannot be null or 0 length");
        if (pathComponents.length != 1) {
            final Object object = com.neeve.util.UtlReflection.getProperty(this, 0, pathComponents);
            return object == null ? null : String.valueOf(object);
        }
        else {
            final IRogFieldReflector<SymbolTopOfBook, ?> reflector = _fieldReflectors.get(pathComponents[0]);
            if (reflector != null) {
                final Object val = reflector.getValue(this);
                return val != null ? val.toString() : null;
            }
            else return null;
        }
    }

    public final com.neeve.lang.XString getFieldValueAsRawString(Object message, String name) {
        if (name == null) throw new IllegalArgumentException("name cannot be null");
        else return getFieldValueAsRawString(message, name.split("\\."));
    }

    // Same lookup as getFieldValueAsString, with the text wrapped in a new XString.
    public final com.neeve.lang.XString getFieldValueAsRawString(Object message, String[] pathComponents) {
        if (pathComponents == null || pathComponents.length == 0) throw new IllegalArgumentException("pathComponents cannot be null or 0 length");
        if (pathComponents.length != 1) {
            final Object object = com.neeve.util.UtlReflection.getProperty(this, 0, pathComponents);
            return object == null ? null : com.neeve.lang.XString.create(object.toString());
        }
        else {
            final IRogFieldReflector<SymbolTopOfBook, ?> reflector = _fieldReflectors.get(pathComponents[0]);
            if (reflector != null) {
                final Object val = reflector.getValue(this);
                return val != null ? com.neeve.lang.XString.create(val.toString()) : null;
            }
            else return null;
        }
    }

    public final boolean appendFieldValueTo(Object message, String name, com.neeve.lang.XString target) {
        if (name == null) throw new IllegalArgumentException("name cannot be null");
        else return appendFieldValueTo(message, name.split("\\."), target);
    }

    // Returns false when the path resolves to null or the name has no reflector; a single "quote"
    // name throws, because its reflector cannot append.
    public final boolean appendFieldValueTo(Object node, String[] pathComponents, com.neeve.lang.XString target) {
        if (pathComponents == null || pathComponents.length == 0) throw new IllegalArgumentException("pathComponents cannot be null or 0 length");
        if (pathComponents.length != 1) {
            final Object object = com.neeve.util.UtlReflection.getProperty(this, 0, pathComponents);
            if (object == null) return false;
            target.append(object.toString());
            return true;
        }
        else {
            final IRogFieldReflector<SymbolTopOfBook, ?> reflector = _fieldReflectors.get(pathComponents[0]);
            if (reflector != null) return reflector.appendValueTo(this, target);
            else return false;
        }
    }

    public final com.neeve.ods.IStoreObject.EncodingType getContentEncodingType() {
        return com.neeve.ods.IStoreObject.EncodingType.Quark;
    }

    public final com.neeve.pkt.PktPacket serialize() {
        return serializeToPacket();
    }

    public final SymbolTopOfBook deserialize(com.neeve.pkt.PktPacket packet) {
        return deserializeFromPacket(packet);
    }

    // Ids matching the two field ids stop here without being forwarded; any other id goes to the
    // superclass.
    public final IStoreObject setFieldValue(int id, Object val) {
        boolean processed = false;
        if (!processed && id == _fidSymbol) {
            processed = true;
        }

        if (!processed && id == _fidQuote) {
            processed = true;
        }

        if (!processed) {
            super.setFieldValue(id, val);
        }

        return this;
    }

    // The highest reflector field id used by this type.
    protected final int getLastFid() {
        return _fidQuote;
    }

    // Both getters call pojo(), so visiting decodes the buffer if needed.
    protected final void visitFields(com.neeve.rog.impl.RogGraphVisitor visitor) {
        visitField(visitor, "symbol", getSymbol());
        visitField(visitor, "quote", getQuote());
    }

    // Also marks an existing pojo read-only, so setters through either path throw.
    public final void setAsReadOnly() {
        super.setAsReadOnly();
        if (_pojo != null) _pojo.setAsReadOnly();
    }

    // SerializedAndPojo normally keeps both forms, so saving memory for it falls back to
    // serialized-only; every other policy is applied as it is.
    public final void saveMemory() {
        conserveMemory(_storagePolicy == AdmRuntime.DataStoragePolicy.SerializedAndPojo ? AdmRuntime.DataStoragePolicy.OnlySerialized : _storagePolicy);
    }

    // Returns the entity to its pool when the count reaches zero. A negative count with a pool set
    // means it was already disposed and throws.
    public int dispose() {
        final int count = super.dispose();
        if (count < 0 && _pool != null) throw new IllegalStateException("attempt to dispose an already disposed entity");
        if (count == 0 && _pool != null) {
            _pool.put(this);
            _memstats.onEntityDisposed(SymbolTopOfBook.class, MemoryStats.EntityType.Entity, true);
        }
        return count;
    }

    // Reports the revival as a reuse in memory stats.
    public void undispose(com.eaio.uuid.UUID id) {
        super.undispose(id);
        _memstats.onEntityAllocated(SymbolTopOfBook.class, MemoryStats.EntityType.Entity, true);
    }

    public final void setFid(long fid) {
        this.fid = fid;
    }

    public final long getFid() {
        return fid;
    }

    /**
     * @deprecated use {@link #setSymbol(String)} instead
     * @param key key to set
     */
    @Deprecated
    public final void setStringKey(String key) {
        // Same path as setSymbol, including the read-only check and the update record.
        setSymbol(key);
    }

    /**
     * @deprecated use {@link #getSymbol()} instead
     * @return key to get
     */
    @Deprecated
    public final String getStringKey() {
        return getSymbol();
    }

    // Cached map key; when empty it is not cached, and getXStringMapKey fills it from the symbol.
    private final XString _collkeySymbol = XString.create();

    /**
     * Initializes the xstring key of this collectable instance from the supplied key contents deserializer
     *
     * @param keyContents contents to initialize key of this instance from
     */
    public final void cacheXStringMapKeyFrom(XStringDeserializer keyContents) {
        // Fills the cache straight from encoded key bytes, without decoding the entity.
        keyContents.getTo(_collkeySymbol);
    }

    /**
     * Directly sets the xstring key of this collectable instance.
     */
    public final void setXStringMapKey(XString key) {
        // The cache is emptied first, so the next read picks up the new symbol. The symbol is set
        // on the pojo directly, without the entity's field-update record.
        _collkeySymbol.clear(false);
        pojo().setSymbolFrom(key);
    }

    /**
     * Directly sets the xstring key of this collectable instance.
     */
    public final void setXStringMapKey(CharSequence key) {
        _collkeySymbol.clear(false);
        pojo().setSymbolFrom(key);
    }

    /**
     * Directly sets the xstring key of this collectable instance.
     */
    public final void setXStringMapKey(String key) {
        _collkeySymbol.clear(false);
        pojo().setSymbolFrom(key);
    }


    /**
     * Returns the value of a valid assigned xstring map key for this node
     */
    public final XString getXStringMapKey() {
        // Fills the cache from the pojo's symbol the first time it is read after being cleared;
        // later calls return the cached XString itself.
        if (!_collkeySymbol.hasValue()) _collkeySymbol.setFrom(pojo().getSymbol());
        return _collkeySymbol;
    }

    /**
     * Clears the xstring map key of this collectable instance
     */
    public final void clearXStringMapKey() {
        _collkeySymbol.clear(false);
    }

// The id written into the symbol field's tag, as 1<<3.
public static final int getSymbolFieldId() {return 1;}

/**
 * The topOfBook symbol
 *
 * @param val symbol to set
 */
@com.fasterxml.jackson.annotation.JsonProperty("symbol")
public final void setSymbol(String val) {
    if (readOnly) throw new IllegalStateException("node is read only");
    // The old value is read before the pojo changes, so the update record gets both the old and
    // the new value.
    recordFieldUpdate(_symbolReflector, getSymbol(), val);
    pojo().setSymbolFrom(val);
}

/**
 * The topOfBook symbol.
 *
 * @return symbol
 */
@com.fasterxml.jackson.annotation.JsonProperty("symbol")
@com.fasterxml.jackson.annotation.JsonInclude(value=com.fasterxml.jackson.annotation.JsonInclude.Include.NON_NULL)
public final String getSymbol() {
    if (!hasSymbol()) return null;
    // The String is rebuilt from the internal XString on each call; the field's presence is
    // checked first, which may decode the buffer.
    return pojo()._usrSymbol.getAsString();
}

@Override
@com.fasterxml.jackson.annotation.JsonIgnore
public final void lendSymbol(com.neeve.lang.XString val) {
    // Null, empty or null-valued input clears the field through setSymbol(null).
    if (val == null || !val.hasValue() || val.isNull()) {
        setSymbol(null);
        return;
    }

    // Only immutable XStrings are accepted, and this is checked before the read-only state.
    if (!val.isImmutable()) throw new IllegalArgumentException("value is mutable");
    if (readOnly) throw new IllegalStateException("node is read only");
    recordFieldUpdate(_symbolReflector, getSymbol(), val != null ? val.getValue() : null);
    pojo().setSymbolFrom(val);
}

/**
 * The topOfBook symbol
 *
 * @param val long value of symbol to set
 */
@com.fasterxml.jackson.annotation.JsonIgnore
public final void setSymbolFrom(long val) {
    if (readOnly) throw new IllegalStateException("node is read only");
    // The decimal text of val is what the update record stores as the new value.
    recordFieldUpdate(_symbolReflector, getSymbol(), String.valueOf(val));
    pojo().setSymbolFrom(val);
}

/**
 * The topOfBook symbol
 *
 * @param val value of symbol to set
 */
@com.fasterxml.jackson.annotation.JsonIgnore
public final void setSymbolFrom(com.neeve.lang.XString val) {
    if (readOnly) throw new IllegalStateException("node is read only");
    // The update record stores the XString's text, or null when val is null.
    recordFieldUpdate(_symbolReflector, getSymbol(), val != null ? val.getValue() : null);
    pojo().setSymbolFrom(val);
}

/**
 * The topOfBook symbol.
 *
 * @return value of symbol
 */
@com.fasterxml.jackson.annotation.JsonIgnore
public final <T extends com.neeve.lang.XString> T getSymbolTo(com.neeve.lang.IXStringFactory<T> factory) {
    // The factory's new instance is filled, or cleared when the symbol is absent, and then
    // returned.
    final T to = factory.create(false);
    pojo().getSymbolTo(to);
    return to;
}
/**
 * The topOfBook symbol.
 *
 * @param val to capture value of symbol into
 */
@com.fasterxml.jackson.annotation.JsonIgnore
public final void getSymbolTo(com.neeve.lang.XString val) {
    pojo().getSymbolTo(val);
}

/**
 * The topOfBook symbol.
 *
 * @return value of symbol, unsafely
 */
@com.fasterxml.jackson.annotation.JsonIgnore
public final com.neeve.lang.XString getSymbolUnsafe() {
    // Returns the pojo's own XString, so its content changes with later setters; null when absent.
    return pojo().getSymbol();
}

/**
 * Return <code>true</code> if the <code>symbol</code> field has been assigned a value.<p>
 *
 * @return <code>true</code> if symbol field has been assigned a value.
 */
public final boolean hasSymbol() {
    // Materializes the pojo, decoding the buffer if that has not happened yet.
    return pojo().hasSymbol();
}

/**
 * Clears the value of the <code>symbol</code> field.<p>
 *
 */
public final void clearSymbol() {
    // Goes to the pojo directly, without an update record or the entity-level read-only check.
    pojo().clearSymbol();
}

// The id written into the quote field's tag, as 2<<3.
public static final int getQuoteFieldId() {return 2;}

/**
 * The topOfBook quote
 *
 * @param val quote to set
 */

@com.fasterxml.jackson.annotation.JsonProperty("quote")
public final void setQuote(com.nv.datafye.roe.QuoteFieldsWithSymbol val) {
    if (readOnly) throw new IllegalStateException("node is read only");
    // Records the old quote before the pojo disposes it and takes over val's reference.
    recordFieldUpdate(_quoteReflector, getQuote(), val);
    pojo().setQuote(val);
}

/**
 * The topOfBook quote
 *
 * @param val quote to lend
 */
public final void lendQuote(com.nv.datafye.roe.QuoteFieldsWithSymbol val) {
    if (readOnly) throw new IllegalStateException("node is read only");
    // Records the update, then the pojo acquires val, so the caller keeps and must still release
    // its own reference.
    recordFieldUpdate(_quoteReflector, getQuote(), val);
    pojo().lendQuote(val);
}

/**
 * The topOfBook quote.
 *
 * @return quote
 */
@com.fasterxml.jackson.annotation.JsonProperty("quote")
@com.fasterxml.jackson.annotation.JsonInclude(value=com.fasterxml.jackson.annotation.JsonInclude.Include.NON_NULL)
public final com.nv.datafye.roe.QuoteFieldsWithSymbol getQuote() {
    // Returns the owned instance without acquiring it.
    return pojo().getQuote();
}

/**
 * The topOfBook quote.
 *
 * @param to entity to copy the quote into
 */
@com.fasterxml.jackson.annotation.JsonIgnore
public final void getQuoteTo(com.nv.datafye.roe.QuoteFieldsWithSymbol to) {
    pojo().getQuoteTo(to);
}

/**
 * The topOfBook quote, acquired for the caller.
 *
 * @see #hasQuote()
 * @return quote
 */
public final com.nv.datafye.roe.QuoteFieldsWithSymbol takeQuote() {
    // Acquires for the caller, who must dispose the returned quote.
    return pojo().takeQuote();
}
/**
 * Return <code>true</code> if the <code>quote</code> field has been assigned a value.
 *
 * @return <code>true</code> if quote field has been assigned a value.
 */
public final boolean hasQuote() {
    return pojo().hasQuote();
}

/**
 * Clears the value of the <code>quote</code> field.<p>
 *
 */
public final void clearQuote() {
    // Disposes the owned quote without an update record.
    pojo().clearQuote();
}

/**
 * Returns a field reflector for a field at a given path
 */
@SuppressWarnings("unchecked")
public static final <T> IRogFieldReflector<SymbolTopOfBook,T> getFieldReflector(String name) {
    if (name == null) throw new IllegalArgumentException("name cannot be null");
    else return (IRogFieldReflector<SymbolTopOfBook,T>) getFieldReflector(name.split("\\."));
}

/**
 * Returns a field reflector for a field at a given path
 *
 * @param pathComponents fields to reflect along
 */
@SuppressWarnings("unchecked")
public static final <T> IRogFieldReflector<SymbolTopOfBook,T> getFieldReflector(String[] pathComponents) {
    if (pathComponents == null || pathComponents.length == 0) throw new IllegalArgumentException("pathComponents cannot be null or 0 length");
    // Nested paths are rejected here, while getFieldValueAsString resolves them reflectively.
    if (pathComponents.length != 1) throw new IllegalArgumentException("fetching of reflectable field accessors for nested fields is currently not supported");
    return (IRogFieldReflector<SymbolTopOfBook,T>) _fieldReflectors.get(pathComponents[0]);
}

/**
 * Returns the value of the field as named by the supplied field name as provided for query fields.
 *
 * @param name name of the field to reflect upon
 * @return value of field or null if not match was found
 */
@SuppressWarnings("unchecked")
public final Object getQueryFieldValue(String name) {
    // Looks up the exact name only, so dotted paths and unknown names give null.
    if (name == null) throw new IllegalArgumentException("name cannot be null");
    final IRogFieldReflector<SymbolTopOfBook, ?> reflector = _fieldReflectors.get(name);
    if (reflector != null) return ((IRogFieldReflector<SymbolTopOfBook, Object>)reflector).getValue(this);
    else return null;
}

    // Resets using the configured disposal choice and zeroes the fid, so a reused entity starts
    // empty.
    public final SymbolTopOfBook init() {
        this.reset();
        this.fid = 0L;
        return this;
    }

    public final SymbolTopOfBook setPool(UtlPool<SymbolTopOfBook> pool) {
        _pool = pool;
        return this;
    }

    public final UtlPool<SymbolTopOfBook> getPool() {
        return _pool;
    }

    /**
     * Returns this object graph as a json string. If metadata is requested then the result is an object holding the
     * metadata in a field named by metadataObjectName (or metadata if null) and the graph content in a field named by
     * payloadObjectName (or data if null).
     *
     * @param includeMetadata whether or not to include metadata
     * @param metadataObjectName name of type to use for metadata (can be null)
     * @param payloadObjectName name of type to use for payload (can be null)
     * @return json string
     */
    public final String toJsonString(boolean includeMetadata, String metadataObjectName, String payloadObjectName) {
        // A new mapper is built on each call and limited to annotated members, so its settings do
        // not touch the shared StateFactory mapper.
        final com.fasterxml.jackson.databind.ObjectMapper mapper = new com.fasterxml.jackson.databind.ObjectMapper();

        /*
         * indent json if asked to do so
         */
        final boolean indent = com.neeve.config.Config.getValue("nv.indent.json", false);

        /*
         * disable auto detection so only the annotated members are marshalled.
         */
        mapper
                .configure (com.fasterxml.jackson.databind.MapperFeature.USE_ANNOTATIONS, true)
                .configure (com.fasterxml.jackson.databind.MapperFeature.AUTO_DETECT_GETTERS, false)
                .configure (com.fasterxml.jackson.databind.MapperFeature.AUTO_DETECT_IS_GETTERS,false)
                .configure (com.fasterxml.jackson.databind.MapperFeature.AUTO_DETECT_FIELDS, false)
                .configure (com.fasterxml.jackson.databind.MapperFeature.AUTO_DETECT_SETTERS, false)
                .configure (com.fasterxml.jackson.databind.MapperFeature.AUTO_DETECT_CREATORS, false)
                .configure (com.fasterxml.jackson.databind.MapperFeature.USE_GETTERS_AS_SETTERS, true)
                .configure (com.fasterxml.jackson.databind.SerializationFeature.FAIL_ON_EMPTY_BEANS, false)
                .configure (com.fasterxml.jackson.databind.SerializationFeature.INDENT_OUTPUT, indent)
                ;

        /*
         * format dates as yyyyMMdd-HH:mm:ss.SSS in GMT
         */
        final java.text.DateFormat dateFormat = new java.text.SimpleDateFormat("yyyyMMdd-HH:mm:ss.SSS");
        // Dates are written in GMT, whatever the JVM's default zone is.
        dateFormat.setTimeZone(java.util.TimeZone.getTimeZone("GMT"));
        mapper.setDateFormat(dateFormat);

        final java.io.ByteArrayOutputStream baos = new java.io.ByteArrayOutputStream();
        try {
            // With metadata, the payload is wrapped as {"metadata": ..., "data": ...}, using the
            // given names when they are not null; the closing brace is written after the payload.
            if (includeMetadata) {
                final StringBuffer sb = new StringBuffer();
                sb.append("{\"").append(metadataObjectName == null ? "metadata" : metadataObjectName).append("\":");
                sb.append(metadataToJsonString()).append(",");
                sb.append(indent ? "\n" : " "); // not really needed but, pretty printing
                sb.append("\"").append(payloadObjectName == null ? "data" : payloadObjectName).append("\":");
                sb.append(indent ? "\n" : " "); // As above.
                baos.write(sb.toString().getBytes("utf-8"));
            }

            mapper.writeValue(baos, this);

            if (includeMetadata) baos.write((indent ? "\n}" : "}").getBytes("utf-8"));
            return new String(baos.toByteArray(), "utf-8");
        }
        catch (Exception ex) {
            if (ex instanceof RuntimeException) throw (RuntimeException)ex;
            else throw new RuntimeException(ex);
        }
    }

    public final String toJsonString() {
        return toJsonString(false, null, null);
    }

    // Lists only the fields that are present, separated by commas; with only a symbol set the
    // result ends in " {Symbol=XYZ}". The presence checks may decode the buffer.
    public final String toString() {
        final StringBuilder builder = new StringBuilder();
        builder.append(super.toString());

        builder.append(" {");
        int c=0;
        if (hasSymbol()) builder.append(0 == c++ ? "" : ",").append("Symbol=").append(getSymbol());
        if (hasQuote()) builder.append(0 == c++ ? "" : ",").append("Quote=").append(getQuote());
        builder.append("}");
        return builder.toString();
    }

}
