/*
 * Drives the tab at index 2, which has carousels of games and apps, category boxes, a search box
 * and a result list. open() fills the activity, page and list fields that every helper shares, so
 * each test runs it first. results() clicks and waits for a finished list, and row() brings one
 * row on screen and returns its view. scrollToEnd() loads the next page, and opened() catches the
 * browser intent. The last test switches the http.proxyPort system property so that requests fail
 * or stall, and always restores it in finally.
 */
package ir.cytalin.download;

import android.content.ComponentName;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.NetworkDispatcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.function.LongSupplier;

import ir.cytalin.Host;
import ir.cytalin.R;
import ir.cytalin.tabs.Activity;

import static org.junit.Assert.assertEquals;

/** The Download tab's jobs, from the main screen on its tab through the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

    private Activity activity;
    private View page;
    private ListView list;

    private void open() {
        activity = Host.launch(2).get();
        page = Host.page(activity, 2);
        list = page.findViewById(R.id.listview);
        // card() needs both carousels laid out, because findViewHolderForAdapterPosition returns
        // null for a position that has no view yet.
        Host.waitFor("home lists", () -> home(R.id.recycler_new_games).getChildCount() > 0
                && home(R.id.recycler_new_apps).getChildCount() > 0);
    }

    private RecyclerView home(int id) {
        return page.findViewById(id);
    }

    private View card(int recycler, int position) {
        return home(recycler).findViewHolderForAdapterPosition(position).itemView;
    }

    /** Clicks the view, waits for the result list and checks its row count. */
    private void results(View clicked, int rows) {
        clicked.performClick();
        // The count is read only when the list shows and the searching layout is gone, so a list
        // still loading is not counted.
        Host.waitFor("results", () -> list.getVisibility() == View.VISIBLE
                && page.findViewById(R.id.searchingLayout).getVisibility() != View.VISIBLE);
        assertEquals(rows, list.getCount());
    }

    private View row(int position) {
        // Off-screen positions have no child view; selecting the row and idling 100 ms lays it
        // out.
        if (position < list.getFirstVisiblePosition() || position > list.getLastVisiblePosition()) {
            list.setSelection(position);
            Host.idle(100);
        }
        // Child indexes count from the first visible row, so position 12 is child 2 when row 10 is
        // first on screen.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** Shows the last row and stops scrolling there, as a fling to the end does. */
    private void scrollToEnd(int rows) {
        Host.scrollStopsAtEnd(list);
        Host.waitFor(rows + " rows", () -> list.getCount() == rows);
        // Once the page is appended, the loading indicator must be INVISIBLE again.
        assertEquals(View.INVISIBLE, page.findViewById(R.id.loading).getVisibility());
    }

    private String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Clicks the view with a browser installed and returns the link the picked browser was given. */
    private String opened(View clicked) {
        ComponentName browser = Host.installBrowser();
        clicked.performClick();
        Intent started = Host.pick();
        assertEquals(browser, started.getComponent());
        return started.getDataString();
    }

    @Test
    public void homeListsOpenTheirLinks() {
        open();
        assertEquals(10, home(R.id.recycler_new_games).getAdapter().getItemCount());
        assertEquals(10, home(R.id.recycler_new_apps).getAdapter().getItemCount());
        View game = card(R.id.recycler_new_games, 0);
        assertEquals("بازی مسابقه ماشین سرعت", text(game, R.id.txtCaption));
        assertEquals("نرم افزار ویرایش عکس", text(card(R.id.recycler_new_apps, 0), R.id.txtCaption));
        // Each carousel card opens its own download page in the browser.
        assertEquals("http://dl.searchportal.example/app/1", opened(game));
        assertEquals("http://dl.searchportal.example/app/14", opened(card(R.id.recycler_new_apps, 0)));
    }

    @Test
    public void boxesAndSearchPageAndRowsSearchThemselves() {
        open();
        results(page.findViewById(R.id.RelAndroidGames), 10);
        // The title names the clicked box in double quotes after a fixed prefix.
        assertEquals("نتایج دانلود برای : \"بازی های اندروید\"", text(page, R.id.txtClick));
        assertEquals("\u200fبازی مسابقه ماشین سرعت", text(row(0), R.id.txtTitle));
        // Dates here are Persian and not zero-padded.
        assertEquals("1396/4/21", text(row(0), R.id.txtTime));
        assertEquals("@gamezone.example", text(row(0), R.id.txtSource));
        // Row 0 carries two category chips in its flow layout, and one of them is clicked below.
        assertEquals(2, ((ViewGroup) row(0).findViewById(R.id.flowLayoutCat)).getChildCount());
        // The box has 13 results, so one scroll adds a page of 3 to the first 10.
        scrollToEnd(13);
        // row(0) scrolls back to the top before the click, which opens the same link as the game
        // card did.
        assertEquals("http://dl.searchportal.example/app/1", opened(row(0)));

        // Clicking the source label searches that site; the quoted label has no @.
        results(row(0).findViewById(R.id.txtSource), 6);
        assertEquals("نتایج دانلود برای : \"gamezone.example\"", text(page, R.id.txtClick));
        // A category chip is found by its # text in row 0 of the source results and gives 3 rows.
        results(Host.texts(row(0), "#ورزشی").get(0), 3);

        page.findViewById(R.id.backToMain).performClick();
        // Going back involves no request, so a short fixed idle is used instead of a wait.
        Host.idle(100);
        assertEquals(View.VISIBLE, page.findViewById(R.id.mainScrollView).getVisibility());
        // Going back hides the list as GONE and shows the main scroll view again.
        assertEquals(View.GONE, list.getVisibility());
        results(page.findViewById(R.id.RelAndroidApps), 10);
        assertEquals("\u200fنرم افزار ویرایش عکس", text(row(0), R.id.txtTitle));

        AutoCompleteTextView edit = page.findViewById(R.id.search_edit);
        View button = page.findViewById(R.id.btnSearch);
        // With the box empty, the button only shows the prompt toast.
        edit.setText("");
        button.performClick();
        assertEquals(activity.getString(R.string.inputpharase), ShadowToast.getTextOfLatestToast());
        edit.setText("شطرنج");
        results(button, 1);
        edit.setText("نرم افزار آموزش");
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The previous search also left one row, so the title check on the next line tells the two
        // results apart.
        Host.waitFor("keyboard search", () -> list.getVisibility() == View.VISIBLE && list.getCount() == 1);
        assertEquals("\u200fنرم افزار آموزش زبان", text(row(0), R.id.txtTitle));

        edit.performClick();
        // Earlier queries fill the suggestion adapter, so the first query has a position there;
        // the listener receives it with null parent and view.
        @SuppressWarnings("unchecked") int pick = ((ArrayAdapter<String>) edit.getAdapter()).getPosition("شطرنج");
        edit.getOnItemClickListener().onItemClick(null, null, pick, pick);
        // The title check tells the new row from the one-row result of the keyboard search before
        // it.
        Host.waitFor("suggestion", () -> list.getVisibility() == View.VISIBLE && list.getCount() == 1
                && text(row(0), R.id.txtTitle).contains("شطرنج"));

        edit.setText("تلویزیون");
        // A search with no hits gives a count of zero along with the no-result toast.
        results(button, 0);
        assertEquals(activity.getString(R.string.noresult), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPageThatFailedToLoadLoadsOnTheNextTryAndRequestsShareOneQueue() throws Exception {
        open();
        // Counts live Volley NetworkDispatcher threads; each started RequestQueue runs its own, so
        // an unchanged count shows that the searches reused one queue.
        LongSupplier volleyThreads = () -> Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
        long threads = volleyThreads.getAsLong();
        results(page.findViewById(R.id.RelAndroidGames), 10);
        String port = System.getProperty("http.proxyPort");
        // Port 0 lets the system choose a free port; the socket closes when the block ends,
        // leaving a port that refuses connections.
        try (ServerSocket gone = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(gone.getLocalPort()));
        }
        try {
            Host.scrollStopsAtEnd(list);
            // The next page's request fails, and the app shows its retry toast.
            Host.waitFor("failure", () -> activity.getString(R.string.retry).equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            // The property is restored even if the wait fails, so that later requests reach the
            // server again.
            System.setProperty("http.proxyPort", port);
        }
        // The same scroll now loads the page that failed, bringing the list to 13 rows.
        scrollToEnd(13);
        assertEquals(threads, volleyThreads.getAsLong());

        // A page of the previous query still loading when a new search starts adds nothing to it:
        // its first try meets a server that never answers, and its retry comes after the search.
        results(page.findViewById(R.id.RelAndroidGames), 10);
        // This socket stays open but never accepts, so requests sent to it connect and then get no
        // answer.
        try (ServerSocket silent = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(silent.getLocalPort()));
            Host.scrollStopsAtEnd(list);
            // The 300 ms pause lets the page request start against the silent port before the
            // property is restored.
            Thread.sleep(300);
            System.setProperty("http.proxyPort", port);
            AutoCompleteTextView edit = page.findViewById(R.id.search_edit);
            View button = page.findViewById(R.id.btnSearch);
            edit.setText("شطرنج");
            results(button, 1);
            // About 4 s of idling gives the stalled request's retry time to complete; the count
            // must stay at the new search's 1.
            for (long end = System.currentTimeMillis() + 4000; System.currentTimeMillis() < end; Thread.sleep(20)) {
                Host.idle(50);
            }
            assertEquals(1, list.getCount());

            // So do the results of a search still loading when another starts.
            System.setProperty("http.proxyPort", String.valueOf(silent.getLocalPort()));
            edit.setText("شطرنج");
            button.performClick();
            Thread.sleep(300);
            System.setProperty("http.proxyPort", port);
            edit.setText("نرم افزار آموزش");
            results(button, 1);
            for (long end = System.currentTimeMillis() + 4000; System.currentTimeMillis() < end; Thread.sleep(20)) {
                Host.idle(50);
            }
            // After the wait, the row still belongs to the later query.
            assertEquals("\u200fنرم افزار آموزش زبان", text(row(0), R.id.txtTitle));
        } finally {
            System.setProperty("http.proxyPort", port);
        }
    }
}
