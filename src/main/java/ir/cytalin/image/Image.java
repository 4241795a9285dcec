/*
 * Fragment that runs image searches and shows results in a grid that pages as it is scrolled.
 * search() checks connectivity and input, records the query in the shared suggestion list, passes
 * it to updateText on six other screen classes, then starts LoadImageForFirst, which fetches and
 * parses the first page off the UI thread and installs it as the static imageList. When the grid
 * comes to rest with its last cell visible, LoadMoreDataTask fetches the next page using the param
 * value taken from Constants.Param and parses it into the same list. The end and isloading flags
 * gate that paging, and a new search resets both. Tapping a cell copies the list's URLs into
 * Constants and opens the detail activity.
 */
package ir.cytalin.image;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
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
import ir.cytalin.news.News;
import ir.cytalin.staticcalass.Constant;
import ir.cytalin.utility.Functions;
import ir.cytalin.video.Video;
import ir.cytalin.web.CustomAdapterAutoCompleteText;
import ir.cytalin.web.Search;

import java.io.ByteArrayInputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Image extends Fragment {

    /**
     * Shared by all instances and both tasks. Each first-page result replaces the reference on the
     * main thread, and a load-more adds, on a worker thread, to the list it started with.
     */
    public static	List<Image2> imageList;

    /**
     * clearButton and editTextSearch are static so the static updateText can reach them; each
     * onCreateView overwrites them with the newest view's widgets.
     */
    static ImageView clearButton;
    public static AutoCompleteTextView editTextSearch;
    /**
     * Body of the latest first-page fetch, written from a worker thread.
     */
    private String response;

    private Functions function;
    private View rootView;
    /**
     * Set once a load-more adds no items, which stops scroll paging until search() clears it.
     */
    private Boolean end = false;
    /**
     * True from a load-more's onPreExecute until its onPostExecute, so idle scroll events at the
     * bottom do not start a second request.
     */
    private Boolean isloading = false;
    private LoadMoreDataTask loadMoreTask;
    private LoadImageForFirst loadFirstTask;

    private Map<Integer, Bitmap> imageHash = new HashMap<Integer, Bitmap>();
    private CustomAdapterAutoCompleteText autoAdapter;
    private ImageAdapter imageAdapter;
    private ProgressBar loading;
    private GridView gridview;
    private RelativeLayout searchingLayout;
    /**
     * Raw text until search() encodes it; afterwards the URL-encoded query that every load-more
     * request reuses.
     */
    private String inputSearch = "";
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Copy of Constants.Param taken after each successful page and sent as the param value of the
     * next load-more.
     */
    private String Param="";
    String logTag = Image.class.getSimpleName();
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.image, container, false);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        Typeface tf = Typeface.createFromAsset(getActivity().getAssets(),Constant.FONTNAME);
        function = new Functions();

        ImageView btnSearch = (ImageView) rootView.findViewById(R.id.btnSearch);
         gridview = (GridView) rootView.findViewById(R.id.gridview);
        editTextSearch = (AutoCompleteTextView) rootView.findViewById(R.id.search_edit);
        editTextSearch.setTypeface(tf);
        clearButton = (ImageView) rootView.findViewById(R.id.imgClearRight);

        loading = (ProgressBar) rootView.findViewById(R.id.loading);
        loading.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(getActivity(), R.color.loadmore), PorterDuff.Mode.SRC_IN);
        searchingLayout = (RelativeLayout) rootView.findViewById(R.id.searchingLayout);
        // The load-more spinner stays hidden until a load-more starts; searchingLayout covers the
        // first page instead.
        loading.setVisibility(View.INVISIBLE);

        editTextSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try
                {
                    // Rebuilt from Search.suggest on every tap, so entries added since the view
                    // was created show up; a threshold of 1 offers matches after one typed
                    // character.
                    autoAdapter = new CustomAdapterAutoCompleteText(getActivity(), Search.suggest);
                    editTextSearch.setAdapter(autoAdapter);
                    editTextSearch.setThreshold(1);
                }
                catch(Exception e)
                {
                    FirebaseCrash.log(logTag + ":setadapter editTextSearch");
                    FirebaseCrash.logcat(Log.ERROR, logTag + ":setadapter editTextSearch", e + "");
                    FirebaseCrash.report(e);
                }
            }

        });

        editTextSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the keyboard's search action runs a query; returning false for other
                // actions leaves them to default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search();
                    handled = true;
                }
                return handled;
            }
        });

        editTextSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View arg1,int arg2, long arg3) {
                // arg2 indexes the adapter last set on the box, which is the one the dropdown was
                // showing.
                String selection = autoAdapter.getItem(arg2);
                editTextSearch.setText(selection);
                search();
            }
        });

        editTextSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {

            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1,int arg2, int arg3) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start,int before, int count) {
                // The clear icon is shown whenever the box holds any text.
                if (!s.toString().equals("")) {
                    clearButton.setVisibility(View.VISIBLE);
                }
                else {
                    clearButton.setVisibility(View.INVISIBLE);
                }
            }
        });

        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires onTextChanged, which hides the clear icon.
                editTextSearch.setText("");
            }
        });

        btnSearch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Hides a spinner left from an earlier page before the new query starts.
                loading.setVisibility(View.INVISIBLE);
                search();
            }
        });


        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int position,
                                    long id) {

                // The tapped grid position becomes the starting index in the detail view.
                startImagePagerActivity(position);
            }
        });

        try
        {
            // Same setup as the tap handler; a failure is only reported and the view is still
            // returned.
            autoAdapter = new CustomAdapterAutoCompleteText(getActivity(), Search.suggest);
            editTextSearch.setAdapter(autoAdapter);
            editTextSearch.setThreshold(1);
        }
        catch(Exception e)
        {
            FirebaseCrash.log(logTag + ":setadapter editTextSearch*");
            FirebaseCrash.logcat(Log.ERROR, logTag + ":setadapter editTextSearch*", e + "");
            FirebaseCrash.report(e);
        }

        return rootView;
    }

    /**
     * Static entry point for other screens: sets the shared search box and matches the clear icon
     * to the text. It needs onCreateView to have run at least once, since the static widgets are
     * null before that.
     */
    public static void updateText(String text)
    {
        editTextSearch.setText(text);
        if (!text.equals("")) {
            clearButton.setVisibility(View.VISIBLE);
        }
        else {
            clearButton.setVisibility(View.INVISIBLE);
        }
    }

    public void search()
    {
        // Reset so a new query can page again even if the previous one reached its end. A
        // load-more of the previous query still running is cancelled, so it changes nothing.
        isloading = false;
        end = false;
        if (loadMoreTask != null)
            loadMoreTask.cancel(false);
        try {
            // Offline, only a dialog is shown; nothing else in this method runs, not even the
            // analytics event.
            if(!function.isOnline(getActivity()))
            {
                function.MakeDialogDisconnect(getActivity());
            }
            else
            {
                imageHash.clear();
                inputSearch = editTextSearch.getText().toString();
                if (!inputSearch.equals("")) {
                    // A query not yet in Search.suggest is appended; each addition that takes the
                    // list past Constant.count drops the oldest entry at index 0, and the list is
                    // then saved under the suggest key.
                    if(!function.find(Search.suggest, inputSearch))
                    {
                        Search.suggest.add(inputSearch);
                        if(Search.suggest.size() > Constant.count)
                        {
                            Search.suggest.remove(0);
                        }
                        function.savePreferencesAutoComplete("suggest", getActivity());
                    }

                    try{
                        // New instances of the other screens are built just to call updateText
                        // with this query; a failure there is reported and the search still goes
                        // on.
                        Search search = new Search();
                        search.updateText(inputSearch);
                        Ava ava = new Ava();
                        ava.updateText(inputSearch);
                        News news = new News();
                        news.updateText(inputSearch);
                        Video video =new Video();
                        video.updateText(inputSearch);
                        Download download = new Download();
                        download.updateText(inputSearch);
                        Bazaar bazaar= new Bazaar();
                        bazaar.updateText(inputSearch);


                    }
                    catch(Exception e)
                    {
                        FirebaseCrash.log(logTag + ":search");
                        FirebaseCrash.logcat(Log.ERROR, logTag + ":search", e + "");
                        FirebaseCrash.report(e);
                    }

                    // Re-sets the adapter and closes the dropdown so suggestions do not stay open
                    // over the results.
                    editTextSearch.setAdapter(autoAdapter);
                    editTextSearch.dismissDropDown();
                    // Encoded once and kept in inputSearch, so the first page and every load-more
                    // send the same UTF-8 URL-encoded query, e.g. a space becomes +.
                    inputSearch = URLEncoder.encode(inputSearch, "utf-8");
                    // Empties the grid so the previous query's results disappear while the first
                    // page loads.
                    gridview.setAdapter(null);
                    // The thread pool executor lets this run alongside other AsyncTasks instead of
                    // queuing on the default serial executor. A first page of the previous query
                    // still loading is cancelled, so it changes nothing.
                    if (loadFirstTask != null)
                        loadFirstTask.cancel(false);
                    loadFirstTask = (LoadImageForFirst) new LoadImageForFirst(inputSearch).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
                }
                else {
                    // An empty query only shows this toast; the keyboard is still hidden and the
                    // analytics event still logged below.
                    Toast.makeText(getActivity(), getResources().getString(R.string.inputpharase), Toast.LENGTH_LONG).show();
                }

                ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(editTextSearch.getWindowToken(), 0);


                //send data to Firebase
                Bundle bundle = new Bundle();
                // The event name joins clickOnImageRslt with Constant.param_source; it is logged
                // for every online search, empty or not.
                bundle.putString("service_name", "image service");
                mFirebaseAnalytics.logEvent("clickOnImageRslt" + "_" + Constant.param_source, bundle);
            }
        }
        catch (Exception e)
        {
            FirebaseCrash.log(logTag + ":search*");
            FirebaseCrash.logcat(Log.ERROR, logTag + ":search*", e + "");
            FirebaseCrash.report(e);
        }
    }

    /**
     * Raw AsyncTask whose doInBackground and onPostExecute only cast and forward to the typed
     * helpers; the worker returns an empty string on success and Exception Caught on failure.
     */
    private class LoadImageForFirst extends AsyncTask{

        String query;
        // This query's results; imageList takes them on the UI thread, which a cancelled task
        // never reaches.
        List<Image2> list = new ArrayList<Image2>();
        LoadImageForFirst(String q){
            query = q;
        }

        protected void onPreExecute(){
            // Shows the searching overlay, which showFirstPageResult hides again.
            searchingLayout.setVisibility(View.VISIBLE);
        }

        protected String loadFirstPageInBackground(String... params) {
            String result="";

            try {

                // The query was already URL-encoded by search(); the first page sends no param
                // value.
                String urlString = "http://m.cytalin.ir/mobile-arbiter/MobileArbiter/imageservlet?utm-source=cafebazaar&type=image&Version=1&mode=mobile&co=0&query=" + query;
                // Kept in the shared response field as well as being parsed below.
                response = function.getUrlContents(urlString);

                ByteArrayInputStream bs = new ByteArrayInputStream(response.getBytes("UTF-8"));


                XMLPullParserHandlerPicture parser = new XMLPullParserHandlerPicture(list);
                list = parser.parse(bs);
            }

            catch (Exception e)
            {
                // showFirstPageResult checks for this marker and skips building the grid.
                result = "Exception Caught";
                FirebaseCrash.log(logTag + ":LoadImageForFirst doInBackground");
                FirebaseCrash.logcat(Log.ERROR, logTag + ":LoadImageForFirst doInBackground", e + "");
                FirebaseCrash.report(e);
            }

            return result;
        }

        /**
         * Runs on the UI thread through onPostExecute. The old list is cleared and replaced by
         * this task's list even on failure, so a failed first page leaves an empty grid rather
         * than the previous results.
         */
        protected void showFirstPageResult(String result) {
            searchingLayout.setVisibility(View.INVISIBLE);
            if (imageList != null)
                imageList.clear();//clear images
            imageList = list;
            try
            {
                if(result==null || result.equals("Exception Caught")){
                }
                else
                {
                    // Captured only after a successful parse, for the first load-more request of
                    // this query.
                    Param = Constants.Param;
                    // An empty list shows a toast and sets no adapter, but the scroll listener
                    // below is still attached.
                    if(imageList.isEmpty())
                    {
                        Toast.makeText(getActivity(), getResources().getString(R.string.noresult), Toast.LENGTH_LONG).show();
                    }
                    else
                    {
                        imageAdapter = new ImageAdapter(getActivity(), imageList);
                        gridview.setAdapter(imageAdapter);
                    }

                    gridview.setOnScrollListener(new AbsListView.OnScrollListener() {
                        @Override
                        public void onScrollStateChanged(AbsListView view, int scrollState) {
                            // Paging fires only when scrolling stops with the last cell visible:
                            // with 20 items, getLastVisiblePosition must return 19.
                            int threshold = gridview.getCount()-1;
                            if (scrollState == SCROLL_STATE_IDLE && gridview.getLastVisiblePosition() == threshold) {
                                // end stops requests after a page that added nothing, until the
                                // next search; isloading blocks a second request while one runs.
                                if(!end)
                                {
                                    if(!function.isOnline(getActivity()))
                                    {
                                        function.MakeDialogDisconnect(getActivity());
                                    }
                                    else
                                    {
                                        if(!isloading) //if isloading=false
                                            loadMoreTask = (LoadMoreDataTask) new LoadMoreDataTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
                                    }
                                }
                            }
                        }

                        @Override
                        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                        }
                    });
                }

            }
            catch(Exception e)
            {
                FirebaseCrash.log(logTag + ":LoadImageForFirst onPostExecute");
                FirebaseCrash.logcat(Log.ERROR, logTag + ":LoadImageForFirst onPostExecute", e + "");
                FirebaseCrash.report(e);
            }
        }


        @Override
        protected void onPostExecute(Object o) {
            showFirstPageResult((String) o);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return loadFirstPageInBackground((String[]) params);
        }
    }

    /**
     * Fetches the next page on the thread pool and parses it into the list of its query; the grid
     * shows the new items once showLoadMoreResult notifies the adapter.
     */
    public class LoadMoreDataTask extends AsyncTask {

        /**
         * List sizes before and after the parse; an after-size no larger than the before-size
         * means the page brought nothing new.
         */
        int newCount;
        int previousCount;
        // The list of the query this page belongs to; a new search gives imageList another one.
        List<Image2> list = imageList;
        protected void onPreExecute(){
            super.onPreExecute();
            // Set on the UI thread before the worker starts, so scroll events during the request
            // already see it.
            isloading=true;
            loading.setVisibility(View.VISIBLE);
        }

        protected String loadMoreInBackground(String... params) {

            String result = "";
            try {
                // Counted on the worker thread just before the request.
                previousCount = list.size();
                // Param is the copy taken after the previous successful page; inputSearch is
                // already encoded.
                String urlString = "http://m.cytalin.ir/mobile-arbiter/MobileArbiter/imageservlet?utm-source=cafebazaar&type=image&Version=1&mode=mobile&co=0&param="+ Param+"&query="+inputSearch;
                String contents = function.getUrlContents(urlString);
                ByteArrayInputStream bs = new ByteArrayInputStream(contents.getBytes());


                XMLPullParserHandlerPicture parser = new XMLPullParserHandlerPicture(list);
                list = parser.parse(bs);

                // Not reached on an exception, but the Exception Caught result keeps the counts
                // from being compared.
                newCount = list.size();
            }

            catch (Exception e)
            {
                result = "Exception Caught";
                FirebaseCrash.log(logTag + ":LoadMoreDataTask doInBackground");
                FirebaseCrash.logcat(Log.ERROR, logTag + ":LoadMoreDataTask doInBackground", e + "");
                FirebaseCrash.report(e);
            }
            return result;
        }

        /**
         * Runs on the UI thread for a task that was not cancelled. isloading is cleared first, so
         * a failed page lets the next scroll try again, while a page with no new items sets end
         * instead.
         */
        protected void showLoadMoreResult(String result) {
            isloading=false;
            loading.setVisibility(View.INVISIBLE);
            if(result==null || result.equals("Exception Caught")){
            }
            else
            {
                // Taken here, so a page cancelled by a new search leaves that search's offset.
                Param = Constants.Param;

                try
                {
                    // If the first page was empty no adapter exists; the exception is only
                    // reported and the end check below still runs.
                    int scrollToPos = gridview.getFirstVisiblePosition();
                    gridview.smoothScrollToPosition(scrollToPos);
                    imageAdapter.notifyDataSetChanged();
                }
                catch (Exception e)
                {
                    FirebaseCrash.log(logTag + ":LoadMoreDataTask onPostExecute");
                    FirebaseCrash.logcat(Log.ERROR, logTag + ":LoadMoreDataTask onPostExecute", e + "");
                    FirebaseCrash.report(e);
                }

                // E.g. 20 items before and still 20 after means no new images arrived, so paging
                // stops and a toast says so.
                if(newCount<=previousCount)
                {
                    end= true;
                    Toast.makeText(gridview.getContext(), gridview.getResources().getString(R.string.nonewresult), Toast.LENGTH_LONG).show();
                }
            }

        }

        @Override
        protected void onPostExecute(Object o) {
            showLoadMoreResult((String) o);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return loadMoreInBackground((String[]) params);
        }
    }

    /**
     * Copies each item's image URL and page URL into static arrays in Constants, index for index
     * with imageList, and shares the list itself; only the tapped position travels in the intent.
     */
    private void startImagePagerActivity(int position) {
        try
        {
            Intent intent = new Intent(getActivity(), ShowDetailsImage.class);
            Constants.imageUrl = new String[imageList.size()];
            Constants.imagePageurl = new String[imageList.size()];
            Constants.imageList = imageList;
            for(int i=0 ; i < imageList.size() ; i++)
            {
                String url = imageList.get(i).getImageUrl();
                String pageUrl = imageList.get(i).getPage_url();
                Constants.imageUrl[i] = url;
                Constants.imagePageurl[i] = pageUrl;
            }
            intent.putExtra(Constants.Extra.IMAGE_POSITION, position);
            startActivity(intent);
        }
        catch (Exception e)
        {
            FirebaseCrash.log(logTag + ":startImagePagerActivity");
            FirebaseCrash.logcat(Log.ERROR, logTag + ":startImagePagerActivity", e + "");
            FirebaseCrash.report(e);
        }

    }
}
