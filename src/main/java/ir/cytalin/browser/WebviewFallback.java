/*
 * Opens the link inside WebviewActivity, passing it as a string extra under
 * WebviewActivity.EXTRA_URL.
 */
package ir.cytalin.browser;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Shows the link in the app's own WebView screen.
 */
public class WebviewFallback implements CustomTabActivityHelper.CustomTabFallback {

    @Override
    public void openUri(Activity activity, Uri uri) {
        Intent intent = new Intent(activity, WebviewActivity.class);
        intent.putExtra(WebviewActivity.EXTRA_URL, uri.toString());
        activity.startActivity(intent);
    }
}
