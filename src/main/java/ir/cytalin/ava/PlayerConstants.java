/*
 * Shared static player fields with no locking; every class reads and writes them directly.
 */
package ir.cytalin.ava;

import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

/**
 * Player state shared by Ava, SongService, Controls, ExpandedPlayer and NotificationBroadcast.
 */
public class PlayerConstants {
    // the list being played and the index of the current song in it
    public static List<Ava2> SONGS_LIST = new ArrayList<>();
    /**
     * An index into SONGS_LIST, meaningful only while it is below the list's size.
     */
    public static int SONG_NUMBER = 0;
    public static boolean SONG_PAUSED = false;
    public static String SONG_NAME = "";
    public static String ARTIST_NAME = "";
    public static String SONG_URL = "";
    // set by SongService.onStartCommand
    public static Handler SONG_CHANGE_HANDLER;
    /**
     * Null until the service sets it, like SONG_CHANGE_HANDLER, so callers must check it first.
     */
    public static Handler PLAY_PAUSE_HANDLER;
}
