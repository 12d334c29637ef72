package com.nv.datafye.roe;

/**
 * The tape a US stock quote belongs to: A (NYSE), B (AMEX and regional exchanges) or C (Nasdaq).
 */
public enum Tape {
    NYSE, AMEX, Nasdaq
}
