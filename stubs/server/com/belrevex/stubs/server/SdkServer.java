// Stands in for the SDK's account and payment server (BelrevexHttpMethods' endpoints), users kept in memory.
package com.belrevex.stubs.server;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Scanner;
import java.util.UUID;

public class SdkServer implements HttpHandler {
    private HttpServer http;
    private final Random rnd = new Random();
    private final List<Map<String, Object>> users = new ArrayList<>();
    private final Map<String, Map<String, Object>> guests = new HashMap<>(), bound = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, Map<String, String>> orders = new HashMap<>();

    private static class Err extends RuntimeException {
        final int code;

        Err(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    public static SdkServer start() throws IOException {
        SdkServer s = new SdkServer();
        s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        s.http.createContext("/api/", s);
        s.http.start();
        return s;
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/api";
    }

    public void stop() {
        http.stop(0);
    }

    public synchronized String lastVerifyCode(String email) {
        return codes.get(email);
    }

    public synchronized int payOrders() {
        return orders.size();
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        Map<String, String> f = new HashMap<>();
        Scanner sc = new Scanner(ex.getRequestBody(), "UTF-8").useDelimiter("\\A");
        for (String p : (sc.hasNext() ? sc.next() : "").split("&")) {
            int i = p.indexOf('=');
            if (i > 0) {
                f.put(URLDecoder.decode(p.substring(0, i), "UTF-8"), URLDecoder.decode(p.substring(i + 1), "UTF-8"));
            }
        }
        Map<String, Object> a = new HashMap<>();
        try {
            Object data;
            synchronized (this) {
                data = answer(ex.getRequestURI().getPath().substring(5), f);
            }
            a.put("code", 0);
            a.put("msg", "ok");
            a.put("data", data);
        } catch (RuntimeException e) {
            a.put("code", e instanceof Err ? ((Err) e).code : 500);
            a.put("msg", e.getMessage());
        }
        byte[] b = new Gson().toJson(a).getBytes("UTF-8");
        ex.sendResponseHeaders(200, b.length);
        OutputStream o = ex.getResponseBody();
        o.write(b);
        o.close();
    }

    private Object answer(String path, Map<String, String> f) {
        String dev = f.get("device_id"), email = f.get("email"), pwd = f.get("password");
        Map<String, Object> u;
        switch (path) {
            case "init":
                Map<String, Object> c = new HashMap<>(), b = new HashMap<>();
                u = bound.get(dev);
                if (u != null) {
                    b.put("username", u.get("username"));
                    b.put("email", u.get("email"));
                    c.put("currentDeviceBindAccount", u.get("username") != null ? u.get("username") : u.get("email"));
                }
                c.put("guest", guests.containsKey(dev));
                c.put("bindLoginInfo", b);
                return c;
            case "user/register":
                free("username", f.get("username"));
                return reg(dev, "username", f.get("username"), pwd);
            case "user/registerByCode":
                free("email", email);
                code(email, f);
                return reg(dev, "email", email, pwd);
            case "user/login":
                u = find(f.get("username"));
                if (!String.valueOf(u.get("password")).equals(pwd)) {
                    throw new Err(1002, "Wrong password");
                }
                return out(u);
            case "user/trial":
                u = guests.get(dev);
                if (u == null) {
                    u = user("guest", "device_id", dev, "recovery_id", "R" + (100000 + rnd.nextInt(900000)), "recovery_code", UUID.randomUUID().toString().substring(0, 8));
                    guests.put(dev, u);
                }
                return out(u);
            case "user/reset":
                for (Map<String, Object> x : users) {
                    if (String.valueOf(x.get("recovery_id")).equals(f.get("username")) && String.valueOf(x.get("recovery_code")).equals(f.get("verifycode"))) {
                        return out(x);
                    }
                }
                throw new Err(1005, "Wrong recovery code");
            case "user/bindAccount":
                u = me(f);
                free("username", f.get("username"));
                u.put("username", f.get("username"));
                return bind(u, pwd);
            case "user/bindEmail":
                u = me(f);
                free("email", email);
                code(email, f);
                u.put("email", email);
                return bind(u, pwd);
            case "code/regist":
            case "code/bind":
            case "code/send":
                String k = String.valueOf(100000 + rnd.nextInt(900000));
                codes.put(email, k);
                System.out.println("SdkServer: verify code for " + email + ": " + k);
                return "sent";
            case "user/changePwd":
                u = me(f);
                code((String) u.get("email"), f);
                u.put("password", pwd);
                return "ok";
            case "user/findPwd":
                u = find(f.get("username"));
                code((String) u.get("email"), f);
                u.put("password", pwd);
                return out(u);
            case "user/channelLogin":
                String ch = f.get("channel"), id = f.get("openid");
                for (Map<String, Object> x : users) {
                    if (ch.equals(x.get("loginChannel")) && id.equals(x.get("channelUid"))) {
                        return out(x);
                    }
                }
                return out(user(ch, "loginChannel", ch, "channelUid", id));
            case "pay/products":
                return Arrays.asList(product("gem_60", "60 Gems", "0.99"), product("gem_300", "300 Gems", "4.99"));
            case "pay/shortTerm":
                return new ArrayList<>();
            case "pay/order":
                me(f);
                String no = "O" + (orders.size() + 1);
                orders.put(no, f);
                return Collections.singletonMap("orderNo", no);
            case "pay/googleSure":
                me(f);
                if (!orders.containsKey(f.get("orderNo"))) {
                    throw new Err(1007, "Unknown order");
                }
                orders.get(f.get("orderNo")).put("paid", "true");
                return "ok";
            case "pay/thirdPay":
                return true;
            case "bi/send":
            case "user/activation":
                return "ok";
            default:
                throw new Err(404, "Unknown call " + path);
        }
    }

    private Map<String, Object> user(String loginChannel, Object... kv) {
        Map<String, Object> u = new HashMap<>();
        u.put("uid", 100000L + users.size() + 1);
        u.put("channel", "belrevex");
        u.put("loginChannel", loginChannel);
        u.put("access_token", UUID.randomUUID().toString());
        u.put("expires_in", "604800");
        for (int i = 0; i < kv.length; i += 2) {
            u.put((String) kv[i], kv[i + 1]);
        }
        users.add(u);
        return u;
    }

    /** A new account; the first one registered from a device without a bound account is bound to it (device_id set). */
    private Map<String, Object> reg(String dev, String key, String name, String pwd) {
        Map<String, Object> u = user("belrevex", key, name, "password", pwd);
        if (dev != null && !bound.containsKey(dev)) {
            u.put("device_id", dev);
            bound.put(dev, u);
        }
        return out(u);
    }

    private String bind(Map<String, Object> u, String pwd) {
        if (u.get("password") == null) {
            u.put("password", pwd);
        }
        Object dev = u.get("device_id");
        if (dev != null && !bound.containsKey(dev)) {
            bound.put((String) dev, u);
        }
        return "ok";
    }

    private Map<String, Object> me(Map<String, String> f) {
        for (Map<String, Object> x : users) {
            if (String.valueOf(x.get("uid")).equals(f.get("uid")) && x.get("access_token").equals(f.get("access_token"))) {
                return x;
            }
        }
        throw new Err(1003, "Please log in again");
    }

    private Map<String, Object> find(String name) {
        for (Map<String, Object> x : users) {
            if (name != null && (name.equals(x.get("username")) || name.equals(x.get("email")))) {
                return x;
            }
        }
        throw new Err(1001, "Account does not exist");
    }

    private void free(String key, String name) {
        for (Map<String, Object> x : users) {
            if (name.equals(x.get(key))) {
                throw new Err(1004, "Already registered");
            }
        }
    }

    private void code(String email, Map<String, String> f) {
        if (codes.get(email) == null || !codes.get(email).equals(f.get("verifycode"))) {
            throw new Err(1006, "Wrong verify code");
        }
    }

    private static Map<String, Object> out(Map<String, Object> u) {
        Map<String, Object> o = new HashMap<>(u);
        o.remove("password");
        return o;
    }

    private static Map<String, String> product(String id, String name, String price) {
        Map<String, String> p = new HashMap<>();
        p.put("productId", id);
        p.put("name", name);
        p.put("price", price);
        p.put("currency", "USD");
        return p;
    }
}
