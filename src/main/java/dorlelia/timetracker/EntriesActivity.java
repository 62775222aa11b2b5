/*
 * Lists a project's entries and opens EntryActivity for the tapped one. onCreate starts a
 * background thread, which checks whether the project has entries and shows or hides the
 * empty-state view on the UI thread. It then builds the row data and posts the adapter to the UI
 * thread. A tap reloads the entries and picks the one at the tapped position, so the order
 * getEntries returns must match the order used to build the list.
 */
package dorlelia.timetracker;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EntriesActivity extends AbstractProjectActivity implements AdapterView.OnItemClickListener {
    /**
     * Filled from the background thread; only the adapter assignment is posted back to the UI
     * thread.
     */
    private ListView entryList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.entries_activity);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        entryList = (ListView) findViewById(R.id.entry_list);

        setTitle(getProject().name + " " + getString(R.string.entries));

        // Loading runs off the UI thread so the database reads do not block the screen.
        startListThread();
    }


    private void startListThread() {
        // Start list loading thread
        (new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs on a background thread and reads from the database there; the visibility
                // change below is posted to the UI thread.
                final boolean isEmptyState = getProject().getEntries().isEmpty();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        EntriesActivity.this.findViewById(R.id.empty_state).setVisibility(
                                isEmptyState ? View.VISIBLE : View.INVISIBLE
                        );
                    }
                });
                initList();
            }
        })).start();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        } else if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }



    private void initList() {
        // The entries are read a second time here, after the emptiness check above.
        List<Entry> entries = getProject().getEntries();

        List<Map<String, String>> data = new ArrayList<>(entries.size());
        String key1 = "line1";
        String key2 = "line2";
        for (Entry entry : entries) {
            String line1 = entry.getFormattedTimeRangeRelative(this).toString();
            // The second row line is duration in hours with one decimal, a slash, then price and
            // currency. For example, 5400 s at 30 per hour gives 1.5, the hour label, "/ 45" and
            // the currency.
            String line2 = entry.getAmountHumanReadable(this) + " / " + Helper.getFormattedPrice(entry.getPrice()) + getProject().currency;
            Map<String, String> line = new HashMap<>(2);

            line.put(key1, line1);
            line.put(key2, line2);
            data.add(line);
        }

        // Each map's "line1" and "line2" values go into title1 and title2 of list_item2.
        final SimpleAdapter adapter = new SimpleAdapter(
            this,
            data,
            R.layout.list_item2,
            new String[]{key1, key2},
            new int[]{R.id.title1, R.id.title2}
        );

        entryList.setOnItemClickListener(this);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The adapter is set on the UI thread, since views may only be changed there.
                entryList.setAdapter(adapter);
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes a freshly loaded list, not the adapter's data.
        Entry e = getProject().getEntries().get(position);

        Intent intent = new Intent(this, EntryActivity.class);
        intent.putExtra("entryId", e.getId());
        startActivity(intent);
    }
}
