/*
 * Date and time helpers that read the device clock in the default time zone. They produce
 * "yyyy-MM-dd HH:mm:ss" text, a yyyyMMdd stamp, single calendar fields, and minute differences
 * between two such strings.
 */
package net.evnotec.countdown.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeUtils {
    public static String getCurrentDateTime() {
        //获取当时当日日期
        SimpleDateFormat sdf;
        sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date(System.currentTimeMillis());
        return sdf.format(date);
    }

    public static String getDateStamp() {
        StringBuilder stringBuilder = new StringBuilder();//只需记录当前日期
        int day, month;
        String dayStr, monthStr;
        month = getMonth();
        day = getDay();
        monthStr = "" + month;
        dayStr = "" + day;
        // Zero-padding keeps the stamp eight digits long; month 3 and day 7 are appended as "03"
        // and "07".
        if (month < 10) {
            monthStr = "0" + monthStr;
        }
        if (day < 10) {
            dayStr = "0" + dayStr;
        }
        stringBuilder.append(getYear()).append(monthStr).append(dayStr);
        return stringBuilder.toString();
    }

    public static int getYear() {
        return Calendar.getInstance().get(Calendar.YEAR);
    }

    public static int getMonth() {
        // Calendar.MONTH counts from 0, so 1 is added to give 1 to 12.
        return Calendar.getInstance().get(Calendar.MONTH) + 1;
    }

    public static int getDay() {
        return Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
    }

    //获取当前时间
    public static String getFormattedNow() {
        Calendar mCalendar = Calendar.getInstance();
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(mCalendar.getTime());
    }

    //计算两个时间相差的分钟数，解析失败返回0
    public static long getMinutesBetween(String date1, String date2) {
        long min = 0;
        long days, hours, minutes;
        try {
            DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date d1, d2;
            d1 = format.parse(date1);
            d2 = format.parse(date2);
            // This is date1 minus date2, so the result is negative when date1 is the earlier one.
            long diff = d1.getTime() - d2.getTime();
            days = diff / (1000 * 60 * 60 * 24);
            hours = (diff - days * (1000 * 60 * 60 * 24)) / (1000 * 60 * 60);
            minutes = (diff - days * (1000 * 60 * 60 * 24) - hours * (1000 * 60 * 60)) / (1000 * 60);
            // Recombining the parts equals diff divided by 60000, truncated toward zero. 10:00:00
            // minus 08:30:30 on one day is 5,370,000 ms, giving 1 hour and 29 minutes, 89 in all.
            min = days * 24 * 60 + hours * 60 + minutes;
        } catch (Exception e) {
        }
        return min;
    }

}
