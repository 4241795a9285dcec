/*
 * Drives the tab at index 1 of the main activity under Robolectric, from its two home carousels to
 * the result list the app fills after clicks and searches. Each test calls open() first, which
 * sets the shared activity, page and list fields that every helper reads. results() clicks and
 * waits for a finished result list, and row() reads one row's text. scrollToEnd() makes the list
 * load its next page, and opened() catches the browser intent a click starts. Counts such as 10,
 * 20 and 30 follow the app's paging, which shows 10 rows per full page.
 */
package ir.cytalin.bazaar;

import android.content.ComponentName;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import ir.cytalin.Host;
import ir.cytalin.R;
import ir.cytalin.tabs.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The Bazaar tab's jobs, from the main screen on its tab through the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class BazaarTest {

    private Activity activity;
    private View page;
    private ListView list;

    private void open() {
        activity = Host.launch(1).get();
        page = Host.page(activity, 1);
        list = page.findViewById(R.id.listviewSearchBazaar);
        // Both carousels must hold children before card() is used, because
        // findViewHolderForAdapterPosition returns null for a position that has not been laid out
        // yet.
        Host.waitFor("home lists", () -> home(R.id.recycler_mostpopular_product).getChildCount() > 0
                && home(R.id.recycler_newest_product).getChildCount() > 0);
    }

    private RecyclerView home(int id) {
        return page.findViewById(id);
    }

    private View card(int recycler, int position) {
        // This only works after open() has waited for the carousels; for a position with no
        // holder, this line throws.
        return home(recycler).findViewHolderForAdapterPosition(position).itemView;
    }

    /** Clicks the view, waits for the result list and checks its rows and label. */
    private void results(View clicked, int rows, String label) {
        clicked.performClick();
        // Both conditions are needed: the list can be visible while the searching layout still
        // covers it, so the row count is read only after loading has ended.
        Host.waitFor("results", () -> list.getVisibility() == View.VISIBLE
                && page.findViewById(R.id.searchingLayout).getVisibility() != View.VISIBLE);
        assertEquals(rows, list.getCount());
        TextView title = page.findViewById(R.id.txtClick);
        // A null label skips the title check, which free-text searches use; otherwise the title is
        // a fixed prefix followed by the label in double quotes.
        if (label != null) {
            assertEquals("نتایج بازار برای : \"" + label + "\"", title.getText().toString());
        }
    }

    private String row(int position, int id) {
        // ListView keeps child views only for rows on screen, so an off-screen position is first
        // selected and then given 100 ms to lay out.
        if (position < list.getFirstVisiblePosition() || position > list.getLastVisiblePosition()) {
            list.setSelection(position);
            Host.idle(100);
        }
        // Children are indexed from the first visible row: with rows 4 to 9 on screen, position 5
        // is child 1.
        return ((TextView) list.getChildAt(position - list.getFirstVisiblePosition()).findViewById(id)).getText().toString();
    }

    /** Scrolls to the end and waits for the list to reach the given rows. */
    private void scrollToEnd(int rows) {
        Host.scrollStopsAtEnd(list);
        // The count must reach exactly the expected total, for example 10, then 20, then 30 for
        // full pages, or 17 when the last page has 7.
        Host.waitFor(rows + " rows", () -> list.getCount() == rows);
        // Once the page is appended, the loading indicator must be back to INVISIBLE.
        assertEquals(View.INVISIBLE, page.findViewById(R.id.loading).getVisibility());
    }

    /** Clicks the view with a browser installed and returns the link the picked browser was given. */
    private String opened(View clicked) {
        ComponentName browser = Host.installBrowser();
        clicked.performClick();
        Intent started = Host.pick();
        // The intent must name the browser just installed, so the click resolved to it and not to
        // another handler.
        assertEquals(browser, started.getComponent());
        return started.getDataString();
    }

    @Test
    public void homeListsOpenProductAndSearchStore() {
        open();
        assertEquals(10, home(R.id.recycler_newest_product).getAdapter().getItemCount());
        assertEquals(10, home(R.id.recycler_mostpopular_product).getAdapter().getItemCount());
        View newest = card(R.id.recycler_newest_product, 0);
        assertEquals("گوشی موبایل سامسونگ گلکسی S8", ((TextView) newest.findViewById(R.id.txtProductName)).getText());
        assertEquals("@فروشگاه پارس", ((TextView) newest.findViewById(R.id.txtStore)).getText());
        assertEquals("30,000,000 تومان", ((TextView) newest.findViewById(R.id.txtOldPrice)).getText());
        assertEquals("28,000,000 تومان", ((TextView) newest.findViewById(R.id.txtPrice)).getText());
        View popular = card(R.id.recycler_mostpopular_product, 0);
        assertEquals("گوشی موبایل اپل آیفون 7", ((TextView) popular.findViewById(R.id.txtProductName)).getText());

        // Clicking the card body opens the product's link, while clicking its store label below
        // runs a store search instead.
        assertEquals("http://shop.example/product/29", opened(newest));
        // The store text on the card carries a leading @, which the search label drops.
        results(newest.findViewById(R.id.txtStore), 6, "فروشگاه پارس");
        // All six rows must come from that store; row() scrolls lower rows into view before
        // reading them.
        for (int i = 0; i < 6; i++) {
            assertEquals("@فروشگاه پارس", row(i, R.id.txtSource));
        }
    }

    @Test
    public void newestAndMostPopularListsPage() {
        open();
        results(page.findViewById(R.id.txtMoreNewest), 10, "جدیدترین ها");
        // Row names in the result list start with U+200F, the right-to-left mark, unlike the names
        // on the carousel cards.
        assertEquals("\u200Fگوشی موبایل سامسونگ گلکسی S8", row(0, R.id.txtName));
        // Two scrolls load two more full pages, taking the list from 10 to 20 to 30 rows.
        scrollToEnd(20);
        scrollToEnd(30);

        page.findViewById(R.id.backToMain).performClick();
        // Waiting on the most-popular section confirms the home screen is back before its own link
        // is clicked.
        Host.waitFor("home lists", () -> page.findViewById(R.id.relMostPopularProduct).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, page.findViewById(R.id.mainScrollView).getVisibility());
        results(page.findViewById(R.id.txtMostPopularProduct), 10, "محبوب ترین ها");
        assertEquals("\u200Fگوشی موبایل اپل آیفون 7", row(0, R.id.txtName));
        // This list starts again at one page of 10 rows rather than carrying over the 30 rows of
        // the newest list.
        scrollToEnd(20);
    }

    @Test
    public void discountListPages() {
        open();
        results(page.findViewById(R.id.relOffProduct), 10, "کالاهای با تخفیف");
        // Only the rows laid out on screen are checked; each discounted row shows its old price.
        for (int i = 0; i < list.getChildCount(); i++) {
            assertEquals(View.VISIBLE, list.getChildAt(i).findViewById(R.id.txtOldPrice).getVisibility());
        }
        // One more page brings the total to 17, so the second discount page holds 7 rows.
        scrollToEnd(17);
    }

    @Test
    public void productSearchPagesAndRowsSearchThemselves() {
        open();
        AutoCompleteTextView edit = page.findViewById(R.id.search_edit);
        View button = page.findViewById(R.id.btnSearch);
        // With the box empty, the button only shows the prompt toast and starts no search.
        button.performClick();
        assertEquals(activity.getString(R.string.inputpharase), ShadowToast.getTextOfLatestToast());

        edit.setText("گوشی");
        results(button, 10, null);
        // The phone query has 11 hits, so its second page adds a single row.
        scrollToEnd(11);
        // The list returns to the top so that row 0 is on screen for the field checks and the
        // click below.
        list.setSelection(0);
        Host.idle(100);
        assertEquals("\u200Fگوشی موبایل سامسونگ گلکسی A5", row(0, R.id.txtName));
        // Categories are shown with a leading #, which the search label below drops again.
        assertEquals("#موبایل", row(0, R.id.txtCat));
        // Dates here are Persian year/month/day with a zero-padded month.
        assertEquals("1396/04/20", row(0, R.id.txtTime));
        assertEquals("http://shop.example/product/1", opened(list.getChildAt(0)));

        // Clicking row 0's category searches that category: 10 rows, then 12 after one more page.
        results(list.getChildAt(0).findViewById(R.id.txtCat), 10, "موبایل");
        scrollToEnd(12);
        list.setSelection(0);
        Host.idle(100);
        // The store of row 0 in the category results gives 7 rows, all on one page.
        results(list.getChildAt(0).findViewById(R.id.txtSource), 7, "فروشگاه آریا");
        // Product 25 has no price, old price or image (<price />, <image />): its status shows, and the placeholder.
        assertEquals("ناموجود", row(5, R.id.txtNewPrice));
        // The child index is taken relative to the first visible row, as in row(), because row(5)
        // may have scrolled the list.
        assertEquals(View.GONE, list.getChildAt(5 - list.getFirstVisiblePosition()).findViewById(R.id.txtOldPrice).getVisibility());
        ImageView image = list.getChildAt(5 - list.getFirstVisiblePosition()).findViewById(R.id.imgItem);
        // The shadow drawable records the resource it was created from, which proves the
        // placeholder is shown and not a downloaded picture.
        assertEquals(R.drawable.placeholder, shadowOf(image.getDrawable()).getCreatedFromResId());

        edit.setText("کتاب");
        // The keyboard's search action runs the same search as the button.
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Host.waitFor("books", () -> list.getVisibility() == View.VISIBLE && list.getCount() == 5);

        edit.clearFocus();
        edit.requestFocus();
        // The box's suggestion adapter holds earlier queries, so the earlier phone query has a
        // position in it.
        @SuppressWarnings("unchecked") int pick = ((android.widget.ArrayAdapter<String>) edit.getAdapter()).getPosition("گوشی");
        // The listener is called with null parent and view, so the pick depends on the position
        // alone.
        edit.getOnItemClickListener().onItemClick(null, null, pick, pick);
        Host.waitFor("phones", () -> list.getVisibility() == View.VISIBLE && list.getCount() == 10);
        // Picking a suggestion also writes the chosen query back into the box.
        assertEquals("گوشی", edit.getText().toString());

        edit.setText("تلویزیون");
        button.performClick();
        Host.waitFor("no hits", () -> list.getVisibility() == View.VISIBLE);
        // A search with no hits leaves the list visible but with no adapter, and shows the
        // no-result toast.
        assertNull(list.getAdapter());
        assertEquals(activity.getString(R.string.noresult), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void hashtagsAndStoresSearchThemselves() {
        open();
        // The hashtag button opens the featured-tags panel, which holds six tags in its flow
        // layout.
        page.findViewById(R.id.imgHashtag).performClick();
        View tags = page.findViewById(R.id.tagScrollView);
        Host.waitFor("tags", () -> tags.getVisibility() == View.VISIBLE);
        assertEquals("برچسب های برگزیده", ((TextView) page.findViewById(R.id.txtTag)).getText());
        assertEquals(6, ((ViewGroup) page.findViewById(R.id.flowLayoutTag)).getChildCount());
        // Host.texts finds the tag view by its shown text; the search label drops the #.
        results(Host.texts(tags, "#کتاب").get(0), 5, "کتاب");

        page.findViewById(R.id.backToMain).performClick();
        Host.waitFor("home lists", () -> page.findViewById(R.id.relNewestProduct).getVisibility() == View.VISIBLE);
        // The covered-stores link reuses the same panel and title view, this time holding five
        // stores.
        page.findViewById(R.id.coveredStores).performClick();
        Host.waitFor("stores", () -> tags.getVisibility() == View.VISIBLE);
        assertEquals("فروشگاه های تحت پوشش", ((TextView) page.findViewById(R.id.txtTag)).getText());
        assertEquals(5, ((ViewGroup) page.findViewById(R.id.flowLayoutTag)).getChildCount());
        results(Host.texts(tags, "@خانه کتاب").get(0), 5, "خانه کتاب");

        page.findViewById(R.id.backToMain).performClick();
        Host.waitFor("home lists", () -> page.findViewById(R.id.relNewestProduct).getVisibility() == View.VISIBLE);
        // Going back hides the result list as INVISIBLE, while the newest carousel still holds its
        // 10 items.
        assertEquals(View.INVISIBLE, list.getVisibility());
        assertEquals(10, home(R.id.recycler_newest_product).getAdapter().getItemCount());
    }
}
