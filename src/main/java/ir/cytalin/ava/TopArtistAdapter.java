/*
 * Feeds a list view of top artists. Each row shows a name from the list given at construction and
 * an image that Picasso loads from an address built from the id at the same position in
 * Ava.artistname. Rows reuse their inflated views through a ViewHolder stored as the view's tag. A
 * row animates only when scrolling reaches a position beyond any already animated.
 */
package ir.cytalin.ava;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.crash.FirebaseCrash;
import com.squareup.picasso.Picasso;

import ir.cytalin.R;

import java.util.ArrayList;
import java.util.List;

public class TopArtistAdapter extends BaseAdapter {

    Context context;
    LayoutInflater inflater;
    private List<TopArtist> artistName=null;
    /**
     * A copy of the initial list; the counts and getView read artistName, not this copy.
     */
    private ArrayList<TopArtist> arraylist;

    String tag="TopArtistAdapter";

    protected int counter = 0;

    /**
     * The highest position animated so far. It starts at 0, so position 0 is never animated.
     */
    private int lastPosition = 0;

    /**
     * The given list is kept by reference, so later changes to it show after notifyDataSetChanged,
     * while arraylist holds a snapshot.
     */
    public TopArtistAdapter(Context context,
                            List<TopArtist> artistName) {
        this.context = context;
        this.artistName = artistName;
        inflater = LayoutInflater.from(this.context);
        this.arraylist = new ArrayList<>();
        this.arraylist.addAll(artistName);

    }

    public class ViewHolder {
        TextView numView;
        ImageView imageView;
    }

    @Override
    public int getCount() {
        return artistName.size();
    }


    @Override
    public TopArtist getItem(int position) {
        return artistName.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {

        final ViewHolder holder;
        try {

            // Inflates only when the list offers no recycled row; a recycled row already carries
            // its holder in its tag.
            if (view == null) {
                holder = new ViewHolder();
                view = inflater.inflate(
                        R.layout.ava_topartist_items, null);
                // Locate the views in the item layout
                holder.numView = (TextView) view.findViewById(R.id.num);
                holder.imageView = (ImageView) view.findViewById(R.id.image);

                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            // Capture position and set results to the TextViews
            holder.numView.setText(artistName.get(position).getName());

            String url = "http://m.search.example/mobile-arbiter/MobileArbiter/idgetter?utm-source=cafebazaar&type=idGetter&serv=ava-artist&id="+Ava.artistname.get(position).getId();
            // Picasso cancels an earlier load into the same recycled ImageView, and the
            // placeholder shows until the new image arrives.
            Picasso.with(context)
                    .load(url)
                    .fit()
                    .placeholder(R.drawable.placeholder)
                    .into(holder.imageView);



            // animation
            if (position > lastPosition) {
                lastPosition = position;
                Animation animation = AnimationUtils.loadAnimation(context,
                        R.anim.animation);
                view.setAnimation(animation);
            }

        } catch (Exception e) {
            // Any failure is reported, and the row is returned as far as it was filled; it is null
            // if inflation itself failed.
            FirebaseCrash.log(tag+":getView" );
            FirebaseCrash.logcat(Log.ERROR,tag+":getView",""+e);
            FirebaseCrash.report(e);

        }
        return view;

    }

}
