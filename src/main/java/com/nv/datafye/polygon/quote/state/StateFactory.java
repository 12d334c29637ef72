/*
 * Creates the state objects of this model, both for application code and for the store, which asks
 * for them by object type id and encoding. The three entity types come from per-class pools
 * through a per-thread create argument. When the pool hands back an instance it did not newly
 * create, that instance is undisposed under the requested id. The two map collections are
 * constructed fresh on each call. The store path accepts only Quark encoding and passes the packet
 * to the new object's deserialize, while both message view methods throw for every input because
 * no message types are defined.
 */
package com.nv.datafye.polygon.quote.state;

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

@AdmGenerated(encoding="quark", compatLevel="5.0.0", admVersion="nvx-rumi-adm v4.0 (build 518)", date="1/17/24, 4:00 AM", buildInfo="nvx-rumi-datafye-polygon-quote-0.0.5 (Rumi ADM Maven Plugin)")
public final class StateFactory implements IStoreObjectFactory, MessageViewFactory {

    /**
     * Factory ids returned by getOfid and getVfid; TopOfBook's constructor also passes OFID and
     * VFID to its map base.
     */
    public static final short OFID = -200;
    public static final short VFID = 0;
    public static final short TFID = 0;
    /**
     * The ID_ constants are the object type codes that the store create method switches on, so
     * each must stay distinct or the switch will not compile.
     */
    public static final short ID_SymbolTopOfBookSubscribers = 3;
    public static final short ID_Repository = 1;
    public static final short ID_SymbolTopOfBook = 2;
    public static final short ID_TopOfBook = 100;
    public static final short ID_TopOfBookSubscribers = 101;
    /**
     * Shared JSON mapper, configured once in the static block below.
     */
    final static ObjectMapper mapper = new ObjectMapper();

    static {
        // Only annotated properties take part: every auto-detection is off and getters may stand
        // in for setters. Unknown JSON properties are skipped, unknown enum names read as null,
        // and empty objects serialize without error. Indentation follows the nv.indent.json
        // setting and is off when that setting is unset.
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
     * The properties are not read; each call returns a new factory, and since every field is
     * static the instances behave alike.
     */
    public static final StateFactory create(Properties config) {
        return new StateFactory();
    }

    /**
     * One reusable create argument per thread, so pooled creation allocates no argument object and
     * two threads never share one; init loads the UUID, and wasCreated is read after the pool
     * call.
     */
    static private final ThreadLocal<SymbolTopOfBookSubscribers.SymbolTopOfBookSubscribersPoolFactoryItemCreateArgument> _symbolTopOfBookSubscribersPoolGetArgument = new ThreadLocal<SymbolTopOfBookSubscribers.SymbolTopOfBookSubscribersPoolFactoryItemCreateArgument>() {
        @Override protected final SymbolTopOfBookSubscribers.SymbolTopOfBookSubscribersPoolFactoryItemCreateArgument initialValue() {
            return new SymbolTopOfBookSubscribers.SymbolTopOfBookSubscribersPoolFactoryItemCreateArgument();
        }
    };

    /**
     * When wasCreated is false, the pool returned an existing instance rather than building one,
     * so undispose brings it back under the given UUID; a newly created instance is returned as
     * is.
     */
    public static final SymbolTopOfBookSubscribers createSymbolTopOfBookSubscribers(UUID uuid) {
        SymbolTopOfBookSubscribers.SymbolTopOfBookSubscribersPoolFactoryItemCreateArgument createArg = 
            _symbolTopOfBookSubscribersPoolGetArgument.get();
        final SymbolTopOfBookSubscribers val = 
            SymbolTopOfBookSubscribers._entityPool.get(createArg.init(uuid));
        if (!createArg.wasCreated) {
            val.undispose(uuid);
        }
        return val;
    }

    /**
     * Passes a null UUID and leaves the object id to ensureOId afterwards, so callers get an
     * object without supplying an id.
     */
    public static final SymbolTopOfBookSubscribers createSymbolTopOfBookSubscribers() {
        final SymbolTopOfBookSubscribers val = 
            createSymbolTopOfBookSubscribers((UUID) null);
        val.ensureOId();
        return val;
    }
    
    /**
     * Both JSON variants start from a new pooled instance and return whatever its JSON
     * deserializer returns.
     */
    public static final SymbolTopOfBookSubscribers createSymbolTopOfBookSubscribersFromJson(String json) {
        return createSymbolTopOfBookSubscribers().deserializeFromJson(json);
    }

    public static final SymbolTopOfBookSubscribers createSymbolTopOfBookSubscribersFromRawJson(String json) {
        return createSymbolTopOfBookSubscribers().deserializeFromRawJson(json);
    }
    
    /**
     * Same per-thread argument pattern as above, for Repository.
     */
    static private final ThreadLocal<Repository.RepositoryPoolFactoryItemCreateArgument> _repositoryPoolGetArgument = new ThreadLocal<Repository.RepositoryPoolFactoryItemCreateArgument>() {
        @Override protected final Repository.RepositoryPoolFactoryItemCreateArgument initialValue() {
            return new Repository.RepositoryPoolFactoryItemCreateArgument();
        }
    };

    public static final Repository createRepository(UUID uuid) {
        Repository.RepositoryPoolFactoryItemCreateArgument createArg = 
            _repositoryPoolGetArgument.get();
        final Repository val = 
            Repository._entityPool.get(createArg.init(uuid));
        if (!createArg.wasCreated) {
            val.undispose(uuid);
        }
        return val;
    }

    public static final Repository createRepository() {
        final Repository val = 
            createRepository((UUID) null);
        val.ensureOId();
        return val;
    }
    
    public static final Repository createRepositoryFromJson(String json) {
        return createRepository().deserializeFromJson(json);
    }

    public static final Repository createRepositoryFromRawJson(String json) {
        return createRepository().deserializeFromRawJson(json);
    }
    
    /**
     * Same per-thread argument pattern, for SymbolTopOfBook.
     */
    static private final ThreadLocal<SymbolTopOfBook.SymbolTopOfBookPoolFactoryItemCreateArgument> _symbolTopOfBookPoolGetArgument = new ThreadLocal<SymbolTopOfBook.SymbolTopOfBookPoolFactoryItemCreateArgument>() {
        @Override protected final SymbolTopOfBook.SymbolTopOfBookPoolFactoryItemCreateArgument initialValue() {
            return new SymbolTopOfBook.SymbolTopOfBookPoolFactoryItemCreateArgument();
        }
    };

    public static final SymbolTopOfBook createSymbolTopOfBook(UUID uuid) {
        SymbolTopOfBook.SymbolTopOfBookPoolFactoryItemCreateArgument createArg = 
            _symbolTopOfBookPoolGetArgument.get();
        final SymbolTopOfBook val = 
            SymbolTopOfBook._entityPool.get(createArg.init(uuid));
        if (!createArg.wasCreated) {
            val.undispose(uuid);
        }
        return val;
    }

    public static final SymbolTopOfBook createSymbolTopOfBook() {
        final SymbolTopOfBook val = 
            createSymbolTopOfBook((UUID) null);
        val.ensureOId();
        return val;
    }
    
    public static final SymbolTopOfBook createSymbolTopOfBookFromJson(String json) {
        return createSymbolTopOfBook().deserializeFromJson(json);
    }

    public static final SymbolTopOfBook createSymbolTopOfBookFromRawJson(String json) {
        return createSymbolTopOfBook().deserializeFromRawJson(json);
    }


    /**
     * Collections are not pooled: each call constructs a new TopOfBook, whose constructor records
     * the allocation in MemoryStats.
     */
    public static final TopOfBook createTopOfBook(UUID uuid) {
        return new TopOfBook(uuid);
    }

    /**
     * Unlike the pooled types, the no-argument form generates a fresh UUID rather than passing
     * null.
     */
    public static final TopOfBook createTopOfBook() {
        return createTopOfBook(new UUID());
    }
    
    /**
     * Same unpooled construction as createTopOfBook.
     */
    public static final TopOfBookSubscribers createTopOfBookSubscribers(UUID uuid) {
        return new TopOfBookSubscribers(uuid);
    }

    public static final TopOfBookSubscribers createTopOfBookSubscribers() {
        return createTopOfBookSubscribers(new UUID());
    }
    
    
    /**
     * Both getters report the constants declared above.
     */
    public final short getOfid() {
        return OFID;
    }

    public final short getVfid() {
        return VFID;
    }

    /**
     * Store-side entry point: it picks the type by objectType, builds the object with the store's
     * oid and returns the result of deserializing the packet into it. For example, objectType 100
     * with Quark encoding yields a new TopOfBook read from the packet, while the same type with
     * any other encoding throws unknown encoding type.
     */
    @Override
    public final IStoreObject create(short objectType, UUID oid, IStoreObject.EncodingType encodingType, PktPacket packet) {
        try {
            switch (encodingType) {
                case Quark:
                    switch (objectType) {
                        case ID_SymbolTopOfBookSubscribers:
                            return createSymbolTopOfBookSubscribers(oid).deserialize(packet);
                        case ID_Repository:
                            return createRepository(oid).deserialize(packet);
                        case ID_SymbolTopOfBook:
                            return createSymbolTopOfBook(oid).deserialize(packet);
                        case ID_TopOfBook:
                            return createTopOfBook(oid).deserialize(packet);
                        case ID_TopOfBookSubscribers:
                            return createTopOfBookSubscribers(oid).deserialize(packet);
                        default:
                            // An unlisted id, such as 4, fails here with the id in the message.
                            throw new RuntimeException("unknown object type: " + objectType);
                    }
                default:
                    throw new RuntimeException("unknown encoding type: " + encodingType);
            } 
        } catch (Exception e) {
            // Runtime exceptions, including the ones thrown above, pass through unchanged; any
            // checked exception is wrapped in a RuntimeException.
            if (e instanceof RuntimeException) {
                throw (RuntimeException)e;
            } else {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * The switch has only a default case, so every messageType throws.
     */
    @Override
    public final MessageView create(short messageType) {
        try {
            switch (messageType) {
                default:
                    throw new RuntimeException("unknown messsage type: " + messageType);
            } 
        } catch (Exception e) {
            if (e instanceof RuntimeException) {
                throw (RuntimeException)e;
            } else {
                throw new RuntimeException(e);
            }
        }
    }
    
    /**
     * Checks the encoding first and then the packet's class. Only stream encoding 6 is recognised,
     * and each packet form it lists has an empty message switch, so every call throws with the
     * type, the encoding or the packet class in the message.
     */
    @Override
    public final MessageView wrap(short messageType, int streamEncodingType, Object packet) {
        try {
            switch (streamEncodingType) {
                case 6: // XBUF
                    if (packet instanceof IONativePacket) {
                        switch (messageType) {
                            default:
                                throw new RuntimeException("unknown message type: " + messageType);
                        } 
                    } else if (packet instanceof IOBufferPacket) {
                        switch (messageType) {
                            default:
                                throw new RuntimeException("unknown message type: " + messageType);
                        } 
                    } else if (packet instanceof PktPacket) {
                        switch (messageType) {
                            default:
                                throw new RuntimeException("unknown message type: " + messageType);
                        } 
                    } else if (packet instanceof byte[]) {
                        switch (messageType) {
                            default:
                                throw new RuntimeException("unknown object type: " + messageType);
                        } 
                    } else if (packet instanceof ByteBuffer) {
                        switch (messageType) {
                            default:
                                throw new RuntimeException("unknown object type: " + messageType);
                        } 
                    } else {
                        // A null packet fails every instanceof test and throws
                        // NullPointerException at getClass; the catch rethrows that unchanged.
                        throw new RuntimeException("unsupported serialized form '" + packet.getClass().getName() + "' for XBUF encoded message");
                    }
                default:
                    throw new RuntimeException("unknown encoding type: " + streamEncodingType);
            } 
        } catch (Exception e) {
            if (e instanceof RuntimeException) {
                throw (RuntimeException)e;
            } else {
                throw new RuntimeException(e);
            }
        }
    }

}
