/*
 * Fills the host activity's entry list with one action row, whose second line tells the minutes
 * tracked on the current project this week, and opens EntriesActivity for the current project when
 * any row is tapped. It must be hosted by NavigationDrawer, whose current project is read in
 * onStart and on each switch of project; with no current project the list is left untouched.
 */
package dorlelia.timetracker;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProjectActionListFragment extends Fragment {
  private ListView entryList;
  private Project project;

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.project_action_list_fragment, container, false);

    return view;
  }

  @Override public void onStart() {
    super.onStart();
    showCurrentProject();
  }

  /** Rebuilds the row for the project now current; NavigationDrawer calls it on each switch. */
  public void showCurrentProject() {
    // Read in onStart, not onCreateView, so every return to this fragment uses the project current
    // at that moment.
    project = ((NavigationDrawer) getActivity()).getCurrentProject();

    if (project != null) {
      // The list is looked up in the activity's view hierarchy, not in the fragment's own view.
      entryList = (ListView) getActivity().findViewById(R.id.entry_list);

      initList();
    }
  }

  private void initList() {
    List<Entry> entries = project.getEntries();
    List<Map<String,String>> data = new ArrayList<>(entries.size());
    String keyForLine1 = "line1";
    String keyForLine2 = "line2";

    Map<String, String> action_show_all_entries = new HashMap<>(2);
    action_show_all_entries.put(keyForLine1, "Show all entries");
    action_show_all_entries.put(keyForLine2,
        "Already " + getSecondsThisWeek(entries) / 60 + " minutes on this project this week");
    data.add(action_show_all_entries);


    // SimpleAdapter copies each row map's "line1" and "line2" values into the title1 and title2
    // views of list_item2.
    SimpleAdapter adapter = new SimpleAdapter(
        getActivity(),
        data,
        R.layout.list_item2,
        new String[]{keyForLine1, keyForLine2},
        new int[]{R.id.title1, R.id.title2}
    );
    entryList.setAdapter(adapter);
    entryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      // The position is ignored; every row opens the project's entries.
      @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(getActivity(), EntriesActivity.class);
        intent.putExtra("projectId", project.getId());
        startActivity(intent);
      }
    });
  }

  /**
   * Sums the stored amounts (net of pauses) of the entries started since 00:00 of the locale's
   * first day of the week.
   */
  private long getSecondsThisWeek(List<Entry> entries) {
    Calendar weekStart = Calendar.getInstance();
    weekStart.set(Calendar.HOUR_OF_DAY, 0);
    weekStart.set(Calendar.MINUTE, 0);
    weekStart.set(Calendar.SECOND, 0);
    weekStart.set(Calendar.MILLISECOND, 0);
    weekStart.add(Calendar.DAY_OF_MONTH, -((weekStart.get(Calendar.DAY_OF_WEEK) - weekStart.getFirstDayOfWeek() + 7) % 7));

    long weekStartSeconds = weekStart.getTimeInMillis() / 1000;
    long seconds = 0;
    for (Entry entry : entries) {
      if (entry.startTime >= weekStartSeconds) {
        seconds += entry.amount;
      }
    }
    return seconds;
  }
}
