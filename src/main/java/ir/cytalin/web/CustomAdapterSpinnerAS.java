/*
 * Spinner adapter for plain strings that mirrors the Place spinner. getView and getDropDownView
 * both delegate to getCustomView, so the selected item and the open list share the item_spinner
 * layout, with the string shown in txtName.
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

public class CustomAdapterSpinnerAS extends ArrayAdapter<String> {
    public Resources res;
    LayoutInflater inflater;
    List<String> items;
    private Context context;

    public CustomAdapterSpinnerAS(Context context, List<String> items) {
        super(context, R.layout.item_spinner, items);

        this.context = context;
        this.items = items;


        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Builds a fresh row per call and sets the label straight from items at this position. A
     * position outside items throws IndexOutOfBoundsException from List.get.
     */
    public View getCustomView(int position, View convertView, ViewGroup parent) {
        View row;
        row = inflater.inflate(R.layout.item_spinner, parent, false);
        TextView label = (TextView) row.findViewById(R.id.txtName);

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
