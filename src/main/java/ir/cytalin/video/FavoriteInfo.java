/*
 * Persists the favorite-videos list as a single text file in the public DCIM directory and reads
 * it back. Each video becomes a record of six fields joined by "##", and records are joined by
 * "@@"; only the title is URL-encoded. favoriteSave replaces the whole file with the given list.
 * loadFavoriteVideos clears the caller's list, refills it from the file and returns that same
 * list. Both cast the context to Activity for the permission check and leave the file alone when
 * that check fails.
 */
package ir.cytalin.video;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.google.firebase.crash.FirebaseCrash;

import ir.cytalin.utility.Functions;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.List;

public class FavoriteInfo {

    String tag = "FavoriteInfo";


    /**
     * Writes every video as title##img##url##page##duration##hits@@ with no line breaks. The
     * context must be an Activity or the cast throws ClassCastException. An empty list leaves an
     * empty file, which loadFavoriteVideos reads back as no videos.
     */
    public void favoriteSave(Context context, List<Video2> videos ){
    	
        if(Functions.writePermissionsResult((Activity)context)){
            File sdDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
            // Only this subfolder is created here; the list file below is created directly in
            // sdDir, not inside it.
            File sdDir2 = new File(sdDir, "//Vidora//video favorite");
            if(!sdDir2.exists())
                sdDir2.mkdir();
            File file = new File(sdDir, "favoritesList.TXT");
            if(!file.exists()) {
                try {
                    file.createNewFile();


                    FileWriter fw = new FileWriter(file.getAbsolutePath(), true);
                    BufferedWriter bw = new BufferedWriter(fw);
                    for (Video2 video2 : videos) {
                        // The title is URL-encoded so that any "#" or "@" in it becomes %23 or %40
                        // and cannot be taken for a separator; the other fields are written as
                        // they are.
                        bw.write(URLEncoder.encode(video2.getResult_title(), "UTF-8") + "##"
                                + video2.getResult_img() + "##"
                                + video2.getResult_url() + "##"
                                + video2.getPage_url() + "##"
                                + video2.getResult_duration_in_second()+ "##"
                                + Integer.toString(video2.getTotal_hits()) + "@@"
                        );

                    }
                    bw.close();
                } catch (IOException e) {
                    FirebaseCrash.log(tag + ":favoriteSave");
                    FirebaseCrash.logcat(Log.ERROR, tag+":favoriteSave", "" + e);
                    FirebaseCrash.report(e);
                }
            } else {
                // Deleting first means the append-mode writer below starts from an empty file, so
                // the new list replaces the old one instead of being added to it.
                file.delete();
                try {
                    FileWriter fw = new FileWriter(file.getAbsolutePath(), true);
                    BufferedWriter bw = new BufferedWriter(fw);
                    for (Video2 video2 : videos) {
                        bw.write(URLEncoder.encode(video2.getResult_title(), "UTF-8") + "##"
                                + video2.getResult_img() + "##"
                                + video2.getResult_url() + "##"
                                + video2.getPage_url() + "##"
                                + video2.getResult_duration_in_second() + "##"
                                + Integer.toString(video2.getTotal_hits()) + "@@"
                        );

                    }
                    bw.close();
                } catch (IOException e) {
                    FirebaseCrash.log(tag + ":favoriteSave*");
                    FirebaseCrash.logcat(Log.ERROR, tag+":favoriteSave*", "" + e);
                    FirebaseCrash.report(e);
                }
            }
        }
    }
    /**
     * Returns the passed list itself. When the file can be read, the list is cleared and refilled;
     * when the read-permission check fails, it is returned untouched. Total hits are not restored,
     * and each loaded video gets 0.
     */
    public List<Video2> loadFavoriteVideos(Context context, List<Video2> videos ){

        if(Functions.readPermissionsResult((Activity)context)){
            File sdDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
            File sdDir2 = new File(sdDir, "//Vidora//video favorite");
            if(!sdDir2.exists())
                sdDir2.mkdir();
            File file = new File(sdDir, "favoritesList.TXT");
            String data ="";

            // A missing file is created empty so that the reader below opens it instead of failing
            // with FileNotFoundException.
            if(!file.exists()) {
                try {
                    file.createNewFile();

                } catch (IOException e) {
                    FirebaseCrash.log(tag + ":loadFavoriteVideos");
                    FirebaseCrash.logcat(Log.ERROR, tag+":loadFavoriteVideos", "" + e);
                    FirebaseCrash.report(e);
                }
            }


            try {
                BufferedReader br = new BufferedReader(
                        new InputStreamReader(new FileInputStream(file),"UTF-8"));
                videos.clear();

                try {

                    // readLine drops line breaks, so the lines are concatenated. favoriteSave
                    // writes none, so the file is normally a single line.
                    while (br.ready()) {
                        data += br.readLine();
                    }
                    br.close();
                    if (data.length() != 0) {
                        // split drops trailing empty strings, so the final "@@" adds no empty
                        // record: "a##...@@b##...@@" yields two records.
                        String datas[] = data.trim().split("@@");


                        for (String db : datas) {
                            String[] fields = db.trim().split("##");
                            // Fields 0 to 4 are title, img, url, page url and duration. A record
                            // with fewer than five fields throws ArrayIndexOutOfBoundsException;
                            // none of these catch blocks handle it, so it reaches the caller.
                            videos.add(new Video2(URLDecoder.decode(fields[0],"UTF-8"),
                                    fields[1], fields[2] ,fields[3] ,fields[4] ,0));

                        }
                    }

                } catch (IOException e) {
                    FirebaseCrash.log(tag + ":loadFavoriteVideos*");
                    FirebaseCrash.logcat(Log.ERROR, tag+":loadFavoriteVideos*", "" + e);
                    FirebaseCrash.report(e);
                }
            } catch (UnsupportedEncodingException e) {
                FirebaseCrash.log(tag + ":loadFavoriteVideos**");
                FirebaseCrash.logcat(Log.ERROR, tag+":loadFavoriteVideos**", "" + e);
                FirebaseCrash.report(e);
            } catch (FileNotFoundException e) {
                FirebaseCrash.log(tag + ":loadFavoriteVideos***");
                FirebaseCrash.logcat(Log.ERROR, tag+":loadFavoriteVideos***", "" + e);
                FirebaseCrash.report(e);
            }

        }

        return videos ;
    }

}
