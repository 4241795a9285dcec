/*
 * Shows a swipeable, full-screen pager of video results taken from Constant.videos, starting at
 * the index passed in the launching intent. Each page is a fragment that loads a thumbnail, shows
 * the title and an mm:ss duration, and on tap offers a chooser of external players. The toolbar
 * and footer act on the video at the static pagerPosition: share its text and link, download it,
 * open its source page, or toggle it as a favorite. Page changes reach PageListener, which updates
 * pagerPosition, the footer text and the favorite icon. Favorites are loaded and saved through
 * FavoriteInfo and matched by getResult_img. Static fields let the static fragment class and the
 * listeners reach activity state, so onCreate fills them before the adapter builds any page.
 */
package ir.cytalin.video;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crash.FirebaseCrash;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import ir.cytalin.R;
import ir.cytalin.intentChooserLib.MaterialActivityChooserBuilder;
import ir.cytalin.staticcalass.Constant;
import ir.cytalin.utility.Functions;
import ir.cytalin.utility.ProgressWheel;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

public class ShowDetailsVideo extends AppCompatActivity {

    /**
     * Tag prefix for crash-log messages, used by both the activity and the fragments.
     */
    private static String TAG = "ShowDetailsVideo";

    /**
     * Points at Constant.videos after onCreate and is indexed by page position in every click
     * handler, the adapter and each fragment.
     */
    private static List<Video2> videos;
    SharedPreferences favPrefs;
    /**
     * Favorites as last loaded by FavoriteInfo; reloaded in onCreate and in Like, and read by
     * checkFav on every page change.
     */
    private List<Video2> videosFav = new ArrayList<>();
    /**
     * Set during Like's scan and read after it, so it is a field rather than a local.
     */
    boolean pendingAdd = false;
    private static TextView txtRef;
    private ImageView imgDownload, imgShare, imgFav, imgClose;
    private RelativeLayout footerRef;
    private Functions function = new Functions();

    private FirebaseAnalytics mFirebaseAnalytics;

    private SectionsPagerAdapter mSectionsPagerAdapter;
    /**
     * Index of the video now on screen; written by onCreate and PageListener, read by every
     * toolbar and footer action.
     */
    private static int pagerPosition = 0;
    private static final String STATE_POSITION = "STATE_POSITION";
    private static ViewPager mViewPager;
    /**
     * Smallest scale a page coming in from the right starts at in the transformer.
     */
    private static final float MIN_SCALE = 0.75f;

    /**
     * Holds the activity once onCreate runs; the static fragments use it for the chooser, toasts
     * and the disconnect dialog.
     */
    private static Context context;


    //for Like
    public void Like() {
        // Toggles the favorite state of the current video by thumbnail id: it reloads the saved
        // list, removes the entry whose getResult_img matches, or else appends a new Video2 built
        // from the current fields, then saves, toasts and swaps the icon. For example, with list
        // [A, B] and B shown, i=0 mismatches and sets pendingAdd, i=1 matches and is removed,
        // pendingAdd is cleared and nothing is added.
        FavoriteInfo favoriteInfo = new FavoriteInfo();
        videosFav = favoriteInfo.loadFavoriteVideos(this, videosFav);
        String result_title = videos.get(pagerPosition).getResult_title();
        String result_img = videos.get(pagerPosition).getResult_img();
        String result_url = videos.get(pagerPosition).getResult_url();
        String page_url = videos.get(pagerPosition).getPage_url();
        String result_duration_in_second = videos.get(pagerPosition).getResult_duration_in_second();
        // An empty list skips the scan and goes straight to adding.
        if (videosFav.size() != 0) {
            for (int i = 0; i < videosFav.size(); i++) {

                if (!videosFav.get(i).getResult_img().equals(result_img)) {
                    pendingAdd = true;
                    continue;
                }

                // Removing at i is followed by break, so the shifted indices are never visited.
                videosFav.remove(i);

                // Each removal also writes "deleteFav" = "2" into the "MyPref" preferences; commit
                // writes synchronously.
                favPrefs = getApplicationContext().getSharedPreferences(
                        "MyPref", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = favPrefs.edit();
                editor.putString("deleteFav", "2");
                editor.commit();

                Toast.makeText(getApplicationContext(), "ویدئو مورد نظر از لیست علاقه مندی حذف شد", Toast.LENGTH_LONG).show();
                favoriteInfo.favoriteSave(this, videosFav);
                Log.e("^^IF^^", "^^True^^");
                pendingAdd = false;
                imgFav.setImageResource(R.drawable.ic_unlike);
                imgFav.setColorFilter(ContextCompat.getColor(context, R.color.white));
                break;
            }

            // Still true only when every entry mismatched, since a match clears it and breaks out.
            if (pendingAdd) {
                pendingAdd = false;
                Video2 video = new Video2(result_title, result_img, result_url, page_url, result_duration_in_second, 0);
                videosFav.add(video);
                Toast.makeText(getApplicationContext(), "ویدئو مورد نظر به لیست علاقه مندی اضافه شد", Toast.LENGTH_LONG).show();
                favoriteInfo.favoriteSave(this, videosFav);
                imgFav.setImageResource(R.drawable.ic_like);
                imgFav.setColorFilter(ContextCompat.getColor(context, R.color.white));
            }
        } else {
            Video2 video = new Video2(result_title, result_img, result_url, page_url, result_duration_in_second, 0);
            videosFav.add(video);
            Toast.makeText(getApplicationContext(), "ویدئو مورد نظر به لیست علاقه مندی اضافه شد", Toast.LENGTH_LONG).show();
            favoriteInfo.favoriteSave(this, videosFav);
            imgFav.setImageResource(R.drawable.ic_like);
            imgFav.setColorFilter(ContextCompat.getColor(context, R.color.white));
        }
    }

    /**
     * Shows the liked icon if any saved entry's thumbnail id matches the current video's, and the
     * unliked icon otherwise. With an empty list the icon is left as it was.
     */
    public void checkFav(List<Video2> videosFav) {
        boolean filedAdd = true;
        if (videosFav.size() != 0) {
            for (int i = 0; i < videosFav.size(); i++) {

                if (videosFav.get(i).getResult_img().equals(videos.get(pagerPosition).getResult_img())) {
                    imgFav.setImageResource(R.drawable.ic_like);
                    imgFav.setColorFilter(ContextCompat.getColor(context, R.color.white));
                    filedAdd = true;
                    break;
                } else {
                    filedAdd = false;
                }

            }

            if (!filedAdd) {

                imgFav.setImageResource(R.drawable.ic_unlike);
                imgFav.setColorFilter(ContextCompat.getColor(context, R.color.white));
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.show_detail);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        context = this;

        // Start index comes from the "pos" extra, defaulting to 0, and is replaced by the saved
        // value when the activity is recreated.
        pagerPosition = getIntent().getIntExtra("pos", 0);

        // Must be set before the adapter is attached, because getCount and every fragment read
        // this list.
        videos = Constant.videos;

        if (savedInstanceState != null) {
            pagerPosition = savedInstanceState.getInt(STATE_POSITION);
        }

        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        mViewPager = (ViewPager) findViewById(R.id.container);
        mViewPager.setAdapter(mSectionsPagerAdapter);
        mViewPager.setCurrentItem(pagerPosition);
        mViewPager.setPageTransformer(false, new ViewPager.PageTransformer() {
            @Override
            public void transformPage(View view, float position) {
                // Pages at or left of centre are reset to full size and opacity. Pages past
                // position 1 are not touched.
                if (position <= 0) {
                    view.setAlpha(1);
                    view.setTranslationX(0);
                    view.setScaleX(1);
                    view.setScaleY(1);
                } else if (position <= 1) {
                    // Example: at position 0.5 the scale is 0.75 + 0.25 * 0.5 = 0.875 and alpha is
                    // 0.5; at position 1 the page is at 0.75 scale and fully transparent.
                    float scaleFactor = MIN_SCALE + (1 - MIN_SCALE) * (1 - Math.abs(position));
                    view.setAlpha(1 - position);
                    view.setPivotY(0.5f * view.getHeight());
                    // Shifting by -position * width cancels the pager's own slide, so the incoming
                    // page stays put and grows and fades in behind the outgoing one.
                    view.setTranslationX(view.getWidth() * -position);
                    view.setScaleX(scaleFactor);
                    view.setScaleY(scaleFactor);
                }
            }
        });

        txtRef = (TextView) findViewById(R.id.txtRef);
        // Footer shows the source page URL as shortened by resultSubString; PageListener repeats
        // this on each page change.
        txtRef.setText(function.resultSubString(videos.get(pagerPosition).getPage_url()));

        imgShare = (ImageView) findViewById(R.id.imgShare);
        imgDownload = (ImageView) findViewById(R.id.imgDownload);
        imgFav = (ImageView) findViewById(R.id.imgFav);
        imgFav.setVisibility(View.VISIBLE);
        imgClose = (ImageView) findViewById(R.id.imgClose);
        footerRef = (RelativeLayout) findViewById(R.id.footerRef);


        imgShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!function.isOnline(context)) {
                    function.MakeDialogDisconnect(context);
                } else {
                    String share_title = "";
                    try {
                        // Share text is the title, a blank line, then the UTF-8 decoded result
                        // URL. If decoding throws, share_title stays empty and the chooser still
                        // opens with that empty text.
                        share_title = videos.get(pagerPosition).getResult_title() + "\n\n" + URLDecoder.decode(videos.get(pagerPosition).getResult_url(), "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        FirebaseCrash.log(TAG + ":share click");
                        FirebaseCrash.logcat(Log.ERROR, TAG + ":share click", e + "");
                        FirebaseCrash.report(e);
                    }

                    // material android library
                    MaterialActivityChooserBuilder builder = new MaterialActivityChooserBuilder(ShowDetailsVideo.this);
                    Intent intent = function.getShareTextIntent("text/plain", share_title);
                    builder.withIntent(intent).withTitle("به اشتراک گذاری لینک با:").show();
                }
            }
        });


        imgDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (function.isOnline(context)) {
                    String url = "";
                    try {
                        url = URLDecoder.decode(videos.get(pagerPosition).getResult_url(), "UTF-8");
                        // Decoded spaces are stripped, e.g. "my clip.mp4" becomes "myclip.mp4",
                        // before downloadFile gets the URL.
                        if (url.contains(" ")) {
                            url = url.replaceAll(" ", "");
                        }
                        function.downloadFile(context, url);

                        // add firbase analytics
                        Bundle params = new Bundle();
                        params.putString("service_name", "video service");
                        // Event name ends with Constant.param_source, so each source produces a
                        // distinct event.
                        mFirebaseAnalytics.logEvent("clickOnDownloadVideoRslt_"+Constant.param_source, params);
                    } catch (Exception e) {
                        FirebaseCrash.log(TAG + ":download click");
                        FirebaseCrash.logcat(Log.ERROR, TAG + ":download click", e + "");
                        FirebaseCrash.report(e);
                    }
                } else {
                    function.MakeDialogDisconnect(context);
                }
            }
        });

        // Loads favorites once so the first page's icon is right; later page changes reuse this
        // list until Like reloads it.
        FavoriteInfo favoriteInfo = new FavoriteInfo();
        videosFav = favoriteInfo.loadFavoriteVideos(this, videosFav);
        checkFav(videosFav);

        imgFav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Like runs only once write permission is held; otherwise permission is requested
                // and the user must tap again.
                if (function.writePermissionsResult(ShowDetailsVideo.this)) {
                    Like();
                } else {
                    function.writePermissions(ShowDetailsVideo.this);
                }
            }
        });

        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        footerRef.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // This local Functions hides the activity's field for the rest of the handler.
                Functions function = new Functions();

                try {
                    if (function.isOnline(context)) {
                        // Page URL is trimmed before recyclerItemClick opens it.
                        String rec_link = videos.get(pagerPosition).getPage_url().trim();
                        function.recyclerItemClick(context, rec_link);
                    } else {
                        function.MakeDialogDisconnect(context);
                    }
                } catch (Exception e) {
                    FirebaseCrash.log(TAG + ":goToPage click");
                    FirebaseCrash.logcat(Log.ERROR, TAG + ":goToPage click", e + "");
                    FirebaseCrash.report(e);
                }
            }
        });

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreate, where it overrides the intent's "pos" extra.
        outState.putInt(STATE_POSITION, pagerPosition);
    }

    /**
     * One page per video, looked up by the index in its arguments. It reads the activity's static
     * videos and context, so those must be set before the pager creates it.
     */
    public static class PlaceholderFragment extends Fragment {

        private static final String ARG_SECTION_NUMBER = "section_number";
        Target imageTarget = null;
        /**
         * Static, so one player is shared by all page fragments; a tap on any page releases the
         * player made by the previous tap.
         */
        static MediaPlayer mediaPlayer;

        /**
         * The index goes into the arguments so a fragment recreated by the FragmentManager still
         * knows which video it shows.
         */
        public static PlaceholderFragment newInstance(int sectionNumber) {
            PlaceholderFragment fragment = new PlaceholderFragment();
            Bundle args = new Bundle();
            args.putInt(ARG_SECTION_NUMBER, sectionNumber);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.item_view, container, false);

            final int pos = getArguments().getInt(ARG_SECTION_NUMBER);
            // Thumbnail is requested from a fixed service, with the video's getResult_img value as
            // the id.
            String url = "http://m.search.example/mobile-arbiter/MobileArbiter/idgetter?utm-source=cafebazaar&type=idGetter&serv=video&id=" + videos.get(pos).getResult_img();

            TextView txtAlt = (TextView) rootView.findViewById(R.id.txtAlt);
            TextView txtPixel = (TextView) rootView.findViewById(R.id.txtPixel);
            final ProgressWheel progress = (ProgressWheel) rootView.findViewById(R.id.loading);
            ImageView image = (ImageView) rootView.findViewById(R.id.imageView);
            final ImageView imgPlay = (ImageView) rootView.findViewById(R.id.imgPlay);
            progress.setVisibility(View.VISIBLE);

            // fit() scales the bitmap to the view's measured size, and the background color shows
            // while loading. The spinner is hidden on either outcome, but the play icon appears
            // only on success.
            Picasso.with(getActivity()).load(url).fit().placeholder(R.color.mainBackground).into(image, new Callback() {
                @Override
                public void onSuccess() {
                    if (progress != null) {
                        progress.setVisibility(View.GONE);
                    }
                    imgPlay.setVisibility(View.VISIBLE);
                }

                @Override
                public void onError() {
                    if (progress != null) {
                        progress.setVisibility(View.GONE);
                    }
                }
            });

            txtAlt.setText(videos.get(pos).getResult_title());

            String seconds = videos.get(pos).getResult_duration_in_second();

            // Duration must be a decimal integer string, since parseInt throws otherwise. Example:
            // "125" gives 2 minutes and 5 seconds, shown as "02:05"; %02d pads but does not cut,
            // so "6000" shows "100:00".
            int minutes = Integer.parseInt(seconds) / 60;
            int second = Integer.parseInt(seconds) % 60;

            txtPixel.setText(String.format("%02d", minutes) + ":" + String.format("%02d", second));

            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (Functions.isOnline(getActivity())) {
                        // The player of an earlier tap is let go before the next is made.
                        if (mediaPlayer != null)
                            mediaPlayer.release();
                        mediaPlayer = new MediaPlayer();

                        try {
                            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

                            // Player errors are routed to onErrorMedia; its return value is not
                            // used, and the listener returns false.
                            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                                @Override
                                public boolean onError(MediaPlayer mp, int what, int extra) {
                                    onErrorMedia(mp, what, extra);
                                    return false;
                                }
                            });

                            // The one-argument decode uses the platform default charset, unlike
                            // the UTF-8 decode in the activity's handlers.
                            String url = URLDecoder.decode(videos.get(pos).getResult_url());

                            MaterialActivityChooserBuilder builder = new MaterialActivityChooserBuilder(context);
                            Intent intent = Functions.getPlayerIntent("video/*", url);
                            builder.withIntent(intent)
                                    .withTitle("اجرای ویدئو با:")
                                    .show();

                        } catch (Exception e) {
                            // Any failure while setting up the player or chooser is logged to
                            // crash reporting and shown as a toast.
                            FirebaseCrash.log(TAG + ":imgPlay click");
                            FirebaseCrash.logcat(Log.ERROR, TAG + ":imgPlay click", e + "");
                            FirebaseCrash.report(e);
                            Toast.makeText(context, "خطا در اجرای ویدئو", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Functions.MakeDialogDisconnect(context);
                    }
                }
            });

            return rootView;
        }


        /**
         * Server-died and unknown errors show nothing. For other codes the extra value picks a
         * toast: an IO error says the video can't be reached, while malformed, unsupported or
         * timed-out says to try again, and any other extra shows nothing.
         */
        public boolean onErrorMedia(MediaPlayer mp, int what, int extra) {

            switch (what) {
                case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                case MediaPlayer.MEDIA_ERROR_UNKNOWN:
                    break;
                default:

                    switch (extra) {
                        case MediaPlayer.MEDIA_ERROR_IO:
                            Toast.makeText(getActivity(), "ویدئو مورد نظر در اینترنت قابل دسترسی نیست", Toast.LENGTH_LONG).show();
                            break;
                        case MediaPlayer.MEDIA_ERROR_MALFORMED:
                        case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
                        case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
                            Toast.makeText(getActivity(), "اجرای ویدئو با مشکل رو به رو شد، دوباره تلاش کنید", Toast.LENGTH_LONG).show();
                            break;
                        default:
                            break;

                    }

                    break;
            }
            return true;
        }
    }

    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // One page for each entry in the shared list.
            return videos.size();
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls this only when it has no fragment stored for the
            // position, and each new fragment carries its index.
            return PlaceholderFragment.newInstance(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Registers a PageListener on the static pager each time a page is instantiated, then
            // defers to the default find-or-create logic.
            final PageListener listener = new PageListener();
            ShowDetailsVideo.mViewPager.addOnPageChangeListener(listener);
            return super.instantiateItem(container, position);
        }
    }

    private class PageListener extends ViewPager.SimpleOnPageChangeListener {
        @Override
        public void onPageSelected(int position) {

            // Keeps pagerPosition in step with the visible page so toolbar and footer actions act
            // on the video shown.
            pagerPosition = position;
            txtRef.setText(function.resultSubString(videos.get(pagerPosition).getPage_url()));
            // Uses the list from the last load, in onCreate or Like, not a fresh read of saved
            // favorites.
            checkFav(videosFav);
        }
    }


}
