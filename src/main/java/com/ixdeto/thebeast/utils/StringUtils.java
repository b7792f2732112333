/*
 * Null-safe string checks, trimming of spaces or line breaks at both ends, whitelist checks of
 * form input, date reformatting and decoding of hex Unicode escapes. The trimmers, formatDate and
 * the decoder return "" for null instead of null.
 */
package com.ixdeto.thebeast.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 字符串工具类
 */
public class StringUtils {

    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence s) {
        return !isEmpty(s);
    }

    /**
     * Null, empty or only whitespace.
     */
    public static boolean isBlank(String s) {
        // String.trim() only removes chars up to U+0020, so a string of full-width spaces (U+3000)
        // is not blank here.
        return s == null || s.trim().length() == 0;
    }

    public static boolean equals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    public static boolean equalsIgnoreCase(String a, String b) {
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }

    /**
     * Removes spaces (also the full-width space) from both ends.
     */
    public static String trimFromStartAndEnd(String s) {
        if (s == null) {
            return "";
        }
        int start = 0;
        int end = s.length();
        while (start < end && isSpace(s.charAt(start))) {
            start++;
        }
        while (end > start && isSpace(s.charAt(end - 1))) {
            end--;
        }
        return s.substring(start, end);
    }

    private static boolean isSpace(char c) {
        return c == ' ' || c == '\u3000' || c == '\t';
    }

    /**
     * Removes line breaks from both ends.
     */
    public static String deleteLineBreakFromStartAndEnd(String s) {
        if (s == null) {
            return "";
        }
        int start = 0;
        int end = s.length();
        // Only \n and \r are removed, so " \nab" keeps its leading space and the line break behind
        // it.
        while (start < end && isLineBreak(s.charAt(start))) {
            start++;
        }
        while (end > start && isLineBreak(s.charAt(end - 1))) {
            end--;
        }
        return s.substring(start, end);
    }

    private static boolean isLineBreak(char c) {
        return c == '\n' || c == '\r';
    }

    /**
     * Only chars in these three blocks count as Chinese; a char from any other block, a surrogate
     * half included, does not.
     */
    private static boolean isCjk(char c) {
        Character.UnicodeBlock block = Character.UnicodeBlock.of(c);
        return block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
                || block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
                || block == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS;
    }

    /**
     * Form text (names, phone numbers, addresses) may hold letters, digits, Chinese, spaces and
     * common punctuation. The characters that are not allowed are written into errorMsg[0].
     */
    public static boolean validateEdit(String text, String[] errorMsg) {
        return validate(text, errorMsg, " -_,.，。、·#()（）/—:：");
    }

    /**
     * A nickname may hold letters, digits, Chinese, "_" and "-". The characters that are not
     * allowed are written into fixTips[0].
     */
    public static boolean validateEditByNickname(String text, String[] fixTips) {
        return validate(text, fixTips, "_-");
    }

    private static boolean validate(String text, String[] out, String allowedPunctuation) {
        if (text == null) {
            // Null fails without writing anything into the out array.
            return false;
        }
        StringBuilder illegal = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // Letters and digits count only in ASCII, so accented or full-width letters and digits
            // are rejected.
            boolean ok = (c < 0x80 && Character.isLetterOrDigit(c)) || isCjk(c)
                    || allowedPunctuation.indexOf(c) >= 0;
            // Each rejected char is listed once, in the order first seen: "a!b!@" gives "!@".
            if (!ok && illegal.indexOf(String.valueOf(c)) < 0) {
                illegal.append(c);
            }
        }
        // The out array is optional; the boolean result does not depend on it.
        if (out != null && out.length > 0) {
            out[0] = illegal.toString();
        }
        return illegal.length() == 0;
    }

    /**
     * A "yyyy-MM-dd" date as "MM月dd日"; other text is returned unchanged.
     */
    public static String formatDate(String date) {
        if (date == null) {
            return "";
        }
        try {
            // parse() reads only as much as it needs from the start, so trailing text after a
            // valid yyyy-MM-dd date is ignored; text it cannot parse is returned as given.
            Date d = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(date);
            return new SimpleDateFormat("MM月dd日", Locale.CHINA).format(d);
        } catch (ParseException e) {
            return date;
        }
    }

    /**
     * Whether the json text holds the key (given with its quotes, e.g. "\"ssl\"").
     */
    public static boolean isContainsKey(String json, String key) {
        return json != null && key != null && json.contains(key);
    }

    /**
     * Turns "\\uXXXX" escapes (also "&#xXXXX;" and "U+XXXX") into their characters.
     */
    public static String unicodeStringDecode(String s) {
        if (s == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        int i = 0;
        while (i < s.length()) {
            int hexStart = -1;
            int hexEnd = -1;
            int next = -1;
            if (s.startsWith("\\u", i) && i + 6 <= s.length()) {
                hexStart = i + 2;
                hexEnd = i + 6;
                next = hexEnd;
            } else if (s.startsWith("&#x", i) && s.indexOf(';', i) > 0) {
                hexStart = i + 3;
                hexEnd = s.indexOf(';', i);
                next = hexEnd + 1;
            } else if (s.startsWith("U+", i) && i + 6 <= s.length()) {
                hexStart = i + 2;
                hexEnd = i + 6;
                next = hexEnd;
            }
            if (hexStart >= 0) {
                try {
                    sb.appendCodePoint(Integer.parseInt(s.substring(hexStart, hexEnd), 16));
                    i = next;
                    continue;
                } catch (NumberFormatException ignored) {
                }
            }
            sb.append(s.charAt(i));
            i++;
        }
        return sb.toString();
    }
}
