/*
 * Read-only detail screen for one entry, shown as an icon list of time range, duration, price and
 * notes. The entry comes from the "entryId" extra. The edit button opens EditEntryActivity with
 * the same id. On return, onResume reloads the entry and refills the same items list that the
 * adapter holds, then tells the adapter to redraw.
 */
package dorlelia.timetracker;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.format.DateUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;

public class EntryActivity extends AppCompatActivity {
    private EntryAttributeListAdapter adapter;
    private ListView entryAttributeList;
    /**
     * This one list is shared with the adapter, so it is refilled in place and never replaced.
     */
    private ArrayList<Item> items = new ArrayList<>();

    private Entry entry;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.entry_activity);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Must run before the title is built, because the title reads the entry.
        fetchEntry();

        String title = entry.project.name
                + " | " +
                DateUtils.formatDateRange(this, entry.startTime * 1000, entry.endTime * 1000,
                        DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_MONTH
                                | DateUtils.FORMAT_SHOW_WEEKDAY
                );
        setTitle(title);


        entryAttributeList = (ListView) findViewById(R.id.entry_attribute_list);
        initListItems();
        initList();
    }

    private void fetchEntry() {
        long entryId = getIntent().getLongExtra("entryId", -1);
        entry = Entry.findById(Entry.class, entryId);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    private void initListItems() {
        items.clear();

        String fromTo = entry.getFormattedTimeRange(this);
        items.add(new Item(fromTo, R.drawable.ic_access_time_grey_24dp));

        // The duration is spelled out in hours, minutes and seconds from the unrounded amount,
        // while the price uses the rounded one.
        String amount = Helper.getTimeAmount(this, entry.amount);
        items.add(new Item(amount, R.drawable.ic_timeline_grey_24dp));

        String price = Helper.getFormattedPrice(entry.getPrice());
        items.add(new Item(price + " " + entry.project.currency, R.drawable.ic_attach_money_grey_24dp));
        // Empty notes get no row, so the list has three or four items.
        if (entry.notes.length() > 0) {
            items.add(new Item(entry.notes, R.drawable.ic_speaker_notes_grey_24dp));
        }
    }

    private void initList() {
        // Add items to the list
        entryAttributeList.setDivider(null);
        // Created once; onResume relies on it already existing.
        adapter = new EntryAttributeListAdapter(this, items);
        entryAttributeList.setAdapter(adapter);
    }

    public void handleEditClick(View v) {
        Intent intent = new Intent(this, EditEntryActivity.class);
        intent.putExtra("entryId", entry.getId());
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The entry is reloaded so that values saved in the edit screen are shown.
        fetchEntry();
        initListItems();
        // Needed because items was changed in place under the adapter.
        adapter.notifyDataSetChanged();
    }
}
