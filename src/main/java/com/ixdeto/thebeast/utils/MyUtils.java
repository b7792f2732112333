/*
 * Static helpers that parse strings into numbers and dates, format and filter text, pick extremes
 * from float lists, and resize the tabs of a TabLayout. Most string helpers catch their own
 * failures, print the stack trace and return a fallback such as 0 or an empty string. The two tab
 * methods post their work to the layout's queue and reach each tab's text view through reflection
 * before fixing its width. No state is shared, so the methods can be called in any order.
 */
package com.ixdeto.thebeast.utils;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;

import java.lang.reflect.Field;
import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class MyUtils {

    //String转换为float类型，长度大于零，转换失败兜底输出0
    public static float StringToFloat(String str){
        // An empty string skips parsing and yields 0, while a null string throws here before any
        // catch is reached.
        if (str.length() > 0){
            try {
                // Parsing goes through double and is then narrowed, so the result keeps only float
                // precision.
                return (float) Double.parseDouble(str);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return 0;
    }

    //参数类型：时间戳字符串，转换结果：年-月-日 时:分:秒（GMT+8）
    public static String StringTimeStampToDateString(String stampTime){
        Timestamp ts;
        String tsStr = "";
        try {
            // The string must be whole milliseconds since the epoch; a decimal or non-numeric
            // value throws NumberFormatException and the empty string is returned.
            ts = new Timestamp(Long.parseLong(stampTime));//转换成功
            //date类型转字符串
            Date dt = new Date(ts.getTime());
            // 简单的转换格式
            SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // A fixed zone makes the result independent of the device, so an input of "0" formats
            // as "1970-01-01 08:00:00".
            sf.setTimeZone(TimeZone.getTimeZone("GMT+8"));
            tsStr = sf.format(dt);
        }catch (Exception e){
            e.printStackTrace();
            return tsStr;
        }
        return tsStr;
    }

    //参数类型：yyyy-MM-dd HH:mm:ss格式的时间字符串，转换结果：年-月-日
    public static String StringTimeToDateString(String stampTime){
        Date date = new Date();
        String dateString = "";

        Timestamp ts;
        try {
            // Timestamp.valueOf requires the full date-and-time form and throws
            // IllegalArgumentException otherwise, which leads to the empty result; the time of day
            // is then dropped.
            ts = Timestamp.valueOf(stampTime);    //转换
            // No zone is set, so formatting uses the same default zone in which valueOf read the
            // fields, and the printed day matches the input.
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
            dateString = df.format(ts);
        }catch (Exception e){
            e.printStackTrace();
            return dateString;
        }

        return dateString;
    }

    //在前四个字符后插入一个空格
    public static String addSpaceForEachFourChar(String inputString){
        String outputString = "";
        try {
            // The first argument is a regex: the first four characters (not line terminators) are
            // matched and written back with a space, so "12345678" becomes "1234 5678". Only that
            // one space is added, shorter strings come back unchanged, and null input returns the
            // empty string.
            outputString = inputString.replaceFirst("....", "$0 ");
        }catch (Exception e){
            e.printStackTrace();
            return outputString;
        }
        return outputString;
    }


    //重置视图
    public static void setTabWidth(final TabLayout tabLayout, final int margin){
        // Posting defers the work until the messages already queued have run, so the tab views
        // have usually been laid out before their widths are read.
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                try {
                    //动态设置tab的margin，tab容器为tabLayout的第一个子视图
                    LinearLayout ll_tab = (LinearLayout) tabLayout.getChildAt(0);
                    for (int i = 0; i < ll_tab.getChildCount(); i++) {
                        View child = ll_tab.getChildAt(i);
                        // getDeclaredField searches only the tab view's own class; if the field is
                        // missing, the exception ends the loop and later tabs keep their old size.
                        Field textViewF = child.getClass().getDeclaredField("mTextView");
                        textViewF.setAccessible(true);
                        TextView textview = (TextView) textViewF.get(child);
                        child.setPadding(0,0,0,0);
                        //获取文中字符的宽度 TextView
                        int width = 0;
                        width = textview.getWidth();
                        // A text view that has not been laid out reports 0, and measure(0, 0)
                        // passes UNSPECIFIED specs so it reports its natural text width.
                        if (width == 0) {
                            textview.measure(0, 0);
                            width = textview.getMeasuredWidth();
                        }
                        //设置tab左右间距
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) child.getLayoutParams();
                        // The width equals the text width, and with margins on both sides two
                        // neighbouring tabs sit 2 × margin apart.
                        params.width = width;
                        params.leftMargin = margin;
                        params.rightMargin = margin;
                        child.setLayoutParams(params);
                        //重新布局
                        child.invalidate();
                    }
                } catch (NoSuchFieldException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Works like setTabWidth but keeps 10 px of side padding inside each tab's width.
     */
    public static void setTabWidthCustom(final TabLayout tabLayout, final int margin){
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                try {
                    //动态设置tab的margin，tab容器为tabLayout的第一个子视图
                    LinearLayout ll_tab = (LinearLayout) tabLayout.getChildAt(0);
                    for (int i = 0; i < ll_tab.getChildCount(); i++) {
                        View child = ll_tab.getChildAt(i);
                        Field textViewF = child.getClass().getDeclaredField("mTextView");
                        textViewF.setAccessible(true);
                        TextView textview = (TextView) textViewF.get(child);
                        child.setPadding(10,0,10,0);
                        //获取文中字符的宽度 TextView
                        int width = 0;
                        width = textview.getWidth();
                        if (width == 0) {
                            textview.measure(0, 0);
                            // The extra 100 px for the first tab is added only when the width had
                            // to be measured; for example, a measured 80 becomes 180 for tab 0 and
                            // stays 80 for the others.
                            width = i == 0 ? textview.getMeasuredWidth() + 100 : textview.getMeasuredWidth();
                        }
                        //设置tab左右间距
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) child.getLayoutParams();
                        // Padding is added back so the text keeps its full width: a text width of
                        // 80 with 10 + 10 padding gives 100.
                        params.width = width + child.getPaddingLeft() + child.getPaddingRight();
                        params.leftMargin = margin;
                        params.rightMargin = margin;
                        child.setLayoutParams(params);
                        //重新布局
                        child.invalidate();
                    }
                } catch (NoSuchFieldException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public static String floatToOneDigitString(float value){
        DecimalFormat decimalFormat=new DecimalFormat(".0");//保留1位小数,不足以0补足
        // floor rounds toward negative infinity, so 2.37 gives "2.3" and -2.31 gives "-2.4". The
        // ".0" pattern prints no integer digit when the integer part is zero.
        String p=decimalFormat.format(Math.floor(value * 10)/10);//format 返回的是字符串
        // ".5" becomes "0.5", and "-.5" becomes "-0.5".
        if(p.startsWith(".")) p = "0"+p;
        else if(p.startsWith("-.")) p = "-0"+p.substring(1);
        return p;
    }

    public static Float findMaxFloat(ArrayList<Float> floats){
        // An empty list returns 0. Otherwise the search starts from the first element. A null
        // element throws when unboxed.
        Float temporary = floats.isEmpty() ? 0F : floats.get(0);
        for (Float i:floats){
            if (i > temporary){
                temporary = i;
            }
        }
        return temporary;
    }

    public static Float findMinFloat(ArrayList<Float> floats){
        // An empty list returns 0. A null element throws when it is unboxed in the comparison.
        Float temporary = 0F;
        if (floats.size() > 0){
            temporary = floats.get(0);
            for (Float i:floats){
                if (temporary > i){
                    temporary = i;
                }
            }
        }
        return temporary;
    }

    /**
     * 过滤特殊字符
     */
    public static String filterSpecialChars(String src) throws PatternSyntaxException {
        // Every run of disallowed characters is removed, wherever it stands. For example,
        // "abc#!" gives "abc", and "a#b" gives "ab".
        String regEx = "[^-_·. a-z0-9A-Z\\u4e00-\\u9fa5.\\n\\r\\s]+";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(src);
        return m.replaceAll("");
    }

    public static String filter(String input){
        // Blank input is returned as it was, without matching; null input throws.
        if(input.trim().isEmpty()){
            return input;
        }

        // Each character in either of the two surrogate-pair ranges, or in the single-unit range,
        // is removed on its own.
        String regex = "[\uD83D\uDC00-\uD83D\uDFFF]|[\uD83C\uDC00-\uD83C\uDFFF]|[\u2600-\u27ff]";

        Pattern pattern = Pattern.compile(regex);

        Matcher m = pattern.matcher(input);
        return m.replaceAll("");
    }

    public static int BooleanToInt(Boolean b){
        // A null Boolean throws NullPointerException when unboxed.
        return (b) ? 1 : 0 ;
    }
}
