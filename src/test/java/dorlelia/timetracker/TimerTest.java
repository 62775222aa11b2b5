/*
 * Checks the timer of the current project on the drawer screen: starting now or at a picked time,
 * pausing and resuming, and notes on the running entry. It also covers the notification posted
 * while the screen is away and the stop, pause and continue actions that it and
 * TimerActionsReceiver send. Every test starts from a drawer built on the single project Iota,
 * keeping the controller so the screen can be paused and resumed. Timer work runs on other threads
 * and posts to the UI thread, so the tests wait with settle() before reading the screen. The
 * buttons fab, fab2 and fab3 are expected for the stopped, running and paused states.
 */
package dorlelia.timetracker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

public class TimerTest extends AppTest {
  private Project project;
  /**
   * Kept beside the activity so tests can pause and resume the screen, as when leaving and
   * returning.
   */
  private ActivityController<NavigationDrawer> controller;
  private NavigationDrawer activity;

  @Before public void openProject() {
    project = project("Iota");
    controller = Robolectric.buildActivity(NavigationDrawer.class).setup();
    activity = controller.get();
  }

  private void click(int id) {
    activity.findViewById(id).performClick();
  }

  private boolean shown(int id) {
    return activity.findViewById(id).getVisibility() == View.VISIBLE;
  }

  /**
   * Reads the project again from storage, so the latest entry reflects saves made by the screen.
   */
  private Entry latestEntry() {
    return Project.findById(Project.class, project.getId()).getLatestEntry();
  }

  /**
   * Shared check after any stop. It waits for the timer threads, then expects the entry closed
   * with an end time and a non-negative amount, the project's timer off, and the display back at
   * 00:00. It also expects the start button shown again and EntryActivity opened for that entry.
   */
  private void assertStoppedAndShown(Entry entry) throws InterruptedException {
    settle(300);
    Entry stored = Entry.findById(Entry.class, entry.getId());
    assertTrue(stored.endTime > 0);
    assertTrue(stored.amount >= 0);
    assertFalse(Project.findById(Project.class, project.getId()).isTimerStarted());
    assertEquals("00:00", ((TextView) activity.findViewById(R.id.timer)).getText().toString());
    assertTrue(shown(R.id.fab));
    Intent started = shadowOf(activity).getNextStartedActivity();
    assertEquals(EntryActivity.class.getName(), started.getComponent().getClassName());
    assertEquals((long) entry.getId(), started.getLongExtra("entryId", -1));
  }

  /**
   * Starting stores one entry and marks the timer started at once. After 1.5 s the display has
   * moved off 00:00, and the running buttons have replaced the start button.
   */
  @Test public void startNowTicksAndStops() throws InterruptedException {
    click(R.id.start_timer);
    assertEquals(1, Entry.count(Entry.class));
    assertTrue(Project.findById(Project.class, project.getId()).isTimerStarted());
    settle(1500);
    assertNotEquals("00:00", ((TextView) activity.findViewById(R.id.timer)).getText().toString());
    assertTrue(shown(R.id.fab2));
    assertFalse(shown(R.id.fab));

    Entry entry = latestEntry();
    click(R.id.stop_timer);
    assertStoppedAndShown(entry);
  }

  /**
   * Picks the current hour with zero minutes, so the start is today at the top of this hour and
   * never in the future.
   */
  @Test public void startAtPickedTimeToday() throws InterruptedException {
    click(R.id.start_timer_at);
    TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
    Calendar now = Calendar.getInstance();
    int hour = now.get(Calendar.HOUR_OF_DAY);
    picker.updateTime(hour, 0);
    picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    settle(300);

    Calendar start = Calendar.getInstance();
    start.setTimeInMillis(latestEntry().startTime * 1000);
    assertEquals(now.get(Calendar.DAY_OF_YEAR), start.get(Calendar.DAY_OF_YEAR));
    assertEquals(hour, start.get(Calendar.HOUR_OF_DAY));
    assertEquals(0, start.get(Calendar.MINUTE));
    assertTrue(shown(R.id.fab2));
  }

  /**
   * Each pause stores its own Pause record, and the first gets a positive duration when resumed
   * after about a second. Stopping while paused still ends the entry, and a later start ticks
   * again.
   */
  @Test public void pauseResumeAndStopWhilePaused() throws InterruptedException {
    click(R.id.start_timer);
    click(R.id.pause_timer);
    assertEquals(1, Pause.count(Pause.class));
    settle(1100);
    assertTrue(shown(R.id.fab3));
    assertFalse(shown(R.id.fab2));

    click(R.id.resume_timer);
    settle(300);
    assertTrue(shown(R.id.fab2));
    assertFalse(shown(R.id.fab3));
    Pause pause = Pause.first(Pause.class);
    assertTrue(pause.getDuration() > 0);

    click(R.id.pause_timer);
    settle(300);
    assertEquals(2, Pause.count(Pause.class));
    Entry entry = latestEntry();
    click(R.id.stop_timer2);
    assertStoppedAndShown(entry);

    click(R.id.start_timer);
    settle(1500);
    assertNotEquals("00:00", ((TextView) activity.findViewById(R.id.timer)).getText().toString());
  }

  /**
   * Notes typed while the timer runs are stored in the running entry without any save action, as
   * the read from storage shows.
   */
  @Test public void notesAreStoredInRunningEntry() {
    click(R.id.start_timer);
    ((EditText) activity.findViewById(R.id.notes)).setText("Wrote the report");
    assertEquals("Wrote the report", latestEntry().notes);
  }

  /**
   * Pausing the activity posts a notification whose id is the project's id. Resuming removes it,
   * and the notification's stop intent, given to a new drawer, stops the same entry.
   */
  @Test public void notificationWhileAwayAndItsStopAction() throws InterruptedException {
    NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
    click(R.id.start_timer);
    controller.pause();
    android.app.Notification notification = shadowOf(manager).getNotification(project.getId().intValue());
    assertNotNull(notification);
    // Away from the screen the timer text stops ticking.
    settle(100);
    String away = ((TextView) activity.findViewById(R.id.timer)).getText().toString();
    settle(2100);
    assertEquals(away, ((TextView) activity.findViewById(R.id.timer)).getText().toString());
    controller.resume();
    // Resuming leaves no notification at all.
    assertEquals(0, shadowOf(manager).size());

    controller.pause();
    // The notification's first action carries the stop intent, and a new drawer is built with it
    // as the notification would start one.
    Intent stop = shadowOf(shadowOf(manager).getAllNotifications().get(0).actions[0].actionIntent).getSavedIntent();
    Entry entry = latestEntry();
    activity = Robolectric.buildActivity(NavigationDrawer.class, stop).setup().get();
    assertStoppedAndShown(entry);
  }

  /**
   * Two timers run at once, each with a notification keyed by its project's id; Iota's stop action
   * must end Iota's entry and not Kappa's.
   */
  @Test public void notificationsOfTwoRunningProjectsStopTheirOwn() throws InterruptedException {
    NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
    click(R.id.start_timer);
    Entry entry = latestEntry();
    project("Kappa");
    // Kappa is stored after the screen is built, so the sections are rendered again for the drawer
    // to list it.
    activity.renderSections();
    settle(300);
    // Leaving Iota's screen for Kappa posts Iota's notification; Kappa's follows when the app goes.
    clickDrawerItem(activity.getWindow().getDecorView(), "Kappa");
    click(R.id.start_timer);
    controller.pause();
    assertEquals(2, shadowOf(manager).size());

    Intent stop = shadowOf(shadowOf(manager).getNotification(project.getId().intValue()).actions[0].actionIntent).getSavedIntent();
    activity = Robolectric.buildActivity(NavigationDrawer.class, stop).setup().get();
    assertStoppedAndShown(entry);
  }

  /**
   * Sends the receiver's pending intents directly. Pause sets an active pause, continue ends it
   * with a positive duration, and stop ends the entry, turns off the project's timer and starts
   * EntryActivity from the application.
   */
  @Test public void receiverActsOnRunningEntry() throws Exception {
    click(R.id.start_timer);
    Entry entry = latestEntry();

    TimerActionsReceiver.pauseTimer(activity, project).send();
    settle(0);
    Pause pause = entry.getActivePause();
    assertNotNull(pause);

    // A plain sleep with no queue run makes the pause last over a second before continue ends it.
    Thread.sleep(1100);
    TimerActionsReceiver.continueTimer(activity, project).send();
    settle(0);
    assertTrue(Pause.findById(Pause.class, pause.getId()).getDuration() > 0);
    assertNull(entry.getActivePause());

    PendingIntent stop = TimerActionsReceiver.stopTimer(activity, project);
    // Another project's stop action, made later, leaves this one's project id in place.
    Project other = project("Kappa");
    entry(other, System.currentTimeMillis() / 1000, 0);
    TimerActionsReceiver.stopTimer(activity, other);
    stop.send();
    settle(0);
    assertTrue(Entry.findById(Entry.class, entry.getId()).endTime > 0);
    assertFalse(Project.findById(Project.class, project.getId()).isTimerStarted());
    Intent started = shadowOf(activity.getApplication()).getNextStartedActivity();
    assertEquals((long) entry.getId(), started.getLongExtra("entryId", -1));
  }
}
