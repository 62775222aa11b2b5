/*
 * Adapter that draws each Item as one row holding its icon resource and its content text.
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

class EntryAttributeListAdapter extends ArrayAdapter<Item> {

    public EntryAttributeListAdapter(Context context, List<Item> items) {
        super(context, R.layout.list_item_icon, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated for every position; the two views are found by id inside it.
        View rowView = inflater.inflate(R.layout.list_item_icon, parent, false);
        ImageView imageView = (ImageView) rowView.findViewById(R.id.list_item2_icon);
        TextView title1 = (TextView) rowView.findViewById(R.id.title1);
        imageView.setImageResource(getItem(position).icon);
        title1.setText(getItem(position).content);

        return rowView;
    }
}
