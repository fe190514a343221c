/*
 * Stand-in for the app's REST server, which can't be had here. A small working replacement written
 * from the app's calls (webservice/Api.java): accounts with auth tokens, uploaded photos and media
 * served back by URL, the feed filtered by the viewer's preferences, likes and mutual matches,
 * search, reports, settings, gift codes from its own configuration (server.properties beside this
 * file), purchases, messages and conversations. Data is kept in memory; uploads in a temporary
 * folder. Every answer carries "result", "response_code" (1 ok, 0 refused, 3 token not valid) and
 * "response_msg".
 *
 * Start alone: mvn -q test-compile exec:java -Dexec.mainClass=stubserver.ApiServer
 *              -Dexec.classpathScope=test [-Dexec.args=PORT]
 */
package stubserver;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;

public class ApiServer {

    static final int PAGE_SIZE = 10;
    static final Set<String> OPEN_CALLS = new HashSet<>(Arrays.asList(
            "user_master/login", "user_master/registeration", "user_master/forgot_password"));

    static class User {
        String id, name, email, password, gender = "", preferedGender = "", dob = "", about = "";
        String latitude = "", longitude = "", city = "", state = "", country = "";
        String deviceToken = "", deviceType = "", token = "", type = "0";
        String maxDistance = "100", minAge = "18", maxAge = "60", preferedLocation = "";
        List<String> images = new ArrayList<>();
        List<String> thumbs = new ArrayList<>();
    }

    static class Message {
        String id, senderId, receiverId, types, content = "", mediaUrl = "", mediaThumb = "", created;
        boolean read;
    }

    /** A request's text fields and uploaded files. */
    static class Request {
        Map<String, String> fields = new HashMap<>();
        List<String[]> fileNames = new ArrayList<>();
        List<byte[]> fileData = new ArrayList<>();

        String get(String name) {
            String value = fields.get(name);
            return value == null ? "" : value;
        }
    }

    private final HttpServer server;
    private final Path uploads;
    private final Set<String> promoCodes = new HashSet<>();
    private final Gson gson = new Gson();

    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, String> likes = new HashMap<>();
    final List<Message> messages = new ArrayList<>();
    public final List<String[]> reports = new ArrayList<>();
    public final List<String[]> profileViews = new ArrayList<>();
    public final List<String[]> purchases = new ArrayList<>();
    public final List<String[]> usedCodes = new ArrayList<>();
    private int nextUserId = 1, nextMessageId = 1, nextUpload = 1;
    private long lastCreated;

    private ApiServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        uploads = Files.createTempDirectory("api-uploads");
        Properties config = new Properties();
        try (InputStream in = new FileInputStream(System.getProperty("stub.config", "stubs/server/server.properties"))) {
            config.load(in);
        }
        for (String code : config.getProperty("promocodes", "").split(",")) {
            if (!code.trim().isEmpty()) {
                promoCodes.add(code.trim().toUpperCase(Locale.US));
            }
        }
    }

    /** Starts a server on 127.0.0.1; port 0 picks a free one. */
    public static ApiServer start(int port) throws IOException {
        ApiServer apiServer = new ApiServer(port);
        apiServer.server.start();
        return apiServer;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/v1/";
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        ApiServer apiServer = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("API server at " + apiServer.baseUrl());
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.contains("/uploads/")) {
                Path file = uploads.resolve(path.substring(path.lastIndexOf('/') + 1));
                if (Files.exists(file)) {
                    send(exchange, 200, Files.readAllBytes(file), Files.probeContentType(file));
                } else {
                    send(exchange, 404, new byte[0], "text/plain");
                }
                return;
            }
            String[] segments = path.split("/");
            String call = segments.length >= 2 ? segments[segments.length - 2] + "/" + segments[segments.length - 1] : path;
            Request request = parse(exchange);
            Map<String, Object> answer;
            synchronized (this) {
                answer = answer(call, request, exchange.getRequestHeaders().getFirst("user_token"));
            }
            send(exchange, answer == null ? 404 : 200, gson.toJson(answer).getBytes(StandardCharsets.UTF_8), "application/json");
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, new byte[0], "text/plain");
        }
    }

    private static void send(HttpExchange exchange, int status, byte[] body, String type) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    Map<String, Object> answer(String call, Request r, String token) throws IOException {
        if (!OPEN_CALLS.contains(call)) {
            String userId = r.fields.containsKey("sender_id") ? r.get("sender_id") : r.get("user_id");
            User caller = users.get(userId);
            if (caller == null || token == null || !token.equals(caller.token)) {
                return reply(false, 3, "Token not valid, please log in again", null);
            }
        }
        switch (call) {
            case "user_master/registeration": return register(r);
            case "user_master/login": return login(r);
            case "user_master/forgot_password": return forgotPassword(r);
            case "user_master/view_profile": return reply(true, 1, "Profile", profile(users.get(r.get("user_id"))));
            case "user_master/update_profile": return updateProfile(r);
            case "user_master/update_lat_long": return updateLocation(r);
            case "user_master/update_user_setting": return updateSettings(r);
            case "user_master/report_user": return record(reports, r.get("user_id"), r.get("report_user"), "User reported");
            case "user_master/purchase": return purchase(r);
            case "user_master/purchase_promocode": return promoCode(r);
            case "user_master/delete_account": return deleteAccount(r);
            case "matches/getMatchesList": return matches(r);
            case "matches/searchUserByLocation": return search(r);
            case "matches/getMyMatchList": return myMatches(r);
            case "matches/like_status": return like(r);
            case "matches/profile_view": return record(profileViews, r.get("user_id"), r.get("opp_user_id"), "Profile view recorded");
            case "message/send_message": return sendMessage(r);
            case "message/getMessageList": return messageList(r);
            case "message/getSingleMessage": return singleMessage(r);
            case "message/coversationList": return conversations(r);
            default: return null;
        }
    }

    // ---------------------------------------------------------------- accounts

    private Map<String, Object> register(Request r) throws IOException {
        if (r.get("user_name").isEmpty() || r.get("user_email").isEmpty() || r.get("user_password").isEmpty()) {
            return reply(false, 0, "Name, email and password are required", null);
        }
        if (findByEmail(r.get("user_email")) != null) {
            return reply(false, 0, "This email is already registered", null);
        }
        User user = new User();
        user.id = String.valueOf(nextUserId++);
        user.name = r.get("user_name");
        user.email = r.get("user_email");
        user.password = r.get("user_password");
        user.gender = r.get("user_gender");
        user.preferedGender = r.get("user_prefered_gender");
        user.dob = r.get("user_dob");
        user.about = r.get("user_about");
        user.latitude = r.get("user_latitude");
        user.longitude = r.get("user_longitude");
        user.deviceToken = r.get("user_device_token");
        user.deviceType = r.get("user_device_type");
        user.token = UUID.randomUUID().toString();
        for (String url : store(r)) {
            user.images.add(url);
            user.thumbs.add(url);
        }
        users.put(user.id, user);
        return reply(true, 1, "Registration successful", profile(user));
    }

    private Map<String, Object> login(Request r) {
        User user = findByEmail(r.get("user_email"));
        if (user == null || !user.password.equals(r.get("user_password"))) {
            return reply(false, 0, "Invalid email or password", null);
        }
        user.deviceToken = r.get("user_device_token");
        user.deviceType = r.get("user_device_type");
        user.token = UUID.randomUUID().toString();
        return reply(true, 1, "Login successful", profile(user));
    }

    private Map<String, Object> forgotPassword(Request r) {
        User user = findByEmail(r.get("user_email"));
        if (user == null) {
            return reply(false, 0, "This email is not registered", null);
        }
        return reply(true, 1, "Password reset instructions were sent to " + user.email, null);
    }

    private Map<String, Object> updateProfile(Request r) throws IOException {
        User user = users.get(r.get("user_id"));
        user.name = r.get("user_name");
        user.gender = r.get("user_gender");
        user.dob = r.get("user_dob");
        user.about = r.get("user_about");
        user.deviceType = r.get("user_device_type");
        user.images = split(r.get("old_images"));
        user.thumbs = split(r.get("old_thumbs"));
        for (String url : store(r)) {
            user.images.add(url);
            user.thumbs.add(url);
        }
        return reply(true, 1, "Profile updated", profile(user));
    }

    private Map<String, Object> updateLocation(Request r) {
        User user = users.get(r.get("user_id"));
        user.latitude = r.get("user_latitude");
        user.longitude = r.get("user_longitude");
        user.city = r.get("user_city");
        user.state = r.get("user_state");
        user.country = r.get("user_country");
        return reply(true, 1, "Location updated", null);
    }

    private Map<String, Object> updateSettings(Request r) {
        User user = users.get(r.get("user_id"));
        user.preferedGender = r.get("user_prefered_gender");
        user.maxDistance = r.get("user_prefered_max_distance");
        user.minAge = r.get("user_prefered_min_age");
        user.maxAge = r.get("user_prefered_max_age");
        user.preferedLocation = r.get("user_prefered_location");
        return reply(true, 1, "Settings saved", profile(user));
    }

    private Map<String, Object> purchase(Request r) {
        users.get(r.get("user_id")).type = "1";
        purchases.add(new String[]{r.get("user_id"), r.get("txn_id"), r.get("purchase_type")});
        return reply(true, 1, "Membership purchased", null);
    }

    private Map<String, Object> promoCode(Request r) {
        if (!promoCodes.contains(r.get("promocode").toUpperCase(Locale.US))) {
            return reply(false, 0, "Invalid gift code", null);
        }
        return record(usedCodes, r.get("user_id"), r.get("promocode"), "Gift code accepted");
    }

    private Map<String, Object> deleteAccount(Request r) {
        String id = r.get("user_id");
        users.remove(id);
        likes.keySet().removeIf(key -> key.startsWith(id + ">") || key.endsWith(">" + id));
        messages.removeIf(m -> m.senderId.equals(id) || m.receiverId.equals(id));
        return reply(true, 1, "Account deleted", null);
    }

    private Map<String, Object> record(List<String[]> list, String userId, String other, String message) {
        list.add(new String[]{userId, other});
        return reply(true, 1, message, null);
    }

    // ---------------------------------------------------------------- discovery

    /** Others the viewer has not rated yet, of the preferred gender, age and distance. */
    private Map<String, Object> matches(Request r) {
        User viewer = users.get(r.get("user_id"));
        String[] from = origin(viewer, r);
        List<User> found = new ArrayList<>();
        for (User other : users.values()) {
            if (other == viewer || likes.containsKey(viewer.id + ">" + other.id) || !gendersMatch(viewer.preferedGender, other.gender)) {
                continue;
            }
            int age = age(other.dob);
            if (age < toInt(viewer.minAge, 0) || age > toInt(viewer.maxAge, Integer.MAX_VALUE)) {
                continue;
            }
            double distance = distance(from, other);
            if (distance >= 0 && distance > toInt(viewer.maxDistance, Integer.MAX_VALUE)) {
                continue;
            }
            found.add(other);
        }
        return page(found, from, r.get("start"));
    }

    private Map<String, Object> search(Request r) {
        User viewer = users.get(r.get("user_id"));
        String keyword = r.get("search_keyword").toLowerCase(Locale.US);
        List<User> found = new ArrayList<>();
        for (User other : users.values()) {
            if (other != viewer && other.name.toLowerCase(Locale.US).contains(keyword)) {
                found.add(other);
            }
        }
        return page(found, origin(viewer, r), r.get("start"));
    }

    private Map<String, Object> myMatches(Request r) {
        User viewer = users.get(r.get("user_id"));
        List<User> found = new ArrayList<>();
        for (User other : users.values()) {
            if ("2".equals(likes.get(viewer.id + ">" + other.id)) && "2".equals(likes.get(other.id + ">" + viewer.id))) {
                found.add(other);
            }
        }
        return page(found, origin(viewer, r), r.get("start"));
    }

    private Map<String, Object> like(Request r) {
        String userId = r.get("user_id"), otherId = r.get("opp_user_id");
        if (!users.containsKey(otherId)) {
            return reply(false, 0, "User not found", null);
        }
        likes.put(userId + ">" + otherId, r.get("status"));
        boolean match = "2".equals(r.get("status")) && "2".equals(likes.get(otherId + ">" + userId));
        Map<String, Object> answer = reply(true, 1, "2".equals(r.get("status")) ? "Profile liked" : "Profile rejected", null);
        answer.put("is_match", match ? "1" : "0");
        return answer;
    }

    private Map<String, Object> page(List<User> found, String[] from, String start) {
        int first = toInt(start, 0);
        List<Object> data = new ArrayList<>();
        for (int i = first; i < found.size() && i < first + PAGE_SIZE; i++) {
            User other = found.get(i);
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("user_id", other.id);
            row.put("user_name", other.name);
            row.put("user_image", join(other.images));
            row.put("user_thumb", join(other.thumbs));
            row.put("user_gender", other.gender);
            row.put("user_about", other.about);
            row.put("age", String.valueOf(age(other.dob)));
            row.put("distance", String.format(Locale.US, "%.1f", Math.max(0, distance(from, other))));
            data.add(row);
        }
        return reply(true, 1, data.isEmpty() ? "No users found" : "Users found", data);
    }

    /** The viewer's position: the coordinates sent with the request, else (none, or "0","0") the stored ones. */
    private static String[] origin(User viewer, Request r) {
        String latitude = r.get("user_latitude"), longitude = r.get("user_longitude");
        if (!latitude.isEmpty() && !longitude.isEmpty() && !(latitude.equals("0") && longitude.equals("0"))) {
            return new String[]{latitude, longitude};
        }
        return new String[]{viewer.latitude, viewer.longitude};
    }

    private static boolean gendersMatch(String wanted, String gender) {
        if (wanted == null || wanted.isEmpty()) {
            return true;
        }
        for (String g : gender.split(",")) {
            if (Arrays.asList(wanted.split(",")).contains(g)) {
                return true;
            }
        }
        return false;
    }

    static int age(String dob) {
        try {
            return Period.between(LocalDate.parse(dob), LocalDate.now()).getYears();
        } catch (RuntimeException e) {
            return -1;
        }
    }

    /** Kilometres between the point and the user, or -1 when either position is unknown. */
    static double distance(String[] from, User to) {
        try {
            double lat1 = Math.toRadians(Double.parseDouble(from[0])), lng1 = Math.toRadians(Double.parseDouble(from[1]));
            double lat2 = Math.toRadians(Double.parseDouble(to.latitude)), lng2 = Math.toRadians(Double.parseDouble(to.longitude));
            double a = Math.pow(Math.sin((lat2 - lat1) / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin((lng2 - lng1) / 2), 2);
            return 6371 * 2 * Math.asin(Math.sqrt(a));
        } catch (RuntimeException e) {
            return -1;
        }
    }

    // ---------------------------------------------------------------- messages

    private Map<String, Object> sendMessage(Request r) throws IOException {
        User receiver = users.get(r.get("receiver_id"));
        if (receiver == null) {
            return reply(false, 0, "User not found", null);
        }
        Message message = new Message();
        message.id = String.valueOf(nextMessageId++);
        message.senderId = r.get("sender_id");
        message.receiverId = receiver.id;
        message.types = r.get("message_type");
        message.content = r.get("message_content");
        List<String> media = store(r);
        if (!media.isEmpty()) {
            message.mediaUrl = media.get(0);
            message.mediaThumb = "2".equals(message.types) ? media.get(0) : "";
        }
        lastCreated = Math.max(System.currentTimeMillis(), lastCreated + 1);
        message.created = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date(lastCreated));
        messages.add(message);
        return reply(true, 1, "Message sent", message(message, message.senderId));
    }

    /** The messages between the two users, newest first; those sent to user_id become read. */
    private Map<String, Object> messageList(Request r) {
        String userId = r.get("user_id"), otherId = r.get("opp_userid");
        List<Message> between = new ArrayList<>();
        for (Message m : messages) {
            if ((m.senderId.equals(userId) && m.receiverId.equals(otherId)) || (m.senderId.equals(otherId) && m.receiverId.equals(userId))) {
                between.add(m);
            }
        }
        Collections.reverse(between);
        List<Object> data = new ArrayList<>();
        int first = toInt(r.get("start"), 0);
        for (int i = first; i < between.size() && i < first + PAGE_SIZE; i++) {
            Message m = between.get(i);
            data.add(message(m, userId));
            if (m.receiverId.equals(userId)) {
                m.read = true;
            }
        }
        return reply(true, 1, data.isEmpty() ? "No messages" : "Messages", data);
    }

    private Map<String, Object> singleMessage(Request r) {
        for (Message m : messages) {
            if (m.id.equals(r.get("message_id")) && (m.senderId.equals(r.get("user_id")) || m.receiverId.equals(r.get("user_id")))) {
                if (m.receiverId.equals(r.get("user_id"))) {
                    m.read = true;
                }
                return reply(true, 1, "Message", message(m, r.get("user_id")));
            }
        }
        return reply(false, 0, "Message not found", null);
    }

    /** One row per partner with the last message and how many of theirs are unread. */
    private Map<String, Object> conversations(Request r) {
        String userId = r.get("user_id");
        Map<String, Message> last = new LinkedHashMap<>();
        Map<String, Integer> unread = new HashMap<>();
        for (Message m : messages) {
            String partner = m.senderId.equals(userId) ? m.receiverId : m.receiverId.equals(userId) ? m.senderId : null;
            if (partner != null && users.containsKey(partner)) {
                last.remove(partner);
                last.put(partner, m);
                unread.merge(partner, m.receiverId.equals(userId) && !m.read ? 1 : 0, Integer::sum);
            }
        }
        List<Object> data = new ArrayList<>();
        for (Map.Entry<String, Message> entry : last.entrySet()) {
            User partner = users.get(entry.getKey());
            Message m = entry.getValue();
            Map<String, Object> chat = new LinkedHashMap<>();
            chat.put("message_content", m.content);
            chat.put("message_types", m.types);
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("user_id", userId);
            row.put("opp_userid", partner.id);
            row.put("user_name", partner.name);
            row.put("user_image", join(partner.images));
            row.put("user_thumb", join(partner.thumbs));
            row.put("message_types", m.types);
            row.put("total_unread", String.valueOf(unread.get(partner.id)));
            row.put("type", m.senderId.equals(userId) ? "send" : "receive");
            row.put("message_created", m.created);
            row.put("chatdata", Collections.singletonList(chat));
            data.add(0, row);
        }
        return reply(true, 1, data.isEmpty() ? "No conversations" : "Conversations", data);
    }

    /** A message as seen by viewerId: type "send" for its own, the partner's name and pictures. */
    private Map<String, Object> message(Message m, String viewerId) {
        User partner = users.get(m.senderId.equals(viewerId) ? m.receiverId : m.senderId);
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("message_id", m.id);
        row.put("user_id", m.senderId);
        row.put("opp_userid", m.receiverId);
        row.put("user_name", partner == null ? "" : partner.name);
        row.put("user_image", partner == null ? "" : join(partner.images));
        row.put("user_thumb", partner == null ? "" : join(partner.thumbs));
        row.put("message_content", m.content);
        row.put("media_url", m.mediaUrl);
        row.put("media_thumb", m.mediaThumb);
        row.put("message_types", m.types);
        row.put("is_read", m.read ? "1" : "0");
        row.put("message_created", m.created);
        row.put("message_updated", m.created);
        row.put("type", m.senderId.equals(viewerId) ? "send" : "receive");
        return row;
    }

    // ---------------------------------------------------------------- helpers

    private Map<String, Object> profile(User user) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("user_id", user.id);
        data.put("user_name", user.name);
        data.put("user_email", user.email);
        data.put("user_gender", user.gender);
        data.put("user_dob", user.dob);
        data.put("user_about", user.about);
        data.put("user_image", join(user.images));
        data.put("user_thumb", join(user.thumbs));
        data.put("user_latitude", user.latitude);
        data.put("user_longitude", user.longitude);
        data.put("user_city", user.city);
        data.put("user_state", user.state);
        data.put("user_country", user.country);
        data.put("user_prefered_gender", user.preferedGender);
        data.put("user_prefered_max_distance", user.maxDistance);
        data.put("user_prefered_min_age", user.minAge);
        data.put("user_prefered_max_age", user.maxAge);
        data.put("user_prefered_location", user.preferedLocation);
        data.put("user_auth", user.token);
        data.put("user_type", user.type);
        data.put("user_isactive", "1");
        data.put("user_device_token", user.deviceToken);
        data.put("user_device_type", user.deviceType);
        return data;
    }

    private static Map<String, Object> reply(boolean result, int code, String message, Object data) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("result", result);
        answer.put("response_code", code);
        answer.put("response_msg", message);
        if (data != null) {
            answer.put("result_data", data);
        }
        return answer;
    }

    private User findByEmail(String email) {
        for (User user : users.values()) {
            if (user.email.equalsIgnoreCase(email.trim())) {
                return user;
            }
        }
        return null;
    }

    /** Saves the request's files and returns the URLs they are served at. */
    private List<String> store(Request r) throws IOException {
        List<String> urls = new ArrayList<>();
        for (int i = 0; i < r.fileData.size(); i++) {
            String name = (nextUpload++) + "_" + r.fileNames.get(i)[1].replaceAll("[^A-Za-z0-9._-]", "_");
            Files.write(uploads.resolve(name), r.fileData.get(i));
            urls.add(baseUrl() + "uploads/" + name);
        }
        return urls;
    }

    /** Links are kept as a comma-terminated list: "a,b,". */
    static String join(List<String> links) {
        StringBuilder joined = new StringBuilder();
        for (String link : links) {
            joined.append(link).append(',');
        }
        return joined.toString();
    }

    static List<String> split(String links) {
        List<String> list = new ArrayList<>();
        for (String link : links.split(",")) {
            if (!link.trim().isEmpty()) {
                list.add(link.trim());
            }
        }
        return list;
    }

    private static int toInt(String value, int fallback) {
        try {
            return Integer.parseInt(value.trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    // ---------------------------------------------------------------- request parsing

    private static Request parse(HttpExchange exchange) throws IOException {
        Request request = new Request();
        byte[] body = readAll(exchange.getRequestBody());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            parseMultipart(request, body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
        } else {
            for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    request.fields.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return request;
    }

    private static void parseMultipart(Request request, byte[] body, String boundary) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int headersStart = start + delimiter.length + 2;
            int next = indexOf(body, delimiter, headersStart);
            if (next < 0) {
                break;
            }
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, headersEnd + 4, next - 2);
            String name = attribute(headers, "name");
            String fileName = attribute(headers, "filename");
            if (fileName != null) {
                request.fileNames.add(new String[]{name, fileName});
                request.fileData.add(content);
            } else if (name != null) {
                request.fields.put(name, new String(content, StandardCharsets.UTF_8));
            }
            start = next;
        }
    }

    private static String attribute(String headers, String name) {
        int at = headers.indexOf(" " + name + "=\"");
        if (at < 0) {
            at = headers.indexOf(";" + name + "=\"");
        }
        if (at < 0) {
            return null;
        }
        int from = at + name.length() + 3;
        return headers.substring(from, headers.indexOf('"', from));
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }
}
