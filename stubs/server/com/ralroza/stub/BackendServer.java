/*
 * Stands in for the app's HTTP backend (the endpoints of api/RetrofitClient), which cannot be had.
 * A small working server on 127.0.0.1: the form-encoded POSTs are answered with the
 * {"status", "data", "msg"} envelope from the catalogue stubs/server/data.json (resolved against
 * user.dir) and from its own state (users, tokens, SMS codes, devices, clicks, phones, feedback).
 * GET /img/<name>.png gives a placeholder PNG, /page/<x> a tiny HTML page, /file/app.apk some bytes.
 */
package com.ralroza.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

public class BackendServer {
    /** The catalogue's urls name this base; they are pointed at the port the server runs on. */
    private static final String BASE = "http://127.0.0.1:8089/";
    private final String base;
    private static BackendServer running;

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final JsonObject data;
    private final byte[] png;
    private final List<String> log = new CopyOnWriteArrayList<>();
    private final Map<String, Integer> clickCounts = new ConcurrentHashMap<>();
    public final List<Map<String, String>> feedback = new CopyOnWriteArrayList<>();
    public final List<Map<String, String>> devices = new CopyOnWriteArrayList<>();
    public final List<String> phones = new CopyOnWriteArrayList<>();
    private final Map<String, User> users = new HashMap<>();
    private final Map<String, User> tokens = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Random random = new Random();

    private static class User {
        int id;
        String account, password, nick, phone;
    }

    public static synchronized BackendServer start(int port) {
        if (running == null) {
            try {
                running = new BackendServer(port);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return running;
    }

    public static void main(String[] args) throws InterruptedException {
        start(8089);
        System.out.println("backend stand-in on " + BASE);
        Thread.currentThread().join();
    }

    private BackendServer(int port) throws IOException {
        byte[] json = Files.readAllBytes(Paths.get(System.getProperty("user.dir"), "stubs/server/data.json"));
        base = "http://127.0.0.1:" + port + "/";
        data = new JsonParser().parse(new String(json, StandardCharsets.UTF_8).replace(BASE, base)).getAsJsonObject();
        BufferedImage img = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 48; x++)
            for (int y = 0; y < 48; y++)
                img.setRGB(x, y, 0x4a90e2);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        png = out.toByteArray();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        }));
        server.createContext("/", this::handle);
        server.start();
    }

    public List<String> log() {
        return log;
    }

    /** Sets one field of the online config (e.g. check, skipUrl) and gives back the old value. */
    public synchronized String config(String key, String value) {
        JsonObject config = data.getAsJsonObject("config");
        String old = config.get(key).getAsString();
        config.addProperty(key, value);
        return old;
    }

    public int clicks(int type, int id) {
        return clickCounts.getOrDefault(type + "/" + id, 0);
    }

    private void say(String line) {
        log.add(line);
        System.out.println(line);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        try {
            if ("GET".equals(ex.getRequestMethod())) {
                if (path.startsWith("/img/")) {
                    send(ex, 200, "image/png", png);
                } else if (path.startsWith("/page/")) {
                    String x = path.substring(6);
                    send(ex, 200, "text/html; charset=utf-8", ("<html><head><meta charset=\"utf-8\"><title>" + x
                            + "</title></head><body><h3>" + x + "</h3><p><a href=\"/file/app.apk\">app.apk</a></p></body></html>")
                            .getBytes(StandardCharsets.UTF_8));
                } else if (path.equals("/file/app.apk")) {
                    send(ex, 200, "application/vnd.android.package-archive", new byte[256 * 1024]);
                } else {
                    send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                }
                return;
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            InputStream in = ex.getRequestBody();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; )
                body.write(buf, 0, n);
            Map<String, String> p = new LinkedHashMap<>();
            for (String pair : body.toString("UTF-8").split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0)
                    p.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
            say(ex.getRequestMethod() + " " + path + " " + p);
            JsonObject answer = api(path.substring(1), p);
            int code = answer == null ? 404 : 200;
            if (answer == null)
                answer = env(404, null, "接口不存在");
            send(ex, code, "application/json; charset=utf-8", gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    private JsonObject env(int status, Object payload, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.add("data", payload == null ? null : payload instanceof JsonElement ? (JsonElement) payload : gson.toJsonTree(payload));
        o.addProperty("msg", msg);
        return o;
    }

    private static int num(Map<String, String> p, String key) {
        try {
            return Integer.parseInt(p.get(key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static double num(JsonObject o, String key) {
        return o.has(key) ? o.get(key).getAsDouble() : 0;
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    /** Only the filters whose fields an item has apply to it (types carry is_hot but no amounts). */
    private JsonObject page(String key, Map<String, String> p) {
        int type = num(p, "loan_type"), down = num(p, "money_down"), up = num(p, "money_up");
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray(key)) {
            JsonObject o = e.getAsJsonObject();
            if (type > 0 && o.has("type_id") && num(o, "type_id") != type) continue;
            // the asked range [down, up] must overlap the platform's [money_down, money_up]; 0 = no bound
            if (o.has("money_up") && ((up > 0 && num(o, "money_down") > up) || (down > 0 && num(o, "money_up") < down))) continue;
            if (num(p, "is_hot") == 1 && num(o, "is_hot") != 1) continue;
            list.add(o);
        }
        // order_type: 0 catalogue order, 1 success_rate desc, 2 day_interest asc, 3 money_up desc (stable)
        String[] keys = {null, "success_rate", "day_interest", "money_up"};
        int order = num(p, "order_type");
        if (order > 0 && order < 4) {
            Comparator<JsonObject> c = Comparator.comparingDouble(o -> num(o, keys[order]));
            list.sort(order == 2 ? c : c.reversed());
        }
        int size = num(p, "page_size") > 0 ? num(p, "page_size") : list.size(), from = (Math.max(1, num(p, "p")) - 1) * size;
        if (from >= list.size())
            return env(4005, null, "没有更多数据了");
        return env(200, list.subList(from, Math.min(list.size(), from + size)), "获取成功");
    }

    private boolean codeOk(String account, String type, String code) {
        return code != null && code.equals(codes.get(account + "/" + type));
    }

    private User newUser(String account, String password) {
        User u = new User();
        u.id = 10001 + users.size();
        u.account = u.phone = account;
        u.password = password;
        u.nick = account.length() >= 11 ? account.substring(0, 3) + "****" + account.substring(7) : account;
        users.put(account, u);
        return u;
    }

    private JsonObject user(User u, boolean withToken) {
        JsonObject o = new JsonObject();
        o.addProperty("user_id", u.id);
        if (withToken) {
            String token = UUID.randomUUID().toString().replace("-", "");
            tokens.put(token, u);
            o.addProperty("token", token);
        }
        o.addProperty("nick_name", u.nick);
        o.addProperty("face", base + "img/face.png");
        if (!withToken)
            o.addProperty("phone", u.phone);
        return o;
    }

    private synchronized JsonObject api(String path, Map<String, String> p) {
        String account = p.get("account");
        User me = tokens.get(p.get("token")), u = users.get(account);
        if ((path.startsWith("user/") || path.equals("feedback/submit")) && me == null)
            return env(401, null, "请先登录");
        switch (path) {
            case "home/list":
            case "loan/list":
            case "recommend/list":
                return page("platforms", p);
            case "home/grid":
            case "loan/grid":
                return page("types", p);
            case "home/banners":
                return env(200, data.get("banners"), "获取成功");
            case "month/list":
                return env(200, data.get("guides"), "获取成功");
            case "month/detail":
                for (JsonElement e : data.getAsJsonArray("guides"))
                    if (num(e.getAsJsonObject(), "id") == num(p, "id"))
                        return env(200, e, "获取成功");
                return env(4005, null, "攻略不存在");
            case "config/online":
                return env(200, data.get("config"), "获取成功");
            case "config/advertisement":
                return env(200, data.get("splash_ad"), "获取成功");
            case "recommend/advertisement":
                return env(200, data.get("popup_ad"), "获取成功");
            case "config/activate": {
                int id = 0;
                for (int k = 0; k < devices.size() && id == 0; k++)
                    if (Objects.equals(devices.get(k).get("user_key"), p.get("user_key")))
                        id = k + 1;
                if (id == 0) {
                    devices.add(p);
                    id = devices.size();
                }
                JsonObject o = new JsonObject();
                o.addProperty("device_id", id);
                return env(200, o, "激活成功");
            }
            case "action/click":
                clickCounts.merge(num(p, "click_type") + "/" + num(p, "type_id"), 1, Integer::sum);
                return env(200, null, "ok");
            case "action/phone":
                phones.add(String.valueOf(p.get("phone")));
                return env(200, null, "提交成功");
            case "auth/send_code": {
                if (empty(account))
                    return env(4001, null, "手机号不能为空");
                String code = String.format("%04d", random.nextInt(10000));
                codes.put(account + "/" + p.get("type"), code);
                say("sms phone=" + account + " type=" + p.get("type") + " code=" + code);
                return env(200, null, "验证码已发送");
            }
            case "auth/verify_code":
                return codeOk(account, p.get("type"), p.get("code")) ? env(200, null, "验证成功") : env(4002, null, "验证码错误");
            case "login/code":
                if (!codeOk(account, "3", p.get("code")))
                    return env(4002, null, "验证码错误");
                codes.remove(account + "/3");
                return env(200, user(u == null ? newUser(account, null) : u, true), "登录成功");
            case "auth/register":
                if (empty(account) || empty(p.get("password")))
                    return env(4001, null, "账号和密码不能为空");
                if (u != null)
                    return env(4003, null, "该账号已注册");
                return env(200, user(newUser(account, p.get("password")), true), "注册成功");
            case "login/login":
                if (u == null || u.password == null || !u.password.equals(p.get("password")))
                    return env(4004, null, "账号或密码错误");
                return env(200, user(u, true), "登录成功");
            case "auth/reset_password":
                if (u == null)
                    return env(4004, null, "账号不存在");
                u.password = p.get("new_password");
                return env(200, null, "密码重置成功");
            case "user/info":
                return env(200, user(me, false), "获取成功");
            case "user/nick_name":
                me.nick = p.get("new_nick_name");
                return env(200, null, "昵称修改成功");
            case "user/phone":
                me.phone = p.get("phone");
                return env(200, null, "手机号修改成功");
            case "user/password":
                if (!Objects.equals(me.password, p.get("old_password")))
                    return env(4004, null, "原密码错误");
                me.password = p.get("new_password");
                return env(200, null, "密码修改成功");
            case "feedback/submit":
                p.put("account", me.account);
                feedback.add(p);
                return env(200, null, "反馈已提交，感谢您的意见");
            default:
                return null;
        }
    }
}
