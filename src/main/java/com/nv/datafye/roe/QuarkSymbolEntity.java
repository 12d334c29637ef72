package com.nv.datafye.roe;

import com.eaio.uuid.UUID;
import com.neeve.lang.IXStringFactory;
import com.neeve.lang.XString;

/**
 * An entity whose field 1 is its symbol. The symbol lives in the encoded buffer, so lending one
 * copies it there, and getSymbolUnsafe returns a copy that this entity reuses.
 */
public abstract class QuarkSymbolEntity<T extends QuarkSymbolEntity<T>> extends QuarkEntity<T> {
    protected static final Field SYMBOL = new Field("symbol", 1, Kind.STRING);
    private final XString _symbol = XString.create();

    protected QuarkSymbolEntity(short ofid, short vfid, short type, UUID id) {
        super(ofid, vfid, type, id);
    }

    public final void setSymbol(String val) {
        set(SYMBOL, val);
    }

    public final String getSymbol() {
        return getString(SYMBOL.id);
    }

    public final void lendSymbol(XString val) {
        setSymbolFrom(val);
    }

    /**
     * Sets the decimal text of the value.
     */
    public final void setSymbolFrom(long val) {
        set(SYMBOL, Long.toString(val));
    }

    public final <X extends XString> X getSymbolTo(IXStringFactory<X> factory) {
        final X to = factory.create(false);
        getSymbolTo(to);
        return to;
    }

    public final void setSymbolFrom(XString val) {
        set(SYMBOL, val == null ? null : val.getValue());
    }

    public final void getSymbolTo(XString val) {
        getStringTo(SYMBOL.id, val);
    }

    /**
     * Null when there is no symbol; the XString is overwritten by the next call.
     */
    public final XString getSymbolUnsafe() {
        if (!hasSymbol()) return null;
        getSymbolTo(_symbol);
        return _symbol;
    }

    public final void clearSymbol() {
        clear(SYMBOL.id);
    }

    public final boolean hasSymbol() {
        return has(SYMBOL.id);
    }
}
