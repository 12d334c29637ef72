/*
 * Is one subscription entry, keyed by its symbol. The map key and the symbol field are the same
 * value, so the encoded form holds only the symbol. Entries are pooled and created through the
 * state factory.
 */
package com.nv.datafye.polygon.quote.state;

import com.eaio.uuid.UUID;
import com.neeve.lang.XString;
import com.neeve.rog.IRogXStringMapElement;
import com.neeve.util.UtlPool;
import com.nv.datafye.roe.QuarkSymbolEntity;

/**
 * A subscribed symbol: the element of TopOfBookSubscribers, keyed by its symbol and Quark-encoded
 * like the model's messages.
 */
public final class SymbolTopOfBookSubscribers extends QuarkSymbolEntity<SymbolTopOfBookSubscribers> implements ISymbolTopOfBookSubscribers, IRogXStringMapElement {
    /**
     * The symbol is the only field, so the JSON form shows just the symbol.
     */
    private static final Field[] FIELDS = {SYMBOL};

    static final class SymbolTopOfBookSubscribersPoolFactoryItemCreateArgument extends PoolArgument {
    }

    static final UtlPool<SymbolTopOfBookSubscribers> _entityPool = pool("SymbolTopOfBookSubscribers", arg -> new SymbolTopOfBookSubscribers(((PoolArgument)arg).created()));

    private SymbolTopOfBookSubscribers(UUID id) {
        super(StateFactory.OFID, StateFactory.VFID, StateFactory.ID_SymbolTopOfBookSubscribers, id);
    }

    public static SymbolTopOfBookSubscribers create() {
        return StateFactory.createSymbolTopOfBookSubscribers();
    }

    @Override
    protected Field[] fields() {
        return FIELDS;
    }

    /**
     * The key is the symbol.
     */
    @Override
    public void setXStringMapKey(XString key) {
        // Setting the key writes the symbol field, so inserting under a key also sets the entry's
        // symbol.
        setSymbolFrom(key);
    }

    @Override
    public XString getXStringMapKey() {
        // Returns the symbol itself as the key, so changing the symbol after insertion changes the
        // key without rehashing the map.
        return getSymbolUnsafe();
    }
}
