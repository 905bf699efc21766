/*
 * Stand-in for the app's backend server, which can't be had: a small working replacement on the
 * JDK's HTTP server. State lives in memory, seeded from backend-data.txt beside this file. It
 * serves the paths of com.allatia.shanqi.model.constant.ApiUrls and answers in the app's
 * {resultCode, resultMsg, resultContent} envelope. The SMS codes it "sends" are printed to its log
 * (and given by lastCode(phone)); a payment is recorded only when the billing stand-in posts its
 * notice to pay/notify.
 *
 * Start: mvn -q exec:java -Dexec.mainClass=server.BackendServer -Dexec.args="8080" (after a compile;
 * optional second argument: the data file, default stubs/server/backend-data.txt). Tests start it
 * in-process with BackendServer.start(0), point the property shanqi.baseUrl at baseUrl() and end it
 * with stop(). The sign key is the property shanqi.signKey (a mismatch is only logged).
 */
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

public class BackendServer implements HttpHandler {

    /** The key the app appends before hashing (StrUtils.signParams); a setting, mismatches are only logged. */
    static final String SIGN_KEY = System.getProperty("shanqi.signKey", "YOUR_SIGN_KEY");
    static final String PHONE_RULE = "^[1][3,4,5,6,7,8,9][0-9]{9}$";
    static final int PAGE_SIZE = 10;

    static class User {
        String id, phone, token, nickname = "", headImg = "", name = "", identityNumber = "", sex = "";
        String campusAuth = "0", schoolName = "";
        double balance, deposit, rideKm;
        boolean depositPaid, zmCredit;
        int zmScore, rides;
        final List<Coupon> coupons = new ArrayList<Coupon>();
        final List<Map<String, Object>> wallet = new ArrayList<Map<String, Object>>();
        final List<Order> trips = new ArrayList<Order>();
    }

    static class Bike {
        String uid, status = "free";
        double lat, lng;
        int electricity;
    }

    static class Station {
        String id, name;
        double lat, lng, radius;
    }

    static class Coupon {
        String code, name, description;
        double amount;
        long endDate;
        boolean used;
    }

    static class Order {
        String sn, status, couponCode = "", couponName = "";
        User user;
        Bike bike;
        long appointTime, startTime, endTime;
        double startLat, startLng, distanceM, cost, couponAmount, extra, pay;
    }

    static class Payment {
        String no, kind, method;
        User user;
        double amount, give;
        boolean paid;
    }

    static class Sms {
        String code;
        long sentAt;
        boolean used;
    }

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();
    private final Random random = new Random();
    private final Map<String, String> settings = new HashMap<String, String>();
    private final Map<String, Bike> bikes = new LinkedHashMap<String, Bike>();
    private final List<Station> stations = new ArrayList<Station>();
    private final List<Map<String, Object>> areas = new ArrayList<Map<String, Object>>();
    private final List<Map<String, Object>> schools = new ArrayList<Map<String, Object>>();
    private final List<Map<String, Object>> rechargeOptions = new ArrayList<Map<String, Object>>();
    private final List<String[]> couponTemplates = new ArrayList<String[]>();
    private final List<String[]> messages = new ArrayList<String[]>();
    private final List<String[]> guides = new ArrayList<String[]>();
    private final Map<String, User> usersById = new HashMap<String, User>();
    private final Map<String, User> usersByPhone = new HashMap<String, User>();
    private final Map<String, User> usersByToken = new HashMap<String, User>();
    private final Map<String, Order> orders = new LinkedHashMap<String, Order>();
    private final Map<String, Payment> payments = new HashMap<String, Payment>();
    private final Map<String, Sms> codes = new HashMap<String, Sms>();
    private final Map<String, String[]> zmRequests = new HashMap<String, String[]>();
    /** Problem reports received: userId, bikeId, content, date. */
    public final List<Map<String, String>> reports = new ArrayList<Map<String, String>>();
    private int seq = 1000;
    private HttpServer http;
    private String base;

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        start(port, args.length > 1 ? args[1] : null);
    }

    /** Starts a server on the port (0: a free one) with the default data file. */
    public static BackendServer start(int port) throws IOException {
        return start(port, null);
    }

    public static BackendServer start(int port, String dataFile) throws IOException {
        BackendServer server = new BackendServer();
        server.load(dataFile != null ? dataFile : System.getProperty("shanqi.dataFile", "stubs/server/backend-data.txt"));
        server.http = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.http.createContext("/", server);
        server.base = "http://localhost:" + server.port() + "/";
        server.http.start();
        log("listening on " + server.base);
        return server;
    }

    public void stop() {
        http.stop(0);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The base URL to give the app (property shanqi.baseUrl). */
    public String baseUrl() {
        return base;
    }

    /** The last SMS code "sent" to the phone, or null. */
    public synchronized String lastCode(String phone) {
        Sms sms = codes.get(phone);
        return sms == null ? null : sms.code;
    }

    static void log(String text) {
        System.out.println("[backend] " + text);
    }

    // ---- data file ----

    private void load(String path) throws IOException {
        for (String line : Files.readAllLines(new File(path).toPath(), StandardCharsets.UTF_8)) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] f = line.split("\\|", -1);
            if ("set".equals(f[0])) {
                settings.put(f[1], f[2]);
            } else if ("bike".equals(f[0])) {
                Bike bike = new Bike();
                bike.uid = f[1];
                bike.lat = Double.parseDouble(f[2]);
                bike.lng = Double.parseDouble(f[3]);
                bike.electricity = Integer.parseInt(f[4]);
                bikes.put(bike.uid, bike);
            } else if ("station".equals(f[0])) {
                Station station = new Station();
                station.id = f[1];
                station.name = f[2];
                station.lat = Double.parseDouble(f[3]);
                station.lng = Double.parseDouble(f[4]);
                station.radius = Double.parseDouble(f[5]);
                stations.add(station);
            } else if ("area".equals(f[0])) {
                areas.add(map("city", f[1], "district", f[2], "name", f[3], "vertexes", f[4]));
            } else if ("school".equals(f[0])) {
                schools.add(map("name", f[1], "value", f[2]));
            } else if ("recharge".equals(f[0])) {
                rechargeOptions.add(map("amount", f[1], "giveAmount", f[2], "remark", f[3]));
            } else if ("coupon".equals(f[0])) {
                couponTemplates.add(f);
            } else if ("message".equals(f[0])) {
                messages.add(f);
            } else if ("guide".equals(f[0])) {
                guides.add(f);
            }
        }
    }

    private double num(String setting) {
        return Double.parseDouble(settings.get(setting));
    }

    // ---- HTTP ----

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring(1);
        Map<String, String> p = new HashMap<String, String>();
        String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
        parseForm(ex.getRequestURI().getRawQuery(), p);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (body.trim().startsWith("{") || (type != null && type.contains("json"))) {
            try {
                JsonObject json = JsonParser.parseString(body).getAsJsonObject();
                for (Map.Entry<String, JsonElement> e : json.entrySet()) {
                    JsonElement v = e.getValue();
                    p.put(e.getKey(), v.isJsonNull() ? "" : v.isJsonPrimitive() ? v.getAsString() : v.toString());
                }
            } catch (RuntimeException e) {
                log("bad JSON body on " + path + ": " + body);
            }
        } else {
            parseForm(body, p);
        }
        log(ex.getRequestMethod() + " /" + path + " " + p);
        checkSign(path, p);
        String text;
        String contentType = "application/json; charset=utf-8";
        synchronized (this) {
            expireAppointments();
            Object answer;
            try {
                answer = dispatch(path, p);
            } catch (RuntimeException e) {
                e.printStackTrace();
                answer = fail("400", "服务器错误");
            }
            if (answer instanceof String) {
                text = (String) answer;
                contentType = text.startsWith("<") ? "text/html; charset=utf-8" : "text/plain; charset=utf-8";
            } else {
                text = gson.toJson(answer);
            }
        }
        log("  -> " + text);
        byte[] out = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(answer404(path) ? 404 : 200, out.length);
        OutputStream os = ex.getResponseBody();
        os.write(out);
        os.close();
    }

    private boolean answer404(String path) {
        return !ROUTES.contains("," + path + ",");
    }

    static final String ROUTES = ",user/sendCode,user/login,user/logout,user/info,user/updateNickname,user/changePhoneCode,"
            + "user/changePhone,user/identityAuth,user/campusAuth,user/zmxyAuth,user/zmxyPage,user/zmxy,bike/nearby,"
            + "bike/detail,station/nearby,area/list,order/appoint,order/cancelAppoint,order/unlock,order/status,"
            + "order/temporaryLock,order/temporaryUnlock,order/return,order/forceReturn,order/trips,wallet/balance,"
            + "wallet/rechargeOptions,wallet/recharge,wallet/details,wallet/depositAmount,wallet/depositPay,"
            + "wallet/refundDeposit,pay/notify,coupon/list,message/list,message/page,guide/page,school/list,problem/report,test,share,";

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    static void parseForm(String text, Map<String, String> into) throws IOException {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                into.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } else if (!pair.isEmpty()) {
                into.put(URLDecoder.decode(pair, "UTF-8"), "");
            }
        }
    }

    /** The app's algorithm: sort the "k=v" strings, join with "&", append the key, MD5 in lower hex. */
    static String sign(Map<String, String> params) {
        List<String> list = new ArrayList<String>();
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (!"sign".equals(e.getKey())) {
                list.add(e.getKey() + "=" + e.getValue());
            }
        }
        Collections.sort(list);
        StringBuilder sb = new StringBuilder();
        for (String s : list) {
            sb.append(sb.length() > 0 ? "&" : "").append(s);
        }
        return md5(sb.append(SIGN_KEY).toString());
    }

    private void checkSign(String path, Map<String, String> p) {
        String given = p.get("sign");
        if (given != null && !path.equals("user/zmxyPage") && !given.equals(sign(p))) {
            log("sign mismatch on /" + path + " (given " + given + ", expected " + sign(p) + ")");
        }
    }

    static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- helpers ----

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    static Map<String, Object> reply(String code, String msg, Object content) {
        return map("resultCode", code, "resultMsg", msg, "resultContent", content == null ? map() : content);
    }

    static Map<String, Object> ok(String msg, Object content) {
        return reply("200", msg, content);
    }

    static Map<String, Object> fail(String code, String msg) {
        return reply(code, msg, null);
    }

    static String money(double value) {
        return String.format(Locale.US, "%.2f", value);
    }

    static double round2(double value) {
        return Math.round(value * 100) / 100.0;
    }

    static String date(long ms) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(ms));
    }

    static boolean empty(String s) {
        return s == null || s.trim().isEmpty() || "null".equals(s);
    }

    /** Distance in metres between two points (haversine). */
    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    static double dbl(Map<String, String> p, String key) {
        try {
            return Double.parseDouble(p.get(key));
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private int page(Map<String, String> p, String key) {
        try {
            return Math.max(1, Integer.parseInt(p.get(key)));
        } catch (RuntimeException e) {
            return 1;
        }
    }

    static <T> List<T> slice(List<T> all, int page, int size) {
        int from = Math.min(all.size(), (page - 1) * size);
        return all.subList(from, Math.min(all.size(), from + size));
    }

    private String newSn(String prefix) {
        return prefix + new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date()) + (++seq);
    }

    /** The caller: by token when one is sent (unknown token: null), else by userId/memberId/puserId. */
    private User user(Map<String, String> p) {
        if (!empty(p.get("token"))) {
            return usersByToken.get(p.get("token"));
        }
        for (String key : new String[]{"userId", "memberId", "puserId"}) {
            User u = usersById.get(p.get(key));
            if (u != null) {
                return u;
            }
        }
        return null;
    }

    private static boolean active(Order o) {
        return "appointed".equals(o.status) || "cycling".equals(o.status) || "temporaryLock".equals(o.status);
    }

    private Order activeOrder(User u) {
        for (Order o : orders.values()) {
            if (o.user == u && active(o)) {
                return o;
            }
        }
        return null;
    }

    /** The order by sn; else the caller's active order; else the only active order. */
    private Order order(Map<String, String> p, User u) {
        Order o = orders.get(p.get("sn"));
        if (o != null) {
            return o;
        }
        if (u != null) {
            return activeOrder(u);
        }
        Order only = null;
        for (Order each : orders.values()) {
            if (active(each)) {
                if (only != null) {
                    return null;
                }
                only = each;
            }
        }
        return only;
    }

    private void expireAppointments() {
        long now = System.currentTimeMillis();
        for (Order o : orders.values()) {
            if ("appointed".equals(o.status) && now - o.appointTime > num("freeAppointed") * 60000) {
                o.status = "cancelled";
                o.endTime = now;
                o.bike.status = "free";
                log("appointment " + o.sn + " expired");
            }
        }
    }

    private Map<String, Object> payRule() {
        return map("freeAppointed", (int) num("freeAppointed"), "minUnit", num("unitPrice"),
                "costOfOneHour", round2(num("unitPrice") * 60 / num("unitMinutes")), "deviceType", map("name", settings.get("bikeType")));
    }

    private boolean depositFree(User u) {
        return u.depositPaid || "2".equals(u.campusAuth) || (u.zmCredit && u.zmScore >= 700);
    }

    private double depositDue(User u) {
        double due = num("deposit");
        if (u.zmCredit && u.zmScore >= 700) {
            return 0;
        }
        return u.zmCredit && u.zmScore >= 650 ? due - 200 : due;
    }

    private List<Coupon> validCoupons(User u) {
        List<Coupon> list = new ArrayList<Coupon>();
        for (Coupon c : u.coupons) {
            if (!c.used && c.endDate > System.currentTimeMillis()) {
                list.add(c);
            }
        }
        return list;
    }

    private Map<String, Object> userView(User u) {
        Order o = activeOrder(u);
        return map("userId", u.id, "username", u.phone, "mobile", u.phone, "nickname", u.nickname, "headImg", u.headImg,
                "name", u.name, "sex", u.sex, "identityNumber", u.identityNumber, "memberType", "2".equals(u.campusAuth) ? "2" : "1",
                "campusAuth", u.campusAuth, "balance", round2(u.balance), "distance", String.format(Locale.US, "%.1f", u.rideKm),
                "cPoint", String.valueOf(u.rides), "couponCount", String.valueOf(validCoupons(u).size()),
                "isDeposit", u.depositPaid, "isIdentity", !u.identityNumber.isEmpty(), "isPhone", true,
                "zmCredit", u.zmCredit, "zmScore", u.zmScore, "orderStatus", o == null ? "free" : o.status,
                "sn", o == null ? "" : o.sn, "paymentStatus", "free");
    }

    private long elapsedMinutes(Order o, long now) {
        return Math.max(1, (now - o.startTime + 59999) / 60000);
    }

    private double rideCost(Order o, long now) {
        return round2(Math.ceil(elapsedMinutes(o, now) / num("unitMinutes")) * num("unitPrice"));
    }

    private Map<String, Object> orderView(Order o) {
        long now = System.currentTimeMillis();
        boolean riding = o != null && ("cycling".equals(o.status) || "temporaryLock".equals(o.status));
        Bike bike = o == null ? null : o.bike;
        return map("sn", o == null ? "" : o.sn, "status", o == null || !active(o) ? "abnormal" : o.status,
                "bikeId", bike == null ? "" : bike.uid, "distance", bike == null ? 0.0 : riding || !active(o) ? round2(o.distanceM / 1000)
                        : round2(bike.electricity * num("fullRangeKm") / 100),
                "electricity", bike == null ? 0 : bike.electricity, "amount", money(riding ? rideCost(o, now) : 0),
                "price", money(num("unitPrice")), "latitude", bike == null ? 0.0 : bike.lat, "longitude", bike == null ? 0.0 : bike.lng,
                "getTime", o == null ? 0L : riding ? o.startTime : o.appointTime, "nowTime", now, "payRule", payRule());
    }

    // ---- endpoints ----

    private Object dispatch(String path, Map<String, String> p) {
        User u = user(p);
        if (path.equals("user/sendCode")) {
            return sendCode(p.get("username"), null);
        } else if (path.equals("user/login")) {
            return login(p);
        } else if (path.equals("bike/nearby")) {
            return nearbyBikes(p);
        } else if (path.equals("bike/detail")) {
            return bikeDetail(p);
        } else if (path.equals("station/nearby")) {
            return nearbyStations(p);
        } else if (path.equals("area/list")) {
            return ok("查询成功", areas);
        } else if (path.equals("school/list")) {
            return ok("查询成功", schools);
        } else if (path.equals("message/list")) {
            return messages(p);
        } else if (path.equals("message/page")) {
            String[] m = messages.get(Math.min(messages.size() - 1, page(p, "id") - 1));
            return "<html><body><h3>" + m[1] + "</h3><p>" + m[2] + "</p></body></html>";
        } else if (path.equals("guide/page")) {
            String[] g = guides.get(Math.min(guides.size() - 1, page(p, "id") - 1));
            return "<html><body><h3>" + g[1] + "</h3><p>" + g[2] + "</p></body></html>";
        } else if (path.equals("share")) {
            return "<html><body><h3>邀请好友骑行</h3><p>邀请码: " + p.get("refcode") + "</p></body></html>";
        } else if (path.equals("user/zmxyPage")) {
            String target = "http://www.rideshare.example/zmxy?params=" + p.get("params") + "&sign=" + p.get("sign");
            return "<html><body><a href=\"" + target + "\">授权</a><script>location.href='" + target + "';</script></body></html>";
        } else if (path.equals("pay/notify")) {
            return payNotice(p);
        } else if (path.equals("test")) {
            return ok("请求成功", p);
        } else if (path.startsWith("order/") && !path.equals("order/appoint") && !path.equals("order/unlock") && !path.equals("order/trips")) {
            return orderCall(path, p, u);
        } else if (answer404(path)) {
            return fail("404", "接口不存在");
        }
        if (u == null) {
            return fail("500", "token失效");
        }
        if (path.equals("user/logout")) {
            usersByToken.remove(u.token);
            u.token = null;
            return ok("退出成功", null);
        } else if (path.equals("user/info")) {
            return ok("查询成功", userView(u));
        } else if (path.equals("user/updateNickname")) {
            if (empty(p.get("nickname"))) {
                return fail("400", "昵称不能为空");
            }
            u.nickname = p.get("nickname").trim();
            return ok("更新成功", null);
        } else if (path.equals("user/changePhoneCode")) {
            return sendCode(p.containsKey("phone") ? p.get("phone") : p.get("username"), u);
        } else if (path.equals("user/changePhone")) {
            return changePhone(p, u);
        } else if (path.equals("user/identityAuth")) {
            return identityAuth(p, u);
        } else if (path.equals("user/campusAuth")) {
            return campusAuth(p, u);
        } else if (path.equals("user/zmxyAuth")) {
            String id = "ZM" + (++seq);
            zmRequests.put(id, new String[]{u.id, p.get("certNo"), p.get("name")});
            return ok("请求成功", map("redirectInvokeUrl", base + "user/zmxyPage?params=" + id + "&sign=" + md5(id + SIGN_KEY)));
        } else if (path.equals("user/zmxy")) {
            return zmxy(p, u);
        } else if (path.equals("order/appoint")) {
            return appoint(p, u);
        } else if (path.equals("order/unlock")) {
            return unlock(p, u);
        } else if (path.equals("order/trips")) {
            List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
            for (int i = u.trips.size() - 1; i >= 0; i--) {
                Order o = u.trips.get(i);
                list.add(map("sn", o.sn, "bikeId", o.bike.uid, "time", date(o.startTime), "amount", money(o.pay),
                        "distance", String.format(Locale.US, "%.1f", o.distanceM / 1000), "minutes", String.valueOf(elapsedMinutes(o, o.endTime))));
            }
            return ok("查询成功", slice(list, page(p, "pageNumber"), PAGE_SIZE));
        } else if (path.equals("wallet/balance")) {
            return ok("查询成功", map("balance", round2(u.balance), "deposit", round2(u.deposit)));
        } else if (path.equals("wallet/rechargeOptions")) {
            return ok("查询成功", rechargeOptions);
        } else if (path.equals("wallet/recharge")) {
            return recharge(p, u);
        } else if (path.equals("wallet/details")) {
            List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>(u.wallet);
            Collections.reverse(rows);
            return ok("查询成功", slice(rows, page(p, "pageNumber"), PAGE_SIZE));
        } else if (path.equals("wallet/depositAmount")) {
            return ok("查询成功", map("deposit", money(depositDue(u))));
        } else if (path.equals("wallet/depositPay")) {
            if (u.depositPaid) {
                return fail("400", "您已缴纳押金");
            }
            if (depositDue(u) <= 0) {
                return fail("400", "您已免押金");
            }
            return payOrder(u, "deposit", p.get("method"), depositDue(u), 0);
        } else if (path.equals("wallet/refundDeposit")) {
            return refundDeposit(u);
        } else if (path.equals("coupon/list")) {
            List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
            for (Coupon c : validCoupons(u)) {
                list.add(map("code", c.code, "name", c.name, "amount", c.amount, "endDate", date(c.endDate), "description", c.description));
            }
            list = slice(list, page(p, "pageNumber"), PAGE_SIZE);
            return list.isEmpty() ? ok("没有内容", list) : ok("查询成功", list);
        } else if (path.equals("problem/report")) {
            if (empty(p.get("content"))) {
                return fail("400", "请填写问题描述");
            }
            Map<String, String> report = new LinkedHashMap<String, String>();
            report.put("userId", u.id);
            report.put("bikeId", p.containsKey("bikeId") ? p.get("bikeId") : "");
            report.put("content", p.get("content"));
            report.put("date", date(System.currentTimeMillis()));
            reports.add(report);
            log("problem report: " + report);
            return ok("提交成功", null);
        }
        return fail("404", "接口不存在");
    }

    private Object sendCode(String phone, User changing) {
        if (phone == null || !phone.matches(PHONE_RULE)) {
            return fail("400", "手机号码格式不正确");
        }
        if (changing != null && usersByPhone.containsKey(phone)) {
            return fail("400", "该手机号已注册");
        }
        Sms last = codes.get(phone);
        long now = System.currentTimeMillis();
        if (last != null && now - last.sentAt < num("smsInterval") * 1000) {
            return fail("400", "请勿频繁获取");
        }
        Sms sms = new Sms();
        sms.code = String.format("%06d", random.nextInt(1000000));
        sms.sentAt = now;
        codes.put(phone, sms);
        log("SMS code for " + phone + ": " + sms.code);
        return ok("发送成功", null);
    }

    /** Takes the code sent to the phone, once, within five minutes. */
    private boolean useCode(String phone, String code) {
        Sms sms = codes.get(phone);
        if (sms == null || sms.used || code == null || !sms.code.equals(code.trim()) || System.currentTimeMillis() - sms.sentAt > 300000) {
            return false;
        }
        sms.used = true;
        return true;
    }

    private Object login(Map<String, String> p) {
        String phone = p.get("username");
        if (phone == null || !phone.matches(PHONE_RULE)) {
            return fail("400", "手机号码格式不正确");
        }
        if (!useCode(phone, p.get("code"))) {
            return fail("400", "验证码错误");
        }
        User u = usersByPhone.get(phone);
        if (u == null) {
            u = new User();
            u.id = String.valueOf(++seq);
            u.phone = phone;
            for (String[] t : couponTemplates) {
                Coupon c = new Coupon();
                c.code = "CP" + (++seq);
                c.name = t[1];
                c.amount = Double.parseDouble(t[2]);
                c.endDate = System.currentTimeMillis() + Long.parseLong(t[3]) * 86400000L;
                c.description = t[4];
                u.coupons.add(c);
            }
            usersById.put(u.id, u);
            usersByPhone.put(phone, u);
            log("new user " + u.id + " (" + phone + ")");
        }
        if (u.token != null) {
            usersByToken.remove(u.token);
        }
        u.token = UUID.randomUUID().toString().replace("-", "");
        usersByToken.put(u.token, u);
        Map<String, Object> content = userView(u);
        content.put("token", u.token);
        return ok("登录成功", content);
    }

    private Object changePhone(Map<String, String> p, User u) {
        String newPhone = p.get("newPhone");
        if (!u.phone.equals(p.get("oldPhone"))) {
            return fail("400", "原手机号码不正确");
        }
        if (newPhone == null || !newPhone.matches(PHONE_RULE)) {
            return fail("400", "手机号码格式不正确");
        }
        if (usersByPhone.containsKey(newPhone)) {
            return fail("400", "该手机号已注册");
        }
        if (!useCode(newPhone, p.get("code"))) {
            return fail("400", "验证码错误");
        }
        usersByPhone.remove(u.phone);
        u.phone = newPhone;
        usersByPhone.put(newPhone, u);
        return ok("修改成功", null);
    }

    private Object identityAuth(Map<String, String> p, User u) {
        String number = p.get("identityNumber") == null ? "" : p.get("identityNumber").trim().toUpperCase(Locale.US);
        String name = p.get("name") == null ? "" : p.get("name").trim();
        if (name.isEmpty()) {
            return fail("400", "请输入真实姓名");
        }
        if (!number.matches("[0-9]{17}[0-9X]")) {
            return fail("400", "身份证号码有误");
        }
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (number.charAt(i) - '0') * weights[i];
        }
        if ("10X98765432".charAt(sum % 11) != number.charAt(17)) {
            return fail("400", "身份证号码有误");
        }
        for (User other : usersById.values()) {
            if (other != u && number.equals(other.identityNumber)) {
                return fail("400", "该身份证已被认证");
            }
        }
        u.identityNumber = number;
        u.name = name;
        u.sex = (number.charAt(16) - '0') % 2 == 1 ? "男" : "女";
        return ok("认证成功", map("sex", u.sex));
    }

    private Object campusAuth(Map<String, String> p, User u) {
        if (empty(p.get("name")) || empty(p.get("number"))) {
            return fail("400", "请填写完整信息");
        }
        for (Map<String, Object> school : schools) {
            if (school.get("value").equals(p.get("schoolId")) || school.get("name").equals(p.get("schoolId"))) {
                u.campusAuth = "2";
                u.schoolName = (String) school.get("name");
                return ok("认证成功", map("campusAuth", u.campusAuth, "schoolName", u.schoolName));
            }
        }
        return fail("400", "学校不存在");
    }

    private Object zmxy(Map<String, String> p, User u) {
        String id = p.get("zmParam");
        String[] request = zmRequests.get(id);
        if (request == null || !request[0].equals(u.id) || !md5(id + SIGN_KEY).equals(p.get("zmSign"))) {
            return fail("400", "授权失败");
        }
        zmRequests.remove(id);
        u.zmCredit = true;
        u.zmScore = (int) num("zmScore");
        return ok("授权成功", map("zmScore", String.valueOf(u.zmScore), "deposit", money(depositDue(u)), "zmCredit", true));
    }

    private Object nearbyBikes(Map<String, String> p) {
        final double lat = dbl(p, "latitude"), lng = dbl(p, "longitude");
        List<Object[]> found = new ArrayList<Object[]>();
        for (Bike b : bikes.values()) {
            double d = distance(lat, lng, b.lat, b.lng);
            if ("free".equals(b.status) && d <= num("bikeRadius")) {
                found.add(new Object[]{d, map("uid", b.uid, "latitude", b.lat, "longitude", b.lng, "distance", Math.round(d))});
            }
        }
        return ok(found.isEmpty() ? "附近没有可用车辆" : "查询成功", byDistance(found));
    }

    private static List<Object> byDistance(List<Object[]> found) {
        Collections.sort(found, new java.util.Comparator<Object[]>() {
            @Override
            public int compare(Object[] a, Object[] b) {
                return Double.compare((Double) a[0], (Double) b[0]);
            }
        });
        List<Object> list = new ArrayList<Object>();
        for (Object[] f : found) {
            list.add(f[1]);
        }
        return list;
    }

    private Object nearbyStations(Map<String, String> p) {
        double lat = dbl(p, "latitude"), lng = dbl(p, "longitude");
        double radius = empty(p.get("radius")) ? num("stationRadius") : dbl(p, "radius");
        List<Object[]> found = new ArrayList<Object[]>();
        for (Station s : stations) {
            double d = distance(lat, lng, s.lat, s.lng);
            if (d <= radius) {
                found.add(new Object[]{d, map("id", s.id, "name", s.name, "latitude", s.lat, "longitude", s.lng,
                        "imagePath", "", "radius", s.radius, "distance", Math.round(d))});
            }
        }
        return ok(found.isEmpty() ? "附近没有可用站点" : "查询成功", byDistance(found));
    }

    private Object bikeDetail(Map<String, String> p) {
        Bike b = bikes.get(p.get("uid"));
        if (b == null) {
            return fail("400", "车辆不存在");
        }
        return ok("查询成功", map("uid", b.uid, "distance", String.format(Locale.US, "%.1f", b.electricity * num("fullRangeKm") / 100),
                "electricity", String.valueOf(b.electricity), "amount", money(num("unitPrice")), "startPrice", num("unitPrice"),
                "latitude", b.lat, "longitude", b.lng));
    }

    private Object messages(Map<String, String> p) {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (int i = messages.size() - 1; i >= 0; i--) {
            String[] m = messages.get(i);
            long created;
            try {
                created = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).parse(m[3]).getTime();
            } catch (java.text.ParseException e) {
                created = 0;
            }
            list.add(map("title", m[1], "contents", m[2], "createDate", created, "image", "", "redirectUrl", base + "message/page?id=" + (i + 1)));
        }
        int rows = empty(p.get("rows")) ? PAGE_SIZE : page(p, "rows");
        return ok("查询成功", slice(list, page(p, "page"), rows));
    }

    /** Refusals shared by appointment and unlock; null when the user may take a bike. */
    private Object refusal(User u) {
        if (u.identityNumber.isEmpty()) {
            return fail("400", "您还未实名认证");
        }
        if (!depositFree(u)) {
            return fail("400", "您还未交押金");
        }
        return null;
    }

    private Object appoint(Map<String, String> p, User u) {
        Object refused = refusal(u);
        if (refused != null) {
            return refused;
        }
        Bike b = bikes.get(p.get("uid"));
        if (b == null) {
            return fail("400", "车辆不存在");
        }
        if (activeOrder(u) != null) {
            return fail("400", "您有未完成的订单");
        }
        if (!"free".equals(b.status)) {
            return fail("300", "该车辆已被预约或正在使用");
        }
        Calendar day = Calendar.getInstance();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        int today = 0;
        for (Order o : orders.values()) {
            if (o.user == u && o.appointTime >= day.getTimeInMillis()) {
                today++;
            }
        }
        int limit = (int) num("appointLimit");
        if (today >= limit) {
            return fail("400", "今日预约次数已用完");
        }
        Order o = new Order();
        o.sn = newSn("YY");
        o.user = u;
        o.bike = b;
        o.status = "appointed";
        o.appointTime = System.currentTimeMillis();
        b.status = "appointed";
        orders.put(o.sn, o);
        return ok("预约成功", map("sn", o.sn, "uid", b.uid, "appointCount", String.valueOf(limit), "payRule", payRule()));
    }

    private Object unlock(Map<String, String> p, User u) {
        Object refused = refusal(u);
        if (refused != null) {
            return refused;
        }
        String uid = empty(p.get("uid")) ? p.get("sid") : p.get("uid");
        Bike b = bikes.get(uid == null ? null : uid.trim());
        if (b == null) {
            return fail("400", "车辆不存在");
        }
        if (u.balance < -0.01) {
            return fail("400", "余额不足，请先充值");
        }
        Order o = activeOrder(u);
        if (o != null && !"appointed".equals(o.status)) {
            return fail("400", "您有未完成的订单");
        }
        if (o != null && o.bike != b) {
            o.status = "cancelled";
            o.endTime = System.currentTimeMillis();
            o.bike.status = "free";
            o = null;
        }
        if (o == null && !"free".equals(b.status)) {
            return fail("400", "车辆正在使用中");
        }
        if (o == null) {
            o = new Order();
            o.sn = newSn("QX");
            o.user = u;
            o.bike = b;
            orders.put(o.sn, o);
        }
        o.status = "cycling";
        o.startTime = System.currentTimeMillis();
        o.startLat = b.lat;
        o.startLng = b.lng;
        b.status = "cycling";
        return ok("开锁成功", map("sn", o.sn, "uid", b.uid, "orderStatus", "cycling"));
    }

    private Object orderCall(String path, Map<String, String> p, User u) {
        if (!empty(p.get("token")) && u == null) {
            return fail("500", "token失效");
        }
        Order o = order(p, u);
        if (path.equals("order/status")) {
            return ok("查询成功", orderView(o));
        }
        if (o == null || !active(o)) {
            return fail("400", "该订单已结束");
        }
        if (path.equals("order/cancelAppoint")) {
            if (!"appointed".equals(o.status)) {
                return fail("400", "该订单不在预约中");
            }
            o.status = "cancelled";
            o.endTime = System.currentTimeMillis();
            o.bike.status = "free";
            return ok("取消预约成功", null);
        }
        if ("appointed".equals(o.status)) {
            return fail("300", "车辆还未开锁");
        }
        if (path.equals("order/temporaryLock") || path.equals("order/temporaryUnlock")) {
            // the two calls toggle: callers only lock while cycling and only resume while locked
            o.status = "cycling".equals(o.status) ? "temporaryLock" : "cycling";
            return ok("cycling".equals(o.status) ? "开锁成功，继续骑行" : "临时锁车成功", map("sn", o.sn, "status", o.status));
        }
        double lat = dbl(p, "userLockLat"), lng = dbl(p, "userLockLng");
        if (lat == 0 && lng == 0) {
            lat = o.startLat;
            lng = o.startLng;
        }
        boolean inStation = false;
        for (Station s : stations) {
            inStation |= distance(lat, lng, s.lat, s.lng) <= s.radius;
        }
        long now = System.currentTimeMillis();
        if (path.equals("order/return") && !inStation) {
            return reply("100", "当前位置不在还车点范围内", map("amount", rideCost(o, now), "extraAmount", num("towFee")));
        }
        return finish(o, lat, lng, inStation ? 0 : num("towFee"), now);
    }

    /** Ends the ride: cost by time, the best coupon off, the tow fee on, charged to the balance. */
    private Object finish(Order o, double lat, double lng, double extra, long now) {
        User u = o.user;
        o.status = "finished";
        o.endTime = now;
        o.cost = rideCost(o, now);
        o.distanceM = distance(o.startLat, o.startLng, lat, lng);
        Coupon best = null;
        for (Coupon c : validCoupons(u)) {
            // the coupon taking most off the cost, the smaller one of equal use
            double use = Math.min(c.amount, o.cost), bestUse = best == null ? -1 : Math.min(best.amount, o.cost);
            if (use > bestUse || (use == bestUse && c.amount < best.amount)) {
                best = c;
            }
        }
        if (best != null) {
            best.used = true;
            o.couponCode = best.code;
            o.couponName = best.name;
            o.couponAmount = Math.min(best.amount, o.cost);
        }
        o.extra = extra;
        o.pay = round2(o.cost - o.couponAmount + extra);
        u.balance = round2(u.balance - o.pay);
        u.rideKm += o.distanceM / 1000;
        u.rides++;
        u.trips.add(o);
        u.wallet.add(map("amount", money(o.pay), "status", "骑行消费", "date", date(now), "method", "余额支付", "giveAmount", ""));
        Bike b = o.bike;
        b.status = "free";
        b.lat = lat;
        b.lng = lng;
        return ok("还车成功", map("sn", o.sn, "balance", u.balance, "memberBalance", u.balance, "distance", Math.round(o.distanceM),
                "minutes", String.valueOf(elapsedMinutes(o, now)), "couponCode", o.couponCode, "couponName", o.couponName,
                "couponAmount", best == null ? "" : money(o.couponAmount), "bikeAmount", money(o.cost),
                "extraAmount", money(extra), "payAmount", money(o.pay)));
    }

    private Object recharge(Map<String, String> p, User u) {
        double amount = dbl(p, "amount");
        if (amount <= 0) {
            return fail("400", "请选择充值金额");
        }
        double give = 0;
        for (Map<String, Object> option : rechargeOptions) {
            if (Math.abs(Double.parseDouble((String) option.get("amount")) - amount) < 0.001) {
                give = Double.parseDouble((String) option.get("giveAmount"));
            }
        }
        return payOrder(u, "recharge", p.get("method"), amount, give);
    }

    /** Creates an unpaid order; it is paid only by a notice to pay/notify (payment contract). */
    private Object payOrder(User u, String kind, String method, double amount, double give) {
        if (!"alipay".equals(method) && !"wechat".equals(method)) {
            return fail("400", "不支持的支付方式");
        }
        Payment pay = new Payment();
        pay.no = newSn("deposit".equals(kind) ? "YJ" : "CZ");
        pay.user = u;
        pay.kind = kind;
        pay.method = method;
        pay.amount = amount;
        pay.give = give;
        payments.put(pay.no, pay);
        String notify = base + "pay/notify";
        try {
            // Alipay's own app-pay order string carries app_id, method and a biz_content object
            // and is signed with RSA; this one holds only out_trade_no, total_amount, subject and
            // notify_url, signed with the MD5 of the string with the sign key appended.
            if ("alipay".equals(method)) {
                String info = "out_trade_no=" + pay.no + "&total_amount=" + money(amount)
                        + "&subject=" + URLEncoder.encode("deposit".equals(kind) ? "押金" : "余额充值", "UTF-8")
                        + "&notify_url=" + URLEncoder.encode(notify, "UTF-8");
                info += "&sign=" + md5(info + SIGN_KEY);
                return ok("下单成功", map("orderInfo", info, "out_trade_no", pay.no, "total_amount", money(amount)));
            }
            // WeChat signs a PayReq with the uppercase MD5 of the sorted pairs plus "&key=" and
            // its API key, its package is just "Sign=WXPay", and its prepay id comes from WeChat's
            // unified order; here prepayid is the payment number, the sign is sign()'s lowercase
            // MD5 with the key appended bare, and package also carries the notify URL that
            // WXAPIFactory's sendReq decodes and posts to.
            Map<String, String> wx = new LinkedHashMap<String, String>();
            wx.put("appid", settings.get("wechatAppId"));
            wx.put("partnerid", settings.get("wechatPartnerId"));
            wx.put("prepayid", pay.no);
            wx.put("noncestr", Long.toHexString(random.nextLong()));
            wx.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            wx.put("package", "Sign=WXPay&notify_url=" + URLEncoder.encode(notify, "UTF-8"));
            wx.put("sign", sign(wx));
            return ok("下单成功", wx);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The billing stand-in's notice: out_trade_no, total_amount (Alipay), trade_status. */
    private Object payNotice(Map<String, String> p) {
        // Alipay posts a signed form notice and WeChat an XML one with return_code and result_code
        // that it expects answered in XML; here both kinds arrive as the same form, checked only
        // by trade number, trade_status and, when sent, total_amount, and answered with plain
        // "success" or "fail".
        Payment pay = payments.get(p.get("out_trade_no"));
        if (pay == null || !"TRADE_SUCCESS".equals(p.get("trade_status"))
                || (!empty(p.get("total_amount")) && Math.abs(dbl(p, "total_amount") - pay.amount) > 0.001)) {
            log("payment notice refused: " + p);
            return "fail";
        }
        if (pay.paid) {
            return "success";
        }
        pay.paid = true;
        User u = pay.user;
        String method = "alipay".equals(pay.method) ? "支付宝" : "微信";
        if ("deposit".equals(pay.kind)) {
            u.deposit = pay.amount;
            u.depositPaid = true;
            u.wallet.add(map("amount", money(pay.amount), "status", "押金", "date", date(System.currentTimeMillis()), "method", method, "giveAmount", ""));
        } else {
            u.balance = round2(u.balance + pay.amount + pay.give);
            u.wallet.add(map("amount", money(pay.amount), "status", "充值", "date", date(System.currentTimeMillis()), "method", method,
                    "giveAmount", pay.give > 0 ? money(pay.give) : ""));
        }
        log("payment " + pay.no + " recorded: " + pay.kind + " " + money(pay.amount) + " for user " + u.id);
        return "success";
    }

    private Object refundDeposit(User u) {
        if (!u.depositPaid) {
            return fail("400", "您还未交押金");
        }
        if (activeOrder(u) != null) {
            return fail("400", "您有未完成的订单");
        }
        u.wallet.add(map("amount", money(u.deposit), "status", "押金退款", "date", date(System.currentTimeMillis()), "method", "原路退回", "giveAmount", ""));
        u.deposit = 0;
        u.depositPaid = false;
        return ok("押金退款成功", null);
    }
}
