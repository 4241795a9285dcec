/*
 * Receives media button and notification action broadcasts and turns each into a playback command
 * on Controls, or, for delete, cancels playback and stops SongService. Media buttons act only on
 * key-down events, so one press with its release gives one command.
 */
package ir.cytalin.ava;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.KeyEvent;

public class NotificationBroadcast extends BroadcastReceiver
{
    public NotificationBroadcast()
    {
    }

    /**
     * Returns the receiver's fully qualified class name.
     */
    public String ComponentName()
    {
        return (this.getClass().getName());
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Media buttons carry a KeyEvent extra; the other actions are compared with SongService's
        // notification action strings.
        if (intent.getAction().equals(Intent.ACTION_MEDIA_BUTTON))
        {
            KeyEvent event = (KeyEvent) intent.getExtras().get(Intent.EXTRA_KEY_EVENT);

            if (event.getAction() != KeyEvent.ACTION_DOWN)
                return;

            switch (event.getKeyCode())
            {
                // Headset button and play/pause key toggle playback.
                case KeyEvent.KEYCODE_HEADSETHOOK:
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:

                    // Toggles by the SONG_PAUSED flag rather than by asking the player.
                    if (!PlayerConstants.SONG_PAUSED)
                    {
                        Controls.pauseControl(context);
                    } else
                        Controls.playControl(context);
                    break;
                case KeyEvent.KEYCODE_MEDIA_NEXT:
                    Log.d("TAG", "TAG: KEYCODE_MEDIA_NEXT");
                    Controls.nextControl(context);
                    break;
                case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                    Log.d("TAG", "TAG: KEYCODE_MEDIA_PREVIOUS");
                    Controls.previousControl(context);
                    break;
                default:
                    break;
            }
        } else if (intent.getAction().equals(SongService.NOTIFY_PLAY))
        {
            Controls.playControl(context);
        } else if (intent.getAction().equals(SongService.NOTIFY_PAUSE))
        {
            Controls.pauseControl(context);

        } else if (intent.getAction().equals(SongService.NOTIFY_NEXT))
        {
            Controls.nextControl(context);
        } else if (intent.getAction().equals(SongService.NOTIFY_DELETE))
        {
            // Marks the current song cancelled in Ava's adapter, cancels playback in Ava, then
            // stops the service, the same teardown as the expanded player's close button.
            int songIndex = PlayerConstants.SONG_NUMBER;
            if (Ava.adapter != null)
            {
                Ava.adapter.setSelectedIndex(songIndex);
                Ava.adapter.setState("cancel");
            }
            Ava.cancelMusic();
            Intent intent1 = new Intent(context, SongService.class);
            context.stopService(intent1);

        } else if (intent.getAction().equals(SongService.NOTIFY_PREVIOUS))
        {
            Controls.previousControl(context);

        }
    }
}
