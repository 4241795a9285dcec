/*
 * Shows a video search screen. The query typed into the auto-complete box is recorded in the
 * shared suggestion list, pushed to the other search sections, URL-encoded and fetched on a
 * background task whose parsed results fill a grid. The first task replaces the parallel title,
 * image, duration, url and page-url lists and builds the adapter, and only then installs the
 * scroll listener that starts the paging task, which appends to the same lists and refreshes that
 * adapter. offset, hasMore, encodedQuery and the two task handles are shared between search() and
 * the tasks; all of it is touched on the UI thread except the network and parsing steps.
 */
package ir.cytalin.video;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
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
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crash.FirebaseCrash;

import ir.cytalin.R;
import ir.cytalin.ava.Ava;
import ir.cytalin.bazaar.Bazaar;
import ir.cytalin.download.Download;
import ir.cytalin.image.Image;
import ir.cytalin.news.News;
import ir.cytalin.staticcalass.Constant;
import ir.cytalin.utility.Functions;
import ir.cytalin.web.CustomAdapterAutoCompleteText;
import ir.cytalin.web.Search;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class Video extends Fragment {

    /**
     * Current results in grid order. A grid position indexes this list directly, and its first
     * element supplies the total hit count used for paging.
     */
    List<Video2> videos = new ArrayList<Video2>();
    /**
     * Reloaded from FavoriteInfo when the view is created, on each search and on the favorites
     * button; cleared in onResume when the deleteFav preference is "1".
     */
    List<Video2> favorites = new ArrayList<Video2>();

    /**
     * Parallel to videos: index i of each list describes the same result, because both tasks add
     * all five fields in one loop.
     */
    List<String> images = new ArrayList<String>();
    List<String> titles = new ArrayList<String>();
    List<String> durations = new ArrayList<String>();
    List<String> urls = new ArrayList<String>();
    List<String> pageUrls = new ArrayList<String>();

    ImageView searchButton;
    /**
     * Static so the static updateText can reach them. They hold the views of the most recently
     * created view and are null until onCreateView runs.
     */
    static ImageView favListButton;
    private RelativeLayout searchingLayout;
    private ProgressBar loading;
    static AutoCompleteTextView searchEdit;
    GridView gridView;
    boolean openedFavorites = false;
    InputMethodManager inputMethodManager;

    static ImageView clearImage;

    /**
     * Result index of the page requested next. It is reset to 0 for each search and raised by 24,
     * the page size written into the request, each time the grid reaches its end.
     */
    int offset = 0;
    /**
     * True only when the last response reported more total hits than videos holds. It is cleared
     * before a page request, so repeated idle scroll events at the bottom start only one request
     * at a time.
     */
    boolean hasMore = false;
    /**
     * Kept so search() can cancel a page still in flight for the previous query.
     */
    DownloadXmlMore moreTask;
    DownloadXml firstTask;

    SharedPreferences prefs;

    private CustomAdapterAutoCompleteText autoAdapter;
    private View rootView;

    Functions functions = new Functions();

    /**
     * Sets the query text from outside and shows the clear icon only for non-empty text. It needs
     * onCreateView to have assigned the static views first, and newText must not be null.
     */
    public static void updateText(String newText) {
        searchEdit.setText(newText);
        if (!newText.equals("")) {
            clearImage.setVisibility(View.VISIBLE);
        } else {
            clearImage.setVisibility(View.INVISIBLE);
        }
    }

    String encodedQuery;

    CustomListAdapter adapter;
    String logTag = "Video";
    private FirebaseAnalytics mFirebaseAnalytics;

    public Video() {

    }

    /**
     * Reports connectivity from the active network; no active network (null) yields false.
     * search() uses it after the functions.isOnline check.
     */
    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.video, container, false);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());

        Typeface fontName = Typeface.createFromAsset(getActivity().getAssets(), Constant.FONTNAME);

        // Read in onResume for the deleteFav flag.
        prefs = getActivity().getSharedPreferences("MyPref", Context.MODE_PRIVATE);

        searchButton = (ImageView) rootView.findViewById(R.id.btnSearch);

        searchEdit = (AutoCompleteTextView) rootView.findViewById(R.id.search_edit);
        searchEdit.setTypeface(fontName);
        clearImage = (ImageView) rootView.findViewById(R.id.imgClearRight);
        searchingLayout = (RelativeLayout) rootView.findViewById(R.id.searchingLayout);

        loading = (ProgressBar) rootView.findViewById(R.id.loading);
        // Tints the paging spinner, which is shown only while DownloadXmlMore runs.
        loading.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(getActivity(), R.color.loadmore), PorterDuff.Mode.SRC_IN);

        searchEdit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                try {
                    // Rebuilt on every tap so that suggestions added by earlier searches to the
                    // shared Search.suggest list appear. A threshold of 1 opens the dropdown after
                    // one typed character.
                    autoAdapter = new CustomAdapterAutoCompleteText(getActivity(), Search.suggest);
                    searchEdit.setAdapter(autoAdapter);
                    searchEdit.setThreshold(1);
                } catch (Exception e) {
                    FirebaseCrash.log(logTag + ":et_input click");
                    FirebaseCrash.logcat(Log.ERROR, logTag + ":et_input click", e + "");
                    FirebaseCrash.report(e);
                }
            }
        });

        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                // Only the keyboard's search action starts a search and is consumed; other actions
                // return false and get default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search();
                    return true;
                }
                return false;
            }
        });


        searchEdit.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                                    int pos, long id) {
                // Copies the chosen suggestion into the box before search(), because search()
                // reads the query from the box.
                String text = autoAdapter.getItem(pos);
                searchEdit.setText(text);
                search();
            }
        });

        searchEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Same visibility rule as updateText, applied on every edit, including the
                // setText("") done by clearImage.
                if (!s.toString().equals("")) {
                    clearImage.setVisibility(View.VISIBLE);
                } else {
                    clearImage.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        clearImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchEdit.setText("");

            }
        });

        favListButton = (ImageView) rootView.findViewById(R.id.imgFavList);
        inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        FavoriteInfo fInfo = new FavoriteInfo();
        favorites = fInfo.loadFavoriteVideos(getActivity(), favorites);

        favListButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Favorites open only when functions.readPermissionsResult returns true; otherwise
                // functions.readPermissions is called and nothing opens. The list is reloaded
                // first, so an empty list shows a toast instead of an empty Favorites screen.
                if (functions.readPermissionsResult(getActivity())) {
                    openedFavorites = true;
                    FavoriteInfo fInfo = new FavoriteInfo();
                    favorites = fInfo.loadFavoriteVideos(getActivity(), favorites);

                    if (favorites.size() != 0) {
                        startActivity(new Intent(getActivity(), Favorites.class));
                    } else {
                        Toast.makeText(getActivity(), getResources().getString(R.string.emptyfavoritelist), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    functions.readPermissions(getActivity());
                }

            }
        });

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search();
            }
        });

        //SET DATA IN ADAPTER AUTO COMPLETE TEXT VIEW
        try {
            // Initial suggestions for the box; a failure here is only reported.
            autoAdapter = new CustomAdapterAutoCompleteText(getActivity(), Search.suggest);
            searchEdit.setAdapter(autoAdapter);
            searchEdit.setThreshold(1);
        } catch (Exception e) {
            FirebaseCrash.log(logTag + ":et_input setadapter");
            FirebaseCrash.logcat(Log.ERROR, logTag + ":et_input setadapter", e + "");
            FirebaseCrash.report(e);
        }


        return rootView;
    }

    @Override
    public void onResume() {
        try {
            // Looked up here because onResume can run before any search has assigned the grid.
            gridView = (GridView) rootView.findViewById(R.id.gridView);
            // When the deleteFav preference is "1", favorites are dropped, the grid is rebuilt
            // from the current title, image and duration lists, and the flag is reset to "0" with
            // commit, so this runs once per time the flag is set.
            if (prefs.getString("deleteFav", "0").equals("1")) {
                favorites.clear();
                adapter = new CustomListAdapter(getActivity(), titles, images, durations);
                gridView.setAdapter(adapter);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("deleteFav", "0");
                editor.commit();
            }
        } catch (Exception e) {
        }
        super.onResume();
    }

    //RUN VIDEO SEARCH FOR THE ENTERED TEXT AND UPDATE SUGGEST LIST
    public void search() {

        // Hides any paging spinner left visible, because a page task cancelled below never reaches
        // the onPostExecute that would hide it.
        loading.setVisibility(View.INVISIBLE);
        try {
            // When offline, the disconnect dialog is shown and both the search and the analytics
            // event are skipped.
            if (!functions.isOnline(getActivity())) {
                functions.MakeDialogDisconnect(getActivity());
            } else {
                String input = searchEdit.getText().toString();
                if (!input.equals("")) {
                    // A new query goes to the end of the shared suggestion list. When that pushes
                    // the size past Constant.count, the oldest entry at index 0 is dropped; with a
                    // limit of 10, for example, the 11th query evicts the first. The list is then
                    // saved under the "suggest" key.
                    if (!functions.find(Search.suggest, input)) {
                        Search.suggest.add(input);
                        if (Search.suggest.size() > Constant.count) {
                            Search.suggest.remove(0);
                        }
                        functions.savePreferencesAutoComplete("suggest", getActivity());
                    }
                    try {
                        // Pushes the query to the other search sections through fresh instances.
                        // Any exception is reported without stopping the video search.
                        Search sf = new Search();
                        sf.updateText(input);
                        Image im = new Image();
                        im.updateText(input);
                        Ava ava = new Ava();
                        ava.updateText(input);
                        News n = new News();
                        n.updateText(input);
                        Download dow = new Download();
                        dow.updateText(input);
                        Bazaar bz = new Bazaar();
                        bz.updateText(input);
                    } catch (Exception e) {
                        FirebaseCrash.log(logTag + ":search");
                        FirebaseCrash.logcat(Log.ERROR, logTag + ":search", e + "");
                        FirebaseCrash.report(e);
                    }
                    FavoriteInfo fInfo = new FavoriteInfo();
                    favorites = fInfo.loadFavoriteVideos(getActivity(), favorites);

                    // Paging restarts from the first result for the new query.
                    offset = 0;
                    // A page of the previous query still loading must not reach this one.
                    if (moreTask != null)
                        moreTask.cancel(false);
                    if (firstTask != null)
                        firstTask.cancel(false);
                    // encodedQuery must be set before DownloadXml is constructed, because its
                    // constructor builds the request from encodedQuery at that moment.
                    if (isOnline()) {
                        if (!searchEdit.getText().toString().equals("")) {
                            try {
                                // The trimmed text is encoded as UTF-8, so spaces become + and
                                // non-ASCII letters become percent-escapes in the query string.
                                encodedQuery = URLEncoder.encode(searchEdit.getText().toString().trim(), "UTF-8");
                            } catch (UnsupportedEncodingException e) {
                                FirebaseCrash.log(logTag + ":et_input setOnEditorActionListener");
                                FirebaseCrash.logcat(Log.ERROR, logTag + ":et_input setOnEditorActionListener", e + "");
                                FirebaseCrash.report(e);
                            }
                            firstTask = new DownloadXml(getActivity());
                            firstTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }
                    }
                    InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    // Hides the keyboard, resets the adapter and dismisses the dropdown so the
                    // suggestion list does not stay open over the results.
                    inputManager.hideSoftInputFromWindow(searchEdit.getWindowToken(),
                            0);
                    searchEdit.setAdapter(autoAdapter);
                    searchEdit.dismissDropDown();
                } else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.inputpharase), Toast.LENGTH_LONG).show();
                }

                // Logged for every online search attempt, including empty input. The event name
                // ends with Constant.param_source.
                Bundle params = new Bundle();
                params.putString("service_name", "video service");
                mFirebaseAnalytics.logEvent("clickOnVideoRslt_" + Constant.param_source, params);
            }
        } catch (Exception e) {
            FirebaseCrash.log(logTag + ":search*");
            FirebaseCrash.logcat(Log.ERROR, logTag + ":search*", e + "");
            FirebaseCrash.report(e);
        }

    }

    //ASYNCTASK XML DOWNLOADER
    public class DownloadXml extends AsyncTask<Void, Void, List<Video2>> {

        private final Context context;
        private final String url;

        public DownloadXml(Context context) {
            this.context = context;
            // The request is fixed at construction, starting at result 0 and using the
            // encodedQuery of that moment.
            this.url = "http://m.videosearch.example/mobile-arbiter/MobileArbiter/videoservlet?utm-source=cafebazaar&type=video&Version=1&nrpp=24&query=" + encodedQuery + "&co=0";
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shows the searching indicator, hides the grid and empties the old results before the
            // fetch starts.
            searchingLayout.setVisibility(View.VISIBLE);
            gridView = (GridView) rootView.findViewById(R.id.gridView);
            gridView.setVisibility(View.INVISIBLE);
            videos.clear();
        }


        @Override
        protected List<Video2> doInBackground(Void... params) {
            String xml_do = "";
            Parser parser;
            // Taken into videos on the UI thread, which a task cancelled by a new search never
            // reaches.
            List<Video2> list = new ArrayList<Video2>();
            try {
                xml_do = functions.getUrlContents(url);
                // An empty response leaves the list empty, which onPostExecute reports as no
                // results. An exception while fetching or parsing is reported and also returns an
                // empty list.
                if (!xml_do.equals("")) {
                    parser = new Parser();
                    list = parser.parser(xml_do, context);
                }
            } catch (Exception e) {
                FirebaseCrash.log(logTag + ":DownloadXml doInBackground");
                FirebaseCrash.logcat(Log.ERROR, logTag + ":DownloadXml doInBackground", e + "");
                FirebaseCrash.report(e);
            }
            return list;
        }

        @Override
        protected void onPostExecute(final List<Video2> result) {
            // Replaces videos and builds new field lists rather than clearing the old ones, so the
            // new adapter gets lists holding only this query's results.
            videos = result;
            searchingLayout.setVisibility(View.INVISIBLE);
            gridView.setVisibility(View.VISIBLE);
            images = new ArrayList<String>();
            titles = new ArrayList<String>();
            durations = new ArrayList<String>();
            urls = new ArrayList<String>();
            pageUrls = new ArrayList<String>();

            for (Video2 result2 : result) {
                images.add(result2.getResult_img());
                titles.add(result2.getResult_title());
                durations.add(result2.getResult_duration_in_second());
                urls.add(result2.getResult_url());
                pageUrls.add(result2.getPage_url());
            }
            try {
                adapter = new CustomListAdapter(getActivity(), titles, images, durations);
            } catch (Exception e) {
                FirebaseCrash.log(logTag + ":DownloadXml onPostExecute");
                FirebaseCrash.logcat(Log.ERROR, logTag + ":DownloadXml onPostExecute", e + "");
                FirebaseCrash.report(e);
            }
            gridView.setAdapter(adapter);
            // Paging stays on while the first result's total hit count exceeds what has been
            // loaded; for example, 50 hits with 24 loaded sets hasMore. An empty result turns
            // paging off and shows the no-result toast.
            if (videos.size() != 0) {
                if (videos.get(0).getTotal_hits() > videos.size()) {
                    hasMore = true;
                } else {
                    hasMore = false;
                }
            } else {
                hasMore = false;
                Toast.makeText(context, context.getResources().getString(R.string.noresult), Toast.LENGTH_SHORT).show();
            }


            // Opens the details screen with the tapped position and publishes videos through
            // Constant.videos, so that position indexes the same list the grid shows.
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    if (!functions.isOnline(getActivity())) {
                        functions.MakeDialogDisconnect(getActivity());
                    } else {
                        Intent showDetailsVideo = new Intent(getActivity(), ShowDetailsVideo.class);
                        showDetailsVideo.putExtra("pos", position);
                        Constant.videos = videos;
                        startActivity(showDetailsVideo);
                    }
                }
            });

            // Load the next page once the grid is scrolled to its last item
            gridView.setOnScrollListener(new AbsListView.OnScrollListener() {

                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    // Acts only when scrolling stops with the last item visible and hasMore true.
                    if (scrollState == SCROLL_STATE_IDLE) {
                        if (gridView.getLastVisiblePosition() == gridView.getCount() - 1) {
                            if (hasMore) {
                                Log.e("onscroll more video", "load");
                                if (!functions.isOnline(getActivity())) {
                                    functions.MakeDialogDisconnect(getActivity());
                                } else {
                                    // Moves the offset one page forward before the task is built,
                                    // because DownloadXmlMore reads offset in its constructor. For
                                    // example, the second page asks from 24 and the third from 48.
                                    offset = offset + 24;
                                    hasMore = false;
                                    moreTask = new DownloadXmlMore(getActivity());
                                    moreTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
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

        }
    }

    //ASYNCTASK XML MORE DOWNLOADER
    public class DownloadXmlMore extends AsyncTask<Void, Void, List<Video2>> {
        /**
         * Assigned only when a non-empty response has been parsed.
         */
        List<Video2> results;

        private final String url;
        private final Context context;

        public DownloadXmlMore(Context context) {
            this.context = context;
            // Built with the offset current at construction, so each page request keeps its own
            // start.
            this.url = "http://m.videosearch.example/mobile-arbiter/MobileArbiter/videoservlet?utm-source=cafebazaar&type=video&Version=1&nrpp=24&query=" + encodedQuery + "&co=" + offset;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Shows the paging spinner, which this task's onPostExecute or a later search() hides.
            loading.setVisibility(View.VISIBLE);
            gridView = (GridView) rootView.findViewById(R.id.gridView);

        }

        @Override
        protected List<Video2> doInBackground(Void... params) {

            String xml_do = "";

            try {
                xml_do = functions.getUrlContents(url);
                // A non-empty response is logged along with its URL before parsing.
                if (xml_do.equals("")) {
                    Log.e("XML IS NULL", "XML IS NULL");
                } else {
                    Log.e("XML_do", xml_do);
                    Log.e("URL_XML_DO", url);
                    Parser parser = new Parser();
                    results = parser.parser(xml_do, context);
                }
            } catch (Exception e) {
                FirebaseCrash.log(logTag + ":DownloadXmlMore doInBackground");
                FirebaseCrash.logcat(Log.ERROR, logTag + ":DownloadXmlMore doInBackground", e + "");
                FirebaseCrash.report(e);
            }
            return results;


        }

        @Override
        protected void onPostExecute(final List<Video2> result) {
            try {
                loading.setVisibility(View.INVISIBLE);
                // Appends to the lists the first task created and refreshes the existing adapter,
                // so grid positions stay aligned with videos for the click handler.
                videos.addAll(result);

                for (Video2 result2 : result) {
                    images.add(result2.getResult_img());
                    titles.add(result2.getResult_title());
                    durations.add(result2.getResult_duration_in_second());
                    urls.add(result2.getResult_url());
                    pageUrls.add(result2.getPage_url());
                }
                Log.e("LIST TITLE COUNT:", Integer.toString(titles.size()));
                adapter.notifyDataSetChanged();

                // Same test as on the first page. With 50 hits, the second page leaves 48 < 50 and
                // paging stays on, and a third page bringing the total to 50 turns it off. If an
                // exception is caught before this point, hasMore stays false from the scroll
                // handler.
                if (videos.size() != 0 && videos.get(0).getTotal_hits() > videos.size()) {
                    hasMore = true;
                } else {
                    hasMore = false;
                }
            } catch (Exception e) {
                FirebaseCrash.log(logTag + ":DownloadXmlMore onPostExecute");
                FirebaseCrash.logcat(Log.ERROR, logTag + ":DownloadXmlMore onPostExecute", e + "");
                FirebaseCrash.report(e);
            }
        }

    }

}
