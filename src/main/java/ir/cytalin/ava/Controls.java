/*
 * Static media-control entry points that move the shared playback position kept in PlayerConstants
 * and notify handlers. The track-changing methods act only while SongService is reported running.
 * They set SONG_NUMBER, copy that entry's caption and artist into SONG_NAME and ARTIST_NAME, post
 * an empty message to SONG_CHANGE_HANDLER, then clear SONG_PAUSED. Play and pause instead post a
 * string resource to PLAY_PAUSE_HANDLER through sendMessage.
 */
package ir.cytalin.ava;

import android.content.Context;
import android.util.Log;

import com.google.firebase.crash.FirebaseCrash;

import ir.cytalin.R;

import java.util.Random;

/**
 * A class to provide functions for media control
 */

public class Controls {
    /**
     * Prefix for the crash-report log entries written when sendMessage fails.
     */
    static String logTag = "Controls";


    /*
    * Function to skip ahead two tracks
    * */

    public static void next2Control(Context context){
        // When the service is not running, nothing changes, not even SONG_PAUSED.
        if(UtilFunctions.isServiceRunning(SongService.class.getName(), context)) {

            if (PlayerConstants.SONGS_LIST.size() > 0) {
                // The jump by two happens only while index plus two is still in range. With five
                // songs, index 2 passes (2 < 3) and becomes 4. Index 3 fails and wraps to 0, not
                // to the index it would reach by counting on.
                if (PlayerConstants.SONG_NUMBER < (PlayerConstants.SONGS_LIST.size() - 2)) {
                    PlayerConstants.SONG_NUMBER = PlayerConstants.SONG_NUMBER + 2;
                    // Name and artist are assigned before the change message is posted.
                    PlayerConstants.SONG_NAME = PlayerConstants.SONGS_LIST.get(PlayerConstants.SONG_NUMBER).getCaption();
                    PlayerConstants.ARTIST_NAME = PlayerConstants.SONGS_LIST.get(PlayerConstants.SONG_NUMBER).getArtist();
                    PlayerConstants.SONG_CHANGE_HANDLER.sendMessage(PlayerConstants.SONG_CHANGE_HANDLER.obtainMessage());
                } else {
                    PlayerConstants.SONG_NUMBER = 0;
                    PlayerConstants.SONG_NAME = PlayerConstants.SONGS_LIST.get(PlayerConstants.SONG_NUMBER).getCaption();
                    PlayerConstants.ARTIST_NAME = PlayerConstants.SONGS_LIST.get(PlayerConstants.SONG_NUMBER).getArtist();
                    PlayerConstants.SONG_CHANGE_HANDLER.sendMessage(PlayerConstants.SONG_CHANGE_HANDLER.obtainMessage());
                }

            }
            // This runs even when the list is empty and no track was selected.
            PlayerConstants.SONG_PAUSED = false;
        }
    }

    /*
    * Function to skip to next track
    * */

    public static void nextControl(Context context){
        if(UtilFunctions.isServiceRunning(SongService.class.getName(), context)) {

            if (PlayerConstants.SONGS_LIST.size() > 0) {
                // With five songs, index 3 becomes 4, and index 4 fails the test (4 < 4) and wraps
                // to 0.
                if (PlayerConstants.SONG_NUMBER < (PlayerConstants.SONGS_LIST.size() - 1)) {
                    PlayerConstants.SONG_NUMBER++;
                    PlayerConstants.SONG_NAME = PlayerConstants.SONGS_LIST.get(PlayerConstants.SONG_NUMBER).getCaption();
                    PlayerConstants.ARTIST_NAME = PlayerConstants.SONGS_LIST.get(PlayerConstants.SONG_NUMBER).getArtist();
                    PlayerConstants.SONG_CHANGE_HANDLER.sendMessage(PlayerConstants.SONG_CHANGE_HANDLER.obtainMessage());
                } else {
                    PlayerConstants.SONG_NUMBER = 0;
                    PlayerConstants.SONG_NAME = PlayerConstants.SONGS_LIST.get(PlayerConstants.SONG_NUMBER).getCaption();
                    PlayerConstants.ARTIST_NAME = PlayerConstants.SONGS_LIST.get(PlayerConstants.SONG_NUMBER).getArtist();
                    PlayerConstants.SONG_CHANGE_HANDLER.sendMessage(PlayerConstants.SONG_CHANGE_HANDLER.obtainMessage());
                }

            }
            // This is cleared even when the list is empty.
            PlayerConstants.SONG_PAUSED = false;
        }
    }


    /*
    * Function to pause track
    * */

    public static void pauseControl(Context context){
        // The resolved text of the pause resource is the object the handler receives.
        sendMessage(context.getResources().getString(R.string.pause));
    }


    /*
    * Function to play/resume track
    * */

    public static void playControl(Context context){
        // The play resource text is sent through the same handler as pause, so only the string
        // tells them apart.
        sendMessage(context.getResources().getString(R.string.play));
    }


    /*
    * Function to go to previous track
    * */

    public static void previousControl(Context context){
        if(UtilFunctions.isServiceRunning(SongService.class.getName(), context)) {

            if (PlayerConstants.SONGS_LIST.size() > 0) {
                // At index 0 it wraps to the last entry. With five songs that is index 4.
                if (PlayerConstants.SONG_NUMBER > 0) {
                    PlayerConstants.SONG_NUMBER--;
                    PlayerConstants.SONG_NAME = PlayerConstants.SONGS_LIST.get(PlayerConstants.SONG_NUMBER).getCaption();
                    PlayerConstants.ARTIST_NAME = PlayerConstants.SONGS_LIST.get(PlayerConstants.SONG_NUMBER).getArtist();
                    PlayerConstants.SONG_CHANGE_HANDLER.sendMessage(PlayerConstants.SONG_CHANGE_HANDLER.obtainMessage());
                } else {
                    PlayerConstants.SONG_NUMBER = PlayerConstants.SONGS_LIST.size() - 1;
                    PlayerConstants.SONG_NAME = PlayerConstants.SONGS_LIST.get(PlayerConstants.SONG_NUMBER).getCaption();
                    PlayerConstants.ARTIST_NAME = PlayerConstants.SONGS_LIST.get(PlayerConstants.SONG_NUMBER).getArtist();
                    PlayerConstants.SONG_CHANGE_HANDLER.sendMessage(PlayerConstants.SONG_CHANGE_HANDLER.obtainMessage());
                }

            }
            PlayerConstants.SONG_PAUSED = false;
        }
    }

    /*
    * Function to send a play/pause message to the handler
    * */

    private static void sendMessage(String value){
        try{

            // With no handler registered or a null string, the request is dropped without any
            // report.
            if(PlayerConstants.PLAY_PAUSE_HANDLER != null && value!=null) {
                // The message carries what = 0 and the string as its obj.
                PlayerConstants.PLAY_PAUSE_HANDLER.sendMessage(PlayerConstants.PLAY_PAUSE_HANDLER.obtainMessage(0, value));
            }
        }
        catch(Exception e){
            // Failures are logged and reported but not rethrown, so callers never see them.
            FirebaseCrash.log(logTag + ":sendMessage");
            FirebaseCrash.logcat(Log.ERROR, logTag + ":sendMessage", "" + e);
            FirebaseCrash.report(e);
        }
    }


    /*
    * Function to play random track
    * */

    public static void shuffleControl(Context context){
        if(UtilFunctions.isServiceRunning(SongService.class.getName(), context)) {

            if (PlayerConstants.SONGS_LIST.size() > 0) {
                int min = 0;
                int max = PlayerConstants.SONGS_LIST.size() - 1;
                Random random = new Random();
                // nextInt(max - min + 1) + min yields 0 to size - 1. With five songs, nextInt(5)
                // gives 0 to 4. The current track can be picked again.
                PlayerConstants.SONG_NUMBER = random.nextInt(max - min + 1) + min;
                PlayerConstants.SONG_NAME = PlayerConstants.SONGS_LIST.get(PlayerConstants.SONG_NUMBER).getCaption();
                PlayerConstants.ARTIST_NAME = PlayerConstants.SONGS_LIST.get(PlayerConstants.SONG_NUMBER).getArtist();
                PlayerConstants.SONG_CHANGE_HANDLER.sendMessage(PlayerConstants.SONG_CHANGE_HANDLER.obtainMessage());
            }
            // Cleared even when the list is empty and no track was chosen.
            PlayerConstants.SONG_PAUSED = false;
        }
    }

}
