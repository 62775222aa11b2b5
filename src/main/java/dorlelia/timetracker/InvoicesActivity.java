/*
 * Lists the current project's invoices, newest first, and opens a tapped one in InvoiceActivity by
 * passing its id. The floating button starts SelectEntriesActivity to build a new invoice. Each
 * onResume loads the invoices on a background thread, then hands the adapter and the empty-state
 * visibility to the UI thread, so the list refreshes after returning from other screens.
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

import java.util.List;

public class InvoicesActivity extends AbstractProjectActivity implements AdapterView.OnItemClickListener {
  private ListView list;
  private View createInvoiceButton;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.invoices_activity);

    Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    createInvoiceButton = findViewById(R.id.fab);
    createInvoiceButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        Intent intent = new Intent(InvoicesActivity.this, SelectEntriesActivity.class);
        startActivityWithProject(intent);
      }
    });
    setTitle(getProject().name + " " + getString(R.string.invoices));

    list = (ListView) findViewById(R.id.invoice_list);
  }

  private void initList(List<Invoice> invoices) {
    final InvoicesListAdapter adapter = new InvoicesListAdapter(this, invoices);

    list.setOnItemClickListener(this);

    // setAdapter touches the view, so it is posted to the UI thread; initList is called from the
    // loading thread.
    runOnUiThread(new Runnable() {
      @Override public void run() {
        list.setAdapter(adapter);
      }
    });
  }

  @Override public boolean onCreateOptionsMenu(Menu menu) {
    return true;
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {
    boolean result = true;
    int id = item.getItemId();

    switch (id) {
      // The settings item is consumed without any action.
      case R.id.action_settings:
        break;

      case android.R.id.home:
        finish();
        break;

      default:
        result = super.onOptionsItemSelected(item);
    }
    return result;
  }

  @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    // Re-queries the invoices instead of reading the adapter. The position matches because both
    // lists use the same created_at DESC order, as long as no invoice was added or removed in
    // between.
    Invoice invoice = getProject().getInvoices().get(position);

    Intent intent = new Intent(this, InvoiceActivity.class);
    intent.putExtra("invoiceId", invoice.getId());
    startActivityWithProject(intent);
  }

  @Override protected void onResume() {
    super.onResume();

    new Thread(new Runnable() {
      @Override public void run() {
        final List<Invoice> invoices = getProject().getInvoices();
        final boolean isEmptyState = invoices.isEmpty();

        initList(invoices);

        runOnUiThread(new Runnable() {
          @Override public void run() {
            // INVISIBLE, unlike GONE, keeps the empty-state view's space in the layout.
            int visibility = isEmptyState ? View.VISIBLE : View.INVISIBLE;
            findViewById(R.id.empty_state).setVisibility(visibility);
          }
        });
      }
    }).start();
  }
}
