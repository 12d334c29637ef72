// Stand-in for the platform's AepEngine (not the real one): hosts one application, one message at a time on one thread.
package com.neeve.aep;

import com.neeve.aep.annotations.EventHandler;
import com.neeve.rog.impl.RogNode;
import com.neeve.server.app.annotations.AppInjectionPoint;
import com.neeve.server.app.annotations.AppStateFactoryAccessor;
import com.neeve.sma.MessageBus;
import com.neeve.sma.MessageView;
import com.neeve.sma.spi.connector.Connector;
import com.neeve.trace.Tracer;
import com.neeve.util.UtlThrowable;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * On construction the engine takes the application's state factory from its
 * {@code @AppStateFactoryAccessor} method, hands its message sender to the {@code @AppInjectionPoint}
 * method and starts receiving on its channel. Each message, whether from the channel or from a
 * connector bound to this engine, goes to the {@code @EventHandler} method whose first parameter takes
 * it, with the state, which is made once for the first message. A handled message is disposed.
 */
public final class AepEngine implements Connector.BindingCallback {
    public enum HAPolicy {StateReplication}

    private final Tracer _tracer = Tracer.get("nv.aep");
    private final Object _application;
    private final List<Method> _handlers = new ArrayList<Method>();
    private final ExecutorService _thread = Executors.newSingleThreadExecutor(r -> {
        final Thread t = new Thread(r, "aep-engine");
        t.setDaemon(true);
        return t;
    });
    private IAepApplicationStateFactory _stateFactory;
    private Object _state;
    private MessageView _request;
    private MessageBus.Envelope _requestEnvelope;

    private final AepMessageSender _sender = new AepMessageSender() {
        @Override
        public void sendMessageThroughBus(String channel, MessageView message) {
            send(channel, message, 0, null);
        }

        @Override
        public void sendReply(MessageView request, MessageView response) {
            if (request != _request || _requestEnvelope == null) throw new IllegalStateException("not handling a request that can be replied to");
            send(_requestEnvelope.replyChannel, response, _requestEnvelope.correlationId, null);
        }
    };

    public AepEngine(Object application, String receiveChannel) {
        _application = application;
        try {
            for (Method m : application.getClass().getMethods()) {
                if (m.isAnnotationPresent(EventHandler.class)) _handlers.add(m);
                if (m.isAnnotationPresent(AppStateFactoryAccessor.class)) _stateFactory = (IAepApplicationStateFactory)m.invoke(application);
                if (m.isAnnotationPresent(AppInjectionPoint.class)) m.invoke(application, _sender);
            }
        }
        catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("can't host " + application.getClass().getName(), e);
        }
        MessageBus.subscribe(receiveChannel, envelope -> _thread.execute(() -> dispatch(envelope.decode(), envelope)));
    }

    /**
     * Sends the message and disposes it: it has crossed the bus as bytes.
     */
    private void send(String channel, MessageView message, long correlationId, String replyChannel) {
        MessageBus.publish(channel, message, correlationId, replyChannel);
        ((RogNode)message).dispose();
    }

    private void dispatch(MessageView message, MessageBus.Envelope envelope) {
        try {
            for (Method handler : _handlers) {
                if (handler.getParameterTypes()[0].isInstance(message)) {
                    if (_state == null) _state = _stateFactory.createState(message);
                    _request = message;
                    _requestEnvelope = envelope;
                    handler.invoke(_application, message, _state);
                    return;
                }
            }
            _tracer.log("no handler for " + message.getClass().getSimpleName(), Tracer.Level.SEVERE);
        }
        catch (InvocationTargetException e) {
            _tracer.log("handler failed: " + e.getCause() + "\n" + UtlThrowable.prepareStackTrace(e.getCause()), Tracer.Level.SEVERE);
        }
        catch (IllegalAccessException e) {
            _tracer.log("handler can't be called: " + e, Tracer.Level.SEVERE);
        }
        finally {
            _request = null;
            _requestEnvelope = null;
            ((RogNode)message).dispose();
        }
    }

    /**
     * Queues a connector's message behind those already waiting.
     */
    @Override
    public void processInbound(MessageView message, int flags, long originTs, long preWireTs, long postWireTs, long preDeserializeTs, Object attachment) {
        _thread.execute(() -> dispatch(message, null));
    }

    @Override
    public void fail(Throwable error) {
        _tracer.log("connector failed: " + error, Tracer.Level.SEVERE);
    }
}
