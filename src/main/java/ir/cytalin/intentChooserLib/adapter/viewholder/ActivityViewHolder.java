/*
 * Holds the icon and label views of one inflated activity row for a RecyclerView, looked up once
 * so binding code can reach them without repeated searches.
 */
package ir.cytalin.intentChooserLib.adapter.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import ir.cytalin.R;

public class ActivityViewHolder extends RecyclerView.ViewHolder {

    public ImageView iconView;

    public TextView labelView;


    public ActivityViewHolder(View itemView) {
        super(itemView);
        iconView = (ImageView) itemView.findViewById(R.id.mac_item_activity_icon);
        labelView = (TextView) itemView.findViewById(R.id.mac_item_activity_label);
    }

    public static ActivityViewHolder newInstance(ViewGroup parent) {
        // Passing the parent with false applies its layout params without attaching the row; the
        // RecyclerView attaches it itself.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_activity, parent, false);
        return new ActivityViewHolder(itemView);
    }

}
