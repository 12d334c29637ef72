// Stand-in for the platform's IStoreObject (not the real one): an object that is stored as a packet.
package com.neeve.ods;

import com.neeve.pkt.PktPacket;

public interface IStoreObject {
    enum EncodingType {Quark}

    PktPacket serialize();

    IStoreObject deserialize(PktPacket packet);
}
