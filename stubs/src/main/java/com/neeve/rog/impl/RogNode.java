// Stand-in for the platform's RogNode (not the real one): ids, reference count, read-only flag and update records of a graph node.
package com.neeve.rog.impl;

import com.eaio.uuid.UUID;
import com.neeve.ods.IStoreObject;
import com.neeve.rog.IRogFieldReflector;
import com.neeve.rog.IRogNode;

import java.util.HashSet;
import java.util.Set;

/**
 * A node starts with one reference. acquire adds one and dispose drops one and returns how many are
 * left; undispose revives a disposed node under a new object id.
 */
public abstract class RogNode implements IRogNode, IStoreObject {
    private final short _ofid;
    private final short _vfid;
    private final short _type;
    private UUID _oid;
    private int _references = 1;
    private boolean _dirty;
    private final Set<IRogFieldReflector<?, ?>> _updatedFields = new HashSet<IRogFieldReflector<?, ?>>(4);
    protected boolean readOnly;

    protected RogNode(short ofid, short vfid, short type, UUID id, boolean dirty) {
        _ofid = ofid;
        _vfid = vfid;
        _type = type;
        _oid = id;
        _dirty = dirty;
    }

    public final short getVfid() {
        return _vfid;
    }

    public final short getType() {
        return _type;
    }

    public final UUID getOid() {
        return _oid;
    }

    public final void ensureOId() {
        if (_oid == null) _oid = new UUID();
    }

    public final void acquire() {
        _references++;
    }

    public int dispose() {
        return --_references;
    }

    public void undispose(UUID id) {
        _references = 1;
        _oid = id;
    }

    public void setAsReadOnly() {
        readOnly = true;
    }

    protected final void recordAsDirty() {
        _dirty = true;
    }

    /**
     * Notes that the field changed; the values are not kept.
     */
    protected final void recordFieldUpdate(IRogFieldReflector<?, ?> field, Object oldValue, Object newValue) {
        _dirty = true;
        _updatedFields.add(field);
    }

    /**
     * A subclass handles its own field ids; any id that reaches here is unknown.
     */
    public IStoreObject setFieldValue(int id, Object val) {
        throw new IllegalArgumentException("unknown field id " + id + " in " + getClass().getSimpleName());
    }

    protected final void visitField(RogGraphVisitor visitor, String name, Object value) {
        visitor.visitField(this, name, value);
    }

    public String metadataToJsonString() {
        return "{\"ofid\":" + _ofid + ",\"vfid\":" + _vfid + ",\"type\":" + _type + ",\"oid\":" + (_oid == null ? "null" : "\"" + _oid + "\"") + ",\"dirty\":" + _dirty + ",\"updatedFields\":" + _updatedFields.size() + "}";
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + _oid + "]";
    }
}
