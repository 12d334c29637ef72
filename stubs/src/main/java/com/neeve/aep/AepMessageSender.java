// Stand-in for the platform's AepMessageSender (not the real one): how an application sends messages.
package com.neeve.aep;

import com.neeve.sma.MessageView;

public interface AepMessageSender {
    /**
     * Publishes the message on the channel.
     */
    void sendMessageThroughBus(String channel, MessageView message);

    /**
     * Sends the response to whoever sent the request, under the request's correlation id.
     */
    void sendReply(MessageView request, MessageView response);
}
