/*
 * Drives the image search tab at index 6, whose results fill a grid and the static
 * Image.imageList, and the ShowDetailsImage screen that a tapped result opens. tab() launches the
 * main activity and fills the controller, box and grid fields, and search() adds a keyboard search
 * on top. open() builds the detail screen from the intent the main activity issued and keeps its
 * controller, so that closeDetail() can tear it down after each test. Two tests hold AsyncTask
 * work through ShadowPausedAsyncTask.overrideExecutor to run page loads in a chosen order, and
 * reset the executor in finally.
 */
package ir.cytalin.image;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import ir.cytalin.Host;
import ir.cytalin.R;
import ir.cytalin.tabs.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ImageTest {

    /**
     * Kept so that a test can pause, stop and destroy the main activity while its work is still
     * held.
     */
    private ActivityController<Activity> controller;
    private Activity main;
    private AutoCompleteTextView box;
    private GridView grid;

    /**
     * Stays null until open() runs; closeDetail() uses it to end the detail activity after the
     * test.
     */
    private ActivityController<ShowDetailsImage> detail;

    @After
    public void closeDetail() {
        if (detail != null) {
            detail.pause().stop().destroy();
        }
    }

    private View tab() {
        controller = Host.launch(6);
        main = controller.get();
        View page = Host.page(main, 6);
        box = page.findViewById(R.id.search_edit);
        grid = page.findViewById(R.id.gridview);
        return page;
    }

    private void search(String query, int rows) {
        tab();
        box.setText(query);
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Host.waitFor(query, () -> grid.getAdapter() != null && grid.getCount() == rows);
    }

    /** Opens the detail of the tapped result as the app starts it. */
    private ShowDetailsImage open(int position) {
        // The child index equals the position only while the grid is scrolled to its top, as it is
        // right after search().
        grid.performItemClick(grid.getChildAt(position), position, position);
        // Robolectric does not start the activity by itself, so the intent the main activity
        // issued is taken and built through setup(), and the detail screen gets the same extras.
        detail = Robolectric.buildActivity(ShowDetailsImage.class, shadowOf(main).getNextStartedActivity()).setup();
        Host.idle(500);
        return detail.get();
    }

    private static String shown(ViewPager pager, int id) {
        // Each pager page holds a view tagged "pjv" plus its index, and that view's parent is the
        // page layout holding the texts.
        View page = (View) pager.findViewWithTag("pjv" + pager.getCurrentItem()).getParent();
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /** Flings the grid to its end, as a user does (a little back first, so that it moves even when it is
     * already there), until the condition holds; a fling that the app's own scroll cut short is repeated. */
    public static void scrollToEndUntil(GridView grid, String what, BooleanSupplier done) throws Exception {
        // Up to three flings are tried, each followed by up to 4 s of polling, before the final
        // wait decides the outcome.
        for (int i = 0; i < 3 && !done.getAsBoolean(); i++) {
            Host.idle(200);
            // The short scroll back gives the grid room to move, so a fling that starts at the
            // very end still scrolls.
            grid.smoothScrollBy(-50, 50);
            Host.idle(200);
            grid.smoothScrollBy(100000, 500);
            for (long end = System.currentTimeMillis() + 4000; System.currentTimeMillis() < end && !done.getAsBoolean(); ) {
                Host.idle(100);
                Thread.sleep(10);
            }
        }
        Host.waitFor(what, done);
    }

    /** Taps the download button on a device with the system downloads app; returns what was queued. */
    public static Uri download(View button) {
        PackageInfo downloads = new PackageInfo();
        downloads.packageName = "com.android.providers.downloads";
        shadowOf(button.getContext().getPackageManager()).installPackage(downloads);
        button.performClick();
        DownloadManager dm = (DownloadManager) button.getContext().getSystemService(Context.DOWNLOAD_SERVICE);
        // Exactly one request must be queued in the shadow DownloadManager; its URI is the file
        // being fetched.
        Host.waitFor("download", () -> shadowOf(dm).getRequestCount() == 1);
        return shadowOf(shadowOf(dm).getRequest(0)).getUri();
    }

    /** Picks the first app in the chooser dialog and returns what it started. */
    public static Intent choose(String title) {
        // The dialog title shows which chooser opened, the share chooser or the browser chooser.
        assertEquals(title, ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.mac_title)).getText().toString());
        return Host.pick();
    }

    @Test
    public void searchFromBoxKeyboardAndSuggestionPagesWithParam() throws Exception {
        View button = tab().findViewById(R.id.btnSearch);
        // With the box empty, the button only shows the prompt toast.
        button.performClick();
        assertEquals("لطفا عبارتی وارد کنید", ShadowToast.getTextOfLatestToast());

        box.setText("طبیعت");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Host.waitFor("page 1", () -> grid.getAdapter() != null && grid.getCount() == 10);
        // Two scrolls take the query from 10 rows to 20 and then 26, so its last page holds 6.
        for (int rows : new int[] {20, 26}) {
            scrollToEndUntil(grid, "rows " + rows, () -> grid.getCount() == rows);
        }
        // Index 6 holds id 107 and index 25 holds id 126, the same offset of 101 on the first and
        // third pages, so the pages were appended in order.
        assertEquals("107", Image.imageList.get(6).getId());
        assertEquals("126", Image.imageList.get(25).getId());
        // A further fling finds no more results: the toast says so and the count stays at 26.
        scrollToEndUntil(grid, "end", () -> "نتیجه جدیدی یافت نشد".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(26, grid.getCount());

        box.setText("گربه");
        button.performClick();
        Host.waitFor("cats", () -> grid.getAdapter() != null && grid.getCount() == 2);
        box.setText("جغد");
        button.performClick();
        Host.waitFor("owl", () -> grid.getAdapter() != null && grid.getCount() == 1);
        // The owl result lacks size fields, which come through as empty strings.
        assertEquals("", Image.imageList.get(0).getImage_width());
        assertEquals("", Image.imageList.get(0).getImage_height());
        box.setText("زرافه");
        button.performClick();
        Host.waitFor("no hits", () -> "نتیجه‌ای یافت نشد".equals(ShadowToast.getTextOfLatestToast()));
        // A search with no hits leaves the grid empty and shows the no-result toast.
        assertEquals(0, grid.getCount());

        box.requestFocus();
        box.performClick();
        // This is a prefix of an earlier query, so the dropdown offers that query.
        box.setText("طبی");
        Host.idle(200);
        box.showDropDown();
        Host.idle(100);
        // The dropdown is a popup window whose content is a ListView; its first row is the earlier
        // query.
        ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals("طبیعت", box.getText().toString());
        // Picking the suggestion both fills the box and runs its search.
        Host.waitFor("suggested search", () -> grid.getAdapter() != null && grid.getCount() == 10);
    }

    @Test
    public void tappedImageOpensDetailThatSwipesThroughResults() {
        search("کوهستان", 7);
        ShowDetailsImage screen = open(1);
        ViewPager pager = screen.findViewById(R.id.container);
        TextView footer = screen.findViewById(R.id.txtRef);
        // The pager opens on the tapped position, here 1.
        assertEquals(1, pager.getCurrentItem());
        assertEquals("تصویر طبیعت کوهستان شماره 2", shown(pager, R.id.txtAlt));
        // Width and height are shown with a multiplication sign and a pixel unit.
        assertEquals("800 × 600 پیکسل", shown(pager, R.id.txtPixel));
        // The footer shows the host of the current image's page and follows the pager as it
        // swipes.
        assertEquals("www.tabiat.example", footer.getText().toString());

        pager.setCurrentItem(2, true);
        Host.idle(1000);
        assertEquals("تصویر طبیعت کوهستان شماره 3", shown(pager, R.id.txtAlt));
        assertEquals("photo.gallery.example", footer.getText().toString());

        // recreate() rebuilds the activity; afterwards the footer must still name the page that
        // was shown before the rebuild.
        detail.recreate();
        Host.idle(500);
        screen = detail.get();
        assertEquals("photo.gallery.example", ((TextView) screen.findViewById(R.id.txtRef)).getText().toString());
    }

    @Test
    public void aPageStillLoadingChangesNothingAfterANewSearchOrAfterTheUserLeft() throws Exception {
        search("طبیعت", 10);
        List<Runnable> held = new ArrayList<>();
        // AsyncTask work collects in held instead of running, so each load can be run by hand in a
        // chosen order.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        try {
            // Reaching the end queues the first query's next page as held item 0.
            Host.scrollStopsAtEnd(grid);
            box.setText("گربه");
            box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            // The new search, held item 1, runs first.
            Host.runHeld(held.get(1));
            Host.waitFor("cats", () -> grid.getAdapter() != null && grid.getCount() == 2);
            // The stale page finishes last; the grid and imageList must both stay at the 2 new
            // results.
            Host.runHeld(held.get(0));
            assertEquals(2, grid.getCount());
            assertEquals(2, Image.imageList.size());

            Host.scrollStopsAtEnd(grid);
            // Another scroll to the end queued one more task, held item 2.
            assertEquals(3, held.size());
            // The user leaves: the main activity is destroyed before that task runs.
            controller.pause().stop().destroy();
            Host.runHeld(held.get(2));
            // The held load finishes after the activity is gone and ends with the no-new-results
            // toast.
            assertEquals("نتیجه جدیدی یافت نشد", ShadowToast.getTextOfLatestToast());
        } finally {
            // The override is reset so that later tests run AsyncTasks normally.
            ShadowPausedAsyncTask.overrideExecutor(null);
        }
    }

    @Test
    public void aFirstPageOfThePreviousQueryStillLoadingChangesNothingAfterANewSearch() throws Exception {
        search("دریا", 6);
        List<Runnable> held = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        try {
            box.setText("گربه");
            box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            box.setText("کوهستان");
            box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            // Both first pages are held, item 0 for the first query and item 1 for the second;
            // running the later one first and the earlier one after must leave the later query's 7
            // results.
            Host.runHeld(held.get(1));
            Host.waitFor("mountains", () -> grid.getAdapter() != null && grid.getCount() == 7);
            Host.runHeld(held.get(0));
            assertEquals(7, grid.getCount());
            assertEquals(7, Image.imageList.size());
        } finally {
            ShadowPausedAsyncTask.overrideExecutor(null);
        }
    }

    @Test
    public void detailSharesTheImageDownloadsItOpensItsPageAndCloses() throws Exception {
        search("دریا", 6);
        ShowDetailsImage screen = open(2);
        ViewPager pager = screen.findViewById(R.id.container);
        View wheel = ((View) pager.findViewWithTag("pjv2").getParent()).findViewById(R.id.loading);
        // Page 2's image has loaded once its loading wheel turns GONE.
        Host.waitFor("image", () -> wheel.getVisibility() == View.GONE);

        IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
        send.addDataType("image/*");
        // A messenger app that accepts shared images gives the share chooser an entry to pick.
        Host.install("com.example.messenger", send);
        // The device's media store, where the share puts the picture (its first row).
        Uri stored = Uri.parse("content://media/external/images/media/1");
        ByteArrayOutputStream picture = new ByteArrayOutputStream();
        // The bytes the app writes to that media-store URI are captured in picture.
        shadowOf(screen.getContentResolver()).registerOutputStream(stored, picture);
        screen.findViewById(R.id.imgShare).performClick();
        Intent shared = choose("به اشتراک گذاری تصویر با:");
        assertEquals(Intent.ACTION_SEND, shared.getAction());
        assertEquals("image/*", shared.getType());
        assertEquals(stored, shared.getParcelableExtra(Intent.EXTRA_STREAM));
        // Picture bytes must have been written to the store before the share intent went out.
        assertTrue(picture.size() > 0);

        // Downloading queues the full image URL of the current page.
        assertEquals(Uri.parse("http://img.portal.example/media/img/sea-3.jpg"), download(screen.findViewById(R.id.imgDownload)));

        Host.installBrowser();
        screen.findViewById(R.id.footerRef).performClick();
        // The footer opens the image's page in the browser picked from the chooser.
        assertEquals(Uri.parse("http://www.safar.example/album/sea/3"), choose("انتخاب مرورگر:").getData());

        screen.findViewById(R.id.imgClose).performClick();
        // The close button ends the detail activity.
        assertTrue(screen.isFinishing());
    }
}
