/*
 * Binds a list of Ava2 songs into list rows that show caption, artist or album, size and a visit
 * count, with play, pause, share, download and playlist buttons. A row's look depends on two
 * values: selectedIndex, the row chosen for playback, and the static state string ("play",
 * "pause", "loading", "cancel", "error"), which every adapter instance shares and getState
 * exposes. setSelectedIndex and setState both call notifyDataSetChanged so all rows rebind with
 * the new look, while updateProgress only stores a percentage that a timer copies into the playing
 * row's bar once a second. Clicks hand off to Controls, SongService, PlayerConstants and
 * Functions, and playlistMode decides whether the playlist button adds or removes.
 */
package ir.cytalin.ava;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crash.FirebaseCrash;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import ir.cytalin.R;
import ir.cytalin.intentChooserLib.MaterialActivityChooserBuilder;
import ir.cytalin.staticcalass.Constant;
import ir.cytalin.utility.Functions;
import ir.cytalin.utility.ProgressWheel;
import ir.cytalin.utility.Settings;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class AvaAdapter extends BaseAdapter {
    /**
     * Rows are read from this list by position; getCount, getItem and every click handler index
     * into it.
     */
    private List<Ava2> avaList = null;
    Context context;
    LayoutInflater inflater;
    private ArrayList<Ava2> arraylist;
    /**
     * Shown as the caption for items whose caption is empty or a lone newline.
     */
    private String inputText = "";
    protected int offset = 0;
    /**
     * Highest position bound so far; only rows past it get the entry animation, so scrolling back
     * up shows none.
     */
    private int lastPosition = 0;
    private Utilities utils;
    Functions functions = new Functions();
    String logTag = "AvaListViewAdapter";
    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * -1 matches no row, so every row gets the default look until a song is picked.
     */
    int selectedIndex=-1;
    boolean playlistMode=false;
    // right-to-left mark put before displayed texts
    public static String PRE = "\u200f";

    /**
     * Static, so a setState call on any adapter changes what every adapter shows on its next
     * rebind.
     */
    static String state= "";

    /**
     * At most one timer is kept; it is cancelled and replaced each time the playing row is bound,
     * and cancelled in the "cancel" state.
     */
    Timer progressTimer;
    /**
     * Percentage written by updateProgress and read on the timer's thread.
     */
    int progress;

    /**
     * string is the fallback caption; playlistMode chooses the remove icon and action over add.
     */
    public AvaAdapter(Context ctx, String string, List<Ava2> avas, boolean playlistMode){
        context = ctx;
        avaList = avas;
        inputText = string;
        this.playlistMode = playlistMode;
        inflater = LayoutInflater.from(context);
        this.arraylist = new ArrayList<Ava2>();
        this.arraylist.addAll(avas);
        utils = new Utilities();
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);

    }
    public static String getState(){

        return state;
    }
    @Override
    public int getCount() {
        return avaList.size();
    }

    @Override
    public Ava2 getItem(int i) {
        return avaList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row position serves as the id.
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder mainViewholder;
        try {
            // A new view inflates ava_items and caches its child views in a ViewHolder tag, so a
            // recycled view skips the findViewById calls.
            if (convertView == null) {
                mainViewholder = new ViewHolder();
                convertView = inflater.inflate(R.layout.ava_items, null, true);
                mainViewholder.captionText = (TextView) convertView.findViewById(R.id.txtCaption);
                mainViewholder.artistAlbumText = (TextView) convertView.findViewById(R.id.txtArtist_Album);
                mainViewholder.visitText = (TextView)convertView.findViewById(R.id.txtVisit);
                mainViewholder.timeText = (TextView) convertView.findViewById(R.id.txtTime);
                mainViewholder.playButton = (ImageView) convertView.findViewById(R.id.imgPlay);
                mainViewholder.pauseButton = (ImageView) convertView.findViewById(R.id.imgPause);
                mainViewholder.shareButton = (ImageView) convertView.findViewById(R.id.imgShare);
                mainViewholder.downloadButton = (ImageView) convertView.findViewById(R.id.imgDownload);
                mainViewholder.addPlaylistButton = (ImageView) convertView.findViewById(R.id.imgAddPlaylist);
                mainViewholder.progressBar = (ProgressBar) convertView.findViewById(R.id.progressBar);
                mainViewholder.loadingProgress = (ProgressWheel) convertView.findViewById(R.id.loadingProgress);


                convertView.setTag(mainViewholder);
            } else {
                mainViewholder = (ViewHolder) convertView.getTag();
            }
            // Set on every bind because a recycled view may carry either icon.
            if (playlistMode) {
                mainViewholder.addPlaylistButton.setImageResource(R.drawable.ic_remove_playlist);
            } else {
                mainViewholder.addPlaylistButton.setImageResource(R.drawable.ic_add_playlist);
            }

            final String caption = avaList.get(position).getCaption();
            final String artist = avaList.get(position).getArtist();
            final String album = avaList.get(position).getAlbum();
            // A missing or non-numeric visit value counts as 0, so the row is still bound to
            // its own item.
            int visitCount = 0;
            try {
                visitCount = Integer.parseInt(avaList.get(position).getvisit());
            } catch (NumberFormatException e) {
                FirebaseCrash.log(logTag+":getView visit");
            }
            final int visit = visitCount;
            String size = avaList.get(position).getSize();



            mainViewholder.timeText.setText(size);
            // Example: caption "\n" with inputText "rain" shows PRE followed by "rain".
            if (caption.equals("\n") || caption.equals("")) {
                mainViewholder.captionText.setText(PRE+inputText);
            } else {
                mainViewholder.captionText.setText(PRE+caption);
            }

            // The artist is shown when non-empty and under 100 characters, else the album behind a
            // fixed label, else nothing. Example: a 120-character artist with album "Blue" shows
            // the label and "Blue".
            if (!artist.equals("\n") && !artist.equals("") && artist.length()<100) {
                mainViewholder.artistAlbumText.setText(PRE+artist);
            } else if (!album.equals("\n") && !album.equals("")) {
                mainViewholder.artistAlbumText.setText(PRE+"آلبوم "+PRE+album);
            } else {
                mainViewholder.artistAlbumText.setText("");
            }


            // Only the selected row gets a state-specific look; every other branch also sets
            // colours and visibility, because a recycled view may last have been the selected row.
            if (selectedIndex == position && state.equals("play")){
                Log.e("adapter","play");
                mainViewholder.captionText.setTextColor(ContextCompat.getColor(context, R.color.blue));
                mainViewholder.artistAlbumText.setTextColor(ContextCompat.getColor(context, R.color.blue));
                mainViewholder.playButton.setVisibility(View.INVISIBLE);
                mainViewholder.pauseButton.setVisibility(View.VISIBLE);
                mainViewholder.progressBar.setProgress(0);
                mainViewholder.progressBar.setVisibility(View.VISIBLE);
                mainViewholder.loadingProgress.setVisibility(View.INVISIBLE);
                // Each bind of a playing row replaces the timer, which copies the progress field
                // into the bar every 1000 ms.
                if (progressTimer != null)
                    progressTimer.cancel();
                progressTimer = new Timer();
                progressTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {

                        // Runs on the Timer's own thread; when progress is exactly 100 it is shown
                        // once and then reset to 0.
                        mainViewholder.progressBar.setProgress(progress);

                        if (progress== 100){
                            progress =0;
                        }
                    }
                }, 0, 1000);
            } else if (selectedIndex == position && state.equals("pause")){
                mainViewholder.captionText.setTextColor(ContextCompat.getColor(context, R.color.black));
                mainViewholder.artistAlbumText.setTextColor(ContextCompat.getColor(context, R.color.textColor));
                mainViewholder.playButton.setVisibility(View.VISIBLE);
                mainViewholder.pauseButton.setVisibility(View.INVISIBLE);
                mainViewholder.progressBar.setVisibility(View.VISIBLE);
                mainViewholder.loadingProgress.setVisibility(View.INVISIBLE);
            } else if (selectedIndex == position && state.equals("loading")){
                Log.e("adapter","loading");
                mainViewholder.captionText.setTextColor(ContextCompat.getColor(context, R.color.black));
                mainViewholder.artistAlbumText.setTextColor(ContextCompat.getColor(context, R.color.textColor));
                mainViewholder.playButton.setVisibility(View.INVISIBLE);
                mainViewholder.pauseButton.setVisibility(View.INVISIBLE);
                mainViewholder.progressBar.setProgress(0);
                mainViewholder.progressBar.setVisibility(View.INVISIBLE);
                mainViewholder.loadingProgress.setVisibility(View.VISIBLE);
            } else if (selectedIndex == position && state.equals("cancel")){
                mainViewholder.captionText.setTextColor(ContextCompat.getColor(context, R.color.black));
                mainViewholder.artistAlbumText.setTextColor(ContextCompat.getColor(context, R.color.textColor));
                mainViewholder.playButton.setVisibility(View.VISIBLE);
                mainViewholder.pauseButton.setVisibility(View.INVISIBLE);
                mainViewholder.progressBar.setVisibility(View.INVISIBLE);
                mainViewholder.loadingProgress.setVisibility(View.INVISIBLE);
                if (progressTimer != null)
                    progressTimer.cancel();
            } else if (selectedIndex == position && state.equals("error")){
                // Ava.errorMusic runs on every bind of the selected row while the state is
                // "error", not just once.
                Ava.errorMusic();
                mainViewholder.captionText.setTextColor(ContextCompat.getColor(context, R.color.black));
                mainViewholder.artistAlbumText.setTextColor(ContextCompat.getColor(context, R.color.textColor));
                mainViewholder.playButton.setVisibility(View.VISIBLE);
                mainViewholder.pauseButton.setVisibility(View.INVISIBLE);
                mainViewholder.progressBar.setVisibility(View.INVISIBLE);
                mainViewholder.loadingProgress.setVisibility(View.INVISIBLE);
            } else{
                mainViewholder.captionText.setTextColor(ContextCompat.getColor(context, R.color.black));
                mainViewholder.artistAlbumText.setTextColor(ContextCompat.getColor(context, R.color.textColor));
                mainViewholder.playButton.setVisibility(View.VISIBLE);
                mainViewholder.pauseButton.setVisibility(View.INVISIBLE);
                mainViewholder.progressBar.setVisibility(View.INVISIBLE);
                mainViewholder.loadingProgress.setVisibility(View.INVISIBLE);
            }

            // Pausing goes straight to Controls.pauseControl with no state change here.
            mainViewholder.pauseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Controls.pauseControl(context);
                }
            });
            // Sets "loading" first, which rebinds every row so the spinner shows before the
            // service reacts.
            mainViewholder.playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setState("loading");
                    boolean contain = UtilFunctions.isServiceRunning(SongService.class.getName(), context);

                    // If the service is already running for this same row's song, playback resumes
                    // instead of restarting.
                    if (contain && PlayerConstants.SONG_URL.equals(avaList.get(position).getUrl())) {
                        Controls.playControl(context);
                    } else {
                        // Name and artist are taken from PlayerConstants.SONGS_LIST at this row's
                        // position, so that list must line up with avaList position for position.
                        PlayerConstants.SONG_NUMBER = position;
                        PlayerConstants.SONG_PAUSED = false;
                        PlayerConstants.SONG_NAME = PlayerConstants.SONGS_LIST.get(PlayerConstants.SONG_NUMBER).getCaption();
                        PlayerConstants.ARTIST_NAME = PlayerConstants.SONGS_LIST.get(PlayerConstants.SONG_NUMBER).getArtist();

                        setSelectedIndex(position);

                        // A running service is told to switch songs through SONG_CHANGE_HANDLER;
                        // otherwise the service is started and Ava.setCapArt receives this row's
                        // caption and artist.
                        if (contain) {
                            PlayerConstants.SONG_CHANGE_HANDLER.sendMessage(PlayerConstants.SONG_CHANGE_HANDLER.obtainMessage());
                        } else {

                            //up the service
                            Intent intent = new Intent(context,
                                    SongService.class);
                            context.startService(intent);
                            Ava.setCapArt(caption, artist);
                        }
                        // The panel is collapsed only when a new song is chosen, not on resume.
                        Ava.slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                    }
                }
            });

            // Sizes follow Settings.fontSize; with 18 the caption is 13, artist/album 16, visit 18
            // and size 16.
            mainViewholder.captionText.setTextSize(Settings.fontSize-5);
            mainViewholder.artistAlbumText.setTextSize(Settings.fontSize-2);
            mainViewholder.visitText.setTextSize(Settings.fontSize);
            mainViewholder.timeText.setTextSize(Settings.fontSize-2);

            // Counts below 10 are shown as they are; 10 to 49 and 50 to 99 get one fixed label
            // each; 100 and above show "+", the hundreds from visit/100, then a fixed
            // two-character suffix. Example: 250 gives 250/100 = 2, so "+" then
            // toPersianNumber("2") then the suffix.
            if (visit< 10){
                mainViewholder.visitText.setText("" + visit);
            }else if (visit> 9 && visit<50){
                mainViewholder.visitText.setText("+\u06f1\u06f0");
            }else if (visit>49 && visit<100){
                mainViewholder.visitText.setText("+\u06f5\u06f0");
            } else {
                mainViewholder.visitText.setText("+" + functions.toPersianNumber(String.valueOf(visit/100))+"\u06f0\u06f0");
            }
            // Shares "caption | artist", a blank line and the song URL as plain text through a
            // chooser dialog.
            mainViewholder.shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    String url = avaList.get(position).getUrl();
                    String sugg = caption+" | "+artist+"\n\n"+url;

                    new MaterialActivityChooserBuilder(context)
                            .withIntent(functions.getShareTextIntent("text/plain", sugg))
                            .withTitle("\u0628\u0647 \u0627\u0634\u062a\u0631\u0627\u06a9 \u06af\u0630\u0627\u0631\u06cc \u0644\u06cc\u0646\u06a9 \u0628\u0627:")
                            .show();
                }
            });
            // Offline clicks only show the disconnect dialog; online ones strip every space from
            // the URL, start the download and log an analytics event named with
            // Constant.param_source as suffix.
            mainViewholder.downloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (functions.isOnline(context)) {
                        String url = avaList.get(position).getUrl();
                        if (url.contains(" ")) {
                            url = url.replaceAll(" ", "");
                        }
                        functions.downloadFile(context,url);
                        Bundle params = new Bundle();
                        params.putString("service_name", "ava service");
                        mFirebaseAnalytics.logEvent("clickOnDownloadAvaRslt_"+Constant.param_source, params);
                    } else {
                        functions.MakeDialogDisconnect(context);
                    }
                }
            });
            // Both branches pass the whole list and position, leaving the list change to
            // Functions.
            mainViewholder.addPlaylistButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (playlistMode){
                        functions.removePlayListAva(context,avaList,position);
                    }else {
                        functions.addToPlaylistAva(context,avaList,position);
                    }

                }
            });

            // Example: binding positions 0 to 7 then 8 animates row 8; binding 3 again does not,
            // since 3 is not past 8.
            if (position > lastPosition) {
                try {
                    lastPosition = position;
                    Animation a = AnimationUtils.loadAnimation(context, R.anim.animation);
                    convertView.setAnimation(a);
                } catch (Exception e) {
                    FirebaseCrash.log(logTag+":getView");
                    FirebaseCrash.logcat(Log.ERROR, logTag+":getView", ""+e);
                    FirebaseCrash.report(e);
                }
            }
        } catch (Exception e) {
            FirebaseCrash.log(logTag+":getView*");
            FirebaseCrash.logcat(Log.ERROR, logTag+":getView*", ""+e);
            FirebaseCrash.report(e);
        }
        return convertView;
    }

    /**
     * Caches a row's child views; stored as the row view's tag.
     */
    public class ViewHolder {
        TextView  captionText, artistAlbumText, visitText, timeText;
        ImageView playButton,pauseButton,  shareButton, downloadButton, addPlaylistButton;
        ProgressBar progressBar;
        ProgressWheel loadingProgress;
    }

    /**
     * Rebinds all rows so the old selection loses its highlight and the new one gains it.
     */
    public void setSelectedIndex(int ind)
    {
        selectedIndex = ind;
        notifyDataSetChanged();
    }
    /**
     * Writes the shared static state, but only this adapter is told to rebind.
     */
    public void setState(String newState)
    {
        state = newState;
        notifyDataSetChanged();
    }
    /**
     * No rebind; the running timer shows the new value on its next one-second tick.
     */
    public void updateProgress(int prog)
    {
        progress = prog;
    }

}
