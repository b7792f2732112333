// Stand-in for the DeepLinkDispatch runtime (the version matching the committed registry is not served): one URI template and the activity it opens; matches URIs against the template.
package com.airbnb.deeplinkdispatch;

import android.net.Uri;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class DeepLinkEntry {
    public enum Type {
        CLASS
    }

    private final String uriTemplate;
    private final Type type;
    private final Class<?> activityClass;
    private final String method;
    private Pattern pattern;
    private final List<String> placeholders = new ArrayList<>();

    public DeepLinkEntry(String uriTemplate, Type type, Class<?> activityClass, String method) {
        this.uriTemplate = uriTemplate;
        this.type = type;
        this.activityClass = activityClass;
        this.method = method;
    }

    public Class<?> getActivityClass() {
        return activityClass;
    }

    /**
     * Matches the URI without its query and fragment against the template without its query
     * (a template may end in "?"). A {name} part matches one non-empty path part. Returns the
     * placeholder values by name, or null when the URI does not match.
     */
    public Map<String, String> getParameters(Uri uri) {
        Matcher matcher = pattern().matcher(stripQuery(uri.toString()));
        if (!matcher.matches()) {
            return null;
        }
        Map<String, String> parameters = new LinkedHashMap<>();
        for (int i = 0; i < placeholders.size(); i++) {
            parameters.put(placeholders.get(i), Uri.decode(matcher.group(i + 1)));
        }
        return parameters;
    }

    private synchronized Pattern pattern() {
        if (pattern == null) {
            String template = stripQuery(uriTemplate);
            StringBuilder regex = new StringBuilder();
            int start = 0;
            int open;
            while ((open = template.indexOf('{', start)) >= 0) {
                int close = template.indexOf('}', open);
                if (close < 0) {
                    break;
                }
                regex.append(Pattern.quote(template.substring(start, open)));
                regex.append("([^/]+)");
                placeholders.add(template.substring(open + 1, close));
                start = close + 1;
            }
            regex.append(Pattern.quote(template.substring(start)));
            regex.append("/?");
            pattern = Pattern.compile(regex.toString());
        }
        return pattern;
    }

    private static String stripQuery(String uri) {
        int end = uri.length();
        int query = uri.indexOf('?');
        if (query >= 0) {
            end = query;
        }
        int fragment = uri.indexOf('#');
        if (fragment >= 0 && fragment < end) {
            end = fragment;
        }
        return uri.substring(0, end);
    }
}
