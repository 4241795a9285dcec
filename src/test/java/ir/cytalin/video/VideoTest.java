/*
 * Tests the video tab (pager index 3) and its screens. Searches fill a grid that pages while the
 * server has more, and stale AsyncTasks are held and then run out of order to check that they
 * change nothing. Grid taps start ShowDetailsVideo, whose pager pages are read through their
 * fragments; there, play, share, download and the reference link go through choosers. Favorites
 * are stored in favoritesList.TXT under DCIM after the storage permissions are granted. The
 * chooser, download and scroll helpers come from ImageTest.
 */
package ir.cytalin.video;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.GridView;
import android.widget.ImageView;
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

import java.io.File;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import ir.cytalin.Host;
import ir.cytalin.R;
import ir.cytalin.tabs.Activity;

import static ir.cytalin.image.ImageTest.choose;
import static ir.cytalin.image.ImageTest.download;
import static ir.cytalin.image.ImageTest.scrollToEndUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideoTest {

    /**
     * main and tab are set by search(), which every test calls first; detail is kept so
     * closeDetail can tear the last detail screen down.
     */
    private ActivityController<Activity> main;
    private View tab;
    private GridView grid;
    private ActivityController<ShowDetailsVideo> detail;

    @After
    public void closeDetail() {
        // Nulling after destroy lets the loop in the favorites test call this itself without
        // @After destroying it a second time.
        if (detail != null) {
            detail.pause().stop().destroy();
            detail = null;
        }
    }

    /**
     * Launches a new activity for each call and waits until the grid holds exactly the expected
     * number of items.
     */
    private void search(String query, int rows) {
        main = Host.launch(3);
        tab = Host.page(main.get(), 3);
        grid = tab.findViewById(R.id.gridView);
        AutoCompleteTextView box = tab.findViewById(R.id.search_edit);
        box.setText(query);
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Host.waitFor(query, () -> grid.getAdapter() != null && grid.getCount() == rows);
    }

    /** Starts the detail screen the last tap asked for. */
    private ShowDetailsVideo detail(android.app.Activity from) {
        // Built from the intent the last tap started; the 500 ms idle lets its pager and fragments
        // load.
        detail = Robolectric.buildActivity(ShowDetailsVideo.class, shadowOf(from).getNextStartedActivity()).setup();
        Host.idle(500);
        return detail.get();
    }

    private static void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The favorites file lives in DCIM, so the directory must exist before any write.
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).mkdirs();
    }

    private static String favoritesFile() throws Exception {
        return new String(Files.readAllBytes(new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DCIM), "favoritesList.TXT").toPath()), "UTF-8");
    }

    /** The detail's page at the pager's current position. */
    private static View page(ShowDetailsVideo screen) {
        int current = ((ViewPager) screen.findViewById(R.id.container)).getCurrentItem();
        // FragmentPagerAdapter tags its fragments "android:switcher:<pager id>:<position>", so the
        // current page is found by that tag.
        return screen.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.container + ":" + current).getView();
    }

    private static String shown(ShowDetailsVideo screen, int id) {
        return ((TextView) page(screen).findViewById(id)).getText().toString();
    }

    @Test
    public void searchFillsGridAndPagesWhileServerHasMore() throws Exception {
        // The first page holds 24 items; scrolling loads the rest up to 30, after which hasMore is
        // false.
        search("آموزش", 24);
        assertEquals("آموزش آشپزی قسمت 1", ((TextView) grid.getChildAt(0).findViewById(R.id.tv_title)).getText().toString());
        assertEquals("11:48", ((TextView) grid.getChildAt(0).findViewById(R.id.tv_time)).getText().toString());
        scrollToEndUntil(grid, "page 2", () -> grid.getCount() == 30);
        Video video = (Video) main.get().getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.mainPager + ":3");
        assertEquals("آموزش خطاطی قسمت 6", video.videos.get(29).getResult_title());
        assertFalse(video.hasMore);

        ((AutoCompleteTextView) tab.findViewById(R.id.search_edit)).setText("زرافه");
        tab.findViewById(R.id.btnSearch).performClick();
        Host.waitFor("no hits", () -> "نتیجه‌ای یافت نشد".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, grid.getCount());
    }

    @Test
    public void aPageStillLoadingChangesNothingAfterANewSearchOrAfterTheUserLeft() throws Exception {
        search("آموزش", 24);
        AutoCompleteTextView box = tab.findViewById(R.id.search_edit);
        List<Runnable> held = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        try {
            // held[0] is the next page of the first query and held[1] the new search; running the
            // new one first, then the old, must leave the 6 new items.
            Host.scrollStopsAtEnd(grid);
            box.setText("خطاطی");
            tab.findViewById(R.id.btnSearch).performClick();
            Host.runHeld(held.get(1));
            Host.waitFor("new search", () -> grid.getVisibility() == View.VISIBLE && grid.getCount() == 6);
            Host.runHeld(held.get(0));
            assertEquals(6, grid.getCount());

            box.setText("زرافه");
            tab.findViewById(R.id.btnSearch).performClick();
            main.pause().stop().destroy();
            // held[2] is the search started before the activity was destroyed; running it
            // afterwards still ends with the no-result toast.
            Host.runHeld(held.get(2));
            assertEquals("نتیجه‌ای یافت نشد", ShadowToast.getTextOfLatestToast());
        } finally {
            ShadowPausedAsyncTask.overrideExecutor(null);
        }
    }

    @Test
    public void aFirstPageOfThePreviousQueryStillLoadingChangesNothingAfterANewSearch() throws Exception {
        search("آشپزی", 6);
        AutoCompleteTextView box = tab.findViewById(R.id.search_edit);
        List<Runnable> held = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        try {
            // held[0] is the earlier search's first page and held[1] the later search; the grid
            // keeps the later search's 6 items and its first title.
            box.setText("آموزش");
            tab.findViewById(R.id.btnSearch).performClick();
            box.setText("خطاطی");
            tab.findViewById(R.id.btnSearch).performClick();
            Host.runHeld(held.get(1));
            Host.waitFor("new search", () -> grid.getVisibility() == View.VISIBLE && grid.getCount() == 6);
            Host.runHeld(held.get(0));
            assertEquals(6, grid.getCount());
            assertEquals("آموزش خطاطی قسمت 1", ((TextView) grid.getChildAt(0).findViewById(R.id.tv_title)).getText().toString());
        } finally {
            ShadowPausedAsyncTask.overrideExecutor(null);
        }
    }

    @Test
    public void tappedVideoShowsItsDetailPlaysSharesDownloadsAndOpensItsPage() throws Exception {
        search("آشپزی", 6);
        // Tapping item 1 opens the detail pager at position 1; after recreate the reference text
        // must still be shown.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        ShowDetailsVideo screen = detail(main.get());
        assertEquals(1, ((ViewPager) screen.findViewById(R.id.container)).getCurrentItem());
        assertEquals("آموزش آشپزی قسمت 2", shown(screen, R.id.txtAlt));
        assertEquals("03:13", shown(screen, R.id.txtPixel));
        assertEquals("www.aparat.example", ((TextView) screen.findViewById(R.id.txtRef)).getText().toString());
        detail.recreate();
        Host.idle(500);
        screen = detail.get();
        assertEquals("www.aparat.example", ((TextView) screen.findViewById(R.id.txtRef)).getText().toString());
        View play = page(screen).findViewById(R.id.imgPlay);
        // The play icon appears only after the thumbnail has loaded.
        Host.waitFor("thumbnail", () -> play.getVisibility() == View.VISIBLE);

        IntentFilter player = new IntentFilter(Intent.ACTION_VIEW);
        player.addDataScheme("http");
        player.addDataType("video/*");
        Host.install("com.example.player", player);
        page(screen).findViewById(R.id.imageView).performClick();
        Intent played = choose("اجرای ویدئو با:");
        assertEquals(Uri.parse("http://media.portal.example/video/cooking-2.mp4"), played.getData());
        assertEquals("video/*", played.getType());

        IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
        send.addDataType("text/plain");
        Host.install("com.example.messenger", send);
        screen.findViewById(R.id.imgShare).performClick();
        // The shared text is the title, a blank line, then the video URL.
        assertEquals("آموزش آشپزی قسمت 2\n\nhttp://media.portal.example/video/cooking-2.mp4",
                choose("به اشتراک گذاری لینک با:").getStringExtra(Intent.EXTRA_TEXT));

        assertEquals(Uri.parse("http://media.portal.example/video/cooking-2.mp4"), download(screen.findViewById(R.id.imgDownload)));

        Host.installBrowser();
        screen.findViewById(R.id.footerRef).performClick();
        assertEquals(Uri.parse("http://www.aparat.example/v/cooking2"), choose("انتخاب مرورگر:").getData());

        screen.findViewById(R.id.imgClose).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void likeAddsAndRemovesTheFavoriteAfterAskingForStorage() throws Exception {
        search("آشپزی", 6);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        ShowDetailsVideo screen = detail(main.get());
        ImageView like = screen.findViewById(R.id.imgFav);
        assertEquals(View.VISIBLE, like.getVisibility());
        like.performClick();
        // Without permission the first tap only requests WRITE; once a rationale is due, a denied
        // dialog shows instead.
        assertArrayEquals(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, shadowOf(screen).getLastRequestedPermission().requestedPermissions);
        shadowOf(screen.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        like.performClick();
        assertEquals(1, Host.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "دسترسی رد شد").size());

        grantStorage();
        like.performClick();
        assertEquals("ویدئو مورد نظر به لیست علاقه مندی اضافه شد", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_like, shadowOf(like.getDrawable()).getCreatedFromResId());
        // The file line starts with the URL-encoded title followed by the marker shown.
        assertTrue(favoritesFile().startsWith(URLEncoder.encode("آموزش آشپزی قسمت 1", "UTF-8") + "##v1##"));

        // A second tap removes the favorite, restores the unlike icon and leaves the file empty.
        like.performClick();
        assertEquals("ویدئو مورد نظر از لیست علاقه مندی حذف شد", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_unlike, shadowOf(like.getDrawable()).getCreatedFromResId());
        assertEquals("", favoritesFile());
    }

    @Test
    public void favoritesListOpensRemovesClearsAndTheTabSeesItEmpty() throws Exception {
        search("خطاطی", 6);
        View list = tab.findViewById(R.id.imgFavList);
        list.performClick();
        // The list button asks for READ first; once granted, an empty list gives a toast instead
        // of opening.
        assertArrayEquals(new String[] {Manifest.permission.READ_EXTERNAL_STORAGE}, shadowOf(main.get()).getLastRequestedPermission().requestedPermissions);
        shadowOf(main.get().getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE, true);
        list.performClick();
        assertEquals(1, Host.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "دسترسی رد شد").size());
        grantStorage();
        list.performClick();
        assertEquals("فهرست علاقه‌مندی‌ها خالی است", ShadowToast.getTextOfLatestToast());

        // Adds the first three items through their detail screens, closing each before the next.
        for (int i = 0; i < 3; i++) {
            grid.performItemClick(grid.getChildAt(i), i, i);
            detail(main.get()).findViewById(R.id.imgFav).performClick();
            closeDetail();
        }
        list.performClick();
        ActivityController<Favorites> favorites = Robolectric.buildActivity(Favorites.class,
                shadowOf(main.get()).getNextStartedActivity()).setup();
        Host.idle(500);
        GridView fav = favorites.get().findViewById(R.id.gridFav);
        assertEquals(3, fav.getCount());

        fav.performItemClick(fav.getChildAt(1), 1, 1);
        assertEquals("آموزش خطاطی قسمت 2", shown(detail(favorites.get()), R.id.txtAlt));
        closeDetail();

        // Removing item 0 through the context menu leaves 2; the grid is looked up again, and the
        // former second item is now first.
        fav.showContextMenuForChild(fav.getChildAt(0));
        Host.idle(100);
        ListView menu = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals(1, Host.texts(menu, "حذف از لیست علاقه مندی").size());
        menu.performItemClick(menu.getChildAt(0), 0, 0);
        Host.idle(200);
        fav = favorites.get().findViewById(R.id.gridFav);
        assertEquals(2, fav.getCount());
        assertEquals("آموزش خطاطی قسمت 2", fav.getAdapter().getItem(0));

        // Confirming the clear empties the file, shows a toast and finishes the favorites screen.
        favorites.get().findViewById(R.id.ib_clearFavorite).performClick();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals(1, Host.texts(dialog, "آیا از پاک کردن لیست علاقه مندی مطمئن هستید؟").size());
        dialog.findViewById(R.id.layoutAccept).performClick();
        assertEquals("لیست علاقه مندی پاک شد", ShadowToast.getTextOfLatestToast());
        assertTrue(favorites.get().isFinishing());
        assertEquals("", favoritesFile());

        // Pausing and resuming main lets the tab read deleteFav as "0", and the list button again
        // reports an empty list.
        main.pause().resume();
        Host.idle(200);
        assertEquals("0", main.get().getSharedPreferences("MyPref", Context.MODE_PRIVATE).getString("deleteFav", ""));
        list.performClick();
        assertEquals("فهرست علاقه‌مندی‌ها خالی است", ShadowToast.getTextOfLatestToast());
    }
}
