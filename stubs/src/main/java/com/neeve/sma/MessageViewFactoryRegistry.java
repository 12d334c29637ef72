// Stand-in for the platform's MessageViewFactoryRegistry (not the real one): finds the factory that decodes a message.
package com.neeve.sma;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class MessageViewFactoryRegistry {
    private static final MessageViewFactoryRegistry INSTANCE = new MessageViewFactoryRegistry();
    private final Map<Short, MessageViewFactory> _factories = new ConcurrentHashMap<Short, MessageViewFactory>();

    public static MessageViewFactoryRegistry getInstance() {
        return INSTANCE;
    }

    /**
     * A later factory with the same view factory id replaces the earlier one.
     */
    public void registerMessageViewFactory(MessageViewFactory factory) {
        _factories.put(factory.getVfid(), factory);
    }

    /**
     * Decodes a serialized message (encoding 6) through the factory registered for its view factory id.
     */
    public MessageView wrap(short vfid, short type, Object packet) {
        final MessageViewFactory factory = _factories.get(vfid);
        if (factory == null) throw new IllegalStateException("no message view factory registered for vfid " + vfid);
        return factory.wrap(type, 6, packet);
    }
}
