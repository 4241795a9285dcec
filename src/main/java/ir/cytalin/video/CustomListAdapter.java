/*
 * Feeds a grid or list of videos, where each row shows a title, a duration formatted as minutes
 * and seconds, and a thumbnail fetched with Picasso. The three lists passed to the constructor are
 * read at the same position, so they must be index-aligned and at least as long as the title list,
 * which alone sets the row count. Row views are recycled through a ViewHolder kept in each view's
 * tag. Each thumbnail gets a placeholder color chosen by cycling through five color resources.
 */
package ir.cytalin.video;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import ir.cytalin.R;
import ir.cytalin.utility.Settings;

import java.util.ArrayList;
import java.util.List;

public class CustomListAdapter extends BaseAdapter {
	 
	private Context context ;
	/**
	 * This adapter's own, from the context it was created with.
	 */
	private LayoutInflater inflater = null ;
	private  List<String> listTitle;
    private  List<String> listPics;
    private List<String> times ;
    /**
     * Holds resource ids, not color values, in a fixed order of five; getView passes one to
     * Picasso as the placeholder.
     */
    private final ArrayList<Integer> mBackgroundColors;

	public CustomListAdapter(Context context, List<String> label,List<String> pic, List<String> times) {
		this.context = context ;
		listTitle = label ;
		listPics = pic;
        this.times = times;
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mBackgroundColors = new ArrayList<>();

        mBackgroundColors.add(R.color.orange_grid);
        mBackgroundColors.add(R.color.green_grid);
        mBackgroundColors.add(R.color.blue_grid);
        mBackgroundColors.add(R.color.yellow_grid);
        mBackgroundColors.add(R.color.grey_grid);
	}
	@Override
	public int getCount() {
		return listTitle.size();
	}
 
	@Override
	public Object getItem(int position) {
		
		return listTitle.get(position);
	}
 
	@Override
	public long getItemId(int position) {
		
		return position;
	}
 
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder ;
		 
		// A null convertView means no recycled row exists, so the layout is inflated and its child
		// views are looked up once. The font size is applied only here, so a recycled row keeps
		// the size it was created with.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_item_video, parent,false);
			holder = new ViewHolder();
			holder.textTile = (TextView) convertView.findViewById(R.id.tv_title);
			holder.image = (ImageView) convertView.findViewById(R.id.iv_picVideo);
            holder.textTime = (TextView) convertView.findViewById(R.id.tv_time);

            holder.textTile.setTextSize(Settings.fontSize);
            holder.textTime.setTextSize(Settings.fontSize);
			convertView.setTag(holder);
		} else{
			holder = (ViewHolder) convertView.getTag();
		}
        holder.textTile.setText(listTitle.get(position));
        String timeformat = times.get(position);
        // Times are whole seconds held as strings: "125" gives 2 minutes and 5 seconds, shown as
        // "02:05". A non-numeric string throws NumberFormatException out of getView.
        int minut = Integer.parseInt(timeformat)/60;
        int second = Integer.parseInt(timeformat)%60;
        String time = String.format("%02d", minut)+":"+String.format("%02d", second);
        holder.textTime.setText(time);
        // cycle through the placeholder colors
        int id ;
        // Both branches give position modulo the color count: position 7 with five colors picks
        // index 2, the blue placeholder.
        if(position < mBackgroundColors.size())
            id = position ;
        else
            id = position % mBackgroundColors.size() ;


		final ImageView image = holder.image ;
        // The pic entry is appended as the id query parameter, so it must already be URL-safe. The
        // placeholder color shows until the image loads, and fit() scales the image to the
        // ImageView's size.
        Picasso.with(context).load("http://m.vidora.example/mobile-arbiter/MobileArbiter/idgetter?utm-source=cafebazaar&type=idGetter&serv=video&id="+listPics.get(position))
                .fit()
                .placeholder(mBackgroundColors.get(id)).into(image);
		 
		return convertView;
	}
	
	/**
	 * Caches the three child views of one row so that recycled rows skip findViewById.
	 */
	public static class ViewHolder{
		public TextView textTile ;
		public ImageView image ;
        public TextView textTime ;

	}

}
