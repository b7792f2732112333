/*
 * Checks mainland Chinese ID numbers through one shared instance. isValidatedAllIdcard normalises
 * the input and picks the 18- or 15-digit rule by length, and both rules share the province set
 * and the birth-date check.
 */
package com.ixdeto.thebeast.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * 中国大陆居民身份证号校验: 18 digits (the last may be X) with province, birth date and check
 * digit, or the old 15 digits with province and birth date.
 */
public class IDCardCheckUtils {

    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final char[] CHECK_CODES = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};
    private static final Set<String> PROVINCES = new HashSet<>(Arrays.asList(
            "11", "12", "13", "14", "15", "21", "22", "23", "31", "32", "33", "34", "35", "36", "37",
            "41", "42", "43", "44", "45", "46", "50", "51", "52", "53", "54", "61", "62", "63", "64",
            "65", "71", "81", "82", "91"));

    private static IDCardCheckUtils sInstance;

    private IDCardCheckUtils() {
    }

    public static synchronized IDCardCheckUtils getInstance() {
        if (sInstance == null) {
            sInstance = new IDCardCheckUtils();
        }
        return sInstance;
    }

    /**
     * Whether idCard is a valid 18- or 15-digit number.
     */
    public boolean isValidatedAllIdcard(String idCard) {
        if (idCard == null) {
            return false;
        }
        // Trimming and upper-casing let a lower-case check letter x pass; any length other than 18
        // or 15 is rejected.
        String id = idCard.trim().toUpperCase(Locale.ROOT);
        if (id.length() == 18) {
            return isValidate18Idcard(id);
        } else if (id.length() == 15) {
            return isValidate15Idcard(id);
        }
        return false;
    }

    private boolean isValidate18Idcard(String id) {
        // Requiring digits in the first 17 places also keeps letters out of the weighted sum
        // below.
        if (!id.substring(0, 17).matches("\\d{17}") || !id.substring(17).matches("[0-9X]")) {
            return false;
        }
        if (!PROVINCES.contains(id.substring(0, 2))) {
            return false;
        }
        // Characters 6 to 13 hold the birth date as yyyyMMdd.
        if (!isValidDate(id.substring(6, 14))) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * WEIGHTS[i];
        }
        // The sum modulo 11 lies between 0 and 10 and picks one of the 11 check codes; for
        // example, a remainder of 0 asks for '1' and a remainder of 2 asks for 'X'.
        return CHECK_CODES[sum % 11] == id.charAt(17);
    }

    private boolean isValidate15Idcard(String id) {
        if (!id.matches("\\d{15}")) {
            return false;
        }
        if (!PROVINCES.contains(id.substring(0, 2))) {
            return false;
        }
        // The old number stores the birth date as yyMMdd at characters 6 to 11, and the year is
        // read as 19yy.
        return isValidDate("19" + id.substring(6, 12));
    }

    /**
     * A real calendar day ("yyyyMMdd") from 1900 up to today.
     */
    private boolean isValidDate(String yyyyMMdd) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
        // Strict parsing rejects days such as 0230 instead of rolling them over into March.
        format.setLenient(false);
        try {
            Date date = format.parse(yyyyMMdd);
            // Birth dates after the current moment fail, and the year text must be 1900 or later.
            return date != null && !date.after(new Date())
                    && Integer.parseInt(yyyyMMdd.substring(0, 4)) >= 1900;
        } catch (ParseException e) {
            return false;
        }
    }
}
