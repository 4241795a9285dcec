/*
 * Runs the web-search screen: a home view filled from a home feed for the current city (weather,
 * three prayer times, dates) and a result list filled one page at a time by RemoteDataTask and
 * LoadMoreDataTask. Every path from the two mirrored search boxes ends in search() or searchAS(),
 * which call Moshtarak to reset shared state (header flags, counters, result list, running tasks)
 * before starting a request. On arrival, setServices and setCorrected stack price, prayer,
 * weather, translation, news and correction headers above the results. The city comes from
 * preferences, from the last known location through GetCity and the geocoder, or from the province
 * and city dialogs, and MakeMainXml rebuilds the home view for it.
 */
package ir.cytalin.web;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatImageView;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.BufferType;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crash.FirebaseCrash;
import com.squareup.picasso.Picasso;

import ir.cytalin.R;
import ir.cytalin.ArcMenu.ArcMenu;
import ir.cytalin.ArcMenu.ObservableScrollView;
import ir.cytalin.ava.Ava;
import ir.cytalin.bazaar.Bazaar;
import ir.cytalin.download.Download;
import ir.cytalin.image.Image;
import ir.cytalin.news.News;
import ir.cytalin.services.Pray;
import ir.cytalin.services.Price;
import ir.cytalin.services.ServicesList;
import ir.cytalin.services.ServicesParser;
import ir.cytalin.services.SubNews;
import ir.cytalin.services.Weather;
import ir.cytalin.staticcalass.Constant;
import ir.cytalin.utility.About;
import ir.cytalin.utility.AboutUs;
import ir.cytalin.utility.Feedback;
import ir.cytalin.utility.Functions;
import ir.cytalin.utility.Settings;
import ir.cytalin.video.Video;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * The static boxes, clear icons and city are shared with other screens through updateText, so
 * callers must wait until onCreateView has assigned them; everything else is per-instance state
 * that the async tasks below read and write on the UI thread in onPreExecute and onPostExecute.
 */
public class Search extends Fragment {
    /**
     * City name used for the home feed, for the weather and prayer shortcut queries and for
     * result-click logging; it is replaced by the saved preference, the geocoded locality with
     * spaces removed, the city name returned in the home feed, or the city picked in the dialog.
     */
    public static String shahr = "تهران";
    /**
     * Province name; it is only assigned from the saved "ostan" preference, here at start-up and
     * again when makeDialogCity opens.
     */
    public static String ostan = null;

    public static ImageView imgClearRight;
    public static ImageView imgClearResult;
    public static ImageView btnSearchResult;
    public static Functions function;
    public static AutoCompleteTextView editText, search_edit_Result;

    /**
     * Search history that backs both autocomplete adapters; Moshtarak appends each new phrase and
     * drops the oldest once the size passes Constant.count, and the list is persisted under the
     * "suggest" key.
     */
    public static List<String> suggest = new ArrayList<String>();

    /**
     * Order matters: the switch in initArcMenu maps index 0 to Settings, 1 to AboutUs, 2 to
     * Feedback and 3 to About, so reordering these drawables means reordering the switch as well.
     */
    private static final int[] ITEM_DRAWABLES = {R.drawable.ic_setting, R.drawable.ic_user, R.drawable.ic_feedback,
            R.drawable.ic_war};


    /**
     * Raw preference values, where the literal string "null" stands for "never saved" because the
     * loaders below use it as their default.
     */
    public static String sharedPreOstan;
    public static String sharedPreShahr;
    private View rootView;
    private ImageView buttonSearch;
    private ListView listview;
    private String text;
    private RelativeLayout searchBoxResult, mainload;
    private RelativeLayout mScrollView;
    private LocationManager lm;
    /**
     * The running first-page request, kept so the back button and Moshtarak can cancel it before
     * its results land in the list.
     */
    private RemoteDataTask remotAsync;
    /**
     * The latest paging request, also cancelled by Moshtarak when a new search starts so an old
     * page is not appended to new results.
     */
    private AsyncTask<String, String, String> loadMoreAsync;
    private ProgressBar loading;
    private View weather_view;
    private ListViewAdapter adapter;
    private TextView txtTime1, txtTime2, txtTime3;
    private TextView Time1, Time2, Time3;
    private TextView txtName1, txtName1_h;
    private TextView txtName2, txtName2_h;
    private TextView txtName3, txtName3_h;
    private ImageView imgSymbol1, imgSymbol1_h;
    private ImageView imgSymbol2, imgSymbol2_h;
    private ImageView imgSymbol3, imgSymbol3_h;
    private ImageView imgSymbol4_h, imgSymbol5_h, imgSymbolCurrent_h, imgSymbolCurrent;
    private TextView txtMin1, txtMin1_h;
    private TextView txtMin2, txtMin2_h;
    private TextView txtMin3, txtMin3_h;
    private TextView txtMax1, txtMax1_h;
    private TextView txtMax2, txtMax2_h;
    private TextView txtMax3, txtMax3_h;
    private TextView txtCity, txtCurrentTemp, txtWindSpeedName, txtWindSpeedName_h,
            txtMinCurrent_h, txtMaxCurrent_h, txtTempCurrent_h;
    private TextView txtName5_h, txtMin5_h, txtMax5_h, txtMin4_h, txtMax4_h,
            txtName4_h, txtNameCurrent_h;
    private String myUserAgent;
    /**
     * counter is the offset sent as "co" for the next page: the first request uses 0 with 10 per
     * page, so it starts at 10 and grows by 10 per loaded page (after two extra pages it is 30).
     * newscntr is how many news header rows are attached (1 collapsed, newssize expanded) and
     * newssize is how many news items were inflated.
     */
    private int counter = 10, newscntr = 0, newssize = 0;
    /**
     * Accumulates web results across all loaded pages; Moshtarak is the only place that empties
     * it, and list clicks index into it after subtracting header rows.
     */
    private List<Search2> resultList = new ArrayList<Search2>();
    /**
     * Maps weather symbol codes to drawable ids; filled once by function.setSymbol and read only
     * by the weather header in setServices.
     */
    private Map<String, Integer> map;
    /**
     * The most recently parsed response; each first page and each extra page replaces it, so its
     * headers and suggestion always describe the last request.
     */
    private ServicesList servicesList = new ServicesList();
    private Typeface tf;
    /**
     * isnews, isservice, istranslate and isSuggestion record which headers sit above the results
     * so clicked positions can be mapped back into resultList; isloading stops a second page
     * request while one runs; expand tracks whether the news stack is open.
     */
    private Boolean isloading = false, isnews = false, isservice = false, expand = false,
            istranslate = false, isSuggestion = false;
    /**
     * service names the header shown ("price", "pray", "weather") or "null"; typeSearch is
     * "simplesearch" or "advancesearch" and decides how the search button, keyboard action,
     * suggestion pick and paging build their request.
     */
    private String service = "null", typeSearch = "simplesearch";
    private TextView txtCorrected, txtInput, txtDate_ph, txtTimeCurrent,
            txtOghatCurrent,
            txtLocation,
            txtOghatName1,
            txtOghatTime1,
            txtOghatName2,
            txtOghatTime2,
            txtOghatName3,
            txtOghatTime3,
            txtOghatName4,
            txtOghatTime4,
            txtOghatName5,
            txtOghatTime5,
            txtOghatName6,
            txtOghatTime6;

    private View translate;
    /**
     * The query exactly as typed, kept for display in the translation and correction headers,
     * while text is URL-encoded in place by search() and searchAS().
     */
    private String rawQuery;
    /**
     * Set when a last known location was found; version() only offers the location dialog after
     * the changelog when this is still false.
     */
    private boolean isLocation = false;
    /**
     * Advanced-search settings reused when paging; the defaults are the labels that setType and
     * setTime turn into empty parameters, and search() restores them for every simple search.
     */
    private String asType = "همه فایل ها", asTime = "همه زمان ها", asQuery = "", asDomain = "";
    //advance Search
    Dialog dialog;
    private TextView txtTime;
    private TextView txtType;
    private EditText inputWordExact;
    private EditText inputSite;
    private String TAG = "Search";
    private RelativeLayout prayLayout;
    private LinearLayout dateLayout;
    /**
     * Latitude and longitude from the first location update, passed to the geocoder in that order.
     */
    private double x;
    private double y;
    /**
     * The server's corrected phrase from the last result; when non-empty search() sends it as the
     * qp parameter and then clears it, so it affects exactly one request.
     */
    String corrected = "";
    private View price_header;
    private View suggest_header;
    /**
     * Parsed home feed, written in MakeMainXml.doInBackground and read in its onPostExecute and in
     * version().
     */
    private Home home;
    ObservableScrollView scrollView;
    private LinearLayout hScrollView;
    LinearLayout priceItems, newsLessLayout, newsMoreLayout, priceMoreLayout, cityLayout, stateLayout, acceptLayout, closeLayout, progressLayout;
    ImageView newsImage;
    private View pray;
    private TextView txtDate1, txtDate2, txtDate3;
    ArcMenu arcMenu;
    ImageView closeSettingAsButton, advanceSearchButton, backToMainButton;
    TextView txtShahrSelected, txtOstanSelected;
    private RelativeLayout layoutSettingAS;
    private TextView txtTimeSettingAs, txtTypeSettingAs, txtSiteSettingAs;
    private LinearLayout lSiteSettingAs;
    private ImageView downArrowFirst, downArrowSecond;
    private ImageView setCity;
    InputMethodManager inputMethodManager;
    private CustomAdapterAutoCompleteText autoAdapter;
    /**
     * Province and city lists from the location servlet; shahrPlaces stays cached, so reopening
     * the city picker shows it without a new request.
     */
    List<Place> ostanPlaces, shahrPlaces;
    /**
     * One inflated view per news item in feed order; while collapsed only the last one is attached
     * to the list.
     */
    private List<View> newsHeader;
    private FirebaseAnalytics mFirebaseAnalytics;
    private boolean firstshow;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.search, container, false);

        // Analytics instance used to log one event per search, home shortcut and result click.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());


        function = new Functions();
        // The asset typeface is applied to both search boxes here and to the advanced-search
        // inputs whenever that dialog opens.
        tf = Typeface.createFromAsset(getActivity().getAssets(), Constant.FONTNAME);
        // A WebView is built only to read the platform's default user-agent string.
        myUserAgent = new WebView(getActivity()).getSettings().getUserAgentString();

        //----------------------- init components-----------------------
        buttonSearch = (ImageView) rootView.findViewById(R.id.btnSearch);
        btnSearchResult = (ImageView) rootView.findViewById(R.id.btnSearchResult);
        editText = (AutoCompleteTextView) rootView.findViewById(R.id.search_edit);
        editText.setTypeface(tf);
        search_edit_Result = (AutoCompleteTextView) rootView.findViewById(R.id.search_edit_Result);
        search_edit_Result.setTypeface(tf);

        imgClearRight = (ImageView) rootView.findViewById(R.id.imgClearRight);
        imgClearResult = (ImageView) rootView.findViewById(R.id.imgClearResult);
        closeSettingAsButton = (ImageView) rootView.findViewById(R.id.imgCloseSettingAs);
        closeSettingAsButton.setColorFilter(ContextCompat.getColor
                (getActivity(), R.color.imgDown));
        downArrowFirst = (ImageView) rootView.findViewById(R.id.imgDown1);
        downArrowSecond = (ImageView) rootView.findViewById(R.id.imgDown2);
        txtSiteSettingAs = (TextView) rootView.findViewById(R.id.txtSiteSettingAs);
        txtTypeSettingAs = (TextView) rootView.findViewById(R.id.txtTypeSettingAs);
        txtTimeSettingAs = (TextView) rootView.findViewById(R.id.txtTimeSettingAs);
        lSiteSettingAs = (LinearLayout) rootView.findViewById(R.id.lSiteSettingAs);
        listview = (ListView) rootView.findViewById(R.id.listview);
        // Keeps the result list drawn above the home content that shares its parent layout.
        listview.bringToFront();

        // The header views are inflated once and reused for every search; ListView accepts each
        // only once at a time, which is why Moshtarak and the back button detach them all before
        // new results are attached.
        price_header = View.inflate(getActivity(), R.layout.price_header, null);
        weather_view = View.inflate(getActivity(), R.layout.weather_header, null);
        suggest_header = View.inflate(getActivity(), R.layout.suggest_header, null);
        pray = View.inflate(getActivity(), R.layout.pray_header, null);
        translate = View.inflate(getActivity(), R.layout.translate, null);
        //-----weather header component---------------------------
        txtWindSpeedName_h = (TextView) weather_view.findViewById(R.id.txtWindSpeedName_h);
        txtMinCurrent_h = (TextView) weather_view.findViewById(R.id.txtMinCurrent_h);
        txtMaxCurrent_h = (TextView) weather_view.findViewById(R.id.txtMaxCurrent_h);
        txtTempCurrent_h = (TextView) weather_view.findViewById(R.id.txtTempCurrent_h);
        txtNameCurrent_h = (TextView) weather_view.findViewById(R.id.txtNameCurrent_h);
        txtName5_h = (TextView) weather_view.findViewById(R.id.txtName5_h);
        txtMin5_h = (TextView) weather_view.findViewById(R.id.txtMin5_h);
        txtMax5_h = (TextView) weather_view.findViewById(R.id.txtMax5_h);
        txtName4_h = (TextView) weather_view.findViewById(R.id.txtName4_h);
        txtMin4_h = (TextView) weather_view.findViewById(R.id.txtMin4_h);
        txtMax4_h = (TextView) weather_view.findViewById(R.id.txtMax4_h);
        txtName3_h = (TextView) weather_view.findViewById(R.id.txtName3_h);
        txtMin3_h = (TextView) weather_view.findViewById(R.id.txtMin3_h);
        txtMax3_h = (TextView) weather_view.findViewById(R.id.txtMax3_h);
        txtName2_h = (TextView) weather_view.findViewById(R.id.txtName2_h);
        txtMin2_h = (TextView) weather_view.findViewById(R.id.txtMin2_h);
        txtMax2_h = (TextView) weather_view.findViewById(R.id.txtMax2_h);
        txtName1_h = (TextView) weather_view.findViewById(R.id.txtName1_h);
        txtMin1_h = (TextView) weather_view.findViewById(R.id.txtMin1_h);
        txtMax1_h = (TextView) weather_view.findViewById(R.id.txtMax1_h);
        imgSymbolCurrent_h = (ImageView) weather_view.findViewById(R.id.imgSymbolCurrent_h);
        imgSymbol5_h = (ImageView) weather_view.findViewById(R.id.imgSymbol5_h);
        imgSymbol4_h = (ImageView) weather_view.findViewById(R.id.imgSymbol4_h);
        imgSymbol3_h = (ImageView) weather_view.findViewById(R.id.imgSymbol3_h);
        imgSymbol2_h = (ImageView) weather_view.findViewById(R.id.imgSymbol2_h);
        imgSymbol1_h = (ImageView) weather_view.findViewById(R.id.imgSymbol1_h);
        //---------pray components------------------
        txtDate_ph = (TextView) pray.findViewById(R.id.txtDate_ph);
        txtLocation = (TextView) pray.findViewById(R.id.txtLocation);
        txtTimeCurrent = (TextView) pray.findViewById(R.id.txtTimeCurrent);
        txtOghatCurrent = (TextView) pray.findViewById(R.id.txtOghatCurrent);
        txtOghatName6 = (TextView) pray.findViewById(R.id.txtOghatName6);
        txtOghatTime6 = (TextView) pray.findViewById(R.id.txtOghatTime6);
        txtOghatName5 = (TextView) pray.findViewById(R.id.txtOghatName5);
        txtOghatTime5 = (TextView) pray.findViewById(R.id.txtOghatTime5);
        txtOghatName4 = (TextView) pray.findViewById(R.id.txtOghatName4);
        txtOghatTime4 = (TextView) pray.findViewById(R.id.txtOghatTime4);
        txtOghatName3 = (TextView) pray.findViewById(R.id.txtOghatName3);
        txtOghatTime3 = (TextView) pray.findViewById(R.id.txtOghatTime3);
        txtOghatName2 = (TextView) pray.findViewById(R.id.txtOghatName2);
        txtOghatTime2 = (TextView) pray.findViewById(R.id.txtOghatTime2);
        txtOghatName1 = (TextView) pray.findViewById(R.id.txtOghatName1);
        txtOghatTime1 = (TextView) pray.findViewById(R.id.txtOghatTime1);

        // Correction header views; their click handlers are set each time setCorrected runs.
        txtCorrected = (TextView) suggest_header.findViewById(R.id.txtCorrected);
        txtInput = (TextView) suggest_header.findViewById(R.id.txtInput);
        loading = (ProgressBar) rootView.findViewById(R.id.loading);
        // Tints the paging spinner; SRC_IN keeps the drawable's shape and replaces its colour.
        loading.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor
                (getActivity(), R.color.loadmore), PorterDuff.Mode.SRC_IN);
        mainload = (RelativeLayout) rootView.findViewById(R.id.mainload);

        layoutSettingAS = (RelativeLayout) rootView.findViewById(R.id.layoutSettingAS);

        // Home-page weather, prayer and date views, filled by MakeMainXml.onPostExecute.
        txtName1 = (TextView) rootView.findViewById(R.id.txtName1);
        txtName2 = (TextView) rootView.findViewById(R.id.txtName2);
        txtName3 = (TextView) rootView.findViewById(R.id.txtName3);
        txtMin1 = (TextView) rootView.findViewById(R.id.txtMin1);
        txtMin2 = (TextView) rootView.findViewById(R.id.txtMin2);
        txtMin3 = (TextView) rootView.findViewById(R.id.txtMin3);
        txtMax1 = (TextView) rootView.findViewById(R.id.txtMax1);
        txtMax2 = (TextView) rootView.findViewById(R.id.txtMax2);
        txtMax3 = (TextView) rootView.findViewById(R.id.txtMax3);
        txtCity = (TextView) rootView.findViewById(R.id.txtCity);
        txtTime1 = (TextView) rootView.findViewById(R.id.txtTime1);
        txtTime2 = (TextView) rootView.findViewById(R.id.txtTime2);
        txtTime3 = (TextView) rootView.findViewById(R.id.txtTime3);
        Time1 = (TextView) rootView.findViewById(R.id.Time1);
        Time2 = (TextView) rootView.findViewById(R.id.Time2);
        Time3 = (TextView) rootView.findViewById(R.id.Time3);
        txtDate1 = (TextView) rootView.findViewById(R.id.txtDate1);
        txtDate2 = (TextView) rootView.findViewById(R.id.txtDate2);
        txtDate3 = (TextView) rootView.findViewById(R.id.txtDate3);

        txtCurrentTemp = (TextView) rootView.findViewById(R.id.txtTempCurrent);
        txtWindSpeedName = (TextView) rootView.findViewById(R.id.txtWindSpeedName);
        imgSymbol1 = (ImageView) rootView.findViewById(R.id.imgSymbol1);
        imgSymbol2 = (ImageView) rootView.findViewById(R.id.imgSymbol2);
        imgSymbol3 = (ImageView) rootView.findViewById(R.id.imgSymbol3);
        imgSymbolCurrent = (ImageView) rootView.findViewById(R.id.imgSymbolCurrent);
        setCity = (ImageView) rootView.findViewById(R.id.setCity);


        mScrollView = (RelativeLayout) rootView.findViewById(R.id.mScrollView);
        // Home content stays hidden until MakeMainXml succeeds, so an empty layout never shows
        // while offline or while loading.
        mScrollView.setVisibility(View.INVISIBLE);
        hScrollView = (LinearLayout) rootView.findViewById(R.id.horizontalScrollView);
        dateLayout = (LinearLayout) rootView.findViewById(R.id.dateLayout);
        prayLayout = (RelativeLayout) rootView.findViewById(R.id.prayLayout);
        scrollView = (ObservableScrollView) rootView.findViewById(R.id.ObservableScrollView);
        searchBoxResult = (RelativeLayout) rootView.findViewById(R.id.searchBoxResult);
        arcMenu = (ArcMenu) rootView.findViewById(R.id.arcMenu);
        //--------------------------- init functions---------
        initArcMenu(arcMenu, ITEM_DRAWABLES, 0);

        advanceSearchButton = (ImageView) rootView.findViewById(R.id.advanceSearch);

        backToMainButton = (ImageView) rootView.findViewById(R.id.backToMain);
        // The advanced dialog is only offered when online, because accepting it starts a request
        // at once.
        advanceSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!function.isOnline(getActivity())) {
                    function.MakeDialogDisconnect(getActivity());
                } else {
                    makeDialogAS();
                }
            }
        });

        backToMainButton.setOnClickListener(new View.OnClickListener() {
            // Returns from results to the home view; the first-page request is cancelled so its
            // onPostExecute, which never runs for a cancelled task, cannot refill the list
            // afterwards.
            @Override
            public void onClick(View view) {
                if (remotAsync != null) {
                    remotAsync.cancel(true);
                }
                try
                {
                    arcMenu.setVisibility(View.VISIBLE);
                    searchBoxResult.setVisibility(View.GONE);
                    scrollView.setVisibility(View.VISIBLE);
                    layoutSettingAS.setVisibility(View.GONE);
                    typeSearch = "simplesearch";
                    mScrollView.setVisibility(View.VISIBLE);
                    listview.setVisibility(View.GONE);
                    loading.setVisibility(View.GONE);
                    loading.setVisibility(View.INVISIBLE);
                    mainload.setVisibility(View.INVISIBLE);
                  //---------------- price header---
                    listview.removeHeaderView(price_header);
                    if (priceItems != null)
                        priceItems.removeAllViews();
                    if (priceMoreLayout != null)
                        priceMoreLayout.removeAllViews();
                    listview.removeHeaderView(pray);
                    listview.removeHeaderView(weather_view);
                    listview.removeHeaderView(translate);

                    // newsHeader is only read when newssize is above zero, and newssize only grows
                    // after setServices has created that list.
                    for(int i=0;i<newssize;i++)
                        listview.removeHeaderView(newsHeader.get(i));
                }
                catch (Exception e)
                {
                    FirebaseCrash.log(TAG + ":backToMain Click");
                    FirebaseCrash.logcat(Log.ERROR, TAG + ":backToMain Click", "" + e);
                    FirebaseCrash.report(e);
                }
            }
        });


        // Tapping the weather strip turns into a weather query for the current city; both boxes
        // are set because search() reads search_edit_Result.
        hScrollView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!function.isOnline(getActivity())) {
                    function.MakeDialogDisconnect(getActivity());
                } else {
                    String s = "آب و هوای " + shahr;
                    editText.setText(s);
                    search_edit_Result.setText(s);
                    search();
                    Bundle bundle = new Bundle();
                    bundle.putString("service_name", "web service");
                    mFirebaseAnalytics.logEvent("clickOnWeatherHomePage_" + Constant.param_source, bundle);
                }
            }

        });
        // Same shortcut for prayer times, with the query built from shahr at tap time.
        prayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!function.isOnline(getActivity())) {
                    function.MakeDialogDisconnect(getActivity());
                } else {
                    String s = "اوقات شرعی " + shahr;
                    editText.setText(s);
                    search_edit_Result.setText(s);
                    search();
                    Bundle bundle = new Bundle();
                    bundle.putString("service_name", "web service");
                    mFirebaseAnalytics.logEvent("clickOnPrayHomePage_" + Constant.param_source, bundle);
                }
            }
        });
        // Tapping the settings summary reopens the advanced dialog prefilled with the current
        // advanced values.
        layoutSettingAS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                makeDialogAS();
            }
        });
        // Closing the summary bar drops back to simple search and reruns the current query, but
        // only if the box is not empty.
        closeSettingAsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!function.isOnline(getActivity())) {
                    function.MakeDialogDisconnect(getActivity());
                } else {
                    typeSearch = "simplesearch";
                    layoutSettingAS.setVisibility(View.GONE);
                    if (!search_edit_Result.getText().toString().equals("")) {
                        search();
                    }
                }
            }
        });

        // Rebuilds the dropdown adapter from the current history because Moshtarak detaches both
        // adapters after every search; without this the suggestions would not reappear.
        editText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    autoAdapter = new CustomAdapterAutoCompleteText(getActivity(), suggest);
                    editText.setAdapter(autoAdapter);
                    editText.setThreshold(1);
                } catch (Exception e) {
                    FirebaseCrash.log(TAG + ":editText Click");
                    FirebaseCrash.logcat(Log.ERROR, TAG + ":editText Click", "" + e);
                    FirebaseCrash.report(e);

                }
            }
        });
        search_edit_Result.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    autoAdapter = new CustomAdapterAutoCompleteText(getActivity(), suggest);
                    search_edit_Result.setAdapter(autoAdapter);
                    search_edit_Result.setThreshold(1);
                } catch (Exception e) {
                    FirebaseCrash.log(TAG + ":search_edit_Result Click");
                    FirebaseCrash.logcat(Log.ERROR, TAG + ":search_edit_Result Click", "" + e);
                    FirebaseCrash.report(e);
                }
            }
        });
        // Kept for hiding the keyboard after a search is started from either box.
        inputMethodManager = (InputMethodManager) getActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // Keyboard search key on the home box; in advanced mode txtTime, txtType, inputWordExact
        // and inputSite come from the advanced dialog, which has always run by then because only
        // its accept button sets typeSearch to "advancesearch".
        editText.setOnEditorActionListener(new OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String query = editText.getText().toString();
                    search_edit_Result.setText(query);

                    if (typeSearch.equals("simplesearch"))
                        search();
                    else if (typeSearch.equals("advancesearch")) {
                        String period = setTime(txtTime.getText().toString());
                        String fileType = setType(txtType.getText().toString());
                        inputWordExact.setText(query);
                        searchAS(period, fileType, query, inputSite.getText().toString());
                    }
                    inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                    // Returning true consumes the action so the keyboard does not act on it again.
                    handled = true;
                }
                return handled;
            }
        });
        // Same handling for the result box, mirroring its text into the home box first.
        search_edit_Result.setOnEditorActionListener(new OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // Clears any stored correction so a newly typed query is not sent with the
                    // previous result's qp value.
                    corrected = "";
                    String query = search_edit_Result.getText().toString();
                    editText.setText(query);
                    if (typeSearch.equals("simplesearch"))
                        search();
                    else if (typeSearch.equals("advancesearch")) {
                        String period = setTime(txtTime.getText().toString());
                        String fileType = setType(txtType.getText().toString());
                        inputWordExact.setText(query);
                        searchAS(period, fileType, query, inputSite.getText().toString());
                    }
                    inputMethodManager.hideSoftInputFromWindow(
                            search_edit_Result.getWindowToken(), 0);
                    handled = true;
                }
                return handled;
            }
        });
        // A picked suggestion is written to both boxes and searched at once, using the same simple
        // or advanced branch as the keyboard action.
        editText.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                String selection = (String) arg0.getItemAtPosition(arg2);
                editText.setText(selection);
                search_edit_Result.setText(selection);
                String query = editText.getText().toString();
                search_edit_Result.setText(query);
                if (typeSearch.equals("simplesearch"))
                    search();
                else if (typeSearch.equals("advancesearch")) {
                    String period = setTime(txtTime.getText().toString());
                    String fileType = setType(txtType.getText().toString());
                    inputWordExact.setText(query);
                    searchAS(period, fileType, query, inputSite.getText().toString());
                }
                inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
            }

        });
        // Same for a suggestion picked in the result box; the keyboard is hidden through
        // editText's window token, which belongs to the same window.
        search_edit_Result.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                String selection = (String) arg0.getItemAtPosition(arg2);
                editText.setText(selection);
                search_edit_Result.setText(selection);
                String query = search_edit_Result.getText().toString();
                if (typeSearch.equals("simplesearch"))
                    search();
                else if (typeSearch.equals("advancesearch")) {
                    String period = setTime(txtTime.getText().toString());
                    String fileType = setType(txtType.getText().toString());
                    inputWordExact.setText(query);
                    searchAS(period, fileType, query, inputSite.getText().toString());
                }
                inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
            }
        });

        // Shows the clear icon only while the home box holds text.
        editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!s.toString().equals(""))
                    imgClearRight.setVisibility(View.VISIBLE);
                else
                    imgClearRight.setVisibility(View.INVISIBLE);
            }
        });

        // Same clear-icon rule for the result box.
        search_edit_Result.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!s.toString().equals(""))
                    imgClearResult.setVisibility(View.VISIBLE);
                else
                    imgClearResult.setVisibility(View.INVISIBLE);
            }
        });

        // Both boxes are cleared together because every search path keeps them mirrored.
        imgClearRight.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                editText.setText("");
                search_edit_Result.setText("");
            }
        });

        imgClearResult.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                editText.setText("");
                search_edit_Result.setText("");
            }
        });
        // The city picker needs the network because choosing a province or city fetches lists from
        // the location servlet.
        setCity.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (!function.isOnline(getActivity())) {
                        function.MakeDialogDisconnect(getActivity());
                    } else {
                        makeDialogCity();
                    }
                } catch (Exception e) {
                    FirebaseCrash.log(TAG + ":setCity Click");
                    FirebaseCrash.logcat(Log.ERROR, TAG + ":setCity Click", "" + e);
                    FirebaseCrash.report(e);
                }
            }
        });
        // A stored value of 0 means no font size was ever saved, so 15 is used as the default.
        Settings.fontSize = loadSizeSavedPreferences();
        if (Settings.fontSize == 0) {
            Settings.fontSize = 15;
        }
        sharedPreOstan = loadOstan();
        sharedPreShahr = loadShahr();

        // The "null" string default from the loaders means nothing saved, in which case the field
        // defaults stay in place.
        if(!sharedPreOstan.equals("null"))
            ostan=sharedPreOstan;
        if(!sharedPreShahr.equals("null"))
            shahr=sharedPreShahr;
        // Filled before any weather header can be built in setServices.
        map = new HashMap<String, Integer>();
        function.setSymbol(map);
        // With location permission and no stored "permission" entry, GetCity runs first and stores
        // "call", so later starts skip it and go straight to MakeMainXml with the stored or
        // default city; offline, the spinner is hidden and the home view stays empty.
        if (function.isOnline(getActivity())) {
            if(function.locationPermissions(getActivity())&&loadPre().equals("null"))
                new GetCity().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            else
                new MakeMainXml().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            function.MakeDialogDisconnect(getActivity());
            mainload.setVisibility(View.INVISIBLE);
        }



        try {

            // The history comes back as a Set, so its order after a restart is that set's
            // iteration order rather than the order of searching.
            Set<String> set = loadSavedPreferencesAutoComplete();
            if (set != null)
                suggest = new ArrayList<String>(set);
            // Keeps only the newest Constant.count entries: with a limit of 20 and 25 stored,
            // indices 5 to 24 remain; subList returns a view over the list it came from.
            if (suggest.size() > Constant.count) {
                try {
                    suggest = suggest.subList(suggest.size() - Constant.count, suggest.size());
                    function.savePreferencesAutoComplete("suggest", getActivity());
                } catch (Exception e) {
                    FirebaseCrash.log(TAG + ":check suggest list");
                    FirebaseCrash.logcat(Log.ERROR, TAG + ":check suggest list", "" + e);
                    FirebaseCrash.report(e);
                }
            }

            // One adapter instance backs both boxes, with suggestions after a single character.
            autoAdapter = new CustomAdapterAutoCompleteText(getActivity(), suggest);
            editText.setAdapter(autoAdapter);
            editText.setThreshold(1);
            search_edit_Result.setAdapter(autoAdapter);
            search_edit_Result.setThreshold(1);

        } catch (Exception e) {
            FirebaseCrash.log(TAG + ":setadapter edittext");
            FirebaseCrash.logcat(Log.ERROR, TAG + ":setadapter edittext", "" + e);
            FirebaseCrash.report(e);

        }
        // Search button on the home box: mirrors its text into the result box, clears any stored
        // correction and starts the search that matches typeSearch.
        buttonSearch.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                corrected = "";
                String word = editText.getText().toString();
                search_edit_Result.setText(word);
                if (typeSearch.equals("simplesearch"))
                    search();
                else if (typeSearch.equals("advancesearch")) {
                    String period = setTime(txtTime.getText().toString());
                    String fileType = setType(txtType.getText().toString());
                    inputWordExact.setText(word);
                    searchAS(period, fileType, word, inputSite.getText().toString());

                }

            }
        });

        // Search button on the result box, mirroring in the opposite direction.
        btnSearchResult.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                corrected = "";
                String word = search_edit_Result.getText().toString();
                editText.setText(word);

                if (typeSearch.equals("simplesearch"))
                    search();
                else if (typeSearch.equals("advancesearch")) {
                    String period = setTime(txtTime.getText().toString());
                    String fileType = setType(txtType.getText().toString());
                    inputWordExact.setText(word);
                    searchAS(period, fileType, word, inputSite.getText().toString());

                }
            }
        });


        // A result tap is logged through the click URL and opened by function.recyclerItemClick;
        // non-selectable headers still count as positions, so the position must be shifted.
        listview.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                try {
                    if (!function.isOnline(getActivity())) {
                        function.MakeDialogDisconnect(getActivity());
                    } else {

                        // Example: with a price header, a translation header and one collapsed
                        // news header, a tap at position 5 subtracts newscntr 1, 1 for the service
                        // and 1 for translation, giving resultList index 2.
                        int pos = arg2;
                        if (isnews)
                            pos = pos - newscntr;
                        if (isservice)
                            pos = pos - 1;
                        if (istranslate)
                            pos = pos - 1;
                        if (isSuggestion)
                            pos = pos - 1;
                        // Marks the row as visited in the adapter's selection list, which
                        // LoadMoreDataTask later carries over to the rebuilt adapter.
                        adapter.setSelectedIndex(pos);
                        String url = resultList.get(pos).getResult_url();
                        String title = resultList.get(pos).getResult_title();
                        //----------click on web result--------------
                        String city = URLEncoder.encode(shahr, "utf-8");
                        title = URLEncoder.encode(title, "utf-8");
                        String q = "http://cytalin.ir/murl?q=" + text + "&city=" + city +
                                "&pos=" + pos + "&title=" + title + "&link=" + URLEncoder.encode(url, "utf-8");
                        function.recyclerItemClick(getActivity(), q);
                        Bundle bundle = new Bundle();
                        bundle.putString("service_name", "web service");
                        mFirebaseAnalytics.logEvent("clickOnItemWebRslt_" + Constant.param_source, bundle);

                    }

                } catch (Exception e) {
                    FirebaseCrash.log(TAG + ":listview click on item");
                    FirebaseCrash.logcat(Log.ERROR, TAG + ":listview click on item", "" + e);
                    FirebaseCrash.report(e);

                }
            }
        });

        return rootView;
    }

    /**
     * Adds one white-tinted image button per drawable; position is copied into a final local so
     * each listener opens the screen for its own index.
     */
    private void initArcMenu(ArcMenu menu, int[] itemDrawables, final int initialState) {
        final int itemCount = itemDrawables.length;
        for (int i = 0; i < itemCount; i++) {
            AppCompatImageView item = new AppCompatImageView(getActivity());
            item.setImageResource(itemDrawables[i]);
            item.setBackgroundResource(R.drawable.back_items);
            item.setColorFilter(ContextCompat.getColor
                    (getActivity(), R.color.white));

            final int position = i;
            menu.addItem(item, "", new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    switch (position) {
                        case 0:
                            Intent s = new Intent(getActivity(), Settings.class);
                            startActivity(s);
                            break;
                        case 1:
                            Intent abus = new Intent(getActivity(), AboutUs.class);
                            startActivity(abus);
                            break;
                        case 2:
                            Intent f = new Intent(getActivity(), Feedback.class);
                            startActivity(f);
                            break;
                        case 3:
                            Intent a = new Intent(getActivity(), About.class);
                            startActivity(a);
                            break;
                    }
                }
            });
        }
    }

    /**
     * Fetches and parses one result page off the UI thread, then on the UI thread fills
     * resultList, adds headers and installs the paging scroll listener.
     */
    private class RemoteDataTask extends AsyncTask<String, String, String> {
        String url;
        ServicesList list;

        RemoteDataTask(String url) {
            this.url = url;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The full-screen spinner stays up until onPostExecute, which hides it on both success
            // and failure.
            mainload.setVisibility(View.VISIBLE);

        }

        @Override
        protected String doInBackground(String... strings) {

            // An empty result means success; "Exception Caught" tells onPostExecute to skip
            // everything except hiding the spinner.
            String result = "";

            try {
                ServicesParser serviceParser = new ServicesParser();
                String s = function.getUrlContents(url);
                Log.e("web url:", url);
                // A search started meanwhile cancels this one; its results are taken on the UI
                // thread, which a cancelled task never reaches.
                list = serviceParser.parse(s);
            } catch (Exception e) {
                FirebaseCrash.log(TAG + ":RemoteDataTask doInBackground");
                FirebaseCrash.logcat(Log.ERROR, TAG + ":RemoteDataTask doInBackground", "" + e);
                FirebaseCrash.report(e);
                result = "Exception Caught";
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            mainload.setVisibility(View.INVISIBLE);

            // On success the parsed list replaces servicesList and its results are appended to
            // resultList, which Moshtarak emptied before this request began.
            if (result != null && !result.equals("Exception Caught")) {
                servicesList = list;
                resultList.addAll(servicesList.getSearchList());
                // A toast reports an empty page, but headers such as weather or prayer can still
                // be shown above the empty list.
                if (resultList.isEmpty()) {
                    Toast.makeText(getActivity(),
                            getResources().getString(R.string.noresult),
                            Toast.LENGTH_LONG).show();
                }
                // Header building runs in its own try so a malformed service block cannot stop the
                // result list from appearing.
                try {
                    //------set all services-----------------------
                    setServices();
                } catch (Exception e) {
                    FirebaseCrash.log(TAG + ":RemoteDataTask onPostExecute");
                    FirebaseCrash.logcat(Log.ERROR, TAG + ":RemoteDataTask onPostExecute", "" + e);
                    FirebaseCrash.report(e);
                }

                // The suggestion text drives the correction header, while corrected keeps the
                // server's corrected phrase for the next search() call.
                String suggestion = servicesList.getSuggestion();
                corrected = servicesList.getCorrected();

                if (suggestion != null && !suggestion.equals("")) {
                    setCorrected(suggestion);
                }

                // ----------set main list---------------
                adapter = new ListViewAdapter(getActivity(), resultList);
                List<Integer> selectedIndices = new ArrayList<Integer>();
                adapter.setSelectedList(selectedIndices);
                listview.setAdapter(adapter);
                listview.setVisibility(View.VISIBLE);

                //-----------load more---------------------
                listview.setOnScrollListener(new AbsListView.OnScrollListener() {

                    public void onScrollStateChanged(AbsListView view, int scrollState) {

                        int threshold = 1;
                        int count = listview.getCount();

                        if (scrollState == SCROLL_STATE_IDLE) {
                            if (listview.getLastVisiblePosition() >= count - threshold) {
                                if (!function.isOnline(getActivity())) {
                                    function.MakeDialogDisconnect(getActivity());
                                } else {

                                    String Url = "";
                                    // isloading is set in LoadMoreDataTask.onPreExecute, so
                                    // repeated idle events at the bottom start only one request.
                                    if (!isloading) {
                                        //-----simple search url---
                                        if (typeSearch.equals("simplesearch"))
                                            Url = "http://m.cytalin.ir/mobile-arbiter/MobileArbiter/webservlet?utm-source=cafebazaar&type=result&Version=1&nrpp=10&co=" + counter + "" +
                                                    "&query=" + text;
                                            //-----advance search url---
                                        else {
                                            // Advanced paging rebuilds its parameters from the
                                            // stored advanced settings instead of the dialog
                                            // views, re-encoding the raw query and site.
                                            String period = setTime(asTime);
                                            String fileType = setType(asType);
                                            String query = "";
                                            String domain = "";
                                            try {
                                                query = URLEncoder.encode(asQuery, "UTF-8");
                                                domain = URLEncoder.encode(asDomain, "UTF-8");
                                            } catch (Exception e) {
                                                FirebaseCrash.log(TAG + ":RemoteDataTask onPostExecute*");
                                                FirebaseCrash.logcat(Log.ERROR, TAG + ":RemoteDataTask onPostExecute*", "" + e);
                                                FirebaseCrash.report(e);
                                            }

                                            Url = "http://m.cytalin.ir/mobile-arbiter/MobileArbiter/webservlet?" +
                                                    "utm-source=cafebazaar&type=ADsearch&nrpp=10&co=" + counter + "&query=" + query + "" +
                                                    "&site=" + domain + "&period=" + period + "&fileType=" + fileType;
                                        }
                                        // Kept so Moshtarak can cancel it when a new search
                                        // starts.
                                        loadMoreAsync = new LoadMoreDataTask(Url).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                    }
                                }
                            }
                        }
                    }

                    public void onScroll(AbsListView view, int firstVisible, int visibleCount, int totalCount) {

                    }
                });
            }
        }

        /**
         * Loads the next page and appends it to resultList; as an inner class it shares the
         * fragment's list, counter and adapter state.
         */
        private class LoadMoreDataTask extends AsyncTask<String, String, String> {
            String url;
            ServicesList list;

            LoadMoreDataTask(String url) {
                this.url = url;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Flagged on the UI thread before the background work starts, which is what blocks
                // a second request from the scroll listener.
                isloading = true;
                loading.setVisibility(View.VISIBLE);
                loading.bringToFront();
            }

            @Override
            protected String doInBackground(String... strings) {
                String result = "";
                try {
                    ServicesParser shomarni = new ServicesParser();
                    String s = function.getUrlContents(url);
                    // As in RemoteDataTask, the page is taken on the UI thread, which a task
                    // cancelled by a new search never reaches.
                    list = shomarni.parse(s);
                } catch (Exception e) {
                    FirebaseCrash.log(TAG + ":LoadMoreDataTask doInBackground");
                    FirebaseCrash.logcat(Log.ERROR, TAG + ":LoadMoreDataTask doInBackground", "" + e);
                    FirebaseCrash.report(e);
                    result = "Exception Caught";
                }
                return result;
            }

            @Override
            protected void onPostExecute(String result) {
                // The flag is cleared on failure too, so scrolling to the bottom again retries;
                // counter only advances on success, so the retry asks for the same offset.
                isloading = false;
                loading.setVisibility(View.INVISIBLE);
                if (result != null && !result.equals("Exception Caught")) {
                    try {
                        servicesList = list;
                        resultList.addAll(servicesList.getSearchList());
                        counter = counter + 10;
                        // Replacing the adapter resets the scroll, so the first visible position
                        // and its pixel offset are saved and restored: index 7 at top -40 comes
                        // back at the same spot.
                        int index = listview.getFirstVisiblePosition();
                        View v = listview.getChildAt(0);
                        int top = (v == null) ? 0 : v.getTop();

                        // The adapter's last-position value is copied across to the rebuilt
                        // adapter so it stays the same after paging.
                        int getlast = adapter.getlastposition();

                        adapter = new ListViewAdapter(getActivity(), resultList);
                        listview.setAdapter(adapter);

                        adapter.setlastposition(getlast);
                        listview.setSelectionFromTop(index, top);
                        // The visited rows held by ListViewAdapter carry over, so rows opened on
                        // earlier pages stay marked.
                        List<Integer> selectedIndices = ListViewAdapter.getSelectedList();
                        adapter.setSelectedList(selectedIndices);
                        adapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        FirebaseCrash.log(TAG + ":LoadMoreDataTask onPostExecute");
                        FirebaseCrash.logcat(Log.ERROR, TAG + ":LoadMoreDataTask onPostExecute", "" + e);
                        FirebaseCrash.report(e);
                    }
                }
            }

        }
    }

    /**
     * Loads the home feed for shahr and fills the home view; it runs at start-up, after locating
     * the user, from the location listener and after choosing a city.
     */
    private class MakeMainXml extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mainload.setVisibility(View.VISIBLE);
            // Home content is hidden while loading so stale data for the previous city is not
            // shown.
            mScrollView.setVisibility(View.INVISIBLE);
        }

        @Override
        protected String doInBackground(String... name) {
            String result = "";
            try {
                String shahrName = "";
                String u = "http://m.cytalin.ir/mobile-arbiter/MobileArbiter/webservlet?utm-id=" + Constant.utm_id + "&utm-source=cafebazaar" +
                        "&type=newhome&Version=1&query=";
                XMLPullParserMain parser = new XMLPullParserMain();
                // The city name is URL-encoded before being appended as the query value.
                shahrName = URLEncoder.encode(shahr, "utf-8");
                String url = u + shahrName;
                Log.e("home_url:", url);

                String s = function.getUrlContents(url);
                // getBytes without arguments uses the platform default charset for the parser
                // input.
                ByteArrayInputStream bain = new ByteArrayInputStream(s.getBytes());
                home = parser.parseHomePage(bain);

            } catch (Exception e) {
                FirebaseCrash.log(TAG + ":MakeMainXml doInBackground");
                FirebaseCrash.logcat(Log.ERROR, TAG + ":MakeMainXml doInBackground", "" + e);
                FirebaseCrash.report(e);
                result = "Exception Caught";
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            mainload.setVisibility(View.INVISIBLE);
            // On success, version() runs before the view is filled, so its dialogs appear over the
            // new home screen.
            if (result != null && !result.equals("Exception Caught")) {
                mScrollView.setVisibility(View.VISIBLE);

                version();
                SharedPreferences s = PreferenceManager.getDefaultSharedPreferences(getActivity());
                try {
                    txtCity.setText(shahr);
                    // Index 0 holds today's weather and indices 1 to 3 the next three days; the
                    // city name from the feed replaces shahr, so the saved city matches what the
                    // server returned.
                    if (home.getItemNextDays() != null && home.getItemNextDays().size() != 0) {
                        hScrollView.setVisibility(View.VISIBLE);
                        Home.Weather currentWeather = home.getItemNextDays().get(0);
                        if (currentWeather != null) {
                            imgSymbolCurrent.setImageResource(setSymbol(currentWeather.getIconWeahterToday()));
                            txtCurrentTemp.setText(currentWeather.getCurrentTemp() + "°");
                            txtWindSpeedName.setText(currentWeather.getWindSpeedName());
                            shahr = currentWeather.getCityName();

                            txtCity.setText(shahr);
                        }
                        Home.Weather tomrrowWeather = home.getItemNextDays().get(1);
                        if (tomrrowWeather != null) {
                            txtName1.setText(tomrrowWeather.getTomorrow());
                            imgSymbol1.setImageResource(setSymbol(tomrrowWeather.getIconWeahterTomorrow()));
                            txtMax1.setText(tomrrowWeather.getMaxTempTomorrow() + "°");
                            txtMin1.setText(tomrrowWeather.getMinTempTomorrow() + "°");
                        }
                        Home.Weather one_tomrrowWeather = home.getItemNextDays().get(2);
                        if (one_tomrrowWeather != null) {
                            txtName2.setText(one_tomrrowWeather.getOneDayAfterTomorrow());
                            txtMax2.setText(one_tomrrowWeather.getMaxTempOneTomorrow() + "°");
                            imgSymbol2.setImageResource(setSymbol(one_tomrrowWeather.getIconWeahterOneTomorrow()));
                            txtMin2.setText(one_tomrrowWeather.getMinTempOneTomorrow() + "°");
                        }
                        Home.Weather tow_tomrrowWeather = home.getItemNextDays().get(3);
                        if (tow_tomrrowWeather != null) {
                            txtName3.setText(tow_tomrrowWeather.getTowDayAfterTomorrow());
                            txtMax3.setText(tow_tomrrowWeather.getMaxTempTowTomorrow() + "°");
                            imgSymbol3.setImageResource(setSymbol(tow_tomrrowWeather.getIconWeahterTowTomorrow()));
                            txtMin3.setText(tow_tomrrowWeather.getMinTempTowTomorrow() + "°");

                        }
                    } else {
                        // No weather data for this city hides the strip and shows a toast while
                        // prayer and dates are still tried.
                        hScrollView.setVisibility(View.GONE);
                        Toast.makeText(getActivity(), "اطلاعات شهر مورد نظر موجود نیست!", Toast.LENGTH_LONG).show();
                    }
                    //------------------------pray------------------------------------------
                    if (home.getPrayList() != null && home.getPrayList().size() != 0) {
                        prayLayout.setVisibility(View.VISIBLE);
                        txtTime1.setText(home.getPrayList().get(0).getValue());
                        txtTime2.setText(home.getPrayList().get(1).getValue());
                        txtTime3.setText(home.getPrayList().get(2).getValue());
                        Time1.setText(home.getPrayList().get(0).getName());
                        Time2.setText(home.getPrayList().get(1).getName());
                        Time3.setText(home.getPrayList().get(2).getName());
                    } else {
                        prayLayout.setVisibility(View.INVISIBLE);
                    }
                    //--------------Date-------------------------------------------------
                    if (home.getListTime() != null && home.getListTime().size() != 0) {
                        dateLayout.setVisibility(View.VISIBLE);
                        txtDate1.setText(home.getListTime().get(0));
                        txtDate2.setText(home.getListTime().get(1));
                        txtDate3.setText(home.getListTime().get(2));
                    } else {
                        dateLayout.setVisibility(View.INVISIBLE);
                    }
                } catch (Exception e) {
                    mScrollView.setVisibility(View.INVISIBLE);
                    FirebaseCrash.log(TAG + ":MakeMainXml onPostExecute");
                    FirebaseCrash.logcat(Log.ERROR, TAG + ":MakeMainXml onPostExecute", "" + e);
                    FirebaseCrash.report(e);
                }
                // The city is saved even if filling failed, and the "isLocation" preference is set
                // to true after every successful load.
                savePreferences("shahr", shahr);

                Editor edit = s.edit();
                edit.putBoolean("isLocation", true);
                edit.commit();

            }
        }
    }

    /**
     * Fetches the cities of the province whose id is passed and opens the city picker with them;
     * progressLayout and acceptLayout belong to the city dialog, so this task only works while
     * that dialog has been created.
     */
    private class GetShahrOnly extends AsyncTask<String, String, Void> {
        TextView shahrView;

        public GetShahrOnly(TextView shahrView) {
            this.shahrView = shahrView;
        }

        /**
         * The accept button is hidden while loading so a city cannot be confirmed mid-request.
         */
        protected void onPreExecute() {
            progressLayout.setVisibility(View.VISIBLE);
            acceptLayout.setVisibility(View.GONE);
        }


        @Override
        protected Void doInBackground(String... args) {
            try {
                XMLPullParserMain parser;
                String url = "http://m.cytalin.ir/mobile-arbiter/MobileArbiter/locationservlet?" +
                        "utm-source=cafebazaar&state=0&type=location&city=" + args[0];
                String s = function.getUrlContents(url);
                // An empty response leaves shahrPlaces as it was, and onPostExecute then opens no
                // picker if it is still empty.
                if (s != null && !s.equals("")) {
                    parser = new XMLPullParserMain();
                    ByteArrayInputStream bain = new ByteArrayInputStream(s.getBytes("UTF-8"));
                    shahrPlaces = parser.parseOstan(bain);
                }
            } catch (Exception e) {
                FirebaseCrash.log(TAG + ":GetShahrOnly doInBackground");
                FirebaseCrash.logcat(Log.ERROR, TAG + ":GetShahrOnly doInBackground", "" + e);
                FirebaseCrash.report(e);
            }
            return null;
        }

        /**
         * The picker opens only when at least one city arrived.
         */
        protected void onPostExecute(Void result) {
            progressLayout.setVisibility(View.GONE);
            acceptLayout.setVisibility(View.VISIBLE);
            if (shahrPlaces != null && shahrPlaces.size() != 0) {
                if (shahrView != null) {
                    makeDialogShahr(shahrView, shahrPlaces);
                }
            }
        }
    }

    /**
     * Same request as GetShahrOnly, used after a province is picked: instead of opening a picker
     * it preselects the first city of the new province.
     */
    private class GetShahr extends AsyncTask<String, String, Void> {
        TextView shahrView;

        public GetShahr(TextView shahrView) {
            this.shahrView = shahrView;
        }

        protected void onPreExecute() {
            progressLayout.setVisibility(View.VISIBLE);
            acceptLayout.setVisibility(View.GONE);
        }


        @Override
        protected Void doInBackground(String... args) {
            try {
                XMLPullParserMain parser;
                String url = "http://m.cytalin.ir/mobile-arbiter/MobileArbiter/locationservlet?" +
                        "utm-source=cafebazaar&state=0&type=location&city=" + args[0].toString();
                String s = function.getUrlContents(url);
                if (s != null && !s.equals("")) {
                    parser = new XMLPullParserMain();
                    ByteArrayInputStream bain = new ByteArrayInputStream(s.getBytes("UTF-8"));
                    shahrPlaces = parser.parseOstan(bain);
                }
            } catch (Exception e) {
                FirebaseCrash.log(TAG + ":GetShahr doInBackground");
                FirebaseCrash.logcat(Log.ERROR, TAG + ":GetShahr doInBackground", "" + e);
                FirebaseCrash.report(e);
            }
            return null;
        }

        protected void onPostExecute(Void result) {
            progressLayout.setVisibility(View.GONE);
            acceptLayout.setVisibility(View.VISIBLE);
            if (shahrPlaces != null && shahrPlaces.size() != 0) {
                if (shahrView != null) {
                    // shahrPlaces now holds the new province's cities, so the next tap on the city
                    // row lists them without another request.
                    shahrView.setText(shahrPlaces.get(0).getName());
                }
            }
        }
    }

    /**
     * Fetches the province list and opens the province picker.
     */
    private class GetOstan extends AsyncTask<Void, Void, Void> {
        TextView ostanView, shahrView;

        public GetOstan(TextView ostanView, TextView shahrView) {
            this.ostanView = ostanView;
            this.shahrView = shahrView;
        }

        protected void onPreExecute() {
            progressLayout.setVisibility(View.VISIBLE);
            acceptLayout.setVisibility(View.GONE);
        }


        @Override
        protected Void doInBackground(Void... voids) {
            try {
                String url = "http://m.cytalin.ir/mobile-arbiter/MobileArbiter/locationservlet?" +
                        "utm-source=cafebazaar&state=1&type=location";
                String s = function.getUrlContents(url);
                XMLPullParserMain parser;
                if (s != null && !s.equals("")) {
                    parser = new XMLPullParserMain();
                    ByteArrayInputStream bain = new ByteArrayInputStream(s.getBytes("UTF-8"));
                    ostanPlaces = parser.parseOstan(bain);
                }
            } catch (Exception e) {
                FirebaseCrash.log(TAG + ":GetOstan doInBackground");
                FirebaseCrash.logcat(Log.ERROR, TAG + ":GetOstan doInBackground", "" + e);
                FirebaseCrash.report(e);
            }
            return null;
        }

        protected void onPostExecute(Void result) {
            progressLayout.setVisibility(View.GONE);
            acceptLayout.setVisibility(View.VISIBLE);
            if (ostanPlaces != null && ostanPlaces.size() != 0) {
                // Picking a province starts GetShahr, which fills the city text for that province.
                makeDialogSelected(ostanView, shahrView, ostanPlaces);
            }
        }
    }

    /**
     * Finds a rough position from the last known location (network first, GPS as fallback) and
     * then loads the home feed; it also registers the one-shot listener for a fresh fix.
     */
    private class GetCity extends AsyncTask<String, String, String> {
        Location loc;
        /**
         * Update request limits: at most one update per 60000 ms and per 10 metres of movement.
         */
        long minDistance = 10;
        long minTime = 1000 * 60;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... name) {
            try {
                lm = (LocationManager) getActivity().getSystemService(
                        Context.LOCATION_SERVICE);
                // A security or other failure leaves loc null, and onPostExecute then loads the
                // home feed for the existing city.
                loc = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                if (loc == null)
                    loc = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            }
            catch (SecurityException e)
            {FirebaseCrash.log(TAG + ":GetCity doInBackground");
                FirebaseCrash.logcat(Log.ERROR, TAG + ":GetCity doInBackground", "" + e);
                FirebaseCrash.report(e);
            }
            catch (Exception e)
            {FirebaseCrash.log(TAG + ":GetCity doInBackground*");
                FirebaseCrash.logcat(Log.ERROR, TAG + ":GetCity doInBackground*", "" + e);
                FirebaseCrash.report(e);
            }
            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                // Updates are requested on the UI thread from the network provider when enabled,
                // otherwise from GPS, and if neither is enabled no listener is registered.
                if (lm
                        .isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                    lm.requestLocationUpdates(
                            LocationManager.NETWORK_PROVIDER, minTime,
                            minDistance, locationListener);
                } else if (lm
                        .isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    lm.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                            minTime, minDistance,
                            locationListener);
                }

            } catch (SecurityException e) {
                FirebaseCrash.log(TAG + ":GetCity onPostExecute");
                FirebaseCrash.logcat(Log.ERROR, TAG + ":GetCity onPostExecute", "" + e);
                FirebaseCrash.report(e);
            } catch (Exception e) {
                FirebaseCrash.log(TAG + ":GetCity onPostExecute*");
                FirebaseCrash.logcat(Log.ERROR, TAG + ":GetCity onPostExecute*", "" + e);
                FirebaseCrash.report(e);
            }

            // Stored so onCreateView skips GetCity on later starts even when no location was
            // found.
            savePreferences("permission", "call");
            // A failed or empty geocode is caught and shahr keeps its previous value.
            if (loc != null) {
                isLocation = true;
                double Longitude = loc.getLongitude();
                double Latitude = loc.getLatitude();
                Geocoder geocoder = new Geocoder(getActivity(), Locale.getDefault());
                try {
                    List<Address> addresses = geocoder.getFromLocation(Latitude,
                            Longitude, 1);

                    shahr = addresses.get(0).getLocality().replaceAll(" ", "");

                } catch (Exception e) {
                    FirebaseCrash.log(TAG + ":GetCity onPostExecute**");
                    FirebaseCrash.logcat(Log.ERROR, TAG + ":GetCity onPostExecute**", "" + e);
                    FirebaseCrash.report(e);
                }
            }
            // Always runs, with the geocoded city or the previous one; a later fix from the
            // listener may reload it for a fresher position.
            new MakeMainXml().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * One-shot listener: it unregisters on the first fix, geocodes it and reloads the home feed;
     * if geocoding fails the home view is left as it is.
     */
    LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location loc) {
            x = loc.getLatitude();
            y = loc.getLongitude();
            try {
                lm.removeUpdates(this);
            } catch (SecurityException e) {
                FirebaseCrash.log(TAG + "locationListenerNetwork");
                FirebaseCrash.logcat(Log.ERROR, TAG + "locationListenerNetwork", "" + e);
                FirebaseCrash.report(e);
            }
            Geocoder geocoder;
            List<Address> addresses;
            geocoder = new Geocoder(getActivity(), Locale.getDefault());
            try {
                addresses = geocoder.getFromLocation(x, y, 1);
                shahr = addresses.get(0).getLocality().replaceAll(" ", "");
                new MakeMainXml().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } catch (Exception e) {
                FirebaseCrash.log(TAG + "locationListenerNetwork*");
                FirebaseCrash.logcat(Log.ERROR, TAG + "locationListenerNetwork*", "" + e);
                FirebaseCrash.report(e);
            }
        }

        @Override
        public void onProviderDisabled(String arg0) {
        }

        @Override
        public void onProviderEnabled(String arg0) {
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    };

    //---------------------- save and load preferences-------


    private void savePreferences(String key, String value) {
        // commit writes synchronously, so the value is readable by the loaders right after this
        // returns.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        editor.commit();
    }

    private void saveVersion(String key, int value) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        Editor editor = sharedPreferences.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    /**
     * The loaders return the literal "null" when a key is absent, and callers compare against that
     * string rather than against null.
     */
    private String loadOstan() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        return prefs.getString("ostan", "null");
    }

    private String loadOstanId() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        return prefs.getString("ostanid", "null");
    }

    private String loadShahr() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        return prefs.getString("shahr", "null");
    }

    private String loadPre() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        return prefs.getString("permission", "null");
    }

    private float loadSizeSavedPreferences() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // 0 means no saved size; onCreateView turns it into 15.
        return prefs.getFloat("font", 0);
    }

    private String loadAlarmId() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        return prefs.getString("alarm", "null");
    }

    private int loadVersion() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // 0 is the default when no version was stored, which differs from any real versionCode and
        // so marks the first run in version().
        return prefs.getInt("version", 0);
    }

    // ------------------------------------------ suggest---------------

    private Set<String> loadSavedPreferencesAutoComplete() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Returns null when nothing was saved, which onCreateView checks before copying.
        return sharedPreferences.getStringSet("suggest", null);
    }


    /**
     * Lets other search screens push their query into both boxes; the clear icons are toggled here
     * as well as by the text watchers.
     */
    public static void updateText(String str) {
        editText.setText(str);
        search_edit_Result.setText(str);
        if (!str.equals("")) {
            imgClearRight.setVisibility(View.VISIBLE);
            imgClearResult.setVisibility(View.VISIBLE);
        } else {
            imgClearRight.setVisibility(View.INVISIBLE);
            imgClearResult.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Offers three exits when the city could not be located: the system location settings, the
     * city picker, or closing.
     */
    public void MakeDialogNotFoundLocation(final Context context) {
        try {
            final Dialog builderInner = new Dialog(context);
            builderInner.requestWindowFeature(Window.FEATURE_NO_TITLE);
            builderInner.setContentView(R.layout.dialog_can_not_find_loc);
            builderInner.getWindow().setBackgroundDrawable(
                    new ColorDrawable(Color.TRANSPARENT));
            final LinearLayout btnSetting = (LinearLayout) builderInner.findViewById(R.id.locationSetting);
            final LinearLayout btnClose = (LinearLayout) builderInner.findViewById(R.id.layoutClose);
            final LinearLayout btnSelectCity = (LinearLayout) builderInner.findViewById(R.id.selectCity);

            btnSetting.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    context.startActivity(intent);
                    builderInner.dismiss();
                }
            });

            btnSelectCity.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    makeDialogCity();
                    builderInner.dismiss();
                }
            });

            btnClose.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    builderInner.dismiss();
                }
            });

            builderInner.show();

        } catch (Exception e) {
            FirebaseCrash.log(TAG + ":MakeDialogNotFoundLocation");
            FirebaseCrash.logcat(Log.ERROR, TAG + ":MakeDialogNotFoundLocation", "" + e);
            FirebaseCrash.report(e);

        }
    }

    /**
     * Shared reset before every search: records the phrase, syncs the other tabs, hides the
     * dropdowns, cancels running requests, empties the results and detaches every header. text is
     * still unencoded here because search() and searchAS() encode it only after this call.
     */
    public void Moshtarak() {
        try {
            // A phrase is added only when function.find does not report it already present; one
            // removal per addition keeps the list at most Constant.count long when it started
            // within the limit.
            if (!function.find(suggest, text)) {
                suggest.add(text);
                if (suggest.size() > Constant.count) {
                    suggest.remove(0);
                }
                function.savePreferencesAutoComplete("suggest", getActivity());
            }
            // Pushes the query to the other search tabs so switching tabs keeps the same phrase.
            try {
                Image.updateText(text);
                Ava.updateText(text);
                News.updateText(text);
                Video.updateText(text);
                Download.updateText(text);
                Bazaar.updateText(text);

            } catch (Exception e) {
                FirebaseCrash.log(TAG + ":Moshtarak");
                FirebaseCrash.logcat(Log.ERROR, TAG + ":Moshtarak", "" + e);
                FirebaseCrash.report(e);
            }

            // Adapters are detached so the dropdown cannot reopen over the results; tapping a box
            // restores them.
            editText.dismissDropDown();
            search_edit_Result.dismissDropDown();
            editText.setAdapter(null);
            search_edit_Result.setAdapter(null);

            // Header flags are cleared before new results so the click-position shift starts from
            // zero.
            service = "null";
            isservice = false;
            isnews = false;
            istranslate = false;
            isSuggestion = false;
            mScrollView.setVisibility(View.GONE);
            arcMenu.setVisibility(View.INVISIBLE);
            listview.setAdapter(null);
            // Cancelled tasks never reach onPostExecute, so a late page from the previous query
            // cannot be added after resultList is cleared.
            if (remotAsync != null)
                remotAsync.cancel(true);
            if (loadMoreAsync != null)
                loadMoreAsync.cancel(true);
            isloading = false;
            resultList.clear();
            //---------------- price header---
            listview.removeHeaderView(price_header);
            if (priceItems != null)
                priceItems.removeAllViews();
            if (priceMoreLayout != null)
                priceMoreLayout.removeAllViews();
            listview.removeHeaderView(pray);
            listview.removeHeaderView(weather_view);
            listview.removeHeaderView(translate);
            listview.removeHeaderView(suggest_header);
            if(newsHeader!=null)
            for (int i = 0; i < newsHeader.size(); i++)
                listview.removeHeaderView(newsHeader.get(i));
            // counter goes back to 10 because the next first page will be requested at offset 0.
            newssize = 0;
            newscntr = 0;
            counter = 10;

            // hide the keyboard
            InputMethodManager imm =
                    (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
        } catch (Exception e) {
            FirebaseCrash.log(TAG + ":Moshtarak*");
            FirebaseCrash.logcat(Log.ERROR, TAG + ":Moshtarak*", "" + e);
            FirebaseCrash.report(e);

        }
    }

    //---------- set services-----------------------------
    public void setServices() {
        // At most one of price, prayer and weather is shown, in that priority; translation and
        // news are added independently afterwards, and each header is attached in this order above
        // the results.
        if (!servicesList.getPriceList().isEmpty()) {
            try {
                service = "price";
                final List<Price> pr = servicesList.getPriceList();
                // The lists are also published through Constant for use outside this screen.
                Constant.priceList = pr;
                priceItems = (LinearLayout) price_header.findViewById(R.id.items);
                priceMoreLayout = (LinearLayout) price_header.findViewById(R.id.itemMore);
                final View moreView = getActivity().getLayoutInflater().inflate(R.layout.item_more_price, null, true);
                // Rows alternate between the even and odd layouts by index parity; with three or
                // fewer prices all of them are shown.
                if (pr.size() <= 3) {
                    for (int i = 0; i < pr.size(); i++) {
                        if (i % 2 == 0) {
                            final View even = getActivity().getLayoutInflater().inflate(R.layout.item_price_even, null, true);
                            TextView txtMin_Price = (TextView) even.findViewById(R.id.txtMinPrice_e);
                            TextView txtMax_Price = (TextView) even.findViewById(R.id.txtMaxPrice_e);
                            TextView txtPrice_Price = (TextView) even.findViewById(R.id.txtPrice_e);
                            TextView txtName_Price = (TextView) even.findViewById(R.id.txtNamePrice_e);
                            txtName_Price.setText(pr.get(i).getItem());
                            txtPrice_Price.setText(pr.get(i).getPrice());
                            txtMax_Price.setText(pr.get(i).getMax());
                            txtMin_Price.setText(pr.get(i).getMin());

                            priceItems.addView(even);
                        } else {
                            final View odd = getActivity().getLayoutInflater().inflate(R.layout.item_price_odd, null, true);
                            TextView txtMin_Price = (TextView) odd.findViewById(R.id.txtMinPrice_o);
                            TextView txtMax_Price = (TextView) odd.findViewById(R.id.txtMaxPrice_o);
                            TextView txtPrice_Price = (TextView) odd.findViewById(R.id.txtPrice_o);
                            TextView txtName_Price = (TextView) odd.findViewById(R.id.txtNamePrice_o);
                            txtName_Price.setText(pr.get(i).getItem());
                            txtPrice_Price.setText(pr.get(i).getPrice());
                            txtMax_Price.setText(pr.get(i).getMax());
                            txtMin_Price.setText(pr.get(i).getMin());

                            priceItems.addView(odd);
                        }
                    }
                } else {
                    // With more than three prices only rows 0 to 2 are shown and a more/less
                    // toggle is added; its tag "close" or "open" records the state.
                    priceMoreLayout.addView(moreView);
                    moreView.setTag("close");
                    for (int i = 0; i < 3; i++) {
                        if (i % 2 == 0) {
                            final View even = getActivity().getLayoutInflater().inflate(R.layout.item_price_even, null, true);
                            TextView txtMin_Price = (TextView) even.findViewById(R.id.txtMinPrice_e);
                            TextView txtMax_Price = (TextView) even.findViewById(R.id.txtMaxPrice_e);
                            TextView txtPrice_Price = (TextView) even.findViewById(R.id.txtPrice_e);
                            TextView txtName_Price = (TextView) even.findViewById(R.id.txtNamePrice_e);
                            txtName_Price.setText(pr.get(i).getItem());
                            txtPrice_Price.setText(pr.get(i).getPrice());
                            txtMax_Price.setText(pr.get(i).getMax());
                            txtMin_Price.setText(pr.get(i).getMin());

                            priceItems.addView(even);
                        } else {
                            final View odd = getActivity().getLayoutInflater().inflate(R.layout.item_price_odd, null, true);
                            TextView txtMin_Price = (TextView) odd.findViewById(R.id.txtMinPrice_o);
                            TextView txtMax_Price = (TextView) odd.findViewById(R.id.txtMaxPrice_o);
                            TextView txtPrice_Price = (TextView) odd.findViewById(R.id.txtPrice_o);
                            TextView txtName_Price = (TextView) odd.findViewById(R.id.txtNamePrice_o);
                            txtName_Price.setText(pr.get(i).getItem());
                            txtPrice_Price.setText(pr.get(i).getPrice());
                            txtMax_Price.setText(pr.get(i).getMax());
                            txtMin_Price.setText(pr.get(i).getMin());
                            priceItems.addView(odd);
                        }
                    }
                    moreView.setTag("close");
                    LinearLayout btnPriceMore = (LinearLayout) moreView.findViewById(R.id.linearLayout);
                    final TextView moreText = (TextView) moreView.findViewById(R.id.lblMore);
                    final ImageView imgMore = (ImageView) moreView.findViewById(R.id.imgMore);
                    btnPriceMore.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Opening appends rows 3 onward (with five prices, row 3 uses the odd
                            // layout and row 4 the even one); closing rebuilds rows 0 to 2 from
                            // scratch instead of removing the extra ones.
                            if (moreView.getTag().equals("close")) {
                                for (int i = 3; i < pr.size(); i++) {
                                    if (i % 2 == 0) {
                                        final View even = getActivity().getLayoutInflater().inflate(R.layout.item_price_even, null, true);
                                        TextView txtMin_Price = (TextView) even.findViewById(R.id.txtMinPrice_e);
                                        TextView txtMax_Price = (TextView) even.findViewById(R.id.txtMaxPrice_e);
                                        TextView txtPrice_Price = (TextView) even.findViewById(R.id.txtPrice_e);
                                        TextView txtName_Price = (TextView) even.findViewById(R.id.txtNamePrice_e);
                                        txtName_Price.setText(pr.get(i).getItem());
                                        txtPrice_Price.setText(pr.get(i).getPrice());
                                        txtMax_Price.setText(pr.get(i).getMax());
                                        txtMin_Price.setText(pr.get(i).getMin());

                                        priceItems.addView(even);
                                    } else {
                                        final View odd = getActivity().getLayoutInflater().inflate(R.layout.item_price_odd, null, true);
                                        TextView txtMin_Price = (TextView) odd.findViewById(R.id.txtMinPrice_o);
                                        TextView txtMax_Price = (TextView) odd.findViewById(R.id.txtMaxPrice_o);
                                        TextView txtPrice_Price = (TextView) odd.findViewById(R.id.txtPrice_o);
                                        TextView txtName_Price = (TextView) odd.findViewById(R.id.txtNamePrice_o);
                                        txtName_Price.setText(pr.get(i).getItem());
                                        txtPrice_Price.setText(pr.get(i).getPrice());
                                        txtMax_Price.setText(pr.get(i).getMax());
                                        txtMin_Price.setText(pr.get(i).getMin());
                                        priceItems.addView(odd);
                                    }
                                }
                                moreText.setText("بستن");
                                imgMore.setImageResource(R.drawable.ic_minus);
                                moreView.setTag("open");

                            } else {
                                priceItems.removeAllViews();
                                for (int i = 0; i < 3; i++) {
                                    if (i % 2 == 0) {
                                        final View even = getActivity().getLayoutInflater().inflate(R.layout.item_price_even, null, true);
                                        TextView txtMin_Price = (TextView) even.findViewById(R.id.txtMinPrice_e);
                                        TextView txtMax_Price = (TextView) even.findViewById(R.id.txtMaxPrice_e);
                                        TextView txtPrice_Price = (TextView) even.findViewById(R.id.txtPrice_e);
                                        TextView txtName_Price = (TextView) even.findViewById(R.id.txtNamePrice_e);
                                        txtName_Price.setText(pr.get(i).getItem());
                                        txtPrice_Price.setText(pr.get(i).getPrice());
                                        txtMax_Price.setText(pr.get(i).getMax());
                                        txtMin_Price.setText(pr.get(i).getMin());

                                        priceItems.addView(even);
                                    } else {
                                        final View odd = getActivity().getLayoutInflater().inflate(R.layout.item_price_odd, null, true);
                                        TextView txtMin_Price = (TextView) odd.findViewById(R.id.txtMinPrice_o);
                                        TextView txtMax_Price = (TextView) odd.findViewById(R.id.txtMaxPrice_o);
                                        TextView txtPrice_Price = (TextView) odd.findViewById(R.id.txtPrice_o);
                                        TextView txtName_Price = (TextView) odd.findViewById(R.id.txtNamePrice_o);
                                        txtName_Price.setText(pr.get(i).getItem());
                                        txtPrice_Price.setText(pr.get(i).getPrice());
                                        txtMax_Price.setText(pr.get(i).getMax());
                                        txtMin_Price.setText(pr.get(i).getMin());
                                        priceItems.addView(odd);
                                    }
                                }
                                moreText.setText("بیشتر");
                                imgMore.setImageResource(R.drawable.ic_plus);
                                moreView.setTag("close");
                            }
                        }
                    });
                }

                // Added as a non-selectable header so list taps on it are ignored.
                listview.addHeaderView(price_header, null, false);
                isservice = true;
            } catch (Exception e) {
                FirebaseCrash.log(TAG + "setService_price");
                FirebaseCrash.logcat(Log.ERROR, TAG + "setService_price", "" + e);
                FirebaseCrash.report(e);
            }
        } else if (!servicesList.getPray().getCity().equals("")) {
            try {
                service = "pray";
                Pray pr = servicesList.getPray();
                Constant.prayList = pr;
                String near = pr.getNear();
                txtDate_ph.setText(pr.getDate());
                txtLocation.setText(pr.getCity());
                if (near.equals("aasr"))
                    txtTimeCurrent.setText(pr.getAssr());
                else if (near.equals("azane-maghreb"))
                    txtTimeCurrent.setText(pr.getMaghreb());
                else if (near.equals("azane-sobh"))
                    txtTimeCurrent.setText(pr.getSobh());
                else if (near.equals("azane-zohr"))
                    txtTimeCurrent.setText(pr.getZohr());
                else if (near.equals("eshae"))
                    txtTimeCurrent.setText(pr.getEsha());
                else if (near.equals("ghorob-aftab"))
                    txtTimeCurrent.setText(pr.getGhoroob());
                else if (near.equals("nime-shab-sharie"))
                    txtTimeCurrent.setText(pr.getNimeshab());
                else if (near.equals("tolo-aftab"))
                    txtTimeCurrent.setText(pr.getTolo());

                // An unknown near key gives an empty label, and the current time view then keeps
                // its previous text.
                txtOghatCurrent.setText(setNearPray(near));

                // The six fixed slots always list the same prayer names in the same order,
                // whatever the near key.
                txtOghatName6.setText("نیمه شب");
                txtOghatTime6.setText(pr.getNimeshab());

                txtOghatName5.setText("اذان مغرب");
                txtOghatTime5.setText(pr.getMaghreb());

                txtOghatName4.setText("غروب آفتاب");
                txtOghatTime4.setText(pr.getGhoroob());

                txtOghatName3.setText("اذان ظهر");
                txtOghatTime3.setText(pr.getZohr());

                txtOghatName2.setText("طلوع آفتاب");
                txtOghatTime2.setText(pr.getTolo());

                txtOghatName1.setText("اذان صبح");
                txtOghatTime1.setText(pr.getSobh());

                listview.addHeaderView(pray, null, false);
                isservice = true;

            } catch (Exception e) {
                FirebaseCrash.log(TAG + "setService_pray");
                FirebaseCrash.logcat(Log.ERROR, TAG + "setService_pray", "" + e);
                FirebaseCrash.report(e);
            }
        } else if (!servicesList.getWeatherList().isEmpty()) {
            try {
                service = "weather";
                List<Weather> w = servicesList.getWeatherList();
                Constant.weatherList = w;

                txtWindSpeedName_h.setText(w.get(0).getCondition());
                txtMinCurrent_h.setText(w.get(0).getMin() + "°");
                txtMaxCurrent_h.setText(w.get(0).getMax() + "°");
                txtTempCurrent_h.setText(w.get(0).getTemp() + "°");
                txtNameCurrent_h.setText(w.get(0).getDay());
                imgSymbolCurrent_h.setImageResource(map.get(w.get(0).getSymbol()));
                txtName5_h.setText(w.get(5).getDay());
                txtMin5_h.setText(w.get(5).getMin() + "°");
                txtMax5_h.setText(w.get(5).getMax() + "°");
                imgSymbol5_h.setImageResource(map.get(w.get(5).getSymbol()));
                txtName4_h.setText(w.get(4).getDay());
                txtMin4_h.setText(w.get(4).getMin() + "°");
                txtMax4_h.setText(w.get(4).getMax() + "°");
                imgSymbol4_h.setImageResource(map.get(w.get(4).getSymbol()));
                txtName3_h.setText(w.get(3).getDay());
                txtMin3_h.setText(w.get(3).getMin() + "°");
                txtMax3_h.setText(w.get(3).getMax() + "°");
                imgSymbol3_h.setImageResource(map.get(w.get(3).getSymbol()));
                txtName2_h.setText(w.get(2).getDay());
                txtMin2_h.setText(w.get(2).getMin() + "°");
                txtMax2_h.setText(w.get(2).getMax() + "°");
                imgSymbol2_h.setImageResource(map.get(w.get(2).getSymbol()));
                txtName1_h.setText(w.get(1).getDay());
                txtMin1_h.setText(w.get(1).getMin() + "°");
                txtMax1_h.setText(w.get(1).getMax() + "°");
                imgSymbol1_h.setImageResource(map.get(w.get(1).getSymbol()));

                listview.addHeaderView(weather_view, null, false);
                isservice = true;
            } catch (Exception e) {
                FirebaseCrash.log(TAG + "setService_weather");
                FirebaseCrash.logcat(Log.ERROR, TAG + "setService_weather", "" + e);
                FirebaseCrash.report(e);
            }
        }
        // The translation header shows the typed query in blue and the translated text, both at
        // the user's font size.
        if (servicesList.getTranslate() != null &&
                !servicesList.getTranslate().equals("")
                && !servicesList.getTranslate().isEmpty()) {
            try {
                TextView word = (TextView) translate.findViewById(R.id.word);
                TextView mean = (TextView) translate.findViewById(R.id.mean);
                String s = "<font size=\"2\" color=\"blue\">" + rawQuery + "</font>";
                word.setText(Html.fromHtml(s));
                mean.setText(servicesList.getTranslate());
                word.setTextSize(Settings.fontSize);
                mean.setTextSize(Settings.fontSize);
                listview.addHeaderView(translate, null, false);
                istranslate = true;
            } catch (Exception e) {
                FirebaseCrash.log(TAG + "setService_translate");
                FirebaseCrash.logcat(Log.ERROR, TAG + "setService_translate", "" + e);
                FirebaseCrash.report(e);
            }
        }

        // Items with an image use the picture layout with a description and a Picasso-loaded
        // image; the rest use the plain layout. newssize was reset to 0 by Moshtarak, so newssize
        // minus 1 equals i inside the loop.
        if (!servicesList.getNewsList().isEmpty()) {
            try {
                Constant.newsList = servicesList.getNewsList();
                newsHeader = new ArrayList<View>();
                for (int i = 0; i < servicesList.getNewsList().size(); i++) {
                    newssize++;
                    if (!servicesList.getNewsList().get(i).getImage().equals("")) {
                        newsHeader.add(View.inflate(getActivity(), R.layout.news_header, null));
                        newsImage = (ImageView) newsHeader.get(i).findViewById(R.id.imgNews);
                        newsMoreLayout = (LinearLayout) newsHeader.get(newssize - 1).findViewById(R.id.moreLinear);
                        TextView txtContent = (TextView) newsHeader.get(i).findViewById(R.id.txtContent);
                        txtContent.setText(Html.fromHtml(servicesList.getNewsList().get(i).getDesc()));
                        Picasso.with(getActivity()).load(servicesList.getNewsList().get(i).getImage()).
                                fit().placeholder(R.drawable.placeholder).
                                into(newsImage);
                    } else {
                        newsHeader.add(View.inflate(getActivity(), R.layout.item_news_picture, null));
                    }
                    // The less control always comes from the first header; the more control comes
                    // from the last item with an image, or from the first header when none is
                    // assigned yet.
                    newsLessLayout = (LinearLayout) newsHeader.get(0).findViewById(R.id.lessLinear);
                    if (newsMoreLayout == null)
                        newsMoreLayout = (LinearLayout) newsHeader.get(0).findViewById(R.id.moreLinear);

                    TextView txtTitle = (TextView) newsHeader.get(i).findViewById(R.id.txtTitle);
                    TextView txtTime = (TextView) newsHeader.get(i).findViewById(R.id.txtTime);
                    TextView txtRes = (TextView) newsHeader.get(i).findViewById(R.id.txtRes);
                    txtTitle.setText(Html.fromHtml(servicesList.getNewsList().get(i).getTitle()));
                    txtRes.setText(servicesList.getNewsList().get(i).getSrc());
                    txtTime.setText(Html.fromHtml(servicesList.getNewsList().get(i).getTime()));
                    txtTitle.setTextSize(Settings.fontSize + 2);
                    txtRes.setTextSize(Settings.fontSize);
                    txtTime.setTextSize(Settings.fontSize);

                    isnews = true;
                    final int finalI = i;
                    // Each header opens its own item; finalI captures the index, and the URL is
                    // read from Constant.newsList at tap time.
                    newsHeader.get(i).setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            String url = Constant.newsList.get(finalI).getUrl();
                            function.recyclerItemClick(getActivity(), url);
                            Bundle bundle = new Bundle();
                            bundle.putString("service_name", "web service");
                            mFirebaseAnalytics.logEvent("clickOnItemNewsWebRslt_" + Constant.param_source, bundle);
                        }
                    });

                }

                // Collapsed, only the last item is attached and newscntr is 1 for click mapping.
                listview.addHeaderView(newsHeader.get(newssize - 1), null, true);
                newscntr = 1;
                expand = false;
                if (newssize > 1) {
                    newsMoreLayout.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            // Expanding appends the remaining headers from index newssize minus 2
                            // down to 0 at the end of the header block, each sliding in from half
                            // its height over 300 ms; with three items the order becomes 2, 1, 0.
                            if (!expand) {
                                newscntr = newssize;
                                TranslateAnimation animation;
                                animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -0.5f, Animation.RELATIVE_TO_SELF, 0.0f);
                                animation.setDuration(300);
                                for (int i = newssize - 2; i >= 0; i--) {
                                    listview.addHeaderView(newsHeader.get(i), null, true);
                                    newsHeader.get(i).startAnimation(animation);
                                }
                                newsMoreLayout.setVisibility(View.GONE);
                                newsLessLayout.setVisibility(View.VISIBLE);
                                expand = true;
                            }
                        }
                    });

                    newsLessLayout.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            // Collapsing detaches the same headers and sets newscntr back to 1 so
                            // result clicks map correctly again.
                            if (expand) {
                                newscntr = 1;
                                for (int i = newssize - 2; i >= 0; i--) {
                                    listview.removeHeaderView(newsHeader.get(i));

                                }
                                newsMoreLayout.setVisibility(View.VISIBLE);
                                expand = false;
                            }
                        }
                    });
                } else {
                    newsMoreLayout.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                FirebaseCrash.log(TAG + "setService_news");
                FirebaseCrash.logcat(Log.ERROR, TAG + "setService_news", "" + e);
                FirebaseCrash.report(e);
            }
        }
    }

    /**
     * Maps the feed's near key to its display label; any other key gives an empty string.
     */
    public String setNearPray(String near) {
        String s = "";
        if (near.equals("aasr"))
            s = "اذان عصر";
        else if (near.equals("azane-maghreb"))
            s = "اذان مغرب";
        else if (near.equals("azane-sobh"))
            s = "اذان صبح";
        else if (near.equals("azane-zohr"))
            s = "اذان ظهر";
        else if (near.equals("eshae"))
            s = "اذان عشا";
        else if (near.equals("ghorob-aftab"))
            s = "غروب آفتاب";
        else if (near.equals("nime-shab-sharie"))
            s = "نیمه شب شرعی";
        else if (near.equals("tolo-aftab"))
            s = "طلوع آفتاب";
        return s;
    }

    /**
     * Adds the correction header after the service headers, showing the suggested phrase and the
     * original query in blue.
     */
    public void setCorrected(String suggestion) {
        listview.addHeaderView(suggest_header, null, false);
        isSuggestion = true;
        txtCorrected.setText(Html.fromHtml(
                "نتایج عبارت تصحیح شده به" + " <font size=\"2\" color=\"blue\">" + suggestion +
                        "</font>"), BufferType.SPANNABLE);

        txtInput.setText(Html.fromHtml(
                "جستجوی تنها برای" + " <font size=\"2\" color=\"blue\">" + rawQuery +
                        "</font>"), BufferType.SPANNABLE);

        // Tapping the suggestion copies the server's corrected phrase into both boxes and searches
        // it with corrected cleared, so no qp parameter is sent.
        txtCorrected.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {

                if (!function.isOnline(getActivity())) {
                    function.MakeDialogDisconnect(getActivity());
                } else {
                    search_edit_Result.setText(corrected);
                    editText.setText(corrected);

                    listview.removeHeaderView(suggest_header);
                    corrected = "";
                    search();
                }
            }
        });

        // Tapping the original query searches the box text again; corrected still holds the value
        // from the last result, so search() sends it as qp along with the query.
        txtInput.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                if (!function.isOnline(getActivity())) {
                    function.MakeDialogDisconnect(getActivity());
                } else {
                    listview.removeHeaderView(suggest_header);
                    search();
                }
            }
        });
    }


    /**
     * Simple search: resets the advanced settings, switches to the result view, runs Moshtarak and
     * starts RemoteDataTask for offset 0.
     */
    public void search() {
        //----- reset advance search time and type----------
        typeSearch = "simplesearch";
        asTime = "همه زمان ها";
        asType = "همه فایل ها";
        asQuery = "";
        asDomain = "";
        if (!function.isOnline(getActivity())) {
            function.MakeDialogDisconnect(getActivity());
        } else {
            try {
                // The result box is the source of truth; every caller mirrors the other box into
                // it first.
                text = search_edit_Result.getText().toString();
                rawQuery = search_edit_Result.getText().toString();
                if (!text.equals("")) {
                    searchBoxResult.setVisibility(View.VISIBLE);
                    scrollView.setVisibility(View.GONE);
                    loading.setVisibility(View.INVISIBLE);
                    listview.setVisibility(View.INVISIBLE);
                    mainload.setVisibility(View.INVISIBLE);
                    layoutSettingAS.setVisibility(View.GONE);
                    Moshtarak();

                    // URLEncoder turns spaces into "+", so "a b" is sent as "a+b"; text stays
                    // encoded for paging and result-click logging.
                    text = URLEncoder.encode(text, "UTF-8");
                    corrected = URLEncoder.encode(corrected, "UTF-8");
                    String url = "";
                    // A stored correction is sent once as qp and then cleared.
                    if (!corrected.equals("")) {
                        url = "http://m.cytalin.ir/mobile-arbiter/MobileArbiter/webservlet?utm-source=cafebazaar" +
                                "&type=result&Version=1&nrpp=10&co=0&query=" + text + "&qp=" + corrected;
                        Log.e("corrected", url);

                        corrected = "";
                    } else {
                        url = "http://m.cytalin.ir/mobile-arbiter/MobileArbiter/webservlet?utm-source=cafebazaar" +
                                "&type=result&Version=1&nrpp=10&co=0&query=" + text;

                    }
                    remotAsync = new RemoteDataTask(url);
                    remotAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    Toast.makeText(getActivity(),
                            getResources().getString(R.string.inputpharase),
                            Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                FirebaseCrash.log(TAG + ":search");
                FirebaseCrash.logcat(Log.ERROR, TAG + ":search", "" + e);
                FirebaseCrash.report(e);
            }
            // The event is logged whenever the device is online, including when the query was
            // empty.
            Bundle bundle = new Bundle();
            bundle.putString("service_name", "web service");
            mFirebaseAnalytics.logEvent("clickOnWebRslt_" + Constant.param_source, bundle);
        }
    }

    /**
     * Advanced search: keeps asTime, asType and asDomain as set by the dialog, stores the exact
     * phrase for paging, and starts RemoteDataTask with the period and file-type codes.
     */
    public void searchAS(String period, String fileType, String exact, String linkingSite) {
        typeSearch = "advancesearch";
        asQuery = exact;
        loading.setVisibility(View.INVISIBLE);
        mainload.setVisibility(View.INVISIBLE);

        if (!function.isOnline(getActivity())) {
            function.MakeDialogDisconnect(getActivity());
        } else {
            try {
                text = search_edit_Result.getText().toString();
                rawQuery = search_edit_Result.getText().toString();
                if (!text.equals("")) {
                    listview.setVisibility(View.INVISIBLE);
                    Moshtarak();

                    // text is encoded for paging and result-click logging, while the request
                    // itself uses the exact phrase and site passed in.
                    text = URLEncoder.encode(text, "UTF-8");
                    String url = "http://m.cytalin.ir/mobile-arbiter/MobileArbiter/webservlet?utm-source=cafebazaar&type=ADsearch&nrpp=10&co=0&query="
                            + URLEncoder.encode(exact, "UTF-8") + "&site=" + URLEncoder.encode(linkingSite, "UTF-8") +
                            "&period=" + period + "&fileType=" + fileType;
                    Log.e("advance search:", url);

                    remotAsync = new RemoteDataTask(url);
                    remotAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    Toast.makeText(getActivity(),
                            getResources().getString(R.string.inputpharase),
                            Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                FirebaseCrash.log(TAG + ":searchAS");
                FirebaseCrash.logcat(Log.ERROR, TAG + ":searchAS", "" + e);
                FirebaseCrash.report(e);

            }
            Bundle bundle = new Bundle();
            bundle.putString("service_name", "web service");
            mFirebaseAnalytics.logEvent("clickOnAdvanceWebRslt_" + Constant.param_source, bundle);
        }

    }


    // ========== advance search part======================


    private void makeDialogCity() {
        // Builds the province and city picker; progressLayout and acceptLayout are assigned here
        // and are what GetOstan, GetShahr and GetShahrOnly toggle.
        dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_select_city);
        stateLayout = (LinearLayout) dialog.findViewById(R.id.layoutState);
        cityLayout = (LinearLayout) dialog.findViewById(R.id.layoutCity);
        closeLayout = (LinearLayout) dialog.findViewById(R.id.layoutClose);
        progressLayout = (LinearLayout) dialog.findViewById(R.id.LayoutProgress);
        txtOstanSelected = (TextView) dialog.findViewById(R.id.txtOstan);
        txtShahrSelected = (TextView) dialog.findViewById(R.id.txtShahr);

        // Province and city are reloaded from preferences, and shown only when both were saved.
        ostan = loadOstan();
        // The province id is read once when the dialog opens; a province picked inside this dialog
        // reaches the city row through shahrPlaces, which GetShahr has filled.
        final String ostanId = loadOstanId();
        shahr = loadShahr();
        Log.e("shahr:", shahr);
        if (ostan != null && (!ostan.equals("null")) && shahr != null && (!shahr.equals("null"))) {
            txtOstanSelected.setText(ostan);
            txtShahrSelected.setText(shahr);
        }
        dialog.show();

        stateLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                new GetOstan(txtOstanSelected, txtShahrSelected).execute();
            }
        });

        // Uses the cached city list when present, otherwise fetches the cities of the saved
        // province.
        cityLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (shahrPlaces != null && shahrPlaces.size() != 0) {
                    makeDialogShahr(txtShahrSelected, shahrPlaces);
                } else {
                    if (ostanId != "null")
                        new GetShahrOnly(txtShahrSelected).execute(ostanId);
                }
            }
        });

        closeLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        // Assigned before any tap can start a task, so the tasks' onPreExecute always finds it.
        acceptLayout = (LinearLayout) dialog.findViewById(R.id.layoutAccept);
        acceptLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The placeholder text counts as no selection; a valid city replaces shahr and
                // reloads the home feed.
                if (!txtShahrSelected.getText().equals("") &&
                        !txtShahrSelected.getText().equals("شهر خود را انتخاب کنید.")) {
                    shahr = txtShahrSelected.getText().toString();
                    dialog.dismiss();
                    new MakeMainXml().execute();
                } else {
                    Toast.makeText(getActivity(), "استان و شهر خود را انتخاب کنید!",
                            Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * The option labels must match the strings in setTime and setType exactly, or the selected
     * text is sent unchanged as the parameter.
     */
    private void makeDialogAS() {
        final List<String> typeValue = new ArrayList<String>();
        final List<String> timeValue = new ArrayList<String>();
        timeValue.add("یک روز قبل");
        timeValue.add("یک هفته قبل");
        timeValue.add("یک ماه قبل");
        timeValue.add("شش ماه قبل");
        timeValue.add("یک سال قبل");
        typeValue.add("PDF");
        typeValue.add("Doc/Docx");
        typeValue.add("Xls/Xlsx");
        typeValue.add("Ppt/Pptx");


        dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_advance_search);
        LinearLayout layoutTime = (LinearLayout) dialog.findViewById(R.id.layoutTime);
        LinearLayout layoutType = (LinearLayout) dialog.findViewById(R.id.layoutType);

        txtTime = (TextView) dialog.findViewById(R.id.txtFileTime);
        txtType = (TextView) dialog.findViewById(R.id.txtFileType);
        inputWordExact = (EditText) dialog.findViewById(R.id.inputWordExact);
        inputWordExact.setTypeface(tf);
        inputSite = (EditText) dialog.findViewById(R.id.inputSite);
        inputSite.setTypeface(tf);
        LinearLayout layoutAccept = (LinearLayout) dialog.findViewById(R.id.layoutAccept);
        LinearLayout layoutClose = (LinearLayout) dialog.findViewById(R.id.layoutClose);
        // The dialog is prefilled with the current advanced values, then the exact-phrase field is
        // overwritten by the result box text when it is non-empty.
        if (asTime != null)
            txtTime.setText(asTime);
        if (asType != null)
            txtType.setText(asType);
        if (asQuery != null)
            inputWordExact.setText(asQuery);
        if (asDomain != null)
            inputSite.setText(asDomain);
        if (!search_edit_Result.getText().toString().equals(""))
            inputWordExact.setText(search_edit_Result.getText().toString());

        layoutTime.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                makeDialogASList(txtTime, timeValue, "time");
            }
        });

        layoutType.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                makeDialogASList(txtType, typeValue, "type");
            }
        });

        // Accepting requires an exact phrase; it then shows the summary bar, hiding the site row
        // when no site was given, and starts searchAS.
        layoutAccept.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (inputWordExact.getText().toString() == null ||
                        inputWordExact.getText().toString().equals("")) {
                    Toast.makeText(getActivity(),
                            getResources().getString(R.string.inputpharase),
                            Toast.LENGTH_LONG).show();
                } else {
                    layoutSettingAS.setVisibility(View.VISIBLE);
                    layoutSettingAS.bringToFront();
                    asQuery = inputWordExact.getText().toString();
                    asDomain = inputSite.getText().toString();
                    text = asQuery;
                    search_edit_Result.setText(text);
                    String period = setTime(txtTime.getText().toString());
                    String fileType = setType(txtType.getText().toString());
                    txtTimeSettingAs.setText(txtTime.getText().toString());
                    txtTypeSettingAs.setText(txtType.getText().toString());
                    if (asDomain == null || asDomain.equals("")) {
                        lSiteSettingAs.setVisibility(View.INVISIBLE);
                    } else {
                        lSiteSettingAs.setVisibility(View.VISIBLE);
                        txtSiteSettingAs.setText(asDomain);
                    }

                    searchAS(period, fileType, inputWordExact.getText().toString(),
                            inputSite.getText().toString());
                    dialog.dismiss();
                }
            }
        });

        layoutClose.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();

    }

    /**
     * Generic single-choice list: the chosen label goes into the given text view and, according to
     * the type tag, into asTime or asType.
     */
    private void makeDialogASList(final TextView txt, final List<String> metn, final String type) {

        final Dialog dialog1 = new Dialog(getActivity());
        dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog1.setContentView(R.layout.dialog_select_place);
        ListView listPlace = (ListView) dialog1.findViewById(R.id.listPlaces);
        CustomAdapterSpinnerAS adapter = new CustomAdapterSpinnerAS(getActivity(), metn);
        listPlace.setAdapter(adapter);
        listPlace.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView,
                                    View view, int i, long l) {
                txt.setText(metn.get(i));
                if (type.equals("time"))
                    asTime = metn.get(i);
                else if (type.equals("type"))
                    asType = metn.get(i);
                dialog1.dismiss();
            }
        });
        dialog1.show();
    }

    /**
     * The adapter shows ostanPlaces and the clicks index into place, which GetOstan passes as that
     * same list; a pick saves the province name and id and fetches its cities.
     */
    private void makeDialogSelected(final TextView txt, final TextView shahrText, final List<Place> place) {

        final Dialog dialog2 = new Dialog(getActivity());
        dialog2.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog2.setContentView(R.layout.dialog_select_place);
        ListView listPlace = (ListView) dialog2.findViewById(R.id.listPlaces);
        CustomAdapterSpinner adapter = new CustomAdapterSpinner(getActivity(), ostanPlaces);
        listPlace.setAdapter(adapter);
        listPlace.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                txt.setText(place.get(i).getName());
                savePreferences("ostan", place.get(i).getName());
                savePreferences("ostanid", place.get(i).getId());
                new GetShahr(shahrText).execute(place.get(i).getId());
                dialog2.dismiss();
            }
        });
        dialog2.show();
    }

    /**
     * Lists shahrPlaces; a pick only sets the city text, and the choice is applied when the
     * dialog's accept button is pressed.
     */
    private void makeDialogShahr(final TextView shahrText, final List<Place> place) {

        final Dialog dialog3 = new Dialog(getActivity());
        dialog3.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog3.setContentView(R.layout.dialog_select_place);
        ListView listPlace = (ListView) dialog3.findViewById(R.id.listPlaces);
        CustomAdapterSpinner adapter = new CustomAdapterSpinner(getActivity(), shahrPlaces);
        listPlace.setAdapter(adapter);
        listPlace.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                shahrText.setText(place.get(i).getName());
                dialog3.dismiss();
            }
        });
        dialog3.show();
    }

    /**
     * Maps a feed icon code to a drawable: "38" gives ic_38, while "11", "na" (in any case) and
     * unknown codes such as "13" give ic_na.
     */
    public int setSymbol(String code) {
        int id = R.drawable.ic_na;
        if (code.equals("1"))
            id = R.drawable.ic_1;
        else if (code.equals("2"))
            id = R.drawable.ic_2;
        else if (code.equals("3"))
            id = R.drawable.ic_3;
        else if (code.equals("4"))
            id = R.drawable.ic_4;
        else if (code.equals("5"))
            id = R.drawable.ic_5;
        else if (code.equals("6"))
            id = R.drawable.ic_6;
        else if (code.equals("7"))
            id = R.drawable.ic_7;
        else if (code.equals("8"))
            id = R.drawable.ic_8;
        else if (code.equals("9"))
            id = R.drawable.ic_9;
        else if (code.equals("10"))
            id = R.drawable.ic_10;
        else if (code.equals("11"))
            id = R.drawable.ic_na;
        else if (code.equals("12"))
            id = R.drawable.ic_12;
        else if (code.equals("38"))
            id = R.drawable.ic_38;
        else if (code.equals("39"))
            id = R.drawable.ic_39;
        else if (code.equals("40"))
            id = R.drawable.ic_40;
        else if (code.equals("41"))
            id = R.drawable.ic_41;
        else if (code.equals("42"))
            id = R.drawable.ic_42;
        else if (code.equals("43"))
            id = R.drawable.ic_43;
        else if (code.equalsIgnoreCase("na"))
            id = R.drawable.ic_na;

        return id;
    }

    /**
     * Turns a time label into the period code: the five offered labels give 1d, 1w, 1m, 6m and 1y,
     * the all-times label gives an empty code, and any other text passes through unchanged.
     */
    public String setTime(String name) {
        String time = name;
        if (name.equals("یک روز قبل"))
            time = "1d";
        else if (name.equals("یک هفته قبل"))
            time = "1w";
        else if (name.equals("یک ماه قبل"))
            time = "1m";
        else if (name.equals("شش ماه قبل"))
            time = "6m";
        else if (name.equals("یک سال قبل"))
            time = "1y";
        else if (name.equals("همه زمان ها"))
            time = "";

        return time;
    }

    /**
     * Case-insensitive file-type mapping: "Doc/Docx" becomes msDoc, the all-files label becomes
     * empty, and unknown text passes through.
     */
    public String setType(String type) {
        String fileType = type;
        if (type.equalsIgnoreCase("PDF"))
            fileType = "pdf";
        else if (type.equalsIgnoreCase("Doc/Docx"))
            fileType = "msDoc";
        else if (type.equalsIgnoreCase("Xls/Xlsx"))
            fileType = "xls";
        else if (type.equalsIgnoreCase("Ppt/Pptx"))
            fileType = "ppt";
        else if (type.equalsIgnoreCase("همه فایل ها"))
            fileType = "";
        return fileType;
    }


    /**
     * Runs after each successful home load and shows at most one dialog: an error dialog when the
     * server message is inactive, otherwise the changelog on first run, otherwise an update prompt
     * when the server version is newer, otherwise a pending server message.
     */
    public void version() {
        try {
            Home.ServerMessage serverMesage = null;
            if (home.getServerMestList() != null && home.getServerMestList().size() != 0)
                serverMesage = home.getServerMestList().get(0);
            int versionCode = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionCode;
            SharedPreferences sp2 = PreferenceManager.getDefaultSharedPreferences(getActivity());
            int version = loadVersion();
            // A changed installed version sets "first" to true (and "web" to false), so the
            // changelog shows once after every upgrade.
            if (version != versionCode) {
                Editor ed = sp2.edit();
                ed.putBoolean("first", true);
                ed.commit();
                ed.putBoolean("web", false);
                ed.commit();
            }

            // A new alarm id from the server re-arms "firstAlarm" so its message can be shown
            // once.
            if (serverMesage != null && !loadAlarmId().equals(serverMesage.getIdAlarm())) {
                Editor ed = sp2.edit();
                ed.putBoolean("firstAlarm", true);
                ed.commit();
            }
            boolean firstAlarm = sp2.getBoolean("firstAlarm", true);
            boolean first = sp2.getBoolean("first", true);
            // Read with default true under the key "firstCIty" as spelled here.
            final boolean firstCity = sp2.getBoolean("firstCIty", true);

            if (serverMesage != null && serverMesage.getActive() != 1) {
                function.MakeDialogError(getActivity());
            } else {
                // The new version is saved and "first" cleared, so the changelog appears only once
                // per version.
                if (first) {
                    saveVersion("version", versionCode);


                    final Dialog builderList = new Dialog(getActivity());
                    builderList.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    builderList.setContentView(R.layout.dialog_list_update);
                    builderList.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    builderList.show();

                    final TextView title = (TextView) builderList.findViewById(R.id.txtUpdate);

                    final LinearLayout btnClose = (LinearLayout) builderList.findViewById(R.id.layoutClose);

                    try {
                        InputStream stream = getActivity().getAssets().open("texts/updates.txt");
                        byte[] buffer = new byte[stream.available()];
                        stream.read(buffer);
                        stream.close();
                        // The changelog comes from an asset file; a leading byte-order-mark
                        // character is removed before display.
                        title.setText(new String(buffer).replace("\ufeff", ""));
                    } catch (Exception e) {
                        FirebaseCrash.log(TAG + "version");
                        FirebaseCrash.logcat(Log.ERROR, TAG + "version", "" + e);
                        FirebaseCrash.report(e);

                    }
                    btnClose.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            builderList.dismiss();
                            // Closing the changelog offers the location dialog when no location
                            // was found and "firstCIty" is still true.
                            if (!isLocation && firstCity) {
                               MakeDialogNotFoundLocation(getActivity());
                            }
                        }
                    });

                    builderList.show();
                    Editor ed = sp2.edit();
                    ed.putBoolean("first", false);
                    ed.commit();


                } else if (serverMesage != null && serverMesage.getVersion() > versionCode) {
                    function.MakeDialogUpdateApp(getActivity(), serverMesage.getUrl());
                } else if (serverMesage != null && firstAlarm) {
                    // The alarm id is saved even when the message is not shown, while "firstAlarm"
                    // is cleared only after a message is actually shown with status "1" and a
                    // title other than "null".
                    savePreferences("alarm", serverMesage.getIdAlarm());
                    if (serverMesage.getStatusAlarm().equals("1") && !serverMesage.getTitleAlarm().equals("null")) {
                        function.MakeDialogServerMessage(getActivity(), serverMesage.getTitleAlarm(),
                                serverMesage.getDescriptionAlarm(), serverMesage.getLinkAlarm());

                        Editor ed = sp2.edit();
                        ed.putBoolean("firstAlarm", false);
                        ed.commit();
                    }
                }
            }
        } catch (Exception e) {
            FirebaseCrash.log(TAG + "version*");
            FirebaseCrash.logcat(Log.ERROR, TAG + "version*", "" + e);
            FirebaseCrash.report(e);
        }
    }

}
