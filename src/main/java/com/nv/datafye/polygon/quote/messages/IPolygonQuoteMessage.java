/*
 * Declares the field accessors of the quote message that the connector fills and later code reads.
 * Every scalar field has set, get, clear and has methods, so a field's presence can be tested
 * apart from its value, e.g. a zero bid price versus none. The symbol can be read or written as a
 * String or through XString forms that lend, copy or expose the stored text; those variants are
 * marked JsonIgnore and so kept out of Jackson mapping. Indicators form an int list that can be
 * set from an array or an iterator, or added one value at a time. copy and copyInto duplicate a
 * whole message.
 */
package com.nv.datafye.polygon.quote.messages;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.neeve.adm.runtime.annotations.AdmGenerated;
import com.neeve.lang.IXStringFactory;
import com.neeve.lang.XIntIterator;
import com.neeve.lang.XString;
import com.neeve.rog.IRogCopyableNode;
import com.neeve.rog.IRogMessage;
import com.neeve.rog.IRogNode;
import com.nv.datafye.roe.ISIPQuoteMessageFields;
import com.nv.datafye.roe.Tape;

@AdmGenerated(compatLevel = "5.0.0", admVersion = "nvx-rumi-adm v4.0 (build 518)", date = "1/17/24, 4:00 AM", buildInfo = "nvx-rumi-datafye-polygon-quote-0.0.5 (Rumi ADM Maven Plugin)")
public interface IPolygonQuoteMessage extends IRogNode, IRogMessage, IRogCopyableNode<IPolygonQuoteMessage>, ISIPQuoteMessageFields {

	void setExchangeTimestamp(long value);

	long getExchangeTimestamp();

	void clearExchangeTimestamp();

	boolean hasExchangeTimestamp();

	void setBidExchangeID(int value);

	int getBidExchangeID();

	void clearBidExchangeID();

	boolean hasBidExchangeID();

	void setBidPrice(double value);

	double getBidPrice();

	void clearBidPrice();

	boolean hasBidPrice();

	void setBidSize(int value);

	int getBidSize();

	void clearBidSize();

	boolean hasBidSize();

	void setAskExchangeID(int value);

	int getAskExchangeID();

	void clearAskExchangeID();

	boolean hasAskExchangeID();

	void setAskPrice(double value);

	double getAskPrice();

	void clearAskPrice();

	boolean hasAskPrice();

	void setAskSize(int value);

	int getAskSize();

	void clearAskSize();

	boolean hasAskSize();

	void setSipTimestamp(long value);

	long getSipTimestamp();

	void clearSipTimestamp();

	boolean hasSipTimestamp();

	void setSequenceNumber(long value);

	long getSequenceNumber();

	void clearSequenceNumber();

	boolean hasSequenceNumber();

	void setTape(Tape value);

	Tape getTape();

	void clearTape();

	boolean hasTape();

	void setCondition(int value);

	int getCondition();

	void clearCondition();

	boolean hasCondition();

	void setSymbol(String value);

	String getSymbol();

	@JsonIgnore
	void lendSymbol(XString dest);

	@JsonIgnore
	void setSymbolFrom(long symRef);

	@JsonIgnore
	<T extends XString> T getSymbolTo(IXStringFactory<T> factory);

	@JsonIgnore
	void setSymbolFrom(XString ref);

	@JsonIgnore
	void getSymbolTo(XString dest);

	@JsonIgnore
	XString getSymbolUnsafe();

	void clearSymbol();

	boolean hasSymbol();

	void setIndicators(int[] value);

	@JsonIgnore
	void setIndicatorsFrom(XIntIterator iterator);

	@JsonIgnore
	void addIndicators(int value);

	@JsonIgnore
	XIntIterator getIndicatorsIterator();

	int getIndicatorsCount();

	int[] getIndicators();

	int[] getIndicatorsEmptyIfNull();

	void clearIndicators();

	@Override
	PolygonQuoteMessage copy();

	void copyInto(PolygonQuoteMessage dest);
}
