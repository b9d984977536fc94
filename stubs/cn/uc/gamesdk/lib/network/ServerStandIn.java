package cn.uc.gamesdk.lib.network;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the log-collect and statistics servers (not rebuilt): an HTTP server on 127.0.0.1
 * that answers each POST with the status it is told and keeps the bodies it received.
 */
public class ServerStandIn {
    private final HttpServer server;
    private final List<String> bodies = new CopyOnWriteArrayList<String>();
    private volatile int status = 200;

    public ServerStandIn() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            InputStream in = exchange.getRequestBody();
            String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            bodies.add(body);
            byte[] answer = ("received " + body.length()).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public List<String> bodies() {
        return bodies;
    }

    public void stop() {
        server.stop(0);
    }
}
