/*
 * Stateless static helpers for strings: blank and empty checks, capitalising, URL-encoding text
 * that holds multi-byte characters, pulling text out of an anchor tag, undoing a few HTML
 * entities, full-width and half-width conversion, masking, grouping and money formatting. The
 * head, end and email masking helpers delegate to hideCenterInfo. Every formatMoney overload ends
 * in the double version. The String overload first strips spaces, commas and hyphens, then checks
 * ConstantsValues.REGEX_DECIMAL.
 */
package com.ixdeto.thebeast.view.scan.zxing;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils {

    /**
     * null 空字符串 返回 true
     * 空格字符串 返回 true
     *
     * @param str
     * @return
     */
    public static boolean isBlank(String str) {
        // trim drops characters up to U+0020, so "\t\n" counts as blank, but a full-width space
        // (12288) does not.
        return (str == null) || (str.trim().length() == 0);
    }

    /**
     * null 空字符串 返回 true
     * 空格字符串 返回 false
     *
     * @param str
     * @return
     */
    public static boolean isEmpty(String str) {
        return (str == null) || (str.length() == 0);
    }

    public static boolean isEquals(String s1, String s2) {
        // s1 must not be null or this throws NullPointerException; a null s2 simply gives false.
        return s1.equals(s2);
    }

    /**
     * 字符串的首字母大写
     *
     * @param fieldName
     * @return
     */
    public static String capitalizeFirstLetter(String fieldName) {
        if (isEmpty(fieldName)) {
            return fieldName;
        }
        char firstChar = fieldName.charAt(0);
        // Strings starting with a non-letter, such as "_id" or "1abc", come back unchanged.
        if (!Character.isLetter(firstChar)) {
            return fieldName;
        }
        if (Character.isUpperCase(firstChar)) {
            return fieldName;
        }
        StringBuilder sb = new StringBuilder(fieldName.length());
        sb.append(Character.toUpperCase(firstChar)).append(fieldName.substring(1));
        return sb.toString();
    }

    /**
     * URL编码（utf-8）
     *
     * @param source
     * @return
     */
    public static String utf8Encode(String source) {
        // The byte count in the platform default charset equals the char count only for
        // single-byte text. Pure ASCII such as "a b" is therefore returned unencoded, space
        // included, while "中" is encoded to "%E4%B8%AD".
        if (!isEmpty(source) && source.getBytes().length != source.length()) {
            try {
                return URLEncoder.encode(source, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                // The checked exception is wrapped in an unchecked one so callers need no try
                // block; the overload below returns defaultStr instead.
                throw new RuntimeException("UnsupportedEncodingException occurred. ", e);
            }
        }
        return source;
    }

    /**
     * URL编码
     *
     * @param source
     * @return
     */
    public static String utf8Encode(String source, String defaultStr) {
        if (!isEmpty(source) && source.getBytes().length != source.length()) {
            try {
                return URLEncoder.encode(source, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                return defaultStr;
            }
        }
        return source;
    }

    /**
     * 获取某个标签中的内容
     *
     * @param htmlStr
     * @return
     */
    public static String getHrefInnerHtml(String htmlStr) {
        if (isEmpty(htmlStr)) {
            return "";
        }
        // The greedy leading .* means that with several anchors the text of the last one is
        // returned. "." does not match line breaks, so input spanning lines fails to match.
        // "<\s*a" also matches tags whose names start with "a", such as "<abbr>".
        String regex = ".*<[\\s]*" + "a" + "[\\s]*.*>(.+?)<[\\s]*/a[\\s]*>.*";
        Pattern pattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
        Matcher m = pattern.matcher(htmlStr);
        if (m.matches()) {
            return m.group(1);
        }
        // When nothing matches, the whole input is returned rather than an empty string.
        return htmlStr;
    }

    /**
     * 将网络字符串中的&lt;等字符替换成相应的字符
     *
     * @param s
     * @return
     */
    public static String htmlEscapeCharsToString(String s) {
        if (isEmpty(s)) {
            return s;
        }
        // "&amp;" is replaced after "&lt;" and "&gt;", so "&amp;lt;" becomes "&lt;" rather than
        // "<".
        return s.replaceAll("&lt;", "<").replaceAll("&gt;", ">")
                .replaceAll("&amp;", "&").replaceAll("&quot;", "\"");
    }

    public static String fullWidthToHalfWidth(String s) {
        if (isEmpty(s)) {
            return s;
        }
        char[] source = s.toCharArray();
        for (int i = 0; i < source.length; i++) {
            // Maps 12288 to ' ' and shifts 65281..65374 down by 65248 onto 33..126, so 65313
            // becomes 65 ('A'). All other characters are kept.
            if (source[i] == 12288) {
                source[i] = ' ';
            } else if (source[i] >= 65281 && source[i] <= 65374) {
                source[i] = (char) (source[i] - 65248);
            } else {
                source[i] = source[i];
            }
        }
        return new String(source);
    }

    public static String halfWidthToFullWidth(String s) {
        if (isEmpty(s)) {
            return s;
        }
        char[] source = s.toCharArray();
        for (int i = 0; i < source.length; i++) {
            // The inverse mapping: ' ' becomes 12288, and 33..126 move up by 65248, so '1' (49)
            // becomes 65297. Tabs, CJK and other characters are kept.
            if (source[i] == ' ') {
                source[i] = (char) 12288;
            } else if (source[i] >= 33 && source[i] <= 126) {
                source[i] = (char) (source[i] + 65248);
            } else {
                source[i] = source[i];
            }
        }
        return new String(source);
    }

    /**
     * 隐藏字符串前面的某部分
     *
     * @param str
     * @param length 末尾保留的长度
     * @return ex:
     * str 123456789012345678
     * length 5
     * result *************45678
     */
    public static String hideHeadInfo(String str, int length) {
        // With length 0 both kept counts are zero, so hideCenterInfo returns str unmasked rather
        // than all stars.
        return hideCenterInfo(str, 0, length);
    }

    /**
     * 隐藏字符串后面的某部分
     *
     * @param str
     * @param length 开头保留的长度
     */
    public static String hideEndInfo(String str, int length) {
        return hideCenterInfo(str, length, 0);
    }

    /**
     * 隐藏邮箱名，保留前3个字符
     *
     * @param email
     * @return ex: abcdefg@mail.example => abc****@mail.example
     */
    public static String hideEmailInfo(String email) {
        return hideEmailInfo(email, 3);
    }

    /**
     * 隐藏邮箱
     *
     * @param email
     * @param keepLength 邮箱名开头保留的长度
     * @return
     */
    public static String hideEmailInfo(String email, int keepLength) {
        if (isBlank(email)) {
            // Routed through hideCenterInfo's blank check, so a blank address yields "*".
            return hideHeadInfo(null, 0);
        }
        // Addresses that fail the pattern come back exactly as given, unmasked.
        if (email.matches(ConstantsValues.REGEX_EMAIL)) {
            String name = email.substring(0, email.indexOf("@"));
            String mailtype = email.substring(email.indexOf("@"));
            if (isBlank(name)) {
                return hideEndInfo(null, 0) + mailtype;
            }
            // A name no longer than keepLength is masked entirely or collapsed: "abc" with 3
            // gives "***", "ab" with 3 gives "*", each followed by the "@..." part.
            return hideEndInfo(name, keepLength) + mailtype;
        }
        return email;
    }

    /**
     * 隐藏字符串中的某一部分
     *
     * @param pre   前面保留的字符数
     * @param reSuf 后面保留的字符数
     * @return result 返回隐藏后的字符串
     * <p/>
     * ex:
     * <p/>
     * str 12345678901
     * pre 3
     * reSuf 2
     * result 123******01
     * <p/>
     * str 12345678901
     * pre 0
     * reSuf 5
     * result ******78901
     * <p/>
     * str 12345678901
     * pre 5
     * reSuf 0
     * result 12345******
     */
    public static String hideCenterInfo(String str, int pre, int reSuf) {
        // Each failure case returns a single "*", which also hides the original length.
        if (isBlank(str)) {
            return "*";
        }
        if (pre < 0 || reSuf < 0) {
            return "*";
        }
        // Zero on both sides means nothing is masked, not everything.
        if (pre == 0 && reSuf == 0) {
            return str;
        }
        // For example "abc" with pre 2 and reSuf 2 needs 4 kept characters out of 3, so it gives
        // "*".
        if (str.length() < pre + reSuf) {
            // 需要保留的字符数超过了原字符串的长度
            return "*";
        } else if (str.length() == pre + reSuf) {
            // 需要保留的字符数=原字符串的长度
            StringBuffer result = new StringBuffer();
            for (int i = 0; i < str.length(); i++) {
                result.append("*");
            }
            return result.toString();
        } else {
            StringBuffer result = new StringBuffer();
            String pre_str = "";
            String re_str = "";
            if (pre != 0) {
                pre_str = str.substring(0, pre);
            }
            if (reSuf != 0) {
                re_str = str.substring(str.length() - reSuf);
            }
            // Trace for "12345678901", pre 3, reSuf 2: prefix "123", suffix "01", middle
            // substring(3, 9) = "456789" becomes six stars.
            String str_to_replace = str.substring(pre, str.length() - reSuf);
            for (int i = 0; i < str_to_replace.length(); i++) {
                result.append("*");
            }
            return pre_str + result.toString() + re_str;
        }
    }

    /**
     * 去除空格 -,
     *
     * @param str
     * @return
     */
    public static String removeSpaceAndComma(String str) {
        // A whitespace-only string is returned as is, not reduced to "".
        if (isBlank(str)) {
            return str;
        }
        if (str.contains(" ")) {
            str = str.replace(" ", "");
        }
        if (str.contains(",")) {
            str = str.replace(",", "");
        }
        // Hyphens are removed too, so formatMoney("-1,234.5") loses its sign: "1234.5" becomes
        // "1,234.50".
        if (str.contains("-")) {
            str = str.replace("-", "");
        }
        return str;
    }

    /**
     * 将字符串金额转换成带逗号分割的千分位
     *
     * @param str
     * @return ex: 2000 => 2,000.00 , 21.21 => 21.21 , 2001.2 => 2,001.20
     */
    public static String formatMoney(String str) {
        if (isBlank(str)) {
            return formatMoney(0);
        }
        str = removeSpaceAndComma(str);
        // Values with more than eight integer digits or more than two decimals, or anything
        // non-numeric, format as "0.00" rather than throwing.
        if (!str.matches(ConstantsValues.REGEX_DECIMAL)) {
            return formatMoney(0);
        }
        return formatMoney(Double.parseDouble(str));
    }

    /**
     * 保留两位小数
     *
     * @param num int
     * @return
     */
    public static String formatMoney(int num) {
        // Widening to double keeps every int exactly; a long above 2^53 and a float's binary error
        // are carried over before rounding.
        return formatMoney((double) num);
    }

    /**
     * 保留两位小数
     *
     * @param num float
     * @return
     */
    public static String formatMoney(float num) {
        return formatMoney((double) num);
    }

    /**
     * 保留两位小数
     *
     * @param num long
     * @return
     */
    public static String formatMoney(long num) {
        return formatMoney((double) num);
    }

    /**
     * 保留两位小数
     *
     * @param num double
     * @return
     */
    public static String formatMoney(double num) {
        try {
            // The no-argument DecimalFormat uses the default locale's separators, so some locales
            // print "1.234,50". It rounds HALF_EVEN, giving "0.12" for 0.125. The pattern always
            // shows two decimals and at least one integer digit: 0.5 becomes "0.50".
            DecimalFormat myformat = new DecimalFormat();
            myformat.applyPattern("#,##0.00");
            return myformat.format(num);
        } catch (Exception e) {
            e.printStackTrace();
            return "0.00";
        }
    }

    /**
     * 每4个字符插入空格符（银行卡号）
     *
     * @param str
     * @return ex: str 622699000000001 result 6226 9900 0000 001
     */
    public static String spliteStringWithFlag(String str) {
        return spliteStringWithFlag(str, " ");
    }

    /**
     * 每4个字符插入占位符
     *
     * @param str
     * @param flag
     * @return ex: str 622699000000001  flag  * result 6226*9900*0000*001
     */
    public static String spliteStringWithFlag(String str, String flag) {
        return spliteStringWithFlag(str, 4, flag);
    }

    /**
     * 每splitLength个字符插入占位符
     *
     * @param str
     * @param splitLength
     * @param flag
     * @return ex: str 622699000000001 splitLength 5 flag  * result 62269*90000*00001
     */
    private static String spliteStringWithFlag(String str, int splitLength, String flag) {
        if (isBlank(str) || splitLength < 1) {
            return str;
        }
        String result = str;
        // Strings no longer than splitLength are returned without any flag.
        if (result.length() > splitLength) {
            // 分成n个带间隔的，剩余的补在最后
            int n = result.length() / splitLength;
            // 如果是刚好整除的
            if (result.length() % splitLength == 0) {
                // An exact multiple would otherwise end with a trailing flag. For "12345678" with
                // 4, n drops from 2 to 1, giving "1234" + flag + "5678".
                n = n - 1;
            }
            StringBuffer sb = new StringBuffer();
            for (int loop = 0; loop < n; loop++) {
                sb.append(result.substring(loop * splitLength, (loop + 1) * splitLength));
                sb.append(flag);
            }
            sb.append(result.substring(n * splitLength));
            result = sb.toString();
        }
        return result;
    }

    /**
     * 正则匹配后在转换
     *
     * @param str
     * @param reg
     * @return
     */
    public static double getDoubleValue(String str, String reg) {
        if (isBlank(str)) {
            return 0;
        }
        // reg must match the whole string; a mismatch returns 0 just like blank input, so 0 cannot
        // tell invalid input from zero.
        if (!str.matches(reg)) {
            return 0;
        }
        return Double.parseDouble(str);
    }

    /**
     * 去除从服务端返回的时间末尾的小数部分
     *
     * @param time : 2016-08-11 13:00:00.0
     * @return : 2016-08-11 13:00:00
     */
    public static String formatTimeFromServer(String time) {
        if (isBlank(time)) {
            return "";
        }
        // Cuts at the last '.', so "13:00:00.0" becomes "13:00:00". Input without any '.' gives
        // index -1 and substring throws.
        return time.substring(0, time.lastIndexOf("."));
    }

    /**
     * 小数点后都为0的情况下把.00或.0去掉
     *
     * @param num
     * @return
     */
    public static String removeMoneyEndZero(double num) {
        // Double.toString gives "12.0" for 12.0, which becomes "12"; "12.5" is kept. At 1e7 and
        // above it switches to "1.0E7", which does not end in ".0" and stays.
        String temp = "" + num;
        if (temp.endsWith(".00")) {
            temp = temp.replace(".00", "");
        }
        if (temp.endsWith(".0")) {
            temp = temp.replace(".0", "");
        }
        return temp;
    }

    /**
     * 小数点后都为0的情况下把.00或.0去掉
     *
     * @param num
     * @return
     */
    public static String removeMoneyEndZero(float num) {
        // Float.toString follows the same rules: 3.0f becomes "3", 2.5f stays "2.5".
        String temp = "" + num;
        if (temp.endsWith(".00")) {
            temp = temp.replace(".00", "");
        }
        if (temp.endsWith(".0")) {
            temp = temp.replace(".0", "");
        }
        return temp;
    }


    /**
     * null转换为空字符串
     */
    public static String nullStrToEmpty(String str) {
        return (str == null ? "" : str);
    }

}
