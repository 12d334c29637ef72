// Stand-in for the platform's messaging bus (not the real one): named channels inside this process.
package com.neeve.sma;

import com.neeve.io.IOBuffer;
import com.neeve.io.IOElasticBuffer;
import com.neeve.pkt.PktPacket;
import com.neeve.rog.impl.RogNode;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/**
 * A message crosses a channel serialized, as between processes: each receiver gets its bytes with
 * its view factory and type ids, and decodes its own copy.
 */
public final class MessageBus {
    private MessageBus() {}

    public static final class Envelope {
        public final short vfid;
        public final short type;
        public final byte[] bytes;
        /**
         * The request's correlation id and the channel its reply goes to; 0 and null for others.
         */
        public final long correlationId;
        public final String replyChannel;

        Envelope(short vfid, short type, byte[] bytes, long correlationId, String replyChannel) {
            this.vfid = vfid;
            this.type = type;
            this.bytes = bytes;
            this.correlationId = correlationId;
            this.replyChannel = replyChannel;
        }

        public MessageView decode() {
            return MessageViewFactoryRegistry.getInstance().wrap(vfid, type, bytes);
        }
    }

    private static final Map<String, List<Consumer<Envelope>>> _receivers = new ConcurrentHashMap<String, List<Consumer<Envelope>>>();

    public static void subscribe(String channel, Consumer<Envelope> receiver) {
        _receivers.computeIfAbsent(channel, c -> new CopyOnWriteArrayList<Consumer<Envelope>>()).add(receiver);
    }

    /**
     * Serializes the message and hands it to every receiver on the channel; with none it is dropped.
     */
    public static void publish(String channel, MessageView message, long correlationId, String replyChannel) {
        final RogNode node = (RogNode)message;
        final PktPacket packet = node.serialize();
        final IOElasticBuffer body = packet.getBody().getBuffer();
        final byte[] bytes = new byte[body.getLength()];
        IOBuffer.getTo(body.getBackingBufferUnsafe().getNativeAddress(), body.getOffset(), bytes, 0, bytes.length);
        packet.dispose();
        final Envelope envelope = new Envelope(node.getVfid(), node.getType(), bytes, correlationId, replyChannel);
        for (Consumer<Envelope> receiver : _receivers.getOrDefault(channel, List.of())) receiver.accept(envelope);
    }
}
