/*
 * Lets the user choose which of the current project's entries go on an invoice. With an invoiceId
 * extra it edits that invoice: its entries start checked, and pressing Up links the choice.
 * Without the extra, the create-invoice menu item makes a new invoice, links the checked entries
 * and opens InvoiceActivity. The menu item is enabled only while at least one row is checked. The
 * items list is shared with SelectEntriesListAdapter, and each SelectableEntryItem.toggle calls
 * back into updateMenu.
 */
package dorlelia.timetracker;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

public class SelectEntriesActivity extends AbstractProjectActivity {

    private ListView entryList;
    /**
     * Null means a new invoice is being made; non-null means an existing one is being edited.
     */
    private Invoice invoice;
    /**
     * Kept for updateMenu; it stays null until onCreateOptionsMenu has run.
     */
    private Menu menu;

    private ArrayList<SelectableEntryItem> items;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.select_entries_activity);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        entryList = (ListView) findViewById(R.id.entry_list);
        // -1 marks a missing extra and selects new-invoice mode.
        long invoiceId = getIntent().getLongExtra("invoiceId", -1);
        if(invoiceId != -1) {
            invoice = Invoice.findById(Invoice.class, invoiceId);
        } else {
            invoice = null;
        }

        initList();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        this.menu = menu;
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.select_entries_menu, menu);

        MenuItem createInvoice = menu.findItem(R.id.action_create_invoice);
        // Starts disabled; updateMenu enables it after the first selection. When an invoice is
        // being edited it is hidden.
        createInvoice.setEnabled(false);

        if (invoice != null) {
            createInvoice.setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        int id = item.getItemId();

        if (id == android.R.id.home) {
            // Only edit mode saves on Up; in new-invoice mode leaving discards the selection.
            if(invoice != null) {
                saveEntries();
            }
            finish();
        } else if (id == R.id.action_create_invoice) {
            // The invoice is created and saved first, so saveEntries links the entries to it and
            // its id can go into the InvoiceActivity intent.
            createInvoice();
            saveEntries();

            finish();
            Intent intent = new Intent(this, InvoiceActivity.class);
            intent.putExtra("invoiceId", invoice.getId());
            startActivityWithProject(intent);
        } else {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    private void createInvoice() {
        invoice = new Invoice(getProject());
        // Stored in epoch seconds.
        invoice.createdAt = System.currentTimeMillis() / 1000;
        invoice.save();
    }

    private void saveEntries() {
        for(SelectableEntryItem item : items) {
            Entry entry = item.entry;
            // Links selected entries with no invoice; entries on another invoice keep theirs, and
            // this invoice's unselected ones stay detached as initList left them.
            if(entry.invoice == null  && item.isSelected()) {
                entry.invoice = invoice;
            }
            // Every entry is saved, selected or not, which makes the detachment done by initList
            // permanent for unselected entries of this invoice.
            entry.save();
        }

    }

    /**
     * Builds one row per project entry. A row is checked when the entry is among the invoice's
     * entries. Entries of this invoice get their invoice cleared in memory, so the adapter shows
     * them as editable rather than locked. Example: editing invoice 7 with entries A and B, where
     * C belongs to invoice 9, gives A and B checked and editable and C checked and locked.
     */
    private void initList() {
        items = new ArrayList<SelectableEntryItem>();

        List<Entry> alreadySelectedEntries = null;

        if (invoice != null) {
            alreadySelectedEntries = invoice.getEntries();
        }

        for (Entry entry : getProject().getEntries()) {
            boolean isSelected = false;

            if(alreadySelectedEntries != null) {
                for (Entry alreadySelected : alreadySelectedEntries) {
                    if (sameId(alreadySelected.getId(), entry.getId())) {
                        isSelected = true;
                    }
                }
            }

            if(invoice != null && entry.invoice != null && sameId(entry.invoice.getId(), invoice.getId())) {
                entry.invoice = null;
            }

            items.add(new SelectableEntryItem(entry, this, isSelected));
        }

        entryList.setClickable(true);
        entryList.setAdapter(new SelectEntriesListAdapter(this, items));
    }

    // Compares boxed ids by value
    private static boolean sameId(Long first, Long second) {
        return first == null ? second == null : first.equals(second);
    }

    public void updateMenu() {
        // Acts only in new-invoice mode and only once the menu exists; the item's enabled state
        // follows the current selection.
        if(invoice == null && menu != null) {
            MenuItem item = menu.findItem(R.id.action_create_invoice);
            item.setEnabled(isAtleastOneItemSelected());
        }
    }

    private boolean isAtleastOneItemSelected() {
        for (SelectableEntryItem item : items) {
            if(item.isSelected()) {
                return true;
            }
        }
        return false;
    }
}
