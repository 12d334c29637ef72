// Stand-in for the platform's client base (not the real one): sends requests over the in-process bus and waits for their replies.
package com.neeve.client;

import com.neeve.config.Config;
import com.neeve.sma.MessageBus;
import com.neeve.sma.MessageView;

import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Requests go to the channel that the service receives on; replies come back on a channel of this
 * client's name and session, matched to their requests by correlation id.
 */
public abstract class AbstractClient {
    private final String _serviceChannel;
    private final String _replyChannel;
    private final AtomicLong _lastCorrelationId = new AtomicLong();
    private final Map<Long, CompletableFuture<MessageView>> _pending = new ConcurrentHashMap<Long, CompletableFuture<MessageView>>();
    private final ExecutorService _asyncSender = Executors.newSingleThreadExecutor(r -> {
        final Thread t = new Thread(r, "client-sender");
        t.setDaemon(true);
        return t;
    });

    protected AbstractClient(String receiveChannel, String clientName, String sessionId) {
        _serviceChannel = receiveChannel;
        _replyChannel = clientName + "/" + sessionId;
        MessageBus.subscribe(_replyChannel, envelope -> {
            final CompletableFuture<MessageView> reply = _pending.get(envelope.correlationId);
            if (reply != null) reply.complete(envelope.decode());
        });
    }

    /**
     * Returns the request's correlation id. An async request is sent from another thread, so this
     * returns before it is sent.
     */
    protected long sendRequest(MessageView request, boolean async) {
        final long correlationId = _lastCorrelationId.incrementAndGet();
        _pending.put(correlationId, new CompletableFuture<MessageView>());
        final Runnable send = () -> MessageBus.publish(_serviceChannel, request, correlationId, _replyChannel);
        if (async) _asyncSender.execute(send);
        else send.run();
        return correlationId;
    }

    /**
     * The decoded reply to the request, or null when none came within the time-out. Each reply can
     * be waited for once.
     */
    protected MessageView waitForResponse(long correlationId, int timeoutInMillis) {
        final CompletableFuture<MessageView> reply = _pending.get(correlationId);
        if (reply == null) throw new IllegalArgumentException("no request awaits a reply under correlation id " + correlationId);
        try {
            return reply.get(timeoutInMillis, TimeUnit.MILLISECONDS);
        }
        catch (TimeoutException e) {
            return null;
        }
        catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return null;
        }
        catch (ExecutionException e) {
            throw new IllegalStateException(e.getCause());
        }
        finally {
            _pending.remove(correlationId);
        }
    }

    /**
     * Milliseconds, from the setting nv.client.responsetimeout (default 5000).
     */
    protected int getResponseTimeout() {
        return Integer.parseInt(Config.getValue("nv.client.responsetimeout", "5000"));
    }
}
