/*
 * Chooses between a Custom Tab and a fallback. It asks CustomTabsHelper for a browser package that
 * supports Custom Tabs, pins the intent to that package and launches it, or passes the link to the
 * fallback when no package is found.
 */
package ir.cytalin.browser;

import android.app.Activity;
import android.net.Uri;
import android.support.customtabs.CustomTabsIntent;

import org.chromium.customtabsclient.shared.CustomTabsHelper;

/**
 * Opens a link in a Custom Tab of the browser that supports them, or hands it to the fallback
 * when no such browser is installed.
 */
public class CustomTabActivityHelper {

    public static void openCustomTab(Activity activity, CustomTabsIntent customTabsIntent, Uri uri,
                                     CustomTabFallback fallback) {
        String packageName = CustomTabsHelper.getPackageNameToUse(activity);
        if (packageName == null) {
            // With no supported browser and no fallback, the call does nothing.
            if (fallback != null)
                fallback.openUri(activity, uri);
        } else {
            // Setting the package makes the intent open in that browser directly instead of
            // letting the system pick one.
            customTabsIntent.intent.setPackage(packageName);
            customTabsIntent.launchUrl(activity, uri);
        }
    }

    /**
     * Opens the link when Custom Tabs are not available.
     */
    public interface CustomTabFallback {
        void openUri(Activity activity, Uri uri);
    }
}
