/*
 * Drives a download-search screen: when its view is created it fills two horizontal rows of new
 * games and new apps from the home endpoint, and it lets the user search, swapping the home scroll
 * view for a paged result list. Every way of starting a search (keyboard action, search button,
 * picked suggestion, the two category tiles) goes through search or searchClick into moshtarak,
 * which records the query, builds the URL and calls GetDownloadResult. Scrolling to the end of the
 * list calls GetMoreDownloadResult for the next page. Views, the context, the request queue, the
 * encoded query and the paging counters live in static fields, so onCreateView must run before any
 * static method here is called. Search requests carry the tag "search", so starting a new query
 * cancels whatever the previous one still has in flight.
 */
package ir.cytalin.download;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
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

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crash.FirebaseCrash;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;

import ir.cytalin.R;
import ir.cytalin.news.News;
import ir.cytalin.staticcalass.Constant;
import ir.cytalin.utility.Functions;
import ir.cytalin.utility.Settings;
import ir.cytalin.video.Video;
import ir.cytalin.web.CustomAdapterAutoCompleteText;
import ir.cytalin.web.Search;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class Download extends Fragment {
    /**
     * These views are static so the static search methods can reach them; they are assigned in
     * onCreateView and replaced each time the view is inflated.
     */
    public static RelativeLayout RelAndroidApps, RelAndroidGames, RelNewAndroidApps, RelNewAndroidGames;
    static ImageView clearButton, backButton;
    static TextView resultTitleText;
    static ScrollView mainScrollView;
    public static View rootView;
    public static CustomAdapterAutoCompleteText autoAdapter;
    static CustomAdapterDownload resultAdapter;
    /**
     * The first page of a search replaces this list; later pages are appended to the same list
     * object that was passed to the result adapter.
     */
    static List<Download2> searchResults = new ArrayList<Download2>();
    public static RelativeLayout layout, homeLoding, searchingLayout;
    public static ProgressBar loading;
    /**
     * totalHit is the raw count string from the parser; encodedQuery is the query after one
     * URL-encoding, kept so later pages can rebuild the same query.
     */
    static String totalHit, encodedQuery;
    /**
     * Number of result pages, ceil(totalHit / 10); 0 means unknown, which turns off loading more.
     */
    static int pageCount = 0;
    /**
     * 1-based number of the last page requested for the current query.
     */
    static int currentPage = 1;
    static Functions functions = new Functions();
    static String logTag = "Download";
    static Context context;
    static RequestQueue requestQueue;
    static AutoCompleteTextView searchEdit;
    static ListView resultList;

    ImageView searchButton;
    InputMethodManager inputMethodManager;
    RecyclerView newGamesRecycler, newAppsRecycler;

    /**
     * Both lists are only appended to; the back button refetches a row only while its list is
     * still empty.
     */
    List<Download2> newGamesList = new ArrayList<Download2>();
    List<Download2> newAppsList = new ArrayList<Download2>();
    NewGamesAppsAndroidAdapter newGamesAppsAdapter;
    /**
     * Static so the static search() can log events; it is set in onCreateView.
     */
    private static FirebaseAnalytics mFirebaseAnalytics;

    public Download() {
    }

    /**
     * True only when an active network exists and is connected or connecting; with no active
     * network the result is false.
     */
    public boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    /**
     * Binds a caption and a remote image for each item in the new-games or new-apps row, and opens
     * the item's link when it is tapped while online.
     */
    public class NewGamesAppsAndroidAdapter extends RecyclerView.Adapter<NewGamesAppsAndroidAdapter.MyViewHolder> {

        private List<Download2> items;
        private Context context;

        public class MyViewHolder extends RecyclerView.ViewHolder {

            public TextView txtCaption;
            public RoundedImageView imgNewGameApp;
            public RelativeLayout itemNewGameApp;


            public MyViewHolder(View view) {
                super(view);
                txtCaption = (TextView) view.findViewById(R.id.txtCaption);
                imgNewGameApp = (RoundedImageView) view.findViewById(R.id.imgNewGameApp);
                itemNewGameApp = (RelativeLayout) view.findViewById(R.id.itemNewGameApp);

            }


        }


        public NewGamesAppsAndroidAdapter(Context context, List<Download2> items) {
            this.items = items;
            this.context = context;
        }

        @Override
        public NewGamesAppsAndroidAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because the RecyclerView attaches the item view itself.
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.new_games_apps_android, parent, false);

            return new NewGamesAppsAndroidAdapter.MyViewHolder(itemView);
        }


        @Override
        public void onBindViewHolder(NewGamesAppsAndroidAdapter.MyViewHolder holder, final int position) {

            holder.txtCaption.setText(items.get(position).getTitle());
            String image = items.get(position).getImage();
            // fit() scales the image to the view's bounds, and the placeholder shows until the
            // download finishes.
            Picasso.with(context).load(image).fit().placeholder(R.drawable.placeholder).into(holder.imgNewGameApp);

            // A new listener is set on every bind, so a recycled holder drops the listener of its
            // old position and opens the link of the position it now shows.
            holder.itemNewGameApp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Offline taps show the disconnect dialog and log nothing.
                        if (!functions.isOnline(context)) {
                            functions.MakeDialogDisconnect(context);
                        } else {

                            String link = items.get(position).getLink();
                            functions.recyclerItemClick(context, link);

                            Bundle params = new Bundle();
                            params.putString("service_name", "download service");
                            // The event name joins a fixed prefix with Constant.param_source.
                            mFirebaseAnalytics.logEvent("clickOnItemNewGameApp" + "_" + Constant.param_source, params);
                        }

                    } catch (Exception e) {
                        // Any failure in the click is reported to FirebaseCrash instead of ending
                        // the app.
                        FirebaseCrash.log(logTag + ":itemNewGameApp click");
                        FirebaseCrash.logcat(Log.ERROR, logTag + ":itemNewGameApp click", e + "");
                        FirebaseCrash.report(e);
                    }
                }
            });


        }

        @Override
        public int getItemCount() {
            return items.size();
        }

    }

    //home android games
    private void GetDownloadNewGames(String url) {
        // The spinner shows and the row stays hidden until a response or an error arrives.
        homeLoding.setVisibility(View.VISIBLE);
        RelNewAndroidGames.setVisibility(View.INVISIBLE);

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {
                            // A null or empty body skips parsing; the row is still shown below
                            // with whatever the list already holds.
                            if (response != null && !response.equals("")) {
                                XMLParserDownload xmlParser = new XMLParserDownload();
                                List<Download2> resultList = xmlParser.parseDownloadNewGames(response, getActivity());
                                // Results are appended, not replaced.
                                newGamesList.addAll(resultList);
                                totalHit = xmlParser.returnTotalHit();
                                if (totalHit != null && !totalHit.equalsIgnoreCase("")) {
                                    // Example: totalHit "25" gives 25 / 10.0 = 2.5, rounded up to
                                    // 3 pages. A count that is not a number throws and is reported
                                    // by the catch below.
                                    pageCount = (int) Math.ceil((Integer.valueOf(totalHit)) / 10.0);
                                }
                            }
                        } catch (Exception e) {
                            FirebaseCrash.log(logTag + ":GetDownloadHome");
                            FirebaseCrash.logcat(Log.ERROR, logTag + ":GetDownloadHome", e + "");
                            FirebaseCrash.report(e);
                        }
                        // This runs after the try, so the spinner goes away and the row appears
                        // even when parsing failed.
                        homeLoding.setVisibility(View.GONE);
                        RelNewAndroidGames.setVisibility(View.VISIBLE);

                        // A fresh adapter is built on each response, and the shared
                        // newGamesAppsAdapter field ends up holding whichever row responded last.
                        newGamesAppsAdapter = new NewGamesAppsAndroidAdapter(getActivity(), newGamesList);
                        // reverseLayout is true, so the first item sits at the right-hand end of
                        // the horizontal row.
                        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, true);
                        newGamesRecycler.setLayoutManager(layoutManager);
                        newGamesRecycler.setAdapter(newGamesAppsAdapter);

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure the row stays hidden; the back button fetches it again while the list
                // is empty.
                homeLoding.setVisibility(View.GONE);
                RelNewAndroidGames.setVisibility(View.INVISIBLE);
            }
        }
        );
        requestQueue.add(stringRequest);
    }

    //home android apps
    private void GetDownloadNewApps(String url) {

        // Unlike the games row, no spinner is shown here; only the row is hidden until the
        // response comes.
        RelNewAndroidApps.setVisibility(View.INVISIBLE);

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {
                            if (response != null && !response.equals("")) {
                                XMLParserDownload xmlParser = new XMLParserDownload();
                                // The same response format is read with the apps parser, so this
                                // row gets a different part of the feed from the games row.
                                List<Download2> resultList = xmlParser.parseDownloadNewApps(response, getActivity());
                                newAppsList.addAll(resultList);
                                totalHit = xmlParser.returnTotalHit();
                                if (totalHit != null && !totalHit.equalsIgnoreCase("")) {
                                    pageCount = (int) Math.ceil((Integer.valueOf(totalHit)) / 10.0);
                                }
                            }
                        } catch (Exception e) {
                            FirebaseCrash.log(logTag + ":GetDownloadHome");
                            FirebaseCrash.logcat(Log.ERROR, logTag + ":GetDownloadHome", e + "");
                            FirebaseCrash.report(e);
                        }
                        // Shown even if parsing failed, possibly with no items.
                        RelNewAndroidApps.setVisibility(View.VISIBLE);

                        newGamesAppsAdapter = new NewGamesAppsAndroidAdapter(getActivity(), newAppsList);
                        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, true);
                        newAppsRecycler.setLayoutManager(layoutManager);


                        newAppsRecycler.setAdapter(newGamesAppsAdapter);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The row stays hidden after an error.
                RelNewAndroidApps.setVisibility(View.INVISIBLE);
            }
        }
        );
        requestQueue.add(stringRequest);
    }

    // search
    public static void GetDownloadResult(String url) {
        // Switches to search mode: searching spinner on, result list hidden until data arrives,
        // back button shown, home scroll view removed from layout.
        searchingLayout.setVisibility(View.VISIBLE);
        // Looked up again from the current rootView because the static field may still point to a
        // list from an older inflated view.
        resultList = (ListView) rootView.findViewById(R.id.listview);
        resultList.setVisibility(View.INVISIBLE);
        backButton.setVisibility(View.VISIBLE);
        mainScrollView.setVisibility(View.GONE);

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        String cleanResponse = response;
                        // Line breaks are removed and the text trimmed before parsing, so a body
                        // that is only whitespace counts as empty.
                        if (response.contains("\r\n")) {
                            cleanResponse = response.replaceAll("\r\n", "");
                        }
                        cleanResponse = cleanResponse.trim();

                        if (cleanResponse != null) {
                            try {
                                if (!cleanResponse.equals("")) {

                                    XMLParserDownload xmlParser = new XMLParserDownload();
                                    // The first page replaces any previous query's results.
                                    searchResults = xmlParser.parseDownloadResult(cleanResponse, context);
                                    totalHit = xmlParser.returnTotalHit();
                                    if (totalHit != null && !totalHit.equalsIgnoreCase("")) {
                                        pageCount = (int) Math.ceil((Integer.valueOf(totalHit)) / 10.0);
                                        Log.e("total", pageCount + "");
                                    }
                                }
                            } catch (Exception e) {
                                FirebaseCrash.log(logTag + ":GetDownloadResult");
                                FirebaseCrash.logcat(Log.ERROR, logTag + ":GetDownloadResult", e + "");
                                FirebaseCrash.report(e);
                            }
                        }


                        searchingLayout.setVisibility(View.INVISIBLE);
                        resultList.setVisibility(View.VISIBLE);
                        // With results, a new adapter is built; with none, a no-result toast shows
                        // and the list is cleared.
                        if (searchResults != null && searchResults.size() > 0) {
                            if (searchResults.size() > 0) {
                                resultAdapter = new CustomAdapterDownload((Activity) context, searchResults);
                                // A new empty selection list, so no selection carries over from
                                // the previous query.
                                List<Integer> selectedList = new ArrayList<Integer>();
                                resultAdapter.setSelectedList(selectedList);
                                resultList.setAdapter(resultAdapter);
                            }
                        } else {
                            Toast.makeText(context, context.getResources().getString(R.string.noresult), Toast.LENGTH_LONG).show();
                            resultList.setAdapter(null);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure the spinner goes away, a no-result toast shows and the adapter is
                // cleared.
                Log.e("onErrorResponse", error.getMessage() + "?");
                searchingLayout.setVisibility(View.INVISIBLE);
                Toast.makeText(context, context.getResources().getString(R.string.noresult), Toast.LENGTH_LONG).show();
                resultList.setAdapter(null);

            }
        }
        );
        // The tag lets moshtarak cancel this request when a new query starts.
        stringRequest.setTag("search");
        requestQueue.add(stringRequest);
    }


    private void GetMoreDownloadResult(String url) {

        // This bar's visibility also serves as the scroll listener's guard against asking for a
        // second page while one is loading.
        loading.setVisibility(View.VISIBLE);
        // Looked up again from the current rootView before the request is sent.
        resultList = (ListView) rootView.findViewById(R.id.listview);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {
                            if (response != null && !response.equals("")) {
                                XMLParserDownload xmlParser = new XMLParserDownload();
                                List<Download2> resultList = xmlParser.parseDownloadResult(response, getActivity());
                                // The next page is appended to the list the adapter already shows.
                                searchResults.addAll(resultList);
                                totalHit = xmlParser.returnTotalHit();
                                if (totalHit != null && !totalHit.equalsIgnoreCase("")) {
                                    pageCount = (int) Math.ceil((Integer.valueOf(totalHit)) / 10.0);
                                }
                            }
                        } catch (Exception e) {
                            FirebaseCrash.log(logTag + ":GetMoreDownloadResult");
                            FirebaseCrash.logcat(Log.ERROR, logTag + ":GetMoreDownloadResult", e + "");
                            FirebaseCrash.report(e);
                        }
                        loading.setVisibility(View.INVISIBLE);
                        // The current selections are read from the adapter class and set again
                        // before notifying, so they survive the refresh.
                        List<Integer> selectedList = CustomAdapterDownload.getSelectedList();
                        resultAdapter.setSelectedList(selectedList);
                        resultAdapter.notifyDataSetChanged();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loading.setVisibility(View.INVISIBLE);
                // Rolls back the page counter so the next scroll to the end asks for the same page
                // again; for example a failed page 3 leaves currentPage at 2, and the next attempt
                // raises it to 3 again.
                currentPage--;
                Toast.makeText(context, context.getResources().getString(R.string.retry), Toast.LENGTH_LONG).show();
            }
        }
        );
        // Tagged, so a new search can cancel it.
        stringRequest.setTag("search");
        requestQueue.add(stringRequest);
    }


    /**
     * Common path for every search: resets paging, hides the load-more bar and cancels pending
     * search requests, then either shows the disconnect dialog or records the query, encodes it
     * and starts the first-page request. An empty query only shows a prompt toast.
     */
    public static void moshtarak(String search) {
        // pageCount 0 turns off load-more until the new first page reports its totalHit.
        pageCount = 0;
        currentPage = 1;
        loading.setVisibility(View.INVISIBLE);
        // The results or a page of the previous query still loading must not reach this one.
        requestQueue.cancelAll("search");
        try {
            if (!functions.isOnline(context)) {
                functions.MakeDialogDisconnect(context);
            } else {
                // Only the exact empty string is rejected; a query of spaces passes here and is
                // trimmed before encoding.
                if (!search.equals("")) {
                    // The query is added to the shared suggestion list once, at the end; when the
                    // list grows past Constant.count the oldest entry at index 0 is dropped, and
                    // the list is then saved under the key "suggest".
                    if (!Functions.find(Search.suggest, search)) {
                        Search.suggest.add(search);
                        if (Search.suggest.size() > Constant.count) {
                            Search.suggest.remove(0);
                        }
                        functions.savePreferencesAutoComplete("suggest", context);
                    }

                    try {
                        // URLEncoder uses application/x-www-form-urlencoded rules: "a b" becomes
                        // "a+b", and the second encoding below turns that into "a%2Bb".
                        encodedQuery = URLEncoder.encode(search.trim(), "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        FirebaseCrash.log(logTag + ":search*");
                        FirebaseCrash.logcat(Log.ERROR, logTag + ":search*", e + "");
                        FirebaseCrash.report(e);
                    }

                    // the already encoded query is encoded once more for the request
                    String url;
                    try {
                        url = "http://m.searchportal.example/mobile-arbiter/MobileArbiter/downloadservlet?utm-source=cafebazaar&type=download&Version=1&query=" + URLEncoder.encode(encodedQuery, "UTF-8");
                    } catch (Exception e) {
                        FirebaseCrash.log(logTag + ":search**");
                        FirebaseCrash.logcat(Log.ERROR, logTag + ":search**", e + "");
                        FirebaseCrash.report(e);
                        // If encoding fails, an empty URL is passed on and the request goes out
                        // with it.
                        url = "";
                    }

                    GetDownloadResult(url);
                    // Setting the adapter again and dismissing the dropdown closes the suggestion
                    // popup once the query is submitted.
                    searchEdit.setAdapter(autoAdapter);
                    searchEdit.dismissDropDown();

                } else {
                    Toast.makeText(context, context.getResources().getString(R.string.inputpharase), Toast.LENGTH_LONG).show();
                }


                // The keyboard is hidden whenever the device is online, whether or not the query
                // was empty.
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
            }
        } catch (Exception e) {
            // One catch covers the whole path, so a failure at any step is reported and the screen
            // stays as it is.
            FirebaseCrash.log(logTag + ":moshtarak");
            FirebaseCrash.logcat(Log.ERROR, logTag + ":moshtarak", e + "");
            FirebaseCrash.report(e);
        }
    }

    /**
     * Typed queries show no caption, so the title is hidden; the text in the box is searched,
     * copied to the other screens' boxes, and an analytics event is logged.
     */
    public static void search() {
        resultTitleText.setVisibility(View.GONE);
        moshtarak(searchEdit.getText().toString());
        setAllEdittext(searchEdit.getText().toString());

        Bundle params = new Bundle();
        params.putString("service_name", "download service");
        mFirebaseAnalytics.logEvent("clickOnDownloadRslt" + "_" + Constant.param_source, params);
    }

    /**
     * Used by the category tiles: shows the phrase in quotes as a caption at Settings.fontSize,
     * searches it, then empties the search box here and on the other screens so the fixed phrase
     * is not left in them.
     */
    public static void searchClick(String s) {

        resultTitleText.setText("نتایج دانلود برای : " + '"' + s + '"');
        resultTitleText.setTextSize(Settings.fontSize);

        resultTitleText.setVisibility(View.VISIBLE);
        moshtarak(s);
        searchEdit.setText("");
        setAllEdittext("");

    }

    /**
     * Pushes the same text into the search boxes of the other screens; they share one try, so an
     * exception from one screen skips the screens after it.
     */
    public static void setAllEdittext(String text) {

        try {
            Search.updateText(text);

            ir.cytalin.image.Image.updateText(text);

            ir.cytalin.ava.Ava.updateText(text);

            News.updateText(text);

            Video.updateText(text);

            ir.cytalin.bazaar.Bazaar.updateText(text);
        } catch (Exception e) {
            FirebaseCrash.log(logTag + ":setAllEdidttext");
            FirebaseCrash.logcat(Log.ERROR, logTag + ":setAllEdidttext", e + "");
            FirebaseCrash.report(e);
        }

    }


    /**
     * Sets the box text and shows the clear button only when the text is not empty, matching what
     * the TextWatcher does.
     */
    public static void updateText(String q) {
        searchEdit.setText(q);
        if (!q.equals("")) {
            clearButton.setVisibility(View.VISIBLE);
        } else {
            clearButton.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The custom font is loaded from assets each time the view is created.
        final Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(), Constant.FONTNAME);
        rootView = inflater.inflate(R.layout.fragment_download, container, false);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        // Stored statically for the static methods, which use it for toasts, dialogs and the
        // keyboard.
        context = getActivity();
        // The queue is created once per process, using the application context so it is not tied
        // to one activity.
        if (requestQueue == null)
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());

        resultList = (ListView) rootView.findViewById(R.id.listview);
        searchButton = (ImageView) rootView.findViewById(R.id.btnSearch);
        searchEdit = (AutoCompleteTextView) rootView.findViewById(R.id.search_edit);
        searchEdit.setTypeface(typeface);
        clearButton = (ImageView) rootView.findViewById(R.id.imgClearRight);
        backButton = (ImageView) rootView.findViewById(R.id.backToMain);
        resultTitleText = (TextView) rootView.findViewById(R.id.txtClick);
        layout = (RelativeLayout) rootView.findViewById(R.id.layoutdownload);
        searchingLayout = (RelativeLayout) rootView.findViewById(R.id.searchingLayout);
        homeLoding = (RelativeLayout) rootView.findViewById(R.id.homeLoding);
        RelAndroidGames = (RelativeLayout) rootView.findViewById(R.id.RelAndroidGames);
        RelAndroidApps = (RelativeLayout) rootView.findViewById(R.id.RelAndroidApps);
        RelNewAndroidGames = (RelativeLayout) rootView.findViewById(R.id.RelNewAndroidGames);
        RelNewAndroidApps = (RelativeLayout) rootView.findViewById(R.id.RelNewAndroidApps);
        mainScrollView = (ScrollView) rootView.findViewById(R.id.mainScrollView);
        newGamesRecycler = (RecyclerView) rootView.findViewById(R.id.recycler_new_games);
        newAppsRecycler = (RecyclerView) rootView.findViewById(R.id.recycler_new_apps);
        loading = (ProgressBar) rootView.findViewById(R.id.loading);
        // Tints the load-more spinner with the app's color.
        loading.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(getActivity(), R.color.loadmore), PorterDuff.Mode.SRC_IN);

        // Tapping the box rebuilds the suggestion adapter from the current Search.suggest list, so
        // entries added by other screens appear; threshold 1 opens the dropdown after one typed
        // character.
        searchEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {

                    autoAdapter = new CustomAdapterAutoCompleteText(getActivity(), Search.suggest);
                    searchEdit.setAdapter(autoAdapter);
                    searchEdit.setThreshold(1);
                } catch (Exception e) {
                    FirebaseCrash.log(logTag + ":setadapter et_input");
                    FirebaseCrash.logcat(Log.ERROR, logTag + ":setadapter et_input", e + "");
                    FirebaseCrash.report(e);
                }
            }
        });


        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the keyboard's search action is handled; other actions return false and
                // keep their default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {

                    search();
                    handled = true;
                }
                return handled;
            }
        });

        searchEdit.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView parent, View view, int position, long id) {

                // The picked suggestion is written into the box first, because search() reads the
                // query from the box.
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
                // The clear button shows only while the box has text.
                if (!s.toString().equals("")) {
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    clearButton.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });


        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires the TextWatcher, which hides the clear button.
                searchEdit.setText("");

            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back returns to the home view: results, spinners, back button and caption are
                // hidden and the scroll view is shown again.
                resultList.setVisibility(View.GONE);
                mainScrollView.setVisibility(View.VISIBLE);
                loading.setVisibility(View.INVISIBLE);
                searchingLayout.setVisibility(View.INVISIBLE);
                backButton.setVisibility(View.GONE);
                resultTitleText.setVisibility(View.GONE);

                // A home row is refetched only while its list is empty, for example after its
                // first request failed, so a filled row never gets duplicate items.
                if (newGamesList != null) {
                    if (newGamesList.size() == 0) {
                        GetDownloadNewGames("http://download.searchportal.example/DownloadService/mobile-home?utm-source=cafebazaar&n=10");
                    }
                }
                if (newAppsList != null) {
                    if (newAppsList.size() == 0) {
                        GetDownloadNewApps("http://download.searchportal.example/DownloadService/mobile-home?utm-source=cafebazaar&n=10");
                    }
                }
            }
        });

        inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search();
            }
        });

        // Both tiles run a fixed-phrase search through searchClick when online and log their own
        // analytics event.
        RelAndroidGames.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!functions.isOnline(getActivity())) {
                    functions.MakeDialogDisconnect(getActivity());
                } else {
                    searchClick("بازی های اندروید");

                    Bundle params = new Bundle();
                    params.putString("service_name", "download service");
                    mFirebaseAnalytics.logEvent("clickOnAndroidGames" + "_" + Constant.param_source, params);
                }
            }
        });

        RelAndroidApps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!functions.isOnline(getActivity())) {
                    functions.MakeDialogDisconnect(getActivity());
                } else {
                    searchClick("نرم افزار های اندروید");


                    Bundle params = new Bundle();
                    params.putString("service_name", "download service");
                    mFirebaseAnalytics.logEvent("clickOnAndroidApps" + "_" + Constant.param_source, params);
                }
            }
        });

        resultList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Loading more only happens once the page count is known and pages remain; with
                // pageCount 3, pages 2 and 3 are requested and then loading stops.
                if (pageCount != 0 && currentPage < pageCount) {
                    final int lastItem = resultList.getCount() - 1;

                    // Requires the list to be idle and the load-more bar hidden, so only one page
                    // request runs at a time.
                    if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && loading.getVisibility() != View.VISIBLE) {
                        // Fires only when the last item is on screen.
                        if (resultList.getLastVisiblePosition() == lastItem) {
                            if (!functions.isOnline(getActivity())) {
                                functions.MakeDialogDisconnect(getActivity());
                            } else {
                                String urlMore = "";
                                try {
                                    // The page number is raised before the URL is built; the error
                                    // listener lowers it again if the request fails.
                                    currentPage++;
                                    // The next page is named by the "co" parameter, for example
                                    // "&co=2" for the second page.
                                    urlMore = "http://m.searchportal.example/mobile-arbiter/MobileArbiter/downloadservlet?utm-source=cafebazaar&type=download&Version=1&query=" + URLEncoder.encode(encodedQuery, "UTF-8") + "&co=" + currentPage;
                                } catch (Exception e) {
                                    FirebaseCrash.log(logTag + ":downListView onScroll");
                                    FirebaseCrash.logcat(Log.ERROR, logTag + ":downListView onScroll", e + "");
                                    FirebaseCrash.report(e);
                                }
                                GetMoreDownloadResult(urlMore);
                            }
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }

        });

        // The suggestion adapter is also set up here so suggestions work before the box is first
        // tapped.
        try {
            autoAdapter = new CustomAdapterAutoCompleteText(getActivity(), Search.suggest);
            searchEdit.setAdapter(autoAdapter);
            searchEdit.setThreshold(1);
        } catch (Exception e) {
            FirebaseCrash.log(logTag + ":setadapter et_input*");
            FirebaseCrash.logcat(Log.ERROR, logTag + ":setadapter et_input*", e + "");
            FirebaseCrash.report(e);
        }

        // Both rows use the same home URL; their parsers read different parts of the response, and
        // both requests are sent each time the view is created.
        GetDownloadNewGames("http://download.searchportal.example/DownloadService/mobile-home?utm-source=cafebazaar&n=10");
        GetDownloadNewApps("http://download.searchportal.example/DownloadService/mobile-home?utm-source=cafebazaar&n=10");

        return rootView;
    }
}
