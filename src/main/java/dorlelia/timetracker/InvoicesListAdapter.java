/*
 * Turns each Invoice into a two-line row: relative creation time above, formatted price plus
 * project currency below, and a check icon when the invoice is paid.
 */
package dorlelia.timetracker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

class InvoicesListAdapter extends ArrayAdapter<Invoice> {
  public InvoicesListAdapter(Context context, List<Invoice> objects) {
    super(context, R.layout.list_item2, objects);
  }

  @Override public View getView(int position, View convertView, ViewGroup parent) {
    final LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    // A fresh row is inflated on every call and convertView is not reused, so each row starts from
    // the layout's default icon.
    final View rowView = inflater.inflate(R.layout.list_item2, parent, false);

    final TextView title1 = (TextView) rowView.findViewById(R.id.title1);
    final TextView title2 = (TextView) rowView.findViewById(R.id.title2);
    final ImageView icon = (ImageView) rowView.findViewById(R.id.list_item2_icon);

    Invoice invoice = getItem(position);
    String line1 = Helper.getFormattedTimeRangeRelative(getContext(), invoice.createdAt).toString();
    String line2 = Helper.getFormattedPrice(invoice.getPrice()) + " " + invoice.project.currency;

    title1.setText(line1);
    title2.setText(line2);

    // Unpaid rows keep whatever icon list_item2 sets by default.
    if (invoice.isPaid) {
      icon.setImageResource(R.drawable.ic_check_grey_24dp);
    }

    return rowView;
  }
}
