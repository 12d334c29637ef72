/*
 * Turns a type id into a fresh pooled message, and turns an encoded payload plus type id into a
 * decoded message. wrap accepts only encoding 6. It creates the message first, then copies the
 * bytes from whichever payload form it was given. An unsupported payload returns the message to
 * its pool before throwing.
 */
package com.nv.datafye.roe;

import com.neeve.io.IOBufferPacket;
import com.neeve.io.IONativePacket;
import com.neeve.pkt.PktPacket;
import com.neeve.sma.MessageView;
import com.neeve.sma.MessageViewFactory;

import java.nio.ByteBuffer;

/**
 * Makes the service's request, response and data messages, and decodes them by type id.
 */
public final class MessageFactory implements MessageViewFactory {
    /**
     * Identifies this factory's message set; type ids are only unique within it.
     */
    public static final short VFID = -202;
    public static final short ID_LiveTopOfBookQuoteDataMessage = 1;
    public static final short ID_GetLiveTopOfBookQuotesRequestMessage = 2;
    public static final short ID_GetLiveTopOfBookQuotesResponseMessage = 3;
    public static final short ID_SubscribeLiveTopOfBookQuotesRequestMessage = 4;
    public static final short ID_SubscribeLiveTopOfBookQuotesResponseMessage = 5;
    public static final short ID_UnsubscribeLiveTopOfBookQuotesRequestMessage = 6;
    public static final short ID_UnsubscribeLiveTopOfBookQuotesResponseMessage = 7;
    /**
     * Not a message: the quote entity that the others embed.
     */
    public static final short ID_QuoteFieldsWithSymbol = 8;

    @Override
    public short getVfid() {
        return VFID;
    }

    @Override
    public MessageView create(short type) {
        // Each call takes an instance from that type's pool; the caller owns it and must dispose
        // of it.
        switch (type) {
            case ID_LiveTopOfBookQuoteDataMessage: return LiveTopOfBookQuoteDataMessage.create();
            case ID_GetLiveTopOfBookQuotesRequestMessage: return GetLiveTopOfBookQuotesRequestMessage.create();
            case ID_GetLiveTopOfBookQuotesResponseMessage: return GetLiveTopOfBookQuotesResponseMessage.create();
            case ID_SubscribeLiveTopOfBookQuotesRequestMessage: return SubscribeLiveTopOfBookQuotesRequestMessage.create();
            case ID_SubscribeLiveTopOfBookQuotesResponseMessage: return SubscribeLiveTopOfBookQuotesResponseMessage.create();
            case ID_UnsubscribeLiveTopOfBookQuotesRequestMessage: return UnsubscribeLiveTopOfBookQuotesRequestMessage.create();
            case ID_UnsubscribeLiveTopOfBookQuotesResponseMessage: return UnsubscribeLiveTopOfBookQuotesResponseMessage.create();
            // Unknown ids fail at once rather than returning null.
            default: throw new RuntimeException("unknown message type: " + type);
        }
    }

    /**
     * Decodes a Quark-encoded message (encoding 6) from a native region, an IOBuffer region, a
     * packet, a byte array or a ByteBuffer.
     */
    @Override
    public MessageView wrap(short type, int encoding, Object packet) {
        // Any other encoding is refused before a message is taken from a pool, so nothing is left
        // to release.
        if (encoding != 6) throw new RuntimeException("unknown encoding type: " + encoding);
        // The cast assumes every type that create returns is a QuarkEntity.
        final QuarkEntity<?> message = (QuarkEntity<?>)create(type);
        // Every branch copies the bytes, so the message does not depend on the payload afterwards;
        // a PktPacket is also disposed of after copying.
        if (packet instanceof IONativePacket) message.deserializeFrom(((IONativePacket)packet).addr, ((IONativePacket)packet).offset, ((IONativePacket)packet).length);
        else if (packet instanceof IOBufferPacket) message.deserializeFrom(((IOBufferPacket)packet).buf, ((IOBufferPacket)packet).offset, ((IOBufferPacket)packet).length);
        else if (packet instanceof PktPacket) message.deserializeFrom((PktPacket)packet);
        else if (packet instanceof byte[]) message.deserializeFrom((byte[])packet, 0, ((byte[])packet).length);
        else if (packet instanceof ByteBuffer) message.deserializeFrom((ByteBuffer)packet);
        else {
            // Returns the message to its pool so the failed call leaves nothing behind.
            message.dispose();
            throw new RuntimeException("unsupported serialized form '" + (packet == null ? null : packet.getClass().getName()) + "' for XBUF encoded message");
        }
        return (MessageView)message;
    }
}
