/*
 * Renders each SelectableEntryItem as a row with two titles and a checkbox, inflating a fresh row
 * on every call instead of reusing convertView. A click on the row toggles the checkbox, and a
 * checkbox change toggles the item, so the item's flag and the activity's menu stay in step.
 * Entries already on an invoice are shown checked, greyed out and locked.
 */
package dorlelia.timetracker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.util.List;

class SelectEntriesListAdapter extends ArrayAdapter<SelectableEntryItem> {

    public SelectEntriesListAdapter(Context context, List<SelectableEntryItem> objects) {
        super(context, R.layout.list_item2_checkbox, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.list_item2_checkbox, parent, false);

        final TextView title1 = (TextView) rowView.findViewById(R.id.title1);
        final TextView title2 = (TextView) rowView.findViewById(R.id.title2);

        final CheckBox checkBox = (CheckBox) rowView.findViewById(R.id.checkbox);

        final SelectableEntryItem item = getItem(position);

        // The initial check is set before the listener is attached, so it does not toggle the
        // item.
        if(item.isSelected()) {
            checkBox.setChecked(true);
        }

        rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled boxes (already invoiced entries) ignore clicks on the row.
                if(checkBox.isEnabled()) {
                    checkBox.toggle();
                }
            }
        });

        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The listener flips the item instead of copying isChecked; this stays in step
                // because the listener sees only user changes.
                item.toggle();
            }
        });

        title1.setText(item.title());
        title2.setText(item.subtitle());

        if(item.entry.invoice != null) {
            // Entries already on an invoice are checked but locked, without toggling the item.
            checkBox.setOnCheckedChangeListener(null);
            checkBox.setChecked(true);
            checkBox.setEnabled(false);
            // The title is greyed and the subtitle gets the already-invoiced label.
            title1.setTextColor(getContext().getColor(R.color.md_grey_400));
            title2.setText(title2.getText() + " (" + getContext().getString(R.string.already_invoiced) + ")");
        }

        return rowView;
    }
}
