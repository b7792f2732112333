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
        final Map<String, String> headers = new HashMap<>();
        Raw(int status, String type, byte[] bytes) { this.status = status; this.type = type; this.bytes = bytes; }
    }

    final class Req {
        final String method, path, base, text;
        final Map<String, String> query = new HashMap<>(), vars = new HashMap<>();
        final JsonElement body;
        final Account member;
        final String rawQuery;   // as sent: a repeated key (campaignId=1&campaignId=2) keeps each value here

        final byte[] bytes;
        private final HttpExchange ex;

        Req(HttpExchange ex, byte[] bytes) {
            this.ex = ex;
            this.bytes = bytes;
            this.text = new String(bytes, StandardCharsets.UTF_8);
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

        String header(String name) { String v = ex.getRequestHeaders().getFirst(name); return v == null ? "" : v; }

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
        Req r = new Req(ex, ex.getRequestBody().readAllBytes());
        Object answer = null;
        for (Route route : routes) if (route.matches(r)) { answer = route.handler.handle(r); break; }
        Raw raw = answer instanceof Raw ? (Raw) answer : new Raw(answer == null ? 404 : 200, "application/json; charset=utf-8",
                GSON.toJson(answer == null ? fail("404", "no such call: " + r.method + " /" + r.path) : answer)
                        .replace("{base}", r.base).getBytes(StandardCharsets.UTF_8));
        System.out.println("[beastserver] " + r.method + " /" + r.path + " -> " + raw.status);
        String cookie = ex.getRequestHeaders().getFirst("Cookie");
        if (cookie == null || !cookie.contains("beast_sid=")) ex.getResponseHeaders().add("Set-Cookie", "beast_sid=" + UUID.randomUUID() + "; Path=/");
        ex.getResponseHeaders().set("Content-Type", raw.type);
        raw.headers.forEach(ex.getResponseHeaders()::set);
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
        on("GET", "app/discover/permission", member(r -> ok(discoverRoles(r.member))));
        on("POST", "app/coupon/size", member(r -> ok(couponCounts(r.member))));
        on("GET", "app/giftCard/{usable}/size", member(this::giftCardCount));
        // area launch: main screen's launch extras, push
        on("GET", "video/{name}", this::video);
        // end area launch

        // area catalogue: home, category, store tabs, search, lists, filters, brands
        on("GET", "app/search/product", this::searchProducts);
        on("GET", "app/search/filter", this::searchFilters);
        on("GET", "app/search/associate", this::associate);
        on("GET", "app/search/discountCategory", r -> ok(discountCategory()));
        on("GET", "app/index/category/{title}", this::categoryByTitle);
        // end area catalogue

        // area product: product detail and its sheets
        on("GET", "app/product/{id}", this::productDetail);
        on("GET", "app/product/{id}/spvs", r -> withProduct(r, p -> ok(variant(p))));
        on("GET", "app/product/{id}/combination", r -> withProduct(r, this::combination));
        on("GET", "app/product/{id}/details", r -> withProduct(r, this::introduction));
        on("GET", "app/product/{id}/tickets", r -> withProduct(r, p -> ok(tickets(p))));
        on("GET", "app/product/{id}/district/{district}/available/{sku}", this::canSend);
        on("GET", "app/area/region/{id}/province", r -> ok(areas(data.getAsJsonArray("areaTree"), "countryId", r.vars.get("id"))));
        on("GET", "app/area/province/{id}/city", r -> areaChildren(r, "cities", "provinceId"));
        on("GET", "app/area/city/{id}/district", r -> areaChildren(r, "districts", "cityId"));
        on("GET", "app/area/district/{id}/ring", this::rings);
        on("GET", "app/coupon/getProdCoupons", this::productCoupons);
        on("GET", "app/coupon/getProdCoupon", member(this::claimCoupon));
        on("GET", "app/favorite/has/{type}", member(r -> ok(favourite(r.member, r.vars.get("type"), r.q("id")) != null)));
        on("POST", "app/favorite/PRODUCT", member(r -> favour(r, r.field("productId"), true)));
        on("DELETE", "app/favorite/PRODUCT/{id}", member(r -> favour(r, r.vars.get("id"), false)));
        on("POST", "app/cart/packs", member(r -> variantIds(r.body) ? cartAdd(r) : fail("404", "规格不存在")));
        on("POST", "app/order/preview", member(this::productPreview));
        on("PUT", "app/product/arrival/subscribe/{id}", member(r -> withProduct(r, p -> ok(String.valueOf(booked(r.member).add(str(p, "id")))))));
        on("POST", "app/foreshow/{id}", member(r -> remind(r, true)));
        on("DELETE", "app/foreshow/{id}", member(r -> remind(r, false)));
        on("GET", "app/shareOrder/evaluate", this::evaluations);
        on("GET", "app/search/campaign/relatedProducts", this::campaigns);
        on("GET", "app/flowerMonth/{id}/variant", member(this::flowerMonth));
        // end area product

        // area cart: cart, order confirmation, payment
        on("PUT", "app/cart/packs/{packId}", member(this::cartChange));
        on("POST", "app/order", member(this::orderCreate));
        on("POST", "app/payment", member(this::payment));
        on("GET", "app/payment/{orderCode}/finished", member(this::paymentFinished));
        on("GET", "app/growth/orderAction", member(this::orderAction));
        on("GET", "h5/cart", this::cartPage);
        on("GET", "h5/order", this::confirmPage);
        on("GET", "h5/order-action", this::orderActionPage);
        // end area cart

        // area orders: orders after purchase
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
        // the member's own review; any other code is a public share order (the social area's unboxing detail)
        on("GET", "app/shareOrder/evaluate/{code}", r -> r.member == null || review(r.member, r.vars.get("code")) == null ? unboxing(r)
                : ok(reviewJson(r.member, review(r.member, r.vars.get("code")))));
        on("POST", "app/shareOrder/evaluate/{code}", member(this::postReview));
        on("POST", "app/media/save", member(r -> r.body.isJsonObject() ? saveMedia(r.body.getAsJsonObject()) : fail("400", "no media")));
        on("POST", "app/media/save/batch", member(this::saveMediaList));
        // end area orders

        // area login: login and registration screens
        for (JsonObject a : list("loginAccounts")) newAccount(str(a, "principal"), str(a, "password")).email = str(a, "email");
        on("GET", "app/captcha", this::captchaImage);
        on("POST", "app/key/modification", this::resetPassword);
        on("PUT", "app/member/checkVerifiedMobile", member(this::checkVerifiedMobile));
        on("PUT", "app/member/verifiedMobile", member(this::verifyMobile));
        on("POST", "app/member/merge", member(this::mergeAccount));
        // end area login

        // area account: account tab, QR code, privileges, settings, upgrade
        on("GET", "app/qrcode-auth/token", member(this::qrToken));
        on("GET", "app/qrcode-auth/ask", member(this::qrStatus));
        on("POST", "app/feedback", member(this::feedback));
        on("PUT", "app/member/profile", member(this::updateProfile));
        on("PUT", "app/authentication/valid", member(this::logout));
        on("GET", "app/beast_app.apk", this::apk);
        // end area account

        // area oss: the object store (Aliyun OSS) the app uploads pictures and videos to
        on("GET", "app/oss/sts", r -> stsKeys());
        on("PUT", "image/{name}", this::putObject);
        on("PUT", "video/{name}", this::putObject);
        for (String bucket : OSS_BUCKETS) {
            on("GET", bucket + "/image/{name}", this::getObject);
            on("GET", bucket + "/video/{name}", this::getObject);
        }
        // an AUTHOR's article with uploaded pictures (the developer screen's upload)
        on("POST", "app/discover/article", member(this::postDiscoverArticle));
        // end area oss

        // area account-screens: account screens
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
        on("GET", "app/funny/my/published", member(r -> myPosts(r, p -> r.member.mobile.equals(p.has("authorPhone") ? str(p, "authorPhone") : null))));
        on("GET", "app/funny/my/stared", member(r -> myPosts(r, p -> r.member.starred.contains(num(p, "id")))));
        on("GET", "app/funny/my/topics", member(this::myTopics));
        // end area account-screens

        // area social: social
        on("GET", "app/funny/topic/list", this::topicList);
        on("GET", "app/funny/topic/shareImage/{topicId}", r -> topicOf(r.vars.get("topicId")) == null ? fail("404", "话题已下线")
                : ok("{base}/img/topic-poster-" + r.vars.get("topicId") + "-750x1334.png"));
        on("GET", "app/funny/topic/{topicId}", this::topicDetail);
        on("GET", "app/funny/post/list", this::topicPosts);
        on("GET", "app/funny/post/shareImage/{postId}", r -> postOf(r.vars.get("postId")) == null ? fail("404", "数据不存在")
                : ok("{base}/img/post-poster-" + r.vars.get("postId") + "-750x1334.png"));
        on("GET", "app/funny/post/{postId}", r -> postOf(r.vars.get("postId")) == null ? fail("404", "数据不存在")
                : ok(funnyPost(postOf(r.vars.get("postId")), r.member)));
        on("DELETE", "app/funny/post/{postId}", member(this::deletePost));
        on("POST", "app/funny/post", member(this::savePost));
        on("GET", "app/funny/postStar/list", this::postStarList);
        on("PUT", "app/funny/postStar/toggle/{postId}", member(this::togglePostStar));
        on("POST", "app/shareOrder/evaluate/{code}/toggle_star", member(this::toggleShareStar));
        on("GET", "app/discover/author", this::discoverAuthor);
        on("POST", "app/discover/author", member(this::updateDiscoverAuthor));
        on("GET", "app/index/discover", this::discoverList);
        on("GET", "app/index/discover/{id}", r -> discoverOf(r.vars.get("id")) == null ? fail("404", "该内容已被删除")
                : ok(discoverJson(discoverOf(r.vars.get("id")), r.member)));
        on("POST", "app/index/discover/{id}/toggle_star", member(this::toggleDiscoverStar));
        on("DELETE", "app/index/discover/{id}", member(this::deleteDiscover));
        on("GET", "app/discover/{id}/comment/{filter}", this::discoverComments);
        on("POST", "app/discover/{id}/comment", member(this::commitDiscoverComment));
        on("PUT", "app/discover/comment/{id}/delete", member(this::deleteDiscoverComment));
        on("GET", "app/discover/new/dynamic/count", member(r -> ok(obj("count", count(dynamicsOf(r.member), d -> !d.get("hasRead").getAsBoolean()),
                "startTime", 0, "endTime", System.currentTimeMillis()))));
        on("GET", "app/discover/my/dynamic", member(this::discoverDynamics));
        on("PUT", "app/discover/read/dynamic", member(r -> { dynamicsOf(r.member).forEach(d -> d.getAsJsonObject().addProperty("hasRead", true)); return ok(true); }));
        // end area social

        // area web: web containers, JS bridge, voice card
        on("GET", "app/voiceCard/introduce", r -> ok(data.get("voiceCardIntroduce")));
        on("POST", "app/voiceCard/audio", member(this::uploadVoice));
        on("GET", "voice/{name}", this::voice);
        // end area web

        // area misc: scan, video, upload, share, deep links, tracking, developer screen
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

    // ---- area oss: the object store ----
    // The app asks app/oss/sts for temporary keys (the JSON OSSAuthCredentialsProvider reads), then the OSS SDK PUTs each
    // object to the OSS endpoint (the app's setting; runs name this server) as a custom domain does: the path is the object
    // key, the bucket is in the signature's resource. A PUT is stored when it is signed ("OSS keyId:signature", HMAC-SHA1 of
    // the canonical string) with keys this server issued and not expired, and carries their security token; others are
    // refused with OSS's error XML. Stored objects are served back by bucket and key; app/media/save turns a stored key into
    // that URL.

    private static final String[] OSS_BUCKETS = {"beast", "beast-test"};
    private static final long STS_LIFETIME = 3_600_000L;

    private static final class StsKey {
        final String secret, token; final long expires;
        StsKey(String secret, String token, long expires) { this.secret = secret; this.token = token; this.expires = expires; }
    }

    private final Map<String, StsKey> stsKeys = new HashMap<>();
    private final Map<String, byte[]> objects = new HashMap<>();          // "bucket/key" -> bytes
    private final Map<String, String> objectTypes = new HashMap<>();

    private Object stsKeys() {
        String id = "STS." + UUID.randomUUID().toString().replace("-", "").substring(0, 20);
        StsKey k = new StsKey(UUID.randomUUID().toString().replace("-", ""), UUID.randomUUID() + "." + UUID.randomUUID(),
                System.currentTimeMillis() + STS_LIFETIME);
        stsKeys.put(id, k);
        java.text.SimpleDateFormat iso = new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        iso.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
        return new Raw(200, "application/json; charset=utf-8", GSON.toJson(obj("StatusCode", 200, "AccessKeyId", id,
                "AccessKeySecret", k.secret, "SecurityToken", k.token, "Expiration", iso.format(new java.util.Date(k.expires))))
                .getBytes(StandardCharsets.UTF_8));
    }

    private Object putObject(Req r) {
        String key = r.path;
        Matcher auth = Pattern.compile("OSS ([^:]+):(.+)").matcher(r.header("Authorization"));
        if (!auth.matches()) return ossError(403, "AccessDenied", "Anonymous access is forbidden for this operation.");
        StsKey k = stsKeys.get(auth.group(1));
        if (k == null) return ossError(403, "InvalidAccessKeyId", "The OSS Access Key Id you provided does not exist in our records.");
        if (!k.token.equals(r.header("x-oss-security-token"))) return ossError(403, "InvalidSecurityToken", "The security token you provided is invalid.");
        if (System.currentTimeMillis() > k.expires) return ossError(403, "SecurityTokenExpired", "The security token you provided has expired.");
        java.util.TreeMap<String, String> ossHeaders = new java.util.TreeMap<>();
        r.ex.getRequestHeaders().forEach((name, values) -> {
            if (name.toLowerCase().startsWith("x-oss-")) ossHeaders.put(name.toLowerCase(), values.get(0).trim());
        });
        // Content-MD5 only enters the signed string here and the body is never checked against it,
        // while OSS refuses a body whose MD5 differs; the Date header is not checked for age
        // either, where OSS refuses a request more than 15 minutes off its clock.
        StringBuilder canonical = new StringBuilder(r.method + "\n" + r.header("Content-MD5") + "\n" + r.header("Content-Type") + "\n"
                + r.header("Date") + "\n");
        ossHeaders.forEach((name, value) -> canonical.append(name).append(':').append(value).append('\n'));
        for (String bucket : OSS_BUCKETS) {
            // The canonical resource here is only the bucket and the decoded path, so a query's
            // sub-resources never join it, while OSS signs those too.
            if (!hmacSha1(k.secret, canonical + "/" + bucket + "/" + decode(key)).equals(auth.group(2))) continue;
            objects.put(bucket + "/" + decode(key), r.bytes);
            objectTypes.put(bucket + "/" + decode(key), r.header("Content-Type"));
            Raw stored = new Raw(200, "application/xml", new byte[0]);
            stored.headers.put("ETag", "\"" + md5Hex(r.bytes) + "\"");
            stored.headers.put("x-oss-request-id", UUID.randomUUID().toString().replace("-", "").toUpperCase());
            return stored;
        }
        return ossError(403, "SignatureDoesNotMatch", "The request signature we calculated does not match the signature you provided.");
    }

    private Object getObject(Req r) {
        // Any GET gets a stored object here without a signature, as from a public-read bucket; a
        // private OSS bucket asks for a signed request.
        byte[] bytes = objects.get(r.path);
        return bytes == null ? ossError(404, "NoSuchKey", "The specified key does not exist.")
                : new Raw(200, objectTypes.getOrDefault(r.path, "application/octet-stream"), bytes);
    }

    /** The URL of a stored object named by its key ("image/….jpg"), in the first bucket that holds it; null if none holds it. */
    private String objectUrl(String key) {
        for (String bucket : OSS_BUCKETS) if (objects.containsKey(bucket + "/" + key)) return "{base}/" + bucket + "/" + key;
        return null;
    }

    private static Raw ossError(int status, String code, String message) {
        String id = UUID.randomUUID().toString().replace("-", "").toUpperCase();
        // OSS puts the bucket's endpoint host in HostId; this stub always writes 127.0.0.1.
        Raw error = new Raw(status, "application/xml", ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error>\n  <Code>" + code
                + "</Code>\n  <Message>" + message + "</Message>\n  <RequestId>" + id + "</RequestId>\n  <HostId>127.0.0.1</HostId>\n</Error>\n")
                .getBytes(StandardCharsets.UTF_8));
        error.headers.put("x-oss-request-id", id);
        return error;
    }

    private static String hmacSha1(String secret, String text) {
        try {
            javax.crypto.Mac mac = javax.crypto.Mac.getInstance("HmacSHA1");
            mac.init(new javax.crypto.spec.SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            return java.util.Base64.getEncoder().encodeToString(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String md5Hex(byte[] bytes) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : java.security.MessageDigest.getInstance("MD5").digest(bytes)) hex.append(String.format("%02X", b));
            return hex.toString();
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A member's discover roles: an AUTHOR writes discover articles (the data's articles by the member's phone). */
    private List<String> discoverRoles(Account a) {
        List<String> roles = new ArrayList<>(a.roles);
        for (JsonObject d : list("discovers")) if (isAuthor(d, a) && !roles.contains("AUTHOR")) roles.add("AUTHOR");
        return roles;
    }

    /** A discover AUTHOR's new article: its pictures (saved media ids) or, as annexType VIDEO, its saved video (videoId), text
     *  and title; newest first in the articles. */
    private Object postDiscoverArticle(Req r) {
        if (!discoverRoles(r.member).contains("AUTHOR")) return fail("403", "没有发布权限");
        JsonArray images = new JsonArray();
        JsonElement ids = r.body.isJsonObject() ? r.body.getAsJsonObject().get("imageIds") : null;
        if (ids != null && ids.isJsonArray())
            for (JsonElement id : ids.getAsJsonArray()) {
                JsonObject m = media.get(id.getAsString());
                if (m == null) return fail("400", "图片不存在");
                images.add(m.get("url"));
            }
        JsonObject video = null;
        if (r.field("annexType").equals("VIDEO")) {
            JsonObject m = media.get(r.field("videoId"));
            if (m == null || !str(m, "type").equals("VIDEO")) return fail("400", "视频不存在");
            video = obj("src", m.get("url"), "width", m.get("width"), "height", m.get("height"));
        } else if (images.size() == 0) return fail("400", "请上传图片");
        data.getAsJsonArray("discovers").add(obj("id", "D" + (100 + nextId++), "title", r.field("title"), "content", r.field("content"),
                "author", r.member.nickName, "authorPhone", r.member.mobile, "daysAgo", 0, "stars", 0, "images", images, "video", video,
                "comments", new JsonArray()));
        return ok(true);
    }

    // ---- end area oss ----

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
            item.addProperty("markInfo", obj("RecommendType", "suggest", "TraceInfo", "trace-" + str(p, "id")).toString());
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
        return obj("hotKeys", keys, "defaultKeyword", keys.size() > 0 ? keys.get(0) : null, "banners", data.get("searchBanners"));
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
            else page.add(obj("type", "ShareOrder", "shareOrder", shareOrder(shares.get(j++), r.member)));
        }
        return ok(page);
    }

    private JsonArray images(JsonObject o) {
        JsonArray list = new JsonArray();
        for (JsonElement src : o.getAsJsonArray("images")) list.add(image(src.getAsString()));
        return list;
    }

    /** FunnyPost: an author's own post is editable; the star count and the first likers come from this run's stars. */
    private JsonObject funnyPost(JsonObject p, Account viewer) {
        Map<Account, Long> stars = postStars.getOrDefault(num(p, "id"), Map.of());
        boolean starred = viewer != null && stars.containsKey(viewer);
        JsonObject topic = byId("topics", num(p, "topicId"));
        JsonObject media = obj("type", "IMAGE", "images", images(p));
        if (p.has("video")) {
            JsonObject v = p.getAsJsonObject("video");
            media = obj("type", "VIDEO", "images", new JsonArray(), "video", obj("videoId", p.get("id"), "src", v.get("src"),
                    "width", v.get("width"), "height", v.get("height"),
                    "coverImage", image("{base}/img/cover-" + num(p, "id") + "-" + num(v, "width") + "x" + num(v, "height") + ".png")));
        }
        List<JsonObject> likers = new ArrayList<>();
        stars.forEach((a, t) -> likers.add(0, liker(a, t)));
        JsonObject first = media.getAsJsonArray("images").size() > 0 ? media.getAsJsonArray("images").get(0).getAsJsonObject()
                : media.getAsJsonObject("video").getAsJsonObject("coverImage");
        return obj("id", p.get("id"), "title", p.get("title"), "content", p.get("content"),
                "author", obj("nickName", p.get("author"), "avatar", "{base}/img/avatar-" + num(p, "id") + "-80x80.png"),
                "createTime", System.currentTimeMillis() - p.get("daysAgo").getAsLong() * DAY,
                "editable", viewer != null && p.has("authorPhone") && str(p, "authorPhone").equals(viewer.mobile),
                "topic", obj("id", topic.get("id"), "title", topic.get("title")), "media", media,
                "star", obj("hasStar", starred, "count", starCount(p, stars)), "postStars", arr(likers.subList(0, Math.min(4, likers.size()))),
                "share", obj("title", p.get("title"), "content", p.get("content"), "link", "{base}/h5/club?postId=" + num(p, "id"),
                        "path", "pages/post?id=" + num(p, "id"), "image", first.get("src")));
    }

    private JsonObject shareOrder(JsonObject s, Account viewer) {
        JsonObject p = product(str(s, "productId")), variant = null;
        for (JsonElement v : p.getAsJsonArray("variants")) if (v.getAsJsonObject().get("id").equals(s.get("variantId"))) variant = v.getAsJsonObject();
        Map<Account, Long> stars = shareStars.getOrDefault(str(s, "code"), Map.of());
        return obj("code", s.get("code"), "spvId", variant.get("id"), "spvName", variant.get("name"), "productCode", p.get("id"),
                "price", variant.get("price"), "image", p.get("image"), "content", s.get("content"),
                "evaluator", obj("nickName", s.get("author"), "avatarUrl", "{base}/img/avatar-" + str(s, "code") + "-80x80.png",
                        "anonymous", "false"),
                "star", obj("code", s.get("code"), "count", starCount(s, stars), "hasStar", viewer != null && stars.containsKey(viewer)),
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
                "profile", obj("nickName", a.nickName, "birthday", a.birthday, "avatarUrl", avatars.get(a), "birthdayEditable", a.birthday == null,
                        "title", a.title == null ? null : obj("id", 0, "name", a.title)));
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

    // ---- area launch: main screen's launch extras, push ----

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

    // ---- area catalogue: home, category, store tabs, search, lists, filters, brands ----

    private JsonObject cheapestVariant(JsonObject p) {
        JsonObject cheapest = null;
        for (JsonElement e : p.getAsJsonArray("variants"))
            if (cheapest == null || e.getAsJsonObject().get("price").getAsFloat() < cheapest.get("price").getAsFloat()) cheapest = e.getAsJsonObject();
        return cheapest;
    }

    private boolean discounted(JsonObject p) {
        JsonObject v = cheapestVariant(p);
        return v.get("price").getAsFloat() < v.get("rawPrice").getAsFloat();
    }

    private static boolean flag(JsonObject o, String k) {
        return o.has(k) && o.get(k).getAsBoolean();
    }

    /** The group a child category belongs to (0 when the id is a group or unknown). */
    private int groupOf(int categoryId) {
        for (JsonObject c : list("categories"))
            for (JsonElement ch : c.getAsJsonArray("children")) if (num(ch.getAsJsonObject(), "id") == categoryId) return num(c, "id");
        return 0;
    }

    private JsonObject byName(String name, String value) {
        for (JsonObject o : list(name)) if (str(o, "name").equals(value)) return o;
        return null;
    }

    /** Products the link's query names: categoryId (a group or a child), listId, labelId, brandId, new=1, overseasOnly, keyword. */
    private List<JsonObject> queried(Req r) {
        String category = r.q("categoryId"), listId = r.q("listId"), labelId = r.q("labelId"), brand = r.q("brandId"),
                keyword = r.q("keyword").trim().toLowerCase();
        JsonObject label = labelId.isEmpty() ? null : byField("labels", "id", labelId), named = listId.isEmpty() ? null : byField("productLists", "id", listId);
        List<JsonObject> hits = new ArrayList<>();
        for (JsonObject p : list("products")) {
            int cat = num(p, "categoryId");
            if (!category.isEmpty() && !category.equals("" + cat) && !category.equals("" + groupOf(cat))) continue;
            if (!listId.isEmpty() && (named == null || !named.getAsJsonArray("products").contains(p.get("id")))) continue;
            if (!labelId.isEmpty() && (label == null || !p.getAsJsonArray("labels").contains(label.get("name")))) continue;
            if (!brand.isEmpty() && !brand.equals("" + num(p, "brandId"))) continue;
            if (r.q("new").equals("1") && !flag(p, "isNew")) continue;
            if (r.q("overseasOnly").equals("true") && !flag(p, "oversea")) continue;
            if (!keyword.isEmpty()) {
                JsonObject c = byId("categories", groupOf(cat));
                String text = String.join(" ", str(p, "name"), str(p, "summary"), str(byId("brands", num(p, "brandId")), "name"),
                        c == null ? "" : str(c, "name"), p.getAsJsonArray("labels").toString()).toLowerCase();
                if (!text.contains(keyword)) continue;
            }
            hits.add(p);
        }
        return hits;
    }

    private JsonObject byField(String name, String key, String value) {
        for (JsonObject o : list(name)) if (o.get(key).getAsString().equals(value)) return o;
        return null;
    }

    /**
     * The picked filter items of "selected" (groups of ids joined by "_" and ","): an id names its kind by its first letter
     * (c category, b brand, l label); one kind's picks are alternatives, the kinds narrow together.
     */
    private boolean picked(JsonObject p, String selected) {
        Map<Character, Set<String>> kinds = new HashMap<>();
        for (String id : selected.split("[,_]")) if (id.length() > 1) kinds.computeIfAbsent(id.charAt(0), k -> new HashSet<>()).add(id.substring(1));
        Set<String> labels = new HashSet<>();
        for (JsonElement l : p.getAsJsonArray("labels")) { JsonObject known = byName("labels", l.getAsString()); if (known != null) labels.add(str(known, "id")); }
        return (!kinds.containsKey('c') || kinds.get('c').contains("" + num(p, "categoryId")))
                && (!kinds.containsKey('b') || kinds.get('b').contains("" + num(p, "brandId")))
                && (!kinds.containsKey('l') || kinds.get('l').stream().anyMatch(labels::contains));
    }

    /** SortProductBeanNew: the queried products narrowed by the picks and discountOnly, sorted (synthesis, putTime, price) and paged. */
    private Object searchProducts(Req r) {
        int offset = r.num("offset", 0), limit = r.num("limit", 20);
        if (offset < 0 || limit < 0) return fail("400", "bad paging");
        if (!r.q("brandId").isEmpty() && byField("brands", "id", r.q("brandId")) == null) return fail("404", "品牌不存在");
        List<JsonObject> all = list("products"), hits = new ArrayList<>();
        for (JsonObject p : queried(r))
            if (picked(p, r.q("selected")) && (!r.q("discountOnly").equals("true") || discounted(p))) hits.add(p);
        Comparator<JsonObject> order;
        switch (r.q("sortField")) {
            case "price": order = Comparator.comparingDouble(p -> cheapestVariant(p).get("price").getAsDouble()); break;
            case "putTime": order = Comparator.comparing((JsonObject p) -> !flag(p, "isNew")).thenComparing(p -> -all.indexOf(p)); break;
            default: order = Comparator.comparing((JsonObject p) -> productItem(p).get("soldOut").getAsBoolean()); break;
        }
        // price runs cheapest first and putTime newest first; the other order reverses them
        if (!r.q("sortField").equals("synthesis") && r.q("sortOrder").equals(r.q("sortField").equals("price") ? "desc" : "asc")) order = order.reversed();
        hits.sort(order);
        JsonArray items = new JsonArray();
        for (JsonObject p : hits.subList(Math.min(offset, hits.size()), Math.min(offset + limit, hits.size()))) {
            JsonObject item = productItem(p);
            item.add("images", arr(List.of(p.get("image"))));
            item.addProperty("variant", p.getAsJsonArray("variants").size() > 1);
            item.addProperty("isOversea", flag(p, "oversea"));
            JsonArray labels = new JsonArray();
            for (JsonElement l : p.getAsJsonArray("labels")) labels.add(obj("type", l, "valid", true));
            item.add("labels", labels);
            items.add(item);
        }
        return ok(obj("list", obj("offset", offset, "limit", limit, "total", hits.size(), "sortField", r.q("sortField"),
                "sortOrder", r.q("sortOrder"), "items", items)));
    }

    /** FilterMainBean sections for the queried products: the discount switch (independent), their categories, brands (A–Z) and labels. */
    private Object searchFilters(Req r) {
        List<JsonObject> hits = queried(r);
        Map<String, String> cats = new java.util.LinkedHashMap<>(), brands = new java.util.LinkedHashMap<>(), labels = new java.util.LinkedHashMap<>();
        for (JsonObject p : hits) {
            for (JsonObject c : list("categories")) for (JsonElement ch : c.getAsJsonArray("children"))
                if (num(ch.getAsJsonObject(), "id") == num(p, "categoryId")) cats.put("c" + num(p, "categoryId"), str(ch.getAsJsonObject(), "name"));
            brands.put("b" + num(p, "brandId"), str(byId("brands", num(p, "brandId")), "name"));
            for (JsonElement l : p.getAsJsonArray("labels")) { JsonObject known = byName("labels", l.getAsString()); if (known != null) labels.put("l" + str(known, "id"), l.getAsString()); }
        }
        JsonArray sections = new JsonArray();
        if (hits.stream().anyMatch(this::discounted))
            sections.add(section("优惠", false, true, Map.of("discount", "仅看折扣商品")));
        if (!cats.isEmpty()) sections.add(section("分类", false, false, cats));
        if (!brands.isEmpty()) sections.add(section("品牌", true, false, brands));
        if (!labels.isEmpty()) sections.add(section("热门标签", false, false, labels));
        return ok(sections);
    }

    private static JsonObject section(String name, boolean sortable, boolean independent, Map<String, String> items) {
        JsonArray list = new JsonArray();
        items.forEach((id, n) -> list.add(obj("id", id, "name", n)));
        return obj("name", name, "sortable", sortable, "independent", independent, "items", list);
    }

    /** HotSearchBean suggestions for the text typed: product, category and brand names that hold it, at most 10. */
    private Object associate(Req r) {
        String keyword = r.q("keyword").trim().toLowerCase();
        Set<String> names = new java.util.LinkedHashSet<>();
        if (!keyword.isEmpty()) for (String kind : new String[]{"products", "brands", "categories"})
            for (JsonObject o : list(kind)) if (str(o, "name").toLowerCase().contains(keyword)) names.add(str(o, "name"));
        JsonArray found = new JsonArray();
        for (String n : names) if (found.size() < 10) found.add(obj("name", n, "type", "KEYWORD", "highlight", false));
        return ok(found);
    }

    private JsonObject categoryGroup(JsonObject c) {
        JsonArray subs = new JsonArray();
        for (JsonElement ch : c.getAsJsonArray("children")) subs.add(categoryEntry(ch.getAsJsonObject()));
        JsonObject group = categoryEntry(c);
        group.add("subCategory", subs);
        return group;
    }

    /** A category group by its title, with its children; an unknown title is an error. */
    private Object categoryByTitle(Req r) {
        JsonObject c = byName("categories", r.vars.get("title"));
        return c == null ? fail("404", "分类不存在") : ok(categoryGroup(c));
    }

    /** The children that hold discounted products, as one group. */
    private JsonObject discountCategory() {
        JsonArray subs = new JsonArray();
        for (JsonObject c : list("categories")) for (JsonElement ch : c.getAsJsonArray("children")) {
            int id = num(ch.getAsJsonObject(), "id");
            if (list("products").stream().anyMatch(p -> num(p, "categoryId") == id && discounted(p))) subs.add(categoryEntry(ch.getAsJsonObject()));
        }
        return obj("title", "优惠专区", "targetTitle", "优惠专区", "link", link("all", ""), "subCategory", subs);
    }

    // ---- end area catalogue ----

    // ---- area product: product detail and its sheets ----

    private static final String[] TAG_COLOURS = {"#C44747", "#FFFFFF"};

    /** The product of the path's {id} handed to h; 404 when the catalogue has no such product. */
    private Object withProduct(Req r, java.util.function.Function<JsonObject, Object> h) {
        JsonObject p = product(r.vars.get("id"));
        return p == null ? fail("404", "商品不存在") : h.apply(p);
    }

    /** This product's entry in productDetails (empty when it has none). */
    private JsonObject detailOf(JsonObject p) {
        JsonObject d = data.getAsJsonObject("productDetails").getAsJsonObject(str(p, "id"));
        return d == null ? new JsonObject() : d;
    }

    /** A variant's spv id: the product id's digits times 100 plus the variant's place (P1001's second variant: 100102). */
    private static int spvNo(JsonObject p, int i) {
        String digits = str(p, "id").replaceAll("\\D", "");
        return (digits.isEmpty() ? str(p, "id").hashCode() & 0xffff : Integer.parseInt(digits)) * 100 + i + 1;
    }

    /** A spv of the catalogue (or a subscription plan of one: spv id times 10 plus the plan's place). */
    private static final class Spv {
        JsonObject product, variant, plan;
        int no;
    }

    private Spv spv(String no) {
        for (JsonObject p : list("products")) {
            JsonArray vs = p.getAsJsonArray("variants");
            for (int i = 0; i < vs.size(); i++) {
                int n = spvNo(p, i);
                JsonArray plans = data.getAsJsonObject("flowerMonth").getAsJsonArray("plans");
                for (int k = -1; k < plans.size(); k++) {
                    if (!String.valueOf(k < 0 ? n : n * 10 + k + 1).equals(no)) continue;
                    Spv s = new Spv();
                    s.product = p; s.variant = vs.get(i).getAsJsonObject(); s.plan = k < 0 ? null : plans.get(k).getAsJsonObject(); s.no = Integer.parseInt(no);
                    return s;
                }
            }
        }
        return null;
    }

    private static int stockOf(JsonObject p) {
        int stock = 0;
        for (JsonElement v : p.getAsJsonArray("variants")) stock += num(v.getAsJsonObject(), "stock");
        return stock;
    }

    /** ProductVariantBean.Variant: one dimension of the variants' names when there are several; a flash sale ends its hours from now (expiresAt: the clock time of its end, as the page's countdown reads it). */
    private JsonObject variant(JsonObject p) {
        JsonObject d = detailOf(p), brand = byId("brands", num(p, "brandId"));
        JsonArray vs = p.getAsJsonArray("variants"), spvs = new JsonArray(), choices = new JsonArray();
        for (int i = 0; i < vs.size(); i++) {
            JsonObject v = vs.get(i).getAsJsonObject();
            choices.add(v.get("name"));
            JsonObject s = obj("id", spvNo(p, i), "name", str(p, "name") + " " + str(v, "name"), "spvDesc", v.get("name"), "image", p.get("image"),
                    "group", arr(List.of(i)), "skuCodes", arr(List.of(v.get("id"))), "price", v.get("price"), "rawPrice", v.get("rawPrice"),
                    "left", v.get("stock"), "available", num(v, "stock") > 0, "minAmount", 1,
                    "brand", obj("id", brand.get("id"), "name", brand.get("name")));
            if (num(v, "stock") > 0 && num(v, "stock") <= 5) s.addProperty("stockWarn", "仅剩 " + num(v, "stock") + " 件");
            if (d.has("quota")) s.add("quota", obj("total", d.get("quota"), "left", d.get("quota")));
            JsonObject flash = d.getAsJsonObject("flashSale");
            if (flash != null && str(flash, "variant").equals(str(v, "id")))
                s.add("flashSale", obj("expiresAt", System.currentTimeMillis() + flash.get("hours").getAsLong() * 3_600_000L, "soldOut", num(v, "stock") == 0));
            spvs.add(s);
        }
        JsonArray dims = new JsonArray();
        if (vs.size() > 1) dims.add(obj("name", d.has("dimension") ? d.get("dimension") : "规格", "choices", choices));
        return obj("dimensions", dims, "spvs", spvs, "dimensionGroup", new JsonArray());
    }

    private List<JsonObject> couponsOf(JsonObject p) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject c : list("productCoupons")) {
            JsonArray ps = c.getAsJsonArray("products");
            if (ps.size() == 0 || ps.contains(p.get("id"))) found.add(c);
        }
        return found;
    }

    private List<JsonObject> campaignsOf(JsonObject p) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject c : list("productCampaigns")) if (c.getAsJsonArray("products").contains(p.get("id"))) found.add(c);
        return found;
    }

    private Set<String> booked(Account a) { return bookings.computeIfAbsent(a, k -> new HashSet<>()); }

    private Set<String> reminded(Account a) { return reminders.computeIfAbsent(a, k -> new HashSet<>()); }

    private final Map<Account, Set<String>> bookings = new HashMap<>(), reminders = new HashMap<>();

    /** ProductDetailsBean of a product, for this member: prices and stock from its variants, labels from its tags and campaigns. */
    private Object productDetail(Req r) {
        JsonObject p = product(r.vars.get("id"));
        if (p == null) return fail("404", "商品不存在");
        JsonObject d = detailOf(p), item = productItem(p), brand = item.getAsJsonObject("brand");
        String id = str(p, "id");
        boolean soldOut = stockOf(p) == 0;
        JsonArray images = new JsonArray(), labels = new JsonArray(), badges = new JsonArray();
        images.add(p.get("image"));
        if (d.has("gallery")) images.addAll(d.getAsJsonArray("gallery"));
        for (JsonElement l : p.getAsJsonArray("labels")) labels.add(obj("type", l, "summary", l.getAsString() + "商品", "valid", true,
                "typeColor", TAG_COLOURS[1], "typeBgColor", TAG_COLOURS[0]));
        for (JsonObject c : campaignsOf(p)) labels.add(obj("type", c.get("type"), "summary", c.get("summary"), "valid", true,
                "typeColor", TAG_COLOURS[1], "typeBgColor", TAG_COLOURS[0], "link", "beastapp://campaign?campaignId=" + num(c, "id")));
        if (d.has("badges")) badges = d.getAsJsonArray("badges");
        JsonObject detail = obj("id", id, "productId", id, "code", id, "name", p.get("name"), "summary", p.get("summary"),
                "featureImage", p.get("image"), "images", images, "videos", d.get("videos"), "labels", labels, "badges", badges, "priceTags", d.get("priceTags"),
                "brand", brand, "price", item.get("price"), "rawPrice", item.get("rawPrice"), "soldOut", soldOut,
                "buyable", true, "offShelf", false, "invisible", false, "newcomerTag", false, "legacyDetails", false,
                "needVerifyAddress", flag(d, "needVerifyAddress"), "useHTML", flag(d, "useHTML"), "htmlLink", d.get("htmlLink"),
                "monthSend", flag(d, "monthSend"), "monthSendDistType", d.get("distType"),
                "arrival", obj("show", soldOut, "subscribe", r.member != null && booked(r.member).contains(id)),
                "favorited", r.member != null && favourite(r.member, "PRODUCT", id) != null,
                "share", obj("title", p.get("name"), "content", p.get("summary"), "image", p.get("image"), "link", "{base}/h5/product?productId=" + id),
                "variant", variant(p));
        JsonObject fore = d.getAsJsonObject("foretell");
        if (fore != null) {
            detail.addProperty("foretell", true);
            long since = System.currentTimeMillis() + fore.get("days").getAsLong() * DAY;     // vipSince: the clock time the page counts down to
            detail.add("prevue", obj("id", "PV-" + id, "since", since, "vipSince", since,
                    "desc", fore.get("desc"), "remind", r.member != null && reminded(r.member).contains(id)));
        }
        // the strike price: the best coupon this price reaches
        double price = item.get("price").getAsDouble();
        JsonObject best = null;
        for (JsonObject c : couponsOf(p))
            if (num(c, "minSpend") <= price && (best == null || num(c, "amount") > num(best, "amount"))) best = c;
        if (best != null) detail.add("strikePriceTag", obj("title1", "原价", "title2", "券", "title3", "到手价", "titleColor", "#333333",
                "priceColor", "#C44747", "originalPrice", price, "couponPrice", num(best, "amount"), "strikePrice", price - num(best, "amount")));
        return ok(detail);
    }

    private Object combination(JsonObject p) {
        JsonObject d = detailOf(p);
        JsonArray items = new JsonArray();
        double economize = 0;
        if (d.has("combination")) for (JsonElement e : d.getAsJsonArray("combination")) {
            JsonObject o = product(e.getAsString());
            if (o == null) continue;
            JsonObject it = productItem(o);
            economize = Math.max(economize, it.get("rawPrice").getAsDouble() - it.get("price").getAsDouble());
            items.add(obj("id", it.get("id"), "name", it.get("name"), "brand", it.get("brand"), "soldOut", it.get("soldOut"),
                    "price", it.get("price"), "rawPrice", it.get("rawPrice"), "variant", variant(o)));
        }
        return ok(obj("count", items.size(), "maxEconomize", economize, "products", items));
    }

    private Object introduction(JsonObject p) {
        JsonObject d = detailOf(p);
        JsonArray modules = new JsonArray();
        modules.add(obj("type", "TEXT", "text", p.get("summary")));
        if (d.has("intro")) for (JsonElement t : d.getAsJsonArray("intro")) modules.add(obj("type", "TEXT", "text", t));
        modules.add(obj("type", "IMAGE", "image", image(str(p, "image"))));
        JsonArray specs = new JsonArray();
        for (JsonElement v : p.getAsJsonArray("variants"))
            specs.add(obj("tableRow", arr(List.of(str(v.getAsJsonObject(), "name"), "¥" + v.getAsJsonObject().get("price").getAsString()))));
        modules.add(obj("type", "TABLE", "table", specs));
        return ok(obj("details", arr(List.of(obj("title", "商品介绍", "titleEn", "DETAILS", "expanded", true, "modules", modules)))));
    }

    private JsonArray tickets(JsonObject p) {
        JsonArray t = new JsonArray();
        for (JsonElement l : p.getAsJsonArray("labels")) t.add(obj("id", l, "name", l, "type", "LABEL"));
        JsonObject brand = byId("brands", num(p, "brandId"));
        t.add(obj("id", String.valueOf(num(p, "brandId")), "name", brand.get("name"), "type", "ATTRIBUTE", "dimensionId", "brand"));
        return t;
    }

    /** Provinces, cities or districts as the address beans read them (id, name, fullName, parent id). */
    private static JsonArray areas(JsonArray items, String parentKey, String parentId) {
        JsonArray out = new JsonArray();
        for (JsonElement e : items) {
            JsonObject a = e.getAsJsonObject();
            out.add(obj("id", a.get("id"), "name", a.get("name"), "fullName", a.get("name"), parentKey, Long.parseLong(parentId.replaceAll("\\D", "0"))));
        }
        return out;
    }

    /** Every area of the tree, by id. */
    private JsonObject area(String id) {
        List<JsonObject> open = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("areaTree")) open.add(e.getAsJsonObject());
        while (!open.isEmpty()) {
            JsonObject a = open.remove(0);
            if (a.get("id").getAsString().equals(id)) return a;
            for (String k : new String[]{"cities", "districts"}) if (a.has(k)) for (JsonElement e : a.getAsJsonArray(k)) open.add(e.getAsJsonObject());
        }
        return null;
    }

    private Object areaChildren(Req r, String kind, String parentKey) {
        JsonObject a = area(r.vars.get("id"));
        return a == null || !a.has(kind) ? fail("404", "地区不存在") : ok(areas(a.getAsJsonArray(kind), parentKey, r.vars.get("id")));
    }

    private Object rings(Req r) {
        JsonObject a = area(r.vars.get("id"));
        if (a == null || !a.has("rings")) return fail("404", "地区不存在");
        JsonArray rings = new JsonArray();
        for (JsonElement e : a.getAsJsonArray("rings")) rings.add(obj("id", rings.size() + 1, "name", e));
        return ok(rings);
    }

    /** Whether the product goes to the district: the district takes deliveries, or the product (preserved, boxed) goes anywhere. */
    private Object canSend(Req r) {
        JsonObject p = product(r.vars.get("id")), a = area(r.vars.get("district"));
        if (p == null) return fail("404", "商品不存在");
        if (a == null || !a.has("delivery")) return fail("404", "地区不存在");
        boolean skuKnown = false;
        for (JsonElement v : p.getAsJsonArray("variants")) skuKnown |= str(v.getAsJsonObject(), "id").equals(r.vars.get("sku"));
        if (!skuKnown) return fail("404", "规格不存在");
        return ok(flag(a, "delivery") || flag(detailOf(p), "anywhere"));
    }

    /** Coupons a product takes part in (CouponBean); couponOwnerState ALABLE once this member holds one. */
    private Object productCoupons(Req r) {
        JsonObject p = product(r.q("prodcode"));
        if (p == null) return fail("404", "商品不存在");
        JsonArray out = new JsonArray();
        for (JsonObject c : couponsOf(p)) out.add(couponBean(c, r.member));
        return ok(out);
    }

    private JsonObject held(Account a, String kindId) {
        if (a != null) for (JsonElement e : a.coupons) if (kindId.equals(e.getAsJsonObject().has("kindId") ? str(e.getAsJsonObject(), "kindId") : "")) return e.getAsJsonObject();
        return null;
    }

    private JsonObject couponBean(JsonObject c, Account a) {
        long now = System.currentTimeMillis();
        JsonObject mine = held(a, str(c, "id"));
        return obj("id", c.get("id"), "title", c.get("name"), "couponContentDesc", "满" + num(c, "minSpend") + "减" + num(c, "amount"),
                "discountType", "CHEAPEN_LINE", "discount", c.get("amount"), "threshold", c.get("minSpend"), "type", "COUPON",
                "productDesc", c.get("productDesc"),
                "thresholdDesc", "满" + num(c, "minSpend") + "元可用", "dateWay", "NUMBER", "dateNum", c.get("days"),
                "startTime", mine == null ? now : mine.get("since"), "expireTime", mine == null ? now + c.get("days").getAsLong() * DAY : mine.get("until"),
                "couponOwnerState", mine == null ? "ABLE" : "ALABLE", "usable", true, "used", false, "expired", false);
    }

    /** Claims one coupon of a product for the member: it joins the member's coupons (once per coupon). */
    private Object claimCoupon(Req r) {
        JsonObject p = product(r.q("prodcode"));
        if (p == null) return fail("404", "商品不存在");
        for (JsonObject c : couponsOf(p)) if (str(c, "id").equals(r.q("couponId"))) {
            if (held(r.member, str(c, "id")) != null) return fail("400", "已领取过该券");
            JsonObject mine = coupon(c);
            mine.addProperty("kindId", str(c, "id"));
            mine.remove("products");
            r.member.coupons.add(mine);
            return ok(couponBean(c, r.member));
        }
        return fail("404", "优惠券不存在");
    }

    private JsonObject favourite(Account a, String type, String id) {
        for (JsonElement e : a.favourites)
            if (type.equals(String.valueOf(e.getAsJsonObject().get("type")).replace("\"", "")) && e.getAsJsonObject().has("id")
                    && str(e.getAsJsonObject(), "id").equals(id)) return e.getAsJsonObject();
        return null;
    }

    /** Adds or removes the member's favourite product (FavoriteProductDetailBean: the product's id and name). */
    private Object favour(Req r, String id, boolean on) {
        JsonObject p = product(id), f = favourite(r.member, "PRODUCT", id);
        if (p == null) return fail("404", "商品不存在");
        if (on && f == null) r.member.favourites.add(obj("type", "PRODUCT", "id", id, "createTime", System.currentTimeMillis()));
        if (!on && f != null) r.member.favourites.remove(f);
        return ok(obj("id", id, "name", p.get("name")));
    }

    /**
     * The app's spv ids are numbers (ProductVariantBean.Available.id); the cart's calls take the catalogue's variant ids. Turns
     * each pack's numeric spvId (of [{spvId, count}] or {pack:{spvId, count}}) into its variant id; false when one names neither.
     */
    private boolean variantIds(JsonElement body) {
        JsonArray packs = body.isJsonArray() ? body.getAsJsonArray() : new JsonArray();
        if (body.isJsonObject() && body.getAsJsonObject().get("pack") instanceof JsonObject) packs.add(body.getAsJsonObject().get("pack"));
        for (JsonElement e : packs) {
            JsonObject pack = e.getAsJsonObject();
            String id = pack.has("spvId") ? str(pack, "spvId") : "";
            Spv s = spv(id);
            if (s == null && variant(id) != null) continue;   // a variant id already
            if (s == null || s.plan != null) return false;
            pack.addProperty("spvId", str(s.variant, "id"));
        }
        return true;
    }

    /** Buy now ({pack}) goes to the cart area's preview; a subscription ({packs, orderType}) is priced here: plan weeks × the variant's price. */
    private Object productPreview(Req r) {
        if (!r.body.isJsonObject() || !r.body.getAsJsonObject().has("packs")) return variantIds(r.body) ? orderPreview(r) : fail("404", "规格不存在");
        JsonArray packs = r.body.getAsJsonObject().getAsJsonArray("packs"), lines = new JsonArray();
        double amount = 0;
        for (JsonElement e : packs) {
            JsonObject pack = e.getAsJsonObject();
            Spv s = spv(pack.has("spvId") ? str(pack, "spvId") : "");
            if (s == null) return fail("404", "规格不存在");
            int n = count(pack);
            if (n < 1 || n > num(s.variant, "stock")) return fail("400", n < 1 ? "数量不正确" : "库存不足");
            double price = s.variant.get("price").getAsDouble() * (s.plan == null ? 1 : num(s.plan, "weeks"));
            amount += price * n;
            lines.add(obj("spvId", s.no, "productId", s.product.get("id"), "name", s.product.get("name"), "image", s.product.get("image"),
                    "spvName", s.plan == null ? str(s.variant, "name") : str(s.variant, "name") + " × " + str(s.plan, "name"),
                    "source", pack.has("source") ? pack.get("source") : "RAW", "price", price, "rawPrice", price, "count", n, "brandId", s.product.get("brandId")));
        }
        JsonObject pv = obj("orderType", r.body.getAsJsonObject().get("orderType"), "packs", lines, "amount", amount, "freight", 0,
                "payMethods", arr(List.of("ALIPAY", "WEIXIN")));
        previews.put(r.member, pv);   // the order page submits it to orderCreate
        return ok(pv);
    }

    /** Turns the member's flash-sale reminder of a foretold product on or off. */
    private Object remind(Req r, boolean on) {
        JsonObject p = product(r.vars.get("id"));
        if (p == null) return fail("404", "商品不存在");
        if (!detailOf(p).has("foretell")) return fail("400", "该商品没有预告");
        if (on) reminded(r.member).add(str(p, "id")); else reminded(r.member).remove(str(p, "id"));
        return ok(obj("title", on ? "已设置开售提醒" : "已取消开售提醒", "message", on ? "开售前会通知你" : ""));
    }

    /** Evaluations (share orders and product comments, GoodsEvaluateBean), newest first; of one product with prodCode; one page. */
    private Object evaluations(Req r) {
        int offset = r.num("offset", 0), limit = r.num("limit", 10);
        if (offset < 0 || limit < 0) return fail("400", "bad paging");
        String code = r.q("prodCode");
        if (!code.isEmpty() && product(code) == null) return fail("404", "商品不存在");
        List<JsonObject> all = new ArrayList<>();
        all.addAll(list("shareOrders"));
        all.addAll(list("productComments"));
        all.removeIf(c -> !code.isEmpty() && !str(c, "productId").equals(code));
        all.sort(Comparator.comparingInt(c -> num(c, "daysAgo")));
        JsonArray items = new JsonArray();
        for (JsonObject c : all.subList(Math.min(offset, all.size()), Math.min(offset + limit, all.size()))) {
            JsonObject e = shareOrder(c.has("images") ? c : withImages(c), r.member), p = product(str(c, "productId"));
            JsonArray vs = p.getAsJsonArray("variants");
            for (int i = 0; i < vs.size(); i++) if (vs.get(i).getAsJsonObject().get("id").equals(c.get("variantId"))) e.addProperty("spvId", spvNo(p, i));
            if (c.has("video")) {
                JsonObject v = c.getAsJsonObject("video");
                e.add("annex", obj("type", "VIDEO", "images", new JsonArray(), "video", obj("src", v.get("src"), "coverImage", image(str(v, "cover")), "width", 400, "height", 400)));
            }
            e.addProperty("createTime", System.currentTimeMillis() - c.get("daysAgo").getAsLong() * DAY);
            e.add("recommend", obj("starNumber", c.has("rating") ? c.get("rating") : new com.google.gson.JsonPrimitive(5), "tip", ""));
            items.add(e);
        }
        return ok(obj("total", all.size(), "items", items));
    }

    private static JsonObject withImages(JsonObject c) {
        JsonObject copy = c.deepCopy();
        copy.add("images", new JsonArray());
        return copy;
    }

    /** Campaigns by id (repeated campaignId): each with its products; fulfilled once the member's cart holds minCount of them. */
    private Object campaigns(Req r) {
        List<String> ids = new ArrayList<>();
        for (String kv : r.rawQuery.split("&")) if (kv.startsWith("campaignId=")) ids.add(decode(kv.substring("campaignId=".length())));
        if (ids.isEmpty()) return fail("400", "缺少活动");
        JsonArray related = new JsonArray();
        for (String id : ids) {
            JsonObject c = null;
            for (JsonObject o : list("productCampaigns")) if (o.get("id").getAsString().equals(id)) c = o;
            if (c == null) return fail("404", "活动不存在");
            int inCart = 0;
            if (r.member != null) for (JsonElement e : r.member.cart)
                if (c.getAsJsonArray("products").contains(e.getAsJsonObject().get("productId"))) inCart += num(e.getAsJsonObject(), "quantity");
            boolean fulfilled = inCart >= num(c, "minCount");
            JsonArray products = new JsonArray();
            for (JsonElement pid : c.getAsJsonArray("products")) {
                JsonObject p = product(pid.getAsString());
                if (p == null) continue;
                JsonObject it = productItem(p);
                it.addProperty("foretell", detailOf(p).has("foretell"));
                it.addProperty("monthSend", flag(detailOf(p), "monthSend"));
                products.add(it);
            }
            related.add(obj("label", obj("type", c.get("type"), "summary", c.get("summary"), "linkDesc", fulfilled ? "已满足，去结算" : c.get("linkDesc").getAsString(),
                    "link", "beastapp://cart", "valid", true, "count", num(c, "minCount"), "jump", true,
                    "campaign", obj("id", c.get("id"), "name", c.get("summary"), "fulfilled", fulfilled, "linkDesc", c.get("linkDesc"))),
                    "products", products));
        }
        return ok(obj("tips", "活动商品", "relatedProducts", related));
    }

    /** The subscription of a product: plans × variants as spvs with this area's delivery dates, the areas, the tied extras. */
    private Object flowerMonth(Req r) {
        JsonObject p = product(r.vars.get("id"));
        if (p == null || !flag(detailOf(p), "monthSend")) return fail("404", "订阅商品不存在");
        JsonObject fm = data.getAsJsonObject("flowerMonth"), area = null;
        for (JsonElement e : fm.getAsJsonArray("areas")) if (str(e.getAsJsonObject(), "code").equals(r.q("areaCode"))) area = e.getAsJsonObject();
        if (!r.q("areaCode").isEmpty() && area == null) return fail("404", "配送区域不存在");
        int weekday = area != null ? num(area, "weekday") : num(fm, "expressWeekday");
        // the first delivery day: that weekday at least two days ahead
        java.time.LocalDate first = java.time.LocalDate.now().plusDays(2);
        while (first.getDayOfWeek().getValue() != weekday) first = first.plusDays(1);
        JsonArray plans = fm.getAsJsonArray("plans"), vs = p.getAsJsonArray("variants"), spvs = new JsonArray(), planNames = new JsonArray(), variantNames = new JsonArray();
        for (JsonElement e : plans) planNames.add(e.getAsJsonObject().get("name"));
        JsonObject brand = byId("brands", num(p, "brandId"));
        for (int i = 0; i < vs.size(); i++) {
            JsonObject v = vs.get(i).getAsJsonObject();
            variantNames.add(v.get("name"));
            for (int k = 0; k < plans.size(); k++) {
                int weeks = num(plans.get(k).getAsJsonObject(), "weeks");
                JsonArray dates = new JsonArray();
                for (int w = 0; w < weeks; w++) dates.add(first.plusWeeks(w).toString());
                spvs.add(obj("id", spvNo(p, i) * 10 + k + 1, "name", str(p, "name") + " " + str(v, "name") + " " + str(plans.get(k).getAsJsonObject(), "name"),
                        "group", arr(List.of(i, k)), "price", v.get("price").getAsDouble() * weeks, "rawPrice", v.get("rawPrice").getAsDouble() * weeks,
                        "left", area != null && flag(area, "soldOut") ? 0 : num(v, "stock"), "minAmount", 1, "image", p.get("image"),
                        "brand", obj("id", brand.get("id"), "name", brand.get("name")),
                        "deliveryDates", dates, "firstDeliveryDate", "首次配送 " + first));
            }
        }
        JsonArray tied = new JsonArray();
        for (JsonElement e : fm.getAsJsonArray("tied")) {
            JsonObject t = e.getAsJsonObject().deepCopy();
            JsonArray choices = new JsonArray();
            for (JsonElement sid : t.getAsJsonArray("spvs")) {
                for (JsonObject o : list("products")) {
                    JsonArray ovs = o.getAsJsonArray("variants");
                    for (int i = 0; i < ovs.size(); i++) if (str(ovs.get(i).getAsJsonObject(), "id").equals(sid.getAsString()))
                        choices.add(obj("spvId", String.valueOf(spvNo(o, i)), "name", o.get("name"), "price", ovs.get(i).getAsJsonObject().get("price"),
                                "soldOut", num(ovs.get(i).getAsJsonObject(), "stock") == 0));
                }
            }
            t.remove("spvs");
            t.add("choices", choices);
            tied.add(t);
        }
        JsonObject d = detailOf(p);
        JsonArray dims = arr(List.of(obj("name", d.has("dimension") ? d.get("dimension") : "规格", "choices", variantNames), obj("name", "配送周期", "choices", planNames)));
        return ok(obj("variant", obj("dimensions", dims, "spvs", spvs, "dimensionGroup", new JsonArray()), "distAreas", fm.get("areas"), "dimensions", tied));
    }

    // ---- end area product ----

    // ---- area cart: cart, order confirmation, payment ----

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
     * The confirm page submits: an unpaid order of the buy-now preview, or (?from=cart) of the cart, which it empties; the order
     * (in one package, as the order screens read it).
     * payExpireTime is the seconds left to pay as the app's countdown reads it when the order is made; payDeadline the time in ms.
     */
    private Object orderCreate(Req r) {
        boolean fromCart = r.q("from").equals("cart");
        JsonObject last = previews.get(r.member);
        boolean typed = !fromCart && last != null && last.has("orderType");   // a subscription, priced by its preview
        Object p = fromCart ? preview(cartPacks(r.member)) : last == null ? "没有待确认的订单" : typed ? last : preview(last.getAsJsonArray("packs"));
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
        JsonObject order = obj("id", "O" + now % 100_000_000 + nextId++, "orderType", typed ? last.get("orderType") : "NORMAL", "createTime", now,
                "payExpireTime", data.get("payMinutes").getAsLong() * 60, "payDeadline", now + data.get("payMinutes").getAsLong() * 60_000,
                "price", pv.get("amount"),
                "state", obj("type", "PAYING", "name", "待付款"), "packs", packs, "payMethods", pv.get("payMethods"), "cancelable", true,
                "packages", arr(List.of(obj("id", "PK-" + nextId++, "state", obj("type", "PAYING", "desc", "待付款"), "packs", packs))));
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
        // Alipay's app payment order string also carries timestamp, version, sign_type and a sign
        // over the parameters, with the values URL-encoded; this one has none of these.
        if (r.field("payType").equals("ALIPAY"))
            return ok(obj("orderInfo", "app_id=stand-in&method=alipay.trade.app.pay&charset=utf-8&biz_content="
                    + GSON.toJson(obj("out_trade_no", code, "total_amount", amount, "subject", "订单 " + code))));
        // WeChat Pay checks sign as an MD5 or HMAC-SHA256 digest of the parameters with the
        // merchant key; here it is the hex of Java's hashCode of the order code and amount.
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

    // ---- area orders: orders after purchase ----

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
        if (voices.containsKey(r.q("hash"))) return ok("{base}/voice/" + r.q("hash") + ".mp3");   // one the web area's upload stored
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

    /**
     * Stores the real name on the order (under review until checked; photos must be ones uploaded), or, sent without an order
     * (a page's call), as the member's own certification (one of the same number is replaced; photos, if sent, must be uploaded).
     */
    private Object idCard(Req r) {
        JsonObject o = orderOf(r.member, r.field("orderId"));
        if (o == null && !r.field("orderId").isEmpty()) return fail("404", "订单不存在");
        String name = r.field("idcardName"), number = r.field("idcardNo"), front = r.field("idcardImg1"), back = r.field("idcardImg2");
        if (name.isEmpty() || !ID_NUMBER.matcher(number).matches()) return fail("400", "姓名或身份证号不正确");
        boolean photos = !front.isEmpty() || !back.isEmpty();
        if ((o != null || photos) && (!idCardImages.containsKey(front) || !idCardImages.containsKey(back))) return fail("400", "请上传身份证正反面照片");
        if (o != null) {
            o.add("tsOrderIdentity", obj("name", name, "idNumber", number, "auditStatus", "UNDER_REVIEW"));
            return ok(obj("id", r.member.memberId, "name", name, "idNumber", number, "frontCardPhoto", front, "backCardPhotoCardPhoto", back,
                    "status", 0, "imgStatus", 0, "isDefault", true));
        }
        JsonArray certs = certificationsOf(r.member);
        certs.asList().removeIf(c -> str(c.getAsJsonObject(), "idNumber").equals(number));
        JsonObject c = obj("id", "IC" + (1000 + nextId++), "name", name, "idNumber", number, "frontCardPhoto", front,
                "backCardPhotoCardPhoto", back, "status", 0, "imgStatus", photos ? 1 : 0, "isDefault", certs.size() == 0);
        certs.add(c);
        return ok(c);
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
        if (objectUrl(url) != null) url = objectUrl(url);      // a key the object store holds: its URL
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

    // ---- area login: login and registration screens ----

    private String captcha;                                   // the text of the last captcha image served
    private final Set<String> resettable = new HashSet<>();   // principals that passed the captcha

    /** The text of the last captcha image the running server drew, as its log shows it; null if none. */
    public static synchronized String captcha() {
        return running == null ? null : running.captcha;
    }

    /**
     * Issues a third-party member (type QQ, WECHAT or WEIBO) without a phone or a title, as the provider's sign-in would have
     * made it, and returns its token (the developer screen's "set token" stores one).
     */
    public static synchronized String socialMember(String type) {
        Account a = new Account();
        a.memberId = "M" + (1000 + running.nextId++);
        a.social = type;
        a.nickName = type + "用户" + a.memberId;
        a.title = null;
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

    // ---- area account: account tab, QR code, privileges, settings, upgrade ----

    /** A member's QR codes: token -> member and the time it was issued; each lives qrCodeSeconds (data) from then. */
    private final Map<String, Account> qrTokens = new HashMap<>();
    private final Map<String, Long> qrIssued = new HashMap<>();
    private final Map<Account, String> avatars = new HashMap<>();
    private final List<JsonObject> feedbacks = new ArrayList<>();

    private Object qrToken(Req r) {
        if (!r.q("role").equals("sender")) return fail("400", "unknown role: " + r.q("role"));
        String token = "BEAST-" + r.member.memberId + "-" + UUID.randomUUID().toString().replace("-", "");
        qrTokens.put(token, r.member);
        qrIssued.put(token, System.currentTimeMillis());
        return ok(obj("token", token));
    }

    /** WAITING while the code lives (no till scans it here); 403 once it has expired; 404 for a token not this member's. */
    private Object qrStatus(Req r) {
        String token = r.q("token");
        if (qrTokens.get(token) != r.member) return fail("404", "二维码不存在");
        if (System.currentTimeMillis() - qrIssued.get(token) >= data.get("qrCodeSeconds").getAsLong() * 1000) return fail("403", "二维码已过期");
        return ok(obj("status", "WAITING"));
    }

    private Object feedback(Req r) {
        String content = r.field("content");
        if (content.isEmpty()) return fail("400", "请输入反馈内容");
        feedbacks.add(obj("memberId", r.member.memberId, "content", content, "createTime", System.currentTimeMillis()));
        return ok("反馈 " + feedbacks.size() + " 已收到");
    }

    /** One profile field a call: titleId (of the data's titles), birthday (once, yyyy-MM-dd), nickName or avatarUrl. */
    private Object updateProfile(Req r) {
        Account a = r.member;
        if (!r.field("titleId").isEmpty()) {
            JsonObject t = null;
            for (JsonObject o : list("titles")) if (str(o, "id").equals(r.field("titleId"))) t = o;
            if (t == null) return fail("400", "未知的称谓");
            a.title = str(t, "name");
        } else if (!r.field("birthday").isEmpty()) {
            if (a.birthday != null) return fail("400", "生日不可修改");
            if (!r.field("birthday").matches("\\d{4}-\\d{2}-\\d{2}")) return fail("400", "生日格式错误");
            a.birthday = r.field("birthday");
        } else if (!r.field("nickName").isEmpty()) {
            a.nickName = r.field("nickName");
        } else if (!r.field("avatarUrl").isEmpty()) {
            String key = r.field("avatarUrl");
            avatars.put(a, objectUrl(key) != null ? objectUrl(key) : key);      // a key the object store holds: its URL
        } else return fail("400", "没有要修改的资料");
        return ok(true);
    }

    /** Logging out ends the session: the token is no longer known. */
    private Object logout(Req r) {
        tokens.values().removeIf(a -> a == r.member);
        return ok("");
    }

    /** The upgrade package: a zip whose manifest names the configuration's version. */
    private Object apk(Req r) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(out)) {
            zip.putNextEntry(new java.util.zip.ZipEntry("META-INF/MANIFEST.MF"));
            zip.write(("Manifest-Version: 1.0\nVersion-Name: " + str(data.getAsJsonObject("config").getAsJsonObject("upgrade"), "version") + "\n")
                    .getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        } catch (IOException e) { throw new IllegalStateException(e); }
        return new Raw(200, "application/vnd.android.package-archive", out.toByteArray());
    }

    // ---- end area account ----

    // ---- area account-screens: account screens ----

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
        return obj("id", c.get("id"), "title", c.get("name"), "discount", c.get("amount"), "threshold", c.get("minSpend"), "productDesc", c.get("productDesc"),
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
            if (r.member.starred.contains(num(p, "id")) || (p.has("authorPhone") && str(p, "authorPhone").equals(r.member.mobile))) ids.add(num(p, "topicId"));
        List<JsonObject> topics = new ArrayList<>();
        for (JsonObject t : list("topics")) if (ids.contains(num(t, "id"))) topics.add(topicJson(t));
        return ok(obj("offset", offset, "limit", limit, "total", topics.size(),
                "items", arr(topics.subList(Math.min(offset, topics.size()), Math.min(offset + limit, topics.size())))));
    }

    // ---- end area account-screens ----

    // ---- area social: social ----

    /** Who starred each post (by id) and each share order (by code), oldest first, with the time; per run. */
    private final Map<Integer, Map<Account, Long>> postStars = new HashMap<>();
    private final Map<String, Map<Account, Long>> shareStars = new HashMap<>();

    private JsonObject topicOf(String id) {
        for (JsonObject t : list("topics")) if (str(t, "id").equals(id)) return t;
        return null;
    }

    private JsonObject postOf(String id) {
        for (JsonObject p : list("posts")) if (str(p, "id").equals(id)) return p;
        return null;
    }

    private JsonObject shareOrderOf(String code) {
        for (JsonObject s : list("shareOrders")) if (str(s, "code").equals(code)) return s;
        return null;
    }

    /** The number topicType is held as in SocialTopicsBean (FunnyBean.TopicType: Operation 0, ShareOrder 1). */
    private static int topicType(JsonObject t) {
        return str(t, "topicType").equals("ShareOrder") ? 1 : 0;
    }

    private long postCount(int topicId) {
        return list("posts").stream().filter(p -> num(p, "topicId") == topicId).count()
                + list("shareOrders").stream().filter(s -> num(s, "topicId") == topicId).count();
    }

    private JsonObject topicJson(JsonObject t) {
        int id = num(t, "id");
        return obj("id", id, "topicType", topicType(t), "title", t.get("title"), "content", t.get("content"), "mainPic", t.get("mainPic"),
                "listPic", t.get("mainPic"), "sharePic", t.get("mainPic"), "recommend", t.get("recommend"), "postCount", postCount(id),
                "share", obj("title", "# " + str(t, "title"), "content", t.get("content"), "link", "{base}/h5/club?topicId=" + id,
                        "path", "pages/topic?id=" + id, "image", t.get("mainPic")));
    }

    /** All topics, recommended first, one page. */
    private Object topicList(Req r) {
        int offset = r.num("offset", 0), limit = r.num("limit", 20);
        if (offset < 0 || limit < 0) return fail("400", "bad paging");
        List<JsonObject> topics = list("topics");
        topics.sort(Comparator.comparing((JsonObject t) -> !t.get("recommend").getAsBoolean()));
        JsonArray items = new JsonArray();
        for (JsonObject t : topics.subList(Math.min(offset, topics.size()), Math.min(offset + limit, topics.size()))) items.add(topicJson(t));
        return ok(obj("offset", offset, "limit", limit, "total", topics.size(), "items", items));
    }

    private Object topicDetail(Req r) {
        JsonObject t = topicOf(r.vars.get("topicId"));
        return t == null ? fail("404", "话题已下线") : ok(topicJson(t));
    }

    private int starCount(JsonObject o, Map<Account, Long> stars) {
        return num(o, "stars") + (stars == null ? 0 : stars.size());
    }

    /** One page of a topic's posts and share orders: sort Hot by stars, otherwise newest first. */
    private Object topicPosts(Req r) {
        int offset = r.num("offset", 0), limit = r.num("limit", 20);
        if (offset < 0 || limit < 0) return fail("400", "bad paging");
        JsonObject t = topicOf(r.q("topicId"));
        if (t == null) return fail("404", "话题已下线");
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject p : list("posts")) if (num(p, "topicId") == num(t, "id")) found.add(p);
        for (JsonObject s : list("shareOrders")) if (num(s, "topicId") == num(t, "id")) found.add(s);
        Comparator<JsonObject> newest = Comparator.comparingInt(o -> num(o, "daysAgo"));
        found.sort(r.q("sort").equals("Hot") ? Comparator.comparingInt((JsonObject o) -> -starCount(o, o.has("code")
                ? shareStars.get(str(o, "code")) : postStars.get(num(o, "id")))).thenComparing(newest) : newest);
        JsonArray items = new JsonArray();
        for (JsonObject o : found.subList(Math.min(offset, found.size()), Math.min(offset + limit, found.size())))
            items.add(o.has("code") ? obj("type", "ShareOrder", "shareOrder", shareOrder(o, r.member))
                    : obj("type", "FunnyPost", "funnyPost", funnyPost(o, r.member)));
        return ok(obj("offset", offset, "limit", limit, "sortField", r.q("sort"), "items", items));
    }

    private Object togglePostStar(Req r) {
        JsonObject p = postOf(r.vars.get("postId"));
        if (p == null) return fail("404", "数据不存在");
        Map<Account, Long> stars = postStars.computeIfAbsent(num(p, "id"), k -> new java.util.LinkedHashMap<>());
        if (stars.remove(r.member) == null) stars.put(r.member, System.currentTimeMillis());
        return ok(obj("hasStar", stars.containsKey(r.member), "count", starCount(p, stars)));
    }

    private JsonObject liker(Account a, long time) {
        return obj("author", obj("nickName", a.nickName, "avatar", "{base}/img/avatar-" + a.memberId + "-80x80.png"), "createTime", time);
    }

    /** Who starred a post, newest first, one page. */
    private Object postStarList(Req r) {
        int offset = r.num("offset", 0), limit = r.num("limit", 20);
        if (offset < 0 || limit < 0) return fail("400", "bad paging");
        JsonObject p = postOf(r.q("postId"));
        if (p == null) return fail("404", "数据不存在");
        List<JsonObject> likers = new ArrayList<>();
        postStars.getOrDefault(num(p, "id"), Map.of()).forEach((a, t) -> likers.add(0, liker(a, t)));
        return ok(obj("offset", offset, "limit", limit, "total", likers.size(),
                "items", arr(likers.subList(Math.min(offset, likers.size()), Math.min(offset + limit, likers.size())))));
    }

    /** Only its author deletes a post. */
    private Object deletePost(Req r) {
        JsonObject p = postOf(r.vars.get("postId"));
        if (p == null) return fail("404", "数据不存在");
        if (!r.member.mobile.equals(p.has("authorPhone") ? str(p, "authorPhone") : "")) return fail("403", "只能删除自己的帖子");
        data.getAsJsonArray("posts").remove(p);
        postStars.remove(num(p, "id"));
        return ok(true);
    }

    /**
     * Publishes a post into a topic that takes posts (an Operation topic), or with postId edits the member's own:
     * title, content and at least one picture or a video are needed.
     */
    private Object savePost(Req r) {
        if (!r.body.isJsonObject()) return fail("400", "no post");
        JsonObject b = r.body.getAsJsonObject(), annex = b.has("annex") ? b.getAsJsonObject("annex") : new JsonObject();
        JsonArray images = annex.has("images") ? annex.getAsJsonArray("images") : new JsonArray();
        JsonObject video = annex.has("vedio") && annex.get("vedio").isJsonObject() ? annex.getAsJsonObject("vedio") : new JsonObject();
        if (r.field("title").isEmpty() || r.field("content").isEmpty()) return fail("400", "标题和正文不能为空");
        if (images.size() == 0 && !video.has("src")) return fail("400", "请上传图片或视频");
        JsonObject post;
        if (b.has("postId")) {
            post = postOf(r.field("postId"));
            if (post == null) return fail("404", "数据不存在");
            if (!r.member.mobile.equals(post.has("authorPhone") ? str(post, "authorPhone") : "")) return fail("403", "只能编辑自己的帖子");
        } else {
            JsonObject t = topicOf(r.field("topicId"));
            if (t == null) return fail("404", "话题已下线");
            if (topicType(t) == 1) return fail("400", "该话题需通过晒单参与");
            post = obj("id", 600 + nextId++, "topicId", num(t, "id"), "author", r.member.nickName, "authorPhone", r.member.mobile,
                    "daysAgo", 0, "stars", 0);
            data.getAsJsonArray("posts").add(post);
        }
        post.add("title", b.get("title"));
        post.add("content", b.get("content"));
        JsonArray srcs = new JsonArray();
        for (JsonElement i : images) srcs.add(i.getAsJsonObject().get("src"));
        post.add("images", srcs);
        post.remove("video");
        if (video.has("src")) post.add("video", obj("src", video.get("src"), "width", video.get("width"), "height", video.get("height")));
        return ok(true);
    }

    /** GoodsEvaluateBean of a share order (an unboxing post) as the discover feed shows it. */
    private Object unboxing(Req r) {
        JsonObject s = shareOrderOf(r.vars.get("code"));
        if (s == null) return fail("404", "评价不存在");
        JsonObject so = shareOrder(s, r.member);
        so.remove("spvId");     // GoodsEvaluateBean's spvId is a number; the catalogue's variant ids are not
        so.add("evaluator", obj("nickName", s.get("author"), "avatarUrl", "{base}/img/avatar-" + str(s, "code") + "-80x80.png", "anonymous", false));
        so.addProperty("createTime", System.currentTimeMillis() - s.get("daysAgo").getAsLong() * DAY);
        so.add("share", obj("title", str(s, "author") + "的晒单", "content", s.get("content"), "link", "{base}/h5/club?shareOrder=" + str(s, "code"),
                "image", s.getAsJsonArray("images").get(0)));
        return ok(so);
    }

    private Object toggleShareStar(Req r) {
        JsonObject s = shareOrderOf(r.vars.get("code"));
        if (s == null) return fail("404", "晒单不存在");
        Map<Account, Long> stars = shareStars.computeIfAbsent(str(s, "code"), k -> new java.util.LinkedHashMap<>());
        if (stars.remove(r.member) == null) stars.put(r.member, System.currentTimeMillis());
        return ok(obj("hasStar", stars.containsKey(r.member), "count", starCount(s, stars)));
    }

    // the older discover screens: articles (by id "D…"), their comments, authors' profiles and reminders of comments on one's articles

    private final Map<Account, JsonObject> discoverProfiles = new HashMap<>();
    private final Map<String, JsonArray> dynamics = new HashMap<>();     // by the author's phone
    private final Map<String, Set<Account>> discoverStars = new HashMap<>();

    private JsonObject discoverOf(String id) {
        for (JsonObject d : list("discovers")) if (str(d, "id").equals(id)) return d;
        return null;
    }

    private Account accountOfPhone(String phone) {
        for (Account a : accounts.values()) if (a.mobile.equals(phone)) return a;
        return null;
    }

    private boolean isAuthor(JsonObject d, Account a) {
        return a != null && d.has("authorPhone") && str(d, "authorPhone").equals(a.mobile);
    }

    private JsonArray dynamicsOf(Account a) {
        return dynamics.computeIfAbsent(a.mobile, k -> new JsonArray());
    }

    /** DiscoverAuthorInfoBean: a member's discover profile (its nickname first taken from the account). */
    private JsonObject profileOf(Account a) {
        return discoverProfiles.computeIfAbsent(a, k -> obj("authorId", Integer.parseInt(a.memberId.substring(1)), "nickName", a.nickName,
                "avatarUrl", "{base}/img/avatar-" + a.memberId + "-80x80.png", "needReset", false, "profile", ""));
    }

    /** Without authorId the logged-in member's own profile; otherwise that author's (self when it is the member). */
    private Object discoverAuthor(Req r) {
        Account a = r.q("authorId").isEmpty() ? r.member : null;
        if (a == null && r.q("authorId").isEmpty()) return fail("401", "not login");
        for (Account x : accounts.values()) if (a == null && String.valueOf(profileOf(x).get("authorId")).equals(r.q("authorId"))) a = x;
        if (a == null) return fail("404", "作者不存在");
        JsonObject p = profileOf(a).deepCopy();
        p.addProperty("self", a == r.member);
        return ok(p);
    }

    private Object updateDiscoverAuthor(Req r) {
        if (!r.body.isJsonObject()) return fail("400", "no profile");
        JsonObject p = profileOf(r.member);
        if (r.body.getAsJsonObject().has("nickName") && r.field("nickName").trim().isEmpty()) return fail("400", "昵称不能为空");
        for (String key : r.body.getAsJsonObject().keySet()) if (!key.equals("authorId")) p.add(key, r.body.getAsJsonObject().get(key));
        JsonObject copy = p.deepCopy();
        copy.addProperty("self", true);
        return ok(copy);
    }

    private JsonObject discoverJson(JsonObject d, Account viewer) {
        Set<Account> stars = discoverStars.getOrDefault(str(d, "id"), Set.of());
        Account author = d.has("authorPhone") ? accountOfPhone(str(d, "authorPhone")) : null;
        String nick = author != null ? str(profileOf(author), "nickName") : str(d, "author");
        JsonArray actions = isAuthor(d, viewer) ? arr(List.of("DELETE")) : new JsonArray();
        return obj("id", d.get("id"), "title", d.get("title"), "content", d.get("content"),
                "publisher", obj("id", author != null ? String.valueOf(profileOf(author).get("authorId")) : "", "nickName", nick,
                        "avatarUrl", "{base}/img/avatar-" + str(d, "id") + "-80x80.png"),
                "annex", obj("type", d.has("video") ? "VIDEO" : "IMAGE", "images", images(d), "video", d.get("video")),
                "createTime", System.currentTimeMillis() - d.get("daysAgo").getAsLong() * DAY,
                "star", obj("count", num(d, "stars") + stars.size(), "hasStar", viewer != null && stars.contains(viewer)),
                "comment", obj("count", d.getAsJsonArray("comments").size()), "actionList", actions,
                "share", obj("title", d.get("title"), "content", d.get("content"), "link", "{base}/h5/club?discoverId=" + str(d, "id"),
                        "image", d.has("video") ? null : d.getAsJsonArray("images").get(0)));
    }

    /** Articles newest first (one author's with publisherId), one page. */
    private Object discoverList(Req r) {
        int offset = r.num("offset", 0), limit = r.num("limit", 20);
        if (offset < 0 || limit < 0) return fail("400", "bad paging");
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject d : newestFirst("discovers")) {
            Account author = d.has("authorPhone") ? accountOfPhone(str(d, "authorPhone")) : null;
            if (r.q("publisherId").isEmpty() || (author != null && String.valueOf(profileOf(author).get("authorId")).equals(r.q("publisherId"))))
                found.add(discoverJson(d, r.member));
        }
        return ok(obj("total", found.size(), "items", arr(found.subList(Math.min(offset, found.size()), Math.min(offset + limit, found.size())))));
    }

    private Object toggleDiscoverStar(Req r) {
        JsonObject d = discoverOf(r.vars.get("id"));
        if (d == null) return fail("404", "该内容已被删除");
        Set<Account> stars = discoverStars.computeIfAbsent(str(d, "id"), k -> new HashSet<>());
        if (!stars.remove(r.member)) stars.add(r.member);
        return ok(obj("count", num(d, "stars") + stars.size(), "hasStar", stars.contains(r.member)));
    }

    private Object deleteDiscover(Req r) {
        JsonObject d = discoverOf(r.vars.get("id"));
        if (d == null) return fail("404", "该内容已被删除");
        if (!isAuthor(d, r.member)) return fail("403", "只能删除自己的内容");
        data.getAsJsonArray("discovers").remove(d);
        return ok(true);
    }

    private JsonObject commentJson(JsonObject c, JsonObject d, Account viewer) {
        boolean mine = viewer != null && c.has("authorPhone") && str(c, "authorPhone").equals(viewer.mobile);
        List<String> actions = new ArrayList<>();
        if (mine || isAuthor(d, viewer)) actions.add("DELETE");
        return obj("id", c.get("id"), "content", c.get("content"), "createTime", c.get("createTime"), "selected", false,
                "commentator", obj("id", 0, "nickName", c.get("author"), "avatarUrl", "{base}/img/avatar-c" + num(c, "id") + "-80x80.png"),
                "actionList", arr(actions));
    }

    /** An article's comments, newest first: all, or the member's own (filter self); one page. */
    private Object discoverComments(Req r) {
        JsonObject d = discoverOf(r.vars.get("id"));
        if (d == null) return fail("404", "该内容已被删除");
        int offset = r.num("offset", 0), limit = r.num("limit", 20);
        if (offset < 0 || limit < 0) return fail("400", "bad paging");
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : d.getAsJsonArray("comments")) {
            JsonObject c = e.getAsJsonObject();
            if (!r.vars.get("filter").equals("self") || (r.member != null && c.has("authorPhone") && str(c, "authorPhone").equals(r.member.mobile)))
                found.add(0, commentJson(c, d, r.member));
        }
        return ok(obj("total", found.size(), "offset", offset, "limit", limit,
                "items", arr(found.subList(Math.min(offset, found.size()), Math.min(offset + limit, found.size())))));
    }

    /** The body is the comment as a JSON string; the article's author is reminded of it. */
    private Object commitDiscoverComment(Req r) {
        JsonObject d = discoverOf(r.vars.get("id"));
        if (d == null) return fail("404", "该内容已被删除");
        String text = r.body.isJsonPrimitive() ? r.body.getAsString().trim() : "";
        if (text.isEmpty()) return fail("400", "评论内容不能为空");
        JsonObject c = obj("id", 700 + nextId++, "author", str(profileOf(r.member), "nickName"), "authorPhone", r.member.mobile,
                "content", text, "createTime", System.currentTimeMillis());
        d.getAsJsonArray("comments").add(c);
        if (d.has("authorPhone") && !str(d, "authorPhone").equals(r.member.mobile))
            dynamics.computeIfAbsent(str(d, "authorPhone"), k -> new JsonArray()).add(obj("id", num(c, "id"), "title", d.get("title"), "content", text, "createTime", c.get("createTime"),
                    "commentId", c.get("id"), "discoverId", Integer.parseInt(str(d, "id").substring(1)), "hasRead", false,
                    "thumbnail", d.has("video") ? null : d.getAsJsonArray("images").get(0), "state", obj("type", "NORMAL", "desc", "")));
        return ok(commentJson(c, d, r.member));
    }

    /** Its writer or the article's author deletes a comment. */
    private Object deleteDiscoverComment(Req r) {
        for (JsonObject d : list("discovers"))
            for (JsonElement e : d.getAsJsonArray("comments"))
                if (str(e.getAsJsonObject(), "id").equals(r.vars.get("id"))) {
                    if (!commentJson(e.getAsJsonObject(), d, r.member).getAsJsonArray("actionList").contains(new com.google.gson.JsonPrimitive("DELETE")))
                        return fail("403", "只能删除自己的评论");
                    d.getAsJsonArray("comments").remove(e);
                    return ok(true);
                }
        return fail("404", "评论不存在");
    }

    /** Reminders of comments on the member's articles, newest first, one page. */
    private Object discoverDynamics(Req r) {
        int offset = r.num("offset", 0), limit = r.num("limit", 20);
        if (offset < 0 || limit < 0) return fail("400", "bad paging");
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : dynamicsOf(r.member)) found.add(0, e.getAsJsonObject());
        return ok(obj("total", found.size(), "offset", offset, "limit", limit,
                "items", arr(found.subList(Math.min(offset, found.size()), Math.min(offset + limit, found.size())))));
    }

    // ---- end area social ----

    // ---- area web: web containers, JS bridge, voice card ----

    private final Map<String, byte[]> voices = new HashMap<>();   // hash -> MP3 bytes

    /** A voice card's MP3 (multipart part "voice"): kept under its SHA-1; its URL and hash answer. Not MP3: refused. */
    private Object uploadVoice(Req r) {
        String type = r.header("Content-Type");
        int at = type.indexOf("boundary=");
        byte[] mp3 = at < 0 ? null : part(r.bytes, type.substring(at + 9), "voice");
        boolean id3 = mp3 != null && mp3.length > 3 && mp3[0] == 'I' && mp3[1] == 'D' && mp3[2] == '3';
        if (mp3 == null || !(id3 || mp3.length > 1 && (mp3[0] & 0xff) == 0xff && (mp3[1] & 0xe0) == 0xe0)) return fail("400", "not an MP3");
        String hash;
        try { hash = String.format("%040x", new java.math.BigInteger(1, java.security.MessageDigest.getInstance("SHA-1").digest(mp3))); } catch (Exception e) { throw new IllegalStateException(e); }
        synchronized (BeastServer.class) { voices.put(hash, mp3); }
        System.out.println("[beastserver] voice card " + hash + " (" + mp3.length + " bytes)");
        return ok(obj("url", r.base + "/voice/" + hash + ".mp3", "hash", hash));
    }

    private Object voice(Req r) {
        byte[] mp3 = voices.get(r.vars.get("name").replaceAll("\\.mp3$", ""));
        return mp3 == null ? new Raw(404, "text/plain", new byte[0]) : new Raw(200, "audio/mpeg", mp3);
    }

    /** The bytes of the multipart part named name, or null. */
    private static byte[] part(byte[] body, String boundary, String name) {
        String latin = new String(body, StandardCharsets.ISO_8859_1);
        for (String p : latin.split("--" + Pattern.quote(boundary.replace("\"", "")))) {
            int head = p.indexOf("\r\n\r\n");
            if (head < 0 || !p.substring(0, head).contains("name=\"" + name + "\"")) continue;
            String content = p.substring(head + 4);
            return content.substring(0, content.endsWith("\r\n") ? content.length() - 2 : content.length()).getBytes(StandardCharsets.ISO_8859_1);
        }
        return null;
    }

    // ---- end area web ----

    // ---- area misc: scan, video, upload, share, deep links, tracking, developer screen ----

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
