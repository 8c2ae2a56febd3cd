/*
 * Parses a date-time string in the fixed pattern into epoch milliseconds.
 */
package com.ralrolix.goodboy.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CalendarUtil
{
    /**
     * 时间字符串转换为毫秒时间戳
     * @param time 时间日期格式字符串，“yyyy-MM-dd HH:mm:ss”
     * @return 毫秒，解析失败返回-1
     */
    public static Long timeStrToMillis(String time) {
        // -1 is the failure result and is kept whenever parsing throws, including for null input,
        // so a real instant one millisecond before the epoch cannot be told apart from a failure.
        Long millis = (long) -1;
        try {
            // A new formatter is made on each call because SimpleDateFormat is not thread-safe; it
            // parses in the device's default time zone.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date = formatter.parse(time);
            millis = date.getTime();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return millis;
    }
}
