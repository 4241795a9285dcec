/*
 * Binds Bazaar2 product records to list rows. Each row shows the title, seller, category, price or
 * availability, a struck-through old price, the update time and a cover image loaded by Picasso.
 * Category ids become names by parsing a bundled XML asset through XMLParserBazaar on each bind.
 * Clicked row positions go into a static list that every instance shares, so titles of opened rows
 * keep the selected colour across adapters. Tapping a row opens its URL when online and logs an
 * analytics event, while tapping the seller or category starts a search on a new Bazaar with that
 * text.
 */
package ir.cytalin.bazaar;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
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
import ir.cytalin.news.Catagorize;
import ir.cytalin.staticcalass.Constant;
import ir.cytalin.utility.Functions;
import ir.cytalin.utility.Settings;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class CustomAdapterBazaar extends ArrayAdapter<Bazaar2> {

    Functions functions = new Functions();
    private final Activity context;
    List<Bazaar2> items;
    /**
     * Static, so it outlives any one adapter and every adapter shares it; it holds clicked
     * positions, duplicates included, because setSelectedIndex adds without checking.
     */
    public static List<Integer> selectedList = new ArrayList<>();
    /**
     * Static and reassigned by each constructor, so it holds the inflater of the most recently
     * built adapter.
     */
    private static LayoutInflater inflater = null;
    // Right-to-left mark placed before titles
    public static String PRE = "\u200F";
    /**
     * Highest position bound so far. It only grows, so a row animates in only when binding reaches
     * a position past every earlier one.
     */
    private int lastPosition = 0;
    private FirebaseAnalytics mFirebaseAnalytics;

    String logTag = "CustomAdapterBazaar";

    public CustomAdapterBazaar(Activity context, List<Bazaar2> items) {
        super(context, R.layout.bazaar_item, items);
        this.context = context;
        this.items = items;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }

    public static List<Integer> getSelectedList() {
        return selectedList;
    }

    /**
     * Opens and parses the category asset on every call, then scans for a matching id and returns
     * the name with a leading '#'; for example, id "5" named "Mobile" gives "#Mobile". Returns ""
     * when no id matches or when anything throws, including when parseCatagorize returns null and
     * size() fails.
     */
    public String getNameCategorise(String id) {
        try {
            AssetManager assetManager = context.getResources().getAssets();
            InputStream inputStream = assetManager.open(Constant.CATEGORISEBAZAAR);
            XMLParserBazaar parser = new XMLParserBazaar();

            List<Catagorize> catagorizes = parser.parseCatagorize(inputStream);

            Catagorize item;
            for (int i = 0; i < catagorizes.size(); i++) {
                item = catagorizes.get(i);
                if (item.getCat_id().equals(id)) {
                    return ("#" + item.getCat_name());
                }
            }

        } catch (Exception e) {
            FirebaseCrash.log(logTag+":getNameCategorise");
            FirebaseCrash.logcat(Log.ERROR, logTag+":getNameCategorise", e+"");
            FirebaseCrash.report(e);
        }
        return "";
    }


    @Override
    public View getView(int position, View view, ViewGroup parent) {


        // Binds the item at this position; items is the same list handed to the superclass.
        return itemView(view, parent, position, items.get(position));
    }

    /**
     * A recycled view reuses the holder stored in its tag. Every property set below must therefore
     * be set on both branches of each condition, or a reused row keeps the previous item's state.
     */
    public View itemView(View currentView, final ViewGroup parent,
                         final int position, final Bazaar2 bazaar) {

        View vi = currentView;
        ViewHolder holder;

        if (currentView == null) {
            vi = inflater.inflate(R.layout.bazaar_item, parent, false);

            vi.setTag(position);
            holder = new ViewHolder();

            holder.txtTitle = (TextView) vi.findViewById(R.id.txtName);
            holder.txtPrice = (TextView) vi.findViewById(R.id.txtNewPrice);
            holder.txtSource = (TextView) vi.findViewById(R.id.txtSource);
            holder.txtCat = (TextView) vi.findViewById(R.id.txtCat);
            holder.txtOldPrice = (TextView) vi.findViewById(R.id.txtOldPrice);
            holder.txtTime = (TextView) vi.findViewById(R.id.txtTime);
            holder.imgCover = (ImageView) vi.findViewById(R.id.imgItem);
            // Storing the holder in the tag lets later binds of this view skip the findViewById
            // lookups.
            vi.setTag(holder);

        } else
            holder = (ViewHolder) vi.getTag();

        holder.txtTitle.setText(PRE + bazaar.getName());
        // Linear scan of the shared selected positions; for example, after clicks on rows 2 and 7,
        // binding position 7 finds a match and uses the selected colour.
        boolean flag = false;
        for (int selected : selectedList) {
            if (selected == position) {
                flag = true;
                break;
            }
        }
        // Both colours are set explicitly because a recycled view may still carry the selected
        // colour from another row.
        if (flag) {
            holder.txtTitle.setTextColor(ContextCompat.getColor(context, R.color.selected_item));
        } else {
            holder.txtTitle.setTextColor(ContextCompat.getColor(context, R.color.txtTitle));
        }

        final String sourceName = bazaar.getSourceName();
        holder.txtSource.setText("@" + bazaar.getSourceName());
        // The label is "#name", or "" when the lookup fails; the category click handler later
        // strips the '#'.
        final String catagory = getNameCategorise(bazaar.getCatID());
        holder.txtCat.setText(catagory);

        // A null or empty price falls back to the availability status text.
        if (bazaar.getPrice() != null && !bazaar.getPrice().equals(""))
            holder.txtPrice.setText(bazaar.getPrice());
        else
            holder.txtPrice.setText(bazaar.getAvailabilityStatus());

        holder.txtTime.setText(bazaar.getUpdateTime());
        // The old price is shown struck through only when present; otherwise GONE removes it from
        // the layout instead of leaving a blank gap.
        if (bazaar.getOldPrice() != null && !bazaar.getOldPrice().equals("")) {
            holder.txtOldPrice.setVisibility(View.VISIBLE);
            holder.txtOldPrice.setText(bazaar.getOldPrice());
            holder.txtOldPrice.setPaintFlags(holder.txtOldPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            holder.txtOldPrice.setVisibility(View.GONE);
        }

        // The title is two units larger than the other texts; for example, fontSize 14 gives 16.
        // setTextSize with one argument takes scaled pixels.
        holder.txtTitle.setTextSize(Settings.fontSize + 2.0f);
        holder.txtSource.setTextSize(Settings.fontSize);
        holder.txtPrice.setTextSize(Settings.fontSize);
        holder.txtOldPrice.setTextSize(Settings.fontSize);
        holder.txtTime.setTextSize(Settings.fontSize);

        // fit() waits until the ImageView is measured. The placeholder shows while loading, when
        // the load fails, and for an empty image, passed as null since Picasso refuses "".
        Picasso.with(context)
                .load(bazaar.getImage() != null && bazaar.getImage().trim().isEmpty() ? null : bazaar.getImage())
                .fit().placeholder(R.drawable.placeholder)
                .error(R.drawable.placeholder)
                .into(holder.imgCover);

        // Example: after positions 0 to 9 have been bound, scrolling back to 4 does not animate,
        // while binding 10 does and moves lastPosition to 10.
        if (position > lastPosition) {
            lastPosition = position;
            Animation animation = AnimationUtils.loadAnimation(context,
                    (R.anim.animation));
            vi.setAnimation(animation);
        }

        // The listener is replaced on every bind so it captures this position and item rather than
        // those the recycled view showed before.
        vi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {

                    if (!functions.isOnline(context)){
                        functions.MakeDialogDisconnect(context);
                    }else {
                        // Marks the row selected and calls notifyDataSetChanged, so the title
                        // colour updates before the URL is opened.
                        setSelectedIndex(position);
                        String webUrl = bazaar.getUrl();
                        functions.recyclerItemClick(context, webUrl);

                        Bundle bundle = new Bundle();
                        bundle.putString("service_name", "bazaar service");
                        // The event name ends with Constant.param_source, so each source value
                        // logs a separately named event.
                        mFirebaseAnalytics.logEvent("clickOnItemBazaarRslt_"+ Constant.param_source, bundle);
                    }
                } catch (Exception e) {
                    // Any failure in the click path is sent to crash logging, and the tap has no
                    // further effect.
                    FirebaseCrash.log(logTag+":vi click*");
                    FirebaseCrash.logcat(Log.ERROR, logTag+":vi click*", e+"");
                    FirebaseCrash.report(e);
                }
            }
        });
        holder.txtSource.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calls updateText with an empty string on a freshly constructed Bazaar, then
                // searchClick with the seller name captured at bind time.
                Bazaar bazaarFragment = new Bazaar();
                bazaarFragment.updateText("");
                bazaarFragment.searchClick(sourceName);
            }
        });
        holder.txtCat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bazaar bazaarFragment = new Bazaar();
                String replaceText = catagory;
                // Removes every '#'; for example, "#Mobile" becomes "Mobile", while an empty label
                // stays empty and is searched as is.
                replaceText = replaceText.replaceAll("#", "");
                bazaarFragment.updateText("");
                bazaarFragment.searchClick(replaceText);
            }
        });

        return vi;
    }

    /**
     * Appends without a duplicate check, so clicking a row twice stores its position twice. The
     * scan in itemView stops at the first match, so duplicates do not change the colour.
     */
    public void setSelectedIndex(int pos) {
        selectedList.add(pos);
        notifyDataSetChanged();
    }

    public void setSelectedList(List<Integer> list) {
        // Replaces the static list for every adapter, not just this one, and later clicks add to
        // the list passed in.
        selectedList = list;
    }

    /**
     * Cached child views of one row, kept in that row's tag.
     */
    public static class ViewHolder {
        public TextView txtTitle;
        public TextView txtSource;
        public TextView txtPrice;
        public TextView txtCat;
        public TextView txtOldPrice;
        public TextView txtTime;
        public ImageView imgCover;
    }
}
