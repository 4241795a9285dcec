/*
 * Shows a news tab in a fragment: a paged list of top news, a single most-viewed list, keyword
 * search results that grow as the user scrolls, and a panel of tags. onCreateView inflates the
 * views, keeps most of them in static fields, wires the listeners and, when online, starts
 * GetTopNews. The static methods search, searchClick, moshtarak and updateText work on those
 * static views, so they rely on onCreateView having run. Each load is an AsyncTask that fetches
 * XML through Functions.getUrlContents, parses it with XMLParserNews off the UI thread and hands
 * the list to a NewsAdapter in onPostExecute. The static sectionType picks which list the shared
 * ListView shows and which path a scroll to the bottom takes, while the canLoadMore flags allow
 * one page request per list at a time.
 */
package ir.cytalin.news;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crash.FirebaseCrash;

import ir.cytalin.R;
import ir.cytalin.ava.Ava;
import ir.cytalin.bazaar.Bazaar;
import ir.cytalin.download.Download;
import ir.cytalin.image.Image;
import ir.cytalin.staticcalass.Constant;
import ir.cytalin.utility.FlowLayout;
import ir.cytalin.utility.Functions;
import ir.cytalin.utility.Settings;
import ir.cytalin.video.Video;
import ir.cytalin.web.CustomAdapterAutoCompleteText;
import ir.cytalin.web.Search;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class News extends Fragment {

    View rootView;
    LinearLayout topNewsLayout, mostViewLayout;
    TextView topNewsLabel, mostViewLabel;
    static TextView searchHeader;
    static LinearLayout quickAccessLayout;
    ImageView topNewsIcon, mostViewIcon;
    static ImageView hashtagImage, clearImage, backButton;
    FlowLayout hottestTagsLayout, mostUsedTagsLayout;
    static ScrollView hashtagScroll;
    List<Catagorize> categories;
    /**
     * Search state shared with the static tasks: searchQuery is the raw last query, while
     * totalResult and countPages are the strings the first-page parser reports; totalResult is
     * parsed as an int to decide whether more results may be loaded.
     */
    static String searchQuery, totalResult, countPages;
    /**
     * Top-news paging: currentPage is the last page requested, starting at 1 for the page
     * GetTopNews loads, and totalPages is the page count the parser reports with that first page.
     */
    int currentPage = 1, totalPages;
    /**
     * Lists behind the top-news and most-viewed adapters; GetTopNews clears both before a load and
     * then assigns a newly parsed list to the field of the current section.
     */
    ArrayList<News2> topNews = new ArrayList<>(), mostViewNews = new ArrayList<>();
    /**
     * Held search results; LoadSearchForFirst replaces the reference, while LoadMoreSearchResult
     * refills the same list in place.
     */
    static ArrayList<News2> searchResults;
    /**
     * newsAdapter serves the top-news and most-viewed lists and adapter the search results;
     * adapter is static because the static nested LoadSearchForFirst sets it.
     */
    NewsAdapter newsAdapter;
    static NewsAdapter adapter;
    static AutoCompleteTextView searchEdit;
    public static CustomAdapterAutoCompleteText autoAdapter;
    static ProgressBar loadingBar;
    static ListView newsList;
    /**
     * Number of search results requested (nrpp); reset to 10 for each new search and raised by 10
     * before each further load, giving 10, then 20, then 30, because each load fetches the whole
     * longer list rather than the next slice.
     */
    static int pageSize = 10;

    static Functions functions = new Functions();
    /**
     * Which list is showing: "topnews", "mostView" or "search"; the scroll listener and the tasks
     * compare against these exact strings, so a new value needs matching branches there.
     */
    static String sectionType;

    static Context context;
    static RelativeLayout mainLayout, searchingLayout;

    /**
     * Gates for loading on scroll: each is cleared before a load starts and set again only when
     * the finished load shows more items remain, so repeated idle scroll events at the bottom
     * cannot start a second request for the same list.
     */
    static boolean canLoadMoreTop = true, canLoadMoreSearch = true;
    /**
     * The search pages still loading, if any; a new query cancels them, so the old query's first
     * page or longer list does not replace the new results.
     */
    static LoadSearchForFirst loadSearchForFirst;
    static LoadMoreSearchResult loadMoreSearchResult;

    private static FirebaseAnalytics mFirebaseAnalytics;
    static String logTag = "News";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.news_tab, container, false);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());

        // Kept in a static field so the static search methods and the static LoadSearchForFirst
        // can show toasts, read resources and build adapters without a fragment instance.
        context = getActivity();
        // This font is applied to the search box only.
        Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), Constant.FONTNAME);

        //*** Parse the categories file from assets######################
        try {
            // Categories are read from an XML file in assets; any failure, a missing file
            // included, is reported to Firebase Crash and leaves categories null without stopping
            // the view from being built.
            InputStream inputStream = getResources().getAssets().open(Constant.CATEGORISEFILE);
            XMLParserNews xmlParser = new XMLParserNews();
            categories = xmlParser.parseCatagorize(inputStream);
            inputStream.close();
        } catch (Exception e) {
            FirebaseCrash.log(logTag+":onCreateView");
            FirebaseCrash.logcat(Log.ERROR, logTag+":onCreateView", e + "");
            FirebaseCrash.report(e);
        }
        //*** Find Views######################
        mainLayout = (RelativeLayout) rootView.findViewById(R.id.layout);
        searchingLayout = (RelativeLayout) rootView.findViewById(R.id.searchingLayout);
        newsList = (ListView) rootView.findViewById(R.id.newsListview);
        loadingBar = (ProgressBar) rootView.findViewById(R.id.loading);
        // Tints the indeterminate drawable of the bottom loading bar; SRC_IN keeps the drawable's
        // shape and replaces its colors with the loadmore color.
        loadingBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(getActivity(), R.color.loadmore), PorterDuff.Mode.SRC_IN);
        topNewsLabel = (TextView) rootView.findViewById(R.id.lblTopNews);
        topNewsIcon = (ImageView) rootView.findViewById(R.id.imgTopNews);
        mostViewLabel = (TextView) rootView.findViewById(R.id.lblMostView);
        searchHeader = (TextView) rootView.findViewById(R.id.txtClick);
        mostViewIcon = (ImageView) rootView.findViewById(R.id.imgMostView);
        hashtagImage = (ImageView) rootView.findViewById(R.id.imgHashtag);
        clearImage = (ImageView) rootView.findViewById(R.id.imgClearRight);
        backButton = (ImageView) rootView.findViewById(R.id.backToMain);
        hottestTagsLayout = (FlowLayout) rootView.findViewById(R.id.flowLayoutHotest);
        mostUsedTagsLayout = (FlowLayout) rootView.findViewById(R.id.flowLayoutMostUsed);
        hashtagScroll = (ScrollView) rootView.findViewById(R.id.hashtagScrollView);
        ImageView searchImage = (ImageView) rootView.findViewById(R.id.btnSearch);
        quickAccessLayout = (LinearLayout) rootView.findViewById(R.id.layoutQuickAccess);
        topNewsLayout = (LinearLayout) rootView.findViewById(R.id.layoutTopNews);
        mostViewLayout = (LinearLayout) rootView.findViewById(R.id.layoutMostView);

        topNewsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickOnTopNews();
            }
        });

        mostViewLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickOnMostView();
            }
        });

        searchEdit = (AutoCompleteTextView) rootView.findViewById(R.id.search_edit);
        searchEdit.setTypeface(tf);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back leaves the search or tag view: it hides itself and the result header, then
                // reloads top news, which also restyles both section buttons; offline, only the
                // disconnect dialog follows the hiding.
                backButton.setVisibility(View.GONE);
                searchHeader.setVisibility(View.GONE);
                clickOnTopNews();
            }
        });

        // Set before the first GetTopNews so its doInBackground fetches top-news page 1 rather
        // than nothing.
        sectionType = "topnews";

        searchEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The suggestion adapter is rebuilt on each tap from Search.suggest, so
                // suggestions added by moshtarak since the last build are offered; threshold 1
                // opens the drop-down after one typed character.
                try {
                    autoAdapter = new CustomAdapterAutoCompleteText(getActivity(), Search.suggest);
                    searchEdit.setAdapter(autoAdapter);
                    searchEdit.setThreshold(1);
                } catch (Exception e) {
                    FirebaseCrash.log(logTag+":txtSearch setadapter");
                    FirebaseCrash.logcat(Log.ERROR, logTag+":txtSearch setadapter", e + "");
                    FirebaseCrash.report(e);
                }
            }
        });

        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action runs a search; returning false for other
                // actions leaves them to the default handling.
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search();
                    handled = true;
                }

                return handled;
            }
        });


        searchEdit.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The chosen suggestion is put in the box before search(), because search() reads
                // its query from the box.
                String selection = autoAdapter.getItem(position);
                searchEdit.setText(selection);
                search();
            }
        });

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear icon shows only while the box holds text; INVISIBLE rather than GONE
                // keeps its space in the layout.
                if (!s.toString().equals("")) {
                    clearImage.setVisibility(View.VISIBLE);
                } else {
                    clearImage.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        clearImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Emptying the box fires onTextChanged, which hides the clear icon again.
                searchEdit.setText("");
            }
        });

        searchImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                search();
            }
        });

        newsList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                // More rows load only when scrolling stops with the last row on screen: with 10
                // rows, getLastVisiblePosition must be 9, which is count minus the threshold of 1.
                int threshold = 1;
                int count = newsList.getCount();

                if (scrollState == SCROLL_STATE_IDLE) {
                    if (newsList.getLastVisiblePosition() == count
                            -threshold) {

                        //---------------Check Internet Connection
                        if (!Functions.isOnline(getActivity())) {
                            // Offline, only the dialog appears and both gate flags stay as they
                            // were, so the next idle scroll at the bottom tries again.
                            Functions.MakeDialogDisconnect(getActivity());
                        }
                        else {

                            // Only the top-news and search sections page; most-viewed matches
                            // neither branch. The flag is cleared before the totalPages check, so
                            // when currentPage already exceeds totalPages no task starts and the
                            // flag stays cleared until a section button is pressed.
                            if (canLoadMoreTop && sectionType.equals("topnews")) {
                                canLoadMoreTop = false;
                                if (totalPages >= currentPage) {
                                new GetMoreTopNews().execute();
                            }
                        }
                            else if (canLoadMoreSearch && sectionType.equals("search")) {
                                canLoadMoreSearch = false;

                                // The query is URL-encoded as UTF-8 for the request; the task is
                                // kept in loadMoreSearchResult so a new search can cancel it, and
                                // runs on the thread pool rather than the default serial executor.
                                try {
                                    loadMoreSearchResult = new LoadMoreSearchResult();
                                    loadMoreSearchResult.query = URLEncoder.encode(String.valueOf(searchQuery), "utf-8");
                                    loadMoreSearchResult.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                } catch (Exception e) {
                                    FirebaseCrash.log(logTag+":listResultSearch OnScroll");
                                    FirebaseCrash.logcat(Log.ERROR, logTag+":listResultSearch OnScroll", e + "");
                                    FirebaseCrash.report(e);
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
            }
        });

        hashtagImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //------------Show latest hashtags
                //---------------Check Internet Connection
                if (!Functions.isOnline(getActivity())) {
                    Functions.MakeDialogDisconnect(getActivity());
                }
                else {
                    // Tags load on each press while online; the box here and in the other tabs is
                    // emptied so no old query stays beside the tag panel.
                    new GetHashtags().execute();
                    searchEdit.setText("");
                    setAllEdittext("");
                    //--Analytics
                    Bundle params = new Bundle();
                    params.putString("service_name", "news service");
                    mFirebaseAnalytics.logEvent("clickOnMainTagNews_"+ Constant.param_source, params);
                }
            }
        });

        //------------SetAutocomplete Adapter
        try {
            // First build of the suggestion adapter, so suggestions work before the box is ever
            // tapped; a failure is reported and leaves the box without suggestions.
            autoAdapter = new CustomAdapterAutoCompleteText(getActivity(), Search.suggest);
            searchEdit.setAdapter(autoAdapter);
            searchEdit.setThreshold(1);
        } catch (Exception e) {
            FirebaseCrash.log(logTag+":txtSearch setadapter");
            FirebaseCrash.logcat(Log.ERROR, logTag+":txtSearch setadapter", e + "");
            FirebaseCrash.report(e);
        }

        //------------Check Internet Connection
        if (Functions.isOnline(getActivity())) {
            // Offline at creation, no list is loaded and no dialog is shown; the list stays empty
            // until a section button or a search is used.
            new GetTopNews().execute();

            //------Analytics
            Bundle params = new Bundle();
            params.putString("service_name", "news service");
            mFirebaseAnalytics.logEvent("clickOnTopNews_"+ Constant.param_source, params);
        }

        return rootView;
    }

    /**
     * Starts a new search for g. Offline it only shows the disconnect dialog; an empty g gives a
     * toast asking for input; otherwise it records g as a suggestion, resets search paging, stops
     * running search tasks, empties the list and starts LoadSearchForFirst. Whenever online it
     * then hides the keyboard and closes the suggestion drop-down. Every exception, including one
     * from a static view not yet set, is reported to Firebase Crash and swallowed.
     */
    public static void moshtarak(String g) {

        try {
            //--------Check Network Availability
            if (!Functions.isOnline(context)) {
                Functions.MakeDialogDisconnect(context);
            } else {
                if (!g.equals("")) {
                    loadingBar.setVisibility(View.INVISIBLE);
                    backButton.setVisibility(View.VISIBLE);
                    // g is appended to Search.suggest unless Functions.find returns true for it;
                    // if the list then holds more than Constant.count entries, the entry at index
                    // 0 is dropped, so adding to a full list of Constant.count leaves it at
                    // Constant.count. The list is then saved to preferences under "suggest".
                    if (!Functions.find(Search.suggest, g)) {
                        Search.suggest.add(g);
                        if(Search.suggest.size()>Constant.count)
                            Search.suggest.remove(0);
                        functions.savePreferencesAutoComplete("suggest", context);
                    }

                    // Paging restarts at 10 results and the gate reopens for the new query.
                    pageSize = 10;
                    canLoadMoreSearch = true;
                    // cancel(false) does not interrupt a running download; AsyncTask then calls
                    // onCancelled instead of onPostExecute, so the stale task ends without
                    // touching the list.
                    if (loadMoreSearchResult != null)
                        loadMoreSearchResult.cancel(false);
                    if (loadSearchForFirst != null)
                        loadSearchForFirst.cancel(false);

                    // The list is detached from its adapter and the old results emptied before the
                    // new task starts, so the old rows vanish while the searching layout shows.
                    if (adapter != null)
                        adapter = null;
                    newsList.setAdapter(null);

                    if(searchResults != null)
                        searchResults.clear();
                    // sectionType and searchQuery are set before the task starts, so a later
                    // scroll to the bottom pages this query.
                    sectionType = "search";
                    searchQuery = g;

                    try {
                        loadSearchForFirst = new LoadSearchForFirst();
                        loadSearchForFirst.query = URLEncoder.encode(String.valueOf(searchQuery), "utf-8");
                        loadSearchForFirst.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } catch (Exception e) {
                        FirebaseCrash.log(logTag+":moshtarak*");
                        FirebaseCrash.logcat(Log.ERROR, logTag+":moshtarak*", e + "");
                        FirebaseCrash.report(e);
                    }
                } else
                    Toast.makeText(context, context.getResources().getString(R.string.inputpharase), Toast.LENGTH_LONG).show();
                //--Hide KeyPad
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                // This runs for empty input too, so the keyboard closes even when only the toast
                // is shown.
                imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);

                // Setting the adapter again and dismissing the drop-down keeps the suggestion list
                // from staying open over the results.
                searchEdit.setAdapter(autoAdapter);
                searchEdit.dismissDropDown();
            }
        } catch (Exception e) {
            FirebaseCrash.log(logTag+":moshtarak**");
            FirebaseCrash.logcat(Log.ERROR, logTag+":moshtarak**", e + "");
            FirebaseCrash.report(e);
        }
    }

    //####################################################Search the text of the search box
    public static void search() {
        // The header is shown only for searches started by searchClick, so a typed search hides
        // it; moshtarak reads the box, then the same text is copied into the other tabs' boxes.
        searchHeader.setVisibility(View.GONE);
        moshtarak(searchEdit.getText().toString());
        setAllEdittext(searchEdit.getText().toString());
        //--Analytics
        Bundle params = new Bundle();
        params.putString("service_name", "news service");
        mFirebaseAnalytics.logEvent("clickOnNewsRslt_"+ Constant.param_source, params);
    }

    //************Search for a clicked item and show it as the title
    public static void searchClick(String item) {
        //--Set Title
        searchHeader.setText("\u0646\u062a\u0627\u06cc\u062c \u062e\u0628\u0631 \u0628\u0631\u0627\u06cc : " + "\"" + item + "\"");
        // The header shows a fixed prefix and the quoted item at the font size from Settings; the
        // item is searched, then the box here and in the other tabs is emptied, so the item
        // appears only in the header.
        searchHeader.setTextSize(Settings.fontSize);
        searchHeader.setVisibility(View.VISIBLE);
        moshtarak(item);

        searchEdit.setText("");
        setAllEdittext("");
    }

    //*************Set Text To AutoCompleteTextView of Other Tab
    public static void setAllEdittext(String g) {
        // Copies g into the search box of six other tab classes through updateText on a new
        // instance of each; the first exception is reported and skips the tabs after it.
        try {
            new Search().updateText(g);
            new Image().updateText(g);
            new Ava().updateText(g);
            new Video().updateText(g);
            new Download().updateText(g);
            new Bazaar().updateText(g);
        }catch (Exception e){
            FirebaseCrash.log(logTag+":setAllEdittext");
            FirebaseCrash.logcat(Log.ERROR, logTag+":setAllEdittext", e + "");
            FirebaseCrash.report(e);
        }
    }

    public static void updateText(String g) {
        // Sets the box from outside this tab; the clear icon follows the same rule as in the text
        // watcher.
        searchEdit.setText(g);
        if(!g.equals("")) {
            clearImage.setVisibility(View.VISIBLE);
        }
        else {
            clearImage.setVisibility(View.INVISIBLE);
        }
    }


    //********************When Click On Most View Button
    public void clickOnMostView() {
        //---------------Check Internet Connection
        if (!Functions.isOnline(getActivity())) {
            // Offline, only the disconnect dialog is shown and the current list and styling are
            // kept.
            Functions.MakeDialogDisconnect(getActivity());
        } else {
            //---Load First Page
            canLoadMoreTop = true;
            // Paging is reset as for top news, though a scroll in the most-viewed section matches
            // no load branch, so this list is loaded once.
            currentPage = 1;

            sectionType = "mostView";
            // Detaching the adapter clears the old rows at once; GetTopNews then clears the lists
            // behind them.
            newsList.setAdapter(null);

            //---Change Background of View That Clicked
            topNewsLayout.setBackgroundResource(0);
            // Most-viewed takes the selected background with white text and icon while top news
            // loses its background and goes back to textColor; clickOnTopNews applies the mirror
            // image.
            topNewsLabel.setTextColor(ContextCompat.getColor(getActivity(), R.color.textColor));
            topNewsIcon.setImageResource(R.drawable.ic_top_news);
            topNewsIcon.setColorFilter(ContextCompat.getColor(getActivity(), R.color.textColor));
            mostViewLayout.setBackgroundResource(R.drawable.back_box_news_selected_left);
            mostViewLabel.setTextColor(Color.WHITE);
            mostViewIcon.setImageResource(R.drawable.ic_mostview_news);
            mostViewIcon.setColorFilter(ContextCompat.getColor(getActivity(), R.color.white));

            // GetTopNews reads sectionType, so it must already be "mostView" for the top-visited
            // list to be fetched.
            new GetTopNews().execute();

            //-----Analytics
            Bundle params = new Bundle();
            params.putString("service_name", "news service");
            mFirebaseAnalytics.logEvent("clickOnMostView_"+ Constant.param_source, params);
        }
    }

    //*****************When Click On TopNews Button
    public void clickOnTopNews() {
        //---------------Check Internet Connection
        if (!Functions.isOnline(getActivity())) {
            Functions.MakeDialogDisconnect(getActivity());
        } else {
            //---Load First Page
            canLoadMoreTop = true;
            // GetTopNews requests page 1 again, so paging restarts from 1 and the gate reopens.
            currentPage = 1;

            sectionType = "topnews";
            newsList.setAdapter(null);

            //---Change Background of View That Clicked
            topNewsLayout.setBackgroundResource(R.drawable.back_box_news_selected);
            topNewsLabel.setTextColor(Color.WHITE);
            topNewsIcon.setImageResource(R.drawable.ic_top_news);
            topNewsIcon.setColorFilter(ContextCompat.getColor(getActivity(), R.color.white));
            mostViewLayout.setBackgroundResource(0);
            mostViewLabel.setTextColor(ContextCompat.getColor(getActivity(), R.color.textColor));
            mostViewIcon.setImageResource(R.drawable.ic_mostview_news);
            mostViewIcon.setColorFilter(ContextCompat.getColor(getActivity(), R.color.textColor));

            // Fetches top-news page 1 along with the total page count that gates further pages.
            new GetTopNews().execute();

            //-----Analytics
            Bundle params = new Bundle();
            params.putString("service_name", "news service");
            mFirebaseAnalytics.logEvent("clickOnTopNews_"+ Constant.param_source, params);

        }
    }

    //######################################### Load More Top News
    private class GetMoreTopNews extends AsyncTask<Void, Void, String> {

        /**
         * returnedPage is the page number the parser reports, staying 1 when the response is
         * empty; Temp holds only the new items, which showMoreTopNews appends.
         */
        int returnedPage = 1;
        ArrayList<News2> Temp = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            // The small bottom bar is used instead of the searching layout, so the rows already
            // loaded stay visible.
            loadingBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(Void... params) {

            try {
                // currentPage is raised before the request, so it names the page fetched: after
                // the first page it becomes 2 and the URL asks for page=2.
                currentPage++;
                String PREURL = "http://m.cytalin.ir/mobile-arbiter/MobileArbiter/khabarservlet?utm-source=cafebazaar&type=selected&page=" + (currentPage);
                String response = functions.getUrlContents(PREURL); //Download Data
                // A null or empty response leaves Temp empty and returnedPage at 1 while the task
                // still reports success, so nothing is appended, and with totalPages above 1 the
                // gate reopens for another try.
                if (response != null && !response.equals("")) {
                    XMLParserNews parser = new XMLParserNews();
                    //--Add next page news items to the existing list
                    Temp = parser.parseNewsHome(new ByteArrayInputStream(response.getBytes("UTF-8")));
                    // A page number that is not an integer throws here, and the task reports
                    // "Exception Caught".
                    returnedPage = Integer.valueOf(parser.returnCurrentPage());
                }
                return "";
            } catch (Exception e) {
                FirebaseCrash.log(logTag+":GetMoreTopNews doInBackground");
                FirebaseCrash.logcat(Log.ERROR, logTag+":GetMoreTopNews doInBackground", e + "");
                FirebaseCrash.report(e);
                // This marker string is how onPostExecute tells failure from success; any other
                // value, "" included, counts as success.
                return ("Exception Caught");
            }
        }

        @Override
        protected void onPostExecute(String result) {
            showMoreTopNews(result);
        }

        private void showMoreTopNews(String result) {
            //---Hide loading or searching layout and bar
            if (searchingLayout != null) searchingLayout.setVisibility(View.INVISIBLE);
            loadingBar.setVisibility(View.INVISIBLE);
            if (result != null && !result.equals("Exception Caught")) {
                // New items are appended to topNews on the UI thread, not replacing it, so rows
                // already shown keep their positions.
                topNews.addAll(Temp);
                // The selection read through NewsAdapter.getSelectedList is set back on
                // newsAdapter before notifyDataSetChanged redraws the rows.
                if (topNews != null && topNews.size() != 0) {
                    List<Integer> selected = NewsAdapter.getSelectedList();
                    newsAdapter.setSelectedList(selected);
                    newsAdapter.notifyDataSetChanged();
                }
                // More pages are allowed only while the returned page is below the total: with
                // totalPages 3, returning page 2 reopens the gate and page 3 leaves it closed;
                // after a failure it also stays closed.
                if (returnedPage < totalPages) {
                    canLoadMoreTop = true;
                }
            }
        }
    }

    //######################################### Get Top News or most View Data
    private class GetTopNews extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            // The searching layout is brought in front of the list while loading; the tag panel is
            // hidden and the section buttons are shown.
            searchingLayout.setVisibility(View.VISIBLE);
            searchingLayout.bringToFront();
            hashtagImage.setVisibility(View.VISIBLE);
            newsList.setVisibility(View.INVISIBLE);
            hashtagScroll.setVisibility(View.GONE);
            quickAccessLayout.setVisibility(View.VISIBLE);
            // Both lists are emptied on the UI thread before the request; doInBackground then
            // assigns a newly parsed list to the current section's field.
            topNews.clear();
            mostViewNews.clear();
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                // Top news fetches page 1 and the total page count; mostView fetches one
                // top-visited list with no paging; any other sectionType downloads nothing and
                // still returns "".
                if (sectionType != null && sectionType.equals("topnews")) {
                    String PREURL = "http://m.cytalin.ir/mobile-arbiter/MobileArbiter/khabarservlet?utm-source=cafebazaar&type=selected&page=1";
                    String response = functions.getUrlContents(PREURL); //Download Data
                    if (response != null && !response.equals("")) {
                        XMLParserNews parser = new XMLParserNews();
                        topNews = parser.parseNewsHome(new ByteArrayInputStream(response.getBytes("UTF-8"))); //Parse xml
                        // totalPages keeps its old value when the response is empty; a total that
                        // is not an integer throws and the task reports failure.
                        totalPages = Integer.valueOf(parser.returnTotalPage());
                    }
                }

                //--------------Get Most View News Items
                if (sectionType != null && sectionType.equals("mostView")) {
                    String PREURL = "http://m.cytalin.ir/mobile-arbiter/MobileArbiter/khabarservlet?utm-source=cafebazaar&type=topvisited";
                    String response = functions.getUrlContents(PREURL); //Download Data
                    if (response != null && !response.equals("")) {
                        XMLParserNews parser = new XMLParserNews();
                        mostViewNews = parser.parseMostViewNews(new ByteArrayInputStream(response.getBytes("UTF-8"))); //Parse xml
                    }
                }
                return "";
            } catch (Exception e) {
                FirebaseCrash.log(logTag+":GetTopNews doInBackground");
                FirebaseCrash.logcat(Log.ERROR, logTag+":GetTopNews doInBackground", e + "");
                FirebaseCrash.report(e);
                return ("Exception Caught");
            }
        }

        @Override
        protected void onPostExecute(String result) {
            showTopNews(result);
        }

        private void showTopNews(String result) {

            // On failure the list stays hidden from onPreExecute; the searching layout is hidden
            // in every case, leaving an empty area.
            if (result != null && !result.equals("Exception Caught")) {
                //--Show result
                newsList.setVisibility(View.VISIBLE);

                // Each new adapter starts with an empty selection; an empty list gets no adapter,
                // so the list detached by the click handlers stays detached.
                List<Integer> selected = new ArrayList<>();

                if (sectionType != null && sectionType.equals("topnews") && topNews != null && topNews.size() != 0) {
                    newsAdapter = new NewsAdapter(getActivity(), topNews);
                    newsAdapter.setSelectedList(selected);
                    newsList.setAdapter(newsAdapter);
                }

                if (sectionType != null && sectionType.equals("mostView") && mostViewNews != null && mostViewNews.size() != 0) {
                    newsAdapter = new NewsAdapter(getActivity(), mostViewNews);
                    newsAdapter.setSelectedList(selected);
                    newsList.setAdapter(newsAdapter);
                }

            }
            if(searchingLayout != null)
                searchingLayout.setVisibility(View.INVISIBLE);
        }
    }

    //##############################################First page of search results
    public static class LoadSearchForFirst extends AsyncTask<Void, Void, String> {
        /**
         * query is set by moshtarak to the URL-encoded text before execute; newsParser is kept so
         * onPostExecute can read the page and result counts from it.
         */
        String response = "", query="";
        XMLParserNews newsParser;
        ArrayList<News2> results;
        @Override
        protected void onPreExecute() {
            // Unlike GetTopNews, the section buttons are hidden, and they stay hidden while search
            // results show.
            searchingLayout.setVisibility(View.VISIBLE);
            hashtagImage.setVisibility(View.VISIBLE);
            hashtagScroll.setVisibility(View.GONE);
            newsList.setVisibility(View.INVISIBLE);
            quickAccessLayout.setVisibility(View.GONE);
        }

        @Override
        protected String doInBackground(Void... params) {
            try {
                // The request prefix is written to the shared Constant.PREURL; the first page asks
                // for nrpp=10 from co=0, matching the pageSize of 10 set by moshtarak.
                Constant.PREURL = "http://m.cytalin.ir/mobile-arbiter/MobileArbiter/khabarservlet?utm-source=cafebazaar&type=khabar&co=0&nrpp=10&query=";
                query = query.trim();
                response = functions.getUrlContents(Constant.PREURL + query + "&Version=1");
                // An empty response leaves results null, so onPostExecute keeps the list moshtarak
                // cleared.
                if (!response.equals("")) {
                    ByteArrayInputStream newsInputStream = new ByteArrayInputStream(response.getBytes("UTF-8")); //Convert String to ByteArray
                    newsParser = new XMLParserNews();
                    results = newsParser.parse(newsInputStream); //Parser Xml Result
                }
                return "";
            } catch (Exception e) {
                FirebaseCrash.log(logTag+":LoadSearchForFirst doInBackground");
                FirebaseCrash.logcat(Log.ERROR, logTag+":LoadSearchForFirst doInBackground", e + "");
                FirebaseCrash.report(e);
                return ("Exception Caught");
            }
        }

        @Override
        protected void onPostExecute(String result) {
            // The page is taken here, on the UI thread, which a task cancelled by a new search
            // never reaches.
            if (results != null) {
                searchResults = results;
                countPages = newsParser.getCountPages();
                totalResult = newsParser.getTotalResult();
            }
            showFirstResults(result);
        }

        private void showFirstResults(String result) {
            searchingLayout.setVisibility(View.INVISIBLE); //Hide Loading Layout
            if (result != null && !result.equals("Exception Caught")) {
                //--Show result
                newsList.setVisibility(View.VISIBLE);
                // A non-empty list gets a new adapter with no selection; an empty list, parsed or
                // left by moshtarak's clear, shows a fixed toast; a null list, before any search
                // has set one, shows nothing.
                if (searchResults != null && searchResults.size() != 0) {
                    // context is the activity stored in onCreateView, cast because this static
                    // class has no fragment to ask.
                    adapter = new NewsAdapter((Activity)context, searchResults);
                    //--Start with no selected items
                    List<Integer> selected = new ArrayList<>();
                    adapter.setSelectedList(selected);
                    newsList.setAdapter(adapter);
                } else if (searchResults != null && searchResults.size() == 0) {
                    Toast.makeText(context, "\u0646\u062a\u064a\u062c\u0647 \u0627\u064a \u064a\u0627\u0641\u062a \u0646\u0634\u062f", Toast.LENGTH_LONG).show();
                }
            }
        }

    }

    //**********************Load More Search Result
    public class LoadMoreSearchResult extends AsyncTask<Void, Void, String> {
        /**
         * response is reset to "" before the download, so showMoreResults can tell an empty reply;
         * Temp holds the whole longer list.
         */
        String response;
        String query = "";
        ArrayList<News2> Temp = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(Void... params) {
            try {
                // pageSize rises by 10 before the request, from 10 to 20 on the first load; the
                // request asks for nrpp=pageSize results with an empty co, and the parsed list
                // replaces everything shown.
                pageSize += 10;
                response = "";
                Constant.PREURL = "http://m.cytalin.ir/mobile-arbiter/MobileArbiter/khabarservlet?utm-source=cafebazaar&type=khabar&Version=1&co=&nrpp=" + pageSize + "&query=";
                query = query.trim();
                response = functions.getUrlContents (Constant.PREURL + query);
                if (!response.equals("")) {
                    //***Create XmlParser************
                    ByteArrayInputStream stream = new ByteArrayInputStream(response.getBytes());
                    XMLParserNews xmlParser = new XMLParserNews();
                    Temp = xmlParser.parse(stream); //Parser Xml Result
                }
                return "";
            } catch (Exception e) {
                FirebaseCrash.log(logTag+":LoadMoreSearchResult doInBackground");
                FirebaseCrash.logcat(Log.ERROR, logTag+":LoadMoreSearchResult doInBackground", e + "");
                FirebaseCrash.report(e);
                return ("Exception Caught");
            }
        }

        @Override
        protected void onPostExecute(String result) {
            showMoreResults(result);
        }

        private void showMoreResults(String result) {
            try {
                loadingBar.setVisibility(View.INVISIBLE);
                if (result != null && !result.equals("Exception Caught")) {
                    // An empty reply leaves the shown results untouched.
                    if (!response.equals("")) {
                        //--Set Last Result To Main List
                        searchResults.clear();
                        // The held results are replaced by the longer list on the UI thread. The
                        // adapter gets the list in place, so notifyDataSetChanged is enough.
                        searchResults.addAll(Temp);
                        //----Get Selected Item Index
                        List<Integer> mTemp = adapter.getSelectedList();
                        // The current selection is read and set back so the redraw keeps it.
                        adapter.setSelectedList(mTemp);
                        adapter.notifyDataSetChanged();
                    }
                }
            } catch (Exception e) {
                FirebaseCrash.log(logTag+":LoadMoreSearchResult onPostExecute");
                FirebaseCrash.logcat(Log.ERROR, logTag+":LoadMoreSearchResult onPostExecute", e + "");
                FirebaseCrash.report(e);
            }

            // The gate reopens only while fewer results are held than totalResult from the first
            // page: with "25", holding 20 reopens it and holding 25 leaves it closed. This check
            // runs after a failed load too, so the next scroll can retry.
            if (searchResults.size() < Integer.parseInt(totalResult))
                canLoadMoreSearch = true;
        }
    }

    //#################################### Get Hashtags
    private class GetHashtags extends AsyncTask<String, Void, String> {

        /**
         * tags is filled from the server's hot-tag list and defaultTags with fixed entries, both
         * on the background thread.
         */
        List<String> tags = new ArrayList<>();
        List<String> defaultTags = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            // The tag panel replaces the list; the back button is shown to return to top news and
            // the tag icon is hidden while the panel is open.
            backButton.setVisibility(View.VISIBLE);
            searchingLayout.setVisibility(View.VISIBLE);
            searchingLayout.bringToFront();
            hashtagImage.setVisibility(View.GONE);
            newsList.setVisibility(View.INVISIBLE);
            quickAccessLayout.setVisibility(View.GONE);
            searchHeader.setVisibility(View.GONE);
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                String PREURL = "http://m.cytalin.ir/mobile-arbiter/MobileArbiter/khabarservlet?utm-source=cafebazaar&type=hottag";
                String response = functions.getUrlContents(PREURL); //Download Data
                // An empty response leaves tags empty, yet the default tags are still added, so
                // the second group shows even when the download returns nothing.
                if (response != null && !response.equals("")) {
                    XMLParserNews parser = new XMLParserNews();
                    tags = parser.parseTags(new ByteArrayInputStream(response.getBytes("UTF-8"))); //Parse xml
                }
                // Ten fixed tag strings fill the second group.
                defaultTags.add("\u0633\u06cc\u0627\u0633\u06cc");
                defaultTags.add("\u0628\u06cc\u0646 \u0627\u0644\u0645\u0644\u0644");
                defaultTags.add("\u0648\u0631\u0632\u0634\u06cc");
                defaultTags.add("\u0627\u0642\u062a\u0635\u0627\u062f\u06cc");
                defaultTags.add("\u0627\u062c\u062a\u0645\u0627\u0639\u06cc");
                defaultTags.add("\u0641\u0631\u0647\u0646\u06af\u06cc \u0648 \u0647\u0646\u0631\u06cc");
                defaultTags.add("\u062f\u0627\u0646\u0634 \u0648 \u062a\u06a9\u0646\u0648\u0644\u0648\u0698\u06cc");
                defaultTags.add("\u0641\u0646\u0627\u0648\u0631\u06cc \u0627\u0637\u0644\u0627\u0639\u0627\u062a");
                defaultTags.add("\u0633\u0644\u0627\u0645\u062a \u0648 \u067e\u0632\u0634\u06a9\u06cc");
                defaultTags.add("\u0628\u0627\u0632\u06cc \u0648 \u0633\u0631\u06af\u0631\u0645\u06cc");

                return "";
            } catch (Exception e) {
                FirebaseCrash.log(logTag+":GetHashtags doInBackground");
                FirebaseCrash.logcat(Log.ERROR, logTag+":GetHashtags doInBackground", e + "");
                FirebaseCrash.report(e);
                return ("Exception Caught");
            }
        }

        @Override
        protected void onPostExecute(String result) {
            showHashtags(result);
        }

        private void showHashtags(String result) {
            // The panel is shown even after a failed load; removeAllViews runs first so repeated
            // presses do not stack duplicate tags.
            if (searchingLayout != null) searchingLayout.setVisibility(View.INVISIBLE);
            hashtagScroll.setVisibility(View.VISIBLE);

            //-----------Add All Tags Items to hottestTagsLayout
            hottestTagsLayout.removeAllViews();
            mostUsedTagsLayout.removeAllViews();
            //---HOttest Tags************
            Functions.addItemsToFlowLayout(getActivity(), hottestTagsLayout, tags, "news");
            //------Most Used Tags***********
            Functions.addItemsToFlowLayout(getActivity(), mostUsedTagsLayout, defaultTags, "news");

        }
    }

}
