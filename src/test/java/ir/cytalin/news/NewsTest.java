/*
 * Robolectric tests for the news page at pager position 4, driven the way a user would drive it:
 * clicks, scrolls and editor actions, with rows read back through the list adapter. Every test
 * calls open() first, which fills the shared fields and waits for the first page of 10 rows.
 * waitRows is the sync point before every assertion on rows. The stale-load checks send AsyncTasks
 * into a list instead of running them, so the test picks which queued task runs first, and the
 * finally block restores the executor.
 */
package ir.cytalin.news;

import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import ir.cytalin.Host;
import ir.cytalin.R;
import ir.cytalin.tabs.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class NewsTest {

    /**
     * Set by open() on each launch; the helpers below assume they are non-null, so open() must run
     * before any of them.
     */
    private Activity activity;
    private View page;
    private ListView list;
    private AutoCompleteTextView box;

    /**
     * Launches on tab 4 and blocks until the opening list shows exactly 10 rows.
     */
    private void open() {
        activity = Host.launch(4).get();
        page = Host.page(activity, 4);
        list = page.findViewById(R.id.newsListview);
        box = page.findViewById(R.id.search_edit);
        waitRows(10);
    }

    /**
     * The count must equal n exactly and the searching layout must be hidden, so a matching count
     * seen while a search is still in progress does not end the wait; the 300 ms idle lets posted
     * UI work settle.
     */
    private void waitRows(int n) {
        Host.waitFor(n + " rows", () -> list.getAdapter() != null && list.getCount() == n
                && page.findViewById(R.id.searchingLayout).getVisibility() != View.VISIBLE);
        Host.idle(300);
    }

    /**
     * Scrolling to the last row is what asks for the next page; n is the total expected
     * afterwards, so calling this twice with the same n checks that nothing more loads.
     */
    private void scrollToEnd(int n) {
        list.smoothScrollToPosition(list.getCount() - 1);
        Host.idle(1000);
        waitRows(n);
    }

    /**
     * Builds a fresh row view from the adapter instead of reading on-screen children, so rows
     * beyond the visible ones can be checked; NewsAdapter.PRE is removed from the text first.
     */
    private String row(int i, int id) {
        return ((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString().replace(NewsAdapter.PRE, "");
    }

    /**
     * Returns "" while the header is hidden, so callers can compare text without checking
     * visibility first.
     */
    private String header() {
        TextView t = page.findViewById(R.id.txtClick);
        return t.getVisibility() == View.VISIBLE ? t.getText().toString() : "";
    }

    private void click(int id) {
        page.findViewById(id).performClick();
        Host.idle(100);
    }

    @Test
    public void topNewsOnOpeningAndOnItsBoxPagesToTheLast() {
        open();
        assertEquals("نشست مجلس درباره بودجه سال آینده", row(0, R.id.textView_titile));
        assertEquals("@ایرنا", row(0, R.id.textView_repeter));
        assertEquals("#سیاست", row(0, R.id.text_cat_any_));
        // The fourth item has an empty picture: its row has no image, not the description as one.
        assertNull(list.getAdapter().getView(3, null, list).findViewById(R.id.thumbImage_news_any));
        assertNotNull(list.getAdapter().getView(2, null, list).findViewById(R.id.thumbImage_news_any));
        // Paging goes 10, 20, then 24 because the third page holds only 4 rows; a further scroll
        // at 24 loads nothing.
        scrollToEnd(20);
        scrollToEnd(24);
        scrollToEnd(24);
        // Reads the page counter straight from the News fragment: 3 after three pages (10 + 10 + 4
        // rows).
        News news = (News) activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof News).findFirst().get();
        assertEquals(3, news.currentPage);

        // Tapping top news reloads its first page of 10 rows and marks its label in opaque white
        // (0xFFFFFFFF).
        click(R.id.layoutTopNews);
        waitRows(10);
        assertEquals(0xFFFFFFFF, ((TextView) page.findViewById(R.id.lblTopNews)).getCurrentTextColor());
        scrollToEnd(20);
    }

    @Test
    public void mostViewedShowsTheMostVisitedOnce() {
        open();
        click(R.id.layoutMostView);
        // The previous list also had 10 rows, so the wait checks the first title as well; the
        // count alone would not show that the list switched.
        Host.waitFor("most viewed", () -> list.getCount() == 10 && row(0, R.id.textView_titile).startsWith("پیروزی"));
        assertEquals("پیروزی تیم ملی فوتبال در دیدار دوستانه", row(0, R.id.textView_titile));
        assertEquals("#ورزش", row(0, R.id.text_cat_any_));
        assertEquals(0xFFFFFFFF, ((TextView) page.findViewById(R.id.lblMostView)).getCurrentTextColor());
        // Selecting most viewed returns the top-news label to the normal text colour.
        assertEquals(ContextCompat.getColor(activity, R.color.textColor),
                ((TextView) page.findViewById(R.id.lblTopNews)).getCurrentTextColor());
        // This list does not page: scrolling to the end leaves 10 rows.
        scrollToEnd(10);
    }

    @Test
    public void searchFromKeyIconAndHistoryPagesAndEmptyBoxAsksForAPhrase() throws Exception {
        open();
        // The keyboard's search key runs the query; the first hit has the word in its title or
        // description, and quick access gives way to the back button.
        box.setText("تهران");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitRows(9);
        assertTrue(row(0, R.id.textView_titile).contains("تهران") || row(0, R.id.txtDes).contains("تهران"));
        assertEquals(View.GONE, page.findViewById(R.id.layoutQuickAccess).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.backToMain).getVisibility());

        box.setText("ایرنا");
        // The search button runs the query; it pages from 10 to 12 rows and stops there.
        click(R.id.btnSearch);
        waitRows(10);
        scrollToEnd(12);
        scrollToEnd(12);
        assertEquals("@ایرنا", row(11, R.id.textView_repeter));

        // A prefix of an earlier query yields one history suggestion; the popup is private, so it
        // is reached through reflection, and clicking its row fills the box and searches.
        click(R.id.search_edit);
        box.requestFocus();
        box.setText("ایرن");
        Host.waitFor("suggestion", () -> box.getAdapter().getCount() == 1);
        box.showDropDown();
        ListView drop = ((ListPopupWindow) ReflectionHelpers.getField(box, "mPopup")).getListView();
        Host.idle(300);
        drop.performItemClick(drop.getChildAt(0), 0, 0);
        assertEquals("ایرنا", box.getText().toString());
        waitRows(10);

        // A page of the previous query still loading when a new search starts changes nothing.
        List<Runnable> held = new ArrayList<>();
        // Held tasks in order: held[0] is the next page of the previous query (started by the
        // scroll), held[1] is the new search; running the new one first and the old one after must
        // leave 9 rows.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        try {
            list.smoothScrollToPosition(list.getCount() - 1);
            Host.idle(1000);
            box.setText("تهران");
            click(R.id.btnSearch);
            Host.runHeld(held.get(1));
            waitRows(9);
            Host.runHeld(held.get(0));
            assertEquals(9, list.getCount());
            // So does the first page of the previous query.
            held.clear();
            box.setText("ایرنا");
            click(R.id.btnSearch);
            box.setText("تهران");
            click(R.id.btnSearch);
            Host.runHeld(held.get(1));
            waitRows(9);
            Host.runHeld(held.get(0));
            assertEquals(9, list.getCount());
        } finally {
            // Restores the default executor even when an assertion fails, so later tests are not
            // left with tasks that never run.
            ShadowPausedAsyncTask.overrideExecutor(null);
        }

        // An empty query does not search; it shows the inputpharase toast.
        box.setText("");
        click(R.id.btnSearch);
        assertEquals(activity.getString(R.string.inputpharase), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tappingSourceOrCategorySearchesItWithAHeader() {
        open();
        // Tapping a row's source searches for that source: the header shows it in quotes, the box
        // stays empty, and all 10 rows carry that source.
        list.getChildAt(1).findViewById(R.id.textView_repeter).performClick();
        waitRows(10);
        assertEquals("\"ایرنا\"", header().substring(header().indexOf('"')));
        assertEquals("", box.getText().toString());
        for (int i = 0; i < 10; i++) {
            assertEquals("@ایرنا", row(i, R.id.textView_repeter));
        }

        list.getChildAt(0).findViewById(R.id.text_cat_any_).performClick();
        // The wait is on the header because the row count alone does not show that the category
        // search finished; this category has 2 rows.
        Host.waitFor("category", () -> header().endsWith("\"سیاست\""));
        waitRows(2);
        assertEquals("#سیاست", row(1, R.id.text_cat_any_));
    }

    @Test
    public void hashtagsShowHotAndFixedTagsThatSearchThemselves() {
        open();
        // The box is given text first, so the later empty check shows that opening the hashtags
        // clears it.
        box.setText("x");
        click(R.id.imgHashtag);
        ViewGroup hot = page.findViewById(R.id.flowLayoutHotest);
        ViewGroup fixed = page.findViewById(R.id.flowLayoutMostUsed);
        // Hot tags arrive after loading (8 of them), while the fixed set holds 10.
        Host.waitFor("tags", () -> hot.getChildCount() > 0);
        assertTrue(page.findViewById(R.id.hashtagScrollView).isShown());
        assertEquals(8, hot.getChildCount());
        assertEquals(10, fixed.getChildCount());
        assertEquals("", box.getText().toString());

        // A hot tag searches its own text without '#', shows it in the header and hides the
        // hashtag view.
        Host.click(hot, "#فوتبال");
        waitRows(1);
        assertTrue(header().endsWith("\"فوتبال\""));
        assertFalse(page.findViewById(R.id.hashtagScrollView).isShown());

        click(R.id.imgHashtag);
        Host.waitFor("tags", () -> fixed.getChildCount() == 10);
        // The '#' is stripped because the header quotes the tag without it.
        String tag = ((TextView) fixed.getChildAt(0)).getText().toString().replace("#", "");
        fixed.getChildAt(0).performClick();
        Host.waitFor("fixed tag", () -> header().endsWith("\"" + tag + "\""));
    }

    @Test
    public void rowOpensItsLinkBackShowsTopNewsAndClearEmptiesTheBox() {
        open();
        // A browser is installed so the row's link can open; Host.pick returns the intent it
        // started, and afterwards the visited title takes the selected_item colour.
        Host.installBrowser();
        list.getChildAt(0).performClick();
        Host.idle(500);
        assertEquals("http://news.example/khabar/showpost?pid=1001", Host.pick().getDataString());
        Host.idle(300);
        assertEquals(ContextCompat.getColor(activity, R.color.selected_item),
                ((TextView) list.getChildAt(0).findViewById(R.id.textView_titile)).getCurrentTextColor());

        box.setText("مترو");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitRows(1);
        // Back from a search returns to the 10 top-news rows and restores quick access.
        click(R.id.backToMain);
        waitRows(10);
        assertEquals(View.GONE, page.findViewById(R.id.backToMain).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.layoutQuickAccess).getVisibility());

        // The clear icon shows while the box has text and becomes INVISIBLE, not GONE, once the
        // box is cleared.
        box.setText("مترو");
        assertEquals(View.VISIBLE, page.findViewById(R.id.imgClearRight).getVisibility());
        click(R.id.imgClearRight);
        assertEquals("", box.getText().toString());
        assertEquals(View.INVISIBLE, page.findViewById(R.id.imgClearRight).getVisibility());
    }
}
