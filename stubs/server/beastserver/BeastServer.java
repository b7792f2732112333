/*
 * Stand-in of the app's backend, for runs and tests only (test scope; not part of the app's classes).
 *
 * A small HTTP server on 127.0.0.1 and a free port that answers the calls of the app's RetrofitService in
 * the JSON shapes its beans read: every answer is a BaseEntity / BaseArrayEntity {"code","message","data"};
 * a code starting with "2" is success, "401" means not logged in (the observers then ask for a login), any
 * other code is an error whose message the app shows. Catalogue, pages and settings come from data.json
 * beside this file; accounts, SMS codes, tokens and each account's coupons, gift cards, messages, points,
 * orders, cart, favourites and addresses live in memory for one run. SMS codes it "sends" are written to
 * stdout. A request without its session cookie (beast_sid) gets one. It takes no payment (orders stay unpaid) and does no third-party sign-in.
 *
 * Start: BeastServer.start() returns the port, BeastServer.stop() ends it; main() starts it and prints the port.
 * Each area adds its calls between its "area" markers in routes() (method + path pattern with {name} segments), its
 * handlers in its own section below, and its data in data-<area>.json (merged into data.json at start).
 */
package beastserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

public final class BeastServer {

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final long DAY = 86_400_000L;
    private static BeastServer running;

    /** Starts a fresh server (new in-memory state) on 127.0.0.1 and a free port; returns the port. */
    public static synchronized int start() throws IOException {
        stop();
        running = new BeastServer();
        running.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        running.http.createContext("/", running::serve);
        running.http.start();
        return running.http.getAddress().getPort();
    }

    /** Stops the server started last, if any. */
    public static synchronized void stop() {
        if (running != null) {
            running.http.stop(0);
            running = null;
        }
    }

    /** The last SMS code the running server sent to a principal ("+86-13800000000"), as its log shows it; null if none. */
    public static synchronized String smsCode(String principal) {
        return running == null ? null : running.smsCodes.get(principal);
    }

    public static void main(String[] args) throws IOException {
        System.out.println("BeastServer listening on http://127.0.0.1:" + start() + "/");
    }

    // ---- requests, answers and the route table ----

    interface Handler {
        Object handle(Req r);
    }

    /** A page or a picture rather than an entity. */
    static final class Raw {
        final int status; final String type; final byte[] bytes;
        Raw(int status, String type, byte[] bytes) { this.status = status; this.type = type; this.bytes = bytes; }
    }

    final class Req {
        final String method, path, base, text;
        final Map<String, String> query = new HashMap<>(), vars = new HashMap<>();
        final JsonElement body;
        final Account member;
        final String rawQuery;   // as sent: a repeated key (campaignId=1&campaignId=2) keeps each value here

        Req(HttpExchange ex, String text) {
            this.text = text;
            method = ex.getRequestMethod();
            path = trim(ex.getRequestURI().getRawPath());
            String host = ex.getRequestHeaders().getFirst("Host");
            base = "http://" + (host == null ? "127.0.0.1" : host.replaceAll(":\\d+$", "")) + ":" + http.getAddress().getPort();
            String raw = ex.getRequestURI().getRawQuery();
            rawQuery = raw == null ? "" : raw;
            if (raw != null) for (String kv : raw.split("&")) {
                int i = kv.indexOf('=');
                if (i > 0) query.put(decode(kv.substring(0, i)), decode(kv.substring(i + 1)));
            }
            JsonElement b;
            try { b = text.isEmpty() ? JsonNull.INSTANCE : JsonParser.parseString(text); } catch (RuntimeException e) { b = JsonNull.INSTANCE; }
            body = b;
            String token = ex.getRequestHeaders().getFirst("Authorization");
            member = token == null ? null : tokens.get(token);
        }

        String q(String name) { return query.getOrDefault(name, ""); }

        String field(String name) {
            JsonElement v = body.isJsonObject() ? body.getAsJsonObject().get(name) : null;
            return v == null || v.isJsonNull() ? "" : v.getAsString();
        }

        /** An int query parameter; def when absent, -1 when not a number. */
        int num(String name, int def) {
            try { return query.containsKey(name) ? Integer.parseInt(q(name)) : def; } catch (NumberFormatException e) { return -1; }
        }
    }

    private static final class Route {
        final String method; final String[] parts; final Handler handler;
        Route(String method, String pattern, Handler handler) { this.method = method; this.parts = trim(pattern).split("/"); this.handler = handler; }

        boolean matches(Req r) {
            String[] segs = r.path.split("/");
            if (!method.equals(r.method) || segs.length != parts.length) return false;
            for (int i = 0; i < parts.length; i++) if (!parts[i].startsWith("{") && !parts[i].equals(segs[i])) return false;
            for (int i = 0; i < parts.length; i++) if (parts[i].startsWith("{")) r.vars.put(parts[i].substring(1, parts[i].length() - 1), decode(segs[i]));
            return true;
        }
    }

    private final List<Route> routes = new ArrayList<>();

    private void on(String method, String pattern, Handler h) {
        routes.add(new Route(method, pattern, h));
    }

    /** A handler that needs a logged-in member: without a known Authorization token it answers 401. */
    private static Handler member(Handler h) {
        return r -> r.member == null ? fail("401", "not login") : h.handle(r);
    }

    static JsonObject ok(Object data) {
        return obj("code", "200", "message", "OK", "data", data);
    }

    static JsonObject fail(String code, String message) {
        return obj("code", code, "message", message);
    }

    /** A JSON object from key, value pairs (a value is a JsonElement or anything Gson writes; null is left out). */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            if (v != null) o.add((String) kv[i], v instanceof JsonElement ? (JsonElement) v : GSON.toJsonTree(v));
        }
        return o;
    }

    private static JsonArray arr(Iterable<?> items) {
        JsonArray a = new JsonArray();
        for (Object i : items) a.add(i instanceof JsonElement ? (JsonElement) i : GSON.toJsonTree(i));
        return a;
    }

    private static String str(JsonObject o, String k) { return o.get(k).getAsString(); }

    private static int num(JsonObject o, String k) { return o.get(k).getAsInt(); }

    // ---- state ----

    static final class Account {
        String memberId, areaCode, mobile, password, nickName, birthday, title = "保密", email, social;
        long createTime;
        int points, levelPoints, notifiedLevel;
        boolean perfectClaimed;
        final List<String> roles = new ArrayList<>();
        final Set<Integer> starred = new HashSet<>();
        final Map<Integer, Integer> redeemed = new HashMap<>();
        final JsonArray coupons = new JsonArray(), giftCards = new JsonArray(), messages = new JsonArray(),
                orders = new JsonArray(), cart = new JsonArray(), favourites = new JsonArray(), addresses = new JsonArray();
    }

    private final JsonObject data = loadData();
    private HttpServer http;
    private final Map<String, Account> accounts = new HashMap<>();   // by principal "+86-13800000000"
    private final Map<String, Account> tokens = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();    // principal -> last code sent
    private final Random random = new Random();
    private int nextId = 1;

    private BeastServer() {
        routes();
    }

    private static JsonObject loadData() {
        try (InputStream in = BeastServer.class.getResourceAsStream("data.json")) {
            String text = in != null ? new String(in.readAllBytes(), StandardCharsets.UTF_8)
                    : Files.readString(Paths.get(System.getProperty("beastserver.data", "stubs/server/beastserver/data.json")));
            JsonObject all = JsonParser.parseString(text).getAsJsonObject();
            for (String area : AREAS) merge(all, area);
            return all;
        } catch (IOException e) {
            throw new IllegalStateException("data.json not found (class path beastserver/data.json or -Dbeastserver.data)", e);
        }
    }

    /** Each area's own data file, data-<area>.json beside data.json: its arrays extend data.json's, other keys join it. */
    private static final String[] AREAS = {"launch", "catalogue", "product", "cart", "orders", "login", "account", "account-screens", "social", "web", "misc"};

    private static void merge(JsonObject all, String area) throws IOException {
        String name = "data-" + area + ".json";
        try (InputStream in = BeastServer.class.getResourceAsStream(name)) {
            String text = in != null ? new String(in.readAllBytes(), StandardCharsets.UTF_8)
                    : Files.readString(Paths.get("stubs/server/beastserver", name));
            JsonObject part = JsonParser.parseString(text).getAsJsonObject();
            for (String key : part.keySet())
                if (all.has(key) && all.get(key).isJsonArray()) all.getAsJsonArray(key).addAll(part.getAsJsonArray(key));
                else all.add(key, part.get(key));
        }
    }

    private List<JsonObject> list(String name) {
        List<JsonObject> items = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray(name)) items.add(e.getAsJsonObject());
        return items;
    }

    private void serve(HttpExchange ex) throws IOException {
        Req r = new Req(ex, new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        Object answer = null;
        for (Route route : routes) if (route.matches(r)) { answer = route.handler.handle(r); break; }
        Raw raw = answer instanceof Raw ? (Raw) answer : new Raw(answer == null ? 404 : 200, "application/json; charset=utf-8",
                GSON.toJson(answer == null ? fail("404", "no such call: " + r.method + " /" + r.path) : answer)
                        .replace("{base}", r.base).getBytes(StandardCharsets.UTF_8));
        System.out.println("[beastserver] " + r.method + " /" + r.path + " -> " + raw.status);
        String cookie = ex.getRequestHeaders().getFirst("Cookie");
        if (cookie == null || !cookie.contains("beast_sid=")) ex.getResponseHeaders().add("Set-Cookie", "beast_sid=" + UUID.randomUUID() + "; Path=/");
        ex.getResponseHeaders().set("Content-Type", raw.type);
        ex.sendResponseHeaders(raw.status, raw.bytes.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(raw.bytes); }
    }

    // ---- the route table ----

    private void routes() {
        // start and the main screen
        on("GET", "app/config", this::config);
        on("GET", "app/notice/level_upgrade", member(this::levelUpgradeNotices));
        on("GET", "appadmin/store/getPopupByPlatform", r -> ok(popup()));
        // home
        on("GET", "app/index/getNewIndex", this::homePage);
        on("GET", "app/index/getPushLink", r -> ok(pushLinks(r.member)));
        on("GET", "app/index/buoy", r -> ok(data.get("buoy")));
        on("POST", "app/product/simple", r -> ok(productItems(r.body)));
        on("POST", "app/article/newProduct", this::newArrivals);
        // category
        on("GET", "app/index/classifyDataV2", r -> ok(classify()));
        on("GET", "app/search/suggest", r -> ok(hotSearch()));
        on("GET", "app/product/suggest", this::suggest);
        on("GET", "app/cart/packs/size", member(r -> ok(r.member.cart.asList().stream()
                .mapToInt(i -> i.getAsJsonObject().has("quantity") ? num(i.getAsJsonObject(), "quantity") : 1).sum())));
        // discover
        on("GET", "app/funny", this::funny);
        on("GET", "app/funny/shareOrderImages", r -> ok(shareOrderImages()));
        on("GET", "app/funny/list", this::feed);
        // login
        on("GET", "app/op", r -> ok(obj("activityDesc", str(data, "loginCampaign").replace("{amount}", "" + welcomeAmount()))));
        on("POST", "app/sms", this::sendSms);
        on("POST", "app/register", this::register);
        on("POST", "app/authentication", this::login);
        // account tab
        on("GET", "app/config/memberCenterV2", this::memberCenter);
        on("GET", "app/member", member(r -> ok(memberJson(r.member))));
        on("GET", "app/member/level", member(r -> ok(levelInfo(r.member))));
        on("PUT", "app/member/addPoint", member(this::addPoint));
        on("GET", "app/benefit/my", member(this::myBenefits));
        on("GET", "app/benefit", this::benefitDetail);
        on("PUT", "app/benefit/redeem", member(this::redeemBenefit));
        on("GET", "app/order", member(this::orders));
        on("GET", "app/order/dispatch/count", member(r -> ok(count(r.member.orders, o -> "DELIVERING".equals(stateOf(o))))));
        on("GET", "app/message/size", member(r -> ok(count(r.member.messages, m -> !m.get("read").getAsBoolean()))));
        on("GET", "app/discover/permission", member(r -> ok(r.member.roles)));
        on("POST", "app/coupon/size", member(r -> ok(couponCounts(r.member))));
        on("GET", "app/giftCard/{usable}/size", member(this::giftCardCount));
        // area launch: main screen's launch extras, push (issue 13)
        on("GET", "video/{name}", this::video);
        // end area launch

        // area catalogue: home, category, store tabs, search, lists, filters, brands (issue 14)
        // end area catalogue

        // area product: product detail and its sheets (issue 15)
        // end area product

        // area cart: cart, order confirmation, payment (issue 16)
        on("POST", "app/cart/packs", member(this::cartAdd));
        on("PUT", "app/cart/packs/{packId}", member(this::cartChange));
        on("POST", "app/order/preview", member(this::orderPreview));
        on("POST", "app/order", member(this::orderCreate));
        on("POST", "app/payment", member(this::payment));
        on("GET", "app/payment/{orderCode}/finished", member(this::paymentFinished));
        on("GET", "app/growth/orderAction", member(this::orderAction));
        on("GET", "h5/cart", this::cartPage);
        on("GET", "h5/order", this::confirmPage);
        on("GET", "h5/order-action", this::orderActionPage);
        // end area cart

        // area orders: orders after purchase (issue 17)
        on("GET", "app/order/{code}", member(r -> order(r) == null ? fail("404", "订单不存在") : ok(order(r))));
        on("DELETE", "app/order/{code}", member(this::deleteOrder));
        on("POST", "app/order/{code}/cancelOrder", member(this::cancelOrder));
        on("GET", "app/logistics/logisticsByPackageId/{code}", member(this::logistics));
        on("GET", "app/growth/orderRedEnvelope", member(this::orderShare));
        on("GET", "app/voiceCard/getUrl", member(this::voiceCardUrl));
        on("POST", "app/idcard/image", member(this::idCardImage));
        on("POST", "app/idcard/createIdcardInfo", member(this::idCard));
        on("POST", "app/idcard/updateImage", member(this::idCard));
        on("POST", "app/cart/{packId}/customCard", member(this::saveCustomCard));
        on("GET", "app/shareOrder/{code}", member(this::reviewsOfOrder));
        on("GET", "app/shareOrder/evaluate/{code}", member(r -> review(r.member, r.vars.get("code")) == null ? fail("404", "评价不存在")
                : ok(reviewJson(r.member, review(r.member, r.vars.get("code"))))));
        on("POST", "app/shareOrder/evaluate/{code}", member(this::postReview));
        on("POST", "app/media/save", member(r -> r.body.isJsonObject() ? saveMedia(r.body.getAsJsonObject()) : fail("400", "no media")));
        on("POST", "app/media/save/batch", member(this::saveMediaList));
        // end area orders

        // area login: login and registration screens (issue 12)
        for (JsonObject a : list("loginAccounts")) newAccount(str(a, "principal"), str(a, "password")).email = str(a, "email");
        on("GET", "app/captcha", this::captchaImage);
        on("POST", "app/key/modification", this::resetPassword);
        on("PUT", "app/member/checkVerifiedMobile", member(this::checkVerifiedMobile));
        on("PUT", "app/member/verifiedMobile", member(this::verifyMobile));
        on("POST", "app/member/merge", member(this::mergeAccount));
        // end area login

        // area account: account tab, QR code, privileges, settings, upgrade (issue 18)
        // end area account

        // area account-screens: account screens (issue 19)
        on("PUT", "app/member/profile", member(this::screensProfile));
        on("POST", "app/member/associate", member(this::associateEmail));
        on("GET", "app/address", member(r -> ok(r.member.addresses)));
        on("POST", "app/address", member(r -> saveAddress(r, null)));
        on("PUT", "app/address/{id}", member(r -> saveAddress(r, r.vars.get("id"))));
        on("DELETE", "app/address/{id}", member(this::deleteAddress));
        on("POST", "app/coupon", member(this::couponList));
        on("POST", "app/coupon/codeExchange", member(this::exchangeCode));
        on("GET", "app/giftCard/record", member(this::giftCardRecords));
        on("GET", "app/giftCard/{usable}", member(this::giftCardList));
        on("PUT", "app/giftCard/activate", member(this::activateGiftCard));
        on("GET", "app/favorite/PRODUCT", member(this::favouriteProducts));
        on("DELETE", "app/favorite/PRODUCT", member(this::unfavourProducts));
        on("GET", "app/message", member(this::messageList));
        on("POST", "app/message/read", member(this::readMessages));
        on("DELETE", "app/message/{id}", member(this::deleteMessage));
        on("GET", "app/score/history", member(this::pointHistory));
        on("GET", "app/idcard/idCardInfosByMemberCode", member(r -> ok(certificationsOf(r.member))));
        on("GET", "app/idcard/approve/{id}", member(this::approveCertification));
        on("DELETE", "app/idcard/{id}", member(this::deleteCertification));
        on("GET", "h5/article", this::articlePage);
        on("GET", "app/funny/my/published", member(r -> myPosts(r, p -> r.member.memberId.equals(p.has("memberId") ? str(p, "memberId") : null))));
        on("GET", "app/funny/my/stared", member(r -> myPosts(r, p -> r.member.starred.contains(num(p, "id")))));
        on("GET", "app/funny/my/topics", member(this::myTopics));
        // end area account-screens

        // area social: social (issue 20)
        // end area social

        // area web: web containers, JS bridge, voice card (issue 21)
        // end area web

        // area misc: scan, video, upload, share, deep links, tracking, developer screen (issue 22)
        on("POST", "app/frontLog/log", this::frontLog);
        // end area misc

        // the tracker's batched events (multipart parts named "d")
        on("POST", "_track/app", this::track);
        // H5 pages and pictures
        on("GET", "h5/{page}", this::page);
        on("GET", "img/{name}", this::picture);
        // HTTP-DNS (the app's DPLUS_HOST setting points here): the addresses of ?dn=, ";"-separated, as plain text
        on("GET", "d", this::lookup);
    }

    private Object lookup(Req r) {
        StringBuilder ips = new StringBuilder();
        try {
            for (InetAddress a : InetAddress.getAllByName(r.q("dn"))) ips.append(ips.length() == 0 ? "" : ";").append(a.getHostAddress());
        } catch (IOException e) {
            // an unknown name has no record: an empty answer
        }
        return new Raw(200, "text/plain; charset=utf-8", ips.toString().getBytes(StandardCharsets.UTF_8));
    }

    // ---- start: configuration, notices, pop-up ----

    /** SystemConfigBean; no indexUrl, so the home tab shows its native modules rather than an H5 page. */
    private Object config(Req r) {
        JsonObject c = data.getAsJsonObject("config").deepCopy();
        JsonArray domains = arr(List.of(r.base.substring("http://".length()).replaceAll(":\\d+$", "")));
        c.add("webviewDomainWhitelist", domains);
        c.add("webviewVerifiedDomains", domains);
        c.add("webviewCacheDomains", domains);
        c.addProperty("ssl", false);
        c.addProperty("beastId", r.member == null ? "" : r.member.memberId);
        JsonArray ads = new JsonArray();
        if (r.member != null) for (JsonObject e : list("memberBootAds")) ads.add(timed(e));   // members' own ads come first
        for (JsonElement e : c.getAsJsonArray("bootAd")) ads.add(timed(e.getAsJsonObject()));
        c.add("bootAd", ads);
        return ok(c);
    }

    /** A copy of an item with sinceDays/untilDays turned into since/until in ms. */
    private static JsonObject timed(JsonObject o) {
        JsonObject t = o.deepCopy();
        long now = System.currentTimeMillis();
        t.addProperty("since", now + t.remove("sinceDays").getAsLong() * DAY);
        t.addProperty("until", now + t.remove("untilDays").getAsLong() * DAY);
        return t;
    }

    /** Each level reached since the last answer, once, the highest first (the app shows the first). */
    private Object levelUpgradeNotices(Req r) {
        Account a = r.member;
        int level = levelOf(a);
        JsonArray notices = new JsonArray();
        List<JsonObject> levels = list("levels");
        levels.sort(Comparator.comparingInt((JsonObject l) -> num(l, "level")).reversed());
        for (JsonObject l : levels) {
            int n = num(l, "level");
            if (n <= a.notifiedLevel || n > level) continue;
            JsonArray perks = new JsonArray();
            for (JsonObject b : benefitsUpTo(n)) perks.add(obj("icon", b.get("icon"), "name", b.get("name")));
            notices.add(obj("level", n, "levelIcon", l.get("icon"), "title", "恭喜成为" + str(l, "name"),
                    "desc", "累计成长值达到 " + num(l, "minPoint"), "vipBenefits", perks));
        }
        a.notifiedLevel = level;
        return ok(obj("notices", notices));
    }

    private JsonElement popup() {
        JsonObject p = timed(data.getAsJsonObject("popup"));
        long now = System.currentTimeMillis();
        if (p.get("since").getAsLong() > now || p.get("until").getAsLong() <= now) return JsonNull.INSTANCE;
        return obj("id", p.get("id"), "sequence", p.get("sequence"), "showWay", p.get("showWay"),
                "openImageInfoObj", obj("image", p.get("image"), "links", obj("app", p.get("link"))));
    }

    // ---- home ----

    private Object homePage(Req r) {
        JsonArray modules = new JsonArray();
        for (JsonObject m : list("homeModules")) {
            JsonObject copy = m.deepCopy(), md = copy.getAsJsonObject("data");
            for (String key : new String[]{"ids", "codes"}) if (md.has(key)) {     // only products the catalogue holds
                List<String> kept = new ArrayList<>();
                for (JsonElement id : md.getAsJsonArray(key)) if (product(id.getAsString()) != null) kept.add(id.getAsString());
                md.add(key, arr(kept));
            }
            modules.add(copy);
        }
        String tag = r.member == null || r.member.orders.size() == 0 ? "NEW" : "OLD";
        return ok(obj("memberTags", arr(List.of(tag)), "modules", modules));
    }

    private JsonArray pushLinks(Account a) {
        JsonArray links = new JsonArray();
        if (a != null) for (JsonElement m : a.messages) if (m.getAsJsonObject().has("link")) links.add(m.getAsJsonObject().get("link"));
        return links;
    }

    private JsonObject product(String id) {
        for (JsonObject p : list("products")) if (str(p, "id").equals(id)) return p;
        return null;
    }

    private JsonObject byId(String name, int id) {
        for (JsonObject o : list(name)) if (num(o, "id") == id) return o;
        return null;
    }

    /** MainIndexNewProductBean.ProductItem of a product: its cheapest variant's prices; sold out without stock. */
    private JsonObject productItem(JsonObject p) {
        JsonObject cheapest = null;
        int stock = 0;
        for (JsonElement e : p.getAsJsonArray("variants")) {
            JsonObject v = e.getAsJsonObject();
            stock += num(v, "stock");
            if (cheapest == null || v.get("price").getAsFloat() < cheapest.get("price").getAsFloat()) cheapest = v;
        }
        JsonObject brand = byId("brands", num(p, "brandId"));
        return obj("id", p.get("id"), "name", p.get("name"), "summary", p.get("summary"), "featureImage", p.get("image"),
                "price", cheapest.get("price"), "rawPrice", cheapest.get("rawPrice"), "soldOut", stock == 0,
                "brand", obj("id", brand.get("id"), "name", brand.get("name")), "labels", p.get("labels"));
    }

    private JsonArray productItems(JsonElement ids) {
        JsonArray items = new JsonArray();
        if (ids.isJsonArray()) for (JsonElement id : ids.getAsJsonArray()) {
            JsonObject p = product(id.getAsString());
            if (p != null) items.add(productItem(p));
        }
        return items;
    }

    private Object newArrivals(Req r) {
        JsonArray items = productItems(r.body);
        long fresh = list("products").stream().filter(p -> p.get("isNew").getAsBoolean()).count();
        return ok(obj("products", items, "showMore", fresh > items.size()));
    }

    /** Products to suggest (SortProductBean.Item), those in the member's cart left out: in stock first, then new ones; one page. */
    private Object suggest(Req r) {
        int offset = r.num("offset", 0), limit = r.num("limit", 20);
        if (offset < 0 || limit < 0) return fail("400", "bad paging");
        Set<String> inCart = new HashSet<>();
        if (r.member != null) for (JsonElement i : r.member.cart) inCart.add(str(i.getAsJsonObject(), "productId"));
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject p : list("products")) if (!inCart.contains(str(p, "id"))) {
            JsonObject item = productItem(p);
            item.add("images", arr(List.of(p.get("image"))));
            item.addProperty("variant", p.getAsJsonArray("variants").size() > 1);
            JsonArray labels = new JsonArray();
            for (JsonElement l : p.getAsJsonArray("labels")) labels.add(obj("type", l, "valid", true));
            item.add("labels", labels);
            items.add(item);
        }
        items.sort(Comparator.comparing((JsonObject i) -> i.get("soldOut").getAsBoolean())
                .thenComparing(i -> !product(str(i, "id")).get("isNew").getAsBoolean()));
        return ok(arr(items.subList(Math.min(offset, items.size()), Math.min(offset + limit, items.size()))));
    }

    // ---- category ----

    private static JsonObject link(String type, Object value) {
        return obj("type", type, "value", String.valueOf(value));
    }

    /** Recommended groups first, then every group with its children; a child without products hides its image. */
    private JsonObject classify() {
        JsonArray recommends = new JsonArray(), modules = new JsonArray();
        for (JsonObject c : list("categories")) {
            if (c.get("recommend").getAsBoolean())
                recommends.add(obj("title", obj("type", "TEXT", "value", c.get("name")), "link", link("category", num(c, "id")),
                        "targetTitle", c.get("name"), "icon", image(str(c, "image"))));
            JsonArray subs = new JsonArray();
            for (JsonElement ch : c.getAsJsonArray("children")) {
                JsonObject sub = categoryEntry(ch.getAsJsonObject());
                int id = num(ch.getAsJsonObject(), "id");
                sub.addProperty("hideImage", list("products").stream().noneMatch(p -> num(p, "categoryId") == id));
                subs.add(sub);
            }
            JsonObject group = categoryEntry(c);
            group.add("subCategory", subs);
            modules.add(obj("type", "category2", "data", group));
        }
        return obj("recommends", recommends, "modules", modules);
    }

    private JsonObject categoryEntry(JsonObject c) {
        return obj("title", c.get("name"), "targetTitle", c.get("name"), "link", link("category", num(c, "id")), "image", image(str(c, "image")));
    }

    private JsonObject hotSearch() {
        JsonArray keys = new JsonArray();
        for (JsonElement k : data.getAsJsonArray("hotKeywords")) keys.add(obj("name", k, "type", "KEYWORD", "highlight", keys.size() == 0));
        return obj("hotKeys", keys, "defaultKeyword", keys.size() > 0 ? keys.get(0) : null);
    }

    /** {src,width,height} of a picture URL whose name ends in -WxH.png. */
    private static JsonObject image(String src) {
        Matcher m = Pattern.compile("-(\\d+)x(\\d+)\\.png$").matcher(src);
        boolean sized = m.find();
        return obj("src", src, "width", sized ? Integer.parseInt(m.group(1)) : 100, "height", sized ? Integer.parseInt(m.group(2)) : 100);
    }

    // ---- discover ----

    private Object funny(Req r) {
        JsonArray topics = new JsonArray();
        for (JsonObject t : list("topics")) {
            JsonObject topic = t.deepCopy();
            int id = num(t, "id");
            topic.addProperty("postCount", newestFirst("posts").stream().filter(p -> num(p, "topicId") == id).count()
                    + newestFirst("shareOrders").stream().filter(s -> num(s, "topicId") == id).count());
            topics.add(topic);
        }
        return ok(obj("funnyId", 1, "config", obj("banners", data.get("funnyBanners")), "hotTopics", topics,
                "shareOrderImages", shareOrderImages()));
    }

    private JsonArray shareOrderImages() {
        JsonArray images = new JsonArray();
        for (JsonObject s : newestFirst("shareOrders")) images.addAll(s.getAsJsonArray("images"));
        return images;
    }

    private List<JsonObject> newestFirst(String name) {
        List<JsonObject> items = list(name);
        items.sort(Comparator.comparingInt(o -> num(o, "daysAgo")));
        return items;
    }

    /** One page of the discover feed: posts and share orders from their offsets, newest first, at most limit. */
    private Object feed(Req r) {
        int offPost = r.num("offsetPost", 0), offShare = r.num("offsetShareOrder", 0), limit = r.num("limit", 20);
        if (offPost < 0 || offShare < 0 || limit < 0) return fail("400", "bad paging");
        List<JsonObject> posts = newestFirst("posts"), shares = newestFirst("shareOrders");
        posts = posts.subList(Math.min(offPost, posts.size()), posts.size());
        shares = shares.subList(Math.min(offShare, shares.size()), shares.size());
        JsonArray page = new JsonArray();
        int i = 0, j = 0;
        while (page.size() < limit && (i < posts.size() || j < shares.size())) {
            if (j >= shares.size() || (i < posts.size() && num(posts.get(i), "daysAgo") <= num(shares.get(j), "daysAgo")))
                page.add(obj("type", "FunnyPost", "funnyPost", funnyPost(posts.get(i++), r.member)));
            else page.add(obj("type", "ShareOrder", "shareOrder", shareOrder(shares.get(j++))));
        }
        return ok(page);
    }

    private JsonArray images(JsonObject o) {
        JsonArray list = new JsonArray();
        for (JsonElement src : o.getAsJsonArray("images")) list.add(image(src.getAsString()));
        return list;
    }

    private JsonObject funnyPost(JsonObject p, Account viewer) {
        boolean starred = viewer != null && viewer.starred.contains(num(p, "id"));
        JsonObject topic = byId("topics", num(p, "topicId"));
        return obj("id", p.get("id"), "title", p.get("title"), "content", p.get("content"),
                "author", obj("nickName", p.get("author"), "avatar", "{base}/img/avatar-" + num(p, "id") + "-80x80.png"),
                "createTime", System.currentTimeMillis() - p.get("daysAgo").getAsLong() * DAY, "editable", false,
                "topic", obj("id", topic.get("id"), "title", topic.get("title")), "media", obj("type", "IMAGE", "images", images(p)),
                "star", obj("hasStar", starred, "count", num(p, "stars") + (starred ? 1 : 0)), "postStars", new JsonArray());
    }

    private JsonObject shareOrder(JsonObject s) {
        JsonObject p = product(str(s, "productId")), variant = null;
        for (JsonElement v : p.getAsJsonArray("variants")) if (v.getAsJsonObject().get("id").equals(s.get("variantId"))) variant = v.getAsJsonObject();
        return obj("code", s.get("code"), "spvId", variant.get("id"), "spvName", variant.get("name"), "productCode", p.get("id"),
                "price", variant.get("price"), "image", p.get("image"), "content", s.get("content"),
                "evaluator", obj("nickName", s.get("author"), "avatarUrl", "{base}/img/avatar-" + str(s, "code") + "-80x80.png",
                        "anonymous", "false"),
                "star", obj("code", s.get("code"), "count", s.get("stars"), "hasStar", false),
                "annex", obj("type", "IMAGE", "images", images(s)));
    }

    // ---- login ----

    private static final Pattern PRINCIPAL = Pattern.compile("(\\+\\d+)-(\\d{5,15})");

    private int welcomeAmount() {
        return list("welcomeCoupons").stream().mapToInt(c -> num(c, "amount")).sum();
    }

    private Object sendSms(Req r) {
        String phone = r.field("phone");
        if (!PRINCIPAL.matcher(phone).matches()) return fail("400", "手机号格式不正确");
        if (r.field("type").equals("RETRIEVE_PASSWORD") && !accounts.containsKey(phone)) return fail("404", "该手机号未注册");
        String code = String.format("%06d", random.nextInt(1_000_000));
        smsCodes.put(phone, code);
        System.out.println("[beastserver] SMS to " + phone + " (" + r.field("type") + "): code " + code);
        return ok("sent");
    }

    /** True when code is the last one sent to this phone; a code is good once. */
    private boolean codeMatches(String principal, String code) {
        return !code.isEmpty() && code.equals(smsCodes.get(principal)) && smsCodes.remove(principal) != null;
    }

    private Account newAccount(String principal, String password) {
        Matcher m = PRINCIPAL.matcher(principal);
        m.matches();
        Account a = new Account();
        a.memberId = "M" + (1000 + nextId++);
        a.areaCode = m.group(1);
        a.mobile = m.group(2);
        a.password = password;
        a.nickName = "用户" + a.mobile.substring(a.mobile.length() - 4);
        a.createTime = System.currentTimeMillis();
        for (JsonObject c : list("welcomeCoupons")) a.coupons.add(coupon(c));
        for (JsonObject o : list("welcomeOrders")) a.orders.add(welcomeOrder(o, a));
        for (JsonObject msg : list("welcomeMessages")) {
            JsonObject copy = msg.deepCopy();
            copy.addProperty("id", a.messages.size() + 1);
            copy.addProperty("read", false);
            copy.addProperty("createTime", a.createTime);
            a.messages.add(copy);
        }
        seedAccountScreens(a);
        accounts.put(principal, a);
        return a;
    }

    private JsonObject coupon(JsonObject kind) {
        long now = System.currentTimeMillis();
        JsonObject c = kind.deepCopy();
        c.addProperty("id", "C" + (1000 + nextId++));
        c.addProperty("since", now);
        c.addProperty("until", now + c.remove("days").getAsLong() * DAY);
        c.addProperty("used", false);
        return c;
    }

    /** Registers a phone with a password; the query's captcha is the SMS code sent to that phone. */
    private Object register(Req r) {
        String principal = r.field("principal"), password = r.field("credential");
        if (!PRINCIPAL.matcher(principal).matches() || password.isEmpty()) return fail("400", "手机号或密码为空");
        if (accounts.containsKey(principal)) return fail("400", "该手机号已注册");
        if (!codeMatches(principal, r.q("captcha"))) return fail("400", "验证码错误");
        return ok(session(newAccount(principal, password), "LOGIN_TYPE_TYPE_MOBILE", true));
    }

    /** authType SMS_LOGIN: the code sent to the phone (an unknown phone is registered); mobile/email: the password; CAPTCHA_VERIFY: find password. */
    private Object login(Req r) {
        String principal = r.field("principal"), credential = r.field("credential"), type = r.field("authType");
        if (type.equals("CAPTCHA_VERIFY")) return captchaVerify(r);
        if (type.equals("MOBILE_VERIFY")) return verifyOwnMobile(r);   // phone change, step 1 (account screens)
        Account a = type.equals("LOGIN_TYPE_TYPE_EMAIL") ? byEmail(principal) : accounts.get(principal);
        if (type.equals("SMS_LOGIN")) {
            if (!PRINCIPAL.matcher(principal).matches() || !codeMatches(principal, credential)) return fail("400", "验证码错误");
            return ok(a == null ? session(newAccount(principal, null), type, true) : session(a, type, false));
        }
        if (type.equals("LOGIN_TYPE_TYPE_MOBILE") || type.equals("LOGIN_TYPE_TYPE_EMAIL")) {
            if (a == null || a.password == null || !a.password.equals(credential)) return fail("400", "账号或密码错误");
            return ok(session(a, type, false));
        }
        return fail("400", "暂不支持该登录方式");
    }

    /** MemberBean: its id is the token the app sends back as Authorization. */
    private JsonObject session(Account a, String type, boolean enrolled) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, a);
        JsonObject m = memberJson(a);
        m.addProperty("enroll", enrolled);
        return obj("id", token, "valid", true, "authSuccess", true, "authType", type, "verifiedMobile", true, "member", m);
    }

    // ---- account ----

    private int levelOf(Account a) {
        int level = 0;
        for (JsonObject l : list("levels")) if (a.levelPoints >= num(l, "minPoint")) level = num(l, "level");
        return level;
    }

    private JsonObject level(int n) {
        for (JsonObject l : list("levels")) if (num(l, "level") == n) return l;
        return null;
    }

    private JsonObject memberJson(Account a) {
        JsonObject l = level(levelOf(a));
        return obj("id", a.memberId, "createTime", a.createTime,
                "level", obj("id", l.get("level"), "name", l.get("name"), "levelAvatarUrl", l.get("icon")),
                "mobile", a.mobile, "mobileAreaCode", a.areaCode, "point", String.valueOf(a.points), "duePoint", "0", "enroll", false,
                "loginMethods", loginMethods(a),
                "profile", obj("nickName", a.nickName, "birthday", a.birthday, "birthdayEditable", a.birthday == null,
                        "title", obj("id", 0, "name", a.title)));
    }

    /** The profile bonus: PRE until the birthday is set, VALID then, USED once claimed. */
    private String perfectState(Account a) {
        return a.perfectClaimed ? "USED" : a.birthday == null ? "PRE" : "VALID";
    }

    private JsonObject levelInfo(Account a) {
        JsonArray levels = new JsonArray();
        for (JsonObject l : list("levels")) levels.add(obj("level", l.get("level"), "minPoint", l.get("minPoint"), "name", l.get("name")));
        return obj("anniversary", a.createTime + 365 * DAY, "level", levelOf(a), "levelPoints", a.levelPoints, "points", a.points,
                "perfectPoint", obj("points", data.getAsJsonObject("pointEvents").get("PERFECT"), "state", perfectState(a)), "levels", levels);
    }

    private Object addPoint(Req r) {
        Account a = r.member;
        String event = r.q("event");
        JsonElement points = data.getAsJsonObject("pointEvents").get(event);
        if (points == null) return fail("400", "未知的积分事件: " + event);
        if (event.equals("PERFECT")) {
            if (!perfectState(a).equals("VALID")) return fail("400", a.perfectClaimed ? "已领取过" : "请先完善资料");
            a.perfectClaimed = true;
        }
        a.points += points.getAsInt();
        a.levelPoints += points.getAsInt();
        return ok(a.points);
    }

    /** The data's tabs and shapes (with this member's point and coupon counts) and the brands. */
    private Object memberCenter(Req r) {
        JsonObject d = data.getAsJsonObject("memberCenter").deepCopy();
        JsonArray brands = new JsonArray();
        for (JsonObject b : list("brands"))
            brands.add(obj("title", b.get("name"), "image", image(str(b, "image")), "link", link("brand", num(b, "id")), "login", false));
        d.add("brands", brands);
        for (JsonElement e : d.getAsJsonArray("shapes")) {
            JsonObject s = e.getAsJsonObject();
            s.addProperty("text", r.member == null ? "--" : str(s, "key").equals("point") ? String.valueOf(r.member.points)
                    : String.valueOf(num(couponCounts(r.member), "usableCount")));
        }
        return ok(d);
    }

    private List<JsonObject> benefitsUpTo(int level) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject b : list("benefits")) if (num(b, "minLevel") <= level) found.add(b);
        return found;
    }

    /** The fields BenefitDetailBean and MyBenefitBean share, for this member (or a guest). */
    private JsonObject benefitJson(JsonObject b, Account a) {
        int total = num(b, "quota"), left = a == null ? 0 : Math.max(total - a.redeemed.getOrDefault(num(b, "id"), 0), 0);
        boolean allowed = a != null && levelOf(a) >= num(b, "minLevel");
        String state = !allowed ? "PRE" : left > 0 ? "VALID" : "USED";
        String desc = !allowed ? str(level(num(b, "minLevel")), "name") + "可享" : left > 0 ? "可领取" : "已领完";
        return obj("id", b.get("id"), "name", b.get("name"), "icon", b.get("icon"), "detailIcon", b.get("icon"),
                "briefDesc", b.get("briefDesc"), "link", "beastapp://benefit?id=" + num(b, "id"), "redeemable", allowed && left > 0,
                "quota", obj("total", total, "left", left, "desc", "剩余 " + left + "/" + total + " 次"),
                "state", obj("type", state, "desc", desc));
    }

    private Object myBenefits(Req r) {
        JsonArray mine = new JsonArray(), reminders = new JsonArray(), all = new JsonArray();
        for (JsonObject b : benefitsUpTo(levelOf(r.member))) {
            JsonObject d = benefitJson(b, r.member);
            mine.add(d);
            if (d.get("redeemable").getAsBoolean())
                reminders.add(obj("name", b.get("name"), "nameTip", "待领取", "btnText", "领取", "type", "VIP_BENEFIT",
                        "benefitId", b.get("id"), "tipIcon", b.get("icon")));
        }
        for (JsonObject b : list("benefits")) all.add(obj("id", b.get("id"), "name", b.get("name"), "icon", b.get("icon")));
        return ok(obj("benefits", mine, "reminders", reminders, "vipBenefits", all));
    }

    private Object benefitDetail(Req r) {
        JsonObject b = byId("benefits", r.num("id", -1));
        if (b == null) return fail("404", "权益不存在");
        JsonObject d = benefitJson(b, r.member);
        d.add("detailDesc", b.get("detail"));
        return ok(d);
    }

    /** Redeems one use of a benefit: grants its coupon or points and says so. */
    private Object redeemBenefit(Req r) {
        JsonObject b = byId("benefits", r.num("id", -1));
        if (b == null) return fail("404", "权益不存在");
        Account a = r.member;
        if (!benefitJson(b, a).get("redeemable").getAsBoolean()) return fail("400", "当前不可领取");
        a.redeemed.merge(num(b, "id"), 1, Integer::sum);
        String text, linkType;
        if (b.has("grantCoupon")) {
            JsonObject c = coupon(b.getAsJsonObject("grantCoupon"));
            a.coupons.add(c);
            text = str(c, "name") + " 已放入账户";
            linkType = "COUPON";
        } else {
            a.points += num(b, "grantPoints");
            text = num(b, "grantPoints") + " 积分已到账";
            linkType = "POINT";
        }
        return ok(obj("title", str(b, "name") + " 领取成功", "icon", b.get("icon"),
                "items", arr(List.of(obj("linkType", linkType, "contents", arr(List.of(text)))))));
    }

    private static String stateOf(JsonObject order) {
        return order.has("state") ? str(order.getAsJsonObject("state"), "type") : "";
    }

    private static int count(JsonArray items, Predicate<JsonObject> test) {
        int n = 0;
        for (JsonElement e : items) if (test.test(e.getAsJsonObject())) n++;
        return n;
    }

    /** The member's orders of one state (all when state is empty or ALL), newest first, one page. */
    private Object orders(Req r) {
        int offset = r.num("offset", 0), limit = r.num("limit", 10);
        if (offset < 0 || limit < 0) return fail("400", "bad paging");
        String state = r.q("state");
        List<JsonObject> hits = new ArrayList<>();
        for (JsonElement e : r.member.orders) {
            JsonObject o = payable(e.getAsJsonObject());
            if (state.isEmpty() || state.equals("ALL") || state.equals(stateOf(o))) hits.add(o);
        }
        hits.sort(Comparator.comparingLong((JsonObject o) -> o.get("createTime").getAsLong()).reversed());
        return ok(obj("total", hits.size(), "items", arr(hits.subList(Math.min(offset, hits.size()), Math.min(offset + limit, hits.size())))));
    }

    private JsonObject couponCounts(Account a) {
        long now = System.currentTimeMillis();
        return obj("usableCount", count(a.coupons, c -> !c.get("used").getAsBoolean() && c.get("until").getAsLong() > now),
                "expiredCount", count(a.coupons, c -> !c.get("used").getAsBoolean() && c.get("until").getAsLong() <= now),
                "usedCount", count(a.coupons, c -> c.get("used").getAsBoolean()));
    }

    private Object giftCardCount(Req r) {
        String which = r.vars.get("usable");
        if (!which.equals("usable") && !which.equals("unusable")) return fail("400", "unknown gift card type: " + which);
        long now = System.currentTimeMillis();
        Predicate<JsonObject> usable = c -> c.get("balance").getAsDouble() > 0 && c.get("until").getAsLong() > now;
        return ok(count(r.member.giftCards, which.equals("usable") ? usable : usable.negate()));
    }

    private final List<JsonObject> events = new ArrayList<>();

    /** The tracker's events the running server received, decoded, oldest first (as its log shows them). */
    public static synchronized List<JsonObject> trackedEvents() {
        return running == null ? List.of() : new ArrayList<>(running.events);
    }

    /** Each multipart part named "d" is one event, Base64 of its JSON: decoded, logged and kept. */
    private Object track(Req r) {
        Matcher part = Pattern.compile("name=\"d\"\\r?\\n(?:[^\\r\\n]+\\r?\\n)*\\r?\\n([A-Za-z0-9+/=\\r\\n]+?)\\r?\\n--").matcher(r.text);
        int n = 0;
        while (part.find()) {
            JsonObject e = JsonParser.parseString(new String(java.util.Base64.getMimeDecoder().decode(part.group(1)), StandardCharsets.UTF_8)).getAsJsonObject();
            System.out.println("[beastserver] tracked " + e);
            synchronized (BeastServer.class) { events.add(e); }
            n++;
        }
        return new Raw(200, "text/plain; charset=utf-8", ("received " + n + " events, " + events.size() + " in all").getBytes(StandardCharsets.UTF_8));
    }

    // ---- area launch: main screen's launch extras, push (issue 13) ----

    /** Level points a member earned outside the app (a purchase in a store): the running server's account of that phone. */
    public static synchronized void addLevelPoints(String principal, int points) {
        Account a = running.accounts.get(principal);
        a.levelPoints += points;
        a.points += points;
    }

    /** A small MP4 of the size in its name (-WxH.mp4, rounded down to 16; else 64x64): one H.264 picture in one colour, 3 s long. */
    private Object video(Req r) {
        Matcher m = Pattern.compile("(?:-(\\d+)x(\\d+))?\\.mp4$").matcher(r.vars.get("name"));
        if (!m.find()) return new Raw(404, "text/plain", "no such video".getBytes(StandardCharsets.UTF_8));
        int w = m.group(1) == null ? 64 : Math.max(16, Math.min(Integer.parseInt(m.group(1)), 320) / 16 * 16);
        int h = m.group(2) == null ? 64 : Math.max(16, Math.min(Integer.parseInt(m.group(2)), 320) / 16 * 16);
        int y = 64 + (r.vars.get("name").hashCode() & 0x7f);
        return new Raw(200, "video/mp4", mp4(w, h, y));
    }

    /** Bits of an H.264 RBSP, most significant first. */
    private static final class Bits {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        int cur, n;
        Bits u(int bits, int v) { for (int i = bits - 1; i >= 0; i--) { cur = cur << 1 | (v >> i & 1); if (++n == 8) { out.write(cur); cur = n = 0; } } return this; }
        Bits ue(int v) { int len = 32 - Integer.numberOfLeadingZeros(v + 1); return u(len - 1, 0).u(len, v + 1); }
        Bits align() { while (n != 0) u(1, 0); return this; }
        /** The NAL unit: header byte, then the RBSP with its stop bit and emulation-prevention bytes. */
        byte[] nal(int header) {
            u(1, 1).align();
            ByteArrayOutputStream o = new ByteArrayOutputStream();
            o.write(header);
            int zeros = 0;
            for (byte b : out.toByteArray()) {
                if (zeros >= 2 && (b & 0xff) <= 3) { o.write(3); zeros = 0; }
                o.write(b);
                zeros = b == 0 ? zeros + 1 : 0;
            }
            return o.toByteArray();
        }
    }

    /** Baseline H.264 (SPS, PPS, one IDR slice of I_PCM macroblocks) in an ISO MP4 file. */
    private static byte[] mp4(int w, int h, int luma) {
        byte[] sps = new Bits().u(8, 66).u(8, 0xc0).u(8, 30).ue(0).ue(0).ue(2).ue(1).u(1, 0)
                .ue(w / 16 - 1).ue(h / 16 - 1).u(1, 1).u(1, 1).u(1, 0).u(1, 0).nal(0x67);
        byte[] pps = new Bits().ue(0).ue(0).u(1, 0).u(1, 0).ue(0).ue(0).ue(0).u(1, 0).u(2, 0).ue(0).ue(0).ue(0)
                .u(1, 0).u(1, 0).u(1, 0).nal(0x68);
        Bits slice = new Bits().ue(0).ue(7).ue(0).u(4, 0).ue(0).u(1, 0).u(1, 0).ue(0);
        for (int mb = 0; mb < w * h / 256; mb++) {
            slice.ue(25).align();                                       // I_PCM: the samples as they are
            for (int i = 0; i < 384; i++) slice.u(8, i < 256 ? luma : 0x80 + (i < 320 ? 0x20 : -0x20));
        }
        byte[] idr = slice.nal(0x65);
        int duration = 3000;
        byte[] ftyp = box("ftyp", "isom".getBytes(), i32(512), "isomiso2avc1mp41".getBytes());
        byte[] mdat = box("mdat", i32(idr.length), idr);
        byte[] matrix = cat(i32(0x10000), i32(0), i32(0), i32(0), i32(0x10000), i32(0), i32(0), i32(0), i32(0x40000000));
        byte[] avcc = box("avcC", new byte[]{1, 66, (byte) 0xc0, 30, (byte) 0xff, (byte) 0xe1}, i16(sps.length), sps, new byte[]{1}, i16(pps.length), pps);
        byte[] avc1 = box("avc1", new byte[6], i16(1), new byte[16], i16(w), i16(h), i32(0x480000), i32(0x480000), i32(0), i16(1),
                new byte[32], i16(0x18), i16(-1), avcc);
        byte[] stbl = box("stbl", box("stsd", i32(0), i32(1), avc1), box("stts", i32(0), i32(1), i32(1), i32(duration)),
                box("stss", i32(0), i32(1), i32(1)), box("stsc", i32(0), i32(1), i32(1), i32(1), i32(1)),
                box("stsz", i32(0), i32(0), i32(1), i32(idr.length + 4)), box("stco", i32(0), i32(1), i32(ftyp.length + 8)));
        byte[] minf = box("minf", box("vmhd", i32(1), new byte[8]), box("dinf", box("dref", i32(0), i32(1), box("url ", i32(1)))), stbl);
        byte[] mdia = box("mdia", box("mdhd", i32(0), i32(0), i32(0), i32(1000), i32(duration), i16(0x55c4), i16(0)),
                box("hdlr", i32(0), i32(0), "vide".getBytes(), new byte[12], "VideoHandler\0".getBytes()), minf);
        byte[] tkhd = box("tkhd", i32(3), i32(0), i32(0), i32(1), i32(0), i32(duration), new byte[8], i16(0), i16(0), i16(0), i16(0),
                matrix, i32(w << 16), i32(h << 16));
        byte[] mvhd = box("mvhd", i32(0), i32(0), i32(0), i32(1000), i32(duration), i32(0x10000), i16(0x100), new byte[10], matrix,
                new byte[24], i32(2));
        return cat(ftyp, mdat, box("moov", mvhd, box("trak", tkhd, mdia)));
    }

    private static byte[] box(String type, byte[]... parts) {
        byte[] body = cat(parts);
        return cat(i32(body.length + 8), type.getBytes(StandardCharsets.US_ASCII), body);
    }

    private static byte[] cat(byte[]... parts) {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        for (byte[] p : parts) o.writeBytes(p);
        return o.toByteArray();
    }

    private static byte[] i32(int v) { return new byte[]{(byte) (v >> 24), (byte) (v >> 16), (byte) (v >> 8), (byte) v}; }

    private static byte[] i16(int v) { return new byte[]{(byte) (v >> 8), (byte) v}; }

    // ---- end area launch ----

    // ---- area catalogue: home, category, store tabs, search, lists, filters, brands (issue 14) ----

    // ---- end area catalogue ----

    // ---- area product: product detail and its sheets (issue 15) ----

    // ---- end area product ----

    // ---- area cart: cart, order confirmation, payment (issue 16) ----

    /** Each member's last order preview (buy now), which the confirm page shows. */
    private final Map<Account, JsonObject> previews = new HashMap<>();

    /** The catalogue's variant of an spvId with its product under "product"; null if none. */
    private JsonObject variant(String spvId) {
        for (JsonObject p : list("products"))
            for (JsonElement e : p.getAsJsonArray("variants"))
                if (str(e.getAsJsonObject(), "id").equals(spvId)) {
                    JsonObject v = e.getAsJsonObject().deepCopy();
                    v.add("product", p);
                    return v;
                }
        return null;
    }

    private static int count(JsonObject pack) {
        try { return Integer.parseInt(str(pack, "count")); } catch (RuntimeException e) { return -1; }
    }

    /** Puts packs [{spvId,count}] into the member's cart (a variant already there gains the count), within stock; the packs' ids. */
    private Object cartAdd(Req r) {
        if (!r.body.isJsonArray() || r.body.getAsJsonArray().size() == 0) return fail("400", "请选择商品");
        List<Long> ids = new ArrayList<>();
        for (JsonElement e : r.body.getAsJsonArray()) {
            JsonObject pack = e.getAsJsonObject(), v = variant(pack.has("spvId") ? str(pack, "spvId") : "");
            if (v == null) return fail("404", "商品不存在");
            if (count(pack) < 1) return fail("400", "数量不正确");
            JsonObject item = null;
            for (JsonElement i : r.member.cart) if (str(i.getAsJsonObject(), "spvId").equals(str(v, "id"))) item = i.getAsJsonObject();
            int quantity = count(pack) + (item == null ? 0 : num(item, "quantity"));
            if (quantity > num(v, "stock")) return fail("400", "库存不足");
            if (item == null) {
                item = obj("id", (long) nextId++, "productId", v.getAsJsonObject("product").get("id"), "spvId", v.get("id"));
                r.member.cart.add(item);
            }
            item.addProperty("quantity", quantity);
            ids.add(item.get("id").getAsLong());
        }
        return ok(ids);
    }

    /** The cart page changes a pack's count ({"count"}); 0 takes it out. */
    private Object cartChange(Req r) {
        JsonObject item = null;
        for (JsonElement i : r.member.cart) if (str(i.getAsJsonObject(), "id").equals(r.vars.get("packId"))) item = i.getAsJsonObject();
        if (item == null) return fail("404", "购物车中没有该商品");
        int n = r.body.isJsonObject() && r.body.getAsJsonObject().has("count") ? count(r.body.getAsJsonObject()) : -1;
        if (n < 0) return fail("400", "数量不正确");
        if (n > num(variant(str(item, "spvId")), "stock")) return fail("400", "库存不足");
        if (n == 0) r.member.cart.remove(item); else item.addProperty("quantity", n);
        return ok(n);
    }

    /** Lines, amounts and pay ways of packs [{spvId,count}] at the catalogue's prices; a String when one is wrong. */
    private Object preview(JsonArray packs) {
        JsonArray lines = new JsonArray();
        double amount = 0, raw = 0;
        for (JsonElement e : packs) {
            JsonObject pack = e.getAsJsonObject(), v = variant(pack.has("spvId") ? str(pack, "spvId") : "");
            if (v == null) return "商品不存在";
            int n = count(pack);
            if (n < 1) return "数量不正确";
            if (n > num(v, "stock")) return "库存不足";
            JsonObject p = v.getAsJsonObject("product");
            lines.add(obj("spvId", v.get("id"), "productId", p.get("id"), "name", p.get("name"), "spvName", v.get("name"),
                    "image", p.get("image"), "price", v.get("price"), "rawPrice", v.get("rawPrice"), "count", n, "brandId", p.get("brandId")));
            amount += v.get("price").getAsDouble() * n;
            raw += v.get("rawPrice").getAsDouble() * n;
        }
        if (lines.size() == 0) return "请选择商品";
        return obj("packs", lines, "productAmount", raw, "discount", raw - amount, "freight", 0, "amount", amount,
                "payMethods", arr(List.of("ALIPAY", "WEIXIN")));
    }

    /** Buy now: {"pack":{"spvId","count"}} -> the preview the confirm page shows. */
    private Object orderPreview(Req r) {
        JsonElement pack = r.body.isJsonObject() ? r.body.getAsJsonObject().get("pack") : null;
        Object p = preview(pack != null && pack.isJsonObject() ? arr(List.of(pack)) : new JsonArray());
        if (p instanceof String) return fail("400", (String) p);
        previews.put(r.member, (JsonObject) p);
        return ok(p);
    }

    private JsonArray cartPacks(Account a) {
        JsonArray packs = new JsonArray();
        for (JsonElement i : a.cart) packs.add(obj("spvId", i.getAsJsonObject().get("spvId"), "count", i.getAsJsonObject().get("quantity")));
        return packs;
    }

    /**
     * The confirm page submits: an unpaid order of the buy-now preview, or (?from=cart) of the cart, which it empties; the order.
     * payExpireTime is the seconds left to pay as the app's countdown reads it when the order is made; payDeadline the time in ms.
     */
    private Object orderCreate(Req r) {
        boolean fromCart = r.q("from").equals("cart");
        JsonObject last = previews.get(r.member);
        Object p = fromCart ? preview(cartPacks(r.member)) : last == null ? "没有待确认的订单" : preview(last.getAsJsonArray("packs"));
        if (p instanceof String) return fail("400", (String) p);
        JsonObject pv = (JsonObject) p;
        JsonArray packs = new JsonArray();
        for (JsonElement e : pv.getAsJsonArray("packs")) {
            JsonObject l = e.getAsJsonObject(), brand = byId("brands", num(l, "brandId"));
            packs.add(obj("id", nextId++, "count", l.get("count"), "productId", l.get("productId"),
                    "spv", obj("name", l.get("spvName"), "summary", l.get("name"), "skuCode", l.get("spvId"), "price", l.get("price"),
                            "rawPrice", l.get("rawPrice"), "image", l.get("image"), "brand", obj("id", brand.get("id"), "name", brand.get("name")))));
        }
        long now = System.currentTimeMillis();
        JsonObject order = obj("id", "O" + now % 100_000_000 + nextId++, "orderType", "NORMAL", "createTime", now,
                "payExpireTime", data.get("payMinutes").getAsLong() * 60, "payDeadline", now + data.get("payMinutes").getAsLong() * 60_000,
                "price", pv.get("amount"),
                "state", obj("type", "PAYING", "name", "待付款"), "packs", packs, "payMethods", pv.get("payMethods"));
        r.member.orders.add(order);
        if (!fromCart) previews.remove(r.member);
        else while (r.member.cart.size() > 0) r.member.cart.remove(0);
        return ok(order);
    }

    private JsonObject memberOrder(Account a, String code) {
        for (JsonElement e : a.orders) if (str(e.getAsJsonObject(), "id").equals(code)) return e.getAsJsonObject();
        return null;
    }

    /** {"orderCode","payType"}: the order info the Alipay or WeChat SDK is started with; only an unpaid order within its pay time. */
    private Object payment(Req r) {
        JsonObject o = memberOrder(r.member, r.field("orderCode"));
        if (o == null) return fail("404", "订单不存在");
        if (!"PAYING".equals(stateOf(o))) return fail("400", "订单不是待付款状态");
        if (o.get("payDeadline").getAsLong() <= System.currentTimeMillis()) return fail("400", "订单已超过支付时间");
        String code = str(o, "id"), amount = String.format("%.2f", o.get("price").getAsDouble());
        if (r.field("payType").equals("ALIPAY"))
            return ok(obj("orderInfo", "app_id=stand-in&method=alipay.trade.app.pay&charset=utf-8&biz_content="
                    + GSON.toJson(obj("out_trade_no", code, "total_amount", amount, "subject", "订单 " + code))));
        if (r.field("payType").equals("WEIXIN"))
            return ok(obj("appId", "stand-in", "partnerId", "stand-in", "prepayId", "wx" + code, "packageStr", "Sign=WXPay",
                    "nonceStr", UUID.randomUUID().toString().replace("-", ""), "timestamp", String.valueOf(System.currentTimeMillis() / 1000),
                    "sign", Integer.toHexString((code + amount).hashCode())));
        return fail("400", "不支持的支付方式");
    }

    /** Whether the order is paid: the stand-in takes no payment, so only an order the data marks paid answers true. */
    private Object paymentFinished(Req r) {
        JsonObject o = memberOrder(r.member, r.vars.get("orderCode"));
        if (o == null) return fail("404", "订单不存在");
        return ok(!"PAYING".equals(stateOf(o)) && !"CANCELED".equals(stateOf(o)));
    }

    /** The pay-result page's actions for an order: its page, the share, and the link that fits its state. */
    private Object orderAction(Req r) {
        JsonObject o = memberOrder(r.member, r.q("orderId"));
        if (o == null) return fail("404", "订单不存在");
        String code = str(o, "id");
        boolean paying = "PAYING".equals(stateOf(o));
        JsonObject share = data.getAsJsonObject("config").getAsJsonObject("share");
        // the app's HTTP-DNS rewrite leaves the port out of the Host header that {base} is made of
        String page = r.base.replaceAll(":\\d+$", "") + ":" + http.getAddress().getPort() + "/h5/order-action?orderId=" + code;
        return ok(obj("webview", page, "wvVisible", true,
                "share", obj("title", share.get("title"), "content", share.get("content"), "link", page),
                "exchangeLink", obj("title", paying ? "订单待付款，去支付" : "查看订单", "link", "beastapp://order/" + code)));
    }

    private Raw html(String title, StringBuilder body) {
        return new Raw(200, "text/html; charset=utf-8", ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title
                + "</title></head><body><h1>" + title + "</h1>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8));
    }

    private static String yuan(JsonElement v) {
        return String.format("¥%.2f", v.getAsDouble());
    }

    private void lines(StringBuilder b, JsonObject preview) {
        b.append("<ul>");
        for (JsonElement e : preview.getAsJsonArray("packs")) {
            JsonObject l = e.getAsJsonObject();
            b.append("<li id=\"spv-").append(str(l, "spvId")).append("\">").append(str(l, "name")).append(" · ").append(str(l, "spvName"))
                    .append(" · ").append(yuan(l.get("price"))).append(" × ").append(num(l, "count")).append("</li>");
        }
        b.append("</ul><p id=\"amount\">合计 ").append(yuan(preview.get("amount"))).append("</p>");
    }

    /** The cart entry page of the member the Authorization header names. */
    private Object cartPage(Req r) {
        StringBuilder b = new StringBuilder();
        Object p = r.member == null ? "请先登录" : preview(cartPacks(r.member));
        if (p instanceof String) b.append("<p id=\"empty\">").append(r.member == null ? p : "购物车是空的").append("</p>");
        else {
            lines(b, (JsonObject) p);
            b.append("<a id=\"settle\" href=\"order?from=cart\">结算</a>");
        }
        return html(str(data.getAsJsonObject("pages"), "cart"), b);
    }

    /** The order-confirm page: the cart's packs (?from=cart) or the member's last buy-now preview. */
    private Object confirmPage(Req r) {
        StringBuilder b = new StringBuilder();
        Object p = r.member == null ? "请先登录" : r.q("from").equals("cart") ? preview(cartPacks(r.member))
                : previews.containsKey(r.member) ? previews.get(r.member) : "没有待确认的订单";
        if (p instanceof String) b.append("<p id=\"empty\">").append(p).append("</p>");
        else {
            lines(b, (JsonObject) p);
            b.append("<p id=\"pay-methods\">").append(((JsonObject) p).get("payMethods")).append("</p>");
        }
        return html(str(data.getAsJsonObject("pages"), "order"), b);
    }

    /** The pay-result page's web part: the order's state and amount. */
    private Object orderActionPage(Req r) {
        JsonObject o = r.member == null ? null : memberOrder(r.member, r.q("orderId"));
        StringBuilder b = new StringBuilder(o == null ? "<p id=\"empty\">订单不存在</p>"
                : "<p id=\"order\">" + str(o, "id") + " · " + str(o.getAsJsonObject("state"), "name") + " · " + yuan(o.get("price")) + "</p>");
        return html(str(data, "orderActionTitle"), b);
    }

    // ---- end area cart ----

    // ---- area orders: orders after purchase (issue 17) ----

    /** A new account's copy of a data order: its own id, times from now, the list's packs from its packages. */
    private JsonObject welcomeOrder(JsonObject kind, Account a) {
        long now = System.currentTimeMillis();
        JsonObject o = kind.deepCopy();
        o.addProperty("id", str(o, "id") + a.memberId.substring(1));
        o.addProperty("createTime", now - (long) (o.remove("createDaysAgo").getAsDouble() * DAY));
        if (o.has("payExpireDays")) o.addProperty("payExpireAt", now + (long) (o.remove("payExpireDays").getAsDouble() * DAY));
        JsonArray packs = new JsonArray();
        for (JsonElement p : o.getAsJsonArray("packages")) packs.addAll(p.getAsJsonObject().getAsJsonArray("packs"));
        o.add("packs", packs);
        if (o.has("comments")) {
            for (JsonElement e : o.getAsJsonArray("comments")) {
                JsonObject c = e.getAsJsonObject();
                c.addProperty("code", str(c, "code") + o.get("id").getAsString());
                if (c.has("daysAgo")) c.addProperty("createTime", now - c.remove("daysAgo").getAsLong() * DAY);
            }
            o.add("shareOrder", shareOrderOf(o));
        }
        return o;
    }

    /** OrderProductCommentBean: how many items can be reviewed and whether one is. */
    private static JsonObject shareOrderOf(JsonObject o) {
        JsonArray cs = o.getAsJsonArray("comments");
        return obj("total", cs.size(), "hasComment", count(cs, c -> c.has("content")) > 0);
    }

    private JsonObject order(Req r) {
        JsonObject o = orderOf(r.member, r.vars.getOrDefault("code", r.q("orderId")));
        return o == null ? null : payable(o);
    }

    /** An unpaid order's payExpireTime is the seconds left to pay; past its time it is cancelled. */
    private static JsonObject payable(JsonObject o) {
        if (!stateOf(o).equals("PAYING") || !o.has("payExpireAt")) return o;
        long left = (o.get("payExpireAt").getAsLong() - System.currentTimeMillis()) / 1000;
        if (left > 0) o.addProperty("payExpireTime", left);
        else cancel(o, "支付超时");
        return o;
    }

    private static void cancel(JsonObject o, String reason) {
        o.add("state", obj("type", "CANCELLED", "name", "已取消", "desc", "您的订单已取消"));
        o.addProperty("cancelable", false);
        o.addProperty("payExpireTime", 0);
        o.remove("payExpireAt");
        o.addProperty("cancelReason", reason);
        for (JsonElement p : o.getAsJsonArray("packages")) p.getAsJsonObject().add("state", obj("type", "CANCELLED", "desc", "已取消"));
    }

    private static JsonObject orderOf(Account a, String code) {
        for (JsonElement e : a.orders) if (str(e.getAsJsonObject(), "id").equals(code)) return e.getAsJsonObject();
        return null;
    }

    /** An order can be deleted once it is no longer waiting for payment. */
    private Object deleteOrder(Req r) {
        JsonObject o = order(r);
        if (o == null) return fail("404", "订单不存在");
        if (stateOf(o).equals("PAYING")) return fail("400", "待付款订单不能删除");
        r.member.orders.remove(o);
        return ok("删除成功");
    }

    private Object cancelOrder(Req r) {
        JsonObject o = order(r);
        if (o == null) return fail("404", "订单不存在");
        if (!o.get("cancelable").getAsBoolean()) return fail("400", "该订单不能取消");
        cancel(o, r.field("reason"));
        return ok("订单已取消");
    }

    /** The member's package with this id or waybill code (the order screens send the one, a logistics link the other), of carrier ?type. */
    private JsonObject packageByLogistics(Account a, String code, String type) {
        for (JsonElement o : a.orders)
            for (JsonElement p : o.getAsJsonObject().getAsJsonArray("packages")) {
                JsonElement l = p.getAsJsonObject().get("logistics");
                if (l != null && l.isJsonObject() && (str(l.getAsJsonObject(), "id").equals(code) || str(p.getAsJsonObject(), "id").equals(code))
                        && (type.isEmpty() || str(l.getAsJsonObject(), "type").equals(type))) return p.getAsJsonObject();
            }
        return null;
    }

    /** LogisticsDetailBean: the carrier and the package's timeline, newest first. */
    private Object logistics(Req r) {
        JsonObject p = packageByLogistics(r.member, r.vars.get("code"), r.q("type"));
        if (p == null) return fail("404", "暂无物流信息");
        JsonObject l = p.getAsJsonObject("logistics");
        return ok(obj("id", l.get("id"), "type", l.get("type"), "companyName", l.get("companyName"), "companyPhone", l.get("companyPhone"),
                "items", p.getAsJsonObject("tsLogisticsDetailVO").get("items")));
    }

    /** OrderShareBean of a paid order. */
    private Object orderShare(Req r) {
        JsonObject o = order(r);
        if (o == null || stateOf(o).equals("PAYING") || stateOf(o).equals("CANCELLED")) return fail("404", "订单不可分享");
        JsonObject spv = o.getAsJsonArray("packs").get(0).getAsJsonObject().getAsJsonObject("spv");
        return ok(obj("title", "我在示例花店买了" + str(spv, "name"), "content", str(spv, "name"), "link", "{base}/h5/order?orderCode=" + str(o, "id"),
                "image", spv.get("image")));
    }

    /** The address of the voice card an order of this member carries under hash. */
    private Object voiceCardUrl(Req r) {
        for (JsonElement e : r.member.orders) {
            JsonElement c = e.getAsJsonObject().get("newCard");
            if (c != null && c.getAsJsonObject().has("content") && str(c.getAsJsonObject(), "content").equals(r.q("hash")))
                return ok("{base}/voice/" + r.q("hash") + ".mp3");
        }
        return fail("404", "语音贺卡不存在");
    }

    private final Map<String, Integer> idCardImages = new HashMap<>();

    /** An ID-card photo (multipart part "image"): its reference, kept for the commit. */
    private Object idCardImage(Req r) {
        if (!r.text.contains("name=\"image\"")) return fail("400", "请选择照片");
        String ref = "idcard/" + r.member.memberId + "-" + nextId++ + ".jpg";
        idCardImages.put(ref, r.text.length());
        return ok(ref);
    }

    private static final Pattern ID_NUMBER = Pattern.compile("\\d{17}[\\dXx]");

    /** Stores the real name on the order (under review until checked); photos must be ones uploaded. */
    private Object idCard(Req r) {
        JsonObject o = orderOf(r.member, r.field("orderId"));
        if (o == null) return fail("404", "订单不存在");
        String name = r.field("idcardName"), number = r.field("idcardNo"), front = r.field("idcardImg1"), back = r.field("idcardImg2");
        if (name.isEmpty() || !ID_NUMBER.matcher(number).matches()) return fail("400", "姓名或身份证号不正确");
        if (!idCardImages.containsKey(front) || !idCardImages.containsKey(back)) return fail("400", "请上传身份证正反面照片");
        o.add("tsOrderIdentity", obj("name", name, "idNumber", number, "auditStatus", "UNDER_REVIEW"));
        return ok(obj("id", r.member.memberId, "name", name, "idNumber", number, "frontCardPhoto", front, "backCardPhotoCardPhoto", back,
                "status", 0, "imgStatus", 0, "isDefault", true));
    }

    /** Saves the cards written for a pack (of the cart or of an order): the customCard the screen sends replaces its fields. */
    private Object saveCustomCard(Req r) {
        String id = r.vars.get("packId");
        List<JsonObject> packs = new ArrayList<>();
        for (JsonElement e : r.member.cart) packs.add(e.getAsJsonObject());
        for (JsonElement o : r.member.orders) for (JsonElement p : o.getAsJsonObject().getAsJsonArray("packs")) packs.add(p.getAsJsonObject());
        if (!r.body.isJsonObject() || !r.body.getAsJsonObject().has("cards") || !r.body.getAsJsonObject().get("cards").isJsonArray())
            return fail("400", "卡片内容为空");
        for (JsonObject p : packs)
            if (p.has("id") && p.get("id").getAsString().equals(id)) {
                JsonObject card = p.has("customCard") ? p.getAsJsonObject("customCard") : new JsonObject();
                for (String k : r.body.getAsJsonObject().keySet()) card.add(k, r.body.getAsJsonObject().get(k));
                p.add("customCard", card);
                return ok(true);
            }
        return fail("404", "商品不存在");
    }

    /** UnboxingOrderBean: the items of an order to review, each under its review code. */
    private Object reviewsOfOrder(Req r) {
        JsonObject o = order(r);
        if (o == null || !o.has("comments")) return fail("404", "该订单暂无可评价商品");
        JsonArray goods = new JsonArray();
        for (JsonElement e : o.getAsJsonArray("comments")) goods.add(reviewJson(r.member, e.getAsJsonObject()));
        return ok(obj("orderNo", o.get("id"), "goodsList", goods, "pointNum", data.get("reviewPoints"),
                "evaluateTip", "评价可得 " + data.get("reviewPoints") + " 积分"));
    }

    private JsonObject review(Account a, String code) {
        for (JsonElement o : a.orders)
            if (o.getAsJsonObject().has("comments"))
                for (JsonElement c : o.getAsJsonObject().getAsJsonArray("comments"))
                    if (str(c.getAsJsonObject(), "code").equals(code)) return c.getAsJsonObject();
        return null;
    }

    private JsonObject packOf(Account a, int packId) {
        for (JsonElement o : a.orders)
            for (JsonElement p : o.getAsJsonObject().getAsJsonArray("packs")) if (num(p.getAsJsonObject(), "id") == packId) return p.getAsJsonObject();
        return null;
    }

    /** GoodsEvaluateBean: the reviewed item and, once written, the review. */
    private JsonObject reviewJson(Account a, JsonObject c) {
        JsonObject pack = packOf(a, num(c, "packId")), spv = pack.getAsJsonObject("spv");
        JsonObject g = obj("code", c.get("code"), "productCode", pack.get("productId"), "spvId", spv.get("id"), "spvName", spv.get("name"),
                "price", spv.get("price"), "spvDesc", spv.get("spvDesc"), "image", spv.get("image"), "hasEvaluate", c.has("content"));
        if (!c.has("content")) return g;
        boolean anonymous = c.get("anonymous").getAsBoolean();
        JsonArray images = new JsonArray();
        for (JsonElement i : c.has("images") ? c.getAsJsonArray("images") : new JsonArray()) images.add(image(i.getAsString()));
        g.add("evaluator", obj("nickName", anonymous ? "匿名用户" : a.nickName, "anonymous", anonymous));
        g.add("content", c.get("content"));
        g.add("createTime", c.get("createTime"));
        g.add("recommend", obj("starNumber", c.get("recommendStar")));
        g.add("annex", obj("type", images.size() > 0 ? "IMAGE" : c.has("videoId") ? "VIDEO" : "NONE", "images", images));
        return g;
    }

    private final Map<String, JsonObject> media = new HashMap<>();

    /** BaseMediaBeanUploaded: a picture or video already stored (its url), under a new media id. */
    private JsonObject saveMedia(JsonObject m) {
        String url = m.has("url") ? str(m, "url") : "";
        if (url.isEmpty()) return fail("400", "文件地址为空");
        int id = nextId++;
        JsonObject saved = obj("mediaId", id, "url", url, "type", m.get("type"), "width", m.get("width"), "height", m.get("height"), "size", m.get("size"));
        media.put(String.valueOf(id), saved);
        return ok(saved);
    }

    private Object saveMediaList(Req r) {
        if (!r.body.isJsonArray()) return fail("400", "no media");
        JsonArray saved = new JsonArray();
        for (JsonElement m : r.body.getAsJsonArray()) {
            JsonObject one = saveMedia(m.getAsJsonObject());
            if (!one.has("data")) return one;
            saved.add(one.get("data"));
        }
        return ok(saved);
    }

    /** Writes a review once: the stars (1-5), the text or media, anonymity; earns the review points. */
    private Object postReview(Req r) {
        JsonObject c = review(r.member, r.vars.get("code"));
        if (c == null) return fail("404", "评价不存在");
        if (c.has("content")) return fail("400", "已评价过");
        int stars;
        try { stars = Integer.parseInt(r.field("recommendStar")); } catch (NumberFormatException e) { stars = 0; }
        if (stars < 1 || stars > 5) return fail("400", "请选择满意度");
        if (r.field("content").isEmpty() && !r.body.getAsJsonObject().has("imageIds") && r.field("videoId").isEmpty())
            return fail("400", "请填写评价内容");
        JsonArray images = new JsonArray();
        if (r.body.getAsJsonObject().has("imageIds"))
            for (JsonElement id : r.body.getAsJsonObject().getAsJsonArray("imageIds")) {
                JsonObject m = media.get(id.getAsString());
                if (m == null) return fail("400", "图片不存在");
                images.add(m.get("url"));
            }
        c.addProperty("content", r.field("content"));
        c.addProperty("recommendStar", stars);
        c.addProperty("anonymous", Boolean.parseBoolean(r.field("anonymous")));
        c.addProperty("createTime", System.currentTimeMillis());
        c.add("images", images);
        if (!r.field("videoId").isEmpty()) c.addProperty("videoId", r.field("videoId"));
        for (JsonElement o : r.member.orders)
            if (o.getAsJsonObject().has("comments") && o.getAsJsonObject().getAsJsonArray("comments").contains(c))
                o.getAsJsonObject().add("shareOrder", shareOrderOf(o.getAsJsonObject()));
        r.member.points += data.get("reviewPoints").getAsInt();
        return ok(true);
    }

    // ---- end area orders ----

    // ---- area login: login and registration screens (issue 12) ----

    private String captcha;                                   // the text of the last captcha image served
    private final Set<String> resettable = new HashSet<>();   // principals that passed the captcha

    /** The text of the last captcha image the running server drew, as its log shows it; null if none. */
    public static synchronized String captcha() {
        return running == null ? null : running.captcha;
    }

    /**
     * Issues a third-party member (type QQ, WECHAT or WEIBO) without a phone, as the provider's sign-in would have
     * made it, and returns its token (the developer screen's "set token" stores one).
     */
    public static synchronized String socialMember(String type) {
        Account a = new Account();
        a.memberId = "M" + (1000 + running.nextId++);
        a.social = type;
        a.nickName = type + "用户" + a.memberId;
        a.createTime = System.currentTimeMillis();
        String token = UUID.randomUUID().toString();
        running.tokens.put(token, a);
        return token;
    }

    /** The login methods of an account: its phone, e-mail and third-party sign-in. */
    private static JsonArray loginMethods(Account a) {
        JsonArray m = new JsonArray();
        if (a.mobile != null) m.add(obj("type", "MOBILE", "principal", a.mobile, "mobileAreaCode", a.areaCode));
        if (a.email != null) m.add(obj("type", "EMAIL", "principal", a.email));
        if (a.social != null) m.add(obj("type", a.social, "principal", a.memberId));
        return m;
    }

    private Account byEmail(String email) {
        for (Account a : accounts.values()) if (email.equalsIgnoreCase(a.email)) return a;
        return null;
    }

    /** A four-digit picture captcha (a plain picture; its text goes to the log, as SMS codes do). */
    private Object captchaImage(Req r) {
        captcha = String.format("%04d", random.nextInt(10_000));
        System.out.println("[beastserver] captcha image: code " + captcha);
        r.vars.put("name", "captcha-" + captcha + "-120x40.png");
        return picture(r);
    }

    /** Find password, step 1 (authType CAPTCHA_VERIFY): the account ("+86-phone" or "+86-e-mail") and the captcha. */
    private Object captchaVerify(Req r) {
        String principal = r.field("principal"), email = principal.substring(principal.indexOf('-') + 1);
        Account a = email.contains("@") ? byEmail(email) : accounts.get(principal);
        if (captcha == null || !captcha.equals(r.field("credential"))) return fail("400", "图片验证码错误");
        captcha = null;
        if (a == null) return fail("404", "该账号未注册");
        if (email.contains("@")) System.out.println("[beastserver] mail to " + a.email + ": password reset link");
        else resettable.add(principal);
        return ok(obj("authSuccess", true, "authType", "CAPTCHA_VERIFY"));
    }

    /** Find password, step 2: the SMS code ("from") sent to a principal that passed the captcha, and the new password ("to"). */
    private Object resetPassword(Req r) {
        String principal = r.field("principal"), password = r.field("to");
        if (principal.isEmpty() && r.member != null) return changePassword(r);   // the logged-in member's change (account screens)
        if (!resettable.contains(principal)) return fail("400", "请先完成图片验证");
        if (password.isEmpty()) return fail("400", "密码不能为空");
        if (!codeMatches(principal, r.field("from"))) return fail("400", "验证码错误");
        resettable.remove(principal);
        accounts.get(principal).password = password;
        return ok("密码修改成功");
    }

    /** The body is the phone principal as a JSON string; a phone without an account needs a password for it. */
    private Object checkVerifiedMobile(Req r) {
        String principal = r.body.isJsonPrimitive() ? r.body.getAsString() : "";
        if (!PRINCIPAL.matcher(principal).matches()) return fail("400", "手机号格式不正确");
        Account owner = accounts.get(principal);
        if (owner == r.member) return fail("400", "已绑定该手机号");
        return ok(obj("needPassword", owner == null));
    }

    /**
     * Binds the verified phone (SMS code in ?captcha) to the logged-in third-party member; when the phone already has
     * an account, that account is the primary one and this member the subtle one the merge screen offers to fold in.
     */
    private Object verifyMobile(Req r) {
        if (!r.q("oldToken").isEmpty()) return changeMobile(r);   // phone change, step 2 (account screens)
        String principal = r.field("verifiedMobile");
        if (!PRINCIPAL.matcher(principal).matches() || !codeMatches(principal, r.q("captcha"))) return fail("400", "验证码错误");
        Account me = r.member, owner = accounts.get(principal);
        if (owner == null) {
            Matcher m = PRINCIPAL.matcher(principal);
            m.matches();
            me.areaCode = m.group(1);
            me.mobile = m.group(2);
            if (!r.field("password").isEmpty()) me.password = r.field("password");
            accounts.put(principal, me);
            return ok(obj("primary", session(me, "SMS_LOGIN", false)));
        }
        String myToken = null;
        for (Map.Entry<String, Account> t : tokens.entrySet()) if (t.getValue() == me) myToken = t.getKey();
        return ok(obj("primary", session(owner, "SMS_LOGIN", false), "subtle", obj("id", myToken, "member", memberJson(me)),
                "mergeable", me.mobile == null, "attention", "手机号 " + owner.mobile + " 已注册，可将 " + me.nickName + " 合并到该账号"));
    }

    /** Folds the account of token ?id into the logged-in one: its sign-in, points, coupons, messages; its tokens end. */
    private Object mergeAccount(Req r) {
        Account into = r.member, from = tokens.get(r.q("id"));
        if (from == null || from == into) return fail("404", "账号不存在");
        if (from.mobile != null) return fail("400", "该账号已绑定手机号，不能合并");
        into.social = from.social;
        into.points += from.points;
        into.coupons.addAll(from.coupons);
        into.messages.addAll(from.messages);
        tokens.values().removeIf(a -> a == from);
        JsonObject s = session(into, "SMS_LOGIN", false);
        return ok(obj("id", s.get("id"), "member", s.get("member")));
    }

    // ---- end area login ----

    // ---- area account: account tab, QR code, privileges, settings, upgrade (issue 18) ----

    // ---- end area account ----

    // ---- area account-screens: account screens (issue 19) ----

    private final Map<Account, JsonArray> pointRecords = new HashMap<>(), certifications = new HashMap<>(), cardRecords = new HashMap<>();
    private final Map<String, Account> telVerified = new HashMap<>();   // token of the first phone-change step -> its member

    /** A product the member favourited elsewhere (the product screen, on another device): the running server's account of that phone. */
    public static synchronized void addFavourite(String principal, String productId) {
        running.accounts.get(principal).favourites.add(obj("type", "PRODUCT", "id", productId, "createTime", System.currentTimeMillis()));
    }

    /** A star the member gave a post elsewhere (the discover feed, on another device): the running server's account of that phone. */
    public static synchronized void addStar(String principal, int postId) {
        running.accounts.get(principal).starred.add(postId);
    }

    /** What a new account starts with on the account screens (data-account-screens.json). */
    private void seedAccountScreens(Account a) {
        long now = System.currentTimeMillis();
        for (JsonObject d : list("screensAddresses")) {
            JsonObject body = d.deepCopy();
            body.addProperty("id", nextId++);
            a.addresses.add(addressJson(body, body.get("id").getAsLong()));
        }
        for (JsonObject c : list("screensCoupons")) {
            JsonObject coupon = coupon(c);
            coupon.addProperty("used", c.get("used").getAsBoolean());
            a.coupons.add(coupon);
        }
        for (JsonObject g : list("screensGiftCards")) a.giftCards.add(giftCard(g, g.get("balance")));
        for (JsonObject m : list("screensMessages")) {
            JsonObject copy = m.deepCopy();
            copy.addProperty("id", a.messages.size() + 1);
            copy.addProperty("read", false);
            copy.addProperty("createTime", now);
            a.messages.add(copy);
        }
        JsonArray records = new JsonArray();
        for (JsonObject p : list("screensPointRecords")) {
            a.points += num(p, "delta");
            records.add(obj("delta", p.get("delta"), "reason", p.get("reason"), "orderId", p.get("orderId"),
                    "time", now - p.get("daysAgo").getAsLong() * DAY));
        }
        pointRecords.put(a, records);
        JsonArray certs = new JsonArray();
        for (JsonObject c : list("screensCertifications"))
            certs.add(obj("id", "IC" + (1000 + nextId++), "name", c.get("name"), "idNumber", c.get("idNumber"), "status", 1,
                    "imgStatus", 2, "isDefault", c.get("isDefault")));
        certifications.put(a, certs);
        cardRecords.put(a, new JsonArray());
    }

    /** PUT app/member/profile: the fields sent (nickName here) replace the member's; an empty name is refused. */
    private Object screensProfile(Req r) {
        if (r.body.isJsonObject() && r.body.getAsJsonObject().has("nickName")) {
            if (r.field("nickName").trim().isEmpty()) return fail("400", "姓名不能为空");
            r.member.nickName = r.field("nickName").trim();
        }
        return ok(true);
    }

    /** Password change of the logged-in member ({from: old, to: new}); a wrong old password is refused. */
    private Object changePassword(Req r) {
        Account a = r.member;
        if (a.password == null || !a.password.equals(r.field("from"))) return fail("400", "原密码错误");
        if (r.field("to").isEmpty()) return fail("400", "新密码不能为空");
        a.password = r.field("to");
        return ok("密码修改成功");
    }

    /** Phone change, step 1 (authType MOBILE_VERIFY): the code sent to the member's own phone gives a token for step 2. */
    private Object verifyOwnMobile(Req r) {
        Account a = r.member;
        String principal = r.field("principal");
        if (a == null) return fail("401", "not login");
        if (!principal.equals(a.areaCode + "-" + a.mobile)) return fail("400", "不是当前账号的手机号");
        if (!codeMatches(principal, r.field("credential"))) return fail("400", "验证码错误");
        String token = UUID.randomUUID().toString();
        telVerified.put(token, a);
        return ok(obj("id", token, "member", memberJson(a)));
    }

    /** Phone change, step 2: the new phone (its code in ?captcha) replaces the old one for the member of ?oldToken. */
    private Object changeMobile(Req r) {
        Account a = telVerified.get(r.q("oldToken"));
        String principal = r.field("verifiedMobile");
        if (a == null || a != r.member) return fail("400", "请先验证原手机号");
        if (!PRINCIPAL.matcher(principal).matches() || !codeMatches(principal, r.q("captcha"))) return fail("400", "验证码错误");
        if (accounts.containsKey(principal)) return fail("400", "该手机号已注册");
        telVerified.remove(r.q("oldToken"));
        accounts.remove(a.areaCode + "-" + a.mobile);
        Matcher m = PRINCIPAL.matcher(principal);
        m.matches();
        a.areaCode = m.group(1);
        a.mobile = m.group(2);
        accounts.put(principal, a);
        return ok(session(a, "SMS_LOGIN", false));
    }

    /** Links an e-mail account of the stand-in ({loginType email, principal, credential}): its address and points join the member. */
    private Object associateEmail(Req r) {
        String email = r.field("principal");
        for (JsonObject e : list("emailAccounts")) {
            if (!str(e, "email").equalsIgnoreCase(email)) continue;
            if (!str(e, "password").equals(r.field("credential"))) return fail("400", "邮箱或密码错误");
            if (byEmail(email) != null) return fail("400", "该邮箱已关联其他账号");
            r.member.email = str(e, "email");
            r.member.points += num(e, "points");
            return ok("关联成功");
        }
        return fail("404", "邮箱或密码错误");
    }

    /** The district of an id in the area tree and its ring (ring ids count from 1 within a district), as AddressBean reads them. */
    private JsonObject addressJson(JsonObject body, long id) {
        String districtId = body.has("districtId") ? body.get("districtId").getAsString() : "";
        JsonObject district = null;
        String fullName = "";
        for (JsonElement p : data.getAsJsonArray("areaTree"))
            for (JsonElement c : p.getAsJsonObject().getAsJsonArray("cities"))
                for (JsonElement d : c.getAsJsonObject().getAsJsonArray("districts"))
                    if (d.getAsJsonObject().get("id").getAsString().equals(districtId)) {
                        district = d.getAsJsonObject();
                        fullName = str(p.getAsJsonObject(), "name") + " " + str(c.getAsJsonObject(), "name") + " " + str(district, "name");
                    }
        if (district == null) return null;
        JsonArray rings = district.getAsJsonArray("rings");
        int ring = body.has("ringId") ? body.get("ringId").getAsInt() : 0;
        return obj("id", id, "receiverName", body.get("receiverName"), "receiverPhone", body.get("receiverPhone"), "location", body.get("location"),
                "asDefault", body.has("asDefault") && body.get("asDefault").getAsBoolean(),
                "district", obj("id", district.get("id"), "name", district.get("name"), "fullName", fullName),
                "ring", ring >= 1 && ring <= rings.size() ? obj("id", ring, "name", rings.get(ring - 1)) : null);
    }

    private JsonObject addressOf(Account a, String id) {
        for (JsonElement e : a.addresses) if (e.getAsJsonObject().get("id").getAsString().equals(id)) return e.getAsJsonObject();
        return null;
    }

    /** Adds (id null) or replaces an address; a default one takes the default from the others; the first one is the default. */
    private Object saveAddress(Req r, String id) {
        if (!r.body.isJsonObject() || r.field("receiverName").trim().isEmpty() || r.field("receiverPhone").isEmpty() || r.field("location").isEmpty())
            return fail("400", "请填写完整的收货信息");
        Account a = r.member;
        JsonObject old = id == null ? null : addressOf(a, id);
        if (id != null && old == null) return fail("404", "地址不存在");
        JsonObject address = addressJson(r.body.getAsJsonObject(), id == null ? nextId++ : Long.parseLong(id));
        if (address == null) return fail("400", "请选择所在地区");
        if (a.addresses.size() == 0 || (old != null && old.get("asDefault").getAsBoolean() && a.addresses.size() == 1)) address.addProperty("asDefault", true);
        if (address.get("asDefault").getAsBoolean()) for (JsonElement e : a.addresses) e.getAsJsonObject().addProperty("asDefault", false);
        if (old == null) a.addresses.add(address);
        else a.addresses.set(indexOf(a.addresses, old), address);
        return ok(address);
    }

    private static int indexOf(JsonArray items, JsonElement item) {
        for (int i = 0; i < items.size(); i++) if (items.get(i) == item) return i;
        return -1;
    }

    /** Deletes an address; when it was the default, the first one left becomes the default. */
    private Object deleteAddress(Req r) {
        Account a = r.member;
        JsonObject old = addressOf(a, r.vars.get("id"));
        if (old == null) return fail("404", "地址不存在");
        a.addresses.remove(old);
        if (old.get("asDefault").getAsBoolean() && a.addresses.size() > 0) a.addresses.get(0).getAsJsonObject().addProperty("asDefault", true);
        return ok("删除成功");
    }

    /** CouponBean of a stored coupon. */
    private static JsonObject couponJson(JsonObject c) {
        long now = System.currentTimeMillis();
        boolean expired = !c.get("used").getAsBoolean() && c.get("until").getAsLong() <= now;
        return obj("id", c.get("id"), "title", c.get("name"), "discount", c.get("amount"), "threshold", c.get("minSpend"),
                "thresholdDesc", num(c, "minSpend") > 0 ? "满 " + num(c, "minSpend") + " 元可用" : "无门槛",
                "startTime", c.get("since"), "expireTime", c.get("until"), "used", c.get("used"), "expired", expired,
                "usable", !c.get("used").getAsBoolean() && !expired, "dateWay", "NORMAL", "type", c.get("type"), "code", c.get("code"),
                "couponOwnerState", !c.get("used").getAsBoolean() && !expired ? "ABLE" : "UNABLE");
    }

    /** The member's coupons of one state (?usable, ?expired or ?used true), soonest to end first. */
    private Object couponList(Req r) {
        long now = System.currentTimeMillis();
        boolean used = r.q("used").equals("true"), expired = r.q("expired").equals("true"), usable = r.q("usable").equals("true");
        List<JsonObject> hits = new ArrayList<>();
        for (JsonElement e : r.member.coupons) {
            JsonObject c = e.getAsJsonObject();
            boolean isUsed = c.get("used").getAsBoolean(), isExpired = !isUsed && c.get("until").getAsLong() <= now;
            if (used && isUsed || expired && isExpired || usable && !isUsed && !isExpired) hits.add(c);
        }
        hits.sort(Comparator.comparingLong(c -> c.get("until").getAsLong()));
        JsonArray out = new JsonArray();
        for (JsonObject c : hits) out.add(couponJson(c));
        return ok(out);
    }

    /** Redeems a code of the data's couponCodes once per member: the coupon joins the member's. */
    private Object exchangeCode(Req r) {
        String code = r.field("code").trim();
        if (code.isEmpty()) return fail("400", "请输入兑换码");
        for (JsonObject k : list("couponCodes")) {
            if (!str(k, "code").equalsIgnoreCase(code)) continue;
            for (JsonElement e : r.member.coupons) if (code.equalsIgnoreCase(String.valueOf(e.getAsJsonObject().get("fromCode")).replace("\"", "")))
                return fail("400", "该兑换码已使用");
            JsonObject c = coupon(k.getAsJsonObject("coupon"));
            c.addProperty("fromCode", str(k, "code"));
            r.member.coupons.add(c);
            return ok(arr(List.of(couponJson(c))));
        }
        return fail("404", "兑换码无效");
    }

    private JsonObject giftCard(JsonObject kind, JsonElement balance) {
        return obj("cardNo", kind.get("cardNo"), "title", kind.get("title"), "amount", kind.get("amount"), "balance", balance, "cardType", 0,
                "until", System.currentTimeMillis() + kind.get("days").getAsLong() * DAY);
    }

    /** GiftCardBean of a stored card: usable while it has a balance and has not ended. */
    private static JsonObject giftCardJson(JsonObject g) {
        boolean usable = g.get("balance").getAsDouble() > 0 && g.get("until").getAsLong() > System.currentTimeMillis();
        return obj("cardNo", g.get("cardNo"), "title", g.get("title"), "amount", g.get("amount"), "balance", g.get("balance"),
                "cardType", g.get("cardType"), "state", usable ? "ACTIVATED" : "USED", "isDisable", !usable,
                "expireDateStr", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date(g.get("until").getAsLong())),
                "tips", obj("title", "礼品卡使用规则", "rules", arr(List.of(obj("title", "使用范围", "desc", "全场商品可用，可与优惠券同时使用"),
                        obj("title", "有效期", "desc", "自绑定之日起一年内有效")))));
    }

    /** The member's gift cards: all, usable or unusable; usable ones first. */
    private Object giftCardList(Req r) {
        String which = r.vars.get("usable");
        if (!which.equals("all") && !which.equals("usable") && !which.equals("unusable")) return fail("400", "unknown gift card type: " + which);
        JsonArray on = new JsonArray(), off = new JsonArray();
        for (JsonElement e : r.member.giftCards) {
            JsonObject g = giftCardJson(e.getAsJsonObject());
            (g.get("isDisable").getAsBoolean() ? off : on).add(g);
        }
        if (which.equals("usable")) return ok(on);
        if (which.equals("unusable")) return ok(off);
        on.addAll(off);
        return ok(on);
    }

    /** Binds a card of the data's bindableGiftCards by its number and password, once: its amount is its balance, recorded as a deposit. */
    private Object activateGiftCard(Req r) {
        String no = r.q("cardNo"), password = r.q("password");
        for (JsonObject k : list("bindableGiftCards")) {
            if (!str(k, "cardNo").equals(no)) continue;
            if (!str(k, "password").equals(password)) break;
            for (Account other : accounts.values()) for (JsonElement e : other.giftCards)
                if (str(e.getAsJsonObject(), "cardNo").equals(no)) return fail("400", "该礼品卡已被绑定");
            r.member.giftCards.add(giftCard(k, k.get("amount")));
            cardRecords.computeIfAbsent(r.member, x -> new JsonArray()).add(obj("type", "DEPOSIT", "cardNo", no, "amount", k.get("amount").getAsString(),
                    "balance", k.get("amount").getAsString(), "createTime", String.valueOf(System.currentTimeMillis())));
            return ok(true);
        }
        return fail("400", "卡号或密码错误");
    }

    /** The member's gift card records, newest first, one page. */
    private Object giftCardRecords(Req r) {
        int offset = r.num("offset", 0), limit = r.num("limit", 20);
        if (offset < 0 || limit < 0) return fail("400", "bad paging");
        List<JsonElement> all = new ArrayList<>(cardRecords.computeIfAbsent(r.member, x -> new JsonArray()).asList());
        java.util.Collections.reverse(all);
        return ok(obj("offset", offset, "limit", limit, "total", all.size(),
                "items", arr(all.subList(Math.min(offset, all.size()), Math.min(offset + limit, all.size())))));
    }

    /** The member's favourite products (FavoriteBean), newest first, one page. */
    private Object favouriteProducts(Req r) {
        int offset = r.num("offset", 0), limit = r.num("limit", 20);
        if (offset < 0 || limit < 0) return fail("400", "bad paging");
        List<JsonObject> hits = new ArrayList<>();
        for (JsonElement e : r.member.favourites) {
            JsonObject f = e.getAsJsonObject();
            if (f.has("type") && str(f, "type").equals("PRODUCT") && product(str(f, "id")) != null) hits.add(f);
        }
        hits.sort(Comparator.comparingLong((JsonObject f) -> f.get("createTime").getAsLong()).reversed());
        JsonArray items = new JsonArray();
        for (JsonObject f : hits.subList(Math.min(offset, hits.size()), Math.min(offset + limit, hits.size()))) {
            JsonObject item = productItem(product(str(f, "id")));
            item.add("images", arr(List.of(item.get("featureImage"))));
            JsonArray labels = new JsonArray();
            for (JsonElement l : item.getAsJsonArray("labels")) labels.add(obj("type", l, "valid", true));
            item.add("labels", labels);
            items.add(obj("id", items.size() + offset + 1, "type", "PRODUCT", "createTime", f.get("createTime"), "item", item));
        }
        return ok(obj("offset", offset, "limit", limit, "total", hits.size(), "items", items));
    }

    /** Removes the favourite products of each ?id= (repeated); none is a mistake. */
    private Object unfavourProducts(Req r) {
        Set<String> ids = new HashSet<>();
        for (String kv : r.rawQuery.split("&")) if (kv.startsWith("id=")) ids.add(decode(kv.substring(3)));
        if (ids.isEmpty()) return fail("400", "请选择商品");
        r.member.favourites.asList().removeIf(e -> e.getAsJsonObject().has("type") && str(e.getAsJsonObject(), "type").equals("PRODUCT")
                && ids.contains(str(e.getAsJsonObject(), "id")));
        return ok("已取消收藏");
    }

    private static String messageType(JsonObject m) {
        return m.has("type") ? str(m, "type") : "MEMBER";
    }

    /** The member's messages of a type (ALL, MEMBER, TRANSACTION), newest first, one page. */
    private Object messageList(Req r) {
        int offset = r.num("offset", 0), limit = r.num("limit", 20);
        if (offset < 0 || limit < 0) return fail("400", "bad paging");
        String type = r.q("type");
        List<JsonObject> hits = new ArrayList<>();
        for (JsonElement e : r.member.messages)
            if (type.isEmpty() || type.equals("ALL") || type.equals(messageType(e.getAsJsonObject()))) hits.add(e.getAsJsonObject());
        hits.sort(Comparator.comparingLong((JsonObject m) -> m.get("createTime").getAsLong()).thenComparingInt(m -> num(m, "id")).reversed());
        JsonArray items = new JsonArray();
        for (JsonObject m : hits.subList(Math.min(offset, hits.size()), Math.min(offset + limit, hits.size())))
            items.add(obj("id", m.get("id").getAsString(), "title", m.get("title"), "content", m.get("content"), "image", m.get("image"),
                    "createTime", m.get("createTime"), "unread", !m.get("read").getAsBoolean(), "link", m.get("link")));
        return ok(obj("total", hits.size(), "items", items));
    }

    private JsonObject messageOf(Account a, String id) {
        for (JsonElement e : a.messages) if (e.getAsJsonObject().get("id").getAsString().equals(id)) return e.getAsJsonObject();
        return null;
    }

    /** Marks the messages of the body's id array read; unknown ids are passed over. */
    private Object readMessages(Req r) {
        if (!r.body.isJsonArray()) return fail("400", "请选择消息");
        int n = 0;
        for (JsonElement id : r.body.getAsJsonArray()) {
            JsonObject m = messageOf(r.member, id.getAsString());
            if (m != null && !m.get("read").getAsBoolean()) { m.addProperty("read", true); n++; }
        }
        return ok(n + " 条已读");
    }

    private Object deleteMessage(Req r) {
        JsonObject m = messageOf(r.member, r.vars.get("id"));
        if (m == null) return fail("404", "消息不存在");
        r.member.messages.remove(m);
        return ok("删除成功");
    }

    /** The member's point records, newest first, one page. */
    private Object pointHistory(Req r) {
        int offset = r.num("offset", 0), limit = r.num("limit", 20);
        if (offset < 0 || limit < 0) return fail("400", "bad paging");
        List<JsonObject> all = new ArrayList<>();
        for (JsonElement e : pointRecords.computeIfAbsent(r.member, x -> new JsonArray())) all.add(e.getAsJsonObject());
        all.sort(Comparator.comparingLong((JsonObject p) -> p.get("time").getAsLong()).reversed());
        return ok(obj("total", all.size(), "items", arr(all.subList(Math.min(offset, all.size()), Math.min(offset + limit, all.size())))));
    }

    private JsonArray certificationsOf(Account a) {
        return certifications.computeIfAbsent(a, x -> new JsonArray());
    }

    private JsonObject certificationOf(Account a, String id) {
        for (JsonElement e : certificationsOf(a)) if (str(e.getAsJsonObject(), "id").equals(id)) return e.getAsJsonObject();
        return null;
    }

    /** Makes one certification the default (?approve=true) or not. */
    private Object approveCertification(Req r) {
        JsonObject c = certificationOf(r.member, r.vars.get("id"));
        if (c == null) return fail("404", "实名认证不存在");
        boolean on = r.q("approve").equals("true");
        if (on) for (JsonElement e : certificationsOf(r.member)) e.getAsJsonObject().addProperty("isDefault", false);
        c.addProperty("isDefault", on);
        return ok(true);
    }

    private Object deleteCertification(Req r) {
        JsonObject c = certificationOf(r.member, r.vars.get("id"));
        if (c == null) return fail("404", "实名认证不存在");
        certificationsOf(r.member).remove(c);
        return ok(true);
    }

    /** The article page of ?articleId= from the data's articles; an unknown id is a 404 page. */
    private Object articlePage(Req r) {
        JsonObject a = null;
        for (JsonObject x : list("articles")) if (x.get("id").getAsString().equals(r.q("articleId"))) a = x;
        if (a == null) return new Raw(404, "text/html; charset=utf-8", "<html><body>404</body></html>".getBytes(StandardCharsets.UTF_8));
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + str(a, "title") + "</title></head><body><h1>"
                + str(a, "title") + "</h1><img src=\"" + str(a, "image").replace("{base}", r.base) + "\"><p>" + str(a, "content") + "</p></body></html>";
        return new Raw(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    /** The member's own posts or the posts they starred, as the discover feed's items, newest first, one page. */
    private Object myPosts(Req r, Predicate<JsonObject> mine) {
        int offset = r.num("offsetPost", 0), limit = r.num("limit", 20);
        if (offset < 0 || limit < 0) return fail("400", "bad paging");
        List<JsonObject> posts = new ArrayList<>();
        for (JsonObject p : newestFirst("posts")) if (mine.test(p)) posts.add(p);
        JsonArray items = new JsonArray();
        for (JsonObject p : posts.subList(Math.min(offset, posts.size()), Math.min(offset + limit, posts.size())))
            items.add(obj("type", "FunnyPost", "funnyPost", funnyPost(p, r.member)));
        return ok(obj("offset", offset, "limit", limit, "items", items));
    }

    /** The topics the member posted in or starred a post of, one page. */
    private Object myTopics(Req r) {
        int offset = r.num("offset", 0), limit = r.num("limit", 20);
        if (offset < 0 || limit < 0) return fail("400", "bad paging");
        Set<Integer> ids = new HashSet<>();
        for (JsonObject p : list("posts"))
            if (r.member.starred.contains(num(p, "id")) || (p.has("memberId") && str(p, "memberId").equals(r.member.memberId))) ids.add(num(p, "topicId"));
        List<JsonObject> topics = new ArrayList<>();
        for (JsonObject t : list("topics")) if (ids.contains(num(t, "id"))) topics.add(t);
        return ok(obj("offset", offset, "limit", limit, "total", topics.size(),
                "items", arr(topics.subList(Math.min(offset, topics.size()), Math.min(offset + limit, topics.size())))));
    }

    // ---- end area account-screens ----

    // ---- area social: social (issue 20) ----

    // ---- end area social ----

    // ---- area web: web containers, JS bridge, voice card (issue 21) ----

    // ---- end area web ----

    // ---- area misc: scan, video, upload, share, deep links, tracking, developer screen (issue 22) ----

    private final List<JsonObject> frontLogs = new ArrayList<>();

    /** The app's remote log lines the running server received (as its log shows them). */
    public static synchronized List<JsonObject> frontLogs() {
        return running == null ? List.of() : new ArrayList<>(running.frontLogs);
    }

    /** One remote log line {title, level, content, tags}: logged and kept; a line without content is refused. */
    private Object frontLog(Req r) {
        if (!r.body.isJsonObject() || r.field("content").isEmpty()) return fail("400", "empty log");
        System.out.println("[beastserver] app log " + r.field("level") + " " + r.field("title") + ": " + r.field("content"));
        synchronized (BeastServer.class) { frontLogs.add(r.body.getAsJsonObject()); }
        return ok("logged");
    }

    // ---- end area misc ----

    // ---- H5 pages and pictures ----

    /** A small page per config entry; the store page lists the stores. */
    private Object page(Req r) {
        String name = r.vars.get("page");
        JsonElement title = data.getAsJsonObject("pages").get(name);
        if (title == null) return new Raw(404, "text/html; charset=utf-8", "<html><body>404</body></html>".getBytes(StandardCharsets.UTF_8));
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title.getAsString()
                + "</title></head><body><h1>" + title.getAsString() + "</h1>");
        if (name.equals("store")) {
            html.append("<ul>");
            for (JsonObject s : list("stores"))
                html.append("<li id=\"store-").append(num(s, "id")).append("\">").append(String.join(" · ",
                        str(s, "name"), str(s, "address"), str(s, "hours"), str(s, "phone"))).append("</li>");
            html.append("</ul>");
        }
        return new Raw(200, "text/html; charset=utf-8", html.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8));
    }

    /** A plain one-colour PNG of the size in its name (-WxH.png), its hue taken from the name. */
    private Object picture(Req r) {
        JsonObject size = image(r.vars.get("name"));
        int w = Math.min(num(size, "width"), 1280), h = Math.min(num(size, "height"), 1280);
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.getHSBColor((r.vars.get("name").hashCode() & 0xff) / 255f, 0.35f, 0.9f).getRGB();
        for (int y = 0; y < h; y++) for (int x = 0; x < w; x++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try { ImageIO.write(img, "png", out); } catch (IOException e) { throw new IllegalStateException(e); }
        return new Raw(200, "image/png", out.toByteArray());
    }

    private static String trim(String path) {
        return path.replaceAll("^/+|/+$", "");
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }
}
