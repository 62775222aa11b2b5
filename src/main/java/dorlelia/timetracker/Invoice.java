package dorlelia.timetracker;

import com.orm.SugarRecord;

import java.util.List;

/**
 * An invoice groups several entries together which can be marked as paid.
 */
public class Invoice extends SugarRecord {
    long createdAt;
    Project project;
    boolean isPaid;

    public Invoice() {}

    public Invoice(Project project) {
        // Creation time stored in epoch seconds, matching entry times.
        this.createdAt = System.currentTimeMillis() / 1000;
        this.project = project;
    }

    public long getAmount() {
        long amount = 0;
        for (Entry entry : this.getEntries()) {
            // Sums raw amounts without pause subtraction.
            amount += entry.amount;
        }
        return amount;
    }

    /**
     * Order entries by end desc
     */
    public List<Entry> getEntries() {
        // Sorted by end time descending, so index 0 is the newest entry.
        return Entry.find(Entry.class, "invoice = ?", new String[]{String.valueOf(this.getId())}, null, "end_time DESC", null);
    }

    public long getPrice() {
        long bill = 0;
        for (Entry entry : this.getEntries()) {
            // Each price is truncated to a whole number when added to the long total, so cents are
            // lost.
            bill += entry.getPrice();
        }
        return bill;
    }

    /**
     * Returns the unix time in seconds
     */
    public long getStartTime() {
        long startTime = 0;
        try {
            // Any failure, including no entries, leaves 0.
            startTime = this.getEntries().get(0).startTime;
        } catch (Exception e) { }

        return startTime;
    }

    /**
     * Returns the unix time in seconds
     */
    public long getEndTime() {
        long endTime = 0;
        try {
            List<Entry> entries = this.getEntries();
            // Entries are in descending end order, so the last element ends earliest; with no
            // entries the result is 0.
            endTime = entries.get(entries.size() - 1).endTime;
        } catch (Exception e) { }

        return endTime;
    }
}
