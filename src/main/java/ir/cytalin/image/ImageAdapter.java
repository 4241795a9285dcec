/*
 * Feeds a grid of Image2 search results, loading each cell's picture through Picasso from an
 * id-based address made from the item's id and core value. While a picture loads, the cell shows
 * one of five solid colours as a placeholder. Each recycled cell keeps a ViewHolder in its own tag
 * and the last requested address in its ImageView's tag. This lets getView skip a reload when a
 * recycled cell already shows the same address.
 */
package ir.cytalin.image;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import ir.cytalin.R;

import java.util.ArrayList;
import java.util.List;

public class ImageAdapter extends ArrayAdapter<Image2> {

    /**
     * Placeholder colour resource ids, picked by position modulo the list size; the constructor
     * fills it with five entries.
     */
    private final ArrayList<Integer> mBackgroundColors;
    private List<Image2> imageList = new ArrayList<>();
    private Context context;
    /**
     * Base of the id-based image address; getView appends the item's id, then "&core=" and its
     * core value.
     */
    private String url = "http://m.imagesearch.example/mobile-arbiter/MobileArbiter/idgetter?utm-source=cafebazaar&type=idGetter&serv=image&id=";
    private String TAG = "ImageAdapter";


    public ImageAdapter(Context context, List<Image2> values) {
        super(context, R.layout.item_grid_image, values);
        this.imageList = values;
        this.context = context;
        mBackgroundColors = new ArrayList<>();
        mBackgroundColors.add(R.color.orange_grid);
        mBackgroundColors.add(R.color.green_grid);
        mBackgroundColors.add(R.color.blue_grid);
        mBackgroundColors.add(R.color.yellow_grid);
        mBackgroundColors.add(R.color.grey_grid);
    }


    @Override
    public int getCount() {
        // Counts the list handed to the constructor, which is also the list getView indexes into.
        return imageList.size();
    }


    @Override
    public Image2 getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids only stay stable while the list order is
        // unchanged.
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        View listItem;
        LayoutInflater inflater;
        // A new cell is inflated once and gets a ViewHolder in its tag; a recycled cell reuses
        // that holder and skips findViewById.
        if (convertView == null) {

            holder = new ViewHolder();

            inflater = LayoutInflater.from(context);
            listItem = inflater.inflate(R.layout.item_grid_image, parent, false);
            assert listItem != null;
            holder.imageView = (ImageView) listItem.findViewById(R.id.imageView);
            listItem.setTag(holder);

        } else {
            listItem = convertView;
            holder = (ViewHolder) convertView.getTag();
        }

        // Cycle through the placeholder colors by position.
        int colorIndex = 0;
        // Example: position 7 with five colours gives index 2, the blue entry; positions 0 to 4
        // use their own index directly.
        if (position >= mBackgroundColors.size())
            colorIndex = (position % mBackgroundColors.size());
        else
            colorIndex = position;

        String imgUrl = url + imageList.get(position).getId() + "&core=" + imageList.get(position).getImage_core();

        // Null for a freshly inflated cell, so the first use of a cell always starts a load.
        String tagText = (String) holder.imageView.getTag();

        // Only reload when the recycled view shows a different image.
        if (tagText == null || !tagText.equals(imgUrl)) {

            Picasso
                    .with(context)
                    .load(imgUrl)
                    .fit()
                    .placeholder(mBackgroundColors.get(colorIndex))
                    .into(holder.imageView);
        }

        // Recorded even when no load was started, so the next comparison on this recycled cell
        // sees the current address.
        holder.imageView.setTag(imgUrl);

        return listItem;

    }

    static class ViewHolder {
        ImageView imageView;
    }

}
