/*
 * Exercises a project's entries screens against stored records: the list opened from the drawer,
 * the detail screen of one entry, the editor that changes an entry's times and notes, and the
 * price of an entry. Each test stores its project and entries through AppTest's helpers, builds
 * the screen with Robolectric, and then checks either the rows shown or the intent the screen
 * starts. Entry times are whole seconds since the epoch, which at() builds from a day offset and a
 * wall-clock time.
 */
package dorlelia.timetracker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.orm.SugarTransactionHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

public class EntriesTest extends AppTest {
  /**
   * Returns the given hour and minute, with seconds zeroed, daysAgo days before today in the
   * default time zone, as whole seconds; for example, at(1, 10, 0) is yesterday at 10:00:00. The
   * milliseconds are left over from the current time, but the division by 1000 drops them, so two
   * calls with the same arguments agree unless the day changes between them.
   */
  private static long at(int daysAgo, int hour, int minute) {
    Calendar c = Calendar.getInstance();
    c.add(Calendar.DATE, -daysAgo);
    c.set(Calendar.HOUR_OF_DAY, hour);
    c.set(Calendar.MINUTE, minute);
    c.set(Calendar.SECOND, 0);
    return c.getTimeInMillis() / 1000;
  }

  /**
   * Opens the entries list through the drawer's menu, as a user would, and checks that the drawer
   * passes the given project as projectId; the tests call it with the only stored project.
   */
  private static EntriesActivity openEntries(Project project) throws InterruptedException {
    NavigationDrawer drawer = Robolectric.buildActivity(NavigationDrawer.class).setup().get();
    shadowOf(drawer).clickMenuItem(R.id.action_entries);
    Intent intent = shadowOf(drawer).getNextStartedActivity();
    assertEquals((long) project.getId(), intent.getLongExtra("projectId", -1));
    // The screen is shown before its loading thread reads the entries: the thread waits for the
    // database while the setup holds it in a transaction.
    EntriesActivity[] activity = new EntriesActivity[1];
    // The one-element array holds the activity because a lambda cannot assign a local variable.
    SugarTransactionHelper.doInTransaction(() -> activity[0] = Robolectric.buildActivity(EntriesActivity.class, intent).setup().get());
    // Polls up to 100 rounds of 50 ms until the loading thread has set the adapter.
    waitForAdapter((ListView) activity[0].findViewById(R.id.entry_list));
    return activity[0];
  }

  @Test public void entriesListRowsAndTap() throws InterruptedException {
    Project project = project("Iota");
    Entry entry = entry(project, at(1, 10, 0), 3600);
    EntriesActivity activity = openEntries(project);

    ListView list = (ListView) activity.findViewById(R.id.entry_list);
    assertEquals(1, list.getAdapter().getCount());
    View row = list.getAdapter().getView(0, null, list);
    // One hour at the rate of 40 that project() sets reads as 1.0h and 40EUR.
    assertEquals("1.0h / 40EUR", ((TextView) row.findViewById(R.id.title2)).getText().toString());
    // This passes whether the empty state is INVISIBLE or GONE.
    assertNotEquals(View.VISIBLE, activity.findViewById(R.id.empty_state).getVisibility());

    // Tapping the row starts EntryActivity with the tapped entry's id.
    list.performItemClick(row, 0, 0);
    Intent started = shadowOf(activity).getNextStartedActivity();
    assertEquals(EntryActivity.class.getName(), started.getComponent().getClassName());
    assertEquals((long) entry.getId(), started.getLongExtra("entryId", -1));
  }

  @Test public void entriesListEmptyState() throws InterruptedException {
    EntriesActivity activity = openEntries(project("Iota"));
    assertEquals(View.VISIBLE, activity.findViewById(R.id.empty_state).getVisibility());
    // Even with no entries the adapter is set; it simply has no rows.
    assertEquals(0, ((ListView) activity.findViewById(R.id.entry_list)).getAdapter().getCount());
  }

  /**
   * The detail list has four rows. Row 1 is the 5400 s duration as 1 h 30 min, row 2 is 1.5 h at
   * 40, and row 3 is the notes; row 0 is not checked.
   */
  @Test public void entryScreenShowsDetailsAndEdits() {
    Entry entry = entry(project("Iota"), at(1, 10, 0), 5400);
    entry.notes = "Report";
    entry.save();
    Intent intent = new Intent().putExtra("entryId", entry.getId());
    EntryActivity activity = Robolectric.buildActivity(EntryActivity.class, intent).setup().get();

    ListView list = (ListView) activity.findViewById(R.id.entry_attribute_list);
    String[] rows = new String[list.getAdapter().getCount()];
    for (int i = 0; i < rows.length; i++) {
      rows[i] = ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.title1)).getText().toString();
    }
    assertEquals(4, rows.length);
    assertEquals("1 hour, 30 minutes, 0 seconds", rows[1]);
    assertEquals("60 EUR", rows[2]);
    assertEquals("Report", rows[3]);
    // Only the project name and the bar are checked; whatever follows them in the title is not.
    assertTrue(activity.getTitle().toString().startsWith("Iota | "));

    // The Edit button is found by its text, and clicking it starts EditEntryActivity for the same
    // entry.
    find(activity.getWindow().getDecorView(), "Edit").performClick();
    Intent started = shadowOf(activity).getNextStartedActivity();
    assertEquals(EditEntryActivity.class.getName(), started.getComponent().getClassName());
    assertEquals((long) entry.getId(), started.getLongExtra("entryId", -1));
  }

  /**
   * Clicks a time field, takes the picker it opens as the latest dialog, and confirms the given
   * time. The cast holds only if the click opens the picker at once.
   */
  private static void pick(EditEntryActivity activity, int viewId, int hour, int minute) {
    activity.findViewById(viewId).performClick();
    TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
    picker.updateTime(hour, minute);
    picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
  }

  /**
   * The entry starts three days ago, so the stored at(3, ...) values show that new times keep that
   * day rather than moving to today.
   */
  @Test public void editEntryKeepsItsDay() {
    Entry entry = entry(project("Iota"), at(3, 10, 0), 3600);
    Intent intent = new Intent().putExtra("entryId", entry.getId());
    EditEntryActivity activity = Robolectric.buildActivity(EditEntryActivity.class, intent).setup().get();

    pick(activity, R.id.start_time, 9, 30);
    pick(activity, R.id.end_time, 12, 0);
    ((EditText) activity.findViewById(R.id.notes)).setText("Planning");

    // Back with changes asks first.
    activity.onBackPressed();
    // The confirmation is checked only for its message and is left open, so the activity is still
    // running.
    AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
    assertEquals("Discard changes?", shadowOf(confirm).getMessage().toString());
    assertFalse(activity.isFinishing());

    ((android.support.v7.widget.Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_save, 0);
    // Saving from the toolbar menu finishes the screen even while the discard dialog is still
    // shown.
    assertTrue(activity.isFinishing());
    Entry stored = Entry.findById(Entry.class, entry.getId());
    assertEquals(at(3, 9, 30), stored.startTime);
    assertEquals(at(3, 12, 0), stored.endTime);
    // From 9:30 to 12:00 is 2.5 hours, which is 9000 seconds, so the stored amount follows the new
    // times.
    assertEquals(9000, stored.amount);
    assertEquals("Planning", stored.notes);
  }

  /**
   * The price follows only the stored amount: at 40 per hour, 3600 s give 40.0 and 0 s give 0.0.
   */
  @Test public void priceRoundsUpToWholeMinutesOfStoredAmount() {
    Project project = project("Iota");
    assertEquals(40.0, entry(project, at(1, 10, 0), 3600).getPrice(), 0);
    assertEquals(0.0, entry(project, at(1, 10, 0), 0).getPrice(), 0);
    // 61 seconds are billed as two minutes.
    assertEquals(120, entry(project, at(1, 10, 0), 61).getRoundedAmount());

    // An hour worked around a 10-minute pause: the stored amount is already net of it.
    Entry paused = entry(project, at(1, 10, 0), 3600);
    // The pause is saved against the entry after the entry itself is stored and runs ten minutes
    // from its own start. The price stays 40.0, so the pause is not subtracted a second time.
    Pause pause = new Pause(paused);
    pause.endTime = pause.startTime + 600;
    pause.save();
    assertEquals(40.0, paused.getPrice(), 0);
  }
}
