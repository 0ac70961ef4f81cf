/*
 * Stands in for the game store's API server, which can't be had here: the detail screen's
 * requests, served on 127.0.0.1 from the games in games.tsv (id, name, file size, tip).
 */
package store;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class StoreServer {

    /** The ids of the followed games. */
    public final Set<String> follows = new HashSet<>();
    private final Map<String, String[]> games = new HashMap<>();
    private HttpServer server;

    public static StoreServer start(int port) throws IOException {
        final StoreServer store = new StoreServer();
        for (String line : Files.readAllLines(Paths.get("stubs/store/games.tsv"))) {
            store.games.put(line.split("\t")[0], line.split("\t"));
        }
        store.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        store.server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                store.answer(exchange);
            }
        });
        store.server.start();
        return store;
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getQuery();
        String id = query == null ? "" : query.replace("gameId=", "");
        String[] game = games.get(id);
        if (game == null || !path.matches("/(detail|follow|share|file)")) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        String body;
        if (path.equals("/file")) {
            sendFile(exchange, Long.parseLong(game[2]));
            return;
        } else if (path.equals("/detail")) {
            JsonObject detail = new JsonObject();
            detail.addProperty("gameName", game[1]);
            detail.addProperty("downUrl", "file?gameId=" + id);
            detail.addProperty("followed", follows.contains(id));
            if (game.length > 3) {
                JsonObject tip = new JsonObject();
                tip.addProperty("content", game[3]);
                detail.add("popoWin", tip);
            }
            body = detail.toString();
        } else if (path.equals("/follow")) {
            if (!follows.remove(id)) {
                follows.add(id);
            }
            body = String.valueOf(follows.contains(id));
        } else {
            InetSocketAddress address = exchange.getLocalAddress();
            body = game[1] + " http://" + address.getHostString() + ":" + address.getPort() + "/file?gameId=" + id;
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    private static void sendFile(HttpExchange exchange, long size) throws IOException {
        exchange.sendResponseHeaders(200, size);
        // The download is the listed file size in zero bytes, not the game's own file as the store
        // would send it.
        byte[] chunk = new byte[65536];
        try (OutputStream out = exchange.getResponseBody()) {
            for (long sent = 0; sent < size; sent += chunk.length) {
                out.write(chunk, 0, (int) Math.min(chunk.length, size - sent));
            }
        } catch (IOException e) {
            // The client stopped reading: a paused download.
        }
    }
}
