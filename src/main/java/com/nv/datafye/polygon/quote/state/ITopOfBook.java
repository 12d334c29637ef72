/*
 * Types the top-of-book collection as a string-keyed map of SymbolTopOfBook entries, each holding
 * a symbol and a quote.
 */
package com.nv.datafye.polygon.quote.state;

import com.neeve.adm.runtime.annotations.AdmGenerated;
import com.neeve.rog.IRogStringMap;

@AdmGenerated(compatLevel="5.0.0", admVersion="nvx-rumi-adm v4.0 (build 518)", date="1/17/24, 4:00 AM", buildInfo="nvx-rumi-datafye-polygon-quote-0.0.5 (Rumi ADM Maven Plugin)")
public interface ITopOfBook extends IRogStringMap<SymbolTopOfBook> {
}
