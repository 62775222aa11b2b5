package dorlelia.timetracker;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Shared setup and steps of the tests: stored records, the UI thread's queue, drawer clicks. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
  @Before public void useRealClock() {
    // The app reads System.currentTimeMillis(); relative dates are formatted against SystemClock.
    SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
  }

  static Project project(String name) {
    Project project = new Project(name, 40, "EUR");
    project.save();
    return project;
  }

  static Entry entry(Project project, long startTime, long amount) {
    Entry entry = new Entry(startTime, project);
    entry.endTime = startTime + amount;
    entry.amount = amount;
    entry.save();
    return entry;
  }

  /** Lets the app's timer threads post their work (about 200 ms), then runs it. */
  static void settle(long millis) throws InterruptedException {
    Thread.sleep(millis);
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** Runs the UI thread's queue until the list that a loading thread fills has its adapter. */
  static void waitForAdapter(ListView list) throws InterruptedException {
    for (int i = 0; i < 100 && list.getAdapter() == null; i++) {
      settle(50);
    }
  }

  /** Clicks the row of the drawer's list that shows the given text. */
  static void clickDrawerItem(View root, String text) {
    View row = find(root, text);
    while (!(row.getParent() instanceof RecyclerView)) {
      row = (View) row.getParent();
    }
    row.performClick();
    shadowOf(Looper.getMainLooper()).idle();
  }

  static View find(View view, String text) {
    if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
      return view;
    }
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        View found = find(((ViewGroup) view).getChildAt(i), text);
        if (found != null) {
          return found;
        }
      }
    }
    return null;
  }
}
