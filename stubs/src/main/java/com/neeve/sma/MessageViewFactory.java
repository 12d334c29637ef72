// Stand-in for the platform's MessageViewFactory (not the real one): makes and decodes the messages of one view factory id.
package com.neeve.sma;

public interface MessageViewFactory {
    short getVfid();

    MessageView create(short type);

    /**
     * Decodes a message of the given type from a serialized packet in the given encoding.
     */
    MessageView wrap(short type, int encoding, Object packet);
}
