/*
 * Drives the music tab, page 5 of the main pager, from start to finish: each test launches the
 * main screen on that page, taps views and waits on the player's static state. setUp resets the
 * statics of PlayerConstants, SongService, Ava and Constant to their start values. It also
 * installs the download provider package and a text-sharing app. device does the system's part for
 * SongService: it creates the service from started intents, destroys it when stopped, publishes it
 * as running and draws the window. await runs device on every check of Host.waitFor, so each wait
 * also moves the service and the sliding panel on.
 */
package ir.cytalin.ava;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.TextView;

import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import ir.cytalin.Host;
import ir.cytalin.R;
import ir.cytalin.staticcalass.Constant;
import ir.cytalin.tabs.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The music tab's jobs, each from the app's start on the Ava tab through the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class AvaTest {

    /**
     * Compared by equality with the latest toast to tell that the playlist is empty.
     */
    private static final String EMPTY_PLAYLIST = "\u0644\u064a\u0633\u062a \u067e\u062e\u0634 \u062e\u0627\u0644\u064a \u0627\u0633\u062a!";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The sharing app installed in setUp; shared() checks that the chooser started it.
     */
    private ComponentName sharer;
    /**
     * Null whenever SongService is not running. device creates it on the first start intent and
     * clears it after destroying it, so tests wait for service == null to see a stop.
     */
    private ServiceController<SongService> service;
    private Activity activity;
    private View page;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        // The device has its download manager and an app that shares text.
        PackageInfo downloads = new PackageInfo();
        downloads.packageName = "com.android.providers.downloads";
        // Registers a package under the download provider's name, as a device has one.
        shadowOf(app.getPackageManager()).installPackage(downloads);
        IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
        send.addCategory(Intent.CATEGORY_DEFAULT);
        send.addDataType("text/plain");
        sharer = Host.install("org.example.chat", send);
        // A new process: the player's statics at their start values.
        PlayerConstants.SONGS_LIST = new ArrayList<>();
        PlayerConstants.SONG_NUMBER = 0;
        PlayerConstants.SONG_PAUSED = false;
        PlayerConstants.SONG_URL = "";
        PlayerConstants.SONG_CHANGE_HANDLER = PlayerConstants.PLAY_PAUSE_HANDLER = null;
        SongService.mediaPlayer = null;
        Ava.adapter = null;
        Constant.repeat = "none";
        Constant.shuffle = Constant.expandedPlayer = false;
        // What the device's player finds out from each stream: every song lasts three minutes.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(180000, 300));
    }

    @After
    public void tearDown() {
        // Destroys a service that is still running when the test ends, so the next test starts
        // without one.
        if (service != null) {
            service.destroy();
        }
    }

    /** The device's part for SongService: runs it when started, ends it when stopped, lists it as running. */
    private boolean device() {
        Intent started;
        // Drains every queued start intent. The first one creates the service, and every one, the
        // first included, goes through startCommand, as repeated startService calls reach
        // onStartCommand on a device.
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            if (service == null) {
                service = Robolectric.buildService(SongService.class, started).create();
            }
            service.withIntent(started).startCommand(0, 1);
        }
        // The service ends either when stopService was called or when it stopped itself; in both
        // cases it is destroyed and the field cleared.
        if (service != null && (shadowOf(app).getNextStoppedService() != null || shadowOf(service.get()).isStoppedBySelf())) {
            service.destroy();
            service = null;
        }
        // The list is rebuilt on every call, with one SongService entry while it is alive and
        // empty otherwise, so the ActivityManager's running services always match the field.
        List<ActivityManager.RunningServiceInfo> running = new ArrayList<>();
        if (service != null) {
            running.add(new ActivityManager.RunningServiceInfo());
            running.get(0).service = new ComponentName(app, SongService.class);
        }
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(running);
        // The display draws the window, which moves the sliding panel on.
        View window = activity.getWindow().getDecorView();
        // The bitmap is thrown away; only the side effects of drawing matter.
        window.draw(new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888)));
        // Always true, so in await the condition reduces to the caller's own, while device still
        // runs on every check.
        return true;
    }

    private void await(String what, BooleanSupplier condition) {
        Host.waitFor(what, () -> device() && condition.getAsBoolean());
    }

    private void open() {
        // Index 5 is used both for the "tab" extra and for the fragment tag of the Ava page.
        activity = Host.launch(5).get();
        page = Host.page(activity, 5);
        list = page.findViewById(R.id.avaListview);
        // The new-songs row becoming visible marks the end of the page's first load.
        await("the new-songs row", () -> page.findViewById(R.id.RelNewsong).getVisibility() == View.VISIBLE);
    }

    private void click(int id) {
        page.findViewById(id).performClick();
    }

    private void rows(String what, int count) {
        // Waits until the list is shown and its adapter holds exactly count rows. A count below
        // the final number returns early, and one above it times out after 20 seconds.
        await(count + " " + what, () -> list.isShown() && list.getAdapter() != null && list.getAdapter().getCount() == count);
        Host.idle(100);
    }

    private void panel(PanelState state) {
        await("the mini player " + state, () -> Ava.slidingLayout.getPanelState() == state);
    }

    private String caption(int row) {
        return ((Ava2) list.getAdapter().getItem(row)).getCaption();
    }

    private void rowClick(int row, int id) {
        // getChildAt takes an index among the laid-out children, so the adapter position is
        // shifted by the first visible position; the row must be on screen.
        list.getChildAt(row - list.getFirstVisiblePosition()).findViewById(id).performClick();
        Host.idle(100);
    }

    private void search(String text) {
        Ava.searchEdit.setText(text);
        click(R.id.btnSearch);
    }

    private void playing(int number) {
        // A song counts as playing only when the player runs, SONG_NUMBER equals the index and
        // SONG_URL equals that entry's URL. That way a player still left on the previous song does
        // not pass.
        await("song " + number + " playing", () -> SongService.mediaPlayer != null && SongService.mediaPlayer.isPlaying()
                && PlayerConstants.SONG_NUMBER == number && PlayerConstants.SONG_URL.equals(PlayerConstants.SONGS_LIST.get(number).getUrl()));
    }

    private void play(int row) {
        // The row index serves as both the position and the id of the click.
        list.performItemClick(list.getChildAt(row - list.getFirstVisiblePosition()), row, row);
        playing(row);
        panel(PanelState.COLLAPSED);
    }

    /** Drags the mini player's bar to the end of the song. */
    private void end(Ava ava) {
        // The assert below checks that the seek landed past 170000 ms of the 180000 ms song, so
        // the song's end is a few seconds away.
        Ava.seekBar.setProgress(99);
        ava.onStopTrackingTouch(Ava.seekBar);
        Host.idle(100);
        assertTrue(SongService.mediaPlayer.getCurrentPosition() > 170000);
    }

    private void scrollToEnd() {
        list.setSelection(list.getCount() - 1);
        Host.idle(100);
        // The jump to the last row followed by a fling makes the list report a scroll that ends at
        // the bottom, the point where a next page is read.
        list.fling(2000);
        Host.idle(1000);
    }

    private static long timers() {
        // Counts live threads whose names start with "Timer-", the default naming of
        // java.util.Timer threads.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).count();
    }

    private String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void searchFromBoxKeyboardAndSuggestionPagesAndTellsEmptyAndNoHits() throws Exception {
        open();
        // An empty query shows the inputpharase toast instead of searching.
        search("");
        assertEquals(app.getString(R.string.inputpharase), toast());

        search("عشق");
        // The first page holds 10 hits. Scrolling to the end reads the next page and brings the
        // total to 14, and a further scroll shows the nonewresult toast with the count unchanged.
        rows("hits", 10);
        scrollToEnd();
        rows("hits after paging", 14);
        scrollToEnd();
        await("the end of the pages", () -> app.getString(R.string.nonewresult).equals(toast()));
        assertEquals(14, list.getCount());

        // Once the next page is read, and before the list view is told, it still counts the rows it shows.
        search("عشق");
        rows("hits", 10);
        Host.scrollStopsAtEnd(list);
        Object ava = activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.mainPager + ":5");
        long end = System.currentTimeMillis() + 20000;
        // Polls in real time without running the looper until the paging task's tempList is set,
        // that is, until the next page is read but not yet delivered to the main thread.
        while (ReflectionHelpers.getField(ReflectionHelpers.getField(ava, "loadMoreTask"), "tempList") == null) {
            assertTrue("the next page read", System.currentTimeMillis() < end);
            Thread.sleep(5);
        }
        // At that moment the list view and its adapter must still report the same count.
        assertEquals(list.getCount(), list.getAdapter().getCount());
        rows("hits after paging", 14);

        Ava.searchEdit.setText("باران");
        Ava.searchEdit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        rows("hits", 4);
        assertEquals("باران عشق", caption(0));

        // A page of the previous query still loading when a new search starts changes nothing.
        search("عشق");
        rows("hits", 10);
        List<Runnable> held = new ArrayList<>();
        // From here every AsyncTask is stored in held instead of running, so the test decides what
        // runs and when; the finally block restores the normal executor.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        try {
            Host.scrollStopsAtEnd(list);
            // The next page is read; its result waits for the main thread.
            Thread page2 = new Thread(held.get(0));
            page2.start();
            page2.join();
            search("باران");
            Host.runHeld(held.get(1));
            Host.idle(300);
            assertEquals(4, list.getAdapter().getCount());
            assertEquals("باران عشق", caption(0));
            // counter stays at 10, the first page's size, so the late page was neither appended
            // nor counted.
            assertEquals(10, (int) ReflectionHelpers.getField(ava, "counter"));
            // So does the first page of the previous query.
            held.clear();
            // Two quick searches queue two first-page tasks, at held indexes 0 and 1. The later
            // search is delivered first, then the earlier one, which must not replace the 4 rows.
            search("عشق");
            search("باران");
            Host.runHeld(held.get(1));
            rows("hits", 4);
            Host.runHeld(held.get(0));
            assertEquals(4, list.getAdapter().getCount());
            assertEquals("باران عشق", caption(0));
        } finally {
            ShadowPausedAsyncTask.overrideExecutor(null);
        }

        Ava.searchEdit.requestFocus();
        Ava.searchEdit.performClick();
        Ava.searchEdit.setText("عش");
        // Typing the prefix yields one suggestion. Picking it from the drop-down fills the box
        // with the full word and searches, bringing 10 hits.
        await("the suggestion", () -> Ava.searchEdit.getAdapter().getCount() == 1);
        Ava.searchEdit.showDropDown();
        // The popup's list is read from the search box's private mPopup field, as it has no public
        // getter.
        ListView drop = ((ListPopupWindow) ReflectionHelpers.getField(Ava.searchEdit, "mPopup")).getListView();
        Host.idle(100);
        drop.performItemClick(drop.getChildAt(0), 0, 0);
        rows("hits", 10);
        assertEquals("عشق", Ava.searchEdit.getText().toString());

        search("ناموجود");
        await("no hits", () -> app.getString(R.string.noresult).equals(toast()));
        // A query with no hits shows the noresult toast and leaves the list empty.
        assertEquals(0, list.getCount());
    }

    @Test
    public void topSingersTopSongsHotSongsAndTheNewSongsRow() {
        open();
        RecyclerView newSongs = page.findViewById(R.id.horizontal_recycler_view);
        assertEquals(8, newSongs.getAdapter().getItemCount());
        assertFalse(Host.texts(newSongs, "عشق آسمانی").isEmpty());
        // The second card is song index 1 of the new-songs list, so tapping it plays number 1.
        newSongs.getChildAt(1).performClick();
        playing(1);
        assertEquals("شب عشق", PlayerConstants.SONG_NAME);
        // Song 1010 has no artist: its card shows none, not the caption before it.
        newSongs.scrollToPosition(4);
        Host.idle(100);
        // findViewHolderForAdapterPosition only finds cards that are laid out, hence the scroll
        // and idle before it.
        View card = newSongs.findViewHolderForAdapterPosition(4).itemView;
        assertEquals("خاطره", ((TextView) card.findViewById(R.id.txtCaption)).getText().toString());
        assertEquals("", ((TextView) card.findViewById(R.id.txtArtist)).getText().toString());

        click(R.id.RelTopSinger);
        rows("singers", 8);
        assertFalse(Host.texts(list, "نیما فرهمند").isEmpty());
        // Tapping the third singer row lists that singer's songs and puts the singer's name in the
        // search box.
        list.performItemClick(list.getChildAt(2), 2, 2);
        rows("songs of the singer", 3);
        assertEquals("نیما فرهمند", Ava.searchEdit.getText().toString());
        assertEquals("نیما فرهمند", ((Ava2) list.getAdapter().getItem(2)).getArtist());

        click(R.id.backToMain);
        assertTrue(page.findViewById(R.id.mainScrollView).isShown());
        click(R.id.RelTopMusic);
        rows("top songs", 10);
        assertEquals("عشق آسمانی", caption(0));
        click(R.id.backToMain);
        click(R.id.RelHotMusic);
        rows("hot songs", 8);
        assertEquals("کوچه باران", caption(0));
        // Song 1010, with no artist and no visit count, shows its own caption, its album and 0.
        list.setSelection(4);
        Host.idle(100);
        View row = list.getChildAt(4 - list.getFirstVisiblePosition());
        // Captions and album texts in the list rows begin with U+200F, the right-to-left mark, so
        // the expected strings include it.
        assertEquals("\u200fخاطره", ((TextView) row.findViewById(R.id.txtCaption)).getText().toString());
        assertEquals("\u200fآلبوم \u200fباران", ((TextView) row.findViewById(R.id.txtArtist_Album)).getText().toString());
        assertEquals("0", ((TextView) row.findViewById(R.id.txtVisit)).getText().toString());
        click(R.id.backToMain);
        click(R.id.txtMoreNewest);
        rows("newest songs", 8);
        assertEquals("عشق آسمانی", caption(0));
    }

    @Test
    public void tappedSongPlaysInTheForegroundAndTheMiniPlayerControlsIt() {
        open();
        // The fragment is kept so the test can call onStopTrackingTouch directly, as when a user
        // lets go of the seek bar.
        Ava ava = (Ava) activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.mainPager + ":5");
        click(R.id.RelTopMusic);
        rows("top songs", 10);
        play(1);
        assertEquals("باران عشق", shadowOf(service.get()).getLastForegroundNotification().extras.getString(Notification.EXTRA_TITLE));
        // Redrawing the playing row leaves one progress timer running, not one per redraw.
        long timers = timers();
        for (int i = 0; i < 5; i++) {
            Ava.adapter.setSelectedIndex(1);
            Host.idle(100);
        }
        // Allows at most one more timer thread than the baseline, once the replaced timers have
        // had time to end.
        await("the earlier progress timers' end", () -> timers() <= timers + 1);
        assertEquals("\u200fباران عشق", Ava.captionText.getText().toString());

        Ava.playImage.performClick();
        await("pause", () -> PlayerConstants.SONG_PAUSED && !SongService.mediaPlayer.isPlaying());
        Ava.playImage.performClick();
        playing(1);
        click(R.id.imgNext);
        playing(2);
        await("the new caption", () -> Ava.captionText.getText().toString().contains("شب عشق"));
        click(R.id.imgPrevious);
        playing(1);
        Ava.seekBar.setProgress(50);
        ava.onStopTrackingTouch(Ava.seekBar);
        Host.idle(100);
        // Progress 50 of the 180000 ms song maps to about 90000 ms, checked within 1000 ms.
        assertEquals(90000, SongService.mediaPlayer.getCurrentPosition(), 1000);
        rowClick(1, R.id.imgPause);
        await("pause", () -> !SongService.mediaPlayer.isPlaying());
        rowClick(1, R.id.imgPlay);
        playing(1);
        // Resuming from the row keeps the position past 89000 rather than starting the song again.
        assertTrue(SongService.mediaPlayer.getCurrentPosition() > 89000);

        // Each tap moves repeat from none to all, then to one, then back to none.
        click(R.id.imgRepeat);
        assertEquals("all", Constant.repeat);
        // With repeat all, two taps on previous from song 1 wrap past 0 to 9, the last of ten;
        // ending song 9 then moves on to 0.
        click(R.id.imgPrevious);
        click(R.id.imgPrevious);
        playing(9);
        end(ava);
        playing(0);
        click(R.id.imgRepeat);
        assertEquals("one", Constant.repeat);
        // With repeat one, ending the song starts it again: index 0 once more, position back under
        // 10000 ms.
        end(ava);
        await("the same song again", () -> SongService.mediaPlayer.getCurrentPosition() < 10000);
        playing(0);
        click(R.id.imgRepeat);
        assertEquals("none", Constant.repeat);
        // With repeat none, previous from 0 goes to 9, and ending the last song stops the service
        // and hides the mini player.
        click(R.id.imgPrevious);
        playing(9);
        end(ava);
        await("the end of the list", () -> service == null);
        panel(PanelState.HIDDEN);

        play(1);
        click(R.id.imgShuffle);
        assertTrue(Constant.shuffle);
        end(ava);
        // With shuffle on, ending a song starts another from its beginning; which index it picks
        // is not checked.
        await("a shuffled song", () -> SongService.mediaPlayer.isPlaying() && SongService.mediaPlayer.getCurrentPosition() < 10000);
        click(R.id.imgCancel);
        await("the stop", () -> service == null);
        panel(PanelState.HIDDEN);
    }

    @Test
    public void expandedPlayerControlsVolumeUpNextCloseAndResize() {
        open();
        click(R.id.RelTopMusic);
        rows("top songs", 10);
        play(0);
        click(R.id.imgExpand);
        // The expand tap only records an intent, which the test then uses to build and set up
        // ExpandedPlayer itself.
        ExpandedPlayer x = Robolectric.buildActivity(ExpandedPlayer.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        assertEquals("\u200fعشق آسمانی", ExpandedPlayer.txtCaption.getText().toString());
        // The two next-song captions are songs 1 and 2 of the top list, after song 0.
        assertEquals("\u200fباران عشق", ExpandedPlayer.txtCaptionNext.getText().toString());
        assertEquals("\u200fشب عشق", ExpandedPlayer.txtCaptionNext2.getText().toString());
        x.findViewById(R.id.imgShare).performClick();
        // The shared text is the caption, " | ", the artist, a blank line, then the stream
        // address.
        assertEquals("عشق آسمانی | سارا رهنما\n\nhttp://media.music-search.example/ava/1001.mp3", shared());
        x.findViewById(R.id.imgDownload).performClick();
        assertEquals("1001.mp3", downloaded());

        x.findViewById(R.id.imgNext).performClick();
        playing(1);
        await("the next song shown", () -> ExpandedPlayer.txtCaptionNext.getText().toString().contains("شب عشق"));
        x.findViewById(R.id.imgShare).performClick();
        assertEquals("باران عشق | امید کاویانی\n\nhttp://media.music-search.example/ava/1002.mp3", shared());
        x.findViewById(R.id.imgPrevious).performClick();
        playing(0);
        x.findViewById(R.id.imgPlay).performClick();
        await("pause", () -> !SongService.mediaPlayer.isPlaying());
        x.findViewById(R.id.imgPlay).performClick();
        playing(0);
        // From song 0, nextSongRel2 jumps two ahead to 2; from there nextSongRel moves one ahead
        // to 3.
        x.findViewById(R.id.nextSongRel2).performClick();
        playing(2);
        x.findViewById(R.id.nextSongRel).performClick();
        playing(3);
        x.findViewById(R.id.imgShuffle).performClick();
        x.findViewById(R.id.imgRepeat).performClick();
        assertTrue(Constant.shuffle);
        assertEquals("all", Constant.repeat);
        ExpandedPlayer.seekBar.setProgress(50);
        x.onStopTrackingTouch(ExpandedPlayer.seekBar);
        Host.idle(100);
        assertEquals(90000, SongService.mediaPlayer.getCurrentPosition(), 1000);

        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        ExpandedPlayer.seekBarVol.setProgress(2);
        // The volume bar sets STREAM_MUSIC directly. A volume-up key raises it one step, from 2 to
        // 3, and a setting of 0 shows the sound-off icon.
        assertEquals(2, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        x.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        ExpandedPlayer.seekBarVol.setProgress(0);
        assertEquals(R.drawable.ic_sound_off, shadowOf(ExpandedPlayer.imgVolum.getDrawable()).getCreatedFromResId());

        x.findViewById(R.id.imgResize).performClick();
        // Resize only finishes the expanded screen, so the service is still running. Close, below,
        // also stops playback.
        assertTrue(x.isFinishing());
        // Called directly because no await follows that would run it.
        device();
        assertNotNull(service);
        click(R.id.imgExpand);
        x = Robolectric.buildActivity(ExpandedPlayer.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        x.findViewById(R.id.imgClose).performClick();
        assertTrue(x.isFinishing());
        await("the stop", () -> service == null);
        panel(PanelState.HIDDEN);
    }

    @Test
    public void notificationButtonsMediaKeysAndTapReachThePlayer() throws Exception {
        open();
        click(R.id.RelTopMusic);
        rows("top songs", 10);
        play(0);
        notificationButton(R.id.btnPause);
        await("pause", () -> PlayerConstants.SONG_PAUSED && !SongService.mediaPlayer.isPlaying());
        notificationButton(R.id.btnPlay);
        playing(0);
        notificationButton(R.id.btnNext);
        playing(1);
        notificationButton(R.id.btnPrevious);
        playing(0);

        KeyEvent next = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_NEXT);
        // A media-next key sent as an ACTION_MEDIA_BUTTON broadcast reaches the player, and a
        // headset-hook key pauses the playing song.
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, next));
        playing(1);
        KeyEvent hook = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK);
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, hook));
        await("pause", () -> PlayerConstants.SONG_PAUSED && !SongService.mediaPlayer.isPlaying());

        // Sending the notification's content intent opens ExpandedPlayer.
        shadowOf(service.get()).getLastForegroundNotification().contentIntent.send();
        assertEquals(ExpandedPlayer.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        notificationButton(R.id.btnDelete);
        await("the stop", () -> service == null);
        panel(PanelState.HIDDEN);
    }

    private void notificationButton(int id) {
        Notification n = shadowOf(service.get()).getLastForegroundNotification();
        // Inflates the notification's RemoteViews into a real view so its buttons can be clicked.
        // Each button must be visible at that moment, which ties it to the player's state: pause
        // while playing, play while paused.
        View shown = n.contentView.apply(app, null);
        assertEquals(View.VISIBLE, shown.findViewById(id).getVisibility());
        shown.findViewById(id).performClick();
    }

    @Test
    public void playlistAddsRemovesAndShowsSongs() {
        open();
        click(R.id.imgPlayList);
        await("the empty toast", () -> EMPTY_PLAYLIST.equals(toast()));
        click(R.id.RelTopMusic);
        rows("top songs", 10);
        // A second tap on the same top-list row adds no duplicate, so three taps leave two songs.
        rowClick(0, R.id.imgAddPlaylist);
        rowClick(0, R.id.imgAddPlaylist);
        rowClick(2, R.id.imgAddPlaylist);
        click(R.id.imgPlayList);
        rows("playlist songs", 2);
        assertEquals("عشق آسمانی", caption(0));
        assertEquals("شب عشق", caption(1));

        play(1);
        // Removing entry 0 while entry 1 plays shrinks the list to one row, and SONG_NUMBER drops
        // from 1 to 0 so it still points at the playing song.
        rowClick(0, R.id.imgAddPlaylist);
        rows("playlist songs", 1);
        assertEquals(0, PlayerConstants.SONG_NUMBER);
        click(R.id.imgCancel);
        await("the stop", () -> service == null);
        click(R.id.backToMain);
        click(R.id.imgPlayList);
        rows("playlist songs", 1);
        assertEquals("شب عشق", caption(0));
        // The visit count is checked exactly as displayed, with a leading plus.
        assertEquals("+۱۲۰۰", ((TextView) list.getChildAt(0).findViewById(R.id.txtVisit)).getText().toString());
        // Removing the last song leaves the playlist empty, so opening it shows the empty toast
        // and no rows.
        rowClick(0, R.id.imgAddPlaylist);
        click(R.id.imgPlayList);
        await("the empty toast", () -> EMPTY_PLAYLIST.equals(toast()) && list.getCount() == 0);
    }

    @Test
    public void songRowSharesThroughTheChooserAndDownloads() throws Exception {
        open();
        click(R.id.RelTopMusic);
        rows("top songs", 10);

        rowClick(0, R.id.imgShare);
        assertEquals("عشق آسمانی | سارا رهنما\n\nhttp://media.music-search.example/ava/1001.mp3", shared());
        rowClick(1, R.id.imgDownload);
        assertEquals("1002.mp3", downloaded());
    }

    /** Picks the chat app in the chooser just shown and returns the text it was sent. */
    private String shared() {
        // Host.pick taps the chooser's first app, which must be the chat app installed in setUp.
        Intent shared = Host.pick();
        assertEquals(sharer, shared.getComponent());
        return shared.getStringExtra(Intent.EXTRA_TEXT);
    }

    /** The title of the one download queued, after checking its address. */
    private String downloaded() {
        DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        // Waits for exactly one queued request. Its URI must be the media address plus the title,
        // so the title is the file name, such as 1002.mp3.
        await("the download", () -> shadowOf(downloads).getRequestCount() == 1);
        Cursor queued = downloads.query(new DownloadManager.Query());
        assertTrue(queued.moveToFirst());
        String title = queued.getString(queued.getColumnIndex(DownloadManager.COLUMN_TITLE));
        assertEquals("http://media.music-search.example/ava/" + title, queued.getString(queued.getColumnIndex(DownloadManager.COLUMN_URI)));
        return title;
    }

    @Test
    public void songThatCannotPlayShowsTheErrorDialogAndHidesTheMiniPlayer() {
        ShadowMediaPlayer.MediaInfo broken = new ShadowMediaPlayer.MediaInfo(180000, 300);
        // Schedules an error 1 ms into playback only for the second top song's address; every
        // other song keeps the default media info.
        broken.scheduleErrorAtOffset(1, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse("http://media.music-search.example/ava/1002.mp3")), broken);
        open();
        click(R.id.RelTopMusic);
        rows("top songs", 10);
        list.performItemClick(list.getChildAt(1), 1, 1);
        // As on a device, the player refuses a call its state does not allow.
        await("the player", () -> SongService.mediaPlayer != null);
        // With ASSERT, any call the player's current state does not allow fails the test, as a
        // device's player would refuse it.
        shadowOf(SongService.mediaPlayer).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
        // Once AvaAdapter reports "error", the latest dialog must show the message, the service
        // must stop and the panel must hide; tapping layoutClose then dismisses the dialog.
        await("the error", () -> "error".equals(AvaAdapter.getState()));
        Dialog error = ShadowDialog.getLatestDialog();
        assertFalse(Host.texts(error.getWindow().getDecorView(), "پخش این آوا").isEmpty());
        await("the stop", () -> service == null);
        panel(PanelState.HIDDEN);
        error.findViewById(R.id.layoutClose).performClick();
        assertFalse(error.isShowing());
    }
}
