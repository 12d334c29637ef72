// The start (not the platform's host program): runs the quote service on the platform stand-in, with its feed
// connector and an example client that takes commands from standard input.
package standin;

import com.neeve.aep.AepEngine;
import com.neeve.rog.IRogJsonizable;
import com.neeve.sma.MessageBus;
import com.neeve.sma.MessageViewFactoryRegistry;
import com.nv.datafye.polygon.quote.AbstractClient;
import com.nv.datafye.polygon.quote.Main;
import com.nv.datafye.roe.GetLiveTopOfBookQuotesRequestMessage;
import com.nv.datafye.roe.Market;
import com.nv.datafye.roe.QuotesRequest;
import com.nv.datafye.roe.SubscribeLiveTopOfBookQuotesRequestMessage;
import com.nv.datafye.roe.UnsubscribeLiveTopOfBookQuotesRequestMessage;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.Properties;

/**
 * Registers both message factories, hosts Main in an engine that receives requests on the channel
 * datafye-polygon-quote, runs the feed connector bound to that engine and prints what is published
 * on datafye-polygon-quote-stream. Then each line of standard input is a command, whose reply is
 * printed as JSON: get|subscribe|unsubscribe [market] symbol..., e.g. "get SIP AAPL MSFT",
 * "subscribe SIP AAPL", "unsubscribe SIP *" or, with no market, "get AAPL".
 */
public final class Launcher {
    static final String CHANNEL = "datafye-polygon-quote";

    /**
     * The example client: one request per command.
     */
    static final class ConsoleClient extends AbstractClient {
        ConsoleClient() {
            super(CHANNEL, "console", 1);
        }

        private static <T extends QuotesRequest<T>> T request(T request, String[] words) {
            final QuotesRequest.Serializer serializer = request.serializer();
            final boolean hasMarket = words.length > 1 && Arrays.stream(Market.values()).anyMatch(m -> m.name().equals(words[1]));
            if (hasMarket) serializer.market(Market.valueOf(words[1]));
            for (String symbol : Arrays.copyOfRange(words, hasMarket ? 2 : 1, words.length)) serializer.symbols(symbol);
            serializer.done();
            return request;
        }

        final String execute(String line) {
            final String[] words = line.trim().split("\\s+");
            final IRogJsonizable reply;
            switch (words[0]) {
                case "get": reply = getLiveTopOfBookQuotes(request(GetLiveTopOfBookQuotesRequestMessage.create(), words)); break;
                case "subscribe": reply = subscribeLiveTopOfBookQuotes(request(SubscribeLiveTopOfBookQuotesRequestMessage.create(), words)); break;
                case "unsubscribe": reply = unsubscribeLiveTopOfBookQuotes(request(UnsubscribeLiveTopOfBookQuotesRequestMessage.create(), words)); break;
                default: return "commands: get|subscribe|unsubscribe [market] symbol...";
            }
            return reply == null ? "no reply in time" : words[0] + ": " + reply.toJsonString();
        }
    }

    public static void main(String[] args) throws Exception {
        MessageViewFactoryRegistry.getInstance().registerMessageViewFactory(new com.nv.datafye.polygon.quote.messages.MessageFactory());
        MessageViewFactoryRegistry.getInstance().registerMessageViewFactory(new com.nv.datafye.roe.MessageFactory());
        final AepEngine engine = new AepEngine(new Main(), CHANNEL);
        MessageBus.subscribe("datafye-polygon-quote-stream", envelope -> System.out.println("stream: " + ((IRogJsonizable)envelope.decode()).toJsonString()));
        final com.nv.datafye.polygon.quote.connector.Main connector = new com.nv.datafye.polygon.quote.connector.Main();
        connector.open(new Properties());
        connector.run(engine);
        final ConsoleClient client = new ConsoleClient();
        final BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            if (!line.isBlank()) System.out.println(client.execute(line));
        }
        connector.close();
    }
}
