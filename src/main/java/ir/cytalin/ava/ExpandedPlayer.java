/*
 * Full-screen player screen that shows the current song, its times and progress, the next one or
 * two songs of PlayerConstants.SONGS_LIST, and controls for repeat, shuffle, play, skip, volume,
 * share and download. onCreate binds every view into static fields and sets
 * Constant.expandedPlayer, so the static methods below can redraw the most recently created screen
 * through mContext; they assume onCreate has already run. Playback commands go to Controls and
 * SongService, while repeat and shuffle only change flags in Constant. Seeking happens when the
 * user releases the progress bar, and volume keys move the volume bar, whose listener sets the
 * music stream volume.
 */
package ir.cytalin.ava;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crash.FirebaseCrash;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import ir.cytalin.R;
import ir.cytalin.intentChooserLib.MaterialActivityChooserBuilder;
import ir.cytalin.staticcalass.Constant;
import ir.cytalin.utility.Functions;

import java.util.List;

/**
 * The activity itself listens only to the progress bar; the volume bar gets its own listener in
 * onCreate.
 */
public class ExpandedPlayer extends AppCompatActivity implements SeekBar.OnSeekBarChangeListener
{

    /**
     * Views are static so the static update methods can reach them; each onCreate overwrites them,
     * so they belong to the newest screen.
     */
    public static SeekBar seekBar;
    public static ImageView imgClose, imgResize, imgShare, imgDownload, imgRepeat, imgPrevious, imgPlay, imgNext, imgShuffle;
    public static TextView txtCaption, txtArtist, txtCurrentTime, txtTotalTime,
            txtCaptionNext, txtArtistNext, txtTotalTimeNext,
            txtCaptionNext2, txtArtistNext2, txtTotalTimeNext2;
    public static RelativeLayout nextSongRel, nextSongRel2;
    public static ImageView imgVolum;
    public static SeekBar seekBarVol;
    /**
     * Position of the current song in PlayerConstants.SONGS_LIST; setNextMusic picks the upcoming
     * rows relative to it.
     */
    static int songIndex;
    /**
     * Prepended to every caption and artist text this class sets, but not to the time texts.
     */
    public static String PRE = "\u200F";
    public static String TAG = ExpandedPlayer.class.getSimpleName();
    private String caption = "";
    private String artist = "";
    /**
     * Most recently created instance; onDestroy compares against it, and the static methods cast
     * it to Activity to finish it or post UI work.
     */
    public static Context mContext;
    private Functions functions;
    private Utilities utils;
    private AudioManager audioManager = null;
    /**
     * Placeholders until onCreate reads the real music stream range; maxVolume / 2 is the
     * threshold between the low and full volume icons.
     */
    private int maxVolume = 15, currentVolume = 1;
    private FirebaseAnalytics mFirebaseAnalytics;

    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.expanded_player);
        mFirebaseAnalytics =FirebaseAnalytics.getInstance(this);

        // Raised while an expanded screen exists and cleared in onDestroy.
        Constant.expandedPlayer = true;

        // Snapshot of the current song at creation time, shown in the captions below.
        caption = PlayerConstants.SONG_NAME;
        artist = PlayerConstants.ARTIST_NAME;
        songIndex = PlayerConstants.SONG_NUMBER;
        functions = new Functions();
        mContext = ExpandedPlayer.this;
        utils = new Utilities();

        // Any system volume handling for this screen targets the music stream, the same stream
        // seekBarVol controls.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        imgClose = (ImageView) findViewById(R.id.imgClose);
        imgResize = (ImageView) findViewById(R.id.imgResize);
        imgShare = (ImageView) findViewById(R.id.imgShare);
        imgDownload = (ImageView) findViewById(R.id.imgDownload);

        imgRepeat = (ImageView) findViewById(R.id.imgRepeat);
        imgPrevious = (ImageView) findViewById(R.id.imgPrevious);
        imgPlay = (ImageView) findViewById(R.id.imgPlay);
        imgNext = (ImageView) findViewById(R.id.imgNext);
        imgShuffle = (ImageView) findViewById(R.id.imgShuffle);
        imgVolum = (ImageView) findViewById(R.id.imgVolum);

        txtCaption = (TextView) findViewById(R.id.txtCaption);
        txtArtist = (TextView) findViewById(R.id.txtArtist);
        txtCurrentTime = (TextView) findViewById(R.id.txtCurrentTime);
        txtTotalTime = (TextView) findViewById(R.id.txtTotalTime);

        txtCaptionNext = (TextView) findViewById(R.id.txtCaptionNext);
        txtArtistNext = (TextView) findViewById(R.id.txtArtistNext);
        txtTotalTimeNext = (TextView) findViewById(R.id.txtTotalTimeNext);

        txtCaptionNext2 = (TextView) findViewById(R.id.txtCaptionNext2);
        txtArtistNext2 = (TextView) findViewById(R.id.txtArtistNext2);
        txtTotalTimeNext2 = (TextView) findViewById(R.id.txtTotalTimeNext2);

        seekBar = (SeekBar) findViewById(R.id.seekBar);
        // Only releasing this bar seeks; see onStopTrackingTouch.
        seekBar.setOnSeekBarChangeListener(ExpandedPlayer.this);

        seekBarVol = (SeekBar) findViewById(R.id.seekBarVol);

        nextSongRel = (RelativeLayout) findViewById(R.id.nextSongRel);
        nextSongRel2 = (RelativeLayout) findViewById(R.id.nextSongRel2);

        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);


        imgClose.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {

                // Closing stops the service and cancels playback in Ava before finishing, unlike
                // imgResize, which only finishes and leaves playback running.
                Intent intent = new Intent(mContext, SongService.class);
                mContext.stopService(intent);

                Ava.cancelMusic();
                if (Ava.adapter != null)
                    Ava.adapter.setState("cancel");
                ExpandedPlayer.this.finish();

            }
        });

        imgResize.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                ExpandedPlayer.this.finish();
            }
        });

        imgShare.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                String url = PlayerConstants.SONG_URL;

                // Message is "name | artist", a blank line, then the song URL, read from
                // PlayerConstants at click time rather than from the snapshot taken in onCreate.
                String message = PlayerConstants.SONG_NAME + " | " + PlayerConstants.ARTIST_NAME + "\n\n" +
                        url;


                MaterialActivityChooserBuilder builder = new MaterialActivityChooserBuilder(mContext)
                        .withIntent(functions.getShareTextIntent("text/plain", message))
                        .withTitle("به اشتراک گذاری لینک با:");
                builder.show();
            }
        });

        imgDownload.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {

                // Without a connection only a disconnect dialog is shown; nothing is downloaded or
                // logged.
                if (functions.isOnline(mContext))
                {

                    String fileUrl = PlayerConstants.SONG_URL;

                    // Spaces are removed, not encoded, so "a b.mp3" becomes "ab.mp3".
                    if (fileUrl.contains(" "))
                        fileUrl = fileUrl.replaceAll(" ", "");

                    functions.downloadFile(mContext, fileUrl);

                    Bundle b = new Bundle();
                    b.putString("service_name", "ava service");
                    // Event name carries the current source, so a Constant.param_source of "x"
                    // logs "clickOnDownloadAvaRslt_x".
                    mFirebaseAnalytics.logEvent("clickOnDownloadAvaRslt_" + Constant.param_source, b);


                }
                else
                    functions.MakeDialogDisconnect(mContext);
            }
        });


        // Must run after imgRepeat is bound above.
        setRepeat();

        imgRepeat.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Cycles none to all to one and back to none; any other value matches no branch
                // and leaves both icon and flag unchanged.
                String r = Constant.repeat;
                if (r.equals("none"))
                {
                    imgRepeat.setImageResource(R.drawable.ic_repeat_all);
                    Constant.repeat = "all";
                }
                else if (r.equals("all"))
                {
                    imgRepeat.setImageResource(R.drawable.ic_repeat_one);
                    Constant.repeat = "one";
                }
                else if (r.equals("one"))
                {
                    imgRepeat.setImageResource(R.drawable.ic_repeat);
                    Constant.repeat = "none";
                }
            }
        });


        imgPrevious.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Controls.previousControl(mContext);
            }
        });

        // Initial icon follows the paused flag, while the click handler below asks mediaPlayer
        // directly.
        if (PlayerConstants.SONG_PAUSED)
        {
            imgPlay.setImageResource(R.drawable.ic_play);
        } else
        {
            imgPlay.setImageResource(R.drawable.ic_pause);
        }

        imgPlay.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // With a null SongService.mediaPlayer neither branch runs, so the click does
                // nothing; the icon is swapped before the control call.
                if (SongService.mediaPlayer != null && SongService.mediaPlayer.isPlaying())
                {
                    imgPlay.setImageResource(R.drawable.ic_play);
                    Controls.pauseControl(mContext);
                } else if (SongService.mediaPlayer != null && !SongService.mediaPlayer.isPlaying())
                {
                    imgPlay.setImageResource(R.drawable.ic_pause);
                    Controls.playControl(mContext);
                }
            }
        });


        imgNext.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Controls.nextControl(mContext);
            }
        });

        // Filled border with a white tint marks shuffle on, plain border with textColor marks it
        // off; the click handler flips Constant.shuffle and applies the matching pair.
        if (Constant.shuffle)
        {
            imgShuffle.setBackgroundResource(R.drawable.border_circle_full);
            imgShuffle.setColorFilter(ContextCompat.getColor(mContext, R.color.white));
        } else
        {
            imgShuffle.setBackgroundResource(R.drawable.border_circle);
            imgShuffle.setColorFilter(ContextCompat.getColor(mContext, R.color.textColor));
        }

        imgShuffle.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (Constant.shuffle == true)
                {
                    Constant.shuffle = false;
                    imgShuffle.setBackgroundResource(R.drawable.border_circle);
                    imgShuffle.setColorFilter(ContextCompat.getColor(mContext, R.color.textColor));
                } else
                {
                    Constant.shuffle = true;
                    imgShuffle.setBackgroundResource(R.drawable.border_circle_full);
                    imgShuffle.setColorFilter(ContextCompat.getColor(mContext, R.color.white));
                }
            }
        });


        // Bar range equals the stream range, so each progress value is one volume step;
        // setProgress runs before the listener is attached, so it doesn't write the volume back.
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        seekBarVol.setMax(maxVolume);
        seekBarVol.setProgress(currentVolume);

        // Icon rule: 0 is off, below maxVolume / 2 is low, else on; with a maximum of 15 the
        // integer half is 7, so 1 to 6 show low and 7 to 15 show on.
        if (currentVolume == 0)
        {
            imgVolum.setImageResource(R.drawable.ic_sound_off);
        } else if (currentVolume < maxVolume / 2)
        {
            imgVolum.setImageResource(R.drawable.ic_sound_low);
        } else
        {
            imgVolum.setImageResource(R.drawable.ic_sound_on);
        }

        seekBarVol.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            @Override
            public void onProgressChanged(SeekBar seekBar,
                                          int progress, boolean fromUser)
            {
                // Runs for programmatic changes too, including those made by onKeyDown; flag 0
                // means no system volume UI is shown.
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);

                if (progress == 0)
                {
                    imgVolum.setImageResource(R.drawable.ic_sound_off);
                } else if (progress < maxVolume / 2)
                {
                    imgVolum.setImageResource(R.drawable.ic_sound_low);
                } else
                {
                    imgVolum.setImageResource(R.drawable.ic_sound_on);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar)
            {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {
            }
        });


        nextSongRel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // If the service isn't running it is started first, then the next song is
                // requested and Ava's sliding panel is collapsed.
                if (UtilFunctions.isServiceRunning(SongService.class.getName(), mContext))
                {
                    Controls.nextControl(mContext);
                } else
                {
                    Intent intent = new Intent(mContext, SongService.class);
                    mContext.startService(intent);

                    Controls.nextControl(mContext);

                    if (Ava.slidingLayout != null)
                        Ava.slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);

                }
            }
        });

        nextSongRel2.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (UtilFunctions.isServiceRunning(SongService.class.getName(), mContext))
                {
                    // Same flow as nextSongRel, but through next2Control for the second upcoming
                    // row.
                    Controls.next2Control(mContext);
                } else
                {
                    Intent intent = new Intent(mContext, SongService.class);
                    mContext.startService(intent);

                    Controls.next2Control(mContext);

                    if (Ava.slidingLayout != null)
                        Ava.slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);

                }
            }
        });

        // Captions use the snapshot taken at creation; setNextMusic then fills the upcoming rows
        // from songIndex.
        txtCaption.setText(PRE + caption);
        txtArtist.setText(PRE + artist);

        setNextMusic();

        // While paused, the times and progress kept in Constant are shown instead of the layout
        // defaults.
        if (PlayerConstants.SONG_PAUSED)
        {
            imgPlay.setImageResource(R.drawable.ic_play);
            txtTotalTime.setText(Constant.totalTime);
            txtCurrentTime.setText(Constant.curTime);
            seekBar.setProgress(Constant.prog);
        }


    }

    /**
     * Once the screen most recently created is gone, the service stops updating it.
     */
    @Override
    protected void onDestroy()
    {
        if (mContext == this)
            Constant.expandedPlayer = false;
        super.onDestroy();
    }

    /**
     * Volume keys move seekBarVol one step and return true to consume the key; the bar's listener
     * then sets the stream volume and icon, and setProgress clamps at the ends, so at 15 of 15
     * another press stays at 15. Other keys get default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {

        int newPos;

        switch (keyCode)
        {
            default:
                return super.onKeyDown(keyCode, event);
            case KeyEvent.KEYCODE_VOLUME_UP:
                newPos = seekBarVol.getProgress();
                seekBarVol.setProgress(newPos + 1);

                // newPos holds the value before the step, not after it.
                if (newPos > maxVolume / 2)
                {
                    imgVolum.setImageResource(R.drawable.ic_sound_on);
                }
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                newPos = seekBarVol.getProgress();
                seekBarVol.setProgress(newPos - 1);

                if (newPos == 0)
                {
                    imgVolum.setImageResource(R.drawable.ic_sound_off);
                }
                break;
        }
        return true;
    }


    /**
     * Finishes the screen held in mContext; any exception, such as a NullPointerException when no
     * screen was ever created, is reported to FirebaseCrash instead of thrown.
     */
    public static void cancelMusic()
    {
        try
        {
            ((Activity) mContext).finish();
        } catch (Exception e)
        {
            FirebaseCrash.log(TAG + ":cancelMusic");
            FirebaseCrash.logcat(Log.ERROR, TAG + ":cancelMusic", "" + e);
            FirebaseCrash.report(e);
        }

    }

    /**
     * Resets progress to 0, both times to 00:00 and shows the play icon; exceptions, such as views
     * not yet bound, are reported and swallowed.
     */
    public static void errorMusic()
    {
        try
        {
            seekBar.setProgress(0);
            txtCurrentTime.setText("00:00");
            txtTotalTime.setText("00:00");
            imgPlay.setImageResource(R.drawable.ic_play);
        } catch (Exception e)
        {
            FirebaseCrash.log(TAG + ":errorMusic");
            FirebaseCrash.logcat(Log.ERROR, TAG + ":errorMusic", "" + e);
            FirebaseCrash.report(e);
        }

    }


    /**
     * Fills the two upcoming rows, wrapping to the list start. With 5 songs, index 2 shows songs 3
     * and 4, index 3 shows 4 and 0, and index 4 shows 0 and 1.
     */
    public static void setNextMusic()
    {
        List<Ava2> newPlayList = PlayerConstants.SONGS_LIST;
        // Shown again here, since an earlier, shorter list may have hidden them.
        nextSongRel.setVisibility(View.VISIBLE);
        nextSongRel2.setVisibility(View.VISIBLE);

        // Checked first: at least two songs follow songIndex. An index past the list end matches
        // no branch and leaves earlier texts in place.
        if (newPlayList.size() > songIndex + 2)
        {
            txtCaptionNext.setText(PRE + newPlayList.get(songIndex + 1).getCaption());
            txtArtistNext.setText(PRE + newPlayList.get(songIndex + 1).getArtist());

            txtCaptionNext2.setText(PRE + newPlayList.get(songIndex + 2).getCaption());
            txtArtistNext2.setText(PRE + newPlayList.get(songIndex + 2).getArtist());
        }
        else if (newPlayList.size() == 2)
        {
            // Two songs: one row, showing whichever song isn't current.
            nextSongRel2.setVisibility(View.GONE);
            if (songIndex == 0)
            {
                txtCaptionNext.setText(PRE + newPlayList.get(1).getCaption());
                txtArtistNext.setText(PRE + newPlayList.get(1).getArtist());
            } else if (songIndex == 1)
            {
                txtCaptionNext.setText(PRE + newPlayList.get(0).getCaption());
                txtArtistNext.setText(PRE + newPlayList.get(0).getArtist());
            }
        }
        else if (newPlayList.size() == 1 || newPlayList.size() == 0)
        {
            // With zero or one song there is nothing ahead to show.
            nextSongRel.setVisibility(View.GONE);
            nextSongRel2.setVisibility(View.GONE);
        }
        else if (newPlayList.size() == songIndex + 2)
        {
            // songIndex is second to last: the last song, then wrap to index 0.
            txtCaptionNext.setText(PRE + newPlayList.get(songIndex + 1).getCaption());
            txtArtistNext.setText(PRE + newPlayList.get(songIndex + 1).getArtist());

            txtCaptionNext2.setText(PRE + newPlayList.get(0).getCaption());
            txtArtistNext2.setText(PRE + newPlayList.get(0).getArtist());
        }
        else if (newPlayList.size() == songIndex + 1)
        {
            // songIndex is last: wrap to indexes 0 and 1, which exist because lists of up to two
            // songs were handled above.
            txtCaptionNext.setText(PRE + newPlayList.get(0).getCaption());
            txtArtistNext.setText(PRE + newPlayList.get(0).getArtist());

            txtCaptionNext2.setText(PRE + newPlayList.get(1).getCaption());
            txtArtistNext2.setText(PRE + newPlayList.get(1).getArtist());
        }
    }


    /**
     * For a newly started song: sets texts, resets times and progress, updates songIndex and the
     * upcoming rows, and picks the icon from SONG_PAUSED. The try covers the cast and scheduling,
     * plus errors in run only when the caller is already on the UI thread, where run executes at
     * once.
     */
    public static void updatePlayer(final String sngName, final String artistName, final int index)
    {
        try
        {
            ((Activity) mContext).runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    txtCaption.setText(PRE + sngName);
                    txtArtist.setText(PRE + artistName);
                    txtCurrentTime.setText("00:00");
                    txtTotalTime.setText("00:00");
                    seekBar.setProgress(0);
                    songIndex = index;
                    setNextMusic();

                    if (PlayerConstants.SONG_PAUSED)
                    {
                        imgPlay.setImageResource(R.drawable.ic_play);
                    } else
                    {
                        imgPlay.setImageResource(R.drawable.ic_pause);
                    }
                }
            });
        } catch (Exception e)
        {
            FirebaseCrash.log(TAG + ":updatePlayer");
            FirebaseCrash.logcat(Log.ERROR, TAG + ":updatePlayer", "" + e);
            FirebaseCrash.report(e);
        }
    }

    /**
     * Same as updatePlayer, but leaves the times and progress bar untouched.
     */
    public static void updatePlayerNotif(final String sngName, final String artistName, final int index)
    {
        try
        {
            ((Activity) mContext).runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    txtCaption.setText(PRE + sngName);
                    txtArtist.setText(PRE + artistName);
                    songIndex = index;
                    setNextMusic();

                    if (PlayerConstants.SONG_PAUSED)
                    {
                        imgPlay.setImageResource(R.drawable.ic_play);
                    } else
                    {
                        imgPlay.setImageResource(R.drawable.ic_pause);
                    }

                }
            });
        } catch (Exception e)
        {
            FirebaseCrash.log(TAG + ":updatePlayerNotif");
            FirebaseCrash.logcat(Log.ERROR, TAG + ":updatePlayerNotif", "" + e);
            FirebaseCrash.report(e);
        }

    }

    /**
     * Posts new time texts and progress to the UI thread; it has no try, so a null or non-Activity
     * mContext throws to the caller.
     */
    public static void updateProgressBar(final String total, final String current, final int progress)
    {
        ((Activity) mContext).runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                txtTotalTime.setText(total);
                txtCurrentTime.setText(current);
                seekBar.setProgress(progress);
            }
        });
    }

    /**
     * Left empty so dragging doesn't seek on every change.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean b)
    {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar)
    {

    }

    /**
     * Seeks once the finger lifts: utils.progressToTimer turns the bar position and the player's
     * duration into a position for seekTo. A null mediaPlayer or a failing call is reported, not
     * thrown.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar)
    {
        try
        {
            int totalDuration = SongService.mediaPlayer.getDuration();
            int currentPosition = utils.progressToTimer(seekBar.getProgress(), totalDuration);

            // forward or backward to certain seconds
            SongService.mediaPlayer.seekTo(currentPosition);
        } catch (Exception e)
        {
            FirebaseCrash.log(TAG + ":onStopTrackingTouch");
            FirebaseCrash.logcat(Log.ERROR, TAG + ":onStopTrackingTouch", "" + e);
            FirebaseCrash.report(e);
        }
    }


    /**
     * Shows the icon matching Constant.repeat; an unknown value leaves the current image.
     */
    public void setRepeat()
    {
        if (Constant.repeat.equals("none"))
            imgRepeat.setImageResource(R.drawable.ic_repeat);
        else if (Constant.repeat.equals("all"))
            imgRepeat.setImageResource(R.drawable.ic_repeat_all);
        else if (Constant.repeat.equals("one"))
            imgRepeat.setImageResource(R.drawable.ic_repeat_one);
    }
}
