// Replacement for the app's web service, which can't be had here: a small HTTP server on 127.0.0.1
// that keeps users, push registrations, tasks and connections in memory and speaks the protocol of
// ComBackend and ParseJSONResponse. start() runs one per JVM and points the app's address setting
// (the system property tasker.webservice) at it.
package webservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class WebService {
    private static WebService shared;

    private final HttpServer server;
    private final String url;
    private final Map<String, Integer> userIds = new LinkedHashMap<>();
    private final Map<Integer, String> registrations = new HashMap<>();
    private final Map<Integer, JSONObject> tasks = new LinkedHashMap<>();
    /** Keyed by the two user ids, lower first; holds the sender's id and the status. */
    private final Map<String, int[]> connections = new LinkedHashMap<>();
    private int registerRequests;

    private WebService() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/ws/index.php";
    }

    /** Starts the server once and sets tasker.webservice to its address. */
    public static synchronized WebService start() throws IOException {
        if (shared == null) {
            shared = new WebService();
            System.setProperty("tasker.webservice", shared.url);
        }
        return shared;
    }

    public String getUrl() {
        return url;
    }

    public synchronized String getRegistrationId(String mail) {
        return registrations.get(userIds.get(mail));
    }

    public synchronized int getRegisterRequests() {
        return registerRequests;
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        int code = 200;
        String answer;
        try {
            Map<String, String> form = readForm(exchange.getRequestBody());
            int sender = userId(form.get("mail"));
            JSONObject response = new JSONObject().put("user", new JSONObject().put("id", sender));
            String action = String.valueOf(form.get("action"));
            if (action.equals("register")) {
                registerRequests++;
                registrations.put(sender, form.get("regId"));
            } else if (action.equals("task")) {
                syncTasks(sender, new JSONArray(form.get("data")), response);
            } else if (action.equals("connection")) {
                syncConnections(sender, new JSONArray(form.get("data")), response);
            } else {
                throw new IllegalArgumentException("Unknown action " + action);
            }
            answer = response.toString();
        } catch (JSONException | RuntimeException e) {
            code = 400;
            answer = String.valueOf(e.getMessage());
        }
        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> readForm(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        in.transferTo(buffer);
        Map<String, String> form = new HashMap<>();
        for (String pair : buffer.toString(StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    /** A user is known by mail and gets the next id the first time a request names it. */
    private int userId(String mail) {
        Integer id = userIds.get(mail);
        if (id == null) {
            id = userIds.size() + 1;
            userIds.put(mail, id);
        }
        return id;
    }

    private String mailOf(int id) {
        for (Map.Entry<String, Integer> user : userIds.entrySet()) {
            if (user.getValue() == id) {
                return user.getKey();
            }
        }
        return "";
    }

    /** 0 stands for the sender, any other value is a user id. */
    private static int user(int sender, String value) {
        int id = Integer.parseInt(value);
        return id == 0 ? sender : id;
    }

    private static int flag(String value) {
        return Boolean.parseBoolean(value) ? 1 : 0;
    }

    private void syncTasks(int sender, JSONArray data, JSONObject response) throws JSONException {
        JSONArray confirmed = new JSONArray();
        for (int i = 0; i < data.length(); i++) {
            JSONObject element = new JSONObject(data.getString(i));
            int serverId = Integer.parseInt(element.getString("serverId"));
            String actionMade = "updated";
            if (!tasks.containsKey(serverId)) {
                serverId = tasks.size() + 1;
                actionMade = "created";
            }
            tasks.put(serverId, new JSONObject()
                    .put("serverId", serverId)
                    .put("name", element.getString("name"))
                    .put("desc", element.getString("desc"))
                    .put("deadline", Long.parseLong(element.getString("deadline")))
                    .put("deadlineTime", flag(element.getString("deadlineTime")))
                    .put("ownerId", user(sender, element.getString("owner")))
                    .put("makerId", user(sender, element.getString("maker")))
                    .put("status", Integer.parseInt(element.getString("status")))
                    .put("finished", flag(element.getString("finished")))
                    .put("deleted", flag(element.getString("deleted"))));
            confirmed.put(new JSONObject().put("mobileId", element.getString("mobileId"))
                    .put("serverId", serverId).put("actionMade", actionMade));
        }
        JSONArray newData = new JSONArray();
        for (JSONObject task : tasks.values()) {
            if (task.getInt("makerId") == sender || task.getInt("ownerId") == sender) {
                newData.put(task);
            }
        }
        response.put("taskData", confirmed).put("taskNewData", newData);
    }

    private void syncConnections(int sender, JSONArray data, JSONObject response) throws JSONException {
        JSONArray confirmed = new JSONArray();
        for (int i = 0; i < data.length(); i++) {
            JSONObject element = new JSONObject(data.getString(i));
            int other = userId(element.getString("mail"));
            String key = Math.min(sender, other) + "-" + Math.max(sender, other);
            int status = Integer.parseInt(element.getString("status"));
            String actionMade = "updated";
            if (connections.containsKey(key)) {
                connections.get(key)[1] = status;
            } else {
                int sentBy = Boolean.parseBoolean(element.getString("sentByCurrentUser")) ? sender : other;
                connections.put(key, new int[]{sentBy, status});
                actionMade = "created";
            }
            confirmed.put(new JSONObject().put("mobileId", element.getString("mobileId"))
                    .put("serverId", other).put("actionMade", actionMade));
        }
        JSONArray newData = new JSONArray();
        for (Map.Entry<String, int[]> connection : connections.entrySet()) {
            String[] users = connection.getKey().split("-");
            int a = Integer.parseInt(users[0]);
            int b = Integer.parseInt(users[1]);
            if (a == sender || b == sender) {
                int other = a == sender ? b : a;
                newData.put(new JSONObject().put("serverId", other)
                        .put("type", connection.getValue()[0] == sender ? 1 : 0)
                        .put("mail", mailOf(other))
                        .put("status", connection.getValue()[1]));
            }
        }
        response.put("connectionData", confirmed).put("connectionNewData", newData);
    }
}
