/*
 * Fills the host activity's entry list with one action row of fixed texts, and opens
 * EntriesActivity for the current project when any row is tapped. It must be hosted by
 * NavigationDrawer, whose current project is read in onStart; with no current project the list is
 * left untouched.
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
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
    SimpleDateFormat sdf = new SimpleDateFormat("d MMM y", Locale.US);
    String keyForLine1 = "line1";
    String keyForLine2 = "line2";

    Map<String, String> action_show_all_entries = new HashMap<>(2);
    action_show_all_entries.put(keyForLine1, "Show all entries");
    action_show_all_entries.put(keyForLine2, "Already 120 minutes on this project this week");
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
        intent.putExtra("projectId", ((NavigationDrawer) getActivity()).getCurrentProject().getId());
        startActivity(intent);
      }
    });
  }
}
