/*
 * Stand-in for the servers the app talks to (its own backend, the analytics collector and the
 * update check), which are not on these machines: a small HTTP server on a free loopback port. It
 * stores what it is sent and answers from what it holds. Tests and runs start it and point the
 * app at it with the system properties "sheday.server_url" and "zennora.analytics.url".
 */
package com.zennora.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ReplacementServer {

    private final HttpServer server;
    /** users by the union id of their sign-in */
    private final Map<String, JSONObject> users = new HashMap<>();
    /** device ids by the device's own id */
    private final Map<String, String> devices = new HashMap<>();
    /** records by their id, in the order they were last stored */
    private final Map<String, JSONObject> records = new LinkedHashMap<>();
    private final List<JSONObject> events = new ArrayList<>();
    private String updateDocument;
    private long serverTime;

    private ReplacementServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String answer;
                try {
                    answer = answer(exchange.getRequestURI().getPath(), query(exchange.getRequestURI().getRawQuery()),
                            read(exchange.getRequestBody()));
                } catch (JSONException e) {
                    answer = null;
                }
                byte[] body = answer == null ? new byte[0] : answer.getBytes("UTF-8");
                exchange.sendResponseHeaders(answer == null ? 404 : 200, answer == null ? -1 : body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
    }

    public static ReplacementServer start() throws IOException {
        return new ReplacementServer();
    }

    /**
     * Starts a server and points the app's clients at it.
     */
    public static ReplacementServer startForApp() throws IOException {
        ReplacementServer server = start();
        System.setProperty("sheday.server_url", server.getUrl() + "/sheday");
        System.setProperty("zennora.analytics.url", server.getUrl());
        return server;
    }

    public String getUrl() {
        return "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized List<JSONObject> getRecords() {
        return new ArrayList<>(records.values());
    }

    public synchronized List<JSONObject> getEvents() {
        return new ArrayList<>(events);
    }

    /**
     * The document the update check is answered with; null answers "not found".
     */
    public synchronized void setUpdateDocument(String document) {
        updateDocument = document;
    }

    private synchronized String answer(String path, Map<String, String> query, String body) throws JSONException {
        switch (path) {
            case "/sheday/login": {
                JSONObject request = new JSONObject(body);
                String unionId = request.getString("unionId");
                JSONObject user = users.get(unionId);
                if (user == null) {
                    user = request.getJSONObject("user");
                    user.put("uhid", "uh" + (users.size() + 1));
                    users.put(unionId, user);
                }
                return user.toString();
            }
            case "/sheday/device/init": {
                String deviceId = new JSONObject(body).getString("deviceId");
                if (!devices.containsKey(deviceId)) {
                    devices.put(deviceId, "dh" + (devices.size() + 1));
                }
                return new JSONObject().put("dhid", devices.get(deviceId)).toString();
            }
            case "/sheday/record/upload": {
                JSONObject request = new JSONObject(body);
                JSONArray items = request.getJSONArray("items");
                for (int i = 0; i < items.length(); i++) {
                    JSONObject record = items.getJSONObject(i);
                    record.put("uhid", request.getString("uhid"));
                    record.put("uploaded", true);
                    record.put("serverTime", ++serverTime);
                    records.remove(record.getString("id"));
                    records.put(record.getString("id"), record);
                }
                return new JSONObject().put("count", items.length()).toString();
            }
            case "/sheday/record/load": {
                JSONArray items = new JSONArray();
                long since = Long.parseLong(query.get("since"));
                for (JSONObject record : records.values()) {
                    if (record.getString("uhid").equals(query.get("uhid")) && record.getLong("serverTime") > since) {
                        items.put(record);
                    }
                }
                return new JSONObject().put("items", items).toString();
            }
            case "/sheday/update":
                return updateDocument;
            case "/dc/fa.scmd":
            case "/dc/fa.sec": {
                JSONArray sent = new JSONArray(query(body).get("msg"));
                for (int i = 0; i < sent.length(); i++) {
                    events.add(sent.getJSONObject(i));
                }
                return new JSONObject().put("retCd", "0").toString();
            }
            default:
                return null;
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }

    /**
     * The fields of a query string or a form body.
     */
    private static Map<String, String> query(String text) throws JSONException {
        Map<String, String> fields = new HashMap<>();
        if (text == null || text.isEmpty()) {
            return fields;
        }
        try {
            for (String pair : text.split("&")) {
                int equals = pair.indexOf('=');
                fields.put(URLDecoder.decode(pair.substring(0, equals), "UTF-8"),
                        URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
            }
        } catch (IOException e) {
            throw new JSONException(e.getMessage());
        }
        return fields;
    }
}
