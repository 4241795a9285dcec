package ir.cytalin.video;

import android.Manifest;
import android.app.Dialog;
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
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import ir.cytalin.Host;
import ir.cytalin.R;
import ir.cytalin.tabs.Activity;

import static ir.cytalin.image.ImageTest.choose;
import static ir.cytalin.image.ImageTest.download;
import static ir.cytalin.image.ImageTest.install;
import static ir.cytalin.image.ImageTest.toEnd;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideoTest {

    private ActivityController<Activity> main;
    private View tab;
    private GridView grid;
    private ActivityController<ShowDetailsVideo> detail;

    @After
    public void closeDetail() {
        if (detail != null) {
            detail.pause().stop().destroy();
        }
    }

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
        detail = Robolectric.buildActivity(ShowDetailsVideo.class, shadowOf(from).getNextStartedActivity()).setup();
        Host.idle(500);
        return detail.get();
    }

    private static void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).mkdirs();
    }

    private static String favoritesFile() throws Exception {
        return new String(Files.readAllBytes(new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DCIM), "favoritesList.TXT").toPath()), "UTF-8");
    }

    private static String shown(ViewPager pager, int id) {
        View page = (View) pager.findViewWithTag("pjv" + pager.getCurrentItem()).getParent();
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void searchFillsGridAndPagesWhileServerHasMore() {
        search("آموزش", 24);
        assertEquals("آموزش آشپزی قسمت 1", ((TextView) grid.getChildAt(0).findViewById(R.id.tv_title)).getText().toString());
        assertEquals("11:48", ((TextView) grid.getChildAt(0).findViewById(R.id.tv_time)).getText().toString());
        toEnd(grid);
        Host.waitFor("page 2", () -> grid.getCount() == 30);
        assertEquals("آموزش خطاطی قسمت 6", ((Video) main.get().getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.mainPager + ":3")).videos.get(29).getResult_title());
        assertFalse(((Video) main.get().getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.mainPager + ":3")).hasMore);
    }

    @Test
    public void tappedVideoShowsItsDetailPlaysSharesDownloadsAndOpensItsPage() throws Exception {
        search("آشپزی", 6);
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        ShowDetailsVideo screen = detail(main.get());
        ViewPager pager = screen.findViewById(R.id.container);
        View page = (View) pager.findViewWithTag("pjv1");
        assertEquals(1, pager.getCurrentItem());
        assertEquals("آموزش آشپزی قسمت 2", shown(pager, R.id.txtAlt));
        assertEquals("03:13", shown(pager, R.id.txtPixel));
        assertEquals("www.aparat.example", ((TextView) screen.findViewById(R.id.txtRef)).getText().toString());
        View play = ((View) pager.findViewWithTag("pjv1").getParent()).findViewById(R.id.imgPlay);
        Host.waitFor("thumbnail", () -> play.getVisibility() == View.VISIBLE);

        IntentFilter player = new IntentFilter(Intent.ACTION_VIEW);
        player.addDataScheme("http");
        player.addDataType("video/*");
        install("com.example.player", player);
        pager.findViewWithTag("pjv1").performClick();
        Intent played = choose("اجرای ویدئو با:");
        assertEquals(Uri.parse("http://media.portal.example/video/cooking-2.mp4"), played.getData());
        assertEquals("video/*", played.getType());

        IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
        send.addDataType("text/plain");
        install("com.example.messenger", send);
        screen.findViewById(R.id.imgShare).performClick();
        assertEquals("آموزش آشپزی قسمت 2\n\nhttp://media.portal.example/video/cooking-2.mp4",
                choose("به اشتراک گذاری لینک با:").getStringExtra(Intent.EXTRA_TEXT));

        assertEquals(Uri.parse("http://media.portal.example/video/cooking-2.mp4"), download(screen.findViewById(R.id.imgDownload)));

        IntentFilter view = new IntentFilter(Intent.ACTION_VIEW);
        view.addCategory(Intent.CATEGORY_DEFAULT);
        view.addCategory(Intent.CATEGORY_BROWSABLE);
        view.addDataScheme("http");
        install("com.example.browser", view);
        screen.findViewById(R.id.footerRef).performClick();
        assertEquals(Uri.parse("http://www.aparat.example/v/cooking2"), choose("انتخاب مرورگر:").getData());

        screen.findViewById(R.id.imgClose).performClick();
        assertTrue(screen.isFinishing());
    }
}
