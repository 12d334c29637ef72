/*
 * Common base of the responses, with a single string field, status, at id 1. serializer() starts a
 * Serializer whose status() writes that field. Subclasses add only their type id and pool.
 */
package com.nv.datafye.roe;

import com.eaio.uuid.UUID;
import com.neeve.rog.IRogMessage;

/**
 * Base of the responses: a status, which is set when the request failed.
 */
public abstract class QuotesResponse<T extends QuotesResponse<T>> extends QuarkEntity<T> implements IRogMessage {
    /**
     * Package-visible, and the only entry in FIELDS.
     */
    static final Field STATUS = new Field("status", 1, Kind.STRING);
    private static final Field[] FIELDS = {STATUS};

    public static class Serializer extends Writer<Serializer> {
        public final Serializer status(String val) {putString(1, val); return this;}
    }

    QuotesResponse(short type, UUID id) {
        super(MessageFactory.VFID, MessageFactory.VFID, type, id);
    }

    @Override
    protected Field[] fields() {
        return FIELDS;
    }

    public final Serializer serializer() {
        return serializer(new Serializer(), 64);
    }
}
