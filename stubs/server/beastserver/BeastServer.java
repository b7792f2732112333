/*
 * Stand-in of the app's backend, for runs and tests only (test scope; not part of the app's classes).
 *
 * A small HTTP server on 127.0.0.1 and a free port that answers the calls of the app's RetrofitService in
 * the JSON shapes its beans read: every answer is a BaseEntity / BaseArrayEntity {"code","message","data"};
 * a code starting with "2" is success, "401" means not logged in (the observers then ask for a login), any
 * other code is an error whose message the app shows. Catalogue, pages and settings come from data.json
 * beside this file; accounts, SMS codes, tokens and each account's coupons, gift cards, messages, points,
 * orders, cart, favourites and addresses live in memory for one run. SMS codes it "sends" are written to
 * stdout. It takes no payment (orders stay unpaid) and does no third-party sign-in.
 *
 * Start: BeastServer.start() returns the port, BeastServer.stop() ends it; main() starts it and prints the port.
 * Later areas add their calls to the route table in routes() (method + path pattern with {name} segments).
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
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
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
        return running.listen();
    }

    /** Stops the server started last, if any. */
    public static synchronized void stop() {
        if (running != null) {
            running.http.stop(0);
            running = null;
        }
    }

    public static void main(String[] args) throws IOException {
        int port = start();
        System.out.println("BeastServer listening on http://127.0.0.1:" + port + "/");
    }

    // ---- requests, answers and the route table ----

    interface Handler {
        Object handle(Req r);
    }

    /** A page or a file rather than an entity. */
    static final class Raw {
        final int status; final String type; final byte[] bytes;
        Raw(int status, String type, byte[] bytes) { this.status = status; this.type = type; this.bytes = bytes; }
    }

    final class Req {
        final String method, path, base;
        final Map<String, String> query = new HashMap<>(), vars = new HashMap<>();
        final JsonElement body;
        final Account member;

        Req(HttpExchange ex, String body) {
            method = ex.getRequestMethod();
            path = trim(ex.getRequestURI().getRawPath());
            String host = ex.getRequestHeaders().getFirst("Host");
            base = "http://" + (host == null ? "127.0.0.1:" + http.getAddress().getPort() : host);
            String raw = ex.getRequestURI().getRawQuery();
            if (raw != null) for (String kv : raw.split("&")) {
                int i = kv.indexOf('=');
                if (i > 0) query.put(decode(kv.substring(0, i)), decode(kv.substring(i + 1)));
            }
            JsonElement b;
            try { b = body.isEmpty() ? JsonNull.INSTANCE : JsonParser.parseString(body); } catch (RuntimeException e) { b = JsonNull.INSTANCE; }
            this.body = b;
            String token = ex.getRequestHeaders().getFirst("Authorization");
            member = token == null ? null : tokens.get(token);
        }

        String q(String name) { return query.getOrDefault(name, ""); }

        String field(String name) {
            return body.isJsonObject() && body.getAsJsonObject().has(name) && !body.getAsJsonObject().get(name).isJsonNull()
                    ? body.getAsJsonObject().get(name).getAsString() : "";
        }

        int intParam(String name, int def) {
            try { return query.containsKey(name) ? Integer.parseInt(q(name)) : def; } catch (NumberFormatException e) { return -1; }
        }
    }

    private static final class Route {
        final String method; final String[] parts; final Handler handler;
        Route(String method, String pattern, Handler handler) { this.method = method; this.parts = pattern.split("/"); this.handler = handler; }

        boolean matches(Req r) {
            String[] segs = r.path.split("/");
            if (!method.equals(r.method) || segs.length != parts.length) return false;
            Map<String, String> vars = new HashMap<>();
            for (int i = 0; i < parts.length; i++) {
                if (parts[i].startsWith("{")) vars.put(parts[i].substring(1, parts[i].length() - 1), decode(segs[i]));
                else if (!parts[i].equals(segs[i])) return false;
            }
            r.vars.putAll(vars);
            return true;
        }
    }

    private final List<Route> routes = new ArrayList<>();

    private void on(String method, String pattern, Handler h) {
        routes.add(new Route(method, trim(pattern), h));
    }

    /** A handler that needs a logged-in member: without a known Authorization token it answers 401. */
    private static Handler member(Handler h) {
        return r -> r.member == null ? fail("401", "not login") : h.handle(r);
    }

    static JsonObject ok(Object data) {
        JsonObject e = new JsonObject();
        e.addProperty("code", "200");
        e.addProperty("message", "OK");
        e.add("data", data instanceof JsonElement ? (JsonElement) data : GSON.toJsonTree(data));
        return e;
    }

    static JsonObject fail(String code, String message) {
        JsonObject e = new JsonObject();
        e.addProperty("code", code);
        e.addProperty("message", message);
        return e;
    }

    // ---- state ----

    static final class Account {
        String memberId, areaCode, mobile, password, nickName, birthday;
        long createTime;
        int points, levelPoints, notifiedLevel;
        boolean perfectClaimed;
        final List<String> roles = new ArrayList<>();
        final Set<Integer> starred = new HashSet<>();
        final Map<Integer, Integer> redeemed = new HashMap<>();
        final JsonArray coupons = new JsonArray(), giftCards = new JsonArray(), messages = new JsonArray(),
                orders = new JsonArray(), cart = new JsonArray(), favourites = new JsonArray(), addresses = new JsonArray();
    }

    private final JsonObject data;
    private HttpServer http;
    private final Map<String, Account> accounts = new LinkedHashMap<>();   // by principal "+86-13800000000"
    private final Map<String, Account> tokens = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();          // principal -> last code sent
    private final Random random = new Random();
    private int nextId = 1;

    private BeastServer() {
        data = loadData();
        routes();
    }

    private int listen() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this::serve);
        http.start();
        return http.getAddress().getPort();
    }

    private static JsonObject loadData() {
        try (InputStream in = BeastServer.class.getResourceAsStream("data.json")) {
            if (in != null) return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            Path file = Paths.get(System.getProperty("beastserver.data", "stubs/server/beastserver/data.json"));
            return JsonParser.parseString(Files.readString(file)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("data.json not found (class path beastserver/data.json or -Dbeastserver.data)", e);
        }
    }

    private void serve(HttpExchange ex) throws IOException {
        Req r = new Req(ex, new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        Object answer = null;
        for (Route route : routes) if (route.matches(r)) { answer = route.handler.handle(r); break; }
        Raw raw;
        if (answer instanceof Raw) raw = (Raw) answer;
        else {
            JsonObject entity = answer == null ? fail("404", "no such call: " + r.method + " /" + r.path) : (JsonObject) answer;
            String json = GSON.toJson(entity).replace("{base}", r.base);
            raw = new Raw(answer == null ? 404 : 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
        }
        System.out.println("[beastserver] " + r.method + " /" + r.path + " -> " + raw.status);
        ex.getResponseHeaders().set("Content-Type", raw.type);
        ex.sendResponseHeaders(raw.status, raw.bytes.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(raw.bytes); }
    }

    // ---- the route table ----

    private void routes() {
        // start and shell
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
        // discover
        on("GET", "app/funny", this::funny);
        on("GET", "app/funny/shareOrderImages", r -> ok(shareOrderImages()));
        on("GET", "app/funny/list", this::feed);
        // login
        on("GET", "app/op", r -> ok(loginOp()));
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
        // pages and pictures
        on("GET", "h5/{page}", this::page);
        on("GET", "img/{name}", this::picture);
        // getDPlus (an HTTP-DNS lookup) is not served: "d" answers 404, i.e. no record.
    }

    // ---- start: configuration, pop-ups ----

    private Object config(Req r) {
        JsonObject c = data.getAsJsonObject("config").deepCopy();
        String host = r.base.substring("http://".length()).replaceAll(":\\d+$", "");
        JsonArray domains = new JsonArray();
        domains.add(host);
        c.add("webviewDomainWhitelist", domains);
        c.add("webviewVerifiedDomains", domains);
        c.add("webviewCacheDomains", domains);
        c.addProperty("indexUrl", "{base}" + c.getAsJsonObject("entry").get("index").getAsString());
        c.addProperty("ssl", false);
        c.addProperty("beastId", r.member == null ? "" : r.member.memberId);
        JsonArray ads = new JsonArray();
        for (JsonElement e : c.getAsJsonArray("bootAd")) ads.add(timed(e.getAsJsonObject()));
        c.add("bootAd", ads);
        return ok(c);
    }

    /** Copies an item with sinceDays/untilDays into since/until in ms. */
    private static JsonObject timed(JsonObject o) {
        JsonObject t = o.deepCopy();
        long now = System.currentTimeMillis();
        t.addProperty("since", now + t.remove("sinceDays").getAsLong() * DAY);
        t.addProperty("until", now + t.remove("untilDays").getAsLong() * DAY);
        return t;
    }

    private Object levelUpgradeNotices(Req r) {
        Account a = r.member;
        JsonArray notices = new JsonArray();
        int level = levelOf(a);
        for (JsonElement e : data.getAsJsonArray("levels")) {
            JsonObject l = e.getAsJsonObject();
            int n = l.get("level").getAsInt();
            if (n <= a.notifiedLevel || n > level) continue;
            JsonObject notice = new JsonObject();
            notice.addProperty("level", n);
            notice.addProperty("levelIcon", l.get("icon").getAsString());
            notice.addProperty("title", "恭喜成为" + l.get("name").getAsString());
            notice.addProperty("desc", "累计成长值达到 " + l.get("minPoint").getAsInt());
            JsonArray perks = new JsonArray();
            for (JsonObject b : benefitsUpTo(n)) {
                JsonObject p = new JsonObject();
                p.add("icon", b.get("icon"));
                p.add("name", b.get("name"));
                perks.add(p);
            }
            notice.add("vipBenefits", perks);
            notices.add(notice);
        }
        a.notifiedLevel = level;
        JsonObject d = new JsonObject();
        d.add("notices", notices);
        return ok(d);
    }

    private JsonElement popup() {
        JsonObject p = timed(data.getAsJsonObject("popup"));
        long now = System.currentTimeMillis();
        if (p.get("since").getAsLong() > now || p.get("until").getAsLong() <= now) return JsonNull.INSTANCE;
        JsonObject d = new JsonObject();
        d.add("id", p.get("id"));
        d.add("sequence", p.get("sequence"));
        d.add("showWay", p.get("showWay"));
        JsonObject image = new JsonObject(), links = new JsonObject();
        image.add("image", p.get("image"));
        links.add("app", p.get("link"));
        image.add("links", links);
        d.add("openImageInfoObj", image);
        return d;
    }

    // ---- home ----

    private Object homePage(Req r) {
        JsonObject d = new JsonObject();
        JsonArray tags = new JsonArray();
        tags.add(r.member == null || r.member.orders.size() == 0 ? "NEW" : "OLD");
        d.add("memberTags", tags);
        JsonArray modules = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("homeModules")) {
            JsonObject m = e.getAsJsonObject().deepCopy();
            JsonObject md = m.getAsJsonObject("data");
            for (String key : new String[]{"ids", "codes"}) if (md.has(key)) {     // only products the catalogue holds
                JsonArray kept = new JsonArray();
                for (JsonElement id : md.getAsJsonArray(key)) if (product(id.getAsString()) != null) kept.add(id);
                md.add(key, kept);
            }
            modules.add(m);
        }
        d.add("modules", modules);
        return ok(d);
    }

    private JsonArray pushLinks(Account a) {
        JsonArray links = new JsonArray();
        if (a != null) for (JsonElement m : a.messages) if (m.getAsJsonObject().has("link")) links.add(m.getAsJsonObject().get("link"));
        return links;
    }

    private JsonObject product(String id) {
        for (JsonElement e : data.getAsJsonArray("products")) if (e.getAsJsonObject().get("id").getAsString().equals(id)) return e.getAsJsonObject();
        return null;
    }

    private JsonObject byId(String list, int id) {
        for (JsonElement e : data.getAsJsonArray(list)) if (e.getAsJsonObject().get("id").getAsInt() == id) return e.getAsJsonObject();
        return null;
    }

    /** MainIndexNewProductBean.ProductItem of a product: cheapest variant's prices, sold out when no stock. */
    private JsonObject productItem(JsonObject p) {
        JsonObject cheapest = null;
        int stock = 0;
        for (JsonElement e : p.getAsJsonArray("variants")) {
            JsonObject v = e.getAsJsonObject();
            stock += v.get("stock").getAsInt();
            if (cheapest == null || v.get("price").getAsFloat() < cheapest.get("price").getAsFloat()) cheapest = v;
        }
        JsonObject item = new JsonObject();
        item.add("id", p.get("id"));
        item.add("name", p.get("name"));
        item.add("summary", p.get("summary"));
        item.add("featureImage", p.get("image"));
        item.add("price", cheapest.get("price"));
        item.add("rawPrice", cheapest.get("rawPrice"));
        item.addProperty("soldOut", stock == 0);
        item.add("brand", byId("brands", p.get("brandId").getAsInt()));
        item.add("labels", p.get("labels"));
        return item;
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
        int fresh = 0;
        for (JsonElement e : data.getAsJsonArray("products")) if (e.getAsJsonObject().get("isNew").getAsBoolean()) fresh++;
        JsonObject d = new JsonObject();
        d.add("products", items);
        d.addProperty("showMore", fresh > items.size());
        return ok(d);
    }

    // ---- category ----

    private static JsonObject link(String type, Object value) {
        JsonObject l = new JsonObject();
        l.addProperty("type", type);
        l.addProperty("value", String.valueOf(value));
        return l;
    }

    private JsonObject classify() {
        JsonArray recommends = new JsonArray(), modules = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("categories")) {
            JsonObject c = e.getAsJsonObject();
            if (c.get("recommend").getAsBoolean()) {
                JsonObject rec = new JsonObject(), title = new JsonObject();
                title.addProperty("type", "TEXT");
                title.add("value", c.get("name"));
                rec.add("title", title);
                rec.add("link", link("category", c.get("id").getAsInt()));
                rec.add("targetTitle", c.get("name"));
                rec.add("icon", image(c.get("image").getAsString()));
                recommends.add(rec);
            }
            JsonObject group = categoryEntry(c);
            JsonArray subs = new JsonArray();
            for (JsonElement ch : c.getAsJsonArray("children")) {
                JsonObject sub = categoryEntry(ch.getAsJsonObject());
                sub.addProperty("hideImage", productsIn(ch.getAsJsonObject().get("id").getAsInt()) == 0);
                subs.add(sub);
            }
            group.add("subCategory", subs);
            JsonObject module = new JsonObject();
            module.addProperty("type", "category2");
            module.add("data", group);
            modules.add(module);
        }
        JsonObject d = new JsonObject();
        d.add("recommends", recommends);
        d.add("modules", modules);
        return d;
    }

    private JsonObject categoryEntry(JsonObject c) {
        JsonObject m = new JsonObject();
        m.add("title", c.get("name"));
        m.add("targetTitle", c.get("name"));
        m.add("link", link("category", c.get("id").getAsInt()));
        m.add("image", image(c.get("image").getAsString()));
        return m;
    }

    private int productsIn(int categoryId) {
        int n = 0;
        for (JsonElement e : data.getAsJsonArray("products")) if (e.getAsJsonObject().get("categoryId").getAsInt() == categoryId) n++;
        return n;
    }

    private JsonObject hotSearch() {
        JsonArray keys = new JsonArray();
        for (JsonElement k : data.getAsJsonArray("hotKeywords")) {
            JsonObject key = new JsonObject();
            key.add("name", k);
            key.addProperty("type", "KEYWORD");
            key.addProperty("highlight", keys.size() == 0);
            keys.add(key);
        }
        JsonObject d = new JsonObject();
        d.add("hotKeys", keys);
        if (keys.size() > 0) d.add("defaultKeyword", keys.get(0));
        return d;
    }

    /** {src,width,height} of a picture URL whose name ends in -WxH.png. */
    private static JsonObject image(String src) {
        JsonObject i = new JsonObject();
        i.addProperty("src", src);
        Matcher m = Pattern.compile("-(\\d+)x(\\d+)\\.png$").matcher(src);
        boolean sized = m.find();
        i.addProperty("width", sized ? Integer.parseInt(m.group(1)) : 100);
        i.addProperty("height", sized ? Integer.parseInt(m.group(2)) : 100);
        return i;
    }

    // ---- discover ----

    private Object funny(Req r) {
        JsonArray topics = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("topics")) {
            JsonObject t = e.getAsJsonObject().deepCopy();
            int id = t.get("id").getAsInt(), n = 0;
            for (String list : new String[]{"posts", "shareOrders"})
                for (JsonElement p : data.getAsJsonArray(list)) if (p.getAsJsonObject().get("topicId").getAsInt() == id) n++;
            t.addProperty("postCount", n);
            topics.add(t);
        }
        JsonObject config = new JsonObject(), d = new JsonObject();
        config.add("banners", data.get("funnyBanners"));
        d.addProperty("funnyId", 1);
        d.add("config", config);
        d.add("hotTopics", topics);
        d.add("shareOrderImages", shareOrderImages());
        return ok(d);
    }

    private JsonArray shareOrderImages() {
        JsonArray images = new JsonArray();
        for (JsonObject s : newestFirst("shareOrders")) for (JsonElement i : s.getAsJsonArray("images")) images.add(i);
        return images;
    }

    private List<JsonObject> newestFirst(String list) {
        List<JsonObject> items = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray(list)) items.add(e.getAsJsonObject());
        items.sort(Comparator.comparingInt(o -> o.get("daysAgo").getAsInt()));
        return items;
    }

    /** One page of the discover feed: posts and share orders from their offsets, newest first, at most limit. */
    private Object feed(Req r) {
        int offPost = r.intParam("offsetPost", 0), offShare = r.intParam("offsetShareOrder", 0), limit = r.intParam("limit", 20);
        if (offPost < 0 || offShare < 0 || limit < 0) return fail("400", "bad paging");
        List<JsonObject> posts = newestFirst("posts"), shares = newestFirst("shareOrders");
        posts = posts.subList(Math.min(offPost, posts.size()), posts.size());
        shares = shares.subList(Math.min(offShare, shares.size()), shares.size());
        JsonArray page = new JsonArray();
        int i = 0, j = 0;
        while (page.size() < limit && (i < posts.size() || j < shares.size())) {
            boolean post = j >= shares.size() || (i < posts.size() && posts.get(i).get("daysAgo").getAsInt() <= shares.get(j).get("daysAgo").getAsInt());
            JsonObject item = new JsonObject();
            if (post) {
                item.addProperty("type", "FunnyPost");
                item.add("funnyPost", funnyPost(posts.get(i++), r.member));
            } else {
                item.addProperty("type", "ShareOrder");
                item.add("shareOrder", shareOrder(shares.get(j++), r.member));
            }
            page.add(item);
        }
        return ok(page);
    }

    private JsonArray images(JsonObject o) {
        JsonArray list = new JsonArray();
        for (JsonElement src : o.getAsJsonArray("images")) list.add(image(src.getAsString()));
        return list;
    }

    private JsonObject funnyPost(JsonObject p, Account viewer) {
        int id = p.get("id").getAsInt();
        JsonObject post = new JsonObject(), author = new JsonObject(), topic = new JsonObject(), media = new JsonObject(), star = new JsonObject();
        post.addProperty("id", id);
        post.add("title", p.get("title"));
        post.add("content", p.get("content"));
        author.add("nickName", p.get("author"));
        post.add("author", author);
        post.addProperty("createTime", System.currentTimeMillis() - p.get("daysAgo").getAsLong() * DAY);
        post.addProperty("editable", false);
        JsonObject t = byId("topics", p.get("topicId").getAsInt());
        topic.add("id", t.get("id"));
        topic.add("title", t.get("title"));
        post.add("topic", topic);
        media.addProperty("type", "IMAGE");
        media.add("images", images(p));
        post.add("media", media);
        boolean mine = viewer != null && viewer.starred.contains(id);
        star.addProperty("hasStar", mine);
        star.addProperty("count", p.get("stars").getAsInt() + (mine ? 1 : 0));
        post.add("star", star);
        post.add("postStars", new JsonArray());
        return post;
    }

    private JsonObject shareOrder(JsonObject s, Account viewer) {
        JsonObject p = product(s.get("productId").getAsString()), variant = null;
        for (JsonElement v : p.getAsJsonArray("variants")) if (v.getAsJsonObject().get("id").equals(s.get("variantId"))) variant = v.getAsJsonObject();
        JsonObject o = new JsonObject(), evaluator = new JsonObject(), star = new JsonObject(), annex = new JsonObject();
        o.add("code", s.get("code"));
        o.add("spvId", variant.get("id"));
        o.add("spvName", variant.get("name"));
        o.add("productCode", p.get("id"));
        o.add("price", variant.get("price"));
        o.add("image", p.get("image"));
        o.add("content", s.get("content"));
        evaluator.add("nickName", s.get("author"));
        evaluator.addProperty("anonymous", "false");
        o.add("evaluator", evaluator);
        star.add("code", s.get("code"));
        star.add("count", s.get("stars"));
        star.addProperty("hasStar", false);
        o.add("star", star);
        annex.addProperty("type", "IMAGE");
        annex.add("images", images(s));
        o.add("annex", annex);
        return o;
    }

    // ---- login ----

    private JsonObject loginOp() {
        int amount = 0;
        for (JsonElement c : data.getAsJsonArray("welcomeCoupons")) amount += c.getAsJsonObject().get("amount").getAsInt();
        JsonObject d = new JsonObject();
        d.addProperty("activityDesc", data.get("loginCampaign").getAsString().replace("{amount}", String.valueOf(amount)));
        return d;
    }

    private static final Pattern PRINCIPAL = Pattern.compile("(\\+\\d+)-(\\d{5,15})");

    private Object sendSms(Req r) {
        String phone = r.field("phone");
        if (!PRINCIPAL.matcher(phone).matches()) return fail("400", "手机号格式不正确");
        String code = String.format("%06d", random.nextInt(1_000_000));
        smsCodes.put(phone, code);
        System.out.println("[beastserver] SMS to " + phone + " (" + r.field("type") + "): code " + code);
        return ok("sent");
    }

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
        for (JsonElement c : data.getAsJsonArray("welcomeCoupons")) a.coupons.add(coupon(c.getAsJsonObject()));
        for (JsonElement e : data.getAsJsonArray("welcomeMessages")) {
            JsonObject msg = e.getAsJsonObject().deepCopy();
            msg.addProperty("id", a.messages.size() + 1);
            msg.addProperty("read", false);
            msg.addProperty("createTime", a.createTime);
            a.messages.add(msg);
        }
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

    /** authType SMS_LOGIN: the code sent to the phone (a new phone is registered); mobile/email: the password. */
    private Object login(Req r) {
        String principal = r.field("principal"), credential = r.field("credential"), type = r.field("authType");
        Account a = accounts.get(principal);
        if (type.equals("SMS_LOGIN")) {
            if (!PRINCIPAL.matcher(principal).matches() || !codeMatches(principal, credential)) return fail("400", "验证码错误");
            boolean fresh = a == null;
            return ok(session(fresh ? newAccount(principal, null) : a, type, fresh));
        }
        if (type.equals("LOGIN_TYPE_TYPE_MOBILE") || type.equals("LOGIN_TYPE_TYPE_EMAIL")) {
            if (a == null || a.password == null || !a.password.equals(credential)) return fail("400", "账号或密码错误");
            return ok(session(a, type, false));
        }
        return fail("400", "暂不支持该登录方式");
    }

    private JsonObject session(Account a, String type, boolean enrolled) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, a);
        JsonObject s = new JsonObject();
        s.addProperty("id", token);
        s.addProperty("valid", true);
        s.addProperty("authSuccess", true);
        s.addProperty("authType", type);
        s.addProperty("verifiedMobile", true);
        JsonObject m = memberJson(a);
        m.addProperty("enroll", enrolled);
        s.add("member", m);
        return s;
    }

    // ---- account ----

    private int levelOf(Account a) {
        int level = 0;
        for (JsonElement e : data.getAsJsonArray("levels"))
            if (a.levelPoints >= e.getAsJsonObject().get("minPoint").getAsInt()) level = e.getAsJsonObject().get("level").getAsInt();
        return level;
    }

    private JsonObject levelData(int level) {
        for (JsonElement e : data.getAsJsonArray("levels")) if (e.getAsJsonObject().get("level").getAsInt() == level) return e.getAsJsonObject();
        return null;
    }

    private JsonObject memberJson(Account a) {
        JsonObject m = new JsonObject(), level = new JsonObject(), profile = new JsonObject(), title = new JsonObject(), method = new JsonObject();
        JsonObject l = levelData(levelOf(a));
        m.addProperty("id", a.memberId);
        m.addProperty("createTime", a.createTime);
        level.add("id", l.get("level"));
        level.add("name", l.get("name"));
        level.add("levelAvatarUrl", l.get("icon"));
        m.add("level", level);
        m.addProperty("mobile", a.mobile);
        m.addProperty("mobileAreaCode", a.areaCode);
        m.addProperty("point", String.valueOf(a.points));
        m.addProperty("duePoint", "0");
        m.addProperty("enroll", false);
        method.addProperty("type", "MOBILE");
        method.addProperty("principal", a.mobile);
        method.addProperty("mobileAreaCode", a.areaCode);
        JsonArray methods = new JsonArray();
        methods.add(method);
        m.add("loginMethods", methods);
        profile.addProperty("nickName", a.nickName);
        profile.addProperty("birthday", a.birthday);
        profile.addProperty("birthdayEditable", a.birthday == null);
        title.add("id", l.get("level"));
        title.add("name", l.get("name"));
        profile.add("title", title);
        m.add("profile", profile);
        return m;
    }

    /** The profile bonus: PRE until nickname and birthday are set, VALID then, USED once claimed. */
    private String perfectState(Account a) {
        return a.perfectClaimed ? "USED" : a.birthday == null ? "PRE" : "VALID";
    }

    private JsonObject levelInfo(Account a) {
        JsonObject d = new JsonObject(), perfect = new JsonObject();
        d.addProperty("anniversary", a.createTime + 365 * DAY);
        d.addProperty("level", levelOf(a));
        d.addProperty("levelPoints", a.levelPoints);
        d.addProperty("points", a.points);
        perfect.addProperty("points", data.getAsJsonObject("pointEvents").get("PERFECT").getAsInt());
        perfect.addProperty("state", perfectState(a));
        d.add("perfectPoint", perfect);
        JsonArray levels = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("levels")) {
            JsonObject l = new JsonObject();
            l.add("level", e.getAsJsonObject().get("level"));
            l.add("minPoint", e.getAsJsonObject().get("minPoint"));
            l.add("name", e.getAsJsonObject().get("name"));
            levels.add(l);
        }
        d.add("levels", levels);
        return d;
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

    private Object memberCenter(Req r) {
        JsonObject d = data.getAsJsonObject("memberCenter").deepCopy();
        JsonArray brands = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("brands")) {
            JsonObject b = e.getAsJsonObject(), item = new JsonObject();
            item.add("title", b.get("name"));
            item.add("image", image(b.get("image").getAsString()));
            item.add("link", link("brand", b.get("id").getAsInt()));
            item.addProperty("login", false);
            brands.add(item);
        }
        d.add("brands", brands);
        for (JsonElement e : d.getAsJsonArray("shapes")) {           // the member's own counts
            JsonObject s = e.getAsJsonObject();
            String key = s.get("key").getAsString();
            String text = r.member == null ? "--" : key.equals("point") ? String.valueOf(r.member.points)
                    : String.valueOf(couponCounts(r.member).get("usableCount").getAsInt());
            s.addProperty("text", text);
        }
        return ok(d);
    }

    private List<JsonObject> benefitsUpTo(int level) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("benefits")) if (e.getAsJsonObject().get("minLevel").getAsInt() <= level) list.add(e.getAsJsonObject());
        return list;
    }

    /** The fields BenefitDetailBean and MyBenefitBean share, for this member (or a guest). */
    private JsonObject benefitJson(JsonObject b, Account a) {
        int total = b.get("quota").getAsInt(), left = a == null ? 0 : total - a.redeemed.getOrDefault(b.get("id").getAsInt(), 0);
        boolean allowed = a != null && levelOf(a) >= b.get("minLevel").getAsInt();
        JsonObject d = new JsonObject(), quota = new JsonObject(), state = new JsonObject();
        d.add("id", b.get("id"));
        d.add("name", b.get("name"));
        d.add("icon", b.get("icon"));
        d.add("detailIcon", b.get("icon"));
        d.add("briefDesc", b.get("briefDesc"));
        d.addProperty("link", "beastapp://benefit?id=" + b.get("id").getAsInt());
        d.addProperty("redeemable", allowed && left > 0);
        quota.addProperty("total", total);
        quota.addProperty("left", Math.max(left, 0));
        quota.addProperty("desc", "剩余 " + Math.max(left, 0) + "/" + total + " 次");
        d.add("quota", quota);
        state.addProperty("type", !allowed ? "PRE" : left > 0 ? "VALID" : "USED");
        state.addProperty("desc", !allowed ? levelData(b.get("minLevel").getAsInt()).get("name").getAsString() + "可享" : left > 0 ? "可领取" : "已领完");
        d.add("state", state);
        return d;
    }

    private Object myBenefits(Req r) {
        JsonArray mine = new JsonArray(), reminders = new JsonArray(), all = new JsonArray();
        for (JsonObject b : benefitsUpTo(levelOf(r.member))) {
            JsonObject d = benefitJson(b, r.member);
            mine.add(d);
            if (d.get("redeemable").getAsBoolean()) {
                JsonObject rem = new JsonObject();
                rem.add("name", b.get("name"));
                rem.addProperty("nameTip", "待领取");
                rem.addProperty("btnText", "领取");
                rem.addProperty("type", "VIP_BENEFIT");
                rem.add("benefitId", b.get("id"));
                rem.add("tipIcon", b.get("icon"));
                reminders.add(rem);
            }
        }
        for (JsonElement e : data.getAsJsonArray("benefits")) {
            JsonObject b = e.getAsJsonObject(), s = new JsonObject();
            s.add("id", b.get("id"));
            s.add("name", b.get("name"));
            s.add("icon", b.get("icon"));
            all.add(s);
        }
        JsonObject d = new JsonObject();
        d.add("benefits", mine);
        d.add("reminders", reminders);
        d.add("vipBenefits", all);
        return ok(d);
    }

    private Object benefitDetail(Req r) {
        JsonObject b = byId("benefits", r.intParam("id", -1));
        if (b == null) return fail("404", "权益不存在");
        JsonObject d = benefitJson(b, r.member);
        d.add("detailDesc", b.get("detail"));
        return ok(d);
    }

    /** Redeems one use of a benefit: grants its coupon or points and says so. */
    private Object redeemBenefit(Req r) {
        JsonObject b = byId("benefits", r.intParam("id", -1));
        if (b == null) return fail("404", "权益不存在");
        Account a = r.member;
        if (!benefitJson(b, a).get("redeemable").getAsBoolean()) return fail("400", "当前不可领取");
        a.redeemed.merge(b.get("id").getAsInt(), 1, Integer::sum);
        JsonArray contents = new JsonArray();
        String linkType;
        if (b.has("grantCoupon")) {
            JsonObject c = coupon(b.getAsJsonObject("grantCoupon"));
            a.coupons.add(c);
            contents.add(c.get("name").getAsString() + " 已放入账户");
            linkType = "COUPON";
        } else {
            a.points += b.get("grantPoints").getAsInt();
            contents.add(b.get("grantPoints").getAsInt() + " 积分已到账");
            linkType = "POINT";
        }
        JsonObject d = new JsonObject(), item = new JsonObject();
        d.addProperty("title", b.get("name").getAsString() + " 领取成功");
        d.add("icon", b.get("icon"));
        item.addProperty("linkType", linkType);
        item.add("contents", contents);
        JsonArray items = new JsonArray();
        items.add(item);
        d.add("items", items);
        return ok(d);
    }

    private static String stateOf(JsonElement order) {
        JsonObject o = order.getAsJsonObject();
        return o.has("state") ? o.getAsJsonObject("state").get("type").getAsString() : "";
    }

    interface Test { boolean ok(JsonObject o); }

    private static int count(JsonArray list, Test t) {
        int n = 0;
        for (JsonElement e : list) if (t.ok(e.getAsJsonObject())) n++;
        return n;
    }

    /** The member's orders of one state (all when state is empty or ALL), newest first, one page. */
    private Object orders(Req r) {
        int offset = r.intParam("offset", 0), limit = r.intParam("limit", 10);
        if (offset < 0 || limit < 0) return fail("400", "bad paging");
        String state = r.q("state");
        List<JsonObject> hits = new ArrayList<>();
        for (JsonElement e : r.member.orders)
            if (state.isEmpty() || state.equals("ALL") || state.equals(stateOf(e))) hits.add(e.getAsJsonObject());
        hits.sort(Comparator.comparingLong((JsonObject o) -> o.get("createTime").getAsLong()).reversed());
        JsonArray items = new JsonArray();
        for (JsonObject o : hits.subList(Math.min(offset, hits.size()), Math.min(offset + limit, hits.size()))) items.add(o);
        JsonObject d = new JsonObject();
        d.addProperty("total", hits.size());
        d.add("items", items);
        return ok(d);
    }

    private JsonObject couponCounts(Account a) {
        long now = System.currentTimeMillis();
        JsonObject d = new JsonObject();
        d.addProperty("usableCount", count(a.coupons, c -> !c.get("used").getAsBoolean() && c.get("until").getAsLong() > now));
        d.addProperty("expiredCount", count(a.coupons, c -> !c.get("used").getAsBoolean() && c.get("until").getAsLong() <= now));
        d.addProperty("usedCount", count(a.coupons, c -> c.get("used").getAsBoolean()));
        return d;
    }

    private Object giftCardCount(Req r) {
        String which = r.vars.get("usable");
        if (!which.equals("usable") && !which.equals("unusable")) return fail("400", "unknown gift card type: " + which);
        long now = System.currentTimeMillis();
        Test usable = c -> c.get("balance").getAsDouble() > 0 && c.get("until").getAsLong() > now;
        return ok(count(r.member.giftCards, which.equals("usable") ? usable : c -> !usable.ok(c)));
    }

    // ---- pages and pictures ----

    /** A small H5 page per config entry; the store page lists the stores. */
    private Object page(Req r) {
        String name = r.vars.get("page");
        JsonElement title = data.getAsJsonObject("pages").get(name);
        if (title == null) return new Raw(404, "text/html; charset=utf-8", "<html><body>404</body></html>".getBytes(StandardCharsets.UTF_8));
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
                .append(title.getAsString()).append("</title></head><body><h1>").append(title.getAsString()).append("</h1>");
        if (name.equals("store")) {
            html.append("<ul>");
            for (JsonElement e : data.getAsJsonArray("stores")) {
                JsonObject s = e.getAsJsonObject();
                html.append("<li id=\"store-").append(s.get("id").getAsInt()).append("\">").append(s.get("name").getAsString())
                        .append(" · ").append(s.get("address").getAsString()).append(" · ").append(s.get("hours").getAsString())
                        .append(" · ").append(s.get("phone").getAsString()).append("</li>");
            }
            html.append("</ul>");
        }
        html.append("</body></html>");
        return new Raw(200, "text/html; charset=utf-8", html.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** A plain one-colour PNG of the size in its name (-WxH.png), coloured after the name. */
    private Object picture(Req r) {
        JsonObject size = image(r.vars.get("name"));
        int w = Math.min(size.get("width").getAsInt(), 1280), h = Math.min(size.get("height").getAsInt(), 1280);
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Color c = Color.getHSBColor((r.vars.get("name").hashCode() & 0xff) / 255f, 0.35f, 0.9f);
        for (int y = 0; y < h; y++) for (int x = 0; x < w; x++) img.setRGB(x, y, c.getRGB());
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
