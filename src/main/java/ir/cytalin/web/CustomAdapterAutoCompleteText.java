/*
 * An ArrayAdapter of strings shown in the platform's one-line dropdown row; it adds no behaviour
 * of its own.
 */
package ir.cytalin.web;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * Suggestion list of the search boxes over the shared search history. The filter is
 * ArrayAdapter's own: an item matches when it, or one of its words, starts with the typed text.
 */
public class CustomAdapterAutoCompleteText extends ArrayAdapter<String> {

    public CustomAdapterAutoCompleteText(Context context, List<String> items) {
        super(context, android.R.layout.simple_dropdown_item_1line, items);
    }
}
