/*
 * Stand-in for the teacher platform's API server, which cannot be had here: JDK HttpServer and
 * Gson, state in memory, seeded from teacher-seed.json. Replies are the app's ApiResponse JSON.
 * Start: TeacherServer [port], port 8080 by default.
 */
package teacher;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.client.j2se.MatrixToImageWriter;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public class TeacherServer {
    public static final int SMS_LIMIT = 5;
    static final long RESEND_MILLIS = 60_000;

    private final Gson gson = new Gson();
    private final JsonObject seed;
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
    public volatile List<Integer> selectedOrder = new ArrayList<>();

    public TeacherServer(int port) throws Exception {
        seed = gson.fromJson(new InputStreamReader(TeacherServer.class.getResourceAsStream("teacher-seed.json"),
                StandardCharsets.UTF_8), JsonObject.class);
        JsonObject selected = seed.getAsJsonObject("selected");
        selectedLevel = selected.get("level").getAsInt();
        for (JsonElement id : selected.getAsJsonArray("order")) {
            selectedOrder.add(id.getAsInt());
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws Exception {
        TeacherServer server = new TeacherServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("TeacherServer at " + server.base());
    }

    public String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) {
        try {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String[] path = exchange.getRequestURI().getPath().substring(1).split("/");
            Map<String, String> p = form(exchange.getRequestURI().getRawQuery());
            if (!body.startsWith("{")) {
                p.putAll(form(body));
            }
            String host = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/";
            Object reply;
            switch (path[0]) {
                case "api":
                    reply = api(path[1], p, host);
                    break;
                case "index":
                    send(exchange, "text/html; charset=utf-8", "<html><body><h1>教师首页</h1></body></html>"
                            .getBytes(StandardCharsets.UTF_8));
                    return;
                case "banner.png":
                    BufferedImage image = new BufferedImage(96, 52, BufferedImage.TYPE_INT_RGB);
                    Graphics graphics = image.getGraphics();
                    graphics.setColor(new Color(0x00b9ff));
                    graphics.fillRect(0, 0, 96, 52);
                    send(exchange, "image/png", png(image));
                    return;
                case "qr.png":
                    send(exchange, "image/png", png(MatrixToImageWriter.toBufferedImage(
                            new QRCodeWriter().encode(p.get("text"), BarcodeFormat.QR_CODE, 200, 200))));
                    return;
                case "serial":
                    reply = serial(host);
                    break;
                case "qrinfo":
                    reply = qrInfo(host);
                    break;
                case "milesson":
                    reply = path.length > 2 ? items(Integer.parseInt(path[2])) : levels(host);
                    break;
                case "selected":
                    reply = selected();
                    break;
                case "update":
                    reply = update(gson.fromJson(body, JsonObject.class).getAsJsonObject("data"));
                    break;
                default:
                    send(exchange, "text/plain", new byte[0], 404);
                    return;
            }
            send(exchange, "application/json; charset=utf-8", gson.toJson(reply).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            try {
                send(exchange, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8), 500);
            } catch (Exception ignored) {
                exchange.close();
            }
        }
    }

    private Object api(String action, Map<String, String> p, String host) {
        String phone = p.get("phone");
        JsonObject user = user(phone != null ? phone : p.get("username"));
        switch (action) {
            case "login":
                boolean ok;
                if ("captcha_login".equals(p.get("login_type"))) {
                    ok = user != null && !p.get("captcha").isEmpty() && codes.remove(phone, p.get("captcha"));
                } else {
                    ok = user != null && user.get("password").getAsString().equals(p.get("password"));
                }
                if (!ok) {
                    return reply("FAIL", "手机号或密码错误", null);
                }
                Map<String, Object> data = new HashMap<>();
                data.put("phonenum", phone);
                data.put("session_id", UUID.randomUUID().toString());
                data.put("userid", user.get("userid").getAsString());
                data.put("menu", user.get("menu"));
                data.put("index_url", host + "index");
                return reply("SUCC", "登录成功", data);
            case "get_cap_uk":
                String key = UUID.randomUUID().toString();
                userKeys.add(key);
                return reply("SUCC", key, null);
            case "sendcaptcha":
                return sendCaptcha(p.get("username"), p.get("user_key"), user != null);
            case "checkPhone":
                return reply("SUCC", "", Map.of("registered", user != null ? 1 : 0));
            case "sendConfirm":
            case "sendStudentConfirm":
                JsonObject app = seed.getAsJsonObject("application");
                String id = p.get("id");
                if (!id.equals(app.get("application_id").getAsString()) && !id.equals(app.get("vs_class_id").getAsString())) {
                    return reply("FAIL", "报名信息不存在", null);
                }
                synchronized (confirmations) {
                    confirmations.add(action + " " + phone + " " + id + " " + p.getOrDefault("role", ""));
                }
                if (user == null) {
                    return reply("SUCC", "请先注册", Map.of("object", Map.of("user_url",
                            host + "register?phone=" + phone)));
                }
                return reply("SUCC", "确认信息已发送", new HashMap<>());
            default:
                return reply("FAIL", "unknown action " + action, null);
        }
    }

    private synchronized Map<String, Object> sendCaptcha(String phone, String userKey, boolean registered) {
        Map<String, Object> result = new HashMap<>();
        result.put("retcode", "SUCC");
        if (!userKeys.contains(userKey)) {
            result.put("msg", "BREAK");
        } else if (!registered) {
            result.put("retcode", "FAIL");
            result.put("message", "该手机号尚未注册");
        } else if (sendCount.merge(phone, 1, Integer::sum) > SMS_LIMIT) {
            result.put("msg", "SMS_IP_MAXTIMES");
        } else if (System.currentTimeMillis() - lastSent.getOrDefault(phone, 0L) < RESEND_MILLIS) {
            result.put("msg", "HAS_SEND");
        } else {
            String code = String.format("%06d", random.nextInt(1_000_000));
            codes.put(phone, code);
            lastSent.put(phone, System.currentTimeMillis());
            System.out.println("SMS to " + phone + ": " + code);
            result.put("message", "验证码已发送");
        }
        return result;
    }

    private Object serial(String host) {
        JsonObject s = seed.getAsJsonObject("serial");
        Map<String, Object> evaluation = Map.of("evaluation_title", s.get("evaluation_title"));
        return reply("SUCC", "", Map.of("banner_image", host + "banner.png", "list_data",
                Map.of("evaluation_obj", evaluation, "list_name", s.get("list_name"), "list", s.get("list"))));
    }

    private synchronized Object qrInfo(String host) {
        JsonObject app = seed.getAsJsonObject("application").deepCopy();
        String link = host + "signup?application_id=" + app.get("application_id").getAsString() + "&v=" + (++qrVersion);
        app.add("object", gson.toJsonTree(Map.of("url", host + "qr.png?text=" + URLEncoder.encode(link, StandardCharsets.UTF_8),
                "expire_time", app.remove("expire_time"))));
        return reply("SUCC", "", app);
    }

    private JsonObject level(int id) {
        for (JsonElement level : seed.getAsJsonArray("levels")) {
            if (level.getAsJsonObject().get("id").getAsInt() == id) {
                return level.getAsJsonObject();
            }
        }
        return null;
    }

    private Object levels(String host) {
        String applicationId = seed.getAsJsonObject("application").get("application_id").getAsString();
        List<Map<String, Object>> list = new ArrayList<>();
        for (JsonElement level : seed.getAsJsonArray("levels")) {
            list.add(Map.of("name", level.getAsJsonObject().get("name"), "item_url",
                    host + "milesson/" + applicationId + "/" + level.getAsJsonObject().get("id") + "/"));
        }
        return reply("SUCC", "", Map.of("application_id", Integer.parseInt(applicationId), "update_url", host + "update",
                "list", list));
    }

    private Object items(int levelId) {
        JsonObject level = level(levelId);
        return level == null ? reply("FAIL", "课程不存在", null)
                : reply("SUCC", "", Map.of("milesson_id", levelId, "list", level.get("items")));
    }

    private Object selected() {
        JsonArray selected = new JsonArray();
        JsonArray unselected = new JsonArray();
        List<Integer> order = selectedOrder;
        for (Integer id : order) {
            for (JsonElement item : level(selectedLevel).getAsJsonArray("items")) {
                if (item.getAsJsonObject().get("milesson_item_id").getAsInt() == id) {
                    selected.add(item);
                }
            }
        }
        for (JsonElement item : level(selectedLevel).getAsJsonArray("items")) {
            if (!order.contains(item.getAsJsonObject().get("milesson_item_id").getAsInt())) {
                unselected.add(item);
            }
        }
        return reply("SUCC", "", Map.of("milesson_id", selectedLevel, "selected_list", selected,
                "unselected_list", unselected));
    }

    private synchronized Object update(JsonObject data) {
        JsonObject level = level(data.get("milesson_id").getAsInt());
        List<Integer> ids = new ArrayList<>();
        for (JsonElement id : data.getAsJsonArray("list")) {
            ids.add(id.getAsInt());
        }
        if (ids.size() != data.get("total_count").getAsInt()) {
            return reply("FAIL", "章节数量不符", null);
        }
        List<Integer> known = new ArrayList<>();
        if (level != null) {
            for (JsonElement item : level.getAsJsonArray("items")) {
                known.add(item.getAsJsonObject().get("milesson_item_id").getAsInt());
            }
        }
        if (level == null || !known.containsAll(ids)) {
            return reply("FAIL", "章节不属于该课程", null);
        }
        selectedLevel = data.get("milesson_id").getAsInt();
        selectedOrder = ids;
        return reply("SUCC", "提交成功", new HashMap<>());
    }

    private JsonObject user(String phone) {
        for (JsonElement user : seed.getAsJsonArray("users")) {
            if (user.getAsJsonObject().get("phone").getAsString().equals(phone)) {
                return user.getAsJsonObject();
            }
        }
        return null;
    }

    private static Map<String, Object> reply(String retcode, String description, Object data) {
        Map<String, Object> reply = new HashMap<>();
        reply.put("retcode", retcode);
        reply.put("description", description);
        reply.put("data", data);
        return reply;
    }

    private static Map<String, String> form(String text) {
        Map<String, String> map = new HashMap<>();
        if (text != null && !text.isEmpty()) {
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                map.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    private static byte[] png(BufferedImage image) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, String type, byte[] bytes) throws Exception {
        send(exchange, type, bytes, 200);
    }

    private static void send(HttpExchange exchange, String type, byte[] bytes, int status) throws Exception {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }
}
