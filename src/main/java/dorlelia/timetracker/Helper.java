/*
 * Static formatting helpers shared by the screens: durations as mm:ss or as spelled-out hours,
 * minutes and seconds, prices with up to two decimals in the default locale, and epoch seconds as
 * relative date-times.
 */
package dorlelia.timetracker;

import android.content.Context;
import android.text.format.DateUtils;

import java.text.DecimalFormat;
import java.util.Locale;

public final class Helper {

    public static String formatTimeAmount(long time) {
        long seconds = time % 60;
        // Minutes are not capped at 60. For example, 125 gives "02:05" and 3725 gives "62:05".
        long minutes = time / 60;

        String s = "";

        if (minutes < 10) {
            s += "0";
        }
        s += minutes;

        s += ":";

        if (seconds < 10) {
            s += "0";
        }
        s += seconds;

        return s;
    }


    public static String getTimeAmount(Context c, long amount) {
        DecimalFormat df = new DecimalFormat("0.#");

        // Whole hours: 3725 s gives 1 hour.
        long hours = amount / 3600;
        // Gives the minutes left over after whole hours; for 3725 this is 62 − 60 = 2, and seconds
        // are 5.
        long minutes = amount / 60 - hours * 60;
        long seconds = amount % 60;

        String hourLabel = hours == 1 ? c.getString(R.string.hour) : c.getString(R.string.hours);
        String minuteLabel = minutes == 1 ? c.getString(R.string.minute) : c.getString(R.string.minutes);
        String secondLabel = seconds == 1 ? c.getString(R.string.second) : c.getString(R.string.seconds);

        String s = "";

        // The hours part is left out under one hour, but minutes and seconds are always shown,
        // even when zero.
        if (hours > 0) {
            s += df.format(hours) + " " + hourLabel + ", ";
        }

        s += df.format(minutes) + " " + minuteLabel + ", " + seconds + " " + secondLabel;

        return s;
    }

    public static String getFormattedPrice(double price) {
        DecimalFormat monetaryFormat = (DecimalFormat) DecimalFormat.getInstance(Locale.getDefault());

        // The pattern shows up to two decimals and drops trailing zeros, using the locale's
        // separator. For example, 45.0 gives "45" and 1.5 gives "1.5".
        monetaryFormat.applyPattern("#.##");

        return monetaryFormat.format(price);
    }

    public static CharSequence getFormattedTimeRangeRelative(Context c, long unixSeconds) {
        int flags = (DateUtils.FORMAT_SHOW_DATE
                | DateUtils.FORMAT_ABBREV_MONTH
                | DateUtils.FORMAT_SHOW_WEEKDAY);
        // Seconds are converted to milliseconds. Times within a week read as relative at minute
        // resolution; older ones show the absolute date with these flags.
        return DateUtils.getRelativeDateTimeString(c, 1000 * unixSeconds,
                DateUtils.MINUTE_IN_MILLIS, DateUtils.WEEK_IN_MILLIS, flags);
    }

}
