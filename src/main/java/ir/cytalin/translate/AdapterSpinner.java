/*
 * Supplies a spinner with string rows: both the closed view and each drop-down row come from
 * getCustomView, which puts the string at the given position into the txtName text view of the
 * item_spinner_tran layout.
 */
package ir.cytalin.translate;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import ir.cytalin.R;

import java.util.List;

public class AdapterSpinner extends ArrayAdapter<String> {
    LayoutInflater inflater;
    List<String> items;
    public Resources res;
    private Context context;

    /**
     * The same list goes to the base adapter, for its count, and to items, from which
     * getCustomView reads each label; the inflater comes from the context's system service.
     */
    public AdapterSpinner(Context context, List<String> items) {
        super(context, R.layout.item_spinner_tran, items);
        this.context = context;
        this.items = items;
        inflater=(LayoutInflater)context.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * A new row is inflated on each call and convertView is not read; parent only supplies layout
     * parameters, and position must be a valid index into items.
     */
    public View getCustomView(final int position, View convertView, ViewGroup parent) {
        View row=inflater.inflate(R.layout.item_spinner_tran, parent, false);
        TextView label=(TextView)row.findViewById(R.id.txtName);
        label.setText(items.get(position));
        return row;
    }
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {

        return getCustomView(position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }
}
