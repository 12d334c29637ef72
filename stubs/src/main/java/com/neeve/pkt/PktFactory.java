// Stand-in for the platform's PktFactory (not the real one): makes packets.
package com.neeve.pkt;

public final class PktFactory {
    private static final PktFactory INSTANCE = new PktFactory();

    public static PktFactory getInstance() {
        return INSTANCE;
    }

    /**
     * Packets of every type are alike here, so the type is not kept.
     */
    public PktPacket createPacket(int type) {
        return new PktPacket();
    }
}
