/*
 * Defines a message type that carries no fields: its encoded body is empty, so its JSON form has
 * no properties. Instances come from a shared pool, and a copy reproduces the source by copying
 * its encoded bytes.
 */
package com.nv.datafye.polygon.quote.messages;

import com.eaio.uuid.UUID;
import com.neeve.util.UtlPool;
import com.nv.datafye.roe.QuarkEntity;

/**
 * A message with no fields.
 */
public final class DummyMessage extends QuarkEntity<DummyMessage> implements IDummyMessage {
    private static final Field[] FIELDS = {};

    static final class DummyMessagePoolFactoryItemCreateArgument extends PoolArgument {
    }

    static final UtlPool<DummyMessage> _entityPool = pool("DummyMessage", arg -> new DummyMessage(((PoolArgument)arg).created()));

    private DummyMessage(UUID id) {
        super(MessageFactory.OFID, MessageFactory.VFID, MessageFactory.ID_DummyMessage, id);
    }

    @Override
    protected Field[] fields() {
        return FIELDS;
    }

    @Override
    public DummyMessage copy() {
        final DummyMessage copy = MessageFactory.createDummyMessage();
        copyInto(copy);
        return copy;
    }

    @Override
    public void copyInto(DummyMessage dest) {
        // Copies the raw encoded bytes, so whatever dest held before is replaced rather than
        // merged.
        dest.deserializeFrom(getSerializedBuffer(), 0, getSerializedBufferLength());
    }
}
