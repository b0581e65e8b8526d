/*
 * The only view is a WebView that loads a URL built from the server_url string resource, "a/", the
 * package name and ".subscribe.html". The up arrow closes the screen.
 */
package american.king.james.version;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.ActionBar;

/**
 * The subscription page of the app's server, in a WebView, as the banner pages are shown.
 */
public class SubscribeActivity extends BaseActivity {

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(R.string.subscribe);
        }
        WebView webView = new WebView(this);
        // Scripts are enabled for the page; the lint warning for this is suppressed by the
        // annotation above.
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps followed links loading inside this WebView instead of
        // handing them to a browser app.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(getString(R.string.server_url) + "a/" + getPackageName() + ".subscribe.html");
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
