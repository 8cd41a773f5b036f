/*
 * Stand-in for the ad service's pingback endpoint: a local HTTP server on 127.0.0.1 that records
 * the body of every request it is sent and answers 200. Not the real service.
 */
package stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public final class PingbackServer implements AutoCloseable {
    private final HttpServer server;
    private final BlockingQueue<String> bodies = new LinkedBlockingQueue<>();

    public PingbackServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = exchange.getRequestBody()) {
                in.transferTo(body);
            }
            bodies.add(body.toString(StandardCharsets.UTF_8));
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
    }

    /** The address to send pingbacks to. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/scp2.gif";
    }

    /** The next body received, URL-decoded, or null when none comes within the wait. */
    public String nextBody(long waitMs) throws InterruptedException {
        String body = bodies.poll(waitMs, TimeUnit.MILLISECONDS);
        return body == null ? null : URLDecoder.decode(body, StandardCharsets.UTF_8);
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
