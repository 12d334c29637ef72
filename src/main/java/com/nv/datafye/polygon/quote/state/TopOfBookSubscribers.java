/*
 * Is a map of subscribed symbols, whose encoded form is the map's store-commit form. Repository
 * nests that form as its field 2 and reads it back through deserialize.
 */
package com.nv.datafye.polygon.quote.state;

import com.eaio.uuid.UUID;
import com.neeve.adm.runtime.annotations.AdmFactoryInfo;
import com.neeve.pkt.PktPacket;
import com.neeve.rog.impl.RogXStringMap;

/**
 * Map of SymbolTopOfBookSubscribers elements keyed by symbol: the symbols that are subscribed.
 */
@AdmFactoryInfo(factoryClass=StateFactory.class,vfid=StateFactory.VFID,ofid=StateFactory.OFID,typeId=StateFactory.ID_TopOfBookSubscribers)
public final class TopOfBookSubscribers extends RogXStringMap<SymbolTopOfBookSubscribers> implements ITopOfBookSubscribers {

    TopOfBookSubscribers(UUID id) {
        super(StateFactory.OFID, StateFactory.VFID, StateFactory.ID_TopOfBookSubscribers, id, true);
    }

    @Override
    public PktPacket serialize() {
        // Repository copies this packet's body into its own buffer and then disposes of the
        // packet.
        return serializeForStoreCommit();
    }

    @Override
    public TopOfBookSubscribers deserialize(PktPacket packet) {
        // Returns this so that Repository can create, load and assign the map in one expression.
        deserializeFromStoreReplicationOrInit(packet);
        return this;
    }
}
