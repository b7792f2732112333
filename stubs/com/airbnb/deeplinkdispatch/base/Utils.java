// Stand-in for the DeepLinkDispatch runtime (the version matching the committed registry is not served): joins a generated registry's match-index strings into bytes (one byte per char).
package com.airbnb.deeplinkdispatch.base;

import java.nio.charset.StandardCharsets;

public class Utils {
    public static byte[] readMatchIndexFromStrings(String[] strings) {
        StringBuilder joined = new StringBuilder();
        for (String part : strings) {
            joined.append(part);
        }
        return joined.toString().getBytes(StandardCharsets.ISO_8859_1);
    }
}
