/*
 * Holds the top-of-book entries as a map of SymbolTopOfBook children keyed by symbol, and converts
 * itself to and from store packets and JSON. When a child is added, its serialized form is read
 * only as far as its symbol field, so the child's key is cached before the base map takes it.
 * Store output goes through the base class's commit packet and store input through its replication
 * path, while JSON is written by a Jackson mapper built on each call.
 */
package com.nv.datafye.polygon.quote.state;

import com.eaio.uuid.UUID;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.neeve.adm.runtime.annotations.AdmFactoryInfo;
import com.neeve.adm.runtime.annotations.AdmGenerated;
import com.neeve.config.Config;
import com.neeve.lang.XStringDeserializer;
import com.neeve.memory.MemoryStats;
import com.neeve.ods.IStoreObject;
import com.neeve.pkt.PktPacket;
import com.neeve.rog.IRogJsonizable;
import com.neeve.rog.IRogNode;
import com.neeve.rog.impl.RogXStringMap;

import java.io.ByteArrayOutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

@AdmGenerated(encoding="quark", compatLevel="5.0.0", admVersion="nvx-rumi-adm v4.0 (build 518)", date="1/17/24, 4:00 AM", buildInfo="nvx-rumi-datafye-polygon-quote-0.0.5 (Rumi ADM Maven Plugin)")
@AdmFactoryInfo(factoryClass=StateFactory.class,vfid=-200,ofid=StateFactory.OFID,typeId=StateFactory.ID_TopOfBook)
public final class TopOfBook extends RogXStringMap<SymbolTopOfBook> implements ITopOfBook, IRogJsonizable {

    /**
     * Deserializer callback used by addChild; it acts only on the symbol field and holds the child
     * and its deserializer between init and the callback.
     */
    private final static class TopOfBookKeyDeserializer extends SymbolTopOfBook.Deserializer.AbstractCallbackImpl {

        private SymbolTopOfBook _value;
        private SymbolTopOfBook.Deserializer _deserializer;

        /**
         * Must run before each deserializer run, since handleSymbol uses both fields; the single
         * instance is overwritten on every addChild.
         */
        final void init(SymbolTopOfBook value, SymbolTopOfBook.Deserializer deserializer) {
            this._value = value;
            this._deserializer = deserializer;
        }

        /**
         * Stops the run at the symbol field, so later fields are not parsed here, and caches the
         * child's map key from the symbol value.
         */
        public final void handleSymbol(XStringDeserializer val) {
            _deserializer.stop();
            _value.cacheXStringMapKeyFrom(val);
        }
    }
    /**
     * One callback per map, reused by every addChild call.
     */
    private final TopOfBookKeyDeserializer _keyDeserializer = new TopOfBookKeyDeserializer();

    private static final MemoryStats _memstats = MemoryStats.getInstance();

    /**
     * Package-private, so construction goes through StateFactory; each instance is counted in
     * MemoryStats as a collection.
     */
    TopOfBook(UUID id) {
        super(StateFactory.OFID, StateFactory.VFID, StateFactory.ID_TopOfBook, id, true);
        _memstats.onEntityAllocated(TopOfBook.class, MemoryStats.EntityType.Collection, false);
    }

    public static TopOfBook create() {
        return StateFactory.createTopOfBook();     
    }

    /**
     * Caches the child's key from its own serialized data before super.addChild, so the child
     * enters the map with its key set; a child of another type fails the cast first.
     */
    @Override
    public final void addChild(IRogNode child) {
        final SymbolTopOfBook value = (SymbolTopOfBook)child;
        final SymbolTopOfBook.Deserializer deserializer = value.deserializer();
        _keyDeserializer.init(value, deserializer);
        deserializer.run(_keyDeserializer);
        super.addChild(child);
    }

    public final IStoreObject.EncodingType getContentEncodingType() {
        return IStoreObject.EncodingType.Quark;
    }

    public final PktPacket serialize() {
        return serializeForStoreCommit();
    }

    /**
     * Copies a fresh commit packet's body into the caller's packet and returns that body's length
     * in bytes.
     */
    public final int serializeTo(PktPacket packet) {
        final PktPacket temp = serializeForStoreCommit();
        try {
            temp.getBody().sync();
            packet.getBody().putFrom(temp.getBody());
            return temp.getBody().getBuffer().getLength();
        } finally {
            // The temporary packet is disposed even when the copy throws.
            temp.dispose();
        }
    }

    /**
     * Returns this, which lets StateFactory's store create method chain the call.
     */
    @Override
    public final TopOfBook deserialize(PktPacket packet) {
        deserializeFromStoreReplicationOrInit(packet);
        return this;
    }

    /**
     * With includePreamble true, indent off and null names, the output is {"metadata":M, "data":
     * X}, where M is metadataToJsonString and X is this map's JSON. With indent on, the spaces
     * become newlines and a newline comes before the closing brace. Dates are written in GMT.
     */
    final public String toJsonString(boolean includePreamble, String metaObjectName, String dataObjectName) {
        ObjectMapper mapper = new ObjectMapper();
        boolean indent = Config.getValue("nv.indent.json", false);  
        mapper.configure(MapperFeature.USE_ANNOTATIONS, true)  
                .configure(MapperFeature.AUTO_DETECT_GETTERS, false)
                .configure(MapperFeature.AUTO_DETECT_IS_GETTERS, false)
                .configure(MapperFeature.AUTO_DETECT_FIELDS, false)
                .configure(MapperFeature.AUTO_DETECT_SETTERS, false)
                .configure(MapperFeature.AUTO_DETECT_CREATORS, false)
                .configure(MapperFeature.USE_GETTERS_AS_SETTERS, true)
                .configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false)
                .configure(SerializationFeature.INDENT_OUTPUT, indent);
        DateFormat df = new SimpleDateFormat("yyyyMMdd-HH:mm:ss.SSS");  
        df.setTimeZone(TimeZone.getTimeZone("GMT"));  
        mapper.setDateFormat(df);                
        final ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            if (includePreamble) {
                StringBuffer buf = new StringBuffer();
                buf.append( "{" ).append("\"").append(metaObjectName != null ? metaObjectName : "metadata").append("\":");
                buf.append( metadataToJsonString() ).append(",");
                buf.append( indent ? "\n" : " " );
                buf.append("\"").append(dataObjectName != null ? dataObjectName : "data").append("\"").append(":");
                buf.append( indent ? "\n" : " " );
                baos.write(buf.toString().getBytes("utf-8"));
            }
            mapper.writeValue(baos, this);
            if (includePreamble) {
                baos.write(((indent ? "\n" : "" ) + "}").getBytes("utf-8"));
            }
            return new String(baos.toByteArray(), "utf-8");
        } catch (Exception ex) {
            if (ex instanceof RuntimeException) {
                throw (RuntimeException)ex;
            } else {
                throw new RuntimeException(ex);
            }
        }
    }
    
    final public String toJsonString() {
        return toJsonString(false, null, null);
    }
    

    /**
     * Adds no field content: the result is the base string followed by " {}".
     */
    @Override
    public final String toString() {
        final StringBuilder builder = new StringBuilder();
        builder.append(super.toString());
        builder.append(" {");
        builder.append("}");
        return builder.toString();
    }

}
