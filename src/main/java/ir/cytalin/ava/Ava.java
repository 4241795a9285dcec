/*
 * Runs a music search and playback screen: a home view with a newest-songs strip and category
 * tiles, a search box with saved suggestion history, a results list, and a sliding mini player
 * that drives SongService through Controls. Clicks start AsyncTasks that fetch XML from the search
 * servlet, parse it into Ava2 or artist lists, and swap the adapter on avaListView, while the serv
 * string decides what a row tap does and whether scrolling to the bottom pages in more results.
 * Playback reads PlayerConstants.SONGS_LIST at index SONG_NUMBER, so whichever task fills the list
 * also points SONGS_LIST at it to keep row positions and player indices aligned. Views and lists
 * sit in static fields so the public static methods can update the player, which means
 * onCreateView must have run before any of them is called.
 */
package ir.cytalin.ava;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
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
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crash.FirebaseCrash;
import com.makeramen.roundedimageview.RoundedImageView;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.squareup.picasso.Picasso;

import ir.cytalin.R;
import ir.cytalin.bazaar.Bazaar;
import ir.cytalin.download.Download;
import ir.cytalin.image.Image;
import ir.cytalin.news.News;
import ir.cytalin.staticcalass.Constant;
import ir.cytalin.utility.Functions;
import ir.cytalin.utility.Settings;
import ir.cytalin.video.Video;
import ir.cytalin.web.CustomAdapterAutoCompleteText;
import ir.cytalin.web.Search;

import java.io.ByteArrayInputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Ava extends Fragment implements SeekBar.OnSeekBarChangeListener {

    private ImageView imgExpand, imgCancel, imgRepeat, imgPrevious, imgShuffle, imgNext, imgDragView;
    /**
     * Static so the public static player methods below can change them without a fragment
     * instance; they are null until onCreateView assigns them.
     */
    static ImageView playImage;
    static TextView captionText, artistText, currentTimeText, totalTimeText;
    static SeekBar seekBar;
    /**
     * Rows of the song results list. RemoteDataTask and Playlist replace the reference outright,
     * LoadMoreDataTask appends to it, and the back button clears it.
     */
    public static List<Ava2> avaList = new ArrayList<>();
    /**
     * Songs for the horizontal newest strip, filled once by NewSongs; the back button makes it the
     * playing list again when results are closed.
     */
    public static List<Ava2> avaNewSongList = new ArrayList<>();
    /**
     * Artists shown while serv is "topartist"; a row tap in that mode reads the name at the tapped
     * position to start a search.
     */
    public static List<ir.cytalin.ava.TopArtist> artistname = new ArrayList<>();
    /**
     * Adapter of the current song results; it may be null before any search or playlist load,
     * which is why the cancel button and the row tap check it.
     */
    public static AvaAdapter adapter;
    private TopArtistAdapter artistadapter;
    static ListView avaListView;
    private FirebaseAnalytics mFirebaseAnalytics;
    private Utilities utils;
    public static String TAG = "Ava";
    private String myUserAgent;
    /**
     * Playlist XML, loaded on the UI thread in Playlist.onPreExecute and parsed from this static
     * copy in doInBackground.
     */
    private static String xml = "";
    private ProgressBar loading;
    private Boolean end = false; //check loading more in end of list
    private Boolean isloading = false; //check loading new page
    private LoadMoreDataTask loadMoreTask;
    /**
     * Offset sent as the co parameter when paging. The first search page is fetched without co and
     * holds up to 10 rows (nrpp=10), so paging starts at 10: the first load-more asks for co=10,
     * and after it adds rows the next asks for co=20.
     */
    private int counter = 10;
    static RelativeLayout searchingLayout;
    private TopArtist topartistAsync;
    private RemoteDataTask topsongAsync, hotsongAsync;
    private RemoteDataTask remotAsync;
    /**
     * Current list mode: "search", "topsong", "hotsong", "topartist" or "playlist". Row taps
     * branch on it and the paging listeners act only in "search". It stays null until one of those
     * modes is entered.
     */
    private String serv;
    public static String PRE = "\u200f";// right-to-left mark
    private TextView txtMoreNewest, txtNewsong;
    private RelativeLayout topartist, topsong, hotsong, RelNewsong;
    private RelativeLayout newSongLoding;
    private RecyclerView horizontal_recycler_view;
    static TextView resultText;
    static ScrollView mainScrollView;
    private View rootView;
    /**
     * Set to the hosting activity in onCreateView; the static task, the error dialog and
     * updateProgressBar depend on it, and updateProgressBar casts it to Activity.
     */
    static Context context;
    private CustomAdapterAutoCompleteText autoAdapter;
    static Functions functions;
    static AutoCompleteTextView searchEdit;
    private ImageView buttonSearch;
    static ImageView clearImage;
    static ImageView backToMainImage;
    static ImageView playlistImage;
    /**
     * Last query passed to moshtarak; LoadMoreDataTask rebuilds the paging URL from it.
     */
    private String text;
    static SlidingUpPanelLayout slidingLayout;
    private HorizontalAdapter horizontalAdapter;
    /**
     * True while a results view (search, category, playlist) is open. NewSongs only reveals the
     * home scroll view when it is false, so a slow newest-songs load does not cover results; the
     * back button resets it.
     */
    private boolean flag = false;

    /**
     * Static so updatePlaylist can start it without a fragment instance; it depends on the static
     * views and context, so onCreateView must have run first.
     */
    public static class Playlist extends AsyncTask<String, Void, String> {

        /**
         * Row to highlight, from findPosition; -1 is treated as no match and leaves selection and
         * SONG_NUMBER alone.
         */
        int selectedPosition = 0;
        /**
         * Read after the search box is cleared a few lines earlier, so it holds that cleared text
         * and is handed to the adapter as its search text.
         */
        String searchText;

        protected void onPreExecute() {
            super.onPreExecute();
            resultText.setText("نتایج آوا برای : \"علاقه مندی ها\"");
            resultText.setTextSize(Settings.fontSize);
            resultText.setVisibility(View.VISIBLE);
            searchEdit.setText("");
            Ava.setAllEdittext("");
            // Hides the home view and shows the list with the searching overlay until
            // onPostExecute finishes.
            mainScrollView.setVisibility(View.GONE);
            avaListView.setVisibility(View.VISIBLE);
            searchingLayout.setVisibility(View.VISIBLE);
            xml = Ava.functions.loadPlaylist(context);
            // Detaching the adapter and any paging scroll listener left by an earlier search keeps
            // that listener from firing load-more requests on the playlist.
            avaListView.setAdapter(null);
            avaListView.setOnScrollListener(null);
            searchText = searchEdit.getText().toString();
        }

        protected String doInBackground(String... strings) {
            String result;
            try {
                XMLPullParserHandlerAva parser = new XMLPullParserHandlerAva();
                // Replaces avaList with a freshly parsed list instead of refilling the old one.
                avaList = parser.parse(new ByteArrayInputStream(xml.getBytes()));
                selectedPosition = Ava.functions.findPosition(avaList);
                // Pointing the player at the same list object means a row position equals a player
                // index.
                PlayerConstants.SONGS_LIST = avaList;
                result = "";
            } catch (Exception e) {
                FirebaseCrash.log(TAG + ":Playlist doInBackground");
                FirebaseCrash.logcat(Log.ERROR, TAG + ":Playlist doInBackground", e + "");
                FirebaseCrash.report(e);
                result = "Exception Caught";
            }
            return result;
        }

        @SuppressWarnings("deprecation")
        protected void onPostExecute(String result) {
            searchingLayout.setVisibility(View.INVISIBLE);

            // A parse failure and an empty playlist both end in the same toast, and the list is
            // then left with no adapter.
            if (!result.equalsIgnoreCase("Exception Caught") && !avaList.isEmpty()) {
                mainScrollView.setVisibility(View.GONE);

                adapter = new AvaAdapter(context, searchText, avaList, true);
                avaListView.setAdapter(adapter);

                // When the playlist contains the current song, it is highlighted and SONG_NUMBER
                // is moved to its row so next and previous continue from there.
                if (selectedPosition != -1) {
                    adapter.setSelectedIndex(selectedPosition);
                    adapter.setState(adapter.getState());
                    PlayerConstants.SONG_NUMBER = selectedPosition;
                }
            } else {
                Toast.makeText(context, "\u0644\u064a\u0633\u062a \u067e\u062e\u0634 \u062e\u0627\u0644\u064a \u0627\u0633\u062a!", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // context and functions are assigned before any listener or task that uses them can run.
        rootView = inflater.inflate(R.layout.ava, container, false);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        context = getActivity();
        // The custom font is loaded from assets and only applied to the search box below.
        Typeface face = Typeface.createFromAsset(getActivity().getAssets(), Constant.FONTNAME);

        utils = new Utilities();
        functions = new Functions();

        slidingLayout = (SlidingUpPanelLayout) rootView.findViewById(R.id.sliding_layout);
        // Registers the slide listener right after the panel is found; imgDragView is only read
        // inside its callbacks, which fire once the panel state changes later in this method.
        panelListener();

        imgExpand = (ImageView) rootView.findViewById(R.id.imgExpand);
        imgCancel = (ImageView) rootView.findViewById(R.id.imgCancel);
        imgRepeat = (ImageView) rootView.findViewById(R.id.imgRepeat);
        imgPrevious = (ImageView) rootView.findViewById(R.id.imgPrevious);
        playImage = (ImageView) rootView.findViewById(R.id.imgPlay);
        imgNext = (ImageView) rootView.findViewById(R.id.imgNext);
        imgShuffle = (ImageView) rootView.findViewById(R.id.imgShuffle);
        imgDragView = (ImageView) rootView.findViewById(R.id.imgDragView);
        captionText = (TextView) rootView.findViewById(R.id.txtCaption);
        artistText = (TextView) rootView.findViewById(R.id.txtArtist);
        currentTimeText = (TextView) rootView.findViewById(R.id.txtCurrentTime);
        totalTimeText = (TextView) rootView.findViewById(R.id.txtTotalTime);
        seekBar = (SeekBar) rootView.findViewById(R.id.seekBar);
        // The fragment itself listens; of the three callbacks only onStopTrackingTouch acts, so
        // the track is seeked once on release rather than while dragging.
        seekBar.setOnSeekBarChangeListener(this);

        imgExpand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ExpandedPlayer.class);
                startActivity(intent);
            }
        });

        imgCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel stops the playback service, hides the mini player and marks the result
                // rows with the "cancel" state.
                Intent intent = new Intent(context, SongService.class);
                context.stopService(intent);
                cancelMusic();

                if (adapter != null)
                    adapter.setState("cancel");
            }
        });


        imgPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Controls.previousControl(getActivity());
            }
        });

        playImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles on PlayerConstants.SONG_PAUSED; the icon always shows the action the
                // next tap will take, play while paused and pause while playing.
                if (!PlayerConstants.SONG_PAUSED) {
                    playImage.setImageResource(R.drawable.ic_play);
                    Controls.pauseControl(getActivity());
                } else if (PlayerConstants.SONG_PAUSED) {
                    playImage.setImageResource(R.drawable.ic_pause);
                    Controls.playControl(getActivity());
                }
            }
        });

        imgNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Controls.nextControl(getActivity());
            }
        });

        // Constant.shuffle is a static flag, so the button is drawn from its current value each
        // time the view is created.
        if (Constant.shuffle){
            imgShuffle.setBackgroundResource(R.drawable.border_circle_full);
            imgShuffle.setColorFilter(ContextCompat.getColor(getActivity(), R.color.white));
        }
        else {
            imgShuffle.setBackgroundResource(R.drawable.border_circle);
            imgShuffle.setColorFilter(ContextCompat.getColor(getActivity(), R.color.textColor));
        }
        imgShuffle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap flips the shared shuffle flag and swaps between the outlined and filled
                // circle with matching tint.
                if (Constant.shuffle){
                    Constant.shuffle = false;
                    imgShuffle.setBackgroundResource(R.drawable.border_circle);
                    imgShuffle.setColorFilter(ContextCompat.getColor(getActivity(), R.color.textColor));
                }
                else {
                    Constant.shuffle = true;
                    imgShuffle.setBackgroundResource(R.drawable.border_circle_full);
                    imgShuffle.setColorFilter(ContextCompat.getColor(getActivity(), R.color.white));
                }
            }
        });

        // Draws the repeat icon from Constant.repeat now; onResume calls setRepeat again so the
        // icon follows the value if it changed while the screen was away.
        setRepeat();
        imgRepeat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String repeat = Constant.repeat;
                // Cycles none to all to one and back to none; any other stored value matches no
                // branch and is left unchanged.
                if (repeat.equals("none")) {
                    imgRepeat.setImageResource(R.drawable.ic_repeat_all);
                    Constant.repeat = "all";
                } else if (repeat.equals("all")) {
                    imgRepeat.setImageResource(R.drawable.ic_repeat_one);
                    Constant.repeat = "one";
                } else if (repeat.equals("one")) {
                    imgRepeat.setImageResource(R.drawable.ic_repeat);
                    Constant.repeat = "none";
                }
            }
        });

        buttonSearch = (ImageView) rootView.findViewById(R.id.btnSearch);
        avaListView = (ListView) rootView.findViewById(R.id.avaListview);
        // Raised so the results list draws above the sibling views that share its container.
        avaListView.bringToFront();
        loading = (ProgressBar) rootView.findViewById(R.id.loading);
        // Tints the indeterminate paging spinner with the loadmore color.
        loading.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(getActivity(), R.color.loadmore), PorterDuff.Mode.SRC_IN);

        searchingLayout = (RelativeLayout) rootView.findViewById(R.id.searchingLayout);
        topartist = (RelativeLayout) rootView.findViewById(R.id.RelTopSinger);
        topsong = (RelativeLayout) rootView.findViewById(R.id.RelTopMusic);
        hotsong = (RelativeLayout) rootView.findViewById(R.id.RelHotMusic);
        RelNewsong = (RelativeLayout) rootView.findViewById(R.id.RelNewsong);
        newSongLoding = (RelativeLayout) rootView.findViewById(R.id.newSongLoding);
        horizontal_recycler_view = (RecyclerView) rootView.findViewById(R.id.horizontal_recycler_view);
        txtMoreNewest = (TextView) rootView.findViewById(R.id.txtMoreNewest);
        txtNewsong = (TextView) rootView.findViewById(R.id.txtNewsong);
        resultText = (TextView) rootView.findViewById(R.id.txtClick);
        mainScrollView = (ScrollView) rootView.findViewById(R.id.mainScrollView);
        searchEdit = (AutoCompleteTextView) rootView.findViewById(R.id.search_edit);
        searchEdit.setTypeface(face);
        clearImage = (ImageView) rootView.findViewById(R.id.imgClearRight);
        backToMainImage = (ImageView) rootView.findViewById(R.id.backToMain);
        playlistImage = (ImageView) rootView.findViewById(R.id.imgPlayList);
        playlistImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This local xml only checks whether a saved playlist exists; Playlist loads it
                // again into the static field.
                String xml = functions.loadPlaylist(getActivity());
                if (xml != null && !xml.equals("")) {
                    flag = true;
                    // A still running search is cancelled so its results cannot replace the
                    // playlist.
                    if (remotAsync != null)
                        remotAsync.cancel(true);

                    // Runs on AsyncTask's default serial executor, unlike the other loaders here,
                    // which use the thread pool. Setting serv afterwards is harmless because a row
                    // tap can only be handled after this click handler returns.
                    new Playlist().execute();
                    serv = "playlist";
                    backToMainImage.setVisibility(View.VISIBLE);
                } else
                    Toast.makeText(getActivity(), "لیست پخش خالی است!", Toast.LENGTH_LONG).show();
            }
        });

        backToMainImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every loader is cancelled; a cancelled AsyncTask skips onPostExecute, so none of
                // them can re-show its list after returning to the home view.
                if (topartistAsync != null)
                    topartistAsync.cancel(true);

                if (topsongAsync != null)
                    topsongAsync.cancel(true);

                if (hotsongAsync != null)
                    hotsongAsync.cancel(true);

                if (remotAsync != null)
                    remotAsync.cancel(true);

                flag = false;
                avaList.clear();
                // The playing list reverts to the newest songs, so taps on the horizontal strip
                // index the list they came from.
                PlayerConstants.SONGS_LIST = avaNewSongList;
                avaListView.setVisibility(View.GONE);
                mainScrollView.setVisibility(View.VISIBLE);
                loading.setVisibility(View.INVISIBLE);
                searchingLayout.setVisibility(View.INVISIBLE);
                backToMainImage.setVisibility(View.GONE);
                resultText.setVisibility(View.GONE);
            }
        });

        loading.setVisibility(View.INVISIBLE);
        // A WebView is built here only to read the platform's default user agent string.
        WebView wv = new WebView(getActivity());
        myUserAgent = wv.getSettings().getUserAgentString();

        searchEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The suggestion adapter is rebuilt from Search.suggest on every tap so
                    // queries added since the last build appear; threshold 1 shows matches after
                    // one typed character.
                    autoAdapter = new CustomAdapterAutoCompleteText(getActivity(), Search.suggest);
                    searchEdit.setAdapter(autoAdapter);
                    searchEdit.setThreshold(1);
                } catch (Exception ex) {
                    FirebaseCrash.log(TAG + ":setadapter editText");
                    FirebaseCrash.logcat(Log.ERROR, TAG + ":setadapter editText", ex + "");
                    FirebaseCrash.report(ex);
                }
            }
        });

        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the keyboard's search action is consumed; for other actions false is
                // returned and the default handling runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    flag = true;
                    search();
                    handled = true;
                }
                return handled;
            }
        });

        searchEdit.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Picking a suggestion puts it in the box and searches at once.
                searchEdit.setText(autoAdapter.getItem(position));
                search();
            }
        });

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence text, int i, int i1, int i2) {
                // The clear icon is visible exactly when the box holds text.
                if (!text.toString().equals(""))
                    clearImage.setVisibility(View.VISIBLE);
                else
                    clearImage.setVisibility(View.INVISIBLE);
            }

            @Override
            public void afterTextChanged(Editable text) {

            }
        });

        clearImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchEdit.setText("");
            }
        });

        buttonSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                flag = true;
                search();
            }
        });

        avaListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // With no connection only the disconnect dialog appears and nothing is
                    // selected.
                    if (!Functions.isOnline(getActivity()))
                        functions.MakeDialogDisconnect(getActivity());
                    else {
                        if (adapter != null)
                            adapter.setSelectedIndex(position);

                        // In artist mode a row is an artist, so the tap switches to search mode
                        // and searches that artist's name; moshtarak sets serv to "search" again
                        // for a non-empty name.
                        if (serv.equals("topartist")) {
                            serv = "search";
                            updateText(artistname.get(position).getName());
                            search();
                        } else if (serv.equals("search") || serv.equals("topsong") || serv.equals("hotsong") || serv.equals("playlist") || serv.equals("newsong")) {
                            adapter.setState("loading");
                            new StartPlayer(getActivity(), avaList.get(position).getUrl(), position).execute();
                        }
                    }
                } catch (Exception ex) {
                    FirebaseCrash.log(TAG + ":listview click");
                    FirebaseCrash.logcat(Log.ERROR, TAG + ":listview click", ex + "");
                    FirebaseCrash.report(ex);
                }
            }
        });

        topartist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Functions.isOnline(getActivity()))
                    functions.MakeDialogDisconnect(getActivity());
                else {
                    try {
                        // The box is cleared and its dropdown closed before the category header is
                        // shown, and the other sections get an empty query too.
                        searchEdit.setText("");
                        searchEdit.dismissDropDown();
                        resultText.setText("نتایج آوا برای : \"برترین خوانندگان\"");
                        resultText.setTextSize(Settings.fontSize);
                        resultText.setVisibility(View.VISIBLE);
                        Ava.setAllEdittext("");
                        backToMainImage.setVisibility(View.VISIBLE);
                        flag = true;
                        serv = "topartist";
                        // THREAD_POOL_EXECUTOR lets this run alongside NewSongs instead of
                        // queueing behind it on the default serial executor. The TopArtist
                        // constructor clears the list UI, so it must be created here on the UI
                        // thread.
                        topartistAsync = new TopArtist("http://m.music-search.example/mobile-arbiter/MobileArbiter/mp3servlet?utm-source=cafebazaar&type=topartist");
                        topartistAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } catch (Exception ex) {
                        FirebaseCrash.log(TAG + ":topartist click");
                        FirebaseCrash.logcat(Log.ERROR, TAG + ":topartist click", ex + "");
                        FirebaseCrash.report(ex);
                    }

                    // Logged only when online, even if starting the task threw.
                    Bundle bundle = new Bundle();
                    bundle.putString("service_name", "ava service");
                    mFirebaseAnalytics.logEvent("clickOnTopArtist_" + Constant.param_source, bundle);
                }

            }
        });

        topsong.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Functions.isOnline(getActivity()))
                    functions.MakeDialogDisconnect(getActivity());
                else {
                    try {
                        searchEdit.setText("");
                        searchEdit.dismissDropDown();
                        resultText.setText("نتایج آوا برای : \"برترین آواها\"");
                        resultText.setTextSize(Settings.fontSize);
                        resultText.setVisibility(View.VISIBLE);
                        Ava.setAllEdittext("");
                        flag = true;
                        // The RemoteDataTask constructor shows the back button itself, which is
                        // why this branch does not. Assigning serv after starting the task is safe
                        // because onPostExecute also runs on the UI thread and cannot run before
                        // this handler returns.
                        topsongAsync = new RemoteDataTask("http://m.music-search.example/mobile-arbiter/MobileArbiter/mp3servlet?utm-source=cafebazaar&type=topsong");
                        topsongAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        serv = "topsong";
                    } catch (Exception ex) {
                        FirebaseCrash.log(TAG + ":topsong click");
                        FirebaseCrash.logcat(Log.ERROR, TAG + ":topsong click", ex + "");
                        FirebaseCrash.report(ex);
                    }

                    Bundle bundle = new Bundle();
                    bundle.putString("service_name", "ava service");
                    mFirebaseAnalytics.logEvent("clickOnTopSong_" + Constant.param_source, bundle);
                }
            }
        });

        hotsong.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Functions.isOnline(getActivity()))
                    functions.MakeDialogDisconnect(getActivity());
                else {
                    try {
                        searchEdit.setText("");
                        searchEdit.dismissDropDown();
                        resultText.setText("نتایج آوا برای : \"داغ ترین آواها\"");
                        resultText.setTextSize(Settings.fontSize);
                        resultText.setVisibility(View.VISIBLE);
                        Ava.setAllEdittext("");
                        flag = true;
                        hotsongAsync = new RemoteDataTask("http://m.music-search.example/mobile-arbiter/MobileArbiter/mp3servlet?utm-source=cafebazaar&type=hotsong");
                        hotsongAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        serv = "hotsong";
                    } catch (Exception ex) {
                        FirebaseCrash.log(TAG + ":hotsong click");
                        FirebaseCrash.logcat(Log.ERROR, TAG + ":hotsong click", ex + "");
                        FirebaseCrash.report(ex);
                    }

                    Bundle bundle = new Bundle();
                    bundle.putString("service_name", "ava service");
                    mFirebaseAnalytics.logEvent("clickOnHotSong_" + Constant.param_source, bundle);
                }
            }
        });

        txtMoreNewest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both the "more" link and the section title run a normal search whose query is
                // this fixed phrase, so results page like any search.
                searchClick("جدیدترین آهنگ ها");

            }
        });

        txtNewsong.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchClick("جدیدترین آهنگ ها");
            }
        });

        // Installs the suggestion adapter on first display; if building it throws, the failure is
        // reported and search still works without suggestions.
        try {
            autoAdapter = new CustomAdapterAutoCompleteText(getActivity(), Search.suggest);
            searchEdit.setAdapter(autoAdapter);
            searchEdit.setThreshold(1);
        } catch (Exception ex) {
            FirebaseCrash.log(TAG + ":setadapter editText*");
            FirebaseCrash.logcat(Log.ERROR, TAG + ":setadapter editText*", ex + "");
            FirebaseCrash.report(ex);
        }

        // The mini player is hidden unless SongService is already running, in which case it is
        // collapsed and shows the song name and artist kept in PlayerConstants.
        if (!UtilFunctions.isServiceRunning(SongService.class.getName(), context))
            slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
        else {
            slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            setCapArt(PlayerConstants.SONG_NAME, PlayerConstants.ARTIST_NAME);
        }

        // The newest-songs strip is loaded every time the view is created.
        new NewSongs().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        return rootView;
    }

    /**
     * Called from the row tap in artist mode and from outside this class; sets the clear icon
     * directly as well as through the text watcher.
     */
    public static void updateText(String text) {
        searchEdit.setText(text);
        if (!text.equals(""))
            clearImage.setVisibility(View.VISIBLE);
        else
            clearImage.setVisibility(View.INVISIBLE);
    }

    /**
     * Reloads the playlist view; the static views must already exist, since the task touches them
     * on the UI thread.
     */
    public static void updatePlaylist() {
        new Playlist().execute();
    }

    /**
     * Fetches the next page of the current search when the list is scrolled to the bottom. Only
     * one runs at a time, because isloading is set in onPreExecute and checked by the scroll
     * listeners.
     */
    private class LoadMoreDataTask extends AsyncTask<String, Void, String> {

        /**
         * newSize minus previousSize is the number of rows on the fetched page, so newSize >
         * previousSize means the page was not empty.
         */
        int newSize, previousSize;
        List<Ava2> tempList;

        protected void onPreExecute() {
            super.onPreExecute();
            isloading = true;
            loading.setVisibility(View.VISIBLE);
            loading.bringToFront();
        }

        protected String doInBackground(String... strings) {
            String result;
            try {
                previousSize = Ava.avaList.size();
                XMLPullParserHandlerAva parser = new XMLPullParserHandlerAva();
                // The stored query is URL-encoded as UTF-8, so a query of a b is sent as a+b.
                String encodedText = URLEncoder.encode(text, "UTF-8");
                // Same query URL as the first search plus co=counter, asking the server for the 10
                // rows starting at that offset.
                String url = "http://m.music-search.example/mobile-arbiter/MobileArbiter/mp3servlet?utm-source=cafebazaar&type=mp3&nrpp=10&query=" + encodedText + "&co=" + counter;
                String xmlData = Ava.functions.getUrlContents(url);

                // The page is added to avaList in onPostExecute, on the UI thread, right before
                // the list view is told of it.
                tempList = parser.parse(new ByteArrayInputStream(xmlData.getBytes()));
                // avaList is the same object the rows are appended to later, so PlayerConstants
                // sees the new rows once they are added.
                PlayerConstants.SONGS_LIST = Ava.avaList;
                newSize = previousSize + tempList.size();
                // The offset only moves, in onPostExecute, when this page added rows. An empty
                // page leaves it unchanged, and onPostExecute then resets it to 10 and sets end.
                result = "";
            } catch (Exception e) {
                FirebaseCrash.log(TAG + ":LoadMoreDataTask doInBackground");
                FirebaseCrash.logcat(Log.ERROR, TAG + ":LoadMoreDataTask doInBackground", e + "");
                FirebaseCrash.report(e);
                result = "Exception Caught";
            }
            return result;
        }

        protected void onPostExecute(String result) {
            // Spinner and isloading are reset on every outcome, so a failed fetch leaves end false
            // and the next scroll to the bottom tries again.
            loading.setVisibility(View.INVISIBLE);
            isloading = false;
            if (result != null && !result.equals("Exception Caught")) {
                if (newSize > previousSize) {
                    try {
                        // Example: counter 10 becomes 20 after a page of rows is added, so the
                        // next load asks for co=20.
                        counter = counter + 10;
                        Ava.avaList.addAll(tempList);
                        adapter.notifyDataSetChanged();
                    } catch (Exception ex) {
                        FirebaseCrash.log(TAG + ":LoadMoreDataTask onPostExecute*");
                        FirebaseCrash.logcat(Log.ERROR, TAG + ":LoadMoreDataTask onPostExecute*", ex + "");
                        FirebaseCrash.report(ex);
                    }
                } else {
                    // end stops both scroll listeners from starting more loads until moshtarak
                    // resets it for a new search.
                    end = true;
                    counter = 10;
                    Toast.makeText(getActivity(), getResources().getString(R.string.nonewresult), Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Loads the newest songs for the horizontal strip once per view creation; onPreExecute shows
     * its spinner, doInBackground fetches and parses, and onPostExecute builds the strip.
     */
    private class NewSongs extends AsyncTask<String, Void, String> {

        protected String doInBackground(String... strings) {
            String result;
            try {
                CategoriesParser parser = new CategoriesParser();
                String xmlData = functions.getUrlContents("http://m.music-search.example/mobile-arbiter/MobileArbiter/mp3servlet?utm-source=cafebazaar&type=newsong");

                // Also makes the new-song list the playing list, so taps on the strip find their
                // song at the same index in PlayerConstants.SONGS_LIST.
                avaNewSongList = parser.parse(new ByteArrayInputStream(xmlData.getBytes()));
                PlayerConstants.SONGS_LIST = avaNewSongList;
                result = "";
            } catch (Exception e) {
                FirebaseCrash.log(TAG + ":NewSongs doInBackground");
                FirebaseCrash.logcat(Log.ERROR, TAG + ":NewSongs doInBackground", e + "");
                FirebaseCrash.report(e);
                result = "Exception Caught";
            }
            return result;
        }

        protected void onPostExecute(String result) {
            newSongLoding.setVisibility(View.GONE);
            // The strip only appears for a successful, non-empty result; otherwise it stays
            // invisible and only its spinner is removed.
            if (result != null && !result.equals("Exception Caught") && avaNewSongList != null && avaNewSongList.size() != 0) {
                try {
                    // With a results view open (flag true) the home scroll view stays hidden.
                    if (!flag)
                        mainScrollView.setVisibility(View.VISIBLE);

                    RelNewsong.setVisibility(View.VISIBLE);

                    horizontalAdapter = new HorizontalAdapter(getActivity(), avaNewSongList);

                    LinearLayoutManager horizontalLayoutManagaer
                            = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, true);
                    horizontal_recycler_view.setLayoutManager(horizontalLayoutManagaer);
                    horizontal_recycler_view.setAdapter(horizontalAdapter);

                } catch (Exception ex) {
                    FirebaseCrash.log(TAG + ":NewSongs onPostExecute");
                    FirebaseCrash.logcat(Log.ERROR, TAG + ":NewSongs onPostExecute", ex + "");
                    FirebaseCrash.report(ex);
                }
            }
        }

        protected void onPreExecute() {
            super.onPreExecute();
            // The section is hidden, not removed, while its spinner shows.
            RelNewsong.setVisibility(View.INVISIBLE);
            newSongLoding.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Loads the top-artist list; the constructor prepares the UI and must run on the UI thread,
     * doInBackground fills artistname, and onPostExecute shows it with a paging listener that only
     * acts after the mode becomes "search".
     */
    private class TopArtist extends AsyncTask<String, Void, String> {

        String url;

        public TopArtist(String url) {
            this.url = url;
            avaListView.setAdapter(null);
            mainScrollView.setVisibility(View.GONE);
            searchingLayout.setVisibility(View.VISIBLE);
            // Clearing the song list keeps an earlier song list from answering taps while artists
            // load.
            avaList.clear();
        }

        protected String doInBackground(String... strings) {
            String result;
            try {
                ArtistParser parser = new ArtistParser();
                String xmlData = functions.getUrlContents(url);

                // artistname is replaced only on success.
                artistname = parser.parse(new ByteArrayInputStream(xmlData.getBytes()));
                result = "";
            } catch (Exception e) {
                FirebaseCrash.log(TAG + ":TopArtist doInBackground");
                FirebaseCrash.logcat(Log.ERROR, TAG + ":TopArtist doInBackground", e + "");
                FirebaseCrash.report(e);
                result = "Exception Caught";
            }
            return result;
        }

        protected void onPostExecute(String result) {
            searchingLayout.setVisibility(View.INVISIBLE);

            // A failure or an empty list shows a toast, but the adapter below is installed in
            // every outcome, built from the current artistname.
            if (result.equalsIgnoreCase("Exception Caught"))
                Toast.makeText(getActivity(), getResources().getString(R.string.retry), Toast.LENGTH_LONG).show();
            else if (artistname.isEmpty())
                Toast.makeText(getActivity(), getResources().getString(R.string.noresult), Toast.LENGTH_LONG).show();

            artistadapter = new TopArtistAdapter(getActivity(), artistname);

            avaListView.setVisibility(View.VISIBLE);
            avaListView.setAdapter(artistadapter);

            // While serv is "topartist" this listener does nothing; it pages only after a row tap
            // has switched to search mode.
            avaListView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView absListView, int i) {
                    if (serv.equals("search")) {
                        int count = avaListView.getCount();
                        if (i == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                            // Example: with 10 rows, an idle stop whose last visible index is 9 or
                            // more triggers a load.
                            if (avaListView.getLastVisiblePosition() >= count - 1) {
                                if (!end) { //check for end of listview
                                    if (!functions.isOnline(getActivity()))
                                        functions.MakeDialogDisconnect(getActivity());
                                    else {
                                        // isloading blocks a second load while one is still
                                        // running.
                                        if (!isloading) //check for already loading
                                            loadMoreTask = (LoadMoreDataTask) new LoadMoreDataTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                    }
                                }
                            }
                        }
                    }
                }

                @Override
                public void onScroll(AbsListView absListView, int i, int i2, int i3) {


                }
            });
        }

        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    private class RemoteDataTask extends AsyncTask<String, Void, String> {

        /**
         * queryText is the search box content when the task starts; it is handed to AvaAdapter as
         * its search text.
         */
        String url, queryText;
        List<Ava2> list;

        /**
         * This constructor touches views and clears avaList, so it must be built on the UI thread.
         * onPostExecute then assigns the fresh list parsed in doInBackground to avaList rather
         * than refilling this one; a task cancelled by a new search never gets there.
         */
        public RemoteDataTask(String url) {
            this.url = url;
            avaListView.setAdapter(null);
            backToMainImage.setVisibility(View.VISIBLE);
            mainScrollView.setVisibility(View.GONE);
            avaList.clear();
        }

        protected String doInBackground(String... strings) {
            String result;
            try {
                XMLPullParserHandlerAva parser = new XMLPullParserHandlerAva();

                String xmlData = functions.getUrlContents(url);
                // list stays null on failure, but onPostExecute then sees "Exception Caught" and
                // never assigns it.
                list = parser.parse(new ByteArrayInputStream(xmlData.getBytes()));
                result = "";
            } catch (Exception e) {
                FirebaseCrash.log(TAG + ":RemoteDataTask doInBackground");
                FirebaseCrash.logcat(Log.ERROR, TAG + ":RemoteDataTask doInBackground", e + "");
                FirebaseCrash.report(e);
                result = "Exception Caught";
            }
            return result;
        }

        protected void onPostExecute(String result) {
            searchingLayout.setVisibility(View.INVISIBLE);

            if (result != null && !result.equals("Exception Caught")) {
                // Pointing both avaList and PlayerConstants.SONGS_LIST at the new list keeps row
                // positions, player indices and later appended pages aligned.
                avaList = list;
                PlayerConstants.SONGS_LIST = avaList;
                try {
                    // An empty result still installs an empty adapter after the toast.
                    if (avaList.isEmpty())
                        Toast.makeText(getActivity(), getResources().getString(R.string.noresult), Toast.LENGTH_LONG).show();

                    adapter = new AvaAdapter(getActivity(), queryText, avaList, false);

                    avaListView.setVisibility(View.VISIBLE);
                    avaListView.setAdapter(adapter);

                    // Same paging rule as in TopArtist: in search mode, when scrolling stops with
                    // the last row visible, one more page is requested unless paging has ended or
                    // a load is running.
                    avaListView.setOnScrollListener(new AbsListView.OnScrollListener() {
                        @Override
                        public void onScrollStateChanged(AbsListView absListView, int i) {
                            if (serv.equals("search")) {
                                int count = avaListView.getCount();
                                if (i == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                                    if (avaListView.getLastVisiblePosition() >= count - 1) {
                                        if (!end) { //check for end of listview
                                            if (!functions.isOnline(getActivity()))
                                                functions.MakeDialogDisconnect(getActivity());
                                            else {
                                                if (!isloading) //check for already loading
                                                    loadMoreTask = (LoadMoreDataTask) new LoadMoreDataTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        @Override
                        public void onScroll(AbsListView absListView, int i, int i2, int i3) {


                        }
                    });

                } catch (Exception e) {
                    FirebaseCrash.log(TAG + ":RemoteDataTask onPostExecute");
                    FirebaseCrash.logcat(Log.ERROR, TAG + ":RemoteDataTask onPostExecute", e + "");
                    FirebaseCrash.report(e);
                }
            }
        }

        protected void onPreExecute() {
            // onPreExecute runs on the UI thread when the task is started, so this captures the
            // box text at that moment.
            queryText = searchEdit.getText().toString();
            searchingLayout.setVisibility(View.VISIBLE);

            super.onPreExecute();
        }
    }

    /**
     * Plays the song at a list position. doInBackground only updates PlayerConstants, and
     * onPostExecute starts or notifies SongService and refreshes the mini player. position must be
     * a valid index into PlayerConstants.SONGS_LIST.
     */
    public class StartPlayer extends AsyncTask<Void, Void, Void> {
        String url = "", caption = "", artist = "";
        int position = 0;
        /**
         * Separate from the fragment's static context; callers pass the activity.
         */
        Context context;

        StartPlayer(Context context, String url, int position) {
            this.url = url;
            this.position = position;
            this.context = context;
        }

        protected Void prepareSong(Void... params) {
            PlayerConstants.SONG_NUMBER = position;
            // Marks the song as playing so the play button's next tap pauses it.
            PlayerConstants.SONG_PAUSED = false;
            // Caption and artist come from the playing list at the new index; an index outside it
            // throws here.
            caption = PlayerConstants.SONGS_LIST.get(PlayerConstants.SONG_NUMBER).getCaption();
            artist = PlayerConstants.SONGS_LIST.get(PlayerConstants.SONG_NUMBER).getArtist();
            PlayerConstants.SONG_NAME = caption;
            PlayerConstants.ARTIST_NAME = artist;
            return null;
        }

        protected void finishStart(Void result) {
            // A stopped service is started; a running one gets an empty message on
            // SONG_CHANGE_HANDLER instead.
            if (!UtilFunctions.isServiceRunning(SongService.class.getName(), context)) {
                Intent intent = new Intent(context, SongService.class);
                context.startService(intent);
            } else PlayerConstants.SONG_CHANGE_HANDLER.sendMessage(PlayerConstants.SONG_CHANGE_HANDLER.obtainMessage());

            // Shows the mini player collapsed with the new song's text and the seek bar at zero.
            slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            seekBar.setProgress(0);
            setCapArt(caption, artist);
        }

        @Override
        protected Void doInBackground(Void... params) {
            return prepareSong(params);
        }

        @Override
        protected void onPostExecute(Void result) {
            finishStart(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    /**
     * Stores the whole suggestion history under the given key. A Set keeps neither order nor
     * duplicates, and commit writes synchronously on the calling thread.
     */
    private void savePreferencesAutoComplete(String tag) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
        Set<String> set = new HashSet<>();
        set.addAll(Search.suggest);
        editor.putStringSet(tag, set);
        editor.commit();
    }

    /**
     * Exact, case-sensitive match against the suggestion history; true as soon as one entry equals
     * text.
     */
    public boolean find(String text) {
        boolean flag = false;
        for (int i = 0; i < Search.suggest.size(); i++) {
            if (Search.suggest.get(i).equals(text)) {
                flag = true;
                break;
            }
        }
        return flag;
    }

    /**
     * Shows a title-less dialog on a transparent background, closed by its close layout. It uses
     * the static context, and any failure while building or showing it is only reported.
     */
    public static void MakeDialogErrorMusic() {
        try {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_music_error);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            LinearLayout layoutClose = (LinearLayout) dialog.findViewById(R.id.layoutClose);
            layoutClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        } catch (Exception ex) {
            FirebaseCrash.log(TAG + ":MakeDialogErrorMusic");
            FirebaseCrash.logcat(Log.ERROR, TAG + ":MakeDialogErrorMusic", ex + "");
            FirebaseCrash.report(ex);
        }
    }

    //search button click
    public void search() {
        // The search goes through moshtarak, the same text is sent to the other sections, and the
        // event is logged even when moshtarak finds no connection.
        resultText.setVisibility(View.GONE);
        moshtarak(searchEdit.getText().toString());
        setAllEdittext(searchEdit.getText().toString());

        Bundle bundle = new Bundle();
        bundle.putString("service_name", "ava service");
        mFirebaseAnalytics.logEvent("clickOnAvaRslt_" + Constant.param_source, bundle);
    }

    //call when someone click on music categories
    public void searchClick(String text) {
        // The header shows the category phrase, the phrase itself is searched, and only then is
        // the box cleared, so the box text is not what gets searched.
        resultText.setText("نتایج آوا برای : \"" + text + "\"");
        resultText.setTextSize(Settings.fontSize);
        resultText.setVisibility(View.VISIBLE);
        moshtarak(text);
        searchEdit.setText("");
        setAllEdittext("");
    }

    /**
     * Paging state is reset before the online check, so even an offline attempt ends any previous
     * paging. A later LoadMoreDataTask starts again from offset 10, and one still running is
     * cancelled, so its page reaches neither the new list nor the offset. A new search also
     * cancels the previous one still loading, so its results don't replace the new ones.
     */
    public void moshtarak(final String query) {
        loading.setVisibility(View.INVISIBLE);
        if (loadMoreTask != null)
            loadMoreTask.cancel(false);
        isloading = false;
        end = false;
        counter = 10;

        if (!Functions.isOnline(getActivity()))
            functions.MakeDialogDisconnect(getActivity());
        else {
            try {
                text = query;
                Log.e("search", text);

                if (!text.equals("")) {
                    // New queries are appended to the history; once it holds more than
                    // Constant.count entries the oldest, at index 0, is removed. Example: with a
                    // limit of 5, adding a sixth query drops the first, and the trimmed history is
                    // saved.
                    if (!find(text)) {
                        Search.suggest.add(text);
                        if (Search.suggest.size() > Constant.count) Search.suggest.remove(0);
                        savePreferencesAutoComplete("suggest");
                    }

                    // Reattaching the suggestion adapter and dismissing the dropdown keeps
                    // suggestions from covering the results.
                    searchEdit.setAdapter(autoAdapter);
                    searchEdit.dismissDropDown();

                    serv = "search";
                    String encodedText = URLEncoder.encode(text, "UTF-8");
                    if (remotAsync != null)
                        remotAsync.cancel(true);
                    remotAsync = new RemoteDataTask("http://m.music-search.example/mobile-arbiter/MobileArbiter/mp3servlet?utm-source=cafebazaar&type=mp3&nrpp=10&query=" + encodedText);
                    remotAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else
                    Toast.makeText(getActivity(), getResources().getString(R.string.inputpharase), Toast.LENGTH_LONG).show();

                // The keyboard is hidden after both a search and an empty query.
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
            } catch (Exception e) {
                FirebaseCrash.log(TAG + ":search*");
                FirebaseCrash.logcat(Log.ERROR, TAG + ":search*", e + "");
                FirebaseCrash.report(e);
            }
        }
    }


    /**
     * Passes the query to updateText on a new instance of each of six other section classes. An
     * exception from any of them is reported and skips the calls after it.
     */
    public static void setAllEdittext(String query) {
        try {
            Search search = new Search();
            search.updateText(query);
            Image image = new Image();
            image.updateText(query);
            News news = new News();
            news.updateText(query);
            Video video = new Video();
            video.updateText(query);
            Download download = new Download();
            download.updateText(query);
            Bazaar bazaar = new Bazaar();
            bazaar.updateText(query);
        } catch (Exception ex) {
            FirebaseCrash.log(TAG + ":setAllEdittext");
            FirebaseCrash.logcat(Log.ERROR, TAG + ":setAllEdittext", ex + "");
            FirebaseCrash.report(ex);
        }

    }

    //update time labels and seek bar on the UI thread
    public static void updateProgressBar(final String totalDuration, final String currentDuration, final int progress) {
        ((Activity) context).runOnUiThread(new Runnable() {
            public void run() {
                totalTimeText.setText(totalDuration);
                currentTimeText.setText(currentDuration);
                seekBar.setProgress(progress);
            }
        });
    }

    //call when someone need to update new song
    public static void updatePlayer() {
        // Refreshes the mini player for the song at SONG_NUMBER in the playing list, resets both
        // time labels and the seek bar, and collapses the panel only if it was hidden, leaving an
        // expanded panel as it is. An index out of range is caught and reported.
        try {
            seekBar.setProgress(0);

            String caption = PlayerConstants.SONGS_LIST.get(PlayerConstants.SONG_NUMBER).getCaption();
            String artist = PlayerConstants.SONGS_LIST.get(PlayerConstants.SONG_NUMBER).getArtist();

            captionText.setText(Ava.PRE + caption);
            artistText.setText(artist);
            totalTimeText.setText("00:00");
            currentTimeText.setText("00:00");


            if (slidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.HIDDEN)
                slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        } catch (Exception ex) {
            FirebaseCrash.log(TAG + ":updatePlayer");
            FirebaseCrash.logcat(Log.ERROR, TAG + ":updatePlayer", ex + "");
            FirebaseCrash.report(ex);
        }
    }

    /**
     * Hides the whole mini player panel.
     */
    public static void cancelMusic() {
        slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
    }

    /**
     * The pause icon means a song is playing.
     */
    public static void playMusic() {
        playImage.setImageResource(R.drawable.ic_pause);
    }

    public static void errorMusic() {
        // Hides the panel after 1000 ms. The Handler binds to the calling thread's Looper, so this
        // must be called on a thread that has one.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
            }
        }, 1000);

    }

    public static void setCapArt(String s1, String s2) {
        // Both strings start with the right-to-left mark, so the text is laid out right-to-left
        // even when it begins with Latin characters.
        captionText.setText(PRE + s1);
        artistText.setText(PRE + s2);
    }

    /**
     * The same play icon as pauseMusic, shown while a song is loading.
     */
    public static void loadingMusic() {
        playImage.setImageResource(R.drawable.ic_play);
    }

    public static void pauseMusic() {
        playImage.setImageResource(R.drawable.ic_play);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        try {
            // Converts the released progress into a position using the current duration and seeks
            // the shared media player there; if no player is ready the exception is reported and
            // nothing moves.
            int totalDuration = SongService.mediaPlayer.getDuration();
            int currentPosition = utils.progressToTimer(seekBar.getProgress(), totalDuration);
            SongService.mediaPlayer.seekTo(currentPosition);
        } catch (Exception ex) {
            FirebaseCrash.log(TAG + ":onStopTrackingTouch");
            FirebaseCrash.logcat(Log.ERROR, TAG + ":onStopTrackingTouch", ex + "");
            FirebaseCrash.report(ex);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws the repeat icon from Constant.repeat whenever the fragment returns to the
        // foreground.
        setRepeat();
    }

    public void setRepeat(){
        // A value other than none, all or one leaves the icon as it is.
        if (Constant.repeat.equals("none"))
            imgRepeat.setImageResource(R.drawable.ic_repeat);
        else if (Constant.repeat.equals("all"))
            imgRepeat.setImageResource(R.drawable.ic_repeat_all);
        else if (Constant.repeat.equals("one"))
            imgRepeat.setImageResource(R.drawable.ic_repeat_one);
    }

    public void panelListener(){
        // Only the handle arrow reacts: it points down when the panel is expanded and up when it
        // is collapsed or hidden.
        slidingLayout.setPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {
            }

            @Override
            public void onPanelCollapsed(View panel) {
                imgDragView.setImageResource(R.drawable.ic_handle_up);
            }

            @Override
            public void onPanelExpanded(View panel) {
                imgDragView.setImageResource(R.drawable.ic_handle_down);
            }

            @Override
            public void onPanelAnchored(View panel) {
            }

            @Override
            public void onPanelHidden(View panel) {
                imgDragView.setImageResource(R.drawable.ic_handle_up);
            }
        });
    }

    /**
     * Binds newest-song cards for the horizontal strip. NewSongs constructs it with
     * avaNewSongList, so the items it is given and the static list read for images and taps are
     * the same list.
     */
    public class HorizontalAdapter extends RecyclerView.Adapter<HorizontalAdapter.MyViewHolder> {

        private Context context;
        private List<Ava2> horizontalList;

        public HorizontalAdapter(Context context, List<Ava2> horizontalList) {
            this.horizontalList = horizontalList;
            this.context = context;
        }

        @Override
        public HorizontalAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.music_home_item, parent, false);

            return new HorizontalAdapter.MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(HorizontalAdapter.MyViewHolder holder, final int position) {
            holder.txtCaption.setText(horizontalList.get(position).getCaption());
            holder.txtArtist.setText(horizontalList.get(position).getArtist());

            // The cover image is fetched by the song's id from the servlet's id lookup.
            String imgUrl = "http://m.music-search.example/mobile-arbiter/MobileArbiter/idgetter?utm-source=cafebazaar&type=idGetter&serv=ava-song&id=" + avaNewSongList.get(position).getId();
            // fit() scales the image to the view's measured size, and the gray placeholder shows
            // until the load finishes.
            Picasso.with(context)
                    .load(imgUrl)
                    .fit()
                    .placeholder(R.color.gray)
                    .into(holder.imgNewSong);

            holder.itemNewsong.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Offline taps only show the disconnect dialog; otherwise the song at this
                    // position in the new-song list is played.
                    if (!Functions.isOnline(getActivity()))
                        functions.MakeDialogDisconnect(context);
                    else {
                        new StartPlayer(context, avaNewSongList.get(position).getUrl(), position).execute();
                    }


                }
            });
        }

        @Override
        public int getItemCount() {
            return horizontalList.size();
        }

        /**
         * Keeps each card's views, found once when the card is inflated, so binding does not
         * search the view tree again.
         */
        public class MyViewHolder extends RecyclerView.ViewHolder {

            public TextView txtCaption, txtArtist;
            public RoundedImageView imgNewSong;
            public RelativeLayout itemNewsong;

            public MyViewHolder(View view) {
                super(view);
                txtCaption = (TextView) view.findViewById(R.id.txtCaption);
                txtArtist = (TextView) view.findViewById(R.id.txtArtist);
                imgNewSong = (RoundedImageView) view.findViewById(R.id.imgNewSong);
                itemNewsong = (RelativeLayout) view.findViewById(R.id.itemNewsong);
            }
        }
    }
}
