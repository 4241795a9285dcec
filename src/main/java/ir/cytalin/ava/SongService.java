/*
 * Runs music playback as a started service around one static MediaPlayer that the player screens
 * share. Each start command reads the entry at PlayerConstants.SONG_NUMBER from
 * PlayerConstants.SONGS_LIST, copies its caption, url and artist into PlayerConstants, streams it
 * and posts a foreground notification. It also installs two Handlers in PlayerConstants, which
 * other code messages to change track or to toggle play and pause. When a track completes, the
 * repeat and shuffle settings in Constant decide whether to stop, advance through Controls or
 * replay. Playback state reaches Ava, its adapter and ExpandedPlayer by static calls, and a
 * one-second Timer pushes progress to them.
 */
package ir.cytalin.ava;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crash.FirebaseCrash;

import ir.cytalin.R;
import ir.cytalin.staticcalass.Constant;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Also serves as the player's error listener, and playSong registers it again on every track.
 */
public class SongService extends Service implements MediaPlayer.OnErrorListener {
    /**
     * Static so code outside the service can reach the live player. onCreate creates it, and
     * onDestroy releases it and sets it back to null. The timer task, the prepared listener and
     * the play/pause handler check for that null before use.
     */
    static MediaPlayer mediaPlayer;
    public static final String TAG = "SongService";
    Timer timer;
    /**
     * A fixed id, so each newNotification call replaces the same foreground notification instead
     * of adding another one.
     */
    int notificationId = 1111;
    // actions
    public static final String NOTIFY_PREVIOUS = "ir.cytalin.ava.previous";
    /**
     * Each action becomes a broadcast Intent bound to one notification button in setListeners, so
     * a receiver sees a button press only under these exact strings.
     */
    public static final String NOTIFY_DELETE = "ir.cytalin.ava.delete";
    public static final String NOTIFY_PAUSE = "ir.cytalin.ava.pause";
    public static final String NOTIFY_NEXT = "ir.cytalin.ava.next";
    public static final String NOTIFY_PLAY = "ir.cytalin.ava.play";
    /**
     * Recreated on each playSong call; the progress timer uses it to turn positions into a
     * percentage.
     */
    private Utilities utils;
    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Returns null, so the service can't be bound. It is driven only through start commands and
     * the static handlers.
     */
    @Override
    public IBinder onBind(Intent arg0) {
        return  null;
    }

    @Override
    public void onCreate() {
        // Created once per service instance; playSong resets and reuses it for every track.
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                // An empty list leaves nothing to play, so the service stops and every player view
                // is shown as cancelled.
                if (PlayerConstants.SONGS_LIST.size() == 0) {
                    SongService.this.stopSelf();
                    // cancel music controller
                    Ava.cancelMusic();
                    if (Ava.adapter!=null){
                        Ava.adapter.setState("cancel");
                    }
                    if (Constant.expandedPlayer)
                        ExpandedPlayer.cancelMusic();

                } else if (Constant.repeat.equals("none")) {
                    // With repeat off, finishing the last index ends playback, and any earlier
                    // track moves on, randomly if shuffle is on. For example, with 5 songs,
                    // finishing index 4 stops the service, while finishing index 2 calls
                    // nextControl.
                    if (PlayerConstants.SONG_NUMBER == PlayerConstants.SONGS_LIST
                            .size() - 1) {
                        SongService.this.stopSelf();
                        // cancel music controller
                        Ava.cancelMusic();
                        if (Ava.adapter!=null){
                            Ava.adapter.setState("cancel");
                        }
                        if (Constant.expandedPlayer)
                            ExpandedPlayer.cancelMusic();

                    } else if (Constant.shuffle) {
                        Controls.shuffleControl(getApplicationContext());

                    } else if (!Constant.shuffle) {
                        Controls.nextControl(getApplicationContext());

                    }

                } else if (Constant.repeat.equals("all")) {
                    // With repeat all, completion never stops the service; it always hands off to
                    // shuffle or next in Controls.
                    if (Constant.shuffle) {
                        Controls.shuffleControl(getApplicationContext());

                    } else if (!Constant.shuffle) {
                        Controls.nextControl(getApplicationContext());

                    }
                } else if (Constant.repeat.equals("one")) {
                    // Repeat one hands off to Controls.playControl. Any repeat value other than
                    // none, all and one matches no branch, so nothing follows and the service
                    // keeps running.
                    Controls.playControl(getApplicationContext());
                }
            }
        });
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // Releases the player, which stops playback in any state, the error state too, and clears
        // the shared field so the handlers see null and skip their work. The progress timer ends.
        if (timer != null)
            timer.cancel();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onDestroy();

    }

    /**
     * Acts only on MEDIA_ERROR_UNKNOWN: it marks every view as errored, shows the error dialog and
     * stops the service. Other codes are only logged. Returning true tells MediaPlayer the error
     * was handled, so the completion listener is not called afterwards.
     */
    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        switch (what) {
            // Server death is only logged, and the player is left in its error state.
            case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                Log.e("error media", "server connection died" + what);

                break;
            case MediaPlayer.MEDIA_ERROR_UNKNOWN:

                if (Ava.adapter!=null){
                    Ava.adapter.setState("error");
                }
                Ava.errorMusic();
                if (Constant.expandedPlayer)
                    ExpandedPlayer.errorMusic();

                Ava.MakeDialogErrorMusic();
                stopSelf();

                Log.e("error media", "unknown media playback error" + what);
                break;
            default:
                Log.e("error media", "generic audio playback error" + what);
                break;

        }

        // extra is logged separately from what. It may hold one of these codes or a
        // platform-specific value, and the latter falls through to default.
        switch (extra) {
            case MediaPlayer.MEDIA_ERROR_IO:
                Log.e("error media", "IO media error");
                break;
            case MediaPlayer.MEDIA_ERROR_MALFORMED:
                Log.e("error media", "media error, malformed");
                break;
            case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
                Log.e("error media", "unsupported media content");
                break;
            case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
                Log.e("error media", "media timeout error");
                break;
            default:
                Log.e("error media", "unknown playback error");
                break;

        }

        return true;
    }

    /**
     * Plays the selected entry and then installs both handlers, replacing any earlier instances in
     * PlayerConstants, so messages go to the newest callbacks. Any exception is reported to
     * Firebase and the method still returns START_STICKY. An exception raised before the handler
     * setup, such as a bad index, leaves the handlers from an earlier start, or none at all.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(this.getApplicationContext());

            // SONG_NUMBER must be a valid index into SONGS_LIST; otherwise get throws and the rest
            // of the start command is skipped.
            Ava2 ava = PlayerConstants.SONGS_LIST
                    .get(PlayerConstants.SONG_NUMBER);
            String url = ava.getUrl();



            // Strips every space before streaming, so "a b.mp3" becomes "ab.mp3". SONG_URL below
            // keeps the unstripped value.
            if(url.contains(" ")){
                url = url.replace(" ", "");
            }

            PlayerConstants.SONG_NAME = ava.getCaption();
            PlayerConstants.SONG_URL = ava.getUrl();
            PlayerConstants.ARTIST_NAME = ava.getArtist();


            // Only begins asynchronous preparation. newNotification then promotes the service to
            // the foreground with the new title.
            playSong(url);
            newNotification();



            // The message content is ignored, and the track comes from whatever SONG_NUMBER holds
            // when the message is handled. The Handler binds to the looper of the thread running
            // onStartCommand, so the callback runs there.
            PlayerConstants.SONG_CHANGE_HANDLER = new Handler(
                    new Handler.Callback() {

                        @Override
                        public boolean handleMessage(Message arg0) {

                            Ava2 ava = PlayerConstants.SONGS_LIST
                                    .get(PlayerConstants.SONG_NUMBER);
                            String url = ava.getUrl();


                            if(url.contains(" ")){
                                url = url.replace(" ", "");
                            }
                            PlayerConstants.SONG_NAME = ava.getCaption();
                            PlayerConstants.SONG_URL = ava.getUrl();
                            PlayerConstants.ARTIST_NAME = ava.getArtist();

                            // change notification UI
                            newNotification();

                            // The UI updates come before playSong. A failure in any of these calls
                            // skips the remaining ones in the try and is only reported.
                            try {
                                Ava.updatePlayer();
                                if (Constant.expandedPlayer)
                                    ExpandedPlayer.updatePlayer(PlayerConstants.SONG_NAME,PlayerConstants.ARTIST_NAME,PlayerConstants.SONG_NUMBER);
                                playSong(url);
                            } catch (Exception e) {
                                FirebaseCrash.log("SongService:SONG_CHANGE_HANDLER");
                                FirebaseCrash.logcat(Log.ERROR,"SongService:SONG_CHANGE_HANDLER",""+e);
                                FirebaseCrash.report(e);
                            }
                            // Returning false lets the Handler's own handleMessage run too, and
                            // for a plain Handler that does nothing.
                            return false;

                        }
                    });

            // Listen for play/pause etc UI event from the services handlers to
            // update current track playing UI.

            PlayerConstants.PLAY_PAUSE_HANDLER = new Handler(
                    new Handler.Callback() {

                        @Override
                        public boolean handleMessage(Message arg0) {
                            // obj must be a String. It is compared, ignoring case, with the
                            // localized play and pause strings; any other text only refreshes the
                            // notification.
                            String data = (String) arg0.obj;
                            Log.e("change", data);

                            // Once onDestroy has nulled the player, everything is skipped, the
                            // notification rebuild included.
                            if (mediaPlayer != null) {
                                if (data
                                        .equalsIgnoreCase(getResources().getString(R.string.play))) {

                                    // SONG_PAUSED is written before the notification is rebuilt,
                                    // because newNotification reads it to choose which button to
                                    // show.
                                    PlayerConstants.SONG_PAUSED = false;

                                    mediaPlayer.start();

                                    if (Ava.adapter!=null){
                                        Ava.adapter.setState("play");
                                    }
                                    Ava.playMusic();


                                } else if (data
                                        .equalsIgnoreCase(getResources().getString(R.string.pause))) {

                                    PlayerConstants.SONG_PAUSED = true;
                                    mediaPlayer.pause();

                                    if (Ava.adapter!=null){
                                        Ava.adapter.setState("pause");
                                    }
                                    Ava.pauseMusic();
                                }

                                // change notification ui
                                newNotification();
                            }
                            return false;
                        }
                    });

        } catch (Exception e) {
            FirebaseCrash.log("SongService:onStartCommand");
            FirebaseCrash.logcat(Log.ERROR,"SongService:onStartCommand",""+e);
            FirebaseCrash.report(e);
        }

        // START_STICKY asks the system to recreate the service after it is killed. The restart may
        // pass a null intent, which this method never reads.
        return START_STICKY;

    }

    /**
     * Rebuilds the whole notification from the PlayerConstants fields and the paused flag. It also
     * highlights the current row in the list and mirrors the track to ExpandedPlayer. It then
     * calls startForeground with the fixed id, so the existing notification is replaced rather
     * than stacked.
     */
    @SuppressLint("InlinedApi")
    private void newNotification() {
        try {
            // notification stuff
            String songName = PlayerConstants.SONG_NAME;
            String artist = PlayerConstants.ARTIST_NAME;

            int songNum = PlayerConstants.SONG_NUMBER;

            // List set selected
            if (Ava.adapter != null)
                Ava.adapter.setSelectedIndex(songNum);

            // player set update
            if (Constant.expandedPlayer)
                ExpandedPlayer.updatePlayerNotif(songName, artist, songNum);


            RemoteViews remoteViews = new RemoteViews(getApplicationContext()
                    .getPackageName(), R.layout.big_notification);
            Intent mainActivity = new Intent(this.getApplicationContext(),
                    ExpandedPlayer.class);
            // The current time serves as the request code, so each rebuild usually gets its own
            // PendingIntent. The cast keeps only the low 32 bits of the milliseconds.
            int mUniqueId = (int) System.currentTimeMillis();
            mainActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent mPending = PendingIntent.getActivity(
                    getApplicationContext(), mUniqueId, mainActivity,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            // The builder supplies only the icon, title and tap target; its default layout is then
            // replaced by the custom RemoteViews.
            Notification status = new NotificationCompat.Builder(getApplicationContext())
                    .setSmallIcon(android.R.drawable.ic_media_play)
                    .setContentTitle(songName)
                    .setContentIntent(mPending)
                    .build();

            setListeners(remoteViews);


            status.contentView = remoteViews;

            // Exactly one of the two buttons is visible: pause while playing and play while
            // paused. The button shown therefore sends the action that toggles the current state.
            if (!PlayerConstants.SONG_PAUSED) {
                status.contentView.setViewVisibility(R.id.btnPause, View.VISIBLE);
                status.contentView.setViewVisibility(R.id.btnPlay, View.INVISIBLE);
            } else if (PlayerConstants.SONG_PAUSED) {
                status.contentView.setViewVisibility(R.id.btnPause, View.INVISIBLE);
                status.contentView.setViewVisibility(R.id.btnPlay, View.VISIBLE);
            }
            status.contentView.setTextViewText(R.id.textSongName,songName);
            status.contentView.setTextViewText(R.id.textAlbumName, artist);
            // The ongoing flag keeps the user from swiping the notification away while the service
            // runs in the foreground.
            status.flags |= Notification.FLAG_ONGOING_EVENT;
            startForeground(notificationId, status);

        } catch (Exception e) {
            FirebaseCrash.log("SongService:newNotification");
            FirebaseCrash.logcat(Log.ERROR,"SongService:newNotification",""+e);
            FirebaseCrash.report(e);
        }

    }

    /**
     * Resets the shared player to the given address, prepares it asynchronously and starts
     * playback in onPrepared, then replaces the progress timer. mFirebaseAnalytics must be set
     * first, as onStartCommand does; otherwise logEvent throws, the catch reports it and the track
     * never loads.
     */
    private void playSong(String urlMusic) {
        try {

            Bundle bundle = new Bundle();
            bundle.putString("service_name", "ava service");
            mFirebaseAnalytics.logEvent("clickOnPlayMusic_" + Constant.param_source,bundle);
            Ava.loadingMusic();

            if (Ava.adapter!=null){
                Ava.adapter.setState("loading");
                Ava.adapter.updateProgress(0);
            }

            // reset returns the player to idle from any state, and setDataSource needs idle before
            // it accepts a new source.
            mediaPlayer.reset();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            Uri myUri = Uri.parse(urlMusic);
            mediaPlayer.setDataSource(this, myUri);

            // The listeners are set again on each call. The prepared callback rechecks the static
            // field because the service may have been destroyed during preparation.
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                @Override
                public void onPrepared(MediaPlayer mp) {

                    if (mediaPlayer != null) {
                        mediaPlayer.start();

                        Ava.playMusic();

                        if (Ava.adapter!=null){
                            Ava.adapter.setState("play");
                        }
                    }
                }
            });

            // Returns at once. Playback starts only in onPrepared, and failures arrive through
            // onError.
            mediaPlayer.prepareAsync();

            // stop the progress timer of the previous song
            if (timer != null) {
                // Without this cancel, the old track's timer would keep running alongside the new
                // one.
                timer.cancel();
            }
            // Fires at once and then every 1000 ms on the Timer's own thread, not the main thread.
            timer = new Timer();
            utils = new Utilities();
            timer.schedule(new TimerTask() {

                @Override
                public void run() {
                    try {
                        // Does nothing while loading or paused, so the bars keep their last
                        // values.
                        if (mediaPlayer != null && mediaPlayer.isPlaying()) {


                            long totalDuration = mediaPlayer.getDuration();
                            long currentDuration = mediaPlayer
                                    .getCurrentPosition();

                            // Updating progress bar
                            int progress = utils.getProgressPercentage(currentDuration, totalDuration);

                            // For example, 90,500 ms into a 180,000 ms track gives whole seconds
                            // 90 and 180, so progress is 50, with totalT "03:00" and currentT
                            // "01:30".
                            String totalT = UtilFunctions.getDuration(totalDuration);
                            String currentT = UtilFunctions.getDuration(currentDuration);
                            Ava.updateProgressBar(totalT,currentT,progress);

                            //adapter
                            if (Ava.adapter!=null){
                                Ava.adapter.updateProgress(progress);
                            }

                            // Also stored in Constant, overwritten each tick, as the most recent
                            // reading.
                            Constant.totalTime = totalT;
                            Constant.curTime = currentT;
                            Constant.prog = progress;
                            //Expandedplayer
                            if (Constant.expandedPlayer)
                                ExpandedPlayer.updateProgressBar(totalT, currentT, progress);



                        }
                    } catch (Exception e) {
                        FirebaseCrash.log("SongService:update progressbar");
                        FirebaseCrash.logcat(Log.ERROR,"SongService:update progressbar",""+e);
                        FirebaseCrash.report(e);
                    }
                }
            }, 0, 1000);

        } catch (Exception e) {
            FirebaseCrash.log("SongService:playSong*");
            FirebaseCrash.logcat(Log.ERROR,"SongService:playSong*",""+e);
            FirebaseCrash.report(e);
        }
    }

    /**
     * Binds each notification button to a broadcast of its action. All five use request code 0 but
     * differ in action, so each gets a distinct PendingIntent. FLAG_UPDATE_CURRENT reuses the
     * existing one for the same action.
     */
    public void setListeners(RemoteViews view) {
        Intent previous = new Intent(NOTIFY_PREVIOUS);
        Intent delete = new Intent(NOTIFY_DELETE);
        Intent pause = new Intent(NOTIFY_PAUSE);
        Intent next = new Intent(NOTIFY_NEXT);
        Intent play = new Intent(NOTIFY_PLAY);

        PendingIntent pPrevious = PendingIntent.getBroadcast(
                getApplicationContext(), 0, previous,
                PendingIntent.FLAG_UPDATE_CURRENT);
        view.setOnClickPendingIntent(R.id.btnPrevious, pPrevious);

        PendingIntent pDelete = PendingIntent.getBroadcast(
                getApplicationContext(), 0, delete,
                PendingIntent.FLAG_UPDATE_CURRENT);
        view.setOnClickPendingIntent(R.id.btnDelete, pDelete);

        PendingIntent pPause = PendingIntent.getBroadcast(getApplicationContext(), 0,
                pause, PendingIntent.FLAG_UPDATE_CURRENT);
        view.setOnClickPendingIntent(R.id.btnPause, pPause);

        PendingIntent pNext = PendingIntent.getBroadcast(getApplicationContext(), 0,
                next, PendingIntent.FLAG_UPDATE_CURRENT);
        view.setOnClickPendingIntent(R.id.btnNext, pNext);

        // for play button
        PendingIntent pPlay = PendingIntent.getBroadcast(getApplicationContext(), 0,
                play, PendingIntent.FLAG_UPDATE_CURRENT);
        view.setOnClickPendingIntent(R.id.btnPlay, pPlay);
    }

}
