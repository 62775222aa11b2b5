/*
 * Shows one stored invoice, found by the "invoiceId" intent extra, as a titled list of three rows:
 * tracked time, price with the project currency, and paid status. The title joins the project name
 * with either a date range across the invoice's entries or its relative creation time. The items
 * list is shared with the adapter, and onResume reloads the invoice and refills that same list, so
 * edits made in EditInvoiceActivity show up on return.
 */
package dorlelia.timetracker;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.format.DateUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

public class InvoiceActivity extends AbstractProjectActivity {
  private List<Item> items = new ArrayList<>();
  private EntryAttributeListAdapter adapter;
  private ListView attributeList;
  private Invoice invoice;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.invoice_activity);

    // -- Enable back arrow
    Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    fetchInvoice();
    int flags = DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_WEEKDAY;
    // Times are kept in seconds and multiplied by 1000L into the milliseconds DateUtils expects,
    // e.g. createdAt 1,500,000,000 becomes 1,500,000,000,000 ms. With fewer than two entries the
    // relative creation time replaces the range.
    String invoiceTime = String.valueOf(
      invoice.getEntries().size() >= 2 ?
      DateUtils.formatDateRange(this, invoice.getStartTime() * 1000L, invoice.getEndTime() * 1000L, flags) :
      DateUtils.getRelativeDateTimeString(this, invoice.createdAt * 1000L, DateUtils.MINUTE_IN_MILLIS, DateUtils.DAY_IN_MILLIS, flags)
    );
    String title = invoice.project.name + " | " + invoiceTime;
    setTitle(title);

    attributeList = (ListView) findViewById(R.id.invoice_attribute_list);

    initList();

    initListItems();

    findViewById(R.id.edit).setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        Intent intent = new Intent(InvoiceActivity.this, EditInvoiceActivity.class);
        intent.putExtra("invoiceId", invoice.getId());
        startActivityWithProject(intent);
      }
    });
  }

  private void fetchInvoice() {
    // A missing extra gives -1, which is passed to findById unchanged.
    long invoiceId = getIntent().getLongExtra("invoiceId", -1);
    invoice = Invoice.findById(Invoice.class, invoiceId);
  }

  private void initListItems() {
    // Cleared first so that repeated calls from onResume leave exactly three rows.
    items.clear();
    items.add(new Item(
        Helper.getTimeAmount(this, invoice.getAmount()),
        R.drawable.ic_timeline_grey_24dp
    ));
    items.add(new Item(
        Helper.getFormattedPrice(invoice.getPrice()) + " " + invoice.project.currency,
        R.drawable.ic_attach_money_grey_24dp
    ));
    items.add(new Item(
        invoice.isPaid ? getText(R.string.already_paid).toString() : getText(R.string.not_paid_yet).toString(),
        R.drawable.ic_attach_money_grey_24dp
    ));
  }

  private void initList() {
    attributeList.setDivider(null);
    adapter = new EntryAttributeListAdapter(this, items);
    attributeList.setAdapter(adapter);
  }

  @Override public boolean onCreateOptionsMenu(Menu menu) {
    return true;
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {
    boolean result = true;

    // The Up arrow finishes this activity, returning to whichever screen started it.
    if (item.getItemId() == android.R.id.home) {
      finish();
    } else {
      result = super.onOptionsItemSelected(item);
    }

    return result;
  }

  @Override protected void onResume() {
    super.onResume();
    fetchInvoice();
    initList();
    initListItems();
    // The adapter reads the items list directly, so it must be notified after the list is
    // refilled.
    adapter.notifyDataSetChanged();
  }
}
