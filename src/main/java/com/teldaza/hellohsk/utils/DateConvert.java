/*
 * Converts between date strings and Date objects and formats parts of a date for display. Most
 * string methods parse their input with stringToDate using the instance pattern yyyy-MM-dd HH:mm,
 * read fields from a default Calendar, and build zero-padded or Chinese-labelled text. A failed
 * parse becomes a null Date, and callers with a catch block turn it into an empty string or 0.
 * insertTime keeps one static timestamp, shared by every instance, to decide when a time marker is
 * due. The week, month and interval helpers compare the parsed date with the current system time.
 */
package com.teldaza.hellohsk.utils;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.teldaza.hellohsk.R;
import com.teldaza.hellohsk.activity.frame.MyApplication;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateConvert {

    /**
     * Pattern used by stringToDate for every string-parsing method below; input with trailing
     * seconds still parses, because SimpleDateFormat.parse(String) stops once the pattern is
     * matched.
     */
    private String format = "yyyy-MM-dd HH:mm";
    /**
     * Time of the last accepted marker; it is static, so all instances share one eight-minute
     * window, and it stays null until the first insertTime call.
     */
    public static Date oldDate = null;
    /**
     * Pattern for getDetailByDate, read once when the class loads, so the application instance
     * must already exist at that point.
     */
    private static String YEAR_FORMAT = MyApplication.getInstance().getString(R.string.year_format);

    /**
     * 是否显示添加时间
     *
     * @return
     */
    public boolean insertTime() {
        // Returns true on the first call, then only once at least 8 whole minutes have passed
        // since the last true result; each true result restarts the window from now. Example: a
        // marker at minute 0, a call at minute 5 gives false, and a call at minute 9 gives true
        // and restarts the window.
        boolean isInsert = true;

        if (oldDate == null) {
            oldDate = new Date();
        } else if (intervalMinutes(oldDate) >= 8) {// 时间间隔达到8分钟
            oldDate = new Date();
        } else {
            isInsert = false;
        }

        return isInsert;
    }

    /**
     * @param oldDate 之前的时间
     * @return 与现在时间间隔的分钟数
     */
    public int intervalMinutes(Date oldDate) {
        long end = oldDate.getTime();
        long current = new Date().getTime();

        // The millisecond gap is truncated to whole minutes, so 479,999 ms gives 7; a Date in the
        // future gives a negative count.
        return (int) ((current - end) / (60 * 1000));
    }

    /**
     * @param s 要转换的时间
     * @return 与现在时间间隔的天数
     */
    public int intervalDays(String s) {
        // Any failure, including a parse that yields a null Date and then fails in setTime, lands
        // in the catch and the method returns 0.
        try {
            // 传入的时间
            Date eDate = this.stringToDate(s.trim());
            Calendar endDate = Calendar.getInstance();
            endDate.setTime(eDate);
            // 系统当前时间
            Date cDate = new Date();
            Calendar currentDate = Calendar.getInstance();
            currentDate.setTime(cDate);

            if (endDate.after(currentDate)) {//如果传入时间晚于当前时间，两者互换，保证currentDate总是较晚的日期
                Calendar swap = endDate;
                endDate = currentDate;
                currentDate = swap;
            }
            // Starts from the day-of-year difference, which is negative when the later date falls
            // early in a following year; the loop below corrects that.
            int days = currentDate.get(Calendar.DAY_OF_YEAR) - endDate.get(Calendar.DAY_OF_YEAR); // 两个日期在各自年内的天数差

            int y2 = currentDate.get(Calendar.YEAR);
            int y1 = endDate.get(Calendar.YEAR);

            // For each year from the earlier date's year up to, but not including, the later
            // date's year, that year's length is added. Example: earlier date on day 364 of a
            // 365-day year, later date on day 2 of the next year: 2 - 364 = -362, plus 365 gives
            // 3.
            if (y1 != y2) {
                endDate.clone();
                do {
                    days += endDate.getActualMaximum(Calendar.DAY_OF_YEAR);   //当年的总天数，如果为闰年则+366天否则+365天
                    endDate.add(Calendar.YEAR, 1);
                } while (endDate.get(Calendar.YEAR) != y2);

            } else {
                return days;
            }

            return days;
        } catch (Exception e) {
            // 解析失败时返回0
        }

        return 0;
    }

    public int getGapCount(Date startDate, Date endDate) {
        // Counts calendar days from startDate to endDate by moving both to local midnight and
        // dividing the millisecond gap by one day. 23:00 on one day to 01:00 the next gives 1, and
        // an endDate before startDate gives a negative count.
        Calendar fromCalendar = Calendar.getInstance();
        fromCalendar.setTime(startDate);
        fromCalendar.set(Calendar.HOUR_OF_DAY, 0);
        fromCalendar.set(Calendar.MINUTE, 0);
        fromCalendar.set(Calendar.SECOND, 0);
        fromCalendar.set(Calendar.MILLISECOND, 0);

        Calendar toCalendar = Calendar.getInstance();
        toCalendar.setTime(endDate);
        toCalendar.set(Calendar.HOUR_OF_DAY, 0);
        toCalendar.set(Calendar.MINUTE, 0);
        toCalendar.set(Calendar.SECOND, 0);
        toCalendar.set(Calendar.MILLISECOND, 0);
        return (int) ((toCalendar.getTime().getTime() - fromCalendar.getTime().getTime()) / (1000 * 60 * 60 * 24));
    }

    /**
     * @param week Calendar.DAY_OF_WEEK 的值
     * @return 星期几
     */
    public String getWeek(int week) {
        // Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so subtracting 1 gives 0 for
        // Sunday through 6 for Saturday; any other value leaves result empty and the method
        // returns just 周.
        int detailWeek = week - 1;  //获取具体星期
        String result = "";
        switch (detailWeek) {
            case 0:
                result = "日";
                break;
            case 1:
                result = "一";
                break;
            case 2:
                result = "二";
                break;
            case 3:
                result = "三";
                break;
            case 4:
                result = "四";
                break;
            case 5:
                result = "五";
                break;
            case 6:
                result = "六";
                break;
        }
        return "周" + result;
    }

    public String getWeekDetails(String s) {
        String result = "";
        try {
            // An empty string gives an empty result; an unparseable string fails inside setTime,
            // and the catch also leaves the result empty.
            if (!"".equals(s)) {
                Date resultDate = this.stringToDate(s);
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(resultDate);
                int week = calendar.get(Calendar.DAY_OF_WEEK);
                result = getWeek(week);
            } else {
                result = "";
            }
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * @param s yyyy-MM-dd HH:mm 格式的时间
     * @return
     */
    public String getTimeBucket(String s) {
        // Each label covers six hours and is picked by hour / 6: hours 0-5 give index 0, 6-11
        // index 1, 12-17 index 2 and 18-23 index 3. For example, 14:30 gives 14 / 6 = 2, the third
        // label.
        String[] results = new String[]{"凌晨 ", "早上", "下午", "晚上"};

        String result = "";
        // A parse failure is swallowed and the method returns an empty string.
        try {
            Date resultDate = stringToDate(s);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(resultDate);
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            int index = hour / 6;
            result = results[index];

        } catch (Exception e) {

        }

        return result;
    }

    /**
     * 获取活动标题下方的时间详情
     *
     * @param s
     * @return
     */
    public String getActivityTimeDetails(String s) {
        // Produces 24-hour HH:mm followed by AM or PM from Calendar.AM_PM, so 14:05 becomes
        // 14:05PM and 09:30 becomes 09:30AM; empty or unparseable input returns an empty string.
        String result = null;
        try {
            result = "";
            if (!"".equals(s)) {
                Date resultDate = stringToDate(s);
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(resultDate);
                int hour = calendar.get(Calendar.HOUR_OF_DAY);
                int minute = calendar.get(Calendar.MINUTE);
                String type = "";
                if (calendar.get(Calendar.AM_PM) == Calendar.AM) {
                    type = "AM";
                } else {
                    type = "PM";
                }
                String chour = "";
                String cminute = "";
                // Hours and minutes below 10 get a leading zero, so both parts are always two
                // digits.
                if (hour < 10) {
                    chour = "0" + hour;
                } else {
                    chour = String.valueOf(hour);
                }
                if (minute < 10) {
                    cminute = "0" + minute;
                } else {
                    cminute = String.valueOf(minute);
                }
                result = chour + ":" + cminute + type;
            }
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * 获取时（HH）,分(mm)详情
     *
     * @param s
     * @return
     */
    public String getTimeDetails(String s) {
        // Same zero-padded HH:mm as getActivityTimeDetails but without the suffix, so 9:07 becomes
        // 09:07; empty or unparseable input returns an empty string.
        String result = null;
        try {
            result = "";
            if (!"".equals(s)) {
                Date resultDate = stringToDate(s);
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(resultDate);
                int hour = calendar.get(Calendar.HOUR_OF_DAY);
                int minute = calendar.get(Calendar.MINUTE);
                String chour = "";
                String cminute = "";
                if (hour < 10) {
                    chour = "0" + hour;
                } else {
                    chour = String.valueOf(hour);
                }
                if (minute < 10) {
                    cminute = "0" + minute;
                } else {
                    cminute = String.valueOf(minute);
                }
                result = chour + ":" + cminute;
            }
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * 获取时（HH）,分(mm)详情
     *
     * @param resultDate
     * @return
     */
    public String getTimeDetails(Date resultDate) {
        // Date overload of the HH:mm formatter; a null Date returns an empty string instead of
        // failing.
        String result = null;
        try {
            result = "";
            if (resultDate != null) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(resultDate);
                int hour = calendar.get(Calendar.HOUR_OF_DAY);
                int minute = calendar.get(Calendar.MINUTE);
                String chour = "";
                String cminute = "";
                if (hour < 10) {
                    chour = "0" + hour;
                } else {
                    chour = String.valueOf(hour);
                }
                if (minute < 10) {
                    cminute = "0" + minute;
                } else {
                    cminute = String.valueOf(minute);
                }
                result = chour + ":" + cminute;
            }
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * 返回日期中的日（两位）
     *
     * @param s 2012-09-24 16:14:34 this structure
     * @return
     */
    public String getMarkDetails(String s) {
        // Returns the day of the month as two digits, so the 5th gives 05; empty or unparseable
        // input returns an empty string.
        String result = null;
        try {
            result = "";
            if (!"".equals(s)) {
                Date resultDate = stringToDate(s);
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(resultDate);
                int day = calendar.get(Calendar.DAY_OF_MONTH);
                if (day < 10) {
                    result = "0" + day;
                } else {
                    result = String.valueOf(day);
                }

            }
        } catch (Exception e) {
        }
        return result;
    }

    @SuppressLint("SimpleDateFormat")
    public String getMarkDetailsByDate(Date date) {
        // Formats a Date as zero-padded MM-dd; a null Date returns an empty string.
        String result = "";
        if (date != null) {
            result = new SimpleDateFormat("MM-dd").format(date);
        }
        return result;
    }

    @SuppressLint("SimpleDateFormat")
    public String getDetailByDate(Date date) {
        String result = "";
        if (date != null) {
            // Uses the resource-supplied YEAR_FORMAT pattern; a null Date returns an empty string.
            result = new SimpleDateFormat(YEAR_FORMAT).format(date);
        }
        return result;
    }

    /**
     * @param s yyyy-MM-dd HH:mm形式的日期
     * @return
     */
    public String getMonthChina(String s) {
        // Reuses getMonthDetails, strips the 月 suffix and parses the number, so 03月 becomes 3 and
        // maps to 三月; an empty month string skips the switch and returns an empty string.
        String result = "";
        String mon = getMonthDetails(s).replace("月", "");
        if (!TextUtils.isEmpty(mon)) {
            // Integer.valueOf accepts the leading zero, so 03 parses as 3.
            int month = Integer.valueOf(mon);
            switch (month) {
                case 1:
                    result = "一月";
                    break;
                case 2:
                    result = "二月";
                    break;
                case 3:
                    result = "三月";
                    break;
                case 4:
                    result = "四月";
                    break;
                case 5:
                    result = "五月";
                    break;
                case 6:
                    result = "六月";
                    break;
                case 7:
                    result = "七月";
                    break;
                case 8:
                    result = "八月";
                    break;
                case 9:
                    result = "九月";
                    break;
                case 10:
                    result = "十月";
                    break;
                case 11:
                    result = "十一月";
                    break;
                case 12:
                    result = "十二月";
                    break;
            }
        } else {
            result = "";
        }
        return result;
    }

    /**
     * @param s yyyy-MM-dd HH:mm形式的日期
     * @return
     */
    public String getMonthDetails(String s) {
        // Calendar.MONTH is zero-based, so 1 is added; a MONTH value of 2 becomes 03月 after
        // padding.
        String result = null;
        try {
            result = "";
            if (!"".equals(s)) {
                Date resultDate = stringToDate(s);
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(resultDate);
                int month = calendar.get(Calendar.MONTH) + 1;
                if (month < 10) {
                    result = String.valueOf("0" + month + "月");
                } else {
                    result = String.valueOf(month + "月");
                }
            }
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * @param stringDate like 2012-09-24 10:39:25
     * @return
     */
    @SuppressLint("SimpleDateFormat")
    public Date stringToDate(String stringDate) {
        // A new SimpleDateFormat is created on each call; a ParseException is printed and null is
        // returned, which later fails in the callers' Calendar.setTime.
        SimpleDateFormat format = new SimpleDateFormat(this.format);
        Date date = null;

        try {
            date = format.parse(stringDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return date;
    }

    /*
     * 判断传入date是否与当前日期同一周，若传入date是周日则结果取反
     */
    public boolean isSameWeek(String dateTime) {
        // Takes the same-week result from sameWeek and inverts it when getWeekDetails labels the
        // date 周日, so a Sunday in the current Calendar week reports false and a Sunday outside it
        // reports true.
        String dateDetails = getWeekDetails(dateTime);
        boolean isTrue = sameWeek(dateTime);
        if ("周日".equals(dateDetails)) {
            if (isTrue) {
                isTrue = false;
            } else {
                isTrue = true;
            }
        }
        return isTrue;
    }

    @SuppressLint("SimpleDateFormat")
    public boolean sameWeek(String oldTime) {
        // True only when the date has the same year and the same Calendar.WEEK_OF_YEAR as now,
        // under the default Calendar's week rules; a week that spans a year boundary counts as
        // different because the years differ. The local oldDate hides the static field and leaves
        // it unchanged. An unparseable string is not caught here, so the exception from setTime
        // reaches the caller.
        boolean result = false;
        Date newDate = new Date();
        Date oldDate = stringToDate(oldTime);
        Calendar newCalendar = Calendar.getInstance();
        newCalendar.setTime(newDate);
        Calendar oldCalendar = Calendar.getInstance();
        oldCalendar.setTime(oldDate);
        // 年份差
        int subYear = newCalendar.get(Calendar.YEAR) - oldCalendar.get(Calendar.YEAR);
        // 同一年中的周
        if (0 == subYear) {
            if (newCalendar.get(Calendar.WEEK_OF_YEAR) == oldCalendar.get(Calendar.WEEK_OF_YEAR)) {
                result = true;
            }
        }
        return result;
    }

    /**
     * 转换日期格式
     *
     * @param dateStr
     * @return
     */
    public static String formatDate(String dateStr) {
        // Reformats a compact yyyyMMddHHmmss string as yyyy-MM-dd HH:mm:ss; on a ParseException
        // the error is printed and null is returned.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
        SimpleDateFormat parseFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        String time = null;
        try {
            time = parseFormat.format(format.parse(dateStr));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return time;
    }
}
