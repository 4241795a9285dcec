/*
 * Shows search results (Search2 items) in a ListView, recycling rows through a ViewHolder. For
 * each row, getView reads the result's half-price flag, file type, title, snippet, URL and crawl
 * age. It styles the row with the shared font size, marks titles whose position is in
 * selectedList, and animates rows as they first appear further down the list. selectedList is
 * static, so every instance of this adapter reads and writes the same selection. Failures inside
 * the constructor or getView are caught and reported to Firebase Crash instead of being thrown.
 */
package ir.cytalin.web;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.crash.FirebaseCrash;

import ir.cytalin.R;
import ir.cytalin.utility.Functions;
import ir.cytalin.utility.Settings;

import java.util.ArrayList;
import java.util.List;

public class ListViewAdapter extends BaseAdapter {

    /**
     * Prefixed to every snippet, ahead of the HTML-rendered text.
     */
    public static String PRE = "\u200f";
    /**
     * Static, so selections outlive an adapter instance and all instances share them. Positions
     * may repeat, since setSelectedIndex appends without checking.
     */
    public static List<Integer> selectedList = new ArrayList<>();
    /**
     * Copy of the results taken in the constructor. servicesList keeps the caller's reference, and
     * every read in this class goes through servicesList.
     */
    private ArrayList<Search2> arraylist;
    private List<Search2> servicesList = null;
    /**
     * Highest position animated so far. It starts at 0, so row 0 is not animated on first display.
     */
    private int lastPosition = 0;
    String logTag = ListViewAdapter.class.getSimpleName();
    // Declare Variables
    Context context;
    LayoutInflater inflater;

    public ListViewAdapter(Context context,
                           List<Search2> services) {
        try {
            this.context = context;
            this.servicesList = services;
            inflater = LayoutInflater.from(this.context);
            this.arraylist = new ArrayList<>();
            this.arraylist.addAll(services);
        } catch (Exception e) {
            FirebaseCrash.log(logTag + ":" + "ListViewAdapter");
            FirebaseCrash.logcat(Log.ERROR, logTag + ":" + "ListViewAdapter", "" + e);
            FirebaseCrash.report(e);
        }
    }

    public static List<Integer> getSelectedList() {
        return selectedList;
    }

    @Override
    public int getCount() {
        return servicesList.size();
    }

    @Override
    public Search2 getItem(int position) {
        return servicesList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        try {
            final ViewHolder holder;
            // Inflates only when no recycled view is supplied; otherwise the holder stored in the
            // view's tag supplies the cached child views.
            if (view == null) {
                holder = new ViewHolder();
                view = inflater.inflate(R.layout.listview_item, null);
                // Locate the TextViews in listview_item.xml
                holder.typeView = (TextView) view.findViewById(R.id.txtType);
                holder.titleView = (TextView) view.findViewById(R.id.txtTitle);
                holder.contentView = (TextView) view.findViewById(R.id.txtContent);
                holder.urlView = (TextView) view.findViewById(R.id.txtUrl);
                holder.dateView = (TextView) view.findViewById(R.id.txtDate);
                holder.halfPriceImage = (ImageView) view.findViewById(R.id.imgHalfPrice);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            String isHalfPrice = servicesList.get(position).getHalf_price();
            // Only the exact lowercase string "true" counts; null or any other text hides the
            // image. The GONE branch is needed because a recycled row keeps its old visibility.
            if (isHalfPrice != null && isHalfPrice.equals("true")) {
                holder.halfPriceImage.setVisibility(View.VISIBLE);
                // The dialog runs only while the "halfprice" flag loads as false, and the save
                // right after stores true for that key.
                if (!Functions.loadHalfPrice(context, "halfprice")) {
                    Functions.MakeDialogHalfPrice(context);
                    Functions.saveHalfPrice("halfprice", true, context);
                }
            } else {
                holder.halfPriceImage.setVisibility(View.GONE);
            }
            final String url = Functions.resultSubString(servicesList.get(position).getResult_view_url());
            // Lowercased so matching ignores case. For example, "DOCX" becomes "docx" and then
            // "doc", while "txt" matches nothing and the type label is hidden.
            String type = servicesList.get(position).getResult_type().toLowerCase();
            if (type.equals("xlsx") || type.equals("xls")) {
                type = "xls";
            } else if (type.equals("pptx") || type.equals("ppt")) {
                type = "ppt";
            } else if (type.equals("docx") || type.equals("doc") || type.equals("msdoc")) {
                type = "doc";
            } else if (type.equals("pdf")) {
                type = "pdf";
            }
            if (type.equals("xls") || type.equals("ppt") || type.equals("doc") || type.equals("pdf")) {
                holder.typeView.setVisibility(View.VISIBLE);
                holder.typeView.setText(type);
            } else {
                holder.typeView.setVisibility(View.GONE);
            }
            holder.titleView.setText(servicesList.get(position).getResult_title());
            boolean selectedTitle = false;
            // Linear scan of the shared selection for this position. Both colour branches below
            // are needed because a recycled row may carry the other colour.
            for (int i : selectedList) {
                if (i == position) {
                    selectedTitle = true;
                    break;
                }
            }
            if (selectedTitle)
                holder.titleView.setTextColor(ContextCompat.getColor(context, R.color.selected_item));
            else
                holder.titleView.setTextColor(ContextCompat.getColor(context, R.color.txtTitle));

            holder.contentView.setText(PRE + Html.fromHtml(servicesList.get(position).getResult_snippet()));
            holder.urlView.setText(url);
            String lastCrawl = servicesList.get(position).getDiffFromCrawl();
            String CrawlDate = servicesList.get(position).getHejriCrawlDate();
            // Crawl age in days: 0 shows today, 1 yesterday, 2 to 9 "N days ago", and above 9 the
            // Hejri crawl date. When the value is empty or null, the date text is cleared.
            if (lastCrawl != null && !lastCrawl.equals("")) {
                // A value that is not a plain integer throws here; the outer catch reports it, and
                // the font-size and animation steps below are skipped for this row.
                int lastCrawlInt = Integer.valueOf(lastCrawl);
                if (lastCrawlInt <= 9) {
                    if (lastCrawlInt == 0) {
                        holder.dateView.setText("امروز");
                    } else if (lastCrawlInt == 1) {
                        holder.dateView.setText("دیروز");
                    } else {
                        holder.dateView.setText(lastCrawlInt + "روز پیش");
                    }
                } else {
                    holder.dateView.setText(CrawlDate);
                }
            } else {
                holder.dateView.setText("");
            }
            // Sizes follow the global Settings.fontSize. With 14, the title is 16, content and
            // date are 14, and the URL is 12.
            holder.titleView.setTextSize(Settings.fontSize + 2);
            holder.contentView.setTextSize(Settings.fontSize);
            holder.urlView.setTextSize(Settings.fontSize - 2);
            holder.dateView.setTextSize(Settings.fontSize);
            // Only rows beyond the furthest one seen are animated, so scrolling back up shows rows
            // without animation. setlastposition can lower the mark so rows animate again.
            if (position > lastPosition) {
                lastPosition = position;
                view.setAnimation(AnimationUtils.loadAnimation(context, R.anim.animation));
            }
        } catch (Exception e) {
            FirebaseCrash.log(logTag + ":" + "getView");
            FirebaseCrash.logcat(Log.ERROR, logTag + ":" + "getView", "" + e);
            FirebaseCrash.report(e);
        }
        // Returned even after a caught exception, in which case the row may be only partly filled.
        return view;
    }

    public int getlastposition() {
        return lastPosition;
    }

    /**
     * Appends without a duplicate check and refreshes the list so the new title colour shows.
     * Because the list is static, other instances see the change too.
     */
    public void setSelectedIndex(int ind) {
        selectedList.add(ind);
        notifyDataSetChanged();
    }

    /**
     * Replaces the static list for every instance; later setSelectedIndex calls write into the
     * list passed here.
     */
    public void setSelectedList(List<Integer> selectedList) {
        ListViewAdapter.selectedList = selectedList;
    }

    public void setlastposition(int position) {
        lastPosition = position;
    }

    /**
     * Caches a row's child views in the view tag so recycled rows skip findViewById.
     */
    public class ViewHolder {
        TextView titleView;
        TextView typeView;
        TextView contentView;
        TextView urlView;
        TextView dateView;
        ImageView halfPriceImage;
    }
}
