/*
 * Holds duration constants and static SimpleDateFormat instances that turn epoch milliseconds into
 * strings and back in several fixed patterns. The parsers catch their exceptions, print the stack
 * trace and return null. getLongFromStringDate picks a parser from the shape of the text, and
 * getTimeFromMilsec breaks a duration into months, days, hours and minutes.
 */
package com.mitario.baseapp.util;

import android.text.TextUtils;

import com.mitario.baseapp.drawer.MainApplication;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class TimeUtil {

    /**
     * The units differ: DAY_MIN is in minutes, HOUR_SEC in seconds, and the constants ending in
     * _MS in milliseconds.
     */
    public static final long DAY_MIN = 1440;
    public static final long HOUR_SEC = 3600; //1 hour
    public static final long THREE_MIN_MS = 3 * 60 * 1000; //3 min
    public static final long HALF_MIN_MS = 30 * 1000; // 30 sec
    public static final long ONE_MIN_MS = 60 * 1000; // 1 min
    public static final long HOUR_MS = HOUR_SEC * 1000;
    public static final long TEN_HOURS_MS = 10 * HOUR_MS;
    public static final long DAY_MS = DAY_MIN * 60 * 1000;
    public static final long WEEK_MS = 7 * DAY_MS;
    public static final long MONTH_MS = 30 * DAY_MS;
    public static final long YEAR_MS = 365 * DAY_MS;
    /**
     * Debug builds shorten these intervals: the half-day becomes one hour and the thirty-minute
     * interval becomes five minutes.
     */
    public static final long HALF_DAY_MS = MainApplication.isDebug() ? HOUR_MS : DAY_MS / 2;
    public static final long THIRTY_MIN_MS = MainApplication.isDebug() ? 5 * ONE_MIN_MS : 30 * ONE_MIN_MS;
    /**
     * These fields are created when the class loads, and this one reads the application context at
     * that moment. Formats given no locale use the default locale and time zone.
     */
    private static SimpleDateFormat dayOfWeek = new SimpleDateFormat("EE", MainApplication.getAppContext().getResources().getConfiguration().locale);
    private static SimpleDateFormat dateTimeJackPot = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    private static SimpleDateFormat dateTimeWithZone = new SimpleDateFormat("yyyy-MM-dd HH:mm zzz", Locale.US);
    private static SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH);
    private static SimpleDateFormat dateFormatDashes = new SimpleDateFormat("yyyy-MM-dd");
    private static SimpleDateFormat dateYear = new SimpleDateFormat("yyyy");
    private static SimpleDateFormat dateFormatSlashes = new SimpleDateFormat("MM/dd/yyyy");
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy MMM dd");
    private static SimpleDateFormat dateFormatServer = new SimpleDateFormat("dd-MM-yyyy");
    private static SimpleDateFormat dateAndTimeFormat = new SimpleDateFormat("yyyy MMM dd - HH:mm");
    private static SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");

    public static Long getDateLongFromString(String date_tmp) {
        return getDateLongFromString(date_tmp, null);
    }

    public static Long getDateLongFromStringDots(String date_tmp) {
        return getDateLongFromStringDots(date_tmp, TimeZone.getDefault().toString());
    }


    /**
     * Parses the yyyy-MM-dd'T'HH:mm:ss pattern in the default time zone. A null or malformed input
     * ends in the catch and returns null.
     */
    public static Long getDateLongFromString(String date_tmp, String timeZone) {
        try {
            date_tmp = date_tmp != null && date_tmp.contains("EDT") ? date_tmp.replace("EDT", "EST") : date_tmp;
            date_tmp = dateTimeFormat.parse(date_tmp).getTime() + "";
            return Long.parseLong(date_tmp);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    public static Long getDateTimeFromStringZone(String date_tmp) {
        try {
            // Swaps "EST" for a fixed GMT-04:00 offset so the zone pattern can parse it. If
            // parsing fails, it falls back to the first 16 characters, yyyy-MM-dd HH:mm, read in
            // the default zone.
            return dateTimeWithZone.parse(date_tmp.replace("EST", "GMT-04:00")).getTime();
        } catch (Exception ex) {
            ex.printStackTrace();
            // The fallback needs a non-null input of at least 16 characters; otherwise substring
            // throws out of this method.
            return getDateTimeFromStringNoZone(date_tmp.substring(0, 16));//Removing the last part containing +00:00
        }
    }

    public static Long getDateTimeFromStringNoZone(String date_tmp) {
        try {
            return dateTimeJackPot.parse(date_tmp).getTime();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Reads the dd-MM-yyyy pattern.
     */
    public static Long getDateLongFromStringDots(String date_tmp, String timeZone) {
        try {
            date_tmp = dateFormatServer.parse(date_tmp).getTime() + "";
            return Long.parseLong(date_tmp);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    public static String getYear(Long date_tmp) {
        if (date_tmp == null) {
            return null;
        }
        try {
            Date date = new Date(date_tmp);
            return dateYear.format(date);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    public static String getDateAsStringDashes(Long date_tmp) {
        if (date_tmp == null) {
            return null;
        }
        try {
            Date date = new Date(date_tmp);
            return dateFormatDashes.format(date);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    public static String getDayOfTheWeek(Long date_tmp, int dayCountChar) {
        return getDayOfTheWeek(date_tmp, Locale.getDefault(), dayCountChar);
    }

    public static String getDayOfTheWeek(Long date_tmp, Locale locale, int dayCountChar) {
        if (date_tmp == null) {
            return null;
        }
        try {
            Date date = new Date(date_tmp);
            String dayName = new SimpleDateFormat("EE", locale).format(date);
            // Capitalises the first letter and then cuts the name to dayCountChar characters, so
            // "mon" with a count of 2 gives "Mo".
            dayName = dayName.substring(0, Math.min(1, dayName.length())).toUpperCase() + dayName.substring(Math.min(1, dayName.length()));
            dayName = dayName.substring(0, Math.min(dayCountChar, dayName.length()));
            return dayName;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    public static Long getDateAsLongDashes(String date) {
        if (date == null) {
            return null;
        }
        try {
            return dateFormatDashes.parse(date).getTime();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    public static Long getDateAsLongSlashes(String date) {
        if (date == null) {
            return null;
        }
        try {
            return dateFormatSlashes.parse(date).getTime();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    public static String getDateAsString(Long date_tmp) {
        if (date_tmp == null) {
            return null;
        }
        try {
            Date date = new Date(date_tmp);
            return dateFormat.format(date);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    public static String getDateTimeSrvAsString(Long date_tmp) {
        if (date_tmp == null) {
            return null;
        }
        try {
            Date date = new Date(date_tmp);
            return dateTimeFormat.format(date);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    public static String getDateTimeSrvAsStringZone(Long date_tmp) {
        if (date_tmp == null) {
            return null;
        }
        try {
            Date date = new Date(date_tmp);
            return dateTimeWithZone.format(date);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    public static String getDateTimeZoneAsString(Long date_tmp) {
        // Unlike its sibling methods, this one returns an empty string instead of null for null or
        // negative input.
        if (date_tmp == null || date_tmp < 0) {
            return "";
        }
        try {
            Date date = new Date(date_tmp);
            return dateTimeJackPot.format(date);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return "";
    }

    public static String getDateTimeAsString(Long date_tmp) {
        if (date_tmp == null) {
            return null;
        }
        try {
            Date date = new Date(date_tmp);
            return dateAndTimeFormat.format(date);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    public static String getTimeAsString(Long date_tmp) {
        if (date_tmp == null) {
            return null;
        }
        try {
            Date date = new Date(date_tmp);
            return timeFormat.format(date);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Chooses the parser by shape. A dash before index 3, or no dash at all, means dd-MM-yyyy;
     * text shorter than 12 characters means yyyy-MM-dd; a space means the zoned or HH:mm form; and
     * anything else goes to the 'T' form.
     */
    public static Long getLongFromStringDate(String crtTxt) {
        if (!TextUtils.isEmpty(crtTxt)) {
            if (crtTxt.indexOf("-") < 3) {
                return TimeUtil.getDateLongFromStringDots(crtTxt);
            } else if (crtTxt.length() < 12) {//yyyy-MM-dd
                return TimeUtil.getDateAsLongDashes(crtTxt);
            } else if (crtTxt.contains(" ")) {//yyyy-MM-dd HH:mm
                return TimeUtil.getDateTimeFromStringZone(crtTxt);
            } else if (crtTxt.contains("+")) {
                return TimeUtil.getDateTimeFromStringZone(crtTxt);//yyyy-MM-dd HH:mm:ss +00:00
            } else {//yyyy-MM-dd'T'HH:mm:ss
                return TimeUtil.getDateLongFromString(crtTxt);
            }
        }
        // Null or empty text returns 0 rather than null, but the parsers above can still return
        // null.
        return 0L;
    }

    /**
     * Builds a compact duration: L for 30-day months, z for days, h for hours and m for minutes,
     * with leftover seconds dropped. A null input uses the current epoch time.
     */
    public static String getTimeFromMilsec(Long milsec) {
        milsec = milsec == null ? System.currentTimeMillis() : milsec.longValue();
        // The 30L keeps this product in long arithmetic, since 2,592,000,000 does not fit in an
        // int.
        final long MONTH = 30L * 24 * 60 * 60 * 1000;
        final long DAY = 24 * 60 * 60 * 1000;
        final long HOUR = 60 * 60 * 1000;
        String time = "";
        if (milsec > MONTH) {
            long time_part = milsec / MONTH;
            time += time_part + "L";
            milsec = milsec - time_part * MONTH;
        }
        // The comparisons are strict, so exactly one day prints as "24h0m", while 90,061,000 ms
        // prints as "1z1h1m".
        if (milsec > DAY) {
            long time_part = milsec / DAY;
            time += time_part + "z";
            milsec = milsec - time_part * DAY;
        }
        if (milsec > HOUR) {
            long time_part = milsec / HOUR;
            time += time_part + "h";
            milsec = milsec - time_part * HOUR;
        }
        time += milsec / (60 * 1000) + "m";
        return time;
    }
}
