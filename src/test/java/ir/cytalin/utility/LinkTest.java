/*
 * Tests the three ways the web-search button of a Translate card opens its link. When a browser
 * package offers a Custom Tabs service, the link opens as a custom tab. When that browser was
 * removed after launch, it opens in the app's WebviewActivity. With no browser, and with no
 * network, the matching dialog shows. installChrome must run before launch in the tests that use
 * it, and webSearchButton runs a real translation first so the card exists.
 */
package ir.cytalin.utility;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.support.customtabs.CustomTabsIntent;
import android.support.customtabs.CustomTabsService;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import ir.cytalin.Host;
import ir.cytalin.R;
import ir.cytalin.browser.WebviewActivity;
import ir.cytalin.tabs.Activity;
import ir.cytalin.translate.TranslateTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Opening a link (here the "search the web" link of a Translate card; the chooser path is in TranslateTest). */
@RunWith(RobolectricTestRunner.class)
public class LinkTest {
    /**
     * The URL the card builds for "book", the same one TranslateTest checks through the chooser.
     */
    private static final String LINK = "http://search.example/web?q=book&period=all&filetype=any&site=";
    private static final ComponentName CHROME = new ComponentName("com.android.chrome", "com.google.android.apps.chrome.Main");
    private static final ComponentName TABS = new ComponentName("com.android.chrome", "org.chromium.chrome.browser.customtabs.CustomTabsConnectionService");

    /**
     * Translates "book" through the search icon and returns the header card's web-search button.
     */
    private static View webSearchButton(Activity activity) {
        return TranslateTest.translate(activity, "book", false).getChildAt(0).findViewById(R.id.imgSearchWeb);
    }

    /** Installs Chrome with its Custom Tabs service, as a device would have. */
    private static void installChrome() {
        // Registers an activity for the launcher and http VIEW, and a service for the Custom Tabs
        // connection action, which is how a package advertises Custom Tabs support.
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        IntentFilter view = new IntentFilter(Intent.ACTION_VIEW);
        view.addCategory(Intent.CATEGORY_DEFAULT);
        view.addDataScheme("http");
        pm.addActivityIfNotPresent(CHROME);
        pm.addIntentFilterForActivity(CHROME, launcher);
        pm.addIntentFilterForActivity(CHROME, view);
        pm.addServiceIfNotPresent(TABS);
        pm.addIntentFilterForService(TABS, new IntentFilter(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION));
    }

    @Test
    public void opensInACustomTabWhenABrowserOffersThem() {
        installChrome();
        Activity activity = Host.launch(0).get();
        webSearchButton(activity).performClick();
        Intent tab = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, tab.getAction());
        assertEquals("com.android.chrome", tab.getPackage());
        assertEquals(LINK, tab.getDataString());
        // EXTRA_SESSION marks the intent as a custom tab, and the toolbar carries the blue colour.
        assertTrue(tab.hasExtra(CustomTabsIntent.EXTRA_SESSION));
        assertEquals(activity.getResources().getColor(R.color.blue), tab.getIntExtra(CustomTabsIntent.EXTRA_TOOLBAR_COLOR, 0));
    }

    @Test
    public void opensInTheAppsWebViewWhenTheBrowserWentAwayAfterTheStart() {
        // The browser exists at launch and is removed before the click, so the check happens at
        // click time and the WebView path is taken.
        installChrome();
        Activity activity = Host.launch(0).get();
        ShadowPackageManager pm = shadowOf(activity.getPackageManager());
        pm.removeActivity(CHROME);
        pm.removeService(TABS);
        pm.removePackage("com.android.chrome");
        webSearchButton(activity).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebviewActivity.class.getName(), opened.getComponent().getClassName());
        // Starts the WebviewActivity from the intent the click asked for, to read the URL it
        // loaded.
        WebviewActivity screen = Robolectric.buildActivity(WebviewActivity.class, opened).setup().get();
        assertEquals(LINK, shadowOf((WebView) screen.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void withoutABrowserTheNoBrowserDialogAndOfflineTheDisconnectDialog() {
        // No browser is installed here, so the first click shows the no-browser dialog, and close
        // dismisses it.
        Activity activity = Host.launch(0).get();
        View button = webSearchButton(activity);
        button.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertFalse(Host.texts(dialog.getWindow().getDecorView(), "مرورگری یافت نشد").isEmpty());
        dialog.findViewById(R.id.layoutClose).performClick();
        assertFalse(dialog.isShowing());

        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the next click show the disconnect dialog; its
        // network-settings button opens the Wi-Fi picker.
        shadowOf(cm).setActiveNetworkInfo(null);
        button.performClick();
        dialog = ShadowDialog.getLatestDialog();
        assertFalse(Host.texts(dialog.getWindow().getDecorView(), "عدم اتصال به اینترنت").isEmpty());
        dialog.findViewById(R.id.networkSetting).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(WifiManager.ACTION_PICK_WIFI_NETWORK, shadowOf(activity).getNextStartedActivity().getAction());
    }
}
