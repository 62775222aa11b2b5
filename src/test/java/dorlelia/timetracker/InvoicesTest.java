/*
 * Checks one project's invoice screens: the list of invoices, choosing entries for a new invoice,
 * the figures of one invoice, and the invoice editor. Before each test, two entries of 3601
 * seconds are stored, one three days ago and one a day ago. invoice() stores an invoice and then
 * attaches entries to it by setting each entry's invoice field and saving the entry. Screens are
 * built with Robolectric, and next() checks which screen each one starts.
 */
package dorlelia.timetracker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

public class InvoicesTest extends AppTest {
  private Project project;
  private Entry older;
  private Entry newer;

  @Before public void storeEntries() {
    project = project("Iota");
    // Seconds rather than milliseconds, matching how the entries store their times.
    long now = System.currentTimeMillis() / 1000;
    // 3601 seconds are billed as 61 minutes: 40.67 at 40 per hour.
    older = entry(project, now - 3 * 86400, 3601);
    newer = entry(project, now - 86400, 3601);
  }

  /**
   * The invoice is saved first, so it is stored before any entry is saved with it.
   */
  private Invoice invoice(Entry... entries) {
    Invoice invoice = new Invoice(project);
    invoice.save();
    for (Entry entry : entries) {
      entry.invoice = invoice;
      entry.save();
    }
    return invoice;
  }

  private static <T extends android.app.Activity> T open(Class<T> type, Intent intent) {
    return Robolectric.buildActivity(type, intent).setup().get();
  }

  /**
   * Takes the next intent the activity started and fails unless it targets the expected class.
   */
  private static Intent next(android.app.Activity activity, Class<?> expected) {
    Intent intent = shadowOf(activity).getNextStartedActivity();
    assertEquals(expected.getName(), intent.getComponent().getClassName());
    return intent;
  }

  /**
   * Builds a fresh row from the adapter and reads one text view, so the list does not need to be
   * laid out.
   */
  private static String row(ListView list, int position, int viewId) {
    return ((TextView) list.getAdapter().getView(position, null, list).findViewById(viewId)).getText().toString();
  }

  /**
   * Unlike row(), this clicks a laid-out child of the list, so the list must already have
   * children; position counts from the first child shown.
   */
  private static void clickRow(ListView list, int position) {
    list.getChildAt(position).performClick();
  }

  private static MenuItem createAction(android.app.Activity activity) {
    return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_create_invoice);
  }

  /**
   * Returns the ids of the invoice's entries in the order getEntries returns them.
   */
  private static long[] entryIds(Invoice invoice) {
    return invoice.getEntries().stream().mapToLong(Entry::getId).toArray();
  }

  /**
   * Opens the list first with no invoices to see the empty state, then stores two invoices and
   * opens a fresh screen with the same intent.
   */
  @Test public void invoicesListNewestFirstAndEmptyState() throws InterruptedException {
    NavigationDrawer drawer = open(NavigationDrawer.class, new Intent());
    shadowOf(drawer).clickMenuItem(R.id.action_invoices);
    Intent intent = next(drawer, InvoicesActivity.class);
    InvoicesActivity empty = open(InvoicesActivity.class, intent);
    waitForAdapter((ListView) empty.findViewById(R.id.invoice_list));
    assertEquals(View.VISIBLE, empty.findViewById(R.id.empty_state).getVisibility());

    Invoice first = invoice(older);
    // Lowering createdAt by 60 makes this the older invoice, so it falls to row 1 and the paid one
    // takes row 0.
    first.createdAt -= 60;
    first.save();
    Invoice paid = invoice(newer);
    paid.isPaid = true;
    paid.save();
    InvoicesActivity activity = open(InvoicesActivity.class, intent);
    ListView list = (ListView) activity.findViewById(R.id.invoice_list);
    waitForAdapter(list);
    assertNotEquals(View.VISIBLE, activity.findViewById(R.id.empty_state).getVisibility());
    assertEquals(2, list.getAdapter().getCount());
    // Row 0 is the paid invoice holding the newer entry: 3601 s is billed as 61 minutes, and 61 ×
    // 40 / 60 gives 40.67.
    assertEquals("40.67 EUR", row(list, 0, R.id.title2));
    ImageView icon = (ImageView) list.getAdapter().getView(0, null, list).findViewById(R.id.list_item2_icon);
    // Only the paid invoice shows the check icon; the unpaid row has no drawable at all.
    assertEquals(R.drawable.ic_check_grey_24dp, shadowOf(icon.getDrawable()).getCreatedFromResId());
    assertNull(((ImageView) list.getAdapter().getView(1, null, list).findViewById(R.id.list_item2_icon)).getDrawable());

    // Tapping row 1 opens the older invoice by its id.
    list.performItemClick(list.getChildAt(1), 1, 0);
    assertEquals((long) first.getId(), next(activity, InvoiceActivity.class).getLongExtra("invoiceId", -1));
    // The floating button starts entry selection with no invoiceId.
    activity.findViewById(R.id.fab).performClick();
    assertFalse(next(activity, SelectEntriesActivity.class).hasExtra("invoiceId"));
  }

  /**
   * The first invoice already holds the older entry, so only the newer entry is free to go on a
   * new invoice.
   */
  @Test public void createInvoiceFromSelectedEntries() {
    Invoice first = invoice(older);
    Intent intent = new Intent().putExtra("projectId", project.getId());
    SelectEntriesActivity activity = open(SelectEntriesActivity.class, intent);
    ListView list = (ListView) activity.findViewById(R.id.entry_list);
    // Create stays disabled until at least one free entry is selected.
    assertFalse(createAction(activity).isEnabled());

    // Row 0 is the newer, free entry; row 1 is locked on the first invoice and not counted.
    clickRow(list, 0);
    assertTrue(createAction(activity).isEnabled());
    // Clicking the same row again unselects it, which disables create.
    clickRow(list, 0);
    assertFalse(createAction(activity).isEnabled());
    // Selecting the locked row does not count, so create stays disabled.
    clickRow(list, 1);
    assertFalse(createAction(activity).isEnabled());
    // Selects the newer entry again for the invoice created next.
    clickRow(list, 0);

    ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_create_invoice, 0);
    // Reads the new invoice back by the id passed to InvoiceActivity; it holds only the newer
    // entry, while the first invoice keeps the older one.
    Invoice created = Invoice.findById(Invoice.class, next(activity, InvoiceActivity.class).getLongExtra("invoiceId", -1));
    assertArrayEquals(new long[] {newer.getId()}, entryIds(created));
    assertArrayEquals(new long[] {older.getId()}, entryIds(Invoice.findById(Invoice.class, first.getId())));
  }

  /**
   * With both entries on one invoice, 7202 s shows as 2 hours 0 minutes 2 seconds, and the two
   * charges of 40.67 add up to 81.34.
   */
  @Test public void invoiceScreenShowsFigures() {
    Invoice invoice = invoice(older, newer);
    Intent intent = new Intent().putExtra("projectId", project.getId()).putExtra("invoiceId", invoice.getId());
    InvoiceActivity activity = open(InvoiceActivity.class, intent);

    ListView list = (ListView) activity.findViewById(R.id.invoice_attribute_list);
    assertEquals("2 hours, 0 minutes, 2 seconds", row(list, 0, R.id.title1));
    assertEquals("81.34 EUR", row(list, 1, R.id.title1));
    assertEquals("Not paid yet", row(list, 2, R.id.title1));

    activity.findViewById(R.id.edit).performClick();
    assertEquals((long) invoice.getId(), next(activity, EditInvoiceActivity.class).getLongExtra("invoiceId", -1));
  }

  /**
   * The range runs from the older entry's start to the newer entry's end. The price is compared
   * within a thousandth because it is a floating-point sum.
   */
  @Test public void invoiceRangeInOrderAndPriceWithCents() {
    Invoice invoice = invoice(older, newer);
    assertEquals(older.startTime, invoice.getStartTime());
    assertEquals(newer.endTime, invoice.getEndTime());
    assertEquals(81.34, invoice.getPrice(), 0.001);
  }

  /**
   * Clicking paid stores the flag at once, with no save action, and changes the label.
   */
  @Test public void editInvoicePaidAndEntries() {
    Invoice invoice = invoice(older);
    Intent intent = new Intent().putExtra("projectId", project.getId()).putExtra("invoiceId", invoice.getId());
    EditInvoiceActivity activity = open(EditInvoiceActivity.class, intent);

    activity.findViewById(R.id.paid).performClick();
    assertTrue(Invoice.findById(Invoice.class, invoice.getId()).isPaid);
    assertEquals("Already paid", ((TextView) activity.findViewById(R.id.paid_label)).getText().toString());

    activity.findViewById(R.id.entries).performClick();
    // The selection screen is built from the editor's own intent, so it works on this invoice.
    SelectEntriesActivity select = open(SelectEntriesActivity.class, next(activity, SelectEntriesActivity.class));
    ListView list = (ListView) select.findViewById(R.id.entry_list);
    // Row 0, the newer entry, is added and row 1, the older one on this invoice, is removed. After
    // leaving by up, the stored invoice holds only the newer entry.
    clickRow(list, 0);
    clickRow(list, 1);
    shadowOf(select).clickMenuItem(android.R.id.home);
    assertTrue(select.isFinishing());
    assertArrayEquals(new long[] {newer.getId()}, entryIds(invoice));
  }
}
