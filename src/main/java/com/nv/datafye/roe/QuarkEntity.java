package com.nv.datafye.roe;

import com.eaio.uuid.UUID;
import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.neeve.adm.runtime.AdmRuntime;
import com.neeve.config.Config;
import com.neeve.io.IOBuffer;
import com.neeve.io.IOElasticBuffer;
import com.neeve.lang.XIntIndexedList;
import com.neeve.lang.XIntIterator;
import com.neeve.lang.XString;
import com.neeve.lang.XStringDeserializer;
import com.neeve.lang.XStringIterator;
import com.neeve.pkt.PktFactory;
import com.neeve.pkt.PktPacket;
import com.neeve.quark.IQuarkChildSerializationCompletionCallback;
import com.neeve.rog.IRogJsonizable;
import com.neeve.rog.impl.RogNode;
import com.neeve.util.UtlPool;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

/**
 * Base of the model's Quark-encoded entities and messages. The fields live one after another in a
 * native buffer, each as a 16-bit tag (field id << 3 | wire type) and its value. Wire type 0 is a
 * 4-byte length and that many bytes (strings, nested entities, packed ints), 1 one byte (enums), 3
 * four bytes (ints) and 4 eight bytes (longs, doubles). A repeated string or entity field occurs once
 * per element. Getters, the JSON form and toString read the buffer; a Serializer writes it.
 */
public abstract class QuarkEntity<T extends QuarkEntity<T>> extends RogNode implements UtlPool.Item<T>, AdmRuntime.BufferSizer, IRogJsonizable {

    public enum Kind {STRING, ENUM, INT, LONG, DOUBLE, STRINGS, ENTITIES, INTS}

    /**
     * A field of an entity type: its JSON name, id and kind, with the constants of an enum field or
     * the fields of a nested entity type.
     */
    public static final class Field {
        final String name;
        public final int id;
        final Kind kind;
        final Object[] values;

        public Field(String name, int id, Kind kind, Object... values) {
            this.name = name;
            this.id = id;
            this.kind = kind;
            this.values = values;
        }
    }

    /**
     * A reusable pool create argument; wasCreated tells whether the pool had to make a new entity.
     */
    public static class PoolArgument {
        private UUID _id;
        public boolean wasCreated;

        public PoolArgument init(UUID id) {
            _id = id;
            wasCreated = false;
            return this;
        }

        /**
         * Called by a pool's factory: notes the creation and gives the id to create with.
         */
        public UUID created() {
            wasCreated = true;
            return _id;
        }
    }

    /**
     * Writes fields at the end of what it has written so far. Bound to an entity it writes the
     * entity's buffer from the start and done() sets the entity's length; as a child it writes into
     * a parent's buffer and done() reports the end to the parent.
     */
    public static class Writer<W extends Writer<W>> {
        private QuarkEntity<?> _entity;
        private IQuarkChildSerializationCompletionCallback _parent;
        private AdmRuntime.BufferSizer _sizer;
        private long _addr;
        private int _len;

        @SuppressWarnings("unchecked")
        private W self() {
            return (W)this;
        }

        final W attach(QuarkEntity<?> entity, int start) {
            _entity = entity;
            _parent = null;
            _sizer = entity;
            _addr = entity.address();
            _len = start;
            return self();
        }

        /**
         * Writes from the absolute offset start of the block at addr; the sizer, if one is set,
         * grows that block.
         */
        public final W init(long addr, int start, IQuarkChildSerializationCompletionCallback parent) {
            _entity = null;
            _parent = parent;
            _addr = addr;
            _len = start;
            return self();
        }

        public final W setSizer(AdmRuntime.BufferSizer sizer) {
            _sizer = sizer;
            return self();
        }

        private void ensure(int capacity) {
            if (_sizer != null) _addr = _sizer.ensureCapacity(_addr, capacity);
        }

        private int open(int id, int wireType, int size) {
            ensure(_len + 2 + size);
            IOBuffer.putShort(_addr, _len, (short)(id << 3 | wireType));
            return _len += 2;
        }

        protected final void putInt(int id, int val) {
            final int at = open(id, 3, 4);
            IOBuffer.putInt(_addr, at, val);
            _len += 4;
        }

        protected final void putLong(int id, long val) {
            final int at = open(id, 4, 8);
            IOBuffer.putLong(_addr, at, val);
            _len += 8;
        }

        protected final void putDouble(int id, double val) {
            final int at = open(id, 4, 8);
            IOBuffer.putDouble(_addr, at, val);
            _len += 8;
        }

        protected final void putEnum(int id, Enum<?> val) {
            if (val == null) return;
            final int at = open(id, 1, 1);
            IOBuffer.putByte(_addr, at, (byte)val.ordinal());
            _len += 1;
        }

        protected final void putString(int id, CharSequence val) {
            if (val == null) return;
            final int at = open(id, 0, 4 + val.length());
            IOBuffer.putInt(_addr, at, val.length());
            IOBuffer.putASCIICharSequence(_addr, at + 4, val);
            _len += 4 + val.length();
        }

        protected final void putString(int id, XStringDeserializer val) {
            if (val == null) return;
            final int at = open(id, 0, 4 + val.serializedLength());
            IOBuffer.putInt(_addr, at, val.serializedLength());
            _len += 4 + val.getTo(_addr, at + 4);
        }

        /**
         * Writes len bytes at addr+off as one length-prefixed field, e.g. a nested entity.
         */
        protected final void putBytes(int id, long addr, int off, int len) {
            final int at = open(id, 0, 4 + len);
            IOBuffer.putInt(_addr, at, len);
            IOBuffer.copy(addr, off, _addr, at + 4, len);
            _len += 4 + len;
        }

        /**
         * Appends bytes that are already encoded fields.
         */
        protected final void putRaw(long addr, int off, int len) {
            ensure(_len + len);
            IOBuffer.copy(addr, off, _addr, _len, len);
            _len += len;
        }

        protected final void putInts(int id, XIntIterator vals) {
            final int lengthAt = open(id, 0, 4);
            _len += 4;
            while (vals.hasNext()) {
                ensure(_len + 4);
                IOBuffer.putInt(_addr, _len, vals.next());
                _len += 4;
            }
            IOBuffer.putInt(_addr, lengthAt, _len - lengthAt - 4);
        }

        /**
         * Ends the write and returns the end offset; calling it again changes nothing.
         */
        public final int done() {
            if (_entity != null) _entity._length = _len;
            final IQuarkChildSerializationCompletionCallback parent = _parent;
            _parent = null;
            if (parent != null) parent.childSerializeComplete(_len);
            return _len;
        }
    }

    /**
     * A view of an encoded region, e.g. a nested entity in its parent's buffer.
     */
    public static class Reader<R extends Reader<R>> {
        protected long _addr;
        protected int _offset;
        protected int _length;

        @SuppressWarnings("unchecked")
        public final R init(long addr, int offset, int length) {
            _addr = addr;
            _offset = offset;
            _length = length;
            return (R)this;
        }

        public final int getSerializedLength() {
            return _length;
        }

        /**
         * Copies the region to addr+off and returns its length.
         */
        public final int getTo(long addr, int off) {
            IOBuffer.copy(_addr, _offset, addr, off, _length);
            return _length;
        }
    }

    private static final ThreadLocal<PoolArgument> _poolArgument = ThreadLocal.withInitial(PoolArgument::new);
    static final ObjectMapper mapper = new ObjectMapper();
    static {
        mapper.configure(MapperFeature.USE_ANNOTATIONS, true)
            .configure(MapperFeature.AUTO_DETECT_GETTERS, false)
            .configure(MapperFeature.AUTO_DETECT_IS_GETTERS, false)
            .configure(MapperFeature.AUTO_DETECT_FIELDS, false)
            .configure(MapperFeature.AUTO_DETECT_SETTERS, false)
            .configure(MapperFeature.AUTO_DETECT_CREATORS, false)
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
            .configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false)
            .configure(SerializationFeature.INDENT_OUTPUT, Config.getValue("nv.indent.json", false));
    }

    private IOBuffer _buffer = IOBuffer.create(64);
    private int _length;
    private UtlPool<T> _pool;

    protected QuarkEntity(short ofid, short vfid, short type, UUID id) {
        super(ofid, vfid, type, id, true);
    }

    /**
     * A pool of entities that the factory makes, shared by all threads.
     */
    protected static <E> UtlPool<E> pool(String name, UtlPool.Factory<E> factory) {
        return UtlPool.create("quark.entity", name, factory, UtlPool.Params.create().setThreaded(true));
    }

    /**
     * Takes an entity from the pool, reviving a recycled one.
     */
    protected static <E extends QuarkEntity<E>> E create(UtlPool<E> pool) {
        final PoolArgument arg = _poolArgument.get().init(null);
        final E entity = pool.get(arg);
        if (!arg.wasCreated) entity.undispose(null);
        return entity;
    }

    @SuppressWarnings("unchecked")
    private T self() {
        return (T)this;
    }

    /**
     * The type's fields, for the JSON form.
     */
    protected abstract Field[] fields();

    private long address() {
        return _buffer.getNativeAddress();
    }

    public final long getSerializedBuffer() {
        return address();
    }

    public final int getSerializedBufferLength() {
        return _length;
    }

    /**
     * Grows the buffer to hold at least capacity bytes, keeping what it holds.
     */
    @Override
    public final long ensureCapacity(long addr, int capacity) {
        if (capacity > _buffer.getLength()) {
            final IOBuffer grown = IOBuffer.create(Math.max(capacity, _buffer.getLength() * 2));
            grown.putFrom(0, address(), 0, _buffer.getLength());
            _buffer = grown;
        }
        return address();
    }

    /**
     * Binds a writer to this entity's buffer, to rewrite it from the start.
     */
    protected final <W extends Writer<?>> W serializer(W writer, int initialLength) {
        ensureCapacity(0, initialLength);
        writer.attach(this, 0);
        return writer;
    }

    protected final <R extends Reader<R>> R deserializer(R reader) {
        return reader.init(address(), 0, _length);
    }

    /**
     * The offset of the tag of the first field id at or after from and before end, or -1.
     */
    protected static int find(long addr, int from, int end, int id) {
        for (int pos = from; pos < end; pos = skip(addr, pos)) {
            if ((IOBuffer.getShort(addr, pos) & 0xFFFF) >>> 3 == id) return pos;
        }
        return -1;
    }

    /**
     * The offset just past the field whose tag is at pos.
     */
    protected static int skip(long addr, int pos) {
        switch (IOBuffer.getShort(addr, pos) & 7) {
            case 0: return pos + 6 + IOBuffer.getInt(addr, pos + 2);
            case 1: return pos + 3;
            case 2: return pos + 4;
            case 3: return pos + 6;
            case 4: return pos + 10;
            default: throw new IllegalStateException("corrupt field #" + ((IOBuffer.getShort(addr, pos) & 0xFFFF) >>> 3));
        }
    }

    private static String string(long addr, int pos) {
        final byte[] bytes = new byte[IOBuffer.getInt(addr, pos + 2)];
        IOBuffer.getTo(addr, pos + 6, bytes, 0, bytes.length);
        return new String(bytes, StandardCharsets.ISO_8859_1);
    }

    private static Object value(Field field, long addr, int pos) {
        switch (field.kind) {
            case ENUM: return field.values[IOBuffer.getByte(addr, pos + 2)];
            case INT: return IOBuffer.getInt(addr, pos + 2);
            case LONG: return IOBuffer.getLong(addr, pos + 2);
            case DOUBLE: return IOBuffer.getDouble(addr, pos + 2);
            case ENTITIES: return fields((Field[])field.values, addr, pos + 6, IOBuffer.getInt(addr, pos + 2));
            case INTS: {
                final int[] vals = new int[IOBuffer.getInt(addr, pos + 2) / 4];
                for (int i = 0; i < vals.length; i++) vals[i] = IOBuffer.getInt(addr, pos + 6 + 4 * i);
                return vals;
            }
            default: return string(addr, pos);
        }
    }

    /**
     * The fields present in a region by name; a repeated field gives the list of its elements.
     */
    private static Map<String, Object> fields(Field[] fields, long addr, int off, int len) {
        final Map<String, Object> map = new LinkedHashMap<String, Object>();
        for (Field field : fields) {
            final List<Object> vals = new ArrayList<Object>();
            for (int pos = find(addr, off, off + len, field.id); pos >= 0; pos = find(addr, skip(addr, pos), off + len, field.id)) vals.add(value(field, addr, pos));
            if (!vals.isEmpty()) map.put(field.name, field.kind == Kind.STRINGS || field.kind == Kind.ENTITIES ? vals : vals.get(0));
        }
        return map;
    }

    protected final int tagOf(int id) {
        return find(address(), 0, _length, id);
    }

    protected final boolean has(int id) {
        return tagOf(id) >= 0;
    }

    protected final int getInt(int id) {
        final int pos = tagOf(id);
        return pos < 0 ? 0 : IOBuffer.getInt(address(), pos + 2);
    }

    protected final long getLong(int id) {
        final int pos = tagOf(id);
        return pos < 0 ? 0 : IOBuffer.getLong(address(), pos + 2);
    }

    protected final double getDouble(int id) {
        final int pos = tagOf(id);
        return pos < 0 ? 0 : IOBuffer.getDouble(address(), pos + 2);
    }

    protected final <E> E getEnum(int id, E[] values) {
        final int pos = tagOf(id);
        return pos < 0 ? null : values[IOBuffer.getByte(address(), pos + 2)];
    }

    protected final String getString(int id) {
        final int pos = tagOf(id);
        return pos < 0 ? null : string(address(), pos);
    }

    protected final int[] getInts(int id) {
        final int pos = tagOf(id);
        return pos < 0 ? null : (int[])value(new Field(null, id, Kind.INTS), address(), pos);
    }

    /**
     * Copies a string field into dst, or clears dst when the field is absent.
     */
    protected final void getStringTo(int id, XString dst) {
        final int pos = tagOf(id);
        if (pos < 0) dst.clear();
        else XStringDeserializer.create().init(address(), pos + 6, IOBuffer.getInt(address(), pos + 2)).getTo(dst);
    }

    /**
     * Walks the elements of a repeated string field.
     */
    protected final XStringIterator getStringsIterator(int id) {
        return new XStringIterator() {
            private final XStringDeserializer _reader = XStringDeserializer.create();
            private int _next = tagOf(id);

            @Override
            public boolean hasNext() {
                return _next >= 0;
            }

            @Override
            public void nextInto(XString dst) {
                if (_next < 0) throw new NoSuchElementException();
                final long addr = address();
                _reader.init(addr, _next + 6, IOBuffer.getInt(addr, _next + 2)).getTo(dst);
                _next = find(addr, skip(addr, _next), _length, id);
            }
        };
    }

    /**
     * Removes every occurrence of the field.
     */
    protected final void clear(int id) {
        for (int pos; (pos = tagOf(id)) >= 0; ) {
            final int next = skip(address(), pos);
            IOBuffer.copy(address(), next, address(), pos, _length - next);
            _length -= next - pos;
        }
    }

    private static final class FieldWriter extends Writer<FieldWriter> {
    }

    /**
     * The enum field's constant that is val or has val's name; null for an unknown name.
     */
    private static Enum<?> constant(Field field, Object val) {
        for (Object constant : field.values) {
            if (constant == val || ((Enum<?>)constant).name().equals(val.toString())) return (Enum<?>)constant;
        }
        return null;
    }

    /**
     * Replaces the field's value; null removes it. A value may be given as its JSON form: a number,
     * a string (also for an enum constant) or a list; ints also as an int[] or an XIntIterator.
     */
    protected final void set(Field field, Object val) {
        if (readOnly) throw new IllegalStateException("node is read only");
        clear(field.id);
        if (val == null) return;
        final FieldWriter writer = new FieldWriter().attach(this, _length);
        switch (field.kind) {
            case STRING: writer.putString(field.id, val.toString()); break;
            case ENUM: writer.putEnum(field.id, constant(field, val)); break;
            case INT: writer.putInt(field.id, ((Number)val).intValue()); break;
            case LONG: writer.putLong(field.id, ((Number)val).longValue()); break;
            case DOUBLE: writer.putDouble(field.id, ((Number)val).doubleValue()); break;
            case STRINGS: for (Object element : (Collection<?>)val) writer.putString(field.id, element.toString()); break;
            case INTS: {
                final XIntIndexedList ints = XIntIndexedList.newInstance();
                if (val instanceof int[]) for (int element : (int[])val) ints.add(element);
                else if (val instanceof Collection) for (Object element : (Collection<?>)val) ints.add(((Number)element).intValue());
                writer.putInts(field.id, val instanceof XIntIterator ? (XIntIterator)val : ints.iterator());
                break;
            }
            default: throw new IllegalArgumentException("field '" + field.name + "' can't be set from a value");
        }
        writer.done();
    }

    @JsonAnyGetter
    public final Map<String, Object> getJsonFields() {
        return fields(fields(), address(), 0, _length);
    }

    /**
     * Sets a field from its JSON value; names of no field are ignored.
     */
    @JsonAnySetter
    public final void setJsonField(String name, Object val) {
        for (Field field : fields()) {
            if (field.name.equals(name)) set(field, val);
        }
    }

    public final T deserializeFrom(long addr, int offset, int length) {
        ensureCapacity(0, length);
        IOBuffer.copy(addr, offset, address(), 0, _length = length);
        return self();
    }

    public final T deserializeFrom(IOBuffer buffer, int offset, int length) {
        return deserializeFrom(buffer.getNativeAddress(), offset, length);
    }

    public final T deserializeFrom(byte[] bytes, int offset, int length) {
        ensureCapacity(0, length);
        IOBuffer.putFrom(address(), 0, bytes, offset, _length = length);
        return self();
    }

    /**
     * Reads the buffer's remaining bytes without moving its position.
     */
    public final T deserializeFrom(ByteBuffer buffer) {
        ensureCapacity(0, buffer.remaining());
        IOBuffer.putFrom(address(), 0, buffer, buffer.position(), _length = buffer.remaining());
        return self();
    }

    /**
     * Reads the packet's body, then disposes the packet.
     */
    public final T deserializeFrom(PktPacket packet) {
        try {
            final IOElasticBuffer body = packet.getBody().getBuffer();
            return deserializeFrom(body.getBackingBufferUnsafe(), body.getOffset(), body.getLength());
        }
        finally {
            packet.dispose();
        }
    }

    @Override
    public T deserialize(PktPacket packet) {
        return deserializeFrom(packet);
    }

    @Override
    public PktPacket serialize() {
        final PktPacket packet = PktFactory.getInstance().createPacket(0);
        packet.getBody().deserialize(address(), 0, _length);
        return packet;
    }

    public final T deserializeFromRawJson(String json) {
        try {
            return mapper.readerForUpdating(this).readValue(json);
        }
        catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    public final T deserializeFromJson(String json) {
        return deserializeFromRawJson(json);
    }

    @Override
    public final String toJsonString() {
        try {
            return mapper.writeValueAsString(this);
        }
        catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    @Override
    public T init() {
        _length = 0;
        readOnly = false;
        return self();
    }

    @Override
    public final T setPool(UtlPool<T> pool) {
        _pool = pool;
        return self();
    }

    /**
     * Back to the pool once no reference is left.
     */
    @Override
    public final int dispose() {
        final int count = super.dispose();
        if (count < 0) throw new IllegalStateException("attempt to dispose an already disposed entity");
        if (count == 0 && _pool != null) _pool.put(self());
        return count;
    }

    @Override
    public final String toString() {
        return super.toString() + " " + toJsonString();
    }
}
