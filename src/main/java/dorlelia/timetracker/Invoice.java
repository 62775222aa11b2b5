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

    public double getPrice() {
        double bill = 0;
        for (Entry entry : this.getEntries()) {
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
            // The last entry ends earliest; any failure, including no entries, leaves 0.
            List<Entry> entries = this.getEntries();
            startTime = entries.get(entries.size() - 1).startTime;
        } catch (Exception e) { }

        return startTime;
    }

    /**
     * Returns the unix time in seconds
     */
    public long getEndTime() {
        long endTime = 0;
        try {
            // Entries are in descending end order, so index 0 ends last; with no entries the result
            // is 0.
            endTime = this.getEntries().get(0).endTime;
        } catch (Exception e) { }

        return endTime;
    }
}
