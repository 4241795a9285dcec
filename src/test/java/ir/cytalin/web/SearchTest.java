/*
 * Drives the search tab end to end under Robolectric: each test launches the activity through
 * Host, takes page 7, and checks what taps produce on the home page, in the result list, in
 * dialogs, toasts, preferences and started intents. Static state in Search, ListViewAdapter and
 * the location shadows outlives a single launch, so it is reset before every test. Helpers find
 * views by text or id, separate header views from result rows in the list adapter, and wait for
 * visibility changes before asserting. One test edits the static MESSAGE map in WebRoutes and
 * restores it in a finally block so later tests see the usual values.
 */
package ir.cytalin.web;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import ir.cytalin.Host;
import ir.cytalin.R;
import ir.cytalin.tabs.Activity;
import ir.cytalin.utility.About;
import ir.cytalin.utility.AboutUs;
import ir.cytalin.utility.Feedback;
import ir.cytalin.utility.Settings;
import portal.WebRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    /** The device's location services: the last known location and what the geocoder makes of it. */
    @Implements(LocationManager.class)
    public static class DeviceLocation extends ShadowLocationManager {
        /**
         * Static so a test can set it before the shadow instance exists; freshProcess sets it back
         * to null, meaning no known location.
         */
        static Location last;

        @Implementation
        protected Location getLastKnownLocation(String provider) {
            // The provider is ignored, so network and GPS lookups both see the same value.
            return last;
        }
    }

    /**
     * Shadow whose lookup ignores the coordinates and the limit and returns whatever list the test
     * stored, so an Address without a locality or an empty list can be fed in.
     */
    @Implements(Geocoder.class)
    public static class DeviceGeocoder {
        static List<Address> addresses = new ArrayList<>();

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            return addresses;
        }
    }

    private Activity activity;
    private View page;
    private ListView list;
    private SharedPreferences prefs;

    /**
     * Resets the statics to the saved city with no province, an empty history and no selected
     * rows, because an earlier test in the same JVM may have changed them; prefs is the default
     * preference file, where the app's saved city and history are checked.
     */
    @Before
    public void freshProcess() {
        Search.shahr = "تهران";
        Search.ostan = null;
        Search.suggest = new ArrayList<>();
        ListViewAdapter.selectedList = new ArrayList<>();
        DeviceLocation.last = null;
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /**
     * Every call launches a fresh activity, so a test may call it again to see what a second or
     * third launch shows; it returns only once the home scroll view is visible.
     */
    private void open() {
        activity = Host.launch(-1).get();
        page = Host.page(activity, 7);
        list = page.findViewById(R.id.listview);
        Host.waitFor("home page", () -> page.findViewById(R.id.mScrollView).getVisibility() == View.VISIBLE);
    }

    /**
     * Casts to TextView, so the id must name a TextView that exists in root.
     */
    private String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Reread after every tap, since a tap can close the latest dialog or open a new one on top.
     */
    private View dialog() {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /** Taps the control that shows the text (the text itself or the row around it). */
    private void tap(View root, String label) {
        View v = null;
        for (TextView t : Host.texts(root, label)) {
            // Keeps the first TextView whose whole text equals the label; later matches are
            // ignored.
            v = v == null && t.getText().toString().equals(label) ? t : v;
        }
        // Climbs to the nearest ancestor with a click listener, so a label inside a clickable row
        // still triggers that row.
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
        Host.idle(200);
    }

    private void pick(int position) {
        ListView places = dialog().findViewById(R.id.listPlaces);
        // No child view is passed; the position doubles as the item id.
        places.performItemClick(null, position, position);
        Host.idle(200);
    }

    private void searchFromHome(String query) {
        ((EditText) page.findViewById(R.id.search_edit)).setText(query);
        page.findViewById(R.id.btnSearch).performClick();
        waitResults();
    }

    private void waitResults() {
        // Results count as ready only when the list is shown and the main loading view has gone;
        // the idle afterwards lets the adapter finish binding.
        Host.waitFor("results", () -> list.getVisibility() == View.VISIBLE
                && page.findViewById(R.id.mainload).getVisibility() != View.VISIBLE);
        Host.idle(300);
    }

    private int rows() {
        ListAdapter a = list.getAdapter();
        // Counts only the wrapped adapter, so header views such as weather, prayers, prices or
        // news are not rows: ten results under one header give 10.
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter().getCount() : a.getCount();
    }

    private List<View> headers() {
        List<View> out = new ArrayList<>();
        if (list.getAdapter() instanceof HeaderViewListAdapter) {
            HeaderViewListAdapter a = (HeaderViewListAdapter) list.getAdapter();
            for (int i = 0; i < a.getHeadersCount(); i++) {
                // For positions below the header count the adapter returns the header views
                // themselves, in list order.
                out.add(a.getView(i, null, list));
            }
        }
        // Empty when the list has no header adapter.
        return out;
    }

    private View header(int id) {
        for (View h : headers()) {
            if (h.findViewById(id) != null) {
                return h;
            }
        }
        // Null means no header holds that id, which tests use to show a header was removed.
        return null;
    }

    private void scrollToEnd(int times) throws Exception {
        // Jumps to the last item before firing the listener, so the list really is at its end.
        list.setSelection(list.getCount() - 1);
        Host.idle(300);
        // The scroll listener sits in a private field of AbsListView; calling it directly stands
        // in for a finger lifting at the end of the list.
        Field f = AbsListView.class.getDeclaredField("mOnScrollListener");
        f.setAccessible(true);
        for (int i = 0; i < times; i++) {
            ((AbsListView.OnScrollListener) f.get(list)).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        }
        // Waits for the footer loading view to go away before the caller counts rows.
        Host.waitFor("next page", () -> page.findViewById(R.id.loading).getVisibility() != View.VISIBLE);
        Host.idle(300);
    }

    @Test
    public void homePageForTheSavedCityAndServerMessages() throws Exception {
        open();
        assertEquals("تهران", text(page, R.id.txtCity));
        assertEquals("12°", text(page, R.id.txtTempCurrent));
        assertEquals("باد ملایم", text(page, R.id.txtWindSpeedName));
        assertEquals("فردا", text(page, R.id.txtName1));
        assertEquals("14°", text(page, R.id.txtMax1));
        assertEquals("1°", text(page, R.id.txtMin3));
        // Joins the name and time of the first and third prayer entries with spaces.
        assertEquals("اذان صبح 05:32 اذان مغرب 17:16", text(page, R.id.Time1) + " " + text(page, R.id.txtTime1)
                + " " + text(page, R.id.Time3) + " " + text(page, R.id.txtTime3));
        // The first date line carries a year in the 1400s and the third a Latin month with a 20xx
        // year, so two calendars are shown.
        assertTrue(text(page, R.id.txtDate1).matches("\\d+ \\S+ 14\\d\\d"));
        assertTrue(text(page, R.id.txtDate3).matches("\\d+ [A-Za-z]+ 20\\d\\d"));
        assertEquals("تهران", prefs.getString("shahr", null));

        // The update dialog must show the asset file exactly, read as UTF-8.
        InputStream in = activity.getAssets().open("texts/updates.txt");
        assertEquals(new String(in.readAllBytes(), "UTF-8"), text(dialog(), R.id.txtUpdate));
        // Closing the update dialog leads to the city picker, because no device location is known
        // in this test.
        tap(dialog(), "بستن");
        assertNotNull(dialog().findViewById(R.id.selectCity));
        tap(dialog(), "تنظیمات موقعیت");
        assertEquals(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        // The second launch shows a different dialog with a header and an accept bar.
        open();
        assertEquals("جشنواره جستجو", text(dialog(), R.id.lblHeader));
        assertEquals(View.VISIBLE, dialog().findViewById(R.id.layoutAccept).getVisibility());
        int shown = ShadowDialog.getShownDialogs().size();
        open();
        // A third launch adds no dialog at all.
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
        // Reads the private home field of the Search fragment to check the parsed server messages:
        // the second has a title and empty content.
        Home home = ReflectionHelpers.getField(activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof Search).findFirst().get(), "home");
        assertEquals("نسخه تازه", home.getServerMestList().get(1).getTitle());
        assertEquals("", home.getServerMestList().get(1).getContent());
        // MESSAGE is static and read by every launch, so the finally block puts back version 1 and
        // active 1.
        try {
            WebRoutes.MESSAGE.put("version", "2.1");
            open();
            // With version 2.1 the home page loads as usual.
            assertEquals("12°", text(page, R.id.txtTempCurrent));
            WebRoutes.MESSAGE.put("version", "2");
            open();
            // With version 2 the launch shows the update layout.
            assertNotNull(dialog().findViewById(R.id.layoutUpdate));
            WebRoutes.MESSAGE.put("active", "0");
            open();
            // With active set to 0 neither the update layout nor the header dialog appears, only a
            // dialog with a close bar.
            assertNull(dialog().findViewById(R.id.layoutUpdate));
            assertNull(dialog().findViewById(R.id.lblHeader));
            assertNotNull(dialog().findViewById(R.id.layoutClose));
        } finally {
            WebRoutes.MESSAGE.put("version", "1");
            WebRoutes.MESSAGE.put("active", "1");
        }
    }

    @Test
    @Config(shadows = {DeviceLocation.class, DeviceGeocoder.class})
    public void cityFromTheDeviceLocation() {
        // Both location permissions are granted, so the app reaches the shadowed manager and
        // geocoder.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        DeviceLocation.last = new Location(LocationManager.NETWORK_PROVIDER);
        Address address = new Address(Locale.getDefault());
        address.setLocality("اصفهان");
        DeviceGeocoder.addresses = Collections.singletonList(address);
        open();
        // The city comes from the address locality, and the weather shown is that city's, not the
        // saved city's.
        assertEquals("اصفهان", text(page, R.id.txtCity));
        assertEquals("10°", text(page, R.id.txtTempCurrent));
        assertEquals("call", prefs.getString("permission", null));
        tap(dialog(), "بستن");
        // With a location found, closing the dialog opens no city picker.
        assertNull(dialog().findViewById(R.id.selectCity));
    }

    @Test
    @Config(shadows = {DeviceLocation.class, DeviceGeocoder.class})
    public void aPlaceTheGeocoderCannotNameKeepsTheCity() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        DeviceLocation.last = new Location(LocationManager.NETWORK_PROVIDER);
        // An Address without a locality must leave the saved city in place.
        DeviceGeocoder.addresses = Collections.singletonList(new Address(Locale.getDefault()));
        open();
        assertEquals("تهران", text(page, R.id.txtCity));
        DeviceGeocoder.addresses = new ArrayList<>();
        // A later GPS fix that the geocoder cannot resolve at all also keeps the saved city.
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE))
                .simulateLocation(new Location(LocationManager.GPS_PROVIDER));
        Host.idle(300);
        assertEquals("تهران", text(page, R.id.txtCity));
    }

    @Test
    public void locationNotFoundThenCityPickerReloadsHome() {
        open();
        tap(dialog(), "بستن");
        tap(dialog(), "انتخاب شهر");
        View city = dialog();
        tap(city, "تایید");
        // Confirming with nothing chosen only shows a toast and keeps the picker open.
        assertEquals("استان و شهر خود را انتخاب کنید!", ShadowToast.getTextOfLatestToast());
        city.findViewById(R.id.layoutState).performClick();
        // The province list opens as a new dialog, so the wait is for the latest dialog to change.
        Host.waitFor("provinces", () -> ShadowDialog.getLatestDialog().getWindow().getDecorView() != city);
        assertEquals(4, ((ListView) dialog().findViewById(R.id.listPlaces)).getCount());
        pick(1);
        // Choosing a province also fills in its first city.
        Host.waitFor("first city", () -> text(city, R.id.txtShahr).equals("اصفهان"));
        assertEquals("اصفهان", text(city, R.id.txtOstan));
        city.findViewById(R.id.layoutCity).performClick();
        pick(1);
        assertEquals("کاشان", text(city, R.id.txtShahr));
        tap(city, "تایید");
        Host.waitFor("home of the picked city", () -> text(page, R.id.txtCity).equals("کاشان"));
        assertEquals("13°", text(page, R.id.txtTempCurrent));
        // The saved province id is 4 for list position 1, so the stored value is the province's id
        // rather than its position.
        assertEquals("4", prefs.getString("ostanid", null));
        assertEquals("کاشان", prefs.getString("shahr", null));

        page.findViewById(R.id.setCity).performClick();
        // Reopening the picker from the home page shows the saved province and city.
        assertEquals("اصفهان", text(dialog(), R.id.txtOstan));
        assertEquals("کاشان", text(dialog(), R.id.txtShahr));
    }

    @Test
    public void weatherStripAndPrayerBoxSearch() {
        open();
        // Tapping the forecast strip runs a weather search for the current city and puts the
        // weather header above the results.
        page.findViewById(R.id.horizontalScrollView).performClick();
        waitResults();
        assertEquals("آب و هوای تهران", text(page, R.id.search_edit_Result));
        View weather = header(R.id.txtTempCurrent_h);
        assertEquals("12°", text(weather, R.id.txtTempCurrent_h));
        assertEquals("فردا", text(weather, R.id.txtName1_h));
        assertEquals("16°", text(weather, R.id.txtMax5_h));

        page.findViewById(R.id.backToMain).performClick();
        page.findViewById(R.id.prayLayout).performClick();
        waitResults();
        View pray = header(R.id.txtOghatTime1);
        // The prayer search replaces the weather header rather than adding to it.
        assertNull(header(R.id.txtTempCurrent_h));
        assertEquals("تهران", text(pray, R.id.txtLocation));
        assertEquals("اذان صبح 05:32", text(pray, R.id.txtOghatName1) + " " + text(pray, R.id.txtOghatTime1));
        assertEquals("23:15", text(pray, R.id.txtOghatTime6));
        assertFalse(text(pray, R.id.txtTimeCurrent).isEmpty());
    }

    @Test
    public void searchFromEitherBoxTheKeyboardOrAHistorySuggestion() throws Exception {
        open();
        ((EditText) page.findViewById(R.id.search_edit)).setText("بورس");
        // A first search is started without waiting and then replaced at once; ten rows show the
        // later query's results are the ones kept.
        page.findViewById(R.id.btnSearch).performClick();
        searchFromHome("اندروید");
        assertEquals(10, rows());
        assertEquals(View.VISIBLE, page.findViewById(R.id.searchBoxResult).getVisibility());

        AutoCompleteTextView box = page.findViewById(R.id.search_edit_Result);
        box.setText("بورس");
        // The IME search action on the result box runs a search just as its button does.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitResults();
        assertEquals(2, rows());
        // Its first result has an empty snippet: the row shows none, not the title before it.
        ListAdapter results = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        assertEquals(ListViewAdapter.PRE, text(results.getView(0, null, list), R.id.txtContent));

        box.performClick();
        box.setText("ا");
        Host.idle(300);
        box.showDropDown();
        Host.idle(300);
        // The suggestion popup is a private ListPopupWindow; its list is reached by reflection so
        // the first entry, the earlier query from history, can be clicked.
        Field popup = AutoCompleteTextView.class.getDeclaredField("mPopup");
        popup.setAccessible(true);
        ListView dropDown = ((ListPopupWindow) popup.get(box)).getListView();
        dropDown.performItemClick(dropDown.getChildAt(0), 0, 0);
        waitResults();
        assertEquals("اندروید", box.getText().toString());
        assertEquals(10, rows());

        box.setText("");
        page.findViewById(R.id.btnSearchResult).performClick();
        // An empty box gives a toast and starts no search.
        assertEquals(activity.getString(R.string.inputpharase), ShadowToast.getTextOfLatestToast());
        box.setText("زززقق");
        page.findViewById(R.id.btnSearchResult).performClick();
        waitResults();
        // A query with no results gives a toast and an empty list.
        assertEquals(activity.getString(R.string.noresult), ShadowToast.getTextOfLatestToast());
        assertEquals(0, rows());
    }

    @Test
    public void pricesMoreAndCloseAndDictionaryMeaning() {
        open();
        searchFromHome("قیمت سکه");
        LinearLayout items = header(R.id.items).findViewById(R.id.items);
        // The price header starts with three items; the more control grows it to five and the
        // close control shrinks it back, resetting its label.
        assertEquals(3, items.getChildCount());
        assertEquals("سکه تمام بهار آزادی", text(items.getChildAt(0), R.id.txtNamePrice_e));
        assertEquals("سکه امامی", text(items.getChildAt(1), R.id.txtNamePrice_o));
        View more = header(R.id.items).findViewById(R.id.itemMore);
        tap(more, "بیشتر");
        assertEquals(5, items.getChildCount());
        tap(more, "بستن");
        assertEquals(3, items.getChildCount());
        assertEquals("بیشتر", text(more, R.id.lblMore));

        searchFromHome("کتاب");
        View translate = header(R.id.mean);
        // A dictionary query replaces the price header with a word and its meaning.
        assertNull(header(R.id.items));
        assertEquals("کتاب", text(translate, R.id.word));
        assertEquals("book; a written work", text(translate, R.id.mean));
    }

    @Test
    public void newsMoreAndLessAndDidYouMean() throws Exception {
        open();
        searchFromHome("تهران");
        assertEquals(1, headers().size());
        View lead = headers().get(0);
        assertEquals("رشد شاخص بورس تهران در پایان هفته", text(lead, R.id.txtTitle));
        // Expanding the news header adds two more header views, the last with a collapse control
        // that goes back to one.
        lead.findViewById(R.id.moreLinear).performClick();
        assertEquals(3, headers().size());
        View last = headers().get(2);
        assertEquals(View.VISIBLE, last.findViewById(R.id.lessLinear).getVisibility());
        last.findViewById(R.id.lessLinear).performClick();
        assertEquals(1, headers().size());

        searchFromHome("اندرید");
        View suggest = header(R.id.txtCorrected);
        // A misspelled query shows a correction header naming both the corrected and the typed
        // word, with results for the correction.
        assertTrue(text(suggest, R.id.txtCorrected).contains("اندروید"));
        assertTrue(text(suggest, R.id.txtInput).contains("اندرید"));
        assertEquals(10, rows());
        // Tapping the typed word searches it exactly as written: no rows and no correction header.
        suggest.findViewById(R.id.txtInput).performClick();
        waitResults();
        assertEquals(0, rows());
        assertNull(header(R.id.txtCorrected));

        searchFromHome("اندرید");
        // Tapping the corrected word searches it, writes it into the box and drops the correction
        // header.
        header(R.id.txtCorrected).findViewById(R.id.txtCorrected).performClick();
        waitResults();
        assertEquals("اندروید", text(page, R.id.search_edit_Result));
        assertEquals(10, rows());
        assertNull(header(R.id.txtCorrected));
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPageInSimpleAndAdvancedMode() throws Exception {
        open();
        searchFromHome("اندروید");
        // The query has 23 results: ten, then twenty, then the last three.
        scrollToEnd(2);
        assertEquals(20, rows());
        scrollToEnd(1);
        assertEquals(23, rows());

        page.findViewById(R.id.advanceSearch).performClick();
        tap(dialog(), "جستجو");
        waitResults();
        assertEquals(10, rows());
        // An advanced search keeps its summary bar shown and pages the same way.
        assertEquals(View.VISIBLE, page.findViewById(R.id.layoutSettingAS).getVisibility());
        scrollToEnd(2);
        assertEquals(20, rows());
        scrollToEnd(1);
        assertEquals(23, rows());

        AutoCompleteTextView box = page.findViewById(R.id.search_edit_Result);
        box.setText("بورس");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitResults();
        assertEquals(2, rows());
        scrollToEnd(1);
        // A query whose two results fit on one page loads nothing more at the end.
        assertEquals(2, rows());

        // A page of the previous query still loading when a new search starts adds nothing to it.
        searchFromHome("اندروید");
        // AsyncTask work is captured instead of run, so the order of the stale page load and the
        // new search can be chosen.
        List<Runnable> held = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        try {
            Host.scrollStopsAtEnd(list);
            box.setText("بورس");
            box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            // Runs the new search (the second task held) first, then the page load held from the
            // older query.
            Host.runHeld(held.get(1));
            waitResults();
            Host.runHeld(held.get(0));
            assertEquals(2, rows());
            Host.scrollStopsAtEnd(list);
            // Another scroll to the end queues exactly one more task.
            assertEquals(3, held.size());
        } finally {
            // The executor override belongs to the shadow, not to this test, so it is undone even
            // when an assertion fails.
            ShadowPausedAsyncTask.overrideExecutor(null);
        }
    }

    @Test
    public void tappingAResultOpensItsLinkAndHalfPriceIsExplainedOnce() throws Exception {
        ComponentName browser = Host.installBrowser();
        open();
        searchFromHome("اندروید");
        // The first search stores the halfprice flag and explains it in a dialog, and the first
        // row shows the half-price mark.
        assertTrue(prefs.getBoolean("halfprice", false));
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.layoutClose));
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.imgHalfPrice).getVisibility());
        int shown = ShadowDialog.getShownDialogs().size();
        searchFromHome("اندروید");
        // A second search shows no new dialog, since the flag is already stored.
        assertEquals(shown, ShadowDialog.getShownDialogs().size());

        list.performItemClick(list.getChildAt(1), 1, 1);
        Host.idle(300);
        // Tapping row 1 records it as selected before opening the link.
        assertEquals(Collections.singletonList(1), ListViewAdapter.getSelectedList());
        Intent opened = Host.pick();
        assertEquals(browser, opened.getComponent());
        // The browser receives a redirect address carrying query, city, position, title and target
        // link, each URL-encoded as UTF-8.
        assertEquals("http://cytalin.ir/murl?q=" + URLEncoder.encode("اندروید", "utf-8") + "&city="
                + URLEncoder.encode("تهران", "utf-8") + "&pos=1&title=" + URLEncoder.encode("دانلود کتاب آموزش اندروید", "utf-8")
                + "&link=" + URLEncoder.encode("http://ebook.example.com/android-book.pdf", "utf-8"), opened.getDataString());
    }

    @Test
    public void advancedSearchDialogSummaryBarAndBackToSimple() {
        open();
        searchFromHome("اندروید");
        page.findViewById(R.id.advanceSearch).performClick();
        View as = dialog();
        // The advanced dialog opens with the current query in its exact-words field.
        assertEquals("اندروید", text(as, R.id.inputWordExact));
        tap(as, "همه زمان ها");
        // Position 2 in the time list and position 0 in the file-type list, plus a site, narrow
        // the results to one row.
        pick(2);
        tap(as, "همه فایل ها");
        pick(0);
        ((EditText) as.findViewById(R.id.inputSite)).setText("docs.example.com");
        tap(as, "جستجو");
        waitResults();
        assertEquals(1, rows());
        // The summary bar under the box shows each chosen filter.
        assertEquals("یک ماه قبل", text(page, R.id.txtTimeSettingAs));
        assertEquals("PDF", text(page, R.id.txtTypeSettingAs));
        assertEquals("docs.example.com", text(page, R.id.txtSiteSettingAs));

        page.findViewById(R.id.layoutSettingAS).performClick();
        // Tapping the summary bar reopens the dialog with the chosen time still set.
        assertEquals("یک ماه قبل", text(dialog(), R.id.txtFileTime));
        tap(dialog(), "بستن");
        // Closing the summary returns to a simple search, hiding the bar and giving the full ten
        // rows again.
        page.findViewById(R.id.imgCloseSettingAs).performClick();
        waitResults();
        assertEquals(View.GONE, page.findViewById(R.id.layoutSettingAS).getVisibility());
        assertEquals(10, rows());
    }

    @Test
    public void backHomeClearButtonsSharedHistoryAndOtherTabsBoxes() {
        Set<String> old = new HashSet<>();
        // 105 stored queries test the cap on history: only 100 are loaded.
        for (int i = 0; i < 105; i++) {
            old.add("query " + i);
        }
        prefs.edit().putStringSet("suggest", old).commit();
        open();
        assertEquals(100, Search.suggest.size());

        searchFromHome("اندروید");
        // A search adds its query to both the stored set and the static list.
        assertTrue(prefs.getStringSet("suggest", null).contains("اندروید"));
        assertTrue(Search.suggest.contains("اندروید"));
        // The query is also copied into the search boxes of pages 6 and 4.
        assertEquals("اندروید", text(Host.page(activity, 6), R.id.search_edit));
        assertEquals("اندروید", text(Host.page(activity, 4), R.id.search_edit));

        page.findViewById(R.id.backToMain).performClick();
        assertEquals(View.VISIBLE, page.findViewById(R.id.mScrollView).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.searchBoxResult).getVisibility());
        assertEquals(View.GONE, list.getVisibility());
        // Back on the home page the clear button stays visible because the box still holds the
        // query.
        assertEquals(View.VISIBLE, page.findViewById(R.id.imgClearRight).getVisibility());
        page.findViewById(R.id.imgClearRight).performClick();
        assertEquals("", text(page, R.id.search_edit));
        assertEquals("", text(page, R.id.search_edit_Result));
        // Clearing empties both search boxes and hides the button as INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, page.findViewById(R.id.imgClearRight).getVisibility());
    }

    @Test
    public void arcMenuOpensSettingsAboutUsFeedbackAndAbout() {
        open();
        ViewGroup menu = page.findViewById(R.id.arcMenu);
        Class<?>[] screens = {Settings.class, AboutUs.class, Feedback.class, About.class};
        for (int i = 0; i < screens.length; i++) {
            // The menu is reopened through its first child on every pass before child i + 1 is
            // tapped, in the order Settings, AboutUs, Feedback, About.
            menu.getChildAt(0).performClick();
            menu.getChildAt(i + 1).performClick();
            assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
