package com.zs.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 项目名称：com.zs.util<br/>
 * 类描述：时间工具类<br/>
 */
public class TimeUtils {

    /**
     * 功能：计算给定时间戳与当前时间的差值，并按区间取值（秒）
     * @param timeStamp
     * @return 区间秒数
     */
    public static int secondsSince(String timeStamp) {

        // 当前时间
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date curDate = new Date(System.currentTimeMillis());
        String curDate_str = formatter.format(curDate);
        try {
            // Round-tripping through the format drops milliseconds, matching the second precision
            // of the given stamp.
            curDate = formatter.parse(curDate_str);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // 给定时间
        Date severDate = null;
        try {
            String serverTimestamp = formatTimestamp(timeStamp);
            severDate = formatter.parse(serverTimestamp);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // 计算时间差,单位为秒
        int diffTime = (int) ((curDate.getTime() - severDate.getTime()) / 1000);
        if (diffTime < 60) {
            return 60;
        } else if (diffTime < 60 * 30) {
            return 60 * 30;// 半小时
        } else if (diffTime < 60 * 60) {
            return 60 * 60;// 1小时
        } else if (diffTime < 60 * 60 * 24) {
            return 60 * 60 * 24;// 一天
        } else if (diffTime < 60 * 60 * 24 * 15) {
            return 60 * 60 * 24 * 15;// 半个月
        } else if (diffTime < 60 * 60 * 24 * 30) {
            return 60 * 60 * 24 * 30;//一个月
        } else if (diffTime < 60 * 60 * 24 * 180) {
            return 60 * 60 * 24 * 180;//半年
        } else if (diffTime < 60 * 60 * 24 * 365) {
            return 60 * 60 * 24 * 365;// 一年
        } else if (diffTime >= 60 * 60 * 24 * 365) {
            return 60 * 60 * 24 * 365 * 2;//两年
        } else {
            return 1439692928;
        }

    }

    /**
     * 功能：take in a Unix time stamp in seconds (String form), format it as "yyyy-MM-dd HH:mm:ss"
     * @param timeStamp
     * @return formatted date string
     */
    public static String formatTimestamp(String timeStamp) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        // Expects Unix seconds as decimal text. The value must fit in an int for parseInt.
        long longdate = Long.valueOf(timeStamp).longValue();
        longdate = Integer.parseInt(timeStamp);
        Date date = new Date(longdate * 1000);

        return sdf.format(date);
    }

    /** returns the current Unix time stamp in seconds, zero-padded to 10 digits */
    public static String currentTimestamp() {
        // Padded to 10 digits. For example, 5 becomes "0000000005".
        return String.format("%010d", new Date().getTime() / 1000);
    }

    /** 当前时间的毫秒数对 period 取余 */
    public static int cycleMillis(int period) {
        return (int) (System.currentTimeMillis() % period);
    }
}
