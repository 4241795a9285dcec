/*
 * Shows the saved favorite videos in a grid and lets the user open one, remove one or clear them
 * all. The videos loaded through FavoriteInfo are copied, in order, into parallel lists of titles,
 * image ids, durations, video urls and page urls, and CustomListAdapter displays the titles, image
 * ids and durations. Removing one item writes the shortened list back to the file, sets the
 * "deleteFav" preference to "2" and calls onResume, which sees that value, reloads and rebuilds
 * the grid, and resets the flag to "0". Opening a video hands the whole list to ShowDetailsVideo
 * through the static Constant.videos, along with the tapped position.
 */
package ir.cytalin.video;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.crash.FirebaseCrash;

import ir.cytalin.R;
import ir.cytalin.staticcalass.Constant;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class Favorites extends AppCompatActivity{
	
	/**
	 * These five lists are filled together from videos, so index i in each refers to the same
	 * video as videos.get(i).
	 */
	List<String> imageUrls;
	List<String> titles ;
	List<Video2> videos = new ArrayList<>();
    List<String> videoUrls ;
    List<String> durations;
    List<String> pageUrls ;
	CustomListAdapter adapter ;
	GridView gridView ; 
	private RelativeLayout layout ;
	SharedPreferences sharedPreferences ;
    String tag = "Favorites";

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// The grid position of the long-pressed item; it indexes imageUrls as they stood when the
		// grid was last built.
		final int posi = ((AdapterView.AdapterContextMenuInfo)item.getMenuInfo()).position;

        try {
            // Matches the title added in onCreateContextMenu; any other item returns false so that
            // other handlers may take it.
            if(item.getTitle() == "حذف از لیست علاقه مندی"){
                FavoriteInfo favorites = new FavoriteInfo();
                // Reloads from the file, then finds the video by its image id rather than by
                // position; only the first match is removed.
                videos = favorites.loadFavoriteVideos(Favorites.this,videos);
                for (int i = 0; i < videos.size(); i++) {
                    if (videos.get(i).getResult_img().equals(imageUrls.get(posi))){
                        videos.remove(i);
                        sharedPreferences = getApplicationContext().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        // Set before saving so that onResume, called below, knows to rebuild the
                        // grid from the file.
                        editor.putString("deleteFav", "2");
                        editor.commit();
                        favorites.favoriteSave(Favorites.this,videos);
                        Log.e("^^IF^^","^^True^^");

                        break;
                    }
                }

                // Called directly to refresh the grid at once. With the flag at "2" it reloads,
                // rebuilds the adapter and closes the screen if the list became empty.
                onResume();

                return true;
            }
            return false;

        } catch (Exception e) {
            // Any failure is reported to Firebase Crash, and the item is still treated as handled
            // by returning true.
            FirebaseCrash.log(tag + ":onContextItemSelected");
            FirebaseCrash.logcat(Log.ERROR, tag+":onContextItemSelected", "" + e);
            FirebaseCrash.report(e);

        }
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.favorite_list);
		
		layout = (RelativeLayout) findViewById(R.id.layoutfavorite);
		// Resource id 0 removes any background the layout set.
		layout.setBackgroundResource(0);
		sharedPreferences = getSharedPreferences("MyPref", Context.MODE_PRIVATE);


		FavoriteInfo favorites = new FavoriteInfo();
		videos = favorites.loadFavoriteVideos(Favorites.this,videos);
		
		imageUrls = new ArrayList<>();
		titles = new ArrayList<>();
        durations = new ArrayList<>();

        videoUrls = new ArrayList<>();
        pageUrls = new ArrayList<>();
		gridView = (GridView) findViewById(R.id.gridFav);
        ImageButton backButton = (ImageButton)findViewById(R.id.back_butt);
        ImageButton deleteFavorite = (ImageButton)findViewById(R.id.ib_clearFavorite);


        // Builds the parallel lists in the order of videos so that adapter positions map back to
        // videos by index.
        for(Video2 video2 : videos) {
            imageUrls.add(video2.getResult_img());
            titles.add(video2.getResult_title());
            durations.add(video2.getResult_duration_in_second());
            videoUrls.add(video2.getResult_url());
            pageUrls.add(video2.getPage_url());
        }





		adapter = new CustomListAdapter(this, titles, imageUrls ,durations);
		gridView.setAdapter(adapter);
		registerForContextMenu(gridView);

		
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// The detail screen reads the list from the static Constant.videos, so it is
				// assigned before startActivity; "pos" selects the tapped video.
				Intent intent = new Intent(Favorites.this ,ShowDetailsVideo.class);

				intent.putExtra("pos",position);
				Constant.videos = videos ;
				startActivity(intent);
				
			}


			
		});


		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

        deleteFavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog dialog = new Dialog(Favorites.this);

                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

                dialog.setContentView(R.layout.dialog_alarm_data);

                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                LinearLayout btnGoTag = (LinearLayout) dialog.findViewById(R.id.layoutAccept);
                LinearLayout btnCancel = (LinearLayout) dialog.findViewById(R.id.layoutCancel);
                LinearLayout btnClose = (LinearLayout) dialog.findViewById(R.id.layoutClose);
                TextView txtMessage = (TextView)dialog.findViewById(R.id.txtAlarm);
                txtMessage.setText("آیا از پاک کردن لیست علاقه مندی مطمئن هستید؟");

                btnGoTag.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {

                        // This deletes a file under the external storage root; the list itself is
                        // emptied by favoriteSave below, which rewrites the DCIM list file from
                        // the cleared videos.
                        String DIR_SD = Environment.getExternalStorageDirectory().toString();
                        String PATH_CACHE = DIR_SD + "//VidoraVideo";
                        File favoritesFile = new File(PATH_CACHE+"//favoritesList.TXT");
                        favoritesFile.delete();
                        FavoriteInfo favorites = new FavoriteInfo();
                        videos.clear();
                        favorites.favoriteSave(Favorites.this,videos);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        // "1" marks a full clear; onResume acts only on "2".
                        editor.putString("deleteFav", "1");
                        editor.commit();
                        Toast.makeText(Favorites.this,"لیست علاقه مندی پاک شد",Toast.LENGTH_SHORT).show();
                        dialog.dismiss();
                        // Closes the screen after clearing, since no favorites remain to show.
                        finish();

                    }

                });

                btnCancel.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }

                });

                btnClose.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }

                });

                dialog.show();

            }
        });

		
	}
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // The item id is the grid view's id; onContextItemSelected tells items apart by title, not
        // by this id.
        menu.add(0, v.getId(), 0,
                "حذف از لیست علاقه مندی");
    }

    @Override
    public void onResume() {
        super.onResume();

        gridView = (GridView) findViewById(R.id.gridFav);
        // The flag defaults to "0" and is reset to "0" below, so the grid is rebuilt only once per
        // removal.
        String status = sharedPreferences.getString("deleteFav", "0");
        if (status.equals("2")) {
            FavoriteInfo favorites = new FavoriteInfo();
            videos = favorites.loadFavoriteVideos(Favorites.this, videos);
            // Cleared in place because the adapter from onCreate holds these same list objects; a
            // new adapter is still created to show the new data.
            imageUrls.clear();
            titles.clear();
            durations.clear();
            videoUrls.clear();
            pageUrls.clear();
            for(Video2 video2 : videos) {
                imageUrls.add(video2.getResult_img());
                titles.add(video2.getResult_title());
                durations.add(video2.getResult_duration_in_second());
                videoUrls.add(video2.getResult_url());
                pageUrls.add(video2.getPage_url());
            }
            adapter = new CustomListAdapter(this, titles, imageUrls, durations);
            gridView.setAdapter(adapter);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("deleteFav", "0");
            editor.commit();
            FavoriteInfo loadFavoriteInfo = new FavoriteInfo();
            // Reads the file again into the same videos list; if it is empty, the user is told so
            // and the screen closes.
            List<Video2>loadFaVideo =loadFavoriteInfo.loadFavoriteVideos(this, videos);
            if (loadFaVideo.size() == 0) {
                Toast.makeText(getApplicationContext(),"لیست علاقه مندی خالی است!",Toast.LENGTH_LONG).show();
                finish();
            }

        }
    }
}
