package com.ixdeto.thebeast.utils;

/**
 * English month names.
 */
public class EngMonthHelper {

    private static final String[] MONTHS = {"January", "February", "March", "April", "May", "June",
            "July", "August", "September", "October", "November", "December"};

    /**
     * The English name of a month counted from 0 (Calendar.MONTH): 0 is "January".
     */
    public static String getEngMonthThroughInt(int month) {
        if (month < 0 || month >= MONTHS.length) {
            return "";
        }
        return MONTHS[month];
    }
}
