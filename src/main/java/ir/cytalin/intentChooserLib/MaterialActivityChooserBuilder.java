/*
 * Builds and shows a dialog that lists every app able to handle an intent in a three-column grid,
 * then starts the app the user taps. Callers set the intent and title through the chained
 * with-methods and then call show, which resolves the matching activities once and binds them to
 * the grid. On a tap, the click handler copies mIntent, adds the chosen app's component and starts
 * it, so the caller's intent object is left unchanged.
 */
package ir.cytalin.intentChooserLib;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.google.firebase.crash.FirebaseCrash;

import ir.cytalin.R;
import ir.cytalin.intentChooserLib.adapter.viewholder.ActivityViewHolder;
import ir.cytalin.intentChooserLib.util.IntentResolver;
import ir.cytalin.intentChooserLib.widget.GridRecyclerView;

import java.util.List;

/**
 * Shows the apps that handle an intent in a grid under a title, and starts the one picked.
 */
public class MaterialActivityChooserBuilder {
    private static final String TAG = "ActivityChooser";
    private static final int COLUMNS = 3;
    private Context mContext;
    private Intent mIntent;
    private String mTitle;

    public MaterialActivityChooserBuilder(Context context) {
        mContext = context;
    }

    /**
     * Must be called before show, because show resolves the handling apps from this intent.
     */
    public MaterialActivityChooserBuilder withIntent(Intent intent) {
        mIntent = intent;
        return this;
    }

    public MaterialActivityChooserBuilder withTitle(String title) {
        mTitle = title;
        return this;
    }

    public void show() {
        final Dialog dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_activity_chooser);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        final PackageManager packageManager = mContext.getPackageManager();
        // The list is fixed when the dialog opens. Apps installed later do not appear until show
        // is called again.
        final List<ResolveInfo> activities = new IntentResolver(mContext).findActivities(mIntent);
        ((TextView) dialog.findViewById(R.id.mac_title)).setText(mTitle);
        // An empty list shows the empty message instead of a blank grid.
        dialog.findViewById(R.id.mac_empty).setVisibility(activities.isEmpty() ? View.VISIBLE : View.GONE);
        GridRecyclerView grid = (GridRecyclerView) dialog.findViewById(R.id.mac_grid);
        grid.setLayoutManager(new GridLayoutManager(mContext, COLUMNS));
        grid.setAdapter(new RecyclerView.Adapter<ActivityViewHolder>() {
            @Override
            public ActivityViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return ActivityViewHolder.newInstance(parent);
            }

            @Override
            public void onBindViewHolder(ActivityViewHolder holder, int position) {
                final ResolveInfo info = activities.get(position);
                // Icon and label are loaded through PackageManager on every bind.
                holder.iconView.setImageDrawable(info.loadIcon(packageManager));
                holder.labelView.setText(info.loadLabel(packageManager));
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog closes before the launch, so it is gone even if starting the
                        // app fails.
                        dialog.dismiss();
                        Intent intent = new Intent(mIntent);
                        // An explicit component sends the copy straight to the picked activity,
                        // with no further system chooser.
                        intent.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
                        try {
                            mContext.startActivity(intent);
                        } catch (Exception e) {
                            FirebaseCrash.log(TAG + ":start");
                            FirebaseCrash.logcat(Log.ERROR, TAG + ":start", e + "");
                            FirebaseCrash.report(e);
                        }
                    }
                });
            }

            @Override
            public int getItemCount() {
                return activities.size();
            }
        });
        dialog.show();
    }
}
