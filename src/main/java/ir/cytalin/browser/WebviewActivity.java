package ir.cytalin.browser;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import ir.cytalin.R;

/**
 * Show a webpage inside a WebView. The webpage to be shown should be specified using an intent
 * parameter EXTRA_URL.
 */
public class WebviewActivity extends AppCompatActivity {

    /**
     * The intent extra to be used to specify the url to open in the WebView.
     */
    public static final String EXTRA_URL = "extra.url";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);

        // Null when the intent carries no EXTRA_URL; the title and the load use it either way.
        String url = getIntent().getStringExtra(EXTRA_URL);
        WebView webview = (WebView) findViewById(R.id.webview);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        webview.setWebViewClient(new WebViewClient());
        final WebSettings webSettings = webview.getSettings();
        webSettings.setJavaScriptEnabled(true);
        setTitle(url);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        webview.loadUrl(url);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The action bar's up arrow closes this screen rather than going up a parent
            // hierarchy.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }


}
