// Stand-in for the platform's Connector SPI (not the real one): a source of inbound messages bound to an engine.
package com.neeve.sma.spi.connector;

import com.neeve.sma.MessageView;

import java.util.Properties;

public interface Connector {
    /**
     * Where a connector hands what it receives.
     */
    interface BindingCallback {
        void processInbound(MessageView message, int flags, long originTs, long preWireTs, long postWireTs, long preDeserializeTs, Object attachment);

        void fail(Throwable error);
    }

    /**
     * Told when an outbound message has been sent.
     */
    interface OutboundAcknowledger {
    }

    void open(Properties config) throws Exception;

    void processOutbound(MessageView view, OutboundAcknowledger acknowledger, int flags) throws Exception;

    void run(BindingCallback callback) throws Exception;

    void close() throws Exception;
}
