// Small replacement for the custom-tabs-client "shared" module's helper (no registry serves that module),
// written from its callers: which installed browser can show a Custom Tab, and the keep-alive extra.
package org.chromium.customtabsclient.shared;

import android.content.Context;
import android.content.Intent;
import android.support.customtabs.CustomTabsClient;

import java.util.Arrays;
import java.util.List;

public final class CustomTabsHelper {

    private static final List<String> CHROME_PACKAGES = Arrays.asList(
            "com.android.chrome", "com.chrome.beta", "com.chrome.dev", "com.google.android.apps.chrome");
    private static final String EXTRA_CUSTOM_TABS_KEEP_ALIVE = "android.support.customtabs.extra.KEEP_ALIVE";

    private CustomTabsHelper() {
    }

    /** The package of a browser that handles http links and offers the Custom Tabs service now, or null. */
    public static String getPackageNameToUse(Context context) {
        // Picks the default browser or a listed Chrome; the real helper checks every installed
        // browser and caches its pick.
        return CustomTabsClient.getPackageName(context, CHROME_PACKAGES);
    }

    /** Lets the browser bind to this app's KeepAliveService while the tab is shown. */
    public static void addKeepAliveExtra(Context context, Intent intent) {
        Intent keepAliveIntent = new Intent().setClassName(
                context.getPackageName(), KeepAliveService.class.getCanonicalName());
        intent.putExtra(EXTRA_CUSTOM_TABS_KEEP_ALIVE, keepAliveIntent);
    }
}
