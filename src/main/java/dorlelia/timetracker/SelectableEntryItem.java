/*
 * Pairs an Entry with a selection flag for the entry picker. It builds the row texts from the
 * entry, and each toggle flips the flag and asks SelectEntriesActivity to update its
 * create-invoice item.
 */
package dorlelia.timetracker;

class SelectableEntryItem {
    // TODO: make this private
    public final Entry entry;
    private SelectEntriesActivity context;

    private boolean selected;

    SelectableEntryItem(Entry entry, SelectEntriesActivity context, boolean selected) {
        this.entry = entry;
        this.context = context;
        this.selected = selected;
    }

    public String title() {
        return entry.getFormattedTimeRangeRelative(context).toString();
    }

    public String subtitle() {
        // Reads as amount, a slash, then the formatted price followed by the project's currency
        // with no space between.
        return entry.getAmountHumanReadable(context) + " / " + Helper.getFormattedPrice(entry.getPrice()) + entry.project.currency;
    }

    public void toggle() {
        selected = !selected;
        context.updateMenu();
    }

    public boolean isSelected() {
        return selected;
    }
}
