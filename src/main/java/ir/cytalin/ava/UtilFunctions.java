/*
 * Provides static helpers for the player: an SDK check for expanded notifications, a
 * millisecond-to-clock formatter for the progress labels, and a check for whether a named service
 * is running.
 */
package ir.cytalin.ava;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

public class UtilFunctions {
    static String tag="UtilFunctions";

    public static boolean currentVersionSupportBigNotification() {
        int sdkVersion = Build.VERSION.SDK_INT;
        return sdkVersion >= Build.VERSION_CODES.JELLY_BEAN;
    }

    /**
     * Minutes and seconds always have two digits, and hours appear only when nonzero. For example,
     * 3,725,000 ms gives "1:02:05" and 65,000 ms gives "01:05".
     */
    public static String getDuration(long duration) {

        long second = (duration / 1000) % 60;
        long minute = (duration / (1000 * 60)) % 60;
        long hour = (duration / (1000 * 60 * 60));

        String out;
        String hourText = "";
        String secondText = "";
        String minuteText = "";

        if (second < 10) {
            secondText = "0" + second;
        } else {
            secondText = "" + second;
        }


        if (minute < 10) {
            minuteText = "0" + minute;
        } else {
            minuteText = "" + minute;
        }

        hourText = "" + hour;


        if(hour>0){
            out = hourText+":"+minuteText+":"+secondText;

        }else {
            out = minuteText+":"+secondText;
        }

        return out;



    }
    /**
     * Compares serviceName with the full class name of each running service, so a caller passes a
     * value such as SongService.class.getName(). The loop scans the whole list without stopping at
     * a match.
     */
    public static boolean isServiceRunning(String serviceName,Context mContext){
        boolean isServiceFound = false;
        ActivityManager manager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceName.equals(service.service.getClassName())){

                isServiceFound = true;

            }
        }
        return isServiceFound;
    }
}
