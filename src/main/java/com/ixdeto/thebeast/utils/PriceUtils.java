/*
 * Formats amounts as plain strings and as styled text whose part after the decimal point is drawn
 * smaller. Every formatTo2 overload leads into the five-argument one. That method strips a leading
 * minus, splits an optional "a-b" range, may drop one trailing zero, rewrites a non-digit first
 * character to ¥, and then sets a sized SpannableString on the TextView. getStyledText follows the
 * same path but returns the text instead. Span sizes come from the view's text size converted to
 * dp, minus a reduction.
 */
package com.ixdeto.thebeast.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 价格工具类
 *
 */
public class PriceUtils {

    /**
     * 格式化为两位小数
     *
     * @param amount 需要格式化的数字字符串
     * @return 格式化后的字符串
     */
    public static String format(String amount) {
        // At least one integer digit and exactly two decimals are printed, so "2.5" gives "2.50".
        // Null or non-numeric input throws from parseDouble and is not caught.
        DecimalFormat df = new DecimalFormat("######0.00");
        double dAmount = Double.parseDouble(amount);
        return df.format(dAmount);
    }

    /**
     * 格式化为两位小数
     *
     * @param amount 需要格式化的数字
     * @return 格式化后的字符串
     */
    public static String format(int amount) {
        // The int goes through its string form, so 7 gives "7.00".
        return format("" + amount);
    }

    /**
     * 格式化金额
     *
     * @param mContext    上下文引用
     * @param sAmount     需要格式化的金额
     * @param tvPrice     显示金额的TextView控件
     */
    public static void formatTo2(Context mContext, double sAmount,
                                 TextView tvPrice) {
        // The amount first becomes a locale currency string with a symbol and grouping, then the
        // decimal part is shrunk by 2 dp.
        String dAmount = setMoneyFormat(sAmount);
        formatTo2(mContext, dAmount, tvPrice, 2);
    }

    /**
     * 格式化金额
     *
     * @param mContext    上下文引用
     * @param sAmount     需要格式化的金额
     * @param tvPrice     显示金额的TextView控件
     * @param defaultSize 小数部分缩小的字号
     */
    public static void formatTo2(Context mContext, double sAmount,
                                 TextView tvPrice, int defaultSize) {
        String dAmount = setMoneyFormat(sAmount);
        formatTo2(mContext, dAmount, tvPrice, defaultSize);
    }

    public static void formatTo2(Context context, String dPrice,
                                 TextView tvPrice, int defaultSize) {
        // Defaults lastShort to true, so a trailing zero may be dropped.
        formatTo2(context, dPrice, tvPrice, defaultSize, true);
    }

    /**
     * 格式化价格的单位大小
     */
    public static void formatTo2(Context context, double sAmount, TextView tvPrice, boolean isShort) {
        String dAmount = setMoneyFormat(sAmount);
        // lastShort is false here, so both decimals stay and "¥12.50" keeps its final zero.
        formatTo2(context, dAmount, tvPrice, 2, false);
    }

    public static void formatTo2(Context context, String dPrice,
                                 TextView tvPrice, int defaultSize, boolean lastShort) {
        try {
            // An empty or null price clears the view.
            if (!TextUtils.isEmpty(dPrice)) {
                boolean isMinus = false;
                // The minus is removed so that any remaining '-' below can only be a range
                // separator; it is put back before styling.
                if (dPrice.startsWith("-")) {
                    dPrice = dPrice.substring(1);
                    isMinus = true;
                }
                String firstPrice = "";
                String endPrice = "";
                if (dPrice.contains("-")) {
                    // Only the first two pieces are used: "¥10.00 - ¥20.00" gives "¥10.00" and
                    // "¥20.00" after trim.
                    String[] startEnds = dPrice.split("-");
                    firstPrice = startEnds[0].trim();
                    endPrice = startEnds[1].trim();
                    // With lastShort set, a trailing zero is dropped. For
                    // example, "¥12.50" becomes "¥12.5".
                    if (validate2zero(firstPrice, lastShort)) {
                        firstPrice = firstPrice.substring(0,
                                firstPrice.length() - 1);
                    }
                    if (validate2zero(endPrice, lastShort)) {
                        endPrice = endPrice.substring(0, endPrice.length() - 1);
                    }
                    // A leading non-digit, such as the currency symbol from setMoneyFormat, is
                    // replaced with ¥. The length check leaves a single character alone.
                    if (!startOfNumber(firstPrice) && firstPrice.length() > 1) {
                        firstPrice = "¥" + firstPrice.substring(1);
                    }
                    if (!startOfNumber(endPrice) && endPrice.length() > 1) {
                        endPrice = "¥" + endPrice.substring(1);
                    }
                } else {
                    if (validate2zero(dPrice, lastShort)) {
                        firstPrice = dPrice.substring(0, dPrice.length() - 1);
                    } else {
                        firstPrice = dPrice;
                    }
                    if (!startOfNumber(firstPrice) && firstPrice.length() > 1) {
                        firstPrice = "¥" + firstPrice.substring(1);
                    }
                }

                if (TextUtils.isEmpty(endPrice)) {
                    dPrice = firstPrice;
                } else {
                    // The parts are rejoined as "first- end", for example "¥10.5- ¥20.0".
                    dPrice = firstPrice + "- " + endPrice;
                }

                if (isMinus) {
                    dPrice = "-" + dPrice;
                }

                // Negative prices and single prices both get one span running from the first '.'
                // to the end.
                if (dPrice.startsWith("-")) {
                    setPriceSingle(context, dPrice, tvPrice, defaultSize);
                } else if (!dPrice.contains("-")) {
                    setPriceSingle(context, dPrice, tvPrice, defaultSize);
                } else {
                    SpannableString ss = new SpannableString(dPrice);
                    // The size is the view's text size in dp minus defaultSize: 48 px at density 3
                    // gives 16 dp, and a reduction of 2 leaves 14 dp. This span covers the first
                    // price's decimals up to the dash.
                    ss.setSpan(new AbsoluteSizeSpan(px2dip(context, (int) tvPrice
                            .getTextSize()) - defaultSize, true), dPrice.indexOf("."),
                            dPrice.indexOf("-"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    // The second span covers the end price's decimals. A part with no '.' makes
                    // setSpan throw, and the catch below shows plain text.
                    ss.setSpan(new AbsoluteSizeSpan(px2dip(context, (int) tvPrice
                            .getTextSize()) - defaultSize, true), dPrice.lastIndexOf("."),
                            dPrice.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    tvPrice.setText(ss);
                }
            } else {
                tvPrice.setText("");
            }
        } catch (Exception ex) {
            // dPrice may already have been rewritten when the exception happened, so the view
            // shows whatever text it held at that point.
            tvPrice.setText(dPrice);
        }
    }

    /**
     * Same parsing as the five-argument formatTo2, but the styled text is returned. Empty or null
     * input returns an empty SpannableString, and a failure returns the text unstyled.
     */
    public static SpannableString getStyledText(Context context, String dPrice,
                                                TextView tvPrice, int defaultSize, boolean lastShort) {
        try {
            if (!TextUtils.isEmpty(dPrice)) {
                boolean isMinus = false;
                if (dPrice.startsWith("-")) {
                    dPrice = dPrice.substring(1);
                    isMinus = true;
                }
                String firstPrice = "";
                String endPrice = "";
                if (dPrice.contains("-")) {
                    String[] startEnds = dPrice.split("-");
                    firstPrice = startEnds[0].trim();
                    endPrice = startEnds[1].trim();
                    if (validate2zero(firstPrice, lastShort)) {
                        firstPrice = firstPrice.substring(0,
                                firstPrice.length() - 1);
                    }
                    if (validate2zero(endPrice, lastShort)) {
                        endPrice = endPrice.substring(0, endPrice.length() - 1);
                    }
                    if (!startOfNumber(firstPrice) && firstPrice.length() > 1) {
                        firstPrice = "¥" + firstPrice.substring(1);
                    }
                    if (!startOfNumber(endPrice) && endPrice.length() > 1) {
                        endPrice = "¥" + endPrice.substring(1);
                    }
                } else {
                    if (validate2zero(dPrice, lastShort)) {
                        firstPrice = dPrice.substring(0, dPrice.length() - 1);
                    } else {
                        firstPrice = dPrice;
                    }
                    if (!startOfNumber(firstPrice) && firstPrice.length() > 1) {
                        firstPrice = "¥" + firstPrice.substring(1);
                    }
                }

                if (TextUtils.isEmpty(endPrice)) {
                    dPrice = firstPrice;
                } else {
                    dPrice = firstPrice + "- " + endPrice;
                }

                if (isMinus) {
                    dPrice = "-" + dPrice;
                }

                // Both negative and single prices shrink from the first '.' to the end.
                if (dPrice.startsWith("-")) {
                    SpannableString ss = new SpannableString(dPrice);
                    ss.setSpan(new AbsoluteSizeSpan(px2dip(context, (int) tvPrice
                            .getTextSize()) - defaultSize, true), dPrice.indexOf("."),
                            dPrice.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    return ss;
                } else if (!dPrice.contains("-")) {
                    SpannableString ss = new SpannableString(dPrice);
                    ss.setSpan(new AbsoluteSizeSpan(px2dip(context, (int) tvPrice
                            .getTextSize()) - defaultSize, true), dPrice.indexOf("."),
                            dPrice.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    return ss;
                } else {
                    SpannableString ss = new SpannableString(dPrice);
                    ss.setSpan(new AbsoluteSizeSpan(px2dip(context, (int) tvPrice
                            .getTextSize()) - defaultSize, true), dPrice.indexOf("."),
                            dPrice.indexOf("-"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    ss.setSpan(new AbsoluteSizeSpan(px2dip(context, (int) tvPrice
                            .getTextSize()) - defaultSize, true), dPrice.lastIndexOf("."),
                            dPrice.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    return ss;
                }
            }
        } catch (Exception ex) {
            return new SpannableString(dPrice);
        }
        return new SpannableString("");
    }

    /**
     * A price with no '.' makes indexOf return -1 and setSpan throw; the callers catch this.
     */
    private static void setPriceSingle(Context context, String dPrice,
                                       TextView tvPrice, int defaultSize) {
        SpannableString ss = new SpannableString(dPrice);
        ss.setSpan(new AbsoluteSizeSpan(px2dip(context, (int) tvPrice
                .getTextSize()) - defaultSize, true), dPrice.indexOf("."),
                dPrice.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvPrice.setText(ss);
    }

    private static boolean validate2zero(String value, boolean lastShort) {
        // The rule needs more than three characters, a '.' after index 1, and a last
        // character of zero.
        return lastShort && value.length() > 3 && value.lastIndexOf(".") > 1
                && value.endsWith("0");
    }

    /**
     * The whole string must match, and it must start with an ASCII digit; an empty string returns
     * false.
     */
    public static boolean startOfNumber(String value) {
        Pattern pattern = Pattern.compile("^[0-9].*");
        Matcher matcher = pattern.matcher(value);
        if (matcher.matches()) {
            return true;
        } else {
            return false;
        }
    }

    public static String formatToNormal2(double input) {
        // Uses the same two-decimal pattern as format(String) but takes the double directly, so 3
        // gives "3.00".
        DecimalFormat df = new DecimalFormat("######0.00");
        return df.format(input);
    }

    /**
     * 格式化金额 格式化金额为int类型
     */
    public static String formatToInt(double sAmount) {
        // The cast truncates toward zero (12.9 gives 12, -12.9 gives -12), then grouping is added,
        // so 12345.6 gives "12,345".
        int iAmount = (int) sAmount;
        return NumberFormat.getNumberInstance(Locale.CHINESE).format(iAmount);
    }


    public static String formatToDouble(double sAmount) {
        // The number format keeps at most three fraction digits, so 1.23456 gives "1.235".
        return NumberFormat.getNumberInstance(Locale.CHINESE).format(sAmount);
    }

    /**
     * 获取格式化后的价格字符串
     *
     * @param sPrice       价格数字
     * @param isBold       是否加粗
     * @return SpannableStringBuilder
     */
    public static SpannableStringBuilder getPriceString(float sPrice, boolean isBold) {
        return getPriceString(sPrice, isBold, true);
    }

    public static SpannableStringBuilder getPriceString(float sPrice, boolean isBold, boolean isShowPrefix) {
        // Sizes default to 15 dp for the integer part and 10 dp for the decimals.
        return getPriceString(sPrice, 15, 10, isBold, isShowPrefix);
    }

    /**
     * 获取格式化后的价格字符串
     *
     * @param sPrice               价格数字
     * @param iSize                整数部分字体大小
     * @param dSize                小数部分字体大小
     * @param isBold               是否加粗
     * @param isShowPrefix         是否显示价格前缀
     * @return SpannableStringBuilder
     */
    public static SpannableStringBuilder getPriceString(float sPrice, int iSize,
                                                        int dSize, boolean isBold, boolean isShowPrefix) {
        // This prints thousands grouping, one rounded decimal and a minimum width of 3; 1234.56f
        // gives "1,234.6".
        String sPriceNum = String.format(java.util.Locale.CHINA, "%,3.1f", sPrice);
        int pos = sPriceNum.indexOf(".");
        SpannableStringBuilder sPriceSpannableStringBuilder = SpannableStringBuilder
                .valueOf(sPriceNum);
        AbsoluteSizeSpan sizeSpanSmall1 = new AbsoluteSizeSpan(iSize, true);
        AbsoluteSizeSpan sizeSpanSmall2 = new AbsoluteSizeSpan(dSize, true);
        // The integer span ends exactly at the '.', and the decimal span starts there and includes
        // it.
        sPriceSpannableStringBuilder.setSpan(sizeSpanSmall1, 0, pos,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sPriceSpannableStringBuilder.setSpan(sizeSpanSmall2, pos, sPriceNum.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (isBold) {
            // The bold span is inclusive at index 0, so the ¥ inserted later is bold too. The
            // exclusive size spans shift past the ¥ without covering it.
            sPriceSpannableStringBuilder.setSpan(new StyleSpan(
                            android.graphics.Typeface.BOLD), 0,
                    sPriceSpannableStringBuilder.length(),
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        }
        if (isShowPrefix)
            sPriceSpannableStringBuilder.insert(0, "¥");
        return sPriceSpannableStringBuilder;
    }

    /**
     * 获取格式化后的价格字符串
     *
     * @param selectedTuan 钱数
     * @return String
     */
    public static String getPriceForecast(List<Float> selectedTuan) {
        // The caller's list is sorted in place, and an empty list throws at get(0).
        Collections.sort(selectedTuan);// 排序、、、小->大
        float first = selectedTuan.get(0);
        String priceString = "";
        int size = selectedTuan.size();
        float last = selectedTuan.get(size - 1);

        // [3, 1, 3] sorts to [1, 3, 3] and gives the formatted "1 - 3". When all values are equal,
        // only one amount is shown.
        if (first == last) {
            priceString = setMoneyFormat(last);
        } else {
            priceString = setMoneyFormat(first) + " - " + setMoneyFormat(last);
        }
        return priceString;
    }

    public static Typeface getCouponTypeFace(Context mContext) {
        // The font is loaded from the assets on each call.
        return Typeface.createFromAsset(mContext.getAssets(),
                "fonts/" + "AVGARDM.TTF");
    }

    private static int px2dip(Context context, int pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive values to the nearest dp; for example, 50
        // px at density 3 gives 17.
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * 设置标准金额格式
     */
    public static String setMoneyFormat(float mony) {

        // Going through String.valueOf keeps the float's short decimal form, so 0.1f becomes 0.1
        // and not the wider binary value that direct widening would give.
        double dAmount = Double.parseDouble(String.valueOf(mony));
        return setMoneyFormat(dAmount);
    }

    /**
     * 设置标准金额格式
     */
    public static String setMoneyFormat(double mony) {
        // Uses Chinese-locale currency: a symbol, grouping and two decimals.
        return NumberFormat.getCurrencyInstance(Locale.CHINA).format(mony);
    }

    /**
     * 验证是否是整数
     *
     * @param value
     * @return 是integer返回true，否则返回false
     */
    public static boolean checkInteger(double value) {
        // 3.0 and -2.0 give true and 3.5 gives false. NaN and infinity give false because their
        // remainder is NaN.
        return value % 1 == 0;
    }

}
