package com.ixdeto.thebeast.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ixdeto.thebeast.model.JSDeepLinkEntryBean;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class UriUtil {

    public static String encode(String url) {
        try {
            // URLEncoder uses form encoding, turning spaces into "+". Replacing them gives "%20",
            // so "a b" becomes "a%20b". A literal "+" in the input is already "%2B" by then and is
            // left alone.
            return URLEncoder.encode(url, "utf-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Reached only when the encoding is unsupported; the input comes back unchanged.
        return url;
    }

    public static String decode(String url) {
        try {
            // URLDecoder also turns "+" into a space, so "a+b" decodes to "a b".
            return URLDecoder.decode(url, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return url;
    }

    public static String getQuery(String source) {
        if (StringUtils.isEmpty(source))
            return "";
        try {
            // A limit of 2 splits only at the first "?", so "a?b?c" yields "b?c". With no "?" the
            // array holds the whole string, so "x=1" returns "x=1".
            String[] splits = source.split("\\?", 2);
            return splits[splits.length - 1];
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String jsonDeepLink(String source) {
        return jsonDeepLink(source, true);
    }

    public static String jsonDeepLink(String source, boolean needDecode) {
        // The text starts with an open brace and a quote, so each pair appended afterwards reads
        // key":"value",".
        String json = "{\"";

        if (source.indexOf("?") == -1) {
            return "";
        }

        source = source.substring(source.indexOf("?") + 1);

        final String[] s = source.split("&");

        // split drops trailing empty strings, so the length is zero only when the query consists
        // of "&" characters alone, such as "&&".
        if (s.length == 0)
            return "";

        for (String value : s) {
            if (needDecode) {
                try {
                    // Each pair is decoded after splitting, so an encoded "%26" inside a value
                    // does not create an extra pair.
                    value = URLDecoder.decode(value, "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

            if (value.contains("=")) {
                // Keys starting with "new" get a leading underscore, so "newUser=1" yields the key
                // "_newUser".
                if (value.startsWith("new")) {
                    value = "_" + value;
                }

                // Every "=" becomes the key/value separator; "a=1" is appended as a":"1",".
                value = value.replace("=", "\":\"");
                value += "\",\"";
                json += value;
            } else {
                // A parameter without "=" gets an empty value: "flag" appends flag":"",".
                value += "\":\"\",\"";
                json += value;
            }
        }

        final String lastValue = s[s.length - 1];
        if (lastValue != null) {
            // Cutting at the last comma removes the trailing ," left by the loop before closing
            // the object; "?a=1&b" ends as {"a":"1","b":""}.
            json = json.substring(0, json.lastIndexOf(","));
            json += "}";
        }
        source = json;
        // Stray quotes inside values are swapped out and backslashes removed before Gson parses
        // the text.
        source = jsonStringWithoutQuotes(source);
        source = jsonStringWithoutSlant(source);

        return source;
    }

    /**
     * if string = {"a":"$”"},
     * 将双引号转成中文状态
     *
     * @param json json string
     * @return new json string
     */
    private static String jsonStringWithoutQuotes(String json) {
        final char[] chars = json.toCharArray();

        final int count = chars.length;
        for (int i = 0; i < count; i++) {
            // Each ':' followed by '"' opens a value, and the inner scan starts at its first
            // character.
            if (chars[i] == ':' && chars[i+1] == '"') {
                for (int j = i + 2; j < count; j++) {
                    // A quote not followed by ',' or '}' lies inside the value and becomes ”. The
                    // first quote followed by ',' or '}' ends the value, so {"a":"x"y"} becomes
                    // {"a":"x”y"}.
                    if (chars[j] == '\"' && chars[j+1] != ',' && chars[j+1] != '}') {
                        chars[j] = '”';
                    } else if (chars[j] == '\"' && (chars[j+1] == ',' || chars[j+1] == '}')) {
                        break;
                    }
                }
            }
        }

        return new String(chars);
    }


    private static String jsonStringWithoutSlant(String source) {
        // Every backslash is removed, so "a\b" becomes "ab" and no escape sequence reaches the
        // JSON parser.
        source = source.replace("\\", "");
        return source;
    }

    /**
     * With hasData the object is read from json.data.entry, otherwise from json.entry. A missing
     * key, malformed JSON or a non-object raises an exception here, which is swallowed and leaves
     * the empty set as the result.
     */
    public static Set<Map.Entry<String, JsonElement>> getEntry(String json, boolean hasData) {
        Set<Map.Entry<String, JsonElement>> entries = new HashSet<>();
        try {
            Gson gson = new GsonBuilder().serializeNulls().create();
            JsonObject snapshotObj;
            if (hasData) {
                JsonObject deepLinkObj = gson.fromJson(json, JsonObject.class);
                JsonElement dataObj = deepLinkObj.get("data");
                // The "data" element is serialized and parsed again to obtain it as a JsonObject.
                JsonObject dataObjJ = gson.fromJson(dataObj.toString(), JsonObject.class);
                JsonElement snapshotJ = dataObjJ.get("entry");
                snapshotObj = gson.fromJson(snapshotJ, JsonObject.class);
            } else {
                JsonObject deepLinkObj = gson.fromJson(json, JsonObject.class);
                JsonElement snapshotJ = deepLinkObj.get("entry");
                snapshotObj = gson.fromJson(snapshotJ, JsonObject.class);
            }
            entries = snapshotObj.entrySet();
        } catch (Exception ignored) { }
        return entries;
    }

    public static ArrayList<Integer> getCategoryID(String url) {
        ArrayList<Integer> categoryIDS = new ArrayList<>();
        String[] res = url.split("\\?");
        String[] params = res[res.length - 1].split("&");
        // Text after the last "?" is treated as the query, and every categoryId is collected in
        // order. "?categoryId=3&categoryId=x&categoryId=5" gives [3, 5], because values that fail
        // to parse as int are skipped.
        for (int i = 0; i < params.length; i++) {
            String[] split = params[i].split("=");
            if (split[0].equals("categoryId") && split.length > 0) {
                try {
                    categoryIDS.add(Integer.parseInt(split[split.length - 1]));
                } catch (NumberFormatException ignore) {}
            }
        }

        return categoryIDS;
    }

    public static String getTitle(String url) {
        String title = "";
        String[] res = url.split("\\?");
        String[] params = res[res.length - 1].split("&");
        // Returns the first title value as written, without decoding, or "" when none is present.
        for (int i = 0; i < params.length; i++) {
            String[] split = params[i].split("=");
            if (split[0].equals("title") && split.length > 0) {
                try {
                    title = split[split.length - 1];
                    break;
                } catch (NumberFormatException ignore) {}
            }
        }
        return title;
    }

    public static String sortSearchLink(String url) {
        String q = "";
        // Only links with more than one parameter are rewritten; others come back as given.
        if (url.contains("&")) {
            String querys = getQuery(url);
            // Removing the query text keeps the "?", so for "s?b=2&a=1" newHost is "s?".
            String newHost = url.replace(querys, "");
            String[] res = querys.split("&");
            List<String> list = new ArrayList<>();
            for (String re : res) {
                list.add(re);
            }
            // Whole "key=value" strings are sorted lexicographically, so "s?b=2&a=1" becomes
            // "s?a=1&b=2". Links that differ only in parameter order therefore give the same
            // string.
            Collections.sort(list);
            for (int i = 0; i < list.size(); i++) {
                if (i == 0) {
                    q += list.get(i);
                } else {
                    q += "&" + list.get(i);
                }
            }
            return newHost + q;
        }

        return url;
    }

    public static JSDeepLinkEntryBean getDeepLinkBean(String source) {
        return getDeepLinkBean(source, true);
    }

    public static JSDeepLinkEntryBean getDeepLinkBean(String source, boolean needDecode) {
        String json = jsonDeepLink(source, needDecode);
        // Gson maps the JSON keys onto same-named fields of the bean and ignores keys with no
        // matching field.
        return new GsonBuilder().serializeNulls().create().fromJson(json, JSDeepLinkEntryBean.class);
    }

    /**
     * Builds url_prefix plus the snapshot entry value named by the deep link,
     * followed by the remaining query of the deep link.
     */
    public static String getEntryLink(String snapshot, String url_prefix, String source, boolean needName) {
        if (!source.startsWith("beastapp://entry")) {
            return "";
        }

        // Decoding is off here, so the pairs are parsed exactly as they appear in source.
        JSDeepLinkEntryBean bean = getDeepLinkBean(source, false);
        // 6 is the length of "entry?"; everything after it is the query.
        String query = source.substring(source.indexOf("entry?") + 6);
        if (query.contains("&")) {
            String[] infos = query.split("&");
            List<String> strs = new ArrayList<>();
            Collections.addAll(strs, infos);
            for (int i = 0; i < strs.size(); i++) {
                if (needName) {
                    if (strs.get(i).startsWith("name")) {
                        // Decrementing i after a removal re-checks the element that slid into slot
                        // i, so adjacent matches are both dropped. The prefix test also drops keys
                        // such as "names" or "titleColor".
                        strs.remove(i);
                        i--;
                    }
                } else {
                    if (strs.get(i).startsWith("name") || strs.get(i).startsWith("title")) {
                        strs.remove(i);
                        i--;
                    }
                }
            }
            if (strs.size() > 0) {
                query = "";
                for (int i = 0; i < strs.size(); i++) {
                    if (i == 0) {
                        query += strs.get(i);
                    } else {
                        query += "&" + strs.get(i);
                    }
                }
            } else {
                query = "";
            }
        } else {
            // A lone parameter is dropped by the same prefix rule.
            if (needName) {
                if (query.startsWith("name")) {
                    query = "";
                }
            } else {
                if (query.startsWith("name") || query.startsWith("title")) {
                    query = "";
                }
            }
        }
        // The query is built before this check, but an empty snapshot still yields "".
        if (isEmpty(snapshot)) {
            return "";
        }
        if (bean == null) {
            return url_prefix;
        }
        // Member names of the snapshot's "entry" object are matched against the bean's name.
        Set<Map.Entry<String, JsonElement>> entries = getEntry(snapshot, false);
        String key = bean.name;
        String value = "";
        for (Map.Entry<String, JsonElement> entry : entries) {
            if (entry.getKey().equals(key)) {
                // toString of a JSON string keeps its quotes, and the substring strips the first
                // and last character, so "p1" becomes p1. JsonObject keys are unique, so at most
                // one member matches.
                value = entry.getValue().toString().substring(1, entry.getValue().toString().length() - 1);
            }
        }
        if (isEmpty(query)) {
            return url_prefix + value;
        } else {
            return url_prefix + value + "?" + query;
        }
    }

    /**
     *
     * @param source beastapp://search?distictType=pregnantType&distictId=69&categoryId=37
     */
    public static String getSearchLink(String source, boolean needName) {
        if (!source.startsWith("beastapp://search?")) {
            return "";
        }

        // 7 is the length of "search?".
        StringBuilder query = new StringBuilder(source.substring(source.indexOf("search?") + 7));

        // A query without "&" is returned unfiltered.
        if (query.toString().contains("&")) {
            String[] infos = query.toString().split("&");
            List<String> strs = new ArrayList<>();
            Collections.addAll(strs, infos);
            for (int i = 0; i < strs.size(); i++) {
                if (needName) {
                    // categoryId is dropped as well, so the example query with needName true gives
                    // "distictType=pregnantType&distictId=69".
                    if (strs.get(i).startsWith("name") || strs.get(i).startsWith("categoryId")) {
                        strs.remove(i);
                        i--;
                    }
                } else {
                    if (strs.get(i).startsWith("name") || strs.get(i).startsWith("categoryId") || strs.get(i).startsWith("title")) {
                        strs.remove(i);
                        i--;
                    }
                }
            }
            if (strs.size() > 0) {
                query = new StringBuilder();
                for (int i = 0; i < strs.size(); i++) {
                    if (i == 0) {
                        query = new StringBuilder(strs.get(i));
                    } else {
                        query.append("&");
                        query.append(strs.get(i));
                    }
                }
            } else {
                query = new StringBuilder();
            }
        }
        return query.toString();
    }

    /**
     * @param source beastapp://BottomMall/
     */
    public static String getQueryWithoutName(String source, boolean needName) {
        if (!source.startsWith("beastapp://")) {
            return "";
        }
        // getQuery returns the text after the first "?", or the whole source when there is none.
        String query = getQuery(source);
        // Unlike getEntryLink, a lone parameter is kept here even if it starts with "name" or
        // "title".
        if (query.contains("&")) {
            String[] infos = query.split("&");
            List<String> strs = new ArrayList<>();
            Collections.addAll(strs, infos);
            for (int i = 0; i < strs.size(); i++) {
                if (needName) {
                    if (strs.get(i).startsWith("name")) {
                        strs.remove(i);
                        i--;
                    }
                } else {
                    if (strs.get(i).startsWith("name") || strs.get(i).startsWith("title")) {
                        strs.remove(i);
                        i--;
                    }
                }
            }
            if (strs.size() > 0) {
                query = "";
                for (int i = 0; i < strs.size(); i++) {
                    if (i == 0) {
                        query = strs.get(i);
                    } else {
                        query += "&" + strs.get(i);
                    }
                }
            } else {
                query = "";
            }
        }

        return query;
    }

    public static String getQueryWithoutName(String source) {
        // Defaults needName to false, which drops both name and title parameters.
        return getQueryWithoutName(source, false);
    }

    /**
     * @param source beastapp://brand/49O5c?source=homeLabeled
     * @return brandId=49O5c&source=homeLabeled
     */
    public static String getBrandLink(String source, boolean needName) {
        if (!source.startsWith("beastapp://brand")) {
            return "";
        }

        // 6 is the length of "brand/"; the rest of the link becomes the brandId value.
        String query = "brandId=" + source.substring(source.indexOf("brand/") + 6);
        if (query.contains("?")) {
            // Every "?" becomes "&", merging the id and the query into one list:
            // "49O5c?source=homeLabeled" becomes "brandId=49O5c&source=homeLabeled".
            query = query.replace("?", "&");
        }
        if (query.contains("&")) {
            String[] infos = query.split("&");
            List<String> strs = new ArrayList<>();
            Collections.addAll(strs, infos);
            for (int i = 0; i < strs.size(); i++) {
                if (needName) {
                    if (strs.get(i).startsWith("name")) {
                        strs.remove(i);
                        i--;
                    }
                } else {
                    if (strs.get(i).startsWith("name") || strs.get(i).startsWith("title")) {
                        strs.remove(i);
                        i--;
                    }
                }
            }
            if (strs.size() > 0) {
                query = "";
                for (int i = 0; i < strs.size(); i++) {
                    if (i == 0) {
                        query = strs.get(i);
                    } else {
                        query += "&" + strs.get(i);
                    }
                }
            } else {
                query = "";
            }
        }

        return query;
    }

    private static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }


    public static String getDomainName(String url) throws URISyntaxException {
        URI uri = new URI(url);
        String domain = uri.getHost();
        return domain.startsWith("www.") ? domain.substring(4) : domain;
    }


    public static String changeUrlToKey(String url) {
        String strUrl = url;
        strUrl = strUrl.replaceAll(".*\\/\\/([^\\/\\:]*)", "$1");
        strUrl = strUrl.replaceAll("/", "~");
        strUrl = strUrl.replaceAll("\\?", "~");
        // Keys longer than 200 characters are replaced by the 32 hex digits of their MD5 digest.
        if (strUrl.length() > 200) {
            try {
                MessageDigest m = MessageDigest.getInstance("MD5");
                // getBytes uses the platform's default charset.
                m.update(strUrl.getBytes());
                byte s[] = m.digest();

                StringBuffer buff = new StringBuffer("");
                for (int n = 0; n < s.length; n++) {
                    int v = s[n];

                    if (v < 0) {
                        // Java bytes are signed; adding 256 maps -128..-1 to 128..255.
                        v = 256 + v;
                    }

                    if (v < 16) {
                        // Values below 16 get a leading zero so every byte takes two hex digits,
                        // for example 10 becomes "0a".
                        buff.append("0");
                    }
                    buff.append(Integer.toHexString(v));
                }

                strUrl = buff.toString();
            } catch (NoSuchAlgorithmException e) {
                // If MD5 is unavailable, the long key is returned unhashed.
                e.printStackTrace();
            }
        }

        return strUrl;
    }
}
