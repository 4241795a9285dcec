/*
 * Binds Download2 items into list rows that show a title, an Iranian-calendar date, a source,
 * category chips and a cover image, and handles taps on a row or on its source label. getView
 * passes each position to itemView, which reuses recycled rows through a ViewHolder and resets
 * every shown property on each bind. selectedList is static, so the positions marked by
 * setSelectedIndex are shared by all adapter instances until setSelectedList replaces the list.
 * Rows whose position is in the list get the selected title colour.
 */
package ir.cytalin.download;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crash.FirebaseCrash;
import com.squareup.picasso.Picasso;

import ir.cytalin.R;
import ir.cytalin.staticcalass.Constant;
import ir.cytalin.utility.FlowLayout;
import ir.cytalin.utility.Functions;
import ir.cytalin.utility.Settings;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CustomAdapterDownload extends ArrayAdapter<Download2> {

    public static String PRE = "\u200f"; // rtl char
    /**
     * Static and reassigned by each constructor, so all instances share the inflater obtained from
     * the latest context.
     */
    private static LayoutInflater inflater = null;
    /**
     * Holds row positions, not items, so a mark follows the position if the data list changes.
     */
    public static List<Integer> selectedList = new ArrayList<>();
    private final Activity context;
    List<Download2> downloads;
    Functions functions = new Functions();
    /**
     * Highest position bound so far; the entry animation runs only for a row further down than any
     * row bound earlier.
     */
    private int lastPosition = 0;
    String logTag = "CustomAdapterDownload";
    private FirebaseAnalytics mFirebaseAnalytics;

    public static List<Integer> getSelectedList() {
        return selectedList;
    }

    public CustomAdapterDownload(Activity context, List<Download2> downloads) {
        super(context, R.layout.download_item, downloads);
        this.context = context;
        this.downloads = downloads;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }

    /**
     * Caches a row's child views in its tag, so recycled rows skip findViewById.
     */
    public static class ViewHolder {
        public TextView txtTitle;
        public TextView txtTime;
        public TextView txtSource;
        public ImageView imgCover;
        public FlowLayout flowLayoutCat;
    }

    public String convertTime(String str) {
        // str must be epoch milliseconds as decimal text, or Long.parseLong throws. The instant is
        // formatted in the default time zone as MM/dd/yyyy and split on '/' (index 2 is the year,
        // 0 the month, 1 the day) for CalendarUtils. The result joins the Iranian year, month and
        // day with '/'.
        long l = Long.parseLong(str);
        Date d = new Date(l);
        String s = DateFormat.format("MM/dd/yyyy", d).toString();
        String[] strings = s.split("/");
        int year = Integer.valueOf(strings[2]);
        int month = Integer.valueOf(strings[0]);
        int day = Integer.valueOf(strings[1]);
        CalendarUtils calendarUtils = new CalendarUtils(year, month, day);
        PersianDate iranianDate = calendarUtils.getIranianDate();
        return iranianDate.getYear() + "/" + iranianDate.getMonth() + "/" + iranianDate.getDay();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return itemView(convertView, parent, position, downloads.get(position));
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    public View itemView(View view, ViewGroup parent, final int position, final Download2 item) {
        final View vi;
        ViewHolder holder;
        // A row is inflated only when no recycled view is given; a recycled view must carry a
        // ViewHolder tag, which views created here do.
        if (view == null) {
            vi = inflater.inflate(R.layout.download_item, parent, false);
            vi.setTag(position);
            holder = new ViewHolder();

            holder.txtTitle = (TextView) vi.findViewById(R.id.txtTitle);
            holder.txtTime = (TextView) vi.findViewById(R.id.txtTime);
            holder.txtSource = (TextView) vi.findViewById(R.id.txtSource);
            holder.imgCover = (ImageView) vi.findViewById(R.id.imgCover);
            holder.flowLayoutCat = (FlowLayout) vi.findViewById(R.id.flowLayoutCat);
            vi.setTag(holder);
        } else {
            vi = view;
            holder = (ViewHolder) vi.getTag();
        }
        holder.txtTitle.setText(PRE + item.getTitle());

        boolean isContain = false;
        // Linear scan of the shared selectedList; each Integer is unboxed for the comparison with
        // position.
        for (Integer i : selectedList) {
            if (i == position) {
                isContain = true;
                break;
            }
        }
        // Both branches set a colour because a recycled row would otherwise keep the colour of the
        // item it showed before.
        if (isContain)
            holder.txtTitle.setTextColor(ContextCompat.getColor(context, R.color.selected_item));
        else
            holder.txtTitle.setTextColor(ContextCompat.getColor(context, R.color.txtTitle));

        holder.txtTime.setText(convertTime(item.getDate()));
        final String source = item.getSource();
        holder.txtSource.setText("@" + source);

        // Recycled rows still hold the previous item's category views, so these are cleared before
        // the new ones are added.
        holder.flowLayoutCat.removeAllViews();
        functions.addItemsToFlowLayout(context, holder.flowLayoutCat, item.getCatValueList(), Settings.fontSize);

        // The title is 2 units larger than the other texts; for example, a fontSize of 14 gives
        // 16.
        holder.txtTitle.setTextSize(Settings.fontSize + 2f);
        holder.txtTime.setTextSize(Settings.fontSize);
        holder.txtSource.setTextSize(Settings.fontSize);

        // Scrolling back to lower positions does not animate.
        if (position > lastPosition) {
            lastPosition = position;
            Animation animation = AnimationUtils.loadAnimation(context, R.anim.animation);
            vi.setAnimation(animation);
        }

        // The same placeholder is shown while the image loads and when loading fails; fit() sizes
        // the image to the ImageView.
        Picasso.with(context).load(item.getImage()).fit().placeholder(R.drawable.placeholder).error(R.drawable.placeholder).into(holder.imgCover);
        // Listeners are set on every bind, so a recycled row captures the current position and
        // item rather than those it was created for.
        vi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // When offline, only the disconnect dialog is shown: the row is not marked and
                    // no event is logged.
                    if (!functions.isOnline(context)) functions.MakeDialogDisconnect(context);
                    else {
                        setSelectedIndex(position);
                        String link = item.getLink();
                        functions.recyclerItemClick(context, link);
                        Bundle params = new Bundle();
                        params.putString("service_name", "download service");
                        // The event name takes Constant.param_source as read at the time of the
                        // click.
                        mFirebaseAnalytics.logEvent("clickOnItemDownloadRslt_" + Constant.param_source, params);
                    }
                } catch (Exception e) {
                    // Any exception in the click path is reported to FirebaseCrash instead of
                    // propagating.
                    FirebaseCrash.log(logTag + ":vi click");
                    FirebaseCrash.logcat(Log.ERROR, logTag + ":vi click", "" + e);
                    FirebaseCrash.report(e);
                }
            }
        });

        holder.txtSource.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new Download is created on each tap, and updateText is called with an empty
                // string before searchClick receives this row's captured source.
                Download download = new Download();
                download.updateText("");
                download.searchClick(source);
                Bundle params = new Bundle();
                params.putString("service_name", "download service");
                mFirebaseAnalytics.logEvent("clickOnSourceDownload_" + Constant.param_source, params);
            }
        });

        return vi;
    }

    public void setSelectedIndex(int index) {
        // Adds the position without checking for duplicates; notifyDataSetChanged rebinds the
        // visible rows so their colours update.
        selectedList.add(index);
        notifyDataSetChanged();
    }


    public void setSelectedList(List<Integer> selectedList) {
        // Assigns the static field, which replaces the list for every adapter instance; no refresh
        // is triggered here.
        this.selectedList = selectedList;
    }

}
