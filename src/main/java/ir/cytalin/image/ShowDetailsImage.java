/*
 * Full-screen pager over image search results. onCreate copies the image URLs, page URLs and
 * Image2 list from Constants into static fields. A ViewPager then shows one PlaceholderFragment
 * per image URL, starting at the position from the intent extra or from saved state. Each fragment
 * reads those same static fields, loads its picture through Picasso and tags its ImageView with
 * "pjv" plus its position, which the share action uses to find the visible bitmap. A PageListener
 * keeps pagerPosition and the reference text in step with the selected page; download, share
 * fallback and the reference footer all act on pagerPosition. Share, download and footer taps
 * first check connectivity and show a disconnect dialog when offline.
 */
package ir.cytalin.image;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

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

import java.util.ArrayList;
import java.util.List;

public class ShowDetailsImage extends AppCompatActivity {

    /**
     * Bundle key under which onSaveInstanceState stores pagerPosition, so a recreated activity
     * reopens at the same page.
     */
    private static final String STATE_POSITION = "STATE_POSITION";
    private static TextView txtRef;
    /**
     * Static so the static PlaceholderFragment can read them; index i in each array and in
     * imageList describes the same image.
     */
    private static String[] imageUrls, imagePageurl;
    private static ViewPager mViewPager;
    private static List<Image2> imageList = new ArrayList<>();
    private String TAG = "ShowDetailsImage";
    private Functions function = new Functions();
    private ImageView imgShare, imgDownload, imgClose;
    private RelativeLayout footerRef;
    private FirebaseAnalytics mFirebaseAnalytics;
    private SectionsPagerAdapter mSectionsPagerAdapter;
    /**
     * Index of the page in view: set from the extra or saved state, then updated by PageListener.
     */
    private int pagerPosition;


    /**
     * Returns the drawable's own bitmap when it is a BitmapDrawable holding one; otherwise draws
     * it onto a new ARGB_8888 bitmap at its intrinsic size.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {

        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            if (bitmapDrawable.getBitmap() != null)
                return bitmapDrawable.getBitmap();
        }

        Bitmap bitmap;

        // A drawable with no intrinsic size, such as a plain colour that reports -1, is drawn into
        // a 1x1 bitmap, so createBitmap never gets a zero or negative size.
        if (drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0)
            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        else
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);


        Canvas canvas = new Canvas(bitmap);
        // The bounds must match the canvas, or the drawable would draw at whatever bounds it last
        // had in its view.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);

        return bitmap;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.show_detail);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        getWindow().setLayout(WindowManager.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.FILL_PARENT);

        Bundle b = getIntent().getExtras();
        assert b != null;

        // A failure here is reported to Firebase Crash and the activity carries on with whatever
        // was copied; if reading the extra throws, pagerPosition keeps its default of 0.
        try {
            imageUrls = Constants.imageUrl;
            imagePageurl = Constants.imagePageurl;
            imageList = Constants.imageList;
            pagerPosition = b.getInt(Constants.Extra.IMAGE_POSITION, 0);
        } catch (Exception e) {
            FirebaseCrash.log(TAG + ":onCreate");
            FirebaseCrash.logcat(Log.ERROR, TAG + ":onCreate", "" + e);
            FirebaseCrash.report(e);
        }

        // Saved state wins over the intent extra, so after recreation the pager returns to the
        // page the user had swiped to, not the one first opened.
        if (savedInstanceState != null)
            pagerPosition = savedInstanceState.getInt(STATE_POSITION);


        // Set up the ViewPager with the sections adapter.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());


        mViewPager = (ViewPager) findViewById(R.id.container);
        mViewPager.setAdapter(mSectionsPagerAdapter);

        // This call comes after setAdapter because ViewPager ignores setCurrentItem while it has
        // no adapter.
        mViewPager.setCurrentItem(pagerPosition);

        // Pages at or left of the centre stay unchanged, while the incoming page on the right sits
        // beneath them, shrunk and faded; at position 0.5 the scale is 0.75 + 0.25 * 0.5 = 0.875
        // and the alpha is 0.5.
        mViewPager.setPageTransformer(false, new ViewPager.PageTransformer() {
            private static final float MIN_SCALE = 0.75f;

            @Override
            public void transformPage(View view, float position) {
                if (position <= 0f) {
                    // This page is to the left of the center page, or is the
                    // center page itself. The position is in the range [-Infinity,0]
                    view.setAlpha(1f);
                    view.setTranslationX(0f);
                    view.setScaleX(1f);
                    view.setScaleY(1f);
                } else if (position <= 1f) {
                    // This page is to the right of the center page.
                    // The position is in the range (0,1]
                    // Scale the page down (between MIN_SCALE and 1).
                    float scaleFactor = MIN_SCALE + (1 - MIN_SCALE) * (1 - Math.abs(position));

                    // Fade the page out as it moves away.
                    view.setAlpha(1 - position);

                    // Scaling around the vertical middle, plus a translation of -position times
                    // the width that cancels the pager's own scroll, keeps the right-hand page in
                    // place under the current one; at 0.5 a 1080-pixel-wide page shifts 540 pixels
                    // left.
                    view.setPivotY(view.getHeight() * 0.5f);
                    // Counteract the default swipe behavior of ViewPager.
                    view.setTranslationX(view.getWidth() * -position);
                    view.setScaleX(scaleFactor);
                    view.setScaleY(scaleFactor);
                }
            }
        });

        txtRef = (TextView) findViewById(R.id.txtRef);
        // Shows the starting page's reference, made from its page URL by
        // Functions.resultSubString; PageListener repeats this on every page change.
        txtRef.setText(Functions.resultSubString(imagePageurl[pagerPosition]));

        imgShare = (ImageView) findViewById(R.id.imgShare);
        imgDownload = (ImageView) findViewById(R.id.imgDownload);
        imgClose = (ImageView) findViewById(R.id.imgClose);
        footerRef = (RelativeLayout) findViewById(R.id.footerRef);

        imgShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!function.isOnline(getApplicationContext())) {
                    function.MakeDialogDisconnect(ShowDetailsImage.this);
                } else {
                    try {

                        // Finds the visible page by the tag its fragment set, "pjv" plus the
                        // current item index, and converts whatever the ImageView holds, which may
                        // still be the placeholder colour, into a bitmap.
                        Bitmap bitI = drawableToBitmap(((ImageView) mViewPager.findViewWithTag("pjv" + mViewPager.getCurrentItem())).getDrawable());

                        // Inserting the bitmap into the media store yields a content Uri that the
                        // share intent can carry to other apps.
                        Uri uri = Uri.parse(MediaStore.Images.Media.insertImage(getContentResolver(), bitI, "", null));

                        new MaterialActivityChooserBuilder(ShowDetailsImage.this)
                                .withIntent(function.getShareFileIntent("image/*", uri))
                                .withTitle("به اشتراک گذاری تصویر با:")
                                .show();

                    } catch (Exception e) {
                        // Fall back to sharing the image link as text.
                        try {
                            // Any exception from the lookup, conversion or insert lands here; the
                            // text sent is the alt text, a blank line, then the image URL at
                            // pagerPosition.
                            String txt = imageList.get(pagerPosition).getImage_alt() + "\n\n" + imageUrls[pagerPosition];
                            new MaterialActivityChooserBuilder(ShowDetailsImage.this)
                                    .withIntent(function.getShareTextIntent("text/plain", txt))
                                    .withTitle("به اشتراک گذاری لینک با:")
                                    .show();

                        } catch (Exception shareError) {
                            FirebaseCrash.log(TAG + ":share click");
                            FirebaseCrash.logcat(Log.ERROR, TAG + ":share click", "" + shareError);
                            FirebaseCrash.report(shareError);
                        }
                    }
                }
            }
        });

        imgDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!function.isOnline(getApplicationContext())) {
                    function.MakeDialogDisconnect(ShowDetailsImage.this);
                } else {

                    // All spaces are stripped before the download, e.g. "a b.jpg" becomes
                    // "ab.jpg"; the contains check only skips the replace when there are none.
                    String f = imageUrls[pagerPosition];
                    if (f.contains(" ")) {
                        f = f.replaceAll(" ", "");
                    }
                    Functions.downloadFile(ShowDetailsImage.this, f);
                    Bundle bundle = new Bundle();
                    bundle.putString("service_name", "image service");
                    // The event name ends with the source value from Constant.param_source, so
                    // downloads are counted separately per source.
                    mFirebaseAnalytics.logEvent("clickOnDownloadImageRslt_" + Constant.param_source, bundle);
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

                try {
                    if (!function.isOnline(getApplicationContext())) {
                        function.MakeDialogDisconnect(ShowDetailsImage.this);
                    } else {
                        // Whitespace around the page URL is trimmed before
                        // Functions.recyclerItemClick opens it.
                        String webUrl = imagePageurl[pagerPosition].trim();
                        Functions.recyclerItemClick(ShowDetailsImage.this, webUrl);
                    }
                } catch (Exception e) {
                    FirebaseCrash.log(TAG + ":goToPage click");
                    FirebaseCrash.logcat(Log.ERROR, TAG + ":goToPage click", "" + e);
                    FirebaseCrash.report(e);
                }
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the page PageListener last recorded, which onCreate reads back ahead of the intent
        // extra.
        outState.putInt(STATE_POSITION, pagerPosition);
    }

    /**
     * A single pager page: it takes its index from the arguments and shows that image, with alt
     * text and size drawn from the activity's static fields.
     */
    public static class PlaceholderFragment extends Fragment {

        /**
         * The fragment argument representing the section number for a
         * fragment.
         */
        private static final String ARG_SECTION_NUMBER = "section_number";
        Target picassoTarget = null;

        public PlaceholderFragment() {
        }

        /**
         * Returns a new instance of this fragment for the given section
         * number.
         */
        public static PlaceholderFragment newInstance(int sectionNumber) {
            PlaceholderFragment fragment = new PlaceholderFragment();
            Bundle args = new Bundle();
            // Keeping the index in the arguments rather than a field means it survives when the
            // system recreates the fragment.
            args.putInt(ARG_SECTION_NUMBER, sectionNumber);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            final View rootView = inflater.inflate(R.layout.item_view, container, false);
            final int position = getArguments().getInt(ARG_SECTION_NUMBER);
            // The first attempt uses the direct image URL; the id-based address is only tried if
            // this load fails.
            String current = imageUrls[position];
            final TextView txtAlt = (TextView) rootView.findViewById(R.id.txtAlt);
            final TextView txtPixel = (TextView) rootView.findViewById(R.id.txtPixel);

            final ProgressWheel progressWheel = (ProgressWheel) rootView.findViewById(R.id.loading);
            final ImageView imageView = (ImageView) rootView.findViewById(R.id.imageView);
            // Tag lets the share action find the current page's image.
            imageView.setTag("pjv" + position);

            // The wheel stays visible until the first load succeeds or the retry finishes,
            // whatever its outcome.
            progressWheel.setVisibility(View.VISIBLE);

            Picasso
                    .with(getActivity())
                    .load(current)
                    .fit()
                    .placeholder(R.color.mainBackground)
                    .into(imageView, new Callback() {
                        @Override
                        public void onSuccess() {
                            if (progressWheel != null)
                                progressWheel.setVisibility(View.GONE);

                        }

                        @Override
                        public void onError() {
                            // Retry through the id based image address.
                            final String current = "http://m.imagesearch.example/mobile-arbiter/MobileArbiter/idgetter?utm-source=cafebazaar&type=idGetter&serv=image&id=" + imageList.get(position).getId() + "&core=" + imageList.get(position).getImage_core();
                            // The retry uses the same id-based address the grid adapter loads, so
                            // a picture shown in the grid can still appear here when its direct
                            // URL fails.
                            Picasso
                                    .with(getActivity())
                                    .load(current)
                                    .fit()
                                    .placeholder(R.color.mainBackground)
                                    .into(imageView, new Callback() {
                                        @Override
                                        public void onSuccess() {
                                            if (progressWheel != null)
                                                progressWheel.setVisibility(View.GONE);
                                        }

                                        @Override
                                        public void onError() {
                                            if (progressWheel != null)
                                                progressWheel.setVisibility(View.GONE);
                                        }
                                    });

                        }
                    });

            txtAlt.setText(imageList.get(position).getImage_alt());
            // Example: width "800" and height "600" give "800 × 600" followed by the pixel label.
            txtPixel.setText(imageList.get(position).getImage_width() + " × " + imageList.get(position).getImage_height() + " پیکسل");
            return rootView;
        }
    }


    /**
     * A {@link FragmentPagerAdapter} that returns a fragment corresponding to
     * one of the sections/tabs/pages.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {


        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);

        }

        @Override
        public int getCount() {
            // The page count comes from imageUrls, so imageList and imagePageurl need at least as
            // many entries, since pages and the listener index them.
            return imageUrls.length;
        }

        @Override
        public Fragment getItem(int position) {

            // getItem is called to instantiate the fragment for the given page.
            return PlaceholderFragment.newInstance(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each instantiated page adds another listener; every one of them writes the same
            // selected position, so pagerPosition and the reference text still end up the same.
            PageListener pageListener = new PageListener();
            mViewPager.addOnPageChangeListener(pageListener);

            return super.instantiateItem(container, position);
        }

    }

    /**
     * Keeps pagerPosition and the reference text in step with the selected page, which the share
     * fallback, download and footer taps read.
     */
    private class PageListener extends ViewPager.SimpleOnPageChangeListener {

        @Override
        public void onPageSelected(int position) {
            pagerPosition = position;
            txtRef.setText(Functions.resultSubString(imagePageurl[pagerPosition]));
            Log.e("position:", "" + position);
        }
    }

}
