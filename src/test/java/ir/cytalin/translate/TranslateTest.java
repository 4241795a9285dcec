/*
 * Tests the Translate page at tab 0: the query goes through the input and the search icon or
 * keyboard key, and assertions read the result cards under itemTranslate. Direction comes from the
 * source and destination labels, which the pickers and the switch icon change. Other cases cover
 * sound playback across stop and start, copy, share and web search through the app's chooser
 * dialog, and a result arriving after the activity is destroyed. translate and choose are static
 * so other test classes can reuse them.
 */
package ir.cytalin.translate;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

import ir.cytalin.Host;
import ir.cytalin.R;
import ir.cytalin.staticcalass.Constant;
import ir.cytalin.tabs.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TranslateTest {
    /**
     * A fresh activity on tab 0 for every test, created in start().
     */
    private ActivityController<Activity> controller;
    private View page;

    @Before
    public void start() {
        controller = Host.launch(0);
        page = Host.page(controller.get(), 0);
    }

    /** Types the query in the box of the Translate tab as a user does and taps search (or the keyboard's search key); returns the result cards. */
    public static ViewGroup translate(Activity activity, String query, boolean keyboard) {
        View page = Host.page(activity, 0);
        EditText input = page.findViewById(R.id.inputQuery);
        // Makes the input the activity's focused view, as it would be after the user typed into
        // it.
        shadowOf(activity).setCurrentFocus(input);
        input.setText(query);
        if (keyboard)
            input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        else
            page.findViewById(R.id.ivSearch).performClick();
        // The wait ends once loading has finished, whether the outcome is cards or a toast, so
        // callers must check which one they got.
        Host.waitFor("translation", () -> page.findViewById(R.id.progressLoading).getVisibility() == View.GONE);
        return page.findViewById(R.id.itemTranslate);
    }

    private ViewGroup search(String query) {
        return translate(controller.get(), query, false);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private String labels() {
        return text(page, R.id.txtSource) + ">" + text(page, R.id.txtDes);
    }

    /**
     * Opens the picker behind the clicked view and chooses the entry at the given position from
     * the popup it showed.
     */
    private void pick(int id, int position) {
        page.findViewById(id).performClick();
        ListPopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestListPopupWindow();
        popup.performItemClick(position);
    }

    @Test
    public void translatesWordsAndSentencesInTheDirectionOfTheLabels() {
        // A word gives a header card plus one card per part of speech, here 3 in all; the
        // meaning's second column starts with a right-to-left mark.
        ViewGroup cards = search("book");
        assertEquals(3, cards.getChildCount());
        View header = cards.getChildAt(0);
        assertEquals("کتاب", text(header, R.id.txtMean));
        assertEquals("تلفظ آوایی : /bʊk/", text(header, R.id.txtPhonetic));
        assertTrue(header.findViewById(R.id.playSound).isShown());
        assertEquals("اسم", text(cards.getChildAt(1), R.id.txtTitle));
        ViewGroup rows = cards.getChildAt(1).findViewById(R.id.item_inner);
        assertEquals(2, rows.getChildCount());
        assertEquals("book, volume", text(rows.getChildAt(0), R.id.txtSecOne));
        assertEquals("\u200Fکتاب، جلد", text(rows.getChildAt(0), R.id.txtSecTow));
        assertEquals("فعل", text(cards.getChildAt(2), R.id.txtTitle));

        // A sentence gives a single card and no sound button.
        cards = translate(controller.get(), "Good morning", true);
        assertEquals(1, cards.getChildCount());
        assertEquals("صبح بخیر", text(cards.getChildAt(0), R.id.txtMean));
        assertEquals(View.GONE, cards.getChildAt(0).findViewById(R.id.playSound).getVisibility());

        // After the switch, Persian to English: the header still has a transliteration but no
        // sound button.
        page.findViewById(R.id.imgSwitch).performClick();
        cards = search("کتاب");
        assertEquals("book", text(cards.getChildAt(0), R.id.txtMean));
        assertEquals("تلفظ آوایی : /ketâb/", text(cards.getChildAt(0), R.id.txtPhonetic));
        assertEquals(View.GONE, cards.getChildAt(0).findViewById(R.id.playSound).getVisibility());
        assertEquals("good morning", text(search("صبح بخیر").getChildAt(0), R.id.txtMean));

        // Source entry 2 sets the third source language, for which both single words and phrases
        // translate.
        pick(R.id.spinnerSource, 2);
        assertEquals("پینگلیش>فارسی", labels());
        assertEquals("سلام", text(search("salam").getChildAt(0), R.id.txtMean));
        assertEquals("سلام دوست", text(search("salam doost").getChildAt(0), R.id.txtMean));
    }

    @Test
    public void pickersSwapAndClear() {
        assertEquals("انگلیسی>فارسی", labels());
        // Choosing English as the destination moves Persian to the source; choosing English as the
        // source puts it back.
        pick(R.id.spinDes, 1);
        assertEquals("فارسی>انگلیسی", labels());
        pick(R.id.spinnerSource, 0);
        assertEquals("انگلیسی>فارسی", labels());
        pick(R.id.spinnerSource, 2);
        assertEquals("پینگلیش>فارسی", labels());
        // Switching from the third source gives the default pair instead of swapping it into the
        // destination; a second switch then reverses that pair.
        page.findViewById(R.id.imgSwitch).performClick();
        assertEquals("انگلیسی>فارسی", labels());
        page.findViewById(R.id.imgSwitch).performClick();
        assertEquals("فارسی>انگلیسی", labels());

        EditText input = page.findViewById(R.id.inputQuery);
        View clean = page.findViewById(R.id.imgClean);
        // The clean icon is INVISIBLE while the box is empty and shows as soon as there is text.
        assertEquals(View.INVISIBLE, clean.getVisibility());
        input.setText("book");
        assertEquals(View.VISIBLE, clean.getVisibility());
        clean.performClick();
        assertEquals("", input.getText().toString());
        assertEquals(View.INVISIBLE, clean.getVisibility());
    }

    @Test
    public void pronunciationPlaysAgainAfterTheUserLeftWhileItPlayed() {
        String sound = "http://translate.example/transliteration-service/sound/book.mp3";
        // Registers the sound URL with the media shadow: 1000 ms long and prepared without delay,
        // so playback can start.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(sound), new ShadowMediaPlayer.MediaInfo(1000, 0));
        View play = search("book").getChildAt(0).findViewById(R.id.playSound);
        play.performClick();
        Host.waitFor("sound", () -> Constant.mp.isPlaying());
        assertEquals(DataSource.toDataSource(sound), shadowOf(Constant.mp).getDataSource());

        MediaPlayer first = Constant.mp;
        // Stopping the activity releases the player (END state); after it returns, a tap must make
        // a new Constant.mp instead of reusing the released one.
        controller.pause().stop();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        controller.start().resume();
        play.performClick();
        Host.waitFor("sound after leaving", () -> Constant.mp.isPlaying());
        assertNotSame(first, Constant.mp);
    }

    @Test
    public void copyShareAndSearchTheWebFromACard() throws Exception {
        Activity activity = controller.get();
        View card = search("book").getChildAt(0);
        card.findViewById(R.id.imgCopy).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("کتاب", clipboard.getText().toString());
        assertEquals("در کلیپ بورد کپی شد", ShadowToast.getTextOfLatestToast());

        // A lone app that takes plain text, so the share chooser lists exactly one entry.
        IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
        send.addCategory(Intent.CATEGORY_DEFAULT);
        send.addDataType("text/plain");
        ComponentName messenger = Host.install("org.example.messenger", send);
        card.findViewById(R.id.imgShare).performClick();
        Intent sent = choose("به اشتراک گذاری ترجمه با:", "messenger");
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals(messenger, sent.getComponent());
        assertEquals("کتاب", sent.getStringExtra(Intent.EXTRA_TEXT));

        // The web-search link for "book" opens in the browser chosen from the app's chooser.
        ComponentName browser = Host.installBrowser();
        card.findViewById(R.id.imgSearchWeb).performClick();
        Intent opened = choose("انتخاب مرورگر:", "browser");
        assertEquals(browser, opened.getComponent());
        assertEquals("http://search.example/web?q=book&period=all&filetype=any&site=", opened.getDataString());
    }

    /** Checks the chooser's title and lone app, picks it, and returns what it started. */
    static Intent choose(String title, String app) {
        // The idle lets the chooser dialog show before its title and entries are read.
        Host.idle(100);
        Dialog chooser = ShadowDialog.getLatestDialog();
        View root = chooser.getWindow().getDecorView();
        assertEquals(title, text(root, R.id.mac_title));
        ViewGroup grid = root.findViewById(R.id.mac_grid);
        assertEquals(1, grid.getChildCount());
        assertTrue(text(grid.getChildAt(0), R.id.mac_item_activity_label).contains(app));
        // Picking the entry must also dismiss the chooser.
        Intent started = Host.pick();
        assertTrue(!chooser.isShowing());
        return started;
    }

    @Test
    public void aTranslationArrivingAfterTheUserLeftIsDropped() throws Exception {
        List<Runnable> held = new ArrayList<>();
        // The translation task is held, the activity destroyed, and then the task runs; no cards
        // may appear.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        try {
            ((EditText) page.findViewById(R.id.inputQuery)).setText("book");
            page.findViewById(R.id.ivSearch).performClick();
            controller.pause().stop().destroy();
            Host.runHeld(held.get(0));
            assertEquals(0, ((ViewGroup) page.findViewById(R.id.itemTranslate)).getChildCount());
        } finally {
            ShadowPausedAsyncTask.overrideExecutor(null);
        }
    }

    @Test
    public void emptyBoxAndUnknownWord() {
        // An empty box gives a prompt toast and no cards; an unknown word gives the no-result
        // toast.
        assertEquals(0, search("").getChildCount());
        assertEquals("عبارتی برای ترجمه وارد نشده است.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, search("qwzx").getChildCount());
        assertEquals("نتیجه ای برای عبارت شما یافت نشد.", ShadowToast.getTextOfLatestToast());
    }
}
