package com.nv.datafye.polygon.quote.state;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.neeve.adm.runtime.annotations.AdmGenerated;
import com.neeve.lang.IXStringFactory;
import com.neeve.lang.XString;
import com.neeve.rog.IRogNode;
import com.neeve.rog.IRogStringMapElement;
import com.nv.datafye.roe.QuoteFieldsWithSymbol;

/**
 * Map element keyed by its symbol string and holding one QuoteFieldsWithSymbol. Lent symbols and
 * getSymbolUnsafe results are shared, not copied, so their contents must stay valid while this
 * node refers to them. The setSymbolFrom and getSymbolTo variants copy content instead. lendQuote
 * shares the supplied quote, while getQuoteTo copies it out. takeQuote detaches the quote from
 * this node and returns it.
 */
@AdmGenerated(compatLevel="5.0.0", admVersion="nvx-rumi-adm v4.0 (build 518)", date="1/17/24, 4:00 AM", buildInfo="nvx-rumi-datafye-polygon-quote-0.0.5 (Rumi ADM Maven Plugin)")
public interface ISymbolTopOfBook extends IRogNode, IRogStringMapElement {

    /**
     * Setter for symbol field.
     */
    void setSymbol(String val);

    /**
     * Getter for symbol field.
     */
    String getSymbol();

    /**
     * A version of set symbol that takes a lendable xstring representing the symbol field. When using this method you should be aware of
     * caching and validity of the passed value. To make a real copy of the value use the <code>setSymbolFrom(long)</code> method.
     */
    @JsonIgnore
    void lendSymbol(XString val);

    /**
     * A direct off-heap copy into the symbol field from the supplied pointer.
     */
    @JsonIgnore
    void setSymbolFrom(long pointer);

    /**
     * A direct off-heap copy from the symbol field to a new instance of the supplied XString type.
     */
    @JsonIgnore
    <T extends XString> T getSymbolTo(IXStringFactory<T> factory);

    /**
     * A real content copy of the supplied XString into the symbol field.
     */
    @JsonIgnore
    void setSymbolFrom(XString value);

    /**
     * A real content copy of the value in the symbol field to the supplied XString.
     */
    @JsonIgnore
    void getSymbolTo(XString value);

    /**
     * Returns symbol as an XString. Note that this is not a copy. As such be careful of the specific validity semantics of the returned
     * object.
     */
    @JsonIgnore
    XString getSymbolUnsafe();

    /**
     * Clear symbol such that it is null
     */
    void clearSymbol();

    /**
     * Indicates whether or not symbol is null.
     */
    boolean hasSymbol();

    /**
     * Setter for quote field.
     */
    void setQuote(QuoteFieldsWithSymbol val);

    /**
     * A version of set quote that lends the supplied value to the quote field.
     */
    void lendQuote(QuoteFieldsWithSymbol val);

    /**
     * Getter for quote field.
     */
    QuoteFieldsWithSymbol getQuote();

    /**
     * A version of get quote that copies quote field contents to the supplied value.
     */
    void getQuoteTo(QuoteFieldsWithSymbol val);

    /**
     * A version of get quote that detaches the internal quote field contents and returns them.
     */
    QuoteFieldsWithSymbol takeQuote();

    /**
     * Indicates whether quote is not null.
     */
    boolean hasQuote();

    /**
     * Nullifies quote field.
     */
    void clearQuote();

}
