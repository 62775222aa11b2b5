/*
 * Edits one entry's start time, end time and notes in memory, then saves the entry or drops the
 * changes. onCreate loads the entry from the "entryId" extra and fills the fields through
 * updateView. Each time pick recomputes amount and calls updateView again, and each edit sets
 * didChangeSomething. The save action is the only place the entry is written. Back and up both go
 * through showConfirmDialogIfNecessary, which asks before leaving only when that flag is set.
 */
package dorlelia.timetracker;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.Calendar;

public class EditEntryActivity extends AppCompatActivity {
    /**
     * Working copy loaded in onCreate; edits change its fields directly and reach storage only
     * through save.
     */
    private Entry entry;
    /**
     * Set by a time pick or a notes edit; read when leaving to decide whether to ask about
     * discarding.
     */
    private boolean didChangeSomething = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_entry_activity);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Falls back to -1 when the intent carries no entry id.
        long entryId = getIntent().getLongExtra("entryId", -1);
        entry = Entry.findById(Entry.class, entryId);

        String title = entry.project.name
                + " | " +
                DateUtils.formatDateRange(this, entry.startTime * 1000, entry.endTime * 1000,
                        DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_MONTH
                                | DateUtils.FORMAT_SHOW_WEEKDAY
                );
        setTitle(title);

        // This runs before the notes watcher is attached, so filling the notes field here does not
        // count as a change.
        updateView();

        EditText et = (EditText) findViewById(R.id.notes);
        et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each keystroke copies the whole notes text into the entry.
                entry.notes = s.toString();
                didChangeSomething = true;
            }
        });
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_edit_entry, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_save) {
            // Saves the in-memory entry, including any time or notes edits, and closes the screen.
            entry.save();
            finish();
        } else if (id == android.R.id.home) {
            showConfirmDialogIfNecessary();
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        showConfirmDialogIfNecessary();
    }

    /**
     * "Continue Editing" only dismisses the dialog and keeps the screen open; "Discard" closes the
     * screen without saving.
     */
    private AlertDialog.Builder createConfirmDialog() {
        return new AlertDialog.Builder(this)
            .setMessage("Discard changes?")
            .setPositiveButton("Continue Editing", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {

                }
            })
            .setNegativeButton("Discard", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    EditEntryActivity.this.finish();
                }
            });
    }

    /**
     * When nothing changed, the screen closes at once with no dialog.
     */
    private void showConfirmDialogIfNecessary() {
        if (didChangeSomething) {
            createConfirmDialog().show();
        } else {
            finish();
        }
    }

    /**
     * Opens a 24-hour time picker preset to the entry's current start hour and minute; only the
     * hour and minute change, the date stays.
     */
    public void handleStartTimeClick(View v) {
        Calendar c = Calendar.getInstance();

        TimePickerDialog.OnTimeSetListener handler = new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {

                // The picked hour and minute are applied to the entry's own day.
                Calendar c = Calendar.getInstance();
                c.setTimeInMillis(entry.startTime * 1000);
                c.set(
                        c.get(Calendar.YEAR),
                        c.get(Calendar.MONTH),
                        c.get(Calendar.DATE),
                        hourOfDay,
                        minute
                );
                // Calendar keeps the entry's seconds; dividing by 1000 yields whole epoch seconds.
                entry.startTime = c.getTimeInMillis() / 1000;
                // The amount is end minus start in seconds. For example, 09:00 to 10:30 gives
                // 5400. If the start is moved past the end, the amount becomes negative.
                entry.amount = entry.endTime - entry.startTime;
                updateView();
                didChangeSomething = true;
            }
        };
        c.setTimeInMillis(entry.startTime * 1000);
        TimePickerDialog tpd = new TimePickerDialog(
                this,
                handler,
                c.get(Calendar.HOUR_OF_DAY),
                c.get(Calendar.MINUTE),
                true
        );
        tpd.show();
    }

    /**
     * Mirrors handleStartTimeClick for the end time, keeping the end's own date.
     */
    public void handleEndTimeClick(View v) {
        Calendar c = Calendar.getInstance();

        TimePickerDialog.OnTimeSetListener handler = new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {

                Calendar c = Calendar.getInstance();
                c.setTimeInMillis(entry.endTime * 1000);
                c.set(
                        c.get(Calendar.YEAR),
                        c.get(Calendar.MONTH),
                        c.get(Calendar.DATE),
                        hourOfDay,
                        minute
                );
                // Same whole-seconds conversion as for the start time.
                entry.endTime = c.getTimeInMillis() / 1000;
                // Recomputed from both ends, so the price shown by updateView follows at once.
                entry.amount = entry.endTime - entry.startTime;
                updateView();
                didChangeSomething = true;
            }
        };
        c.setTimeInMillis(entry.endTime * 1000);
        TimePickerDialog tpd = new TimePickerDialog(
                this,
                handler,
                c.get(Calendar.HOUR_OF_DAY),
                c.get(Calendar.MINUTE),
                true
        );
        tpd.show();
    }

    /**
     * Rewrites all four fields from the entry. The price comes from getPrice, so it reflects the
     * amount rounded up to whole minutes.
     */
    private void updateView() {
        String startTime = DateUtils.formatDateTime(
                this, entry.startTime * 1000, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_TIME);
        String endTime = DateUtils.formatDateTime(
                this, entry.endTime * 1000, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_TIME);
        String price = Helper.getFormattedPrice(entry.getPrice());

        ((TextView) findViewById(R.id.start_time)).setText(startTime);
        ((TextView) findViewById(R.id.end_time)).setText(endTime);
        ((TextView) findViewById(R.id.price)).setText(price + " " + entry.project.currency);
        ((TextView) findViewById(R.id.notes)).setText(entry.notes);
    }

}
