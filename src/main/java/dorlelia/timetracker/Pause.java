/*
 * A stored pause within an Entry, timed in whole Unix seconds.
 */
package dorlelia.timetracker;

import com.orm.SugarRecord;

public class Pause extends SugarRecord {
  Entry entry;
  long startTime;
  long endTime;

  public Pause() {
  }

  public Pause(Entry entry) {
    this.entry = entry;
    this.startTime = System.currentTimeMillis() / 1000;
    // End equals start, so a new pause has duration 0 and isEmpty is true until setEndTime runs in
    // a later second.
    this.endTime = this.startTime;
  }

  long getDuration() {
    return endTime - startTime;
  }

  public void setEndTime() {
    this.endTime = System.currentTimeMillis() / 1000;
  }

  public boolean isEmpty() {
    return getDuration() == 0;
  }
}
