/*
 * Converts between Date, epoch milliseconds and pattern-formatted strings with SimpleDateFormat,
 * building each conversion from the smaller ones, and derives EPG slot times, durations and past
 * dates from them.
 */
package com.solvetia.ai.iplay.util;

import com.solvetia.ai.iplay.model.EpgItem;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeUtil {

    public static String date2String(Date date, String pattern) {
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        return sdf.format(date);
    }

    /**
     * Returns null when the text does not match the pattern; the parse error is only printed.
     */
    public static Date string2Date(String time, String pattern) {
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        Date date = null;
        try {
            date = sdf.parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    public static Date longToDate(long milis) {
        return new Date(milis);
    }

    public static long date2Long(Date date) {
        return date.getTime();
    }

    public static long string2Long(String time, String pattern) {
        Date date = string2Date(time, pattern);
        return date2Long(date);
    }

    public static String long2String(long millis, String pattern) {
        Date date = longToDate(millis);
        return date2String(date, pattern);
    }

    /**
     * Splits a "start -- end" string and cuts each trimmed side at its last colon, so "20:00:00 --
     * 21:30:00" gives ["20:00", "21:30"]; any other split length is returned as split, uncut.
     */
    public static String[] formatEpgTime(EpgItem epgItem) {
        String time = epgItem.getTime();
        String[] timeArray = time.split("--");
        if (timeArray.length == 2) {
            timeArray[0] = timeArray[0].trim().substring(0, timeArray[0].trim().lastIndexOf(":"));
            timeArray[1] = timeArray[1].trim().substring(0, timeArray[1].trim().lastIndexOf(":"));
        }
        return timeArray;
    }

    /**
     * Gives end minus start in milliseconds, e.g. "10:00" to "11:30" with pattern "HH:mm" gives
     * 5400000; the logged values appear only when Logger debug is on.
     */
    public static long getTotalTime(String startTime, String endTime, String pattern) {
        long starTime = string2Long(startTime, pattern);
        long stopTime = string2Long(endTime, pattern);
        Logger.getInstance().i("getTotalTime starTime =" + starTime + ",endTime =" + stopTime);
        long totalTime = stopTime - starTime;
        return totalTime;
    }//endTime格式应与pattern一致
    /**
     * @param past 往前推的天数
     * @param isUnFormat 1表示只返回日期中的天("dd")，其他值返回"yyyyMMdd"
     */
    public static String getPastDate(int past,int isUnFormat) {
        Calendar c = Calendar.getInstance();
        // Calendar is lenient by default, so a day of year at or below zero rolls back into the
        // previous year, e.g. day 2 minus 3 lands on December 30.
        c.set(Calendar.DAY_OF_YEAR, c.get(Calendar.DAY_OF_YEAR) - past);
        Date today = c.getTime();
        SimpleDateFormat format = null;
        if(isUnFormat==1){
            format = new SimpleDateFormat("dd");
        }else{
            format = new SimpleDateFormat("yyyyMMdd");
        }
        String result = format.format(today);
        return result;
    }
}
