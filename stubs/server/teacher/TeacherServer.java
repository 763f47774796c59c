/*
 * Stand-in for the teacher platform's API server, which cannot be had here: JDK HttpServer and
 * Gson, state in memory, seeded from teacher-seed.json (read from the project root). Replies are the app's ApiResponse JSON.
 * Start: TeacherServer [port], port 8080 by default.
 */
package teacher;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.client.j2se.MatrixToImageWriter;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import static java.nio.charset.StandardCharsets.UTF_8;

public class TeacherServer {
    public static final int SMS_LIMIT = 5;
    static final long RESEND_MILLIS = 60_000;

    private final Gson gson = new Gson();
    private final JsonObject seed;
    private final JsonObject app;
    private final HttpServer server;
    private final SecureRandom random = new SecureRandom();
    private final Set<String> userKeys = ConcurrentHashMap.newKeySet();
    private final Map<String, Long> lastSent = new ConcurrentHashMap<>();
    private int qrVersion;
    /** The last SMS code sent to each phone. */
    public final Map<String, String> codes = new ConcurrentHashMap<>();
    /** Code requests counted against each phone's limit. */
    public final Map<String, Integer> sendCount = new ConcurrentHashMap<>();
    /** Each confirmation as "action phone id role". */
    public final List<String> confirmations = new ArrayList<>();
    public volatile int selectedLevel;
    public volatile List<Integer> selectedOrder;

    public TeacherServer(int port) throws Exception {
        seed = gson.fromJson(Files.readString(Path.of("stubs/server/teacher/teacher-seed.json")), JsonObject.class);
        app = seed.getAsJsonObject("application");
        selectedLevel = seed.getAsJsonObject("selected").get("level").getAsInt();
        selectedOrder = ids(seed.getAsJsonObject("selected").get("order"));
        // The server binds to the loopback address only, so only clients on the same machine can
        // connect to it.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws Exception {
        System.out.println("TeacherServer at " + new TeacherServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080).base());
    }

    public String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) {
        try {
            String body = new String(exchange.getRequestBody().readAllBytes(), UTF_8);
            String[] path = exchange.getRequestURI().getPath().substring(1).split("/");
            Map<String, String> p = form(exchange.getRequestURI().getRawQuery() + "&" + body);
            String host = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/";
            switch (path[0]) {
                case "index":
                    send(exchange, "text/html; charset=utf-8", "<html><body><h1>教师首页</h1></body></html>".getBytes(UTF_8));
                    return;
                case "banner.png":
                    send(exchange, "image/png", png(new BufferedImage(96, 52, BufferedImage.TYPE_INT_RGB)));
                    return;
                case "qr.png":
                    send(exchange, "image/png", png(MatrixToImageWriter.toBufferedImage(
                            new QRCodeWriter().encode(p.get("text"), BarcodeFormat.QR_CODE, 200, 200))));
                    return;
            }
            Object reply;
            synchronized (this) {
                reply = path[0].equals("api") ? api(path[1], p, host) : path[0].equals("serial") ? serial(host)
                        : path[0].equals("qrinfo") ? qrInfo(host) : path[0].equals("selected") ? selected()
                        : path[0].equals("update") ? update(gson.fromJson(body, JsonObject.class).getAsJsonObject("data"))
                        : path.length > 2 ? reply("SUCC", "", Map.of("milesson_id", Integer.parseInt(path[2]),
                        "list", level(Integer.parseInt(path[2])).get("items"))) : levels(host);
            }
            send(exchange, "application/json; charset=utf-8", gson.toJson(reply).getBytes(UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            exchange.close();
        }
    }

    private Object api(String action, Map<String, String> p, String host) {
        String phone = p.getOrDefault("phone", p.get("username"));
        JsonObject user = user(phone);
        switch (action) {
            case "login":
                boolean ok = user != null && ("captcha_login".equals(p.get("login_type"))
                        ? !p.get("captcha").isEmpty() && codes.remove(phone, p.get("captcha"))
                        : user.get("password").getAsString().equals(p.get("password")));
                // The session id is a fresh random UUID that the server never stores, so later
                // requests are not checked against it.
                return ok ? reply("SUCC", "登录成功", Map.of("phonenum", phone, "session_id", UUID.randomUUID().toString(),
                        "userid", user.get("userid"), "menu", user.get("menu"), "index_url", host + "index"))
                        : reply("FAIL", "手机号或密码错误", null);
            case "get_cap_uk":
                String key = UUID.randomUUID().toString();
                userKeys.add(key);
                return reply("SUCC", key, null);
            case "sendcaptcha":
                Map<String, Object> result = new HashMap<>(Map.of("retcode", "SUCC"));
                if (!userKeys.contains(p.get("user_key"))) {
                    result.put("msg", "BREAK");
                } else if (user == null) {
                    result.put("retcode", "FAIL");
                    result.put("message", "该手机号尚未注册");
                } else if (sendCount.merge(phone, 1, Integer::sum) > SMS_LIMIT) {
                    result.put("msg", "SMS_IP_MAXTIMES");
                } else if (System.currentTimeMillis() - lastSent.getOrDefault(phone, 0L) < RESEND_MILLIS) {
                    result.put("msg", "HAS_SEND");
                } else {
                    codes.put(phone, String.format("%06d", random.nextInt(1_000_000)));
                    lastSent.put(phone, System.currentTimeMillis());
                    // No text message goes out to the phone. The code is only printed to standard
                    // output, where it has to be read before it is sent back as the captcha.
                    System.out.println("SMS to " + phone + ": " + codes.get(phone));
                    result.put("message", "验证码已发送");
                }
                return result;
            case "checkPhone":
                return reply("SUCC", "", Map.of("registered", user != null ? 1 : 0));
            default:
                String id = p.get("id");
                if (!id.equals(app.get("application_id").getAsString()) && !id.equals(app.get("vs_class_id").getAsString())) {
                    return reply("FAIL", "报名信息不存在", null);
                }
                confirmations.add(action + " " + phone + " " + id + " " + p.getOrDefault("role", ""));
                return user == null ? reply("SUCC", "请先注册", Map.of("object", Map.of("user_url", host + "register?phone=" + phone)))
                        : reply("SUCC", "确认信息已发送", Map.of());
        }
    }

    private Object serial(String host) {
        JsonObject s = seed.getAsJsonObject("serial");
        return reply("SUCC", "", Map.of("banner_image", host + "banner.png", "list_data", Map.of("evaluation_obj",
                Map.of("evaluation_title", s.get("evaluation_title")), "list_name", s.get("list_name"), "list", s.get("list"))));
    }

    private Object qrInfo(String host) {
        JsonObject info = app.deepCopy();
        String link = host + "signup?application_id=" + app.get("application_id").getAsString() + "&v=" + (++qrVersion);
        info.add("object", gson.toJsonTree(Map.of("url", host + "qr.png?text=" + URLEncoder.encode(link, UTF_8),
                "expire_time", info.remove("expire_time"))));
        return reply("SUCC", "", info);
    }

    private Object levels(String host) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (JsonElement level : seed.getAsJsonArray("levels")) {
            list.add(Map.of("name", level.getAsJsonObject().get("name"), "item_url", host + "milesson/"
                    + app.get("application_id").getAsString() + "/" + level.getAsJsonObject().get("id") + "/"));
        }
        return reply("SUCC", "", Map.of("application_id", app.get("application_id").getAsInt(),
                "update_url", host + "update", "list", list));
    }

    private Object selected() {
        Map<Integer, JsonElement> unselected = items(selectedLevel);
        List<JsonElement> selected = new ArrayList<>();
        for (Integer id : selectedOrder) {
            selected.add(unselected.remove(id));
        }
        return reply("SUCC", "", Map.of("milesson_id", selectedLevel, "selected_list", selected,
                "unselected_list", unselected.values()));
    }

    private Object update(JsonObject data) {
        List<Integer> ids = ids(data.get("list"));
        if (ids.isEmpty() || ids.size() != data.get("total_count").getAsInt()) { // an empty order is refused too
            return reply("FAIL", "章节数量不符", null);
        }
        if (level(data.get("milesson_id").getAsInt()) == null || !items(data.get("milesson_id").getAsInt()).keySet().containsAll(ids)) {
            return reply("FAIL", "章节不属于该课程", null);
        }
        selectedLevel = data.get("milesson_id").getAsInt();
        selectedOrder = ids;
        return reply("SUCC", "提交成功", Map.of());
    }

    private JsonObject level(int id) {
        for (JsonElement level : seed.getAsJsonArray("levels")) {
            if (level.getAsJsonObject().get("id").getAsInt() == id) {
                return level.getAsJsonObject();
            }
        }
        return null;
    }

    private Map<Integer, JsonElement> items(int levelId) {
        Map<Integer, JsonElement> items = new LinkedHashMap<>();
        for (JsonElement item : level(levelId).getAsJsonArray("items")) {
            items.put(item.getAsJsonObject().get("milesson_item_id").getAsInt(), item);
        }
        return items;
    }

    private JsonObject user(String phone) {
        for (JsonElement user : seed.getAsJsonArray("users")) {
            if (user.getAsJsonObject().get("phone").getAsString().equals(phone)) {
                return user.getAsJsonObject();
            }
        }
        return null;
    }

    private List<Integer> ids(JsonElement array) {
        List<Integer> ids = new ArrayList<>();
        array.getAsJsonArray().forEach(id -> ids.add(id.getAsInt()));
        return ids;
    }

    private static Map<String, Object> reply(String retcode, String description, Object data) {
        Map<String, Object> reply = new HashMap<>(Map.of("retcode", retcode, "description", description));
        reply.put("data", data);
        return reply;
    }

    private static Map<String, String> form(String text) {
        Map<String, String> map = new HashMap<>();
        for (String pair : text.split("&")) {
            String[] kv = pair.split("=", 2);
            map.put(URLDecoder.decode(kv[0], UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], UTF_8) : "");
        }
        return map;
    }

    private static byte[] png(BufferedImage image) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, String type, byte[] bytes) throws Exception {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }
}
