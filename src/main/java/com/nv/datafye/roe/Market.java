package com.nv.datafye.roe;

/**
 * The market a quote request is for; SIP is the consolidated US stock feed.
 */
public enum Market {
    SIP
}
