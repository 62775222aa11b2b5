/*
 * Stored project with name, hourly rate, currency and a running-timer start time in Unix seconds,
 * plus queries for its entries and invoices.
 */
package dorlelia.timetracker;

import com.orm.SugarRecord;

import java.util.List;

public class Project extends SugarRecord {
  String name;
  float hourlyRate;
  public String currency;
  /**
   * 0 means no timer is running; isTimerStarted and getTimerAmount rely on this.
   */
  long timerStartedAt;

  public Project() {
  }

  public Project(String name, float hourlyRate, String currency) {
    this.name = name;
    this.hourlyRate = hourlyRate;
    this.currency = currency;
  }

  public void startTimer() {
    long now = System.currentTimeMillis() / 1000;
    this.timerStartedAt = now;
  }

  public void clearTimer() {
    this.timerStartedAt = 0;
  }

  public boolean isTimerStarted() {
    return this.timerStartedAt > 0;
  }

  public long getTimerAmount() {
    long result;

    if (!isTimerStarted()) {
      result = 0;
    } else {
      long now = System.currentTimeMillis() / 1000;
      // Elapsed whole seconds, e.g. a start of 1000 with now at 1090 gives 90.
      result = now - this.timerStartedAt;
    }

    return result;
  }

  public List<Entry> getEntries() {
    return Entry.find(Entry.class, "project = ?", new String[]{String.valueOf(getId())}, null, "end_time DESC", null);
  }

  public Entry getLatestEntry() {
    // Limit "1" with end_time DESC returns the entry that ended last; on a project with no
    // entries, get(0) throws.
    return Entry.find(Entry.class, "project = ?", new String[]{String.valueOf(getId())}, null, "end_time DESC", "1").get(0);
  }

  public List<Invoice> getInvoices() {
    return Invoice.find(Invoice.class, "project = ?", new String[]{String.valueOf(getId())}, null, "created_at DESC", null);
  }

  public static List<Project> findByName(String name) {
    return Project.find(Project.class, "name = ?", name);
  }
}
