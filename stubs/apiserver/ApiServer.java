// Stands in for the app's PHP API server (Variables.getAllChatRoom, Variables.sendPushNotification):
// a small HTTP server on loopback. getAllChatRoom answers from chatrooms.json beside this class;
// sendPushNotification keeps each posted body, read back with pushes().
package apiserver;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ApiServer {

    static class Room { String id, name, type; }

    private static final Gson gson = new Gson();
    private static final List<String> pushes = Collections.synchronizedList(new ArrayList<String>());
    private static HttpServer server;

    /** Starts on 127.0.0.1 at port (0: any free one) and returns the port it listens on. */
    public static synchronized int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/getAllChatRoom", ApiServer::getAllChatRoom);
        server.createContext("/sendPushNotification", ApiServer::sendPushNotification);
        server.start();
        return port();
    }

    public static synchronized int port() {
        return server == null ? -1 : server.getAddress().getPort();
    }

    /** The raw JSON bodies posted to sendPushNotification, oldest first (a live list: clear() empties it). */
    public static List<String> pushes() {
        return pushes;
    }

    private static void getAllChatRoom(HttpExchange ex) throws IOException {
        String type = gson.fromJson(read(ex.getRequestBody()), JsonObject.class).get("type").getAsString();
        List<Map<String, String>> msg = new ArrayList<>();
        for (Room r : rooms()) {
            if (!type.equals(r.type)) continue;
            Map<String, String> m = new LinkedHashMap<>();
            m.put("id", r.id);
            m.put("name", r.name);
            msg.add(m);
        }
        Map<String, Object> res = new LinkedHashMap<>();
        res.put("code", "200");
        res.put("msg", msg);
        answer(ex, gson.toJson(res));
    }

    private static void sendPushNotification(HttpExchange ex) throws IOException {
        pushes.add(read(ex.getRequestBody()));
        answer(ex, "{\"code\":\"200\"}");
    }

    private static Room[] rooms() throws IOException {
        try (InputStream in = ApiServer.class.getResourceAsStream("/apiserver/chatrooms.json")) {
            return gson.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), Room[].class);
        }
    }

    private static String read(InputStream in) throws IOException {
        return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }

    private static void answer(HttpExchange ex, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }
}
