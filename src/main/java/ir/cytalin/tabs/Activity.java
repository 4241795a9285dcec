/*
 * Runs the main screen: an action bar in tab mode and a ViewPager of eight fragments, kept in step
 * both ways, with tab selection setting the page and page changes selecting the tab. onCreate
 * resets Constant.finish, stores Custom Tabs and Chrome availability in Constant and requests any
 * missing permissions. It then builds the adapter and tabs before applying an optional starting
 * page from the intent. Back must be pressed twice within 2000 ms to leave; the second press sets
 * Constant.finish and clears the cache directory before the default back handling runs. The static
 * helpers do the recursive deletion and the permission check.
 */
package ir.cytalin.tabs;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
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
import ir.cytalin.translate.Translate;
import ir.cytalin.utility.Functions;
import ir.cytalin.video.Video;
import ir.cytalin.web.Search;

import java.io.File;

import org.chromium.customtabsclient.shared.CustomTabsHelper;

public class Activity extends AppCompatActivity implements ActionBar.TabListener {
    /**
     * Prefix for the Firebase Crash log lines written by deleteCache.
     */
    public static String TAG = Activity.class.getSimpleName();
    SectionsPagerAdapter pagerAdapter;
    ViewPager viewPager;
    /**
     * Set by the first back press and cleared again by the delayed runnable in onBackPressed.
     */
    private Boolean doubleBackToExitPressedOnce = false;
    int permissionRequestCode = 1;
    /**
     * Five permissions checked and requested together: if any one is missing, all five are
     * requested.
     */
    String[] requiredPermissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE};
    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Deletes the app cache directory, including the directory itself. Exceptions are logged and
     * reported to Firebase Crash instead of thrown, and a false result from deleteDir is not
     * reported.
     */
    static public void deleteCache(Context context) {
        try {
            File dir = context.getCacheDir();
            if (dir != null && dir.isDirectory()) Activity.deleteDir(dir);
        } catch (Exception e) {
            FirebaseCrash.log(TAG + ":deleteCache");
            FirebaseCrash.logcat(Log.ERROR, TAG, "" + e);
            FirebaseCrash.report(e);
        }
    }

    /**
     * Depth-first, because File.delete fails on a non-empty directory. For example, a dir holding
     * a.txt and sub/b.txt loses a.txt, b.txt, sub and then dir itself, in the order list()
     * returns. The first false stops the walk and leaves later entries in place, and a null or
     * nonexistent path returns false.
     */
    static public boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
            return dir.delete();
        } else if (dir != null && dir.isFile()) {
            return dir.delete();
        } else {
            return false;
        }
    }

    /**
     * Returns true below API 23, where permissions are granted at install, and also when context
     * or permissions is null; otherwise it returns false at the first permission not granted.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public void onBackPressed() {

        if (doubleBackToExitPressedOnce) {
            Constant.finish = true;
            deleteCache(getApplicationContext());
            super.onBackPressed();

        } else {

            doubleBackToExitPressedOnce = true;
            // The toast asks the user to press back again to exit.
            Toast.makeText(this, "برای خروج کلید برگشت را مجدداً فشار دهید", Toast.LENGTH_SHORT).show();

            // Runs after 2000 ms whether or not the user pressed again. It re-arms the prompt;
            // Constant.finish and the cache clear come with the second press, on exit.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    doubleBackToExitPressedOnce = false;
                }
            }, 2000);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Static fields outlive this activity within the process, so a true left by a previous
        // exit is cleared here.
        Constant.finish = false;
        // The helper returns the package to use for Custom Tabs, or null when none is found.
        Constant.turnOnChrome = CustomTabsHelper.getPackageNameToUse(this);
        Constant.installChrome = Functions.isAppInstalled(getApplicationContext(), "com.android.chrome");
        final ActionBar actionBar = getSupportActionBar();

        if (!hasPermissions(Activity.this, requiredPermissions)) {
            // Asynchronous: onCreate goes on building the UI without waiting for the user's
            // answer.
            ActivityCompat.requestPermissions(this, requiredPermissions, permissionRequestCode);
        }

        // Action bar tabs are shown only in this navigation mode.
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        actionBar.setDisplayShowTitleEnabled(false);

        pagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        viewPager = (ViewPager) findViewById(R.id.mainPager);
        viewPager.setAdapter(pagerAdapter);
        // With 8 pages, a limit of 7 keeps every page within reach of any position from 0 to 7, so
        // each fragment, once created, is kept rather than destroyed when swiped away.
        viewPager.setOffscreenPageLimit(7);

        ViewPager.SimpleOnPageChangeListener viewPagerListener = new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Moves the tab highlight when the user swipes; onTabSelected handles the other
                // direction.
                actionBar.setSelectedNavigationItem(position);
            }
        };

        viewPager.setOnPageChangeListener(viewPagerListener);

        // Tabs must be added in adapter order, since onTabSelected uses the tab's position as the
        // page index. Each tab is added unselected except the last.
        ActionBar.Tab translateTab = actionBar.newTab().setIcon(R.drawable.translate).setTag("translate").setTabListener(this);
        actionBar.addTab(translateTab, false);

        ActionBar.Tab bazaarTab = actionBar.newTab().setIcon(R.drawable.bazar).setTag("bazaar").setTabListener(this);
        actionBar.addTab(bazaarTab, false);


        ActionBar.Tab downloadTab = actionBar.newTab().setIcon(R.drawable.download).setTag("download").setTabListener(this);
        actionBar.addTab(downloadTab, false);

        ActionBar.Tab videoTab = actionBar.newTab().setIcon(R.drawable.video).setTag("video").setTabListener(this);
        actionBar.addTab(videoTab, false);

        ActionBar.Tab newsTab = actionBar.newTab().setIcon(R.drawable.news).setTag("news").setTabListener(this);
        actionBar.addTab(newsTab, false);

        ActionBar.Tab avaTab = actionBar.newTab().setIcon(R.drawable.music).setTag("ava").setTabListener(this);
        actionBar.addTab(avaTab, false);

        ActionBar.Tab imageTab = actionBar.newTab().setIcon(R.drawable.image).setTag("image").setTabListener(this);
        actionBar.addTab(imageTab, false);

        ActionBar.Tab webTab = actionBar.newTab().setIcon(R.drawable.webtab).setTag("web").setTabListener(this);
        // Selecting this last tab fires onTabSelected, so by default the pager opens on position
        // 7, the Search fragment.
        actionBar.addTab(webTab, true);

        // An optional page index from the launching intent, where -1 means none. It is applied
        // after the default selection, so it overrides it, and onPageSelected then moves the tab
        // highlight.
        int tab = getIntent().getIntExtra("tab", -1);
        if (tab != -1) {
            viewPager.setCurrentItem(tab);
        }


    }



    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
        viewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {

    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {

    }

    /**
     * FragmentPagerAdapter calls getItem only when it has no fragment for a position yet, so each
     * case creates a new instance.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {
        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Positions outside 0 to 7 return null; getCount keeps the pager inside that range.
            Fragment fragment = null;
            switch (position) {

                case 0:
                    fragment = new Translate();
                    break;

                case 1:
                    fragment = new Bazaar();
                    break;

                case 2:
                    fragment = new Download();
                    break;

                case 3:
                    fragment = new Video();
                    break;

                case 4:
                    fragment = new News();
                    break;

                case 5:
                    fragment = new Ava();
                    break;

                case 6:
                    fragment = new Image();
                    break;

                case 7:
                    fragment = new Search();
            }

            return fragment;
        }

        @Override
        public int getCount() {
            // Must match both the eight tabs added in onCreate and the cases in getItem.
            return 8;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles follow the same order as getItem; the tabs themselves show only icons, and an
            // unknown position gives null.
            switch (position) {
                case 0:
                    return "ترجمه";
                case 1:
                    return "بازار";
                case 2:
                    return "دانلود";
                case 3:
                    return "ویدیو";
                case 4:
                    return "خبر";
                case 5:
                    return "آوا";
                case 6:
                    return "تصویر";
                case 7:
                    return "جستجو";
            }
            return null;
        }
    }
}
