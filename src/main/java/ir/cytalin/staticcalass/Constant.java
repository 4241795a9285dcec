/*
 * Holds public static fields that act as process-wide state: cached result lists, MediaPlayer
 * playback state, Chrome and exit flags, and fixed settings such as the font asset path, two XML
 * file names and two timeout values; loadPref reads one string preference.
 */
package ir.cytalin.staticcalass;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.preference.PreferenceManager;

import ir.cytalin.services.Pray;
import ir.cytalin.services.Price;
import ir.cytalin.services.SubNews;
import ir.cytalin.services.Weather;
import ir.cytalin.video.Video2;

import java.util.List;

public class Constant {
    public static List<Price> priceList;
    public static List<Weather> weatherList;
    public static Pray prayList;
    public static String FONTNAME = "fonts/IRAN Sans.ttf";
    public static int count = 100;
    public static String PREURL;
    /**
     * Set false in Activity.onCreate and true by the confirming second back press, before the
     * cache is cleared.
     */
    public static boolean finish = false;
    public static String CATEGORISEFILE = "categorize.xml";
    public static String CATEGORISEBAZAAR = "categorize_bazaar.xml";
    /**
     * Only these two fields are final; every other field here can be reassigned by any class.
     */
    public static final int SOCTIMEOUT = 7000;
    public static final int CONTIMEOUT = 3000;
    public static String turnOnChrome = null;
    public static boolean installChrome = false;
    /**
     * A single MediaPlayer, created when this class is first initialized and reached only through
     * this field.
     */
    public static MediaPlayer mp = new MediaPlayer();
    public static String totalTime = "";
    public static String curTime = "";
    public static int prog = 0;
    public static String repeat = "none";
    public static boolean shuffle = false;
    public static boolean expandedPlayer = false;
    public static List<SubNews> newsList;
    public static List<Video2> videos;
    public static String param_source = "cafebazaar";
    public static String utm_id = "";

    /**
     * Reads the default SharedPreferences for the context and returns an empty string when the key
     * is absent; SharedPreferences throws ClassCastException if a non-string value is stored under
     * the key.
     */
    public static String loadPref(Context context, String key) {

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getString(key, "");

    }
}
