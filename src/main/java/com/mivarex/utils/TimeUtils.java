package com.mivarex.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/** Date and time texts shown by the screens. */
public class TimeUtils {

    /** Day of the week with Monday = 1 … Sunday = 7. */
    public static int stringData() {
        // Calendar counts SUNDAY = 1 … SATURDAY = 7. Subtracting 1 gives Monday = 1 and Sunday =
        // 0, and 0 is then mapped to 7.
        int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
        return day == 0 ? 7 : day;
    }

    /** The current time as "yyyy-MM-dd HH:mm". */
    public static String getTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
    }

    /** "yyyy-MM-dd HH:mm" of a time in milliseconds. */
    public static String parseTime(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(time));
    }

    public static long stringToLong(String strTime, String formatType) throws ParseException {
        // Text that does not match formatType throws ParseException; the device's default time
        // zone is used.
        Date date = new SimpleDateFormat(formatType).parse(strTime);
        return date == null ? 0 : date.getTime();
    }

    /** 刚刚 / N分钟前 / N小时前, or MM-dd for older times. */
    public static String showTimeRules(long originTime) {
        long x = System.currentTimeMillis() - originTime;
        // Anything under 5 minutes old, including a time in the future, is "刚刚". Counts are
        // truncated, so 90 minutes ago shows 1小时前, and minute counts start at 5.
        if (x < 5 * 60 * 1000) {
            return "刚刚";
        } else if (x < 60 * 60 * 1000) {
            return (int) (x / (60 * 1000)) + "分钟前";
        } else if (x < 24 * 60 * 60 * 1000) {
            return (int) (x / (60 * 60 * 1000)) + "小时前";
        }
        return new SimpleDateFormat("MM-dd").format(originTime);
    }
}
