/*
 * Gives read access to a container node holding two per-symbol collections: a top-of-book map of
 * SymbolTopOfBook entries and a map of SymbolTopOfBookSubscribers entries.
 */
package com.nv.datafye.polygon.quote.state;

import com.neeve.adm.runtime.annotations.AdmGenerated;
import com.neeve.rog.IRogContainerNode;

@AdmGenerated(compatLevel="5.0.0", admVersion="nvx-rumi-adm v4.0 (build 518)", date="1/17/24, 4:00 AM", buildInfo="nvx-rumi-datafye-polygon-quote-0.0.5 (Rumi ADM Maven Plugin)")
public interface IRepository extends IRogContainerNode {

    /**
     * Getter for topOfBook field.
     */
    TopOfBook getTopOfBook();

    /**
     * Getter for topOfBookSubscribers field.
     */
    TopOfBookSubscribers getTopOfBookSubscribers();

}
