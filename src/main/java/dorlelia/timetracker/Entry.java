/*
 * Stores one time record for a project through SugarRecord. Start and end are epoch seconds, and
 * the duration is in seconds. The price comes from the duration rounded up to whole minutes times
 * the project's hourly rate. Pauses are found by this entry's id, and their sum is taken off when
 * the end is set to now.
 */
package dorlelia.timetracker;

import android.content.Context;
import android.text.format.DateFormat;
import android.text.format.DateUtils;

import com.orm.SugarRecord;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.List;

/**
 * An entry of a tracked time record of a project.
 */
public class Entry extends SugarRecord {
    long startTime;         // Time in seconds from epoch
    long amount;            // Time in seconds
    // Denoted in seconds from epoch
    long endTime;
    Project project;
    String notes;
    Invoice invoice;

    public Entry() { }

    public Entry(long startTime, Project project) {
        this.startTime = startTime;
        this.amount = 0;
        this.project = project;
        this.notes = "";
    }

    /**
     * Price of the entry, rounded to two decimal places
     */
    public double getPrice() {
        // Rounded seconds are converted to hours, multiplied by the rate, then rounded half-up to
        // cents. For example, an amount of 61 rounds to 120 s, and at a rate of 30 that gives 1.0.
        return round(
                        getRoundedAmount()
                        /
                        3600.0
                        * this.project.hourlyRate
                ,
                        2
                );
    }


    /**
     * Rounding up to full minutes
     */
    public long getRoundedAmount() {
        // The stored amount is already net of pauses; 61 becomes 120, an exact 120 stays.
        return (60 - (this.amount % 60)) % 60 + this.amount;
    }

    private static double round(double value, int places) {
        if (places < 0) throw new IllegalArgumentException();

        // Converts to BigDecimal so the rounding is done in decimal before turning back into a
        // double.
        BigDecimal bd = new BigDecimal(value);
        bd = bd.setScale(places, RoundingMode.HALF_UP);
        return bd.doubleValue();
    }

	public List<Pause> getPauses() {
        // Matches pauses whose "entry" column equals this entry's id.
        return Pause.find(Pause.class, "entry = ?", String.valueOf(this.getId()));
    }

    public long getOverallPauseDuration() {
        long duration = 0;
        for (Pause p : getPauses()) {
            duration += p.getDuration();
        }
        return duration;
    }

	public String getAmountHumanReadable(Context c) {
        DecimalFormat df = new DecimalFormat("0.0");
        // Shows hours with one decimal and no rounding to minutes; for example, 5400 gives "1.5"
        // plus the hour label.
        return df.format(this.amount / 3600.0) + c.getString(R.string.h);
    }

    public String getFormattedTimeRange(Context c) {
        int flags = (DateUtils.FORMAT_SHOW_DATE
                | DateUtils.FORMAT_ABBREV_MONTH
                | DateUtils.FORMAT_SHOW_WEEKDAY
                | DateUtils.FORMAT_SHOW_TIME);

        if(DateFormat.is24HourFormat(c)) {
            // Follows the device's 24-hour setting for the time part.
            flags |= DateUtils.FORMAT_24HOUR;
        }
        return DateUtils.formatDateRange(c, this.startTime * 1000,
                1000 * this.endTime, flags);
    }

    public CharSequence getFormattedTimeRangeRelative(Context c) {
        // Only the end time is used.
        return Helper.getFormattedTimeRangeRelative(c, this.endTime);
    }

    public void setEndTimeToNowAndUpdateAmount() {
        // The amount is the project's timer amount minus the total pause duration. The end time is
        // set to the current epoch second.
        this.amount = project.getTimerAmount() - this.getOverallPauseDuration();
        this.endTime = System.currentTimeMillis() / 1000;
    }

    public Pause getActivePause() {
        Pause pauseReference = null;
        for (Pause p : this.getPauses()) {
            // Returns the first pause whose isEmpty is true, or null when there is none.
            if (p.isEmpty()) {
                pauseReference = p;
                break;
            }
        }

        return pauseReference;
    }

}
