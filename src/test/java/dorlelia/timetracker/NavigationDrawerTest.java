/*
 * Checks the drawer screen that shows the current project. It covers the new-project dialog opened
 * when no project is stored, remembering and switching projects, the action row with this week's
 * minutes, and the settings screen reached from the menu. Each test stores its projects first,
 * builds a fresh drawer with Robolectric, and reads the title, the drawer's list or the latest
 * dialog. Where a test builds a second drawer, it checks what the first one left remembered.
 */
package dorlelia.timetracker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class NavigationDrawerTest extends AppTest {
  /**
   * With no stored project, setup alone must leave the new-project dialog showing.
   */
  @Test public void startWithoutProjectOpensNewProjectDialog() {
    Robolectric.buildActivity(NavigationDrawer.class).setup();
    MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
    assertTrue(dialog.isShowing());
    // No project to fall back on: no cancel button, and Back does not close it.
    assertFalse(shadowOf(dialog).isCancelable());
    assertEquals(android.view.View.GONE, dialog.getActionButton(DialogAction.NEGATIVE).getVisibility());
  }

  /**
   * With two projects and none chosen before, the first drawer shows Alpha. After Beta is clicked,
   * a new drawer starts on Beta, loads ProjectFragment, still lists Alpha and opens no dialog.
   */
  @Test public void startShowsRememberedProjectAndListsAll() {
    project("Alpha");
    Project beta = project("Beta");
    NavigationDrawer first = Robolectric.buildActivity(NavigationDrawer.class).setup().get();
    assertEquals("Alpha", first.getTitle().toString());
    clickDrawerItem(first.getWindow().getDecorView(), "Beta");

    NavigationDrawer activity = Robolectric.buildActivity(NavigationDrawer.class).setup().get();
    assertEquals("Beta", activity.getTitle().toString());
    assertEquals(beta.getId(), activity.getCurrentProject().getId());
    assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof ProjectFragment);
    assertNotNull(find(activity.getWindow().getDecorView(), "Alpha"));
    assertNull(ShadowDialog.getLatestDialog());
  }

  /**
   * Filling all three fields and confirming stores the project with its rate as a float. It also
   * makes the project current, with its name in the title and in the drawer list.
   */
  @Test public void createProjectThroughDialog() {
    NavigationDrawer activity = Robolectric.buildActivity(NavigationDrawer.class).setup().get();
    MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
    EditText name = (EditText) dialog.getCustomView().findViewById(R.id.project_name);
    EditText rate = (EditText) dialog.getCustomView().findViewById(R.id.hourly_rate);
    EditText currency = (EditText) dialog.getCustomView().findViewById(R.id.project_currency);

    name.setText("Iota");
    rate.setText("40");
    currency.setText("EUR");
    dialog.getActionButton(DialogAction.POSITIVE).performClick();

    // findByName returns a list, so the first match is taken.
    Project project = Project.findByName("Iota").get(0);
    assertEquals(40f, project.hourlyRate, 0);
    assertEquals("EUR", project.currency);
    assertEquals("Iota", activity.getTitle().toString());
    assertEquals(project.getId(), activity.getCurrentProject().getId());
    assertNotNull(find(activity.getWindow().getDecorView(), "Iota"));
  }

  /**
   * Opened from the drawer's create row while Iota exists, the dialog checks each field as text
   * changes.
   */
  @Test public void newProjectDialogShowsInlineErrors() {
    project("Iota");
    NavigationDrawer activity = Robolectric.buildActivity(NavigationDrawer.class).setup().get();
    clickDrawerItem(activity.getWindow().getDecorView(), activity.getString(R.string.create_project));
    MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
    assertTrue(dialog.isShowing());
    EditText name = (EditText) dialog.getCustomView().findViewById(R.id.project_name);
    EditText rate = (EditText) dialog.getCustomView().findViewById(R.id.hourly_rate);

    // A name already in use and an empty name give different errors, and a free name clears the
    // error.
    name.setText("Iota");
    assertEquals("Project name is already in use", name.getError().toString());
    name.setText("");
    assertEquals("Project name cannot be empty", name.getError().toString());
    name.setText("Kappa");
    assertNull(name.getError());

    // Setting 1 and then clearing the field shows the empty error; typing 2 clears it again.
    rate.setText("1");
    rate.setText("");
    assertEquals("Hourly rate cannot be empty", rate.getError().toString());
    rate.setText("2");
    assertNull(rate.getError());

    // A project is current, so the dialog can be cancelled and that project stays.
    assertEquals(android.view.View.VISIBLE, dialog.getActionButton(DialogAction.NEGATIVE).getVisibility());
    // Cancelling closes the dialog without storing anything: Iota stays current and remains the
    // only project.
    dialog.getActionButton(DialogAction.NEGATIVE).performClick();
    assertFalse(dialog.isShowing());
    assertEquals("Iota", activity.getTitle().toString());
    assertEquals(1, Project.count(Project.class));
  }

  /**
   * After switching to Beta, the first action row opens EntriesActivity for Beta rather than the
   * first project.
   */
  @Test public void switchProjectThenActionRowOpensItsEntries() {
    project("Alpha");
    Project beta = project("Beta");
    NavigationDrawer activity = Robolectric.buildActivity(NavigationDrawer.class).setup().get();

    clickDrawerItem(activity.getWindow().getDecorView(), "Beta");
    assertEquals("Beta", activity.getTitle().toString());
    assertEquals(beta.getId(), activity.getCurrentProject().getId());

    ListView actions = (ListView) activity.findViewById(R.id.entry_list);
    actions.performItemClick(actions.getAdapter().getView(0, null, actions), 0, 0);
    Intent started = shadowOf(activity).getNextStartedActivity();
    assertEquals(EntriesActivity.class.getName(), started.getComponent().getClassName());
    assertEquals((long) beta.getId(), started.getLongExtra("projectId", -1));
  }

  /**
   * Alpha's two entries starting now total 8100 + 2730 = 10830 s, which is 180.5 minutes. It reads
   * as 180, so the part-minute is dropped. The entry from eight days ago falls outside this week
   * and is not counted.
   */
  @Test public void actionRowTellsThisWeeksMinutesOfCurrentProject() {
    Project alpha = project("Alpha");
    project("Beta");
    long now = System.currentTimeMillis() / 1000;
    entry(alpha, now, 2 * 3600 + 15 * 60);
    entry(alpha, now, 45 * 60 + 30);
    entry(alpha, now - 8 * 24 * 3600, 3600);
    NavigationDrawer activity = Robolectric.buildActivity(NavigationDrawer.class).setup().get();
    TextView line2 = (TextView) activity.findViewById(R.id.title2);
    assertEquals("Already 180 minutes on this project this week", line2.getText().toString());

    // Beta has no entries, so after the switch the row reads 0 minutes.
    clickDrawerItem(activity.getWindow().getDecorView(), "Beta");
    line2 = (TextView) activity.findViewById(R.id.title2);
    assertEquals("Already 0 minutes on this project this week", line2.getText().toString());
  }

  /**
   * Opens settings through the drawer's menu, using the intent the drawer builds for the current
   * project.
   */
  @Test public void settingsSavesProjectFields() {
    Project project = project("Iota");
    NavigationDrawer drawer = Robolectric.buildActivity(NavigationDrawer.class).setup().get();
    shadowOf(drawer).clickMenuItem(R.id.action_settings);
    Intent intent = shadowOf(drawer).getNextStartedActivity();
    ProjectSettingsActivity activity = Robolectric.buildActivity(ProjectSettingsActivity.class, intent).setup().get();

    EditText name = (EditText) activity.findViewById(R.id.project_name);
    EditText rate = (EditText) activity.findViewById(R.id.hourly_rate);
    EditText currency = (EditText) activity.findViewById(R.id.project_currency);
    assertEquals("Iota", name.getText().toString());

    // An empty field keeps the screen open with its error.
    currency.setText("");
    shadowOf(activity).clickMenuItem(R.id.action_save);
    assertFalse(activity.isFinishing());
    assertEquals("Currency cannot be empty", currency.getError().toString());

    // With all three fields filled, save finishes the screen and stores the new name, the parsed
    // rate of 55.5 and the new currency. A fresh drawer then shows the new name as its title.
    name.setText("Kappa");
    rate.setText("55.5");
    currency.setText("USD");
    shadowOf(activity).clickMenuItem(R.id.action_save);
    assertTrue(activity.isFinishing());

    Project stored = Project.findById(Project.class, project.getId());
    assertEquals("Kappa", stored.name);
    assertEquals(55.5f, stored.hourlyRate, 0);
    assertEquals("USD", stored.currency);
    assertEquals("Kappa", Robolectric.buildActivity(NavigationDrawer.class).setup().get().getTitle().toString());
  }
}
