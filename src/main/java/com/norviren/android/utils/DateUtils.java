package com.norviren.android.utils;

import java.util.Calendar;
import java.util.Date;

public final class DateUtils {

    private static final String nullDateMessage;

    // Decodes the XOR-packed message text.
    static {
        char[] chars = "".toCharArray();
        int length = chars.length;
        int pos = 0;
        if (length > pos) {
            do {
                int keyPos = pos;
                char[] target = chars;
                while (true) {
                    char ch = target[pos];
                    int key;
                    switch (keyPos % 7) {
                        case 0:
                            key = 74;
                            break;
                        case 1:
                            key = 102;
                            break;
                        case 2:
                            key = 5;
                            break;
                        case 3:
                            key = 76;
                            break;
                        case 4:
                            key = 98;
                            break;
                        case 5:
                            key = 112;
                            break;
                        default:
                            key = 127;
                            break;
                    }
                    target[pos] = (char) (key ^ ch);
                    pos = keyPos + 1;
                    if (length != 0) {
                        break;
                    }
                    target = chars;
                    keyPos = pos;
                    pos = length;
                }
            } while (length > pos);
        }
        nullDateMessage = new String(chars).intern();
    }

    /**
     * Adds a number of years to a date returning a new object.
     * The original date object is unchanged.
     *
     * @param date    the date, not null
     * @param amount  the amount to add, may be negative
     * @return the new date object with the amount added
     */
    public static Date addYears(Date date, int amount) {
        return addField(date, Calendar.YEAR, amount);
    }

    /**
     * Adds a number of months to a date returning a new object.
     * The original date object is unchanged.
     *
     * @param date    the date, not null
     * @param amount  the amount to add, may be negative
     * @return the new date object with the amount added
     */
    public static Date addMonths(Date date, int amount) {
        return addField(date, Calendar.MONTH, amount);
    }

    /**
     * Adds a number of weeks to a date returning a new object.
     * The original date object is unchanged.
     *
     * @param date    the date, not null
     * @param amount  the amount to add, may be negative
     * @return the new date object with the amount added
     */
    public static Date addWeeks(Date date, int amount) {
        return addField(date, Calendar.WEEK_OF_YEAR, amount);
    }

    /**
     * Adds a number of days to a date returning a new object.
     * The original date object is unchanged.
     *
     * @param date    the date, not null
     * @param amount  the amount to add, may be negative
     * @return the new date object with the amount added
     */
    public static Date addDays(Date date, int amount) {
        return addField(date, Calendar.DAY_OF_MONTH, amount);
    }

    /**
     * Adds a number of hours to a date returning a new object.
     * The original date object is unchanged.
     *
     * @param date    the date, not null
     * @param amount  the amount to add, may be negative
     * @return the new date object with the amount added
     */
    public static Date addHours(Date date, int amount) {
        return addField(date, Calendar.HOUR_OF_DAY, amount);
    }

    /**
     * Adds a number of minutes to a date returning a new object.
     * The original date object is unchanged.
     *
     * @param date    the date, not null
     * @param amount  the amount to add, may be negative
     * @return the new date object with the amount added
     */
    public static Date addMinutes(Date date, int amount) {
        return addField(date, Calendar.MINUTE, amount);
    }

    /**
     * Adds a number of seconds to a date returning a new object.
     * The original date object is unchanged.
     *
     * @param date    the date, not null
     * @param amount  the amount to add, may be negative
     * @return the new date object with the amount added
     */
    public static Date addSeconds(Date date, int amount) {
        return addField(date, Calendar.SECOND, amount);
    }

    /**
     * Adds a number of milliseconds to a date returning a new object.
     * The original date object is unchanged.
     *
     * @param date    the date, not null
     * @param amount  the amount to add, may be negative
     * @return the new date object with the amount added
     */
    public static Date addMilliseconds(Date date, int amount) {
        return addField(date, Calendar.MILLISECOND, amount);
    }

    private static Date addField(Date date, int calendarField, int amount) {
        try {
            if (date == null) {
                throw new IllegalArgumentException(nullDateMessage);
            }
        } catch (IllegalArgumentException e) {
            throw e;
        }

        final Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.add(calendarField, amount);
        return c.getTime();
    }
}
