// Stand-in for the platform's IStoreObjectFactory (not the real one): rebuilds stored objects by type id.
package com.neeve.ods;

import com.eaio.uuid.UUID;
import com.neeve.pkt.PktPacket;

public interface IStoreObjectFactory {
    short getOfid();

    IStoreObject create(short type, UUID oid, IStoreObject.EncodingType encoding, PktPacket packet);
}
