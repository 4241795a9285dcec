/*
 * Runs a product-search screen: a home view with two horizontal carousels, a result list filled by
 * free-text search, discounted products, or full "newest" and "most popular" lists, and a chip
 * area for tags or covered stores. Listeners set the static mode and paging fields, then start
 * AsyncTasks that fetch XML with Functions.getUrlContents, parse it with XMLParserBazaar into
 * Bazaar2 lists, and swap view visibility in onPostExecute. Views, the result list and the paging
 * counters are static, so the static methods such as search and searchClick only work after
 * onCreateView has filled them. The list's scroll listener does the paging: it uses searchMode to
 * pick which task appends the next page to the list the current adapter already wraps.
 */
package ir.cytalin.bazaar;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crash.FirebaseCrash;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;

import ir.cytalin.R;
import ir.cytalin.ava.Ava;
import ir.cytalin.download.Download;
import ir.cytalin.image.Image;
import ir.cytalin.news.News;
import ir.cytalin.staticcalass.Constant;
import ir.cytalin.utility.FlowLayout;
import ir.cytalin.utility.Functions;
import ir.cytalin.utility.Settings;
import ir.cytalin.video.Video;
import ir.cytalin.web.CustomAdapterAutoCompleteText;
import ir.cytalin.web.Search;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class Bazaar extends Fragment {

    /**
     * URL-encoded query set by moshtarak. GetMoreResult_Takhfif gets it again for every later
     * page, so all pages of one search use the same encoded text.
     */
    static String searchQuery;
    /**
     * Current page of the search or discount list. Each new search resets it to 1.
     * GetMoreResult_Takhfif raises it before building the request and lowers it again when the
     * response is empty.
     */
    static int page = 1;
    /**
     * Page total for the search or discount list, ceil(totalHit / 10). A value of 0 means no total
     * was read yet, and the scroll listener then loads nothing more. For example, 25 hits give 3
     * pages.
     */
    static int pageCount = 0;
    /**
     * Page total for the newest and most popular lists. GetBazaarBest computes it from totalHit,
     * and the scroll listener compares it with currentPage.
     */
    static int bestPageCount = 0;
    /**
     * Price bounds read from the first search or discount response. Each one is only overwritten
     * when the response carries a non-empty value, so an older value can remain.
     */
    static int minRange = 0;
    static int maxRange = 0;
    /**
     * Selects the request URL, the parse call and the paging task. The values used here are
     * "best", "search", "takhfif", "more_newst" and "more_most_popular". GetBazaarBest and both
     * paging tasks read it inside doInBackground, so it must be set before execute is called.
     */
    static String searchMode = "";
    /**
     * The hosting activity, set in onCreateView. The static methods use it for toasts, offline
     * dialogs, preferences, and the Activity cast in GetResult_Takhfif.
     */
    static Context context;
    static Functions functions = new Functions();
    static String logTag = "Bazaar";

    InputMethodManager inputMethodManager;
    static AutoCompleteTextView searchEdit;
    static CustomAdapterAutoCompleteText suggestAdapter;
    static TextView resultText;
    public static ProgressBar loading;
    /**
     * Adapter of searchListView. The paging tasks call notifyDataSetChanged on it, so it must be
     * the adapter wrapping the very list they append to: results, newestProducts or
     * mostPopularProducts.
     */
    static CustomAdapterBazaar adapter;
    static ListView searchListView;
    static RelativeLayout searchingLayout, coveredStoresLayout, offProductLayout;
    static ImageView clearRightImage, backToMainImage;
    static ScrollView mainScrollView;
    /**
     * First-page results of a search or the discount mode. GetResult_Takhfif replaces it in the
     * background, and GetMoreResult_Takhfif appends later pages to it.
     */
    static List<Bazaar2> results;
    static String resultTotalHit;
    private View rootView;
    ImageView searchButton;
    TextView moreMostPopularText, moreNewestText, mostPopularTitleText, newestTitleText, tagTitleText;
    RecyclerView mostPopularRecycler, newestRecycler;
    RelativeLayout newestLayout, mostPopularLayout;
    /**
     * Both lists persist between runs. A mode that parses only one of them leaves the other
     * holding whatever an earlier run stored.
     */
    List<Bazaar2> newestProducts;
    List<Bazaar2> mostPopularProducts;
    /**
     * Reassigned for each carousel, so after a home load it refers to the most popular carousel's
     * adapter.
     */
    homeAdapter recyclerAdapter;

    static ScrollView tagScrollView;
    FlowLayout tagFlowLayout;
    static ImageView hashtagImage;
    private static FirebaseAnalytics mFirebaseAnalytics;
    String totalHit;
    /**
     * Page of the newest or most popular list. Each entry into those modes resets it to 1, and
     * GetMoreBazaarBest raises it before each request.
     */
    int currentPage = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Order matters here. The context and rootView must exist before initial() looks up the views,
     * and initial() must run before any listener is attached to the fields it fills. The first
     * home load starts last, only if the device is online.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The font is only applied to the search field, inside initial().
        Typeface font = Typeface.createFromAsset(getActivity().getAssets(),
                Constant.FONTNAME);
        context = getActivity();
        rootView = inflater.inflate(R.layout.bazaar, container, false);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());

        initial(font);

        // Back to the home view: hides the back icon and result heading and shows the tag icon
        // again. It then resets to "best" mode at page 1 and reloads the carousels on the thread
        // pool, so this load does not wait behind other tasks on the serial executor.
        backToMainImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backToMainImage.setVisibility(View.GONE);
                resultText.setVisibility(View.GONE);
                hashtagImage.setVisibility(View.VISIBLE);
                searchMode = "best";
                currentPage = 1;
                new GetBazaarBest().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });

        // Rebuilds the suggestion adapter from Search.suggest whenever focus changes, so entries
        // added since the last build are offered. With threshold 1, suggestions appear after one
        // typed character. Failures are reported to the crash log and not rethrown.
        searchEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                try {
                    suggestAdapter = new CustomAdapterAutoCompleteText(getActivity(), Search.suggest);
                    searchEdit.setAdapter(suggestAdapter);
                    searchEdit.setThreshold(1);
                } catch (Exception e) {
                    FirebaseCrash.log(logTag + ":setadapter et_input");
                    FirebaseCrash.logcat(Log.ERROR, logTag + ":setadapter et_input", "" + e);
                    FirebaseCrash.report(e);
                }
            }
        });

        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Only the keyboard's search action runs a search and consumes the event.
                // Returning false leaves every other action to the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {

                    search();
                    return true;

                }
                return false;
            }
        });

        // Picking a suggestion puts it in the field first, because search() reads its query from
        // the field text.
        searchEdit.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String s = suggestAdapter.getItem(position);
                searchEdit.setText(s);
                search();
            }
        });

        // The clear icon is visible while the field has text and INVISIBLE when it is empty.
        // INVISIBLE still keeps its layout space, so the field does not shift.
        searchEdit.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                                      int arg3) {
                if (!arg0.toString().equals("")) {
                    clearRightImage.setVisibility(View.VISIBLE);
                }
                else {
                    clearRightImage.setVisibility(View.INVISIBLE);
                }
            }

            public void beforeTextChanged(CharSequence arg0, int arg1,
                                          int arg2, int arg3) {

            }

            public void afterTextChanged(Editable arg0) {

            }
        });

        // Setting empty text fires onTextChanged, which hides the clear icon.
        clearRightImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchEdit.setText("");
            }
        });

        inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search();
            }
        });

        // Loads the next page only when scrolling stops (SCROLL_STATE_IDLE) with the last row
        // visible. For example, with 10 rows lastIndex is 9, and the request goes out once row 9
        // is on screen and idle. Offline, a dialog is shown instead.
        searchListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                int lastIndex = searchListView.getCount() - 1;
                if (scrollState == SCROLL_STATE_IDLE) {
                    if (lastIndex == searchListView.getLastVisiblePosition()) {
                        if(Functions.isOnline(getActivity()) == false){
                            Functions.MakeDialogDisconnect(getActivity());
                        } else {
                            // Search and discount modes share GetMoreResult_Takhfif with page and
                            // pageCount. The two full lists share GetMoreBazaarBest with
                            // currentPage and bestPageCount. In "best" mode nothing is paged.
                            if (searchMode != null && (searchMode.equals("search") || searchMode.equals("takhfif"))) {
                                // For example, with pageCount 3, pages 2 and 3 load. Once page
                                // equals 3, further scrolling starts no task.
                                if (pageCount != 0 && page < pageCount){
                                    new GetMoreResult_Takhfif(searchQuery).execute();
                                }
                            } else if(searchMode != null && (searchMode.equals("more_newst") || searchMode.equals("more_most_popular"))){
                                if(bestPageCount != 0 && currentPage < bestPageCount){
                                    new GetMoreBazaarBest().execute();
                                }
                            }
                        }
                    }
                }
            } @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) { }
        });

        // Opens the full newest list from page 1. The mode is set before execute because
        // doInBackground reads it. updateText("") clears the field and closes the suggestion
        // dropdown, and an analytics event is logged with Constant.param_source as its suffix.
        moreNewestText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(Functions.isOnline(getActivity()) == false){
                    Functions.MakeDialogDisconnect(getActivity());
                } else {
                    currentPage = 1;
                    backToMainImage.setVisibility(View.VISIBLE);
                    searchMode = "more_newst";
                    updateText("");
                    new GetBazaarBest().execute();

                    Bundle params = new Bundle();
                    params.putString("service_name", "bazaar service");
                    mFirebaseAnalytics.logEvent("clickOnNewestBazaar_" + Constant.param_source, params);
                }
            }
        });

        // The same flow as the newest link, for the list sorted by popularity.
        moreMostPopularText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(Functions.isOnline(getActivity()) == false){
                    Functions.MakeDialogDisconnect(getActivity());
                } else {
                    currentPage = 1;
                    backToMainImage.setVisibility(View.VISIBLE);
                    searchMode = "more_most_popular";
                    updateText("");
                    new GetBazaarBest().execute();

                    Bundle params = new Bundle();
                    params.putString("service_name", "bazaar service");
                    mFirebaseAnalytics.logEvent("clickOnMostPopularBazaar_" + Constant.param_source, params);
                }
            }
        });

        // Tapping the title opens the same list as the "more" link, but leaves the field text
        // alone here. When the list loads, onPostExecute clears this field and the other sections'
        // fields.
        newestTitleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(Functions.isOnline(getActivity()) == false){
                    Functions.MakeDialogDisconnect(getActivity());
                } else {
                    currentPage = 1;
                    backToMainImage.setVisibility(View.VISIBLE);
                    searchMode = "more_newst";
                    new GetBazaarBest().execute();

                    Bundle params = new Bundle();
                    params.putString("service_name", "bazaar service");
                    mFirebaseAnalytics.logEvent("clickOnNewestBazaar_" + Constant.param_source, params);
                }
            }
        });

        mostPopularTitleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(Functions.isOnline(getActivity()) == false){
                    Functions.MakeDialogDisconnect(getActivity());
                } else {
                    currentPage = 1;
                    backToMainImage.setVisibility(View.VISIBLE);
                    searchMode = "more_most_popular";
                    new GetBazaarBest().execute();

                    Bundle params = new Bundle();
                    params.putString("service_name", "bazaar service");
                    mFirebaseAnalytics.logEvent("clickOnMostPopularBazaar_" + Constant.param_source, params);
                }
            }
        });

        // Loads the tag chips, then clears this field and, through setAllEdittext, the fields of
        // the other sections.
        hashtagImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(Functions.isOnline(getActivity()) == false){
                    Functions.MakeDialogDisconnect(getActivity());
                } else {
                    new GetHashtags().execute();

                    searchEdit.setText("");
                    setAllEdittext("");

                    Bundle params = new Bundle();
                    params.putString("service_name", "bazaar service");
                    mFirebaseAnalytics.logEvent("clickOnMainTagBazaar_" + Constant.param_source, params);
                }
            }
        });

        // Same pattern as the tag icon, but GetStores fills the chip area with covered store
        // names.
        coveredStoresLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(Functions.isOnline(getActivity()) == false){
                    Functions.MakeDialogDisconnect(getActivity());
                } else {
                    new GetStores().execute();

                    searchEdit.setText("");
                    setAllEdittext("");

                    Bundle params = new Bundle();
                    params.putString("service_name", "bazaar service");
                    mFirebaseAnalytics.logEvent("clickOnCoveredStores_" + Constant.param_source, params);
                }
            }
        });

        // Discount mode resets page to 1 and pageCount to 0, so scroll paging waits for the new
        // total. The keyword is empty because the discount URL does not use one. The result
        // heading is set here, not by the task.
        offProductLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(Functions.isOnline(getActivity()) == false){
                    Functions.MakeDialogDisconnect(getActivity());
                } else {
                    backToMainImage.setVisibility(View.VISIBLE);

                    page = 1;
                    pageCount = 0;
                    searchMode = "takhfif";
                    new GetResult_Takhfif("",searchMode).execute();

                    searchEdit.setText("");
                    setAllEdittext("");
                    String text = "نتایج بازار برای : " + "\"کالاهای با تخفیف\"";
                    resultText.setText(text);
                    resultText.setTextSize(Settings.fontSize);
                    resultText.setVisibility(View.VISIBLE);

                    Bundle params = new Bundle();
                    params.putString("service_name", "bazaar service");
                    mFirebaseAnalytics.logEvent("clickOnOffProduct_" + Constant.param_source, params);
                }
            }
        });

        // Attaches the suggestion adapter once at creation, the same way the focus listener
        // rebuilds it later.
        try {
            suggestAdapter = new CustomAdapterAutoCompleteText(getActivity(), Search.suggest);
            searchEdit.setAdapter(suggestAdapter);
            searchEdit.setThreshold(1);
        } catch (Exception e) {
            FirebaseCrash.log(logTag + ":setadapter et_input");
            FirebaseCrash.logcat(Log.ERROR, logTag + ":setadapter et_input", "" + e);
            FirebaseCrash.report(e);
        }

        // The home view starts in "best" mode. When offline, no task starts, and the carousels
        // stay empty until back is tapped.
        searchMode = "best";
        if(Functions.isOnline(getActivity())) {
            new GetBazaarBest().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        return rootView;
    }

    /**
     * Looks up every view in rootView. The static view fields are replaced each time the view is
     * created, so they always point at the latest layout.
     */
    private void initial(Typeface font) {
        searchListView = (ListView) rootView.findViewById(R.id.listviewSearchBazaar);
        newestRecycler =(RecyclerView) rootView.findViewById(R.id.recycler_newest_product);
        mostPopularRecycler =(RecyclerView) rootView.findViewById(R.id.recycler_mostpopular_product);
        moreNewestText = (TextView) rootView.findViewById(R.id.txtMoreNewest);
        moreMostPopularText = (TextView) rootView.findViewById(R.id.txtMoreMostPopular);
        newestTitleText =(TextView) rootView.findViewById(R.id.txtNewestProduct);
        mostPopularTitleText =(TextView) rootView.findViewById(R.id.txtMostPopularProduct);
        tagTitleText =(TextView) rootView.findViewById(R.id.txtTag);
        resultText = (TextView) rootView.findViewById(R.id.txtClick);
        searchButton = (ImageView) rootView.findViewById(R.id.btnSearch);
        searchEdit = (AutoCompleteTextView) rootView.findViewById(R.id.search_edit);
        searchEdit.setTypeface(font);
        clearRightImage = (ImageView) rootView.findViewById(R.id.imgClearRight);
        backToMainImage = (ImageView) rootView.findViewById(R.id.backToMain);
        hashtagImage = (ImageView) rootView.findViewById(R.id.imgHashtag);
        tagScrollView = (ScrollView) rootView.findViewById(R.id.tagScrollView);
        mainScrollView = (ScrollView) rootView.findViewById(R.id.mainScrollView);
        tagFlowLayout = (FlowLayout) rootView.findViewById(R.id.flowLayoutTag);
        searchingLayout = (RelativeLayout) rootView.findViewById(R.id.searchingLayout);
        coveredStoresLayout = (RelativeLayout) rootView.findViewById(R.id.coveredStores);
        offProductLayout = (RelativeLayout) rootView.findViewById(R.id.relOffProduct);
        newestLayout = (RelativeLayout) rootView.findViewById(R.id.relNewestProduct);
        mostPopularLayout = (RelativeLayout) rootView.findViewById(R.id.relMostPopularProduct);
        loading = (ProgressBar) rootView.findViewById(R.id.loading);
        // SRC_IN paints the spinner in the chosen color while keeping the drawable's own alpha
        // shape.
        loading.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(getActivity(), R.color.loadmore), PorterDuff.Mode.SRC_IN);
    }

    /**
     * Shared path for every free-text search. The footer spinner is hidden first. Offline, a
     * dialog is shown and nothing else happens. An empty query only shows a toast and leaves the
     * mode and paging unchanged. Otherwise it switches to "search" mode, resets paging, records
     * the query in history, encodes it and starts GetResult_Takhfif. The keyboard is hidden in
     * both online cases. Any exception is reported to the crash log and not rethrown.
     */
    public static void moshtarak(String query){
        loading.setVisibility(View.INVISIBLE);
        try{
            if(Functions.isOnline(context) == false){
                Functions.MakeDialogDisconnect(context);
            } else {
                if(!query.equals("")){
                    backToMainImage.setVisibility(View.VISIBLE);
                    mainScrollView.setVisibility(View.GONE);
                    page = 1;
                    pageCount = 0;
                    searchMode = "search";
                    // History keeps no duplicates and is capped at Constant.count by dropping the
                    // oldest entry at index 0. For example, with a cap of 3 and history a, b, c,
                    // adding d leaves b, c, d. The list is then saved under the key "suggest".
                    if(Functions.find(Search.suggest, query) == false){
                        Search.suggest.add(query);
                        if(Search.suggest.size() > Constant.count) {
                            Search.suggest.remove(0);
                        }
                        functions.savePreferencesAutoComplete("suggest", context);
                    }
                    try {
                        // Trims surrounding whitespace, then URL-encodes with UTF-8: spaces become
                        // "+" and non-ASCII characters become %XX bytes, so the value can be
                        // appended to a query string. UTF-8 support is guaranteed on Java, so the
                        // catch is not expected to run.
                        searchQuery = URLEncoder.encode(query.trim(), "UTF-8");
                    } catch (UnsupportedEncodingException e){
                        FirebaseCrash.log(logTag + ":search*");
                        FirebaseCrash.logcat(Log.ERROR, logTag + ":search*", "" + e);
                        FirebaseCrash.report(e);
                    }

                    new GetResult_Takhfif(searchQuery, searchMode).execute();

                    // Reattaches the suggestion adapter and closes the dropdown, so suggestions do
                    // not stay open over the results.
                    searchEdit.setAdapter(suggestAdapter);
                    searchEdit.dismissDropDown();
                } else{
                    Toast.makeText(context, context.getResources().getString(R.string.inputpharase), Toast.LENGTH_LONG).show();
                }
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
            }
        } catch (Exception e){
            FirebaseCrash.log(logTag + ":moshtarak");
            FirebaseCrash.logcat(Log.ERROR, logTag + ":moshtarak", "" + e);
            FirebaseCrash.report(e);
        }
    }

    /**
     * Hides the result heading and runs moshtarak with the field text. The same text is then
     * copied into the other sections' search fields, and an analytics event is logged.
     */
    public static void search(){
        resultText.setVisibility(View.GONE);
        moshtarak(searchEdit.getText().toString());
        setAllEdittext(searchEdit.getText().toString());

        Bundle params = new Bundle();
        params.putString("service_name", "bazaar service");
        mFirebaseAnalytics.logEvent("clickOnBazaarRslt_" + Constant.param_source, params);
    }

    /**
     * Searches for a given phrase, such as a store name tapped in a carousel. The heading shows
     * the phrase in quotes, and the other sections' fields are cleared instead of filled.
     */
    public static void searchClick(String searchQuery){
        String text =  "نتایج بازار برای : " + "\"" + searchQuery + "\"";
        resultText.setText(text);
        resultText.setTextSize(Settings.fontSize);
        resultText.setVisibility(View.VISIBLE);
        moshtarak(searchQuery);
        setAllEdittext("");
    }

    /**
     * Pushes the text to each other section through a new instance's updateText. All six calls
     * share one try, so an exception in one skips the ones after it and is reported.
     */
    public static void setAllEdittext(String text) {
        try {
            Search s = new Search();
            s.updateText(text);
            Image i = new Image();
            i.updateText(text);
            Ava a = new Ava();
            a.updateText(text);
            News n = new News();
            n.updateText(text);
            Video v = new Video();
            v.updateText(text);
            Download d = new Download();
            d.updateText(text);
        } catch (Exception e){
            FirebaseCrash.log(logTag + ":search");
            FirebaseCrash.logcat(Log.ERROR, logTag + ":search", "" + e);
            FirebaseCrash.report(e);
        }
    }

    /**
     * Sets the text and closes the suggestion dropdown. The clear icon's visibility is set here as
     * well, matching what the text watcher does.
     */
    public static void updateText(String text){
        searchEdit.setText(text);
        searchEdit.dismissDropDown();
        if(!text.equals("")) clearRightImage.setVisibility(View.VISIBLE);
        else clearRightImage.setVisibility(View.INVISIBLE);
    }

    /**
     * Loads the first page of a search or of the discount list. The class is static, so it touches
     * only static fields. onPreExecute hides the other panes, shows the searching layout and
     * clears the old results. doInBackground fetches, parses and computes pageCount. It returns
     * the sentinel "Exception Caught" on failure, and onPostExecute checks for it.
     */
    public static class GetResult_Takhfif extends AsyncTask<Void, String, String> {
        /**
         * Keyword and mode are captured at construction, so a later change to searchMode does not
         * alter this request's URL.
         */
        String keyword = "" , mode = "";
        public GetResult_Takhfif(String keyword, String mode) {
            this.keyword = keyword;
            this.mode = mode;
        }
        @Override
        protected void onPreExecute() {
            tagScrollView.setVisibility(View.GONE);
            mainScrollView.setVisibility(View.GONE);
            searchingLayout.setVisibility(View.VISIBLE);
            searchListView.setVisibility(View.INVISIBLE);
            hashtagImage.setVisibility(View.VISIBLE);
            // Clearing the old list also empties whatever the current adapter shows, because the
            // adapter wraps this same list.
            if(results != null) results.clear();
        }
        @Override
        protected String doInBackground(Void... voids) {
            String stringXmlBazaar = "";
            try {
                String urlContentBazaar = "";
                if(mode.equals("search")) urlContentBazaar = "http://m.shop-search.example/mobile-arbiter/MobileArbiter/bazarservlet?utm-source=cafebazaar&type=bazar&Version=1&query=" + keyword;
                else if(mode.equals("takhfif")) urlContentBazaar = "http://m.shop-search.example/mobile-arbiter/MobileArbiter/bazarservlet?utm-source=cafebazaar&type=home&nrpp=10&Version=1";
                // Removes empty self-closing oldPrice elements from the XML text before parsing,
                // so the parser never sees an empty oldPrice element.
                stringXmlBazaar = functions.getUrlContents(urlContentBazaar).replaceAll("<oldPrice />","");
                if (stringXmlBazaar != null && !stringXmlBazaar.equals("")) {
                    ByteArrayInputStream XmlBazaar = new ByteArrayInputStream(stringXmlBazaar.getBytes("UTF-8"));
                    XMLParserBazaar p = new XMLParserBazaar();
                    results = p.parseBazaar(XmlBazaar);
                    resultTotalHit = p.returnTotalHit();
                    String minRangeTemp = p.returnMinRange();
                    String maxRangeTemp = p.returnMaxRange();
                    if(maxRangeTemp != null && !maxRangeTemp.equalsIgnoreCase("")) maxRange = Integer.valueOf(maxRangeTemp);
                    if(minRangeTemp != null && !minRangeTemp.equalsIgnoreCase("")) minRange = Integer.valueOf(minRangeTemp);
                    // Dividing by 10.0 keeps the fraction for ceil. With 23 hits, 23 / 10 would be
                    // 2, but 23 / 10.0 is 2.3, which rounds up to 3 pages. The 10 matches nrpp=10
                    // in the URL.
                    if(resultTotalHit != null && !resultTotalHit.equalsIgnoreCase("")) pageCount = (int) Math.ceil(Integer.valueOf(resultTotalHit)/10.0);
                }
            } catch (Exception e) {
                FirebaseCrash.log(logTag + ":GetBazaarResultSearch doInBackground");
                FirebaseCrash.logcat(Log.ERROR, logTag + ":GetBazaarResultSearch doInBackground", "" + e);
                FirebaseCrash.report(e);
                return "Exception Caught";
            }
            return "";
        }
        /**
         * On success, the list becomes visible and a new adapter with an empty selection list
         * wraps results. Empty or null results show a no-result toast and detach the adapter. On
         * the exception sentinel, only the searching layout is hidden, so the list stays
         * invisible.
         */
        protected void onPostExecute(String result) {
            searchingLayout.setVisibility(View.INVISIBLE);
            if (result != null && !result.equals("Exception Caught")) {
                searchListView.setVisibility(View.VISIBLE);
                if (results != null && results.size() > 0) {
                    // The cast is valid because context is the activity set in onCreateView.
                    adapter = new CustomAdapterBazaar((Activity) context, results);
                    List<Integer> select = new ArrayList<>();
                    adapter.setSelectedList(select);
                    searchListView.setAdapter(adapter);
                } else {
                    Toast.makeText(context, context.getResources().getString(R.string.noresult), Toast.LENGTH_LONG).show();
                    searchListView.setAdapter(null);
                }
            }
        }
    }

    /**
     * Loads the home carousels, or page 1 of a full list, depending on searchMode. The mode is
     * read again in each step, not captured. The searching layout is shown only when online, while
     * the list, main scroll view, tags and both carousel sections are always hidden first.
     */
    private class GetBazaarBest extends AsyncTask<Void, String, String> {

        @Override
        protected void onPreExecute() {
            if(Functions.isOnline(getActivity())){
                searchingLayout.setVisibility(View.VISIBLE);
            }
            searchListView.setVisibility(View.INVISIBLE);
            mainScrollView.setVisibility(View.GONE);
            tagScrollView.setVisibility(View.GONE);
            newestLayout.setVisibility(View.GONE);
            mostPopularLayout.setVisibility(View.GONE);
            resultText.setTextSize(Settings.fontSize);
        }
        @Override
        protected String doInBackground(Void... voids) {
            String stringXmlBazaar = "";
            try {
                String urlContentBazaar = "";
                // "best" uses a home endpoint that carries both carousels. The two full-list modes
                // use the paged endpoint sorted by newest or by score, with co set to currentPage.
                if(searchMode.equals("best")) urlContentBazaar = "http://bazaar.shop-search.example/bazaar-backend/home?utm-source=cafebazaar";
                else if(searchMode.equals("more_newst")) urlContentBazaar = "http://m.shop-search.example/mobile-arbiter/MobileArbiter/bazarservlet?utm-source=cafebazaar&type=bazar&Version=1&query=%D9%84%DB%8C%D8%B3%D8%AA-%DA%A9%D8%A7%D9%85%D9%84&nrpp=10&sortby=newest&co=" + currentPage;
                else if(searchMode.equals("more_most_popular")) urlContentBazaar = "http://m.shop-search.example/mobile-arbiter/MobileArbiter/bazarservlet?utm-source=cafebazaar&type=bazar&Version=1&query=%D9%84%DB%8C%D8%B3%D8%AA-%DA%A9%D8%A7%D9%85%D9%84&nrpp=10&sortby=score&co=" + currentPage;
                // Strips empty price and oldPrice elements before parsing, as the discount request
                // does for oldPrice.
                stringXmlBazaar = functions.getUrlContents(urlContentBazaar).replaceAll("<oldPrice />","").replaceAll("<price />","");
                if (stringXmlBazaar != null && !stringXmlBazaar.equals("")) {
                    // Each parse consumes its stream, so two separate streams are made from the
                    // same bytes. In "best" mode, each carousel parser reads the whole document.
                    ByteArrayInputStream XmlBazaarNewst = new ByteArrayInputStream(stringXmlBazaar.getBytes("UTF-8"));
                    ByteArrayInputStream XmlBazaarMostPopular = new ByteArrayInputStream(stringXmlBazaar.getBytes("UTF-8"));
                    XMLParserBazaar p = new XMLParserBazaar();

                    if(searchMode.equals("best")) {
                        newestProducts = p.parseNewstProduct(XmlBazaarNewst);
                        mostPopularProducts = p.parseMostPopularProduct(XmlBazaarMostPopular);
                    } else if(searchMode.equals("more_newst")){
                        newestProducts = p.parseBazaar(XmlBazaarNewst);
                    } else if(searchMode.equals("more_most_popular")){
                        mostPopularProducts = p.parseBazaar(XmlBazaarMostPopular);
                    }

                    // Uses the total from this parser after the last parse. For example, 41 hits
                    // give bestPageCount = ceil(4.1) = 5.
                    totalHit = p.returnTotalHit();
                    if(totalHit != null && !totalHit.equalsIgnoreCase("")) bestPageCount = (int) Math.ceil(Integer.valueOf(totalHit)/10.0);
                }
            } catch (Exception e) {
                FirebaseCrash.log(logTag + ":GetBazaarBest doInBackground");
                FirebaseCrash.logcat(Log.ERROR, logTag + ":GetBazaarBest doInBackground", "" + e);
                FirebaseCrash.report(e);
                return "Exception Caught";
            }
            return "";
        }
        /**
         * The main scroll view is shown first. In "best" mode, each non-empty list fills its
         * carousel. In a full-list mode, the matching list replaces the main view in
         * searchListView with a heading, and all search fields are cleared. Checking the mode
         * keeps a stale list from the other mode off the screen.
         */
        protected void onPostExecute(String result) {
            searchingLayout.setVisibility(View.INVISIBLE);
            mainScrollView.setVisibility(View.VISIBLE);
            if (result != null && !result.equals("Exception Caught")) {
                if(newestProducts != null && newestProducts.size() != 0) {
                    if(searchMode.equals("best")) {
                        newestLayout.setVisibility(View.VISIBLE);
                        recyclerAdapter = new homeAdapter(getActivity(), newestProducts);
                        // Setting reverseLayout to true lays items out from the end, so item 0
                        // sits at the right edge of the horizontal row.
                        LinearLayoutManager horizontalLayoutManagaer = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, true);
                        newestRecycler.setLayoutManager(horizontalLayoutManagaer);
                        newestRecycler.setAdapter(recyclerAdapter);
                    } else if(searchMode.equals("more_newst")){
                        resultText.setVisibility(View.VISIBLE);
                        resultText.setText("نتایج بازار برای : \"جدیدترین ها\"");
                        searchEdit.setText("");
                        setAllEdittext("");

                        // Hides the main scroll view shown above, because the full list takes its
                        // place.
                        mainScrollView.setVisibility(View.GONE);
                        searchListView.setVisibility(View.VISIBLE);
                        // The adapter wraps newestProducts itself, which GetMoreBazaarBest later
                        // appends to before notifying.
                        adapter = new CustomAdapterBazaar(getActivity(), newestProducts);
                        List<Integer> select = new ArrayList<>();
                        adapter.setSelectedList(select);
                        searchListView.setAdapter(adapter);
                    }
                }
                if(mostPopularProducts != null && mostPopularProducts.size() != 0) {
                    if(searchMode.equals("best")) {
                        mostPopularLayout.setVisibility(View.VISIBLE);
                        recyclerAdapter = new homeAdapter(getActivity(), mostPopularProducts);
                        LinearLayoutManager horizontalLayoutManagaer = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, true);
                        mostPopularRecycler.setLayoutManager(horizontalLayoutManagaer);
                        mostPopularRecycler.setAdapter(recyclerAdapter);
                    } else if(searchMode.equals("more_most_popular")){
                        resultText.setVisibility(View.VISIBLE);
                        resultText.setText("نتایج بازار برای : \"محبوب ترین ها\"");
                        searchEdit.setText("");
                        setAllEdittext("");

                        mainScrollView.setVisibility(View.GONE);
                        searchListView.setVisibility(View.VISIBLE);
                        adapter = new CustomAdapterBazaar(getActivity(), mostPopularProducts);
                        List<Integer> select = new ArrayList<>();
                        adapter.setSelectedList(select);
                        searchListView.setAdapter(adapter);
                    }
                }
            }
        }
    }

    /**
     * Fetches the next page of the newest or most popular list and appends it on the UI thread.
     * newList starts empty, so a response with nothing to parse adds no rows.
     */
    private class GetMoreBazaarBest extends AsyncTask<String, String, String> {
        List<Bazaar2> newList = new ArrayList<>();
        @Override
        protected void onPreExecute() {
            loading.setVisibility(View.VISIBLE);
        }
        @Override
        protected String doInBackground(String... param) {
            String stringXmlBazaar = "";
            try {
                // Raised before the URL is built. For example, with currentPage 1 and
                // bestPageCount 5, this request asks for co=2.
                currentPage++;
                String urlContentBazaar = "";
                if(searchMode.equals("more_newst")) urlContentBazaar = "http://m.shop-search.example/mobile-arbiter/MobileArbiter/bazarservlet?utm-source=cafebazaar&type=bazar&Version=1&query=%D9%84%DB%8C%D8%B3%D8%AA-%DA%A9%D8%A7%D9%85%D9%84&nrpp=10&sortby=newest&co=" + currentPage;
                else if(searchMode.equals("more_most_popular")) urlContentBazaar = "http://m.shop-search.example/mobile-arbiter/MobileArbiter/bazarservlet?utm-source=cafebazaar&type=bazar&Version=1&query=%D9%84%DB%8C%D8%B3%D8%AA-%DA%A9%D8%A7%D9%85%D9%84&nrpp=10&sortby=score&co=" + currentPage;
                stringXmlBazaar = functions.getUrlContents(urlContentBazaar).replaceAll("<oldPrice />","").replaceAll("<price />","");
                if (stringXmlBazaar != null && !stringXmlBazaar.equals("")) {
                    ByteArrayInputStream XmlBazaar = new ByteArrayInputStream(stringXmlBazaar.getBytes("UTF-8"));
                    XMLParserBazaar p = new XMLParserBazaar();
                    newList = p.parseBazaar(XmlBazaar);
                } else {
                    // getUrlContents returns "" when the request fails, so the next scroll asks
                    // for this page again.
                    currentPage--;
                }
            } catch (Exception e) {
                FirebaseCrash.log(logTag + ":GetMoreBazaarBest doInBackground");
                FirebaseCrash.logcat(Log.ERROR, logTag + ":GetMoreBazaarBest doInBackground", "" + e);
                FirebaseCrash.report(e);
                return "Exception Caught";
            }
            return "";
        }
        protected void onPostExecute(String result) {
            loading.setVisibility(View.INVISIBLE);
            if (result != null && !result.equals("Exception Caught")) {
                // Appends to the list handed to the adapter in GetBazaarBest, so only the list
                // for the current mode grows, here on the UI thread right before the notify.
                if(searchMode.equals("more_newst"))newestProducts.addAll(newList);
                else if(searchMode.equals("more_most_popular")) mostPopularProducts.addAll(newList);
                // Reads the adapter's selection list and sets it back before notifying, so the
                // selection survives the refresh.
                List<Integer> select = adapter.getSelectedList();
                adapter.setSelectedList(select);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Fetches the next page of a search or the discount list and appends it to results.
     */
    private class GetMoreResult_Takhfif extends AsyncTask<Void, String, String> {

        String keyword = "";
        List<Bazaar2> newList = new ArrayList<>();

        public GetMoreResult_Takhfif(String keyword) {
            this.keyword = keyword;
        }

        @Override
        protected void onPreExecute() {
            loading.setVisibility(View.VISIBLE);
        }
        @Override
        protected String doInBackground(Void... voids) {
            String stringXmlMore = "";
            try {
                // Raised before the request. For example, page 1 becomes 2, and the request
                // carries co=2.
                page++;
                String urlContentMore = "";
                // keyword is already URL-encoded by moshtarak
                if(searchMode.equals("search")) urlContentMore = "http://m.shop-search.example/mobile-arbiter/MobileArbiter/bazarservlet?utm-source=cafebazaar&type=bazar&Version=1&query=" + keyword + "&co=" + page + "&nrpp=10";
                else if(searchMode.equals("takhfif")) urlContentMore = "http://m.shop-search.example/mobile-arbiter/MobileArbiter/bazarservlet?utm-source=cafebazaar&type=home&nrpp=10&Version=1&co=" + page;
                stringXmlMore = functions.getUrlContents(urlContentMore).replaceAll("<oldPrice />","");
                if (stringXmlMore != null && !stringXmlMore.equals("")) {
                    ByteArrayInputStream XmlResultSearch = new ByteArrayInputStream(stringXmlMore.getBytes("UTF-8"));
                    XMLParserBazaar p = new XMLParserBazaar();
                    newList = p.parseBazaar(XmlResultSearch);
                } else {
                    // As in GetMoreBazaarBest: a failed request leaves the page to be asked again.
                    page--;
                }
            } catch (Exception e) {
                FirebaseCrash.log(logTag + ":GetMoreBazaarSearch doInBackground");
                FirebaseCrash.logcat(Log.ERROR, logTag + ":GetMoreBazaarSearch doInBackground", "" + e);
                FirebaseCrash.report(e);
                return "Exception Caught";
            }
            return "";
        }
        protected void onPostExecute(String result) {
            loading.setVisibility(View.INVISIBLE);
            if (result != null && !result.equals("Exception Caught")) {
                // results must already hold the first page, set by GetResult_Takhfif. The new
                // items are appended to it on the UI thread, then the adapter is refreshed.
                results.addAll(newList);
                List<Integer> select = adapter.getSelectedList();
                adapter.setSelectedList(select);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Fetches the home document and parses its tag strings, which appear as chips in the shared
     * flow layout under the kind "bazaar". bringToFront draws the searching layout above its
     * siblings while the request runs.
     */
    private class GetHashtags extends AsyncTask<String, String, String> {
        List<String> hashtags = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            backToMainImage.setVisibility(View.VISIBLE);
            searchingLayout.setVisibility(View.VISIBLE);
            searchingLayout.bringToFront();
            hashtagImage.setVisibility(View.GONE);
            searchListView.setVisibility(View.INVISIBLE);
            mainScrollView.setVisibility(View.GONE);
            resultText.setVisibility(View.GONE);
            tagTitleText.setText("برچسب های برگزیده");
        }

        @Override
        protected String doInBackground(String... param) {
            String stringXMLTag = "";
            try {
                stringXMLTag = functions.getUrlContents("http://bazaar.shop-search.example/bazaar-backend/home?utm-source=cafebazaar");
                if (stringXMLTag != null && !stringXMLTag.equals("")) {
                    XMLParserBazaar p = new XMLParserBazaar();
                    hashtags = p.parseTags(stringXMLTag);
                }
            } catch (Exception e) {
                FirebaseCrash.log(logTag + ":GetHashtags doInBackground");
                FirebaseCrash.logcat(Log.ERROR, logTag + ":GetHashtags doInBackground", "" + e);
                FirebaseCrash.report(e);
                return "Exception Caught";
            }
            return "";
        }

        @Override
        protected void onPostExecute(String s) {
            if(searchingLayout != null) searchingLayout.setVisibility(View.INVISIBLE);
            if(hashtags != null && hashtags.size()!=0) {
                tagScrollView.setVisibility(View.VISIBLE);
                // Old chips are removed first, so repeated taps do not stack them.
                tagFlowLayout.removeAllViews();
                functions.addItemsToFlowLayout(getActivity(), tagFlowLayout, hashtags, "bazaar");
            }
        }
    }

    /**
     * Same flow as GetHashtags, but it parses covered store names and adds the chips under the
     * kind "stores". Both tasks share the tag scroll view, title and flow layout, so the one that
     * finishes last decides what is shown.
     */
    private class GetStores extends AsyncTask<String, String, String> {
        List<String> stores = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            backToMainImage.setVisibility(View.VISIBLE);
            searchingLayout.setVisibility(View.VISIBLE);
            searchingLayout.bringToFront();
            hashtagImage.setVisibility(View.GONE);
            searchListView.setVisibility(View.INVISIBLE);
            mainScrollView.setVisibility(View.GONE);
            resultText.setVisibility(View.GONE);
            tagTitleText.setText("فروشگاه های تحت پوشش");
        }

        @Override
        protected String doInBackground(String... param) {
            String stringXMLStores = "";
            try {
                stringXMLStores = functions.getUrlContents("http://bazaar.shop-search.example/bazaar-backend/home?utm-source=cafebazaar");
                if (stringXMLStores != null && !stringXMLStores.equals("")) {
                    XMLParserBazaar p = new XMLParserBazaar();
                    stores = p.parseCoveredStrores(stringXMLStores);
                }
            } catch (Exception e) {
                FirebaseCrash.log(logTag + ":GetHashtags doInBackground");
                FirebaseCrash.logcat(Log.ERROR, logTag + ":GetHashtags doInBackground", "" + e);
                FirebaseCrash.report(e);
                return "Exception Caught";
            }
            return "";
        }

        @Override
        protected void onPostExecute(String s) {
            if(searchingLayout != null) searchingLayout.setVisibility(View.INVISIBLE);
            if(stores != null && stores.size()!=0) {
                tagScrollView.setVisibility(View.VISIBLE);
                tagFlowLayout.removeAllViews();
                functions.addItemsToFlowLayout(getActivity(), tagFlowLayout, stores, "stores");
            }
        }
    }

    /**
     * Carousel adapter that binds product name, store, struck-through old price, price and image
     * from the list it was given. It keeps the list reference, not a copy.
     */
    public class homeAdapter extends RecyclerView.Adapter<homeAdapter.MyViewHolder> {

        private Context context;
        private List<Bazaar2> homelList;

        public homeAdapter(Context context, List<Bazaar2> homelList) {
            this.homelList = homelList;
            this.context = context;
        }

        @Override
        public int getItemCount() {
            return homelList.size();
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, final int position) {
            holder.txtProductName.setText(homelList.get(position).getName());
            // Prefixes the store name with "@".
            holder.txtStore.setText("@" + homelList.get(position).getSourceName());
            holder.txtOldPrice.setText(homelList.get(position).getOldPrice());
            // OR-ing the strike-through flag into the current flags keeps the other paint flags
            // that are already set.
            holder.txtOldPrice.setPaintFlags(holder.txtOldPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            holder.txtPrice.setText(homelList.get(position).getPrice());
            holder.txtProductName.setTextSize(Settings.fontSize);
            holder.txtStore.setTextSize(Settings.fontSize-2);
            holder.txtOldPrice.setTextSize(Settings.fontSize-2);
            holder.txtPrice.setTextSize(Settings.fontSize-2);
            String image = homelList.get(position).getImage();
            // fit() sizes the image to the target view. The placeholder shows until the image
            // loads, or stays if it fails or the image is empty (null, since Picasso refuses "").
            Picasso.with(context)
                    .load(image != null && image.trim().isEmpty() ? null : image)
                    .fit()
                    .placeholder(R.drawable.placeholder)
                    .into(holder.imgProduct);

            // Opens the item's URL through Functions.recyclerItemClick when online, and otherwise
            // shows the offline dialog. Any exception is reported to the crash log, not thrown.
            holder.item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try{
                        if(Functions.isOnline(context) == false){
                            Functions.MakeDialogDisconnect(context);
                        } else {
                            String url = homelList.get(position).getUrl();
                            functions.recyclerItemClick(context, url);

                            Bundle params = new Bundle();
                            params.putString("service_name", "bazaar service");
                            mFirebaseAnalytics.logEvent("clickOnItemNewestPopular_" + Constant.param_source, params);
                        }
                    } catch (Exception e){
                        FirebaseCrash.log(logTag + ":item click");
                        FirebaseCrash.logcat(Log.ERROR, logTag + ":item click", "" + e);
                        FirebaseCrash.report(e);
                    }
                }
            });

            // Tapping the store name clears the field and searches for that store through
            // searchClick, which also sets the result heading.
            holder.txtStore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(Functions.isOnline(context) == false){
                        Functions.MakeDialogDisconnect(context);
                    } else {
                        searchEdit.setText("");
                        searchClick(homelList.get(position).getSourceName());
                    }
                }
            });

        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView attaches item views itself. The parent is
            // still passed so the layout params are resolved.
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.home_bazaar_items, parent, false);

            return new MyViewHolder(itemView);
        }

        /**
         * Looks up each child view once per created item view, so binding does not repeat
         * findViewById.
         */
        public class MyViewHolder extends RecyclerView.ViewHolder {
            public TextView txtProductName, txtStore, txtOldPrice, txtPrice;
            public RoundedImageView imgProduct;
            public RelativeLayout item;

            public MyViewHolder(View view) {
                super(view);
                txtProductName = (TextView) view.findViewById(R.id.txtProductName);
                txtStore = (TextView) view.findViewById(R.id.txtStore);
                txtOldPrice = (TextView) view.findViewById(R.id.txtOldPrice);
                txtPrice = (TextView) view.findViewById(R.id.txtPrice);
                imgProduct = (RoundedImageView) view.findViewById(R.id.imgProduct);
                item = (RelativeLayout) view.findViewById(R.id.item);
            }
        }
    }
}
