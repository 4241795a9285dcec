/*
 * Spinner adapter for Place items. Both the closed view and each drop-down row go through
 * getCustomView, which inflates item_spinner and writes the place's name into its txtName label,
 * so the two look alike.
 */
package ir.cytalin.web;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import ir.cytalin.R;

import java.util.List;

public class CustomAdapterSpinner extends ArrayAdapter<Place> {
    public Resources res;
    LayoutInflater inflater;
    List<Place> places;
    private Context context;

    public CustomAdapterSpinner(Context context, List<Place> items) {
        super(context, R.layout.item_spinner, items);

        this.context = context;
        this.places = items;


        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Inflates a new row on each call with attachToRoot false, since the spinner adds the returned
     * view itself. A position outside places throws from List.get.
     */
    public View getCustomView(int position, View convertView, ViewGroup parent) {
        View row = inflater.inflate(R.layout.item_spinner, parent, false);
        TextView label = (TextView) row.findViewById(R.id.txtName);

        label.setText(places.get(position).getName());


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
