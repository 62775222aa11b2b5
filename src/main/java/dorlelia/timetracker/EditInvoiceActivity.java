/*
 * Shows one invoice from the "invoiceId" extra, with its entry count and paid state, and links to
 * SelectEntriesActivity. The title combines the project name with either the date span of its
 * entries or its creation time. The paid switch toggles the stored flag and saves the invoice at
 * once. render runs both in onCreate and in onResume, so the entry count is current again after
 * returning from the selection screen.
 */
package dorlelia.timetracker;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.format.DateUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

public class EditInvoiceActivity extends AbstractProjectActivity {
    /**
     * Loaded once in onCreate. Later renders read entries through getEntries, which queries
     * storage each time.
     */
    private Invoice invoice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_invoice_activity);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Get the invoice from the id and render it
        long invoiceId = getIntent().getLongExtra("invoiceId", -1);
        invoice = Invoice.findById(Invoice.class, invoiceId);

        // With two or more entries, the title spans the oldest entry's start to the newest entry's
        // end. Otherwise it shows the creation time relative to now, at minute resolution,
        // switching to an absolute date after a day.
        String time = invoice.getEntries().size() >= 2
                ?
                DateUtils.formatDateRange(this, invoice.getStartTime() * 1000, invoice.getEndTime() * 1000,
                        DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_MONTH
                                | DateUtils.FORMAT_SHOW_WEEKDAY
                ).toString()
                :
                DateUtils.getRelativeDateTimeString(this, invoice.createdAt * 1000,
                        DateUtils.MINUTE_IN_MILLIS, DateUtils.DAY_IN_MILLIS,
                        DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_MONTH
                                | DateUtils.FORMAT_SHOW_WEEKDAY).toString();
        String title = invoice.project.name
                + " | " +
                time;
        setTitle(title);

        render();



        ((Switch) findViewById(R.id.paid)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The stored flag is flipped rather than set to isChecked, then saved right away.
                // There is no separate save step.
                invoice.isPaid = !invoice.isPaid;
                invoice.save();
                render();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No menu is inflated, so the action bar has no items of its own.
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

    public void handleEntriesClick(View v) {
        Intent intent = new Intent(this, SelectEntriesActivity.class);
        // The invoice id and, through startActivityWithProject, the project id both go to the
        // selection screen.
        intent.putExtra("invoiceId", invoice.getId());
        startActivityWithProject(intent);
    }

    private void render() {
        TextView textView = (TextView) findViewById(R.id.entries);
        Switch paidSwitch = (Switch) findViewById(R.id.paid);
        TextView paidLabel = (TextView) findViewById(R.id.paid_label);

        // The count comes from a fresh query, so entries added or removed elsewhere show up here.
        String entries = invoice.getEntries().size() + " " + getString(R.string.entries);
        String paid = invoice.isPaid ? getString(R.string.already_paid) : getString(R.string.not_paid_yet);

        textView.setText(entries);
        paidLabel.setText(paid);
        paidSwitch.setChecked(invoice.isPaid);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes after returning from SelectEntriesActivity. It also runs once right after
        // onCreate.
        render();
    }
}
