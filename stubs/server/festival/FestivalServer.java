// Stands in for the festival's API server (the routes of the app's retrofit/IFFKService), which
// can't be had. Festival content comes from a JSON data file; favourites, users and votes are kept
// in memory, and every answer is {"data": ...}.
package festival;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FestivalServer {

    private static final Gson GSON = new GsonBuilder().serializeNulls().create();

    private final JsonObject festival;
    private final HttpServer server;
    // device id -> wish-listed film ids
    private final Map<String, List<String>> favorites = new HashMap<>();
    // device id -> user, in creation order
    private final Map<String, User> users = new LinkedHashMap<>();
    // voter device id -> (wish list id -> vote)
    private final Map<String, Map<String, Integer>> votes = new HashMap<>();

    private static class User {
        String id;
        String name = "";
        int shared;
    }

    /**
     * Festival content: a JSON object whose keys films, shows, theatres, dates, languages and
     * settings each hold the data answered on that route. Port 0 takes any free port.
     */
    public FestivalServer(JsonObject festival, int port) throws IOException {
        this.festival = festival;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange);
            }
        });
        server.start();
    }

    public static FestivalServer start(String dataFile, int port) throws IOException {
        try (Reader reader = Files.newBufferedReader(Paths.get(dataFile), StandardCharsets.UTF_8)) {
            return new FestivalServer(GSON.fromJson(reader, JsonObject.class), port);
        }
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        JsonObject body = null;
        if (!exchange.getRequestMethod().equals("GET")) {
            body = GSON.fromJson(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8), JsonObject.class);
        }
        String path = exchange.getRequestURI().getPath();
        String[] parts = path.substring(1).split("/");
        JsonElement data = route(exchange.getRequestMethod(), parts, body);
        int status = 200;
        String text;
        if (data == null) {
            status = 404;
            text = "{\"error\":\"not found\"}";
        } else {
            JsonObject wrapper = new JsonObject();
            wrapper.add("data", data);
            text = GSON.toJson(wrapper);
        }
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    /**
     * Answers the data of one request, JsonNull for a null answer, or null for an unknown route.
     */
    private synchronized JsonElement route(String method, String[] parts, JsonObject body) {
        String first = parts[0];
        int n = parts.length;
        if (method.equals("GET") && n == 1 && festival.has(first)) {
            return festival.get(first);
        }
        if (first.equals("favorite") && n == 2) {
            List<String> filmIds = favoritesOf(parts[1]);
            if (method.equals("GET")) {
                return GSON.toJsonTree(filmIds);
            }
            if (method.equals("PUT")) {
                String filmId = body.get("filmId").getAsString();
                JsonElement favorite = body.get("favorite");
                if (favorite != null && !favorite.isJsonNull()) {
                    filmIds.remove(filmId);
                    if (favorite.getAsBoolean()) {
                        filmIds.add(filmId);
                    }
                }
                return new JsonPrimitive(true);
            }
        }
        if (first.equals("users")) {
            if (method.equals("GET") && n == 1) {
                JsonArray list = new JsonArray();
                for (User user : ranked()) {
                    list.add(userJson(user));
                }
                JsonObject userList = new JsonObject();
                userList.add("shows", list);
                return userList;
            }
            User user = n > 1 ? users.get(parts[1]) : null;
            if ((method.equals("POST") || method.equals("PUT")) && n == 2 && user == null) {
                user = new User();
                user.id = parts[1];
                users.put(user.id, user);
            }
            if (method.equals("POST") && n == 2) {
                return new JsonPrimitive(true);
            }
            if (method.equals("GET") && n == 2 && user != null) {
                return userJson(user);
            }
            if (method.equals("PUT") && n == 2) {
                if (body.has("name") && !body.get("name").isJsonNull()) {
                    user.name = body.get("name").getAsString();
                }
                if (body.has("shared") && !body.get("shared").isJsonNull()) {
                    user.shared = body.get("shared").getAsInt();
                }
                return userJson(user);
            }
            if (method.equals("GET") && n == 3 && parts[2].equals("details")) {
                int position = ranked().indexOf(user);
                if (position == -1) {
                    return JsonNull.INSTANCE;
                }
                JsonObject details = new JsonObject();
                details.add("user", userJson(user));
                details.addProperty("position", position);
                return details;
            }
        }
        if (first.equals("wishlist")) {
            if (method.equals("PUT") && n == 2) {
                Map<String, Integer> voterVotes = votes.get(parts[1]);
                if (voterVotes == null) {
                    voterVotes = new HashMap<>();
                    votes.put(parts[1], voterVotes);
                }
                voterVotes.put(body.get("wishlistId").getAsString(), body.get("vote").getAsInt());
                return new JsonPrimitive(true);
            }
            if (method.equals("GET") && n == 4 && parts[2].equals("status")) {
                JsonObject status = new JsonObject();
                status.addProperty("vote", voteOf(parts[1], parts[3]));
                return status;
            }
        }
        return null;
    }

    private List<String> favoritesOf(String deviceId) {
        List<String> filmIds = favorites.get(deviceId);
        if (filmIds == null) {
            filmIds = new ArrayList<>();
            favorites.put(deviceId, filmIds);
        }
        return filmIds;
    }

    private int voteOf(String voter, String wishlistId) {
        Map<String, Integer> voterVotes = votes.get(voter);
        Integer vote = voterVotes == null ? null : voterVotes.get(wishlistId);
        return vote == null ? 0 : vote;
    }

    private int countVotes(String wishlistId, int kind) {
        int count = 0;
        for (String voter : votes.keySet()) {
            if (voteOf(voter, wishlistId) == kind) {
                count++;
            }
        }
        return count;
    }

    /**
     * Users who share, most up-votes first; ties keep creation order.
     */
    private List<User> ranked() {
        List<User> sharing = new ArrayList<>();
        for (User user : users.values()) {
            if (user.shared == 1) {
                sharing.add(user);
            }
        }
        Collections.sort(sharing, new Comparator<User>() {
            @Override
            public int compare(User a, User b) {
                return countVotes(b.id, 1) - countVotes(a.id, 1);
            }
        });
        return sharing;
    }

    private JsonObject userJson(User user) {
        List<String> filmIds = favoritesOf(user.id);
        JsonArray posters = new JsonArray();
        JsonArray films = festival.getAsJsonArray("films");
        for (String filmId : filmIds) {
            for (JsonElement film : films) {
                JsonObject object = film.getAsJsonObject();
                if (posters.size() < 5 && object.get("id").getAsString().equals(filmId) && object.has("poster")) {
                    posters.add(object.get("poster"));
                }
            }
        }
        JsonObject json = new JsonObject();
        json.addProperty("id", user.id);
        json.addProperty("name", user.name);
        json.addProperty("shared", user.shared);
        json.addProperty("count", filmIds.size());
        json.addProperty("upvotes", countVotes(user.id, 1));
        json.addProperty("downvotes", countVotes(user.id, 2));
        json.add("posters", posters);
        return json;
    }

    /**
     * Arguments: data file, port (0 or absent takes any free port); prints the port it listens on.
     */
    public static void main(String[] args) throws IOException {
        FestivalServer server = start(args[0], args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println("Festival server on http://127.0.0.1:" + server.getPort() + "/");
    }
}
