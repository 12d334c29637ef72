package com.nv.datafye.roe;

/**
 * Marks a message that carries the fields of a consolidated (SIP) quote.
 */
public interface ISIPQuoteMessageFields {
}
