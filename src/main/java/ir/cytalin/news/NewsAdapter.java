/*
 * Binds a list of news items to list rows, choosing a layout with or without a thumbnail by
 * whether the item has an image URL. Each bind fills title, description, date, source and category
 * text, colors the title if its position is in a static selected list shared by all adapter
 * instances, and installs click handlers. Tapping a source or category starts a search through a
 * new News object; tapping the row, when online, records the position, opens the news URL and logs
 * an analytics event. Category names are resolved by parsing an XML asset on each lookup.
 */
package ir.cytalin.news;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crash.FirebaseCrash;
import com.squareup.picasso.Picasso;

import ir.cytalin.R;
import ir.cytalin.staticcalass.Constant;
import ir.cytalin.utility.Functions;
import ir.cytalin.utility.Settings;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class NewsAdapter extends BaseAdapter {

    // Declare Variables
    private static final int WITH_IMAGE = 0;
    private static final int WITHOUT_IMAGE = 1;
    /**
     * Static and reassigned by each constructor, so every instance uses the inflater from the most
     * recently created adapter.
     */
    private static LayoutInflater inflater = null;
    /**
     * Static, so shared by every adapter instance; a position may appear more than once since
     * nothing checks before adding.
     */
    public static List<Integer> selectedList = new ArrayList<>();
    /**
     * Prepended to title and description text.
     */
    public static String PRE = "\u200F";
    Functions functions = new Functions();
    private Activity activity;

    private ArrayList<News2> listItem;

    /**
     * Highest position animated so far; only rows beyond it get the entry animation.
     */
    private int lastPosition = 0;
    private FirebaseAnalytics mFirebaseAnalytics;
    String  logTag="NewsAdapter";

    public NewsAdapter(Activity activity, ArrayList<News2> listItem) {
        this.activity = activity;
        this.listItem = listItem;
        inflater = (LayoutInflater) this.activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity);

    }

    public static List<Integer> getSelectedList() {
        return selectedList;
    }

    private String loadPreferences() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
        // Gives an empty string when the key was never stored.
        return sharedPreferences.getString("netstat", "");

    }

    public int getCount() {
        return listItem.size();
    }

    /**
     * Returns the boxed position rather than the news item; data must be read from the list by
     * index.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {

        // items without an image url use the layout without image
        String url = listItem.get(position).getUrlImage();

        // Null and empty URLs both select the text-only layout, so an item with an empty URL never
        // reaches the image loader.
        if (url == null || (url != null && url.equals(""))) {
            return WITHOUT_IMAGE;
        }
        return WITH_IMAGE;
    }

    @Override
    public int getViewTypeCount() {
        // Must match the two type constants so the list recycles a row only into a holder built
        // for the same layout.
        return 2;
    }

    /**
     * Opens and parses the category XML asset on every call and returns the first name whose id
     * equals the argument; an unknown id or any failure yields an empty string, with failures
     * reported to crash logging.
     */
    public String getNameCategorise(String cat_id) {
        try {
            AssetManager assetManager = activity.getResources().getAssets();
            InputStream in = assetManager.open(Constant.CATEGORISEFILE);
            XMLParserNews parserTag = new XMLParserNews();

            List<Catagorize> data_tag = parserTag.parseCatagorize(in);
            in.close();

            for (Catagorize catagorize : data_tag) {
                if (catagorize.getCat_id().equals(cat_id)) {
                    return catagorize.getCat_name();
                }
            }
            return "";
        }catch (Exception e) {
            FirebaseCrash.log(logTag + ":getNameCategorise");
            FirebaseCrash.logcat(Log.ERROR, logTag + ":getNameCategorise", "" + e);
            FirebaseCrash.report(e);
            return "";
        }

    }

    /**
     * Returns the text "true" only when the stored network status is exactly "low"; a missing
     * preference gives "false".
     */
    public String getStatus() {
        String status = loadPreferences();
        if (status.equals("low"))
            return "true";
        else
            return "false";
    }

    public View getView(final int position, View view, ViewGroup parent) {


        final ViewHolder holder;


        int type = getItemViewType(position);

        // A recycled view already carries a holder for the matching layout, because the view type
        // decides which views are passed back.
        if (view == null) {
            holder = new ViewHolder();

            if (type == WITH_IMAGE) {
                view = inflater.inflate(
                        R.layout.list_item_news_have_image, null);

                holder.textTile = (TextView) view.findViewById(R.id.textView_titile);
                holder.txtDes = (TextView) view.findViewById(R.id.txtDes);
                holder.date = (TextView) view.findViewById(R.id.textView_date);
                holder.reportName = (TextView) view.findViewById(R.id.textView_repeter);
                holder.txtCat = (TextView) view.findViewById(R.id.text_cat_any_);
                holder.image = (ImageView) view
                        .findViewById(R.id.thumbImage_news_any);
            }else if(type == WITHOUT_IMAGE){
                // The text-only layout has no thumbnail, so the holder's image field stays null
                // here.
                view = inflater.inflate(
                        R.layout.list_item_news_no_image, null);
                holder.textTile = (TextView) view.findViewById(R.id.textView_titile);
                holder.txtDes = (TextView) view.findViewById(R.id.txtDes);
                holder.date = (TextView) view.findViewById(R.id.textView_date);
                holder.reportName = (TextView) view.findViewById(R.id.textView_repeter);
                holder.txtCat = (TextView) view.findViewById(R.id.text_cat_any_);
            }
            // Storing the holder on the view lets later binds skip the view lookups.
            view.setTag(holder);
        } else
            holder = (ViewHolder) view.getTag();
        // set animation to the item view
        if (position > lastPosition) {
            // If the bound view wasn't previously displayed on screen, it's
            // animated
            lastPosition = position;
            view.setAnimation(AnimationUtils.loadAnimation(activity, R.anim.animation));
        }

        String urlImage = "";
        // set text to titul item
        holder.textTile.setText(PRE+listItem.get(position).getTitle());
        // set text to description
        holder.txtDes.setText(PRE+listItem.get(position).getDescription());
        // set text to date
        holder.date.setText(listItem.get(position).getDateNumber() + " "
                + listItem.get(position).getDateString());

        // set text to channel item
        holder.reportName.setText("@"+listItem.get(position).getSource());
        // set text to catagorize of item
        holder.txtCat.setText("#"+getNameCategorise(listItem.get(position).getCatID()));

        // if selected news set a new color
        boolean isWrite = false;
        // Each stored position is unboxed for the comparison; the loop stops at the first match,
        // so repeated entries change nothing.
        for (Integer xPosition : selectedList) {
            if(xPosition == position) {
                isWrite = true;
                break;
            }
        }

        if (isWrite) {
            holder.textTile.setTextColor(ContextCompat.getColor(activity,
                    R.color.selected_item));

        } else {

            holder.textTile.setTextColor(ContextCompat.getColor(activity,
                    R.color.txtTitle));

        }


        // set style font and size

        holder.txtCat.setTextSize(Settings.fontSize);
        holder.date.setTextSize(Settings.fontSize);
        // The title is two sizes larger, for example 16 when the setting is 14.
        holder.textTile.setTextSize(Settings.fontSize + 2);
        holder.reportName.setTextSize(Settings.fontSize);
        holder.txtDes.setTextSize(Settings.fontSize);

        // get thumb or image url and load it to imageView
            if (type == WITH_IMAGE) {
                urlImage = listItem.get(position).getUrlImage();

                ImageView imageView = holder.image;
                if (imageView != null) {
                    // The thumbnail is fitted to the view, with the placeholder shown while
                    // loading and on failure.
                    Picasso.with(activity).load(urlImage + "").fit()
                            .placeholder(R.drawable.placeholder)
                            .error(R.drawable.placeholder).into(imageView);
                }
            }
        // on click of the source, search for the source of the news
        holder.reportName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                News search_class = new News();
                // The position is captured when the row is bound; the listener is replaced on each
                // bind, so it reads the row's current item.
                search_class.searchClick(listItem.get(position).getSource());

                Bundle bundle = new Bundle();
                bundle.putString("service_name", "news service");
                // The event name ends with the current source constant, so events are split by
                // source.
                mFirebaseAnalytics.logEvent("clickOnSourceNews_" + Constant.param_source, bundle);


            }
        });


        // on click of the category, search for the category name
        holder.txtCat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                News search_class = new News();
                // Searches by category name, resolved again at click time, so an unknown id
                // searches an empty string.
                search_class.searchClick(getNameCategorise(listItem.get(position).getCatID()));

                Bundle bundle = new Bundle();
                bundle.putString("service_name", "news service");
                mFirebaseAnalytics.logEvent("clickOnInnerTagNews_" + Constant.param_source, bundle);


            }
        });
        // on click of the item, open the news


        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {


                    // Offline taps only show the disconnect dialog; nothing is recorded or opened.
                    if (!functions.isOnline(activity)) {
                        functions.MakeDialogDisconnect(activity);
                    } else {
                        // add every select item to list for set color to selected items
                        setSelectedIndex(position);

                        String urlMainNews = listItem.get(position).getUrlMainNews();

                        functions.recyclerItemClick(activity, urlMainNews);

                        Bundle bundle = new Bundle();
                        bundle.putString("service_name", "news service");
                        mFirebaseAnalytics.logEvent("clickOnItemNewsRslt_" + Constant.param_source, bundle);

                    }
                }catch (Exception e){
                    // Any exception while handling the tap is reported to crash logging and
                    // otherwise swallowed.
                    FirebaseCrash.log(logTag+":vi click");
                    FirebaseCrash.logcat(Log.ERROR, logTag+":vi click", "" + e);
                    FirebaseCrash.report(e);
                }



            }
        });


        return view;
    }

    /**
     * Appends without checking for an existing entry, then refreshes so visible titles pick up the
     * selected color.
     */
    public void setSelectedIndex(int ind) {

        selectedList.add(ind);
        notifyDataSetChanged();
    }

    // set Selected List
    public void setSelectedList(List<Integer> selectedList) {
        // Replaces the static list for every adapter instance, not just this one.
        NewsAdapter.selectedList = selectedList;
    }

    /**
     * Views for one row; image is set only for the image layout.
     */
    public static class ViewHolder
    {
        public TextView textTile;
        public TextView txtDes;
        public TextView date;
        public TextView reportName;
        public TextView txtCat;
        public ImageView image;
    }

}
