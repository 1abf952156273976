/*
 * Shows the page named by the "url" extra in a WebView with JavaScript enabled, swipe-to-refresh
 * and a retry button. The title comes from the "title" extra, or else from the stored agency name.
 * The WebViewClient switches between three views: the progress bar while a page loads, the page
 * when it finishes, and the error layout on any error or when there is no network. Navigating to a
 * URL that contains a set host string ends the activity with RESULT_OK.
 */
package com.lanravik.app.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lanravik.app.R;
import com.lanravik.app.utils.MySharedPreference;
import com.lanravik.app.utils.Utils;

public class WebBrowserActivity extends BaseActivity {

    /**
     * Read once from the extras and reloaded as is by both refresh paths.
     */
    String url;
    private WebView webView;
    private View layoutError;
    private View progressBar;
    private SwipeRefreshLayout swipeRefreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_browser);
        super.onCreate(savedInstanceState);
        setSupportActionBar(toolBar);

        String agency_name = MySharedPreference.getUser().agency_name;

        Bundle bundle = getIntent().getExtras();
        if (bundle != null && bundle.containsKey("title")) {
            setTitle(bundle.getString("title"));
        } else {
            setTitle(agency_name);
        }

        initComponent();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == android.R.id.home) {
            finish();
        }
    }

    private void initComponent() {
        swipeRefreshLayout = findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadUrl();
            }
        });

        webView = findViewById(R.id.web_view);
        layoutError = findViewById(R.id.layout_error);
        progressBar = findViewById(R.id.progress_bar);

        findViewById(R.id.btn_refersh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadUrl();
            }
        });

        WebSettings settings = webView.getSettings();
        // Pinch zoom works, but no on-screen zoom buttons are drawn.
        settings.setJavaScriptEnabled(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);

        webView.setWebViewClient(new WebViewClient() {
            // The older string overload and the newer request overload both go through the one
            // check below.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return shouldOverrideUrlLoading(url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return shouldOverrideUrlLoading(request.getUrl().toString());
            }

            private boolean shouldOverrideUrlLoading(String url) {
                // The match is anywhere in the full URL string. Returning true cancels that load,
                // since the activity is closing.
                if (url.contains("google.com")) {
                    setResult(RESULT_OK);
                    finish();
                    return true;
                }
                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Each new load hides both the page and the error view until onPageFinished shows
                // the page again.
                layoutError.setVisibility(View.GONE);
                view.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // With this overload, errors on subresources such as images also reach here, so
                // one failed resource hides the whole page.
                showNoNetwork();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // onPageFinished also runs after an error; the error view then stays.
                if (layoutError.getVisibility() == View.VISIBLE) return;
                progressBar.setVisibility(View.GONE);
                layoutError.setVisibility(View.GONE);
                view.setVisibility(View.VISIBLE);

                if (swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        });

        Bundle bundle = getIntent().getExtras();

        // Without extras nothing is loaded and url stays null.
        if (bundle != null) {
            url = bundle.getString("url");
            loadUrl();

        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    /**
     * The network check comes first: when offline, the WebView is never asked to load and the
     * error layout shows at once.
     */
    private void loadUrl() {
        if (Utils.isNetworkAvailable(this)) {
            setupCookies();
            webView.loadUrl(url);
        } else {
            showNoNetwork();
        }
    }

    @Override
    public boolean showNoNetwork() {
        webView.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        layoutError.setVisibility(View.VISIBLE);

        if (swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }
        return false;
    }

    private void setupCookies() {
    }

    private class MyJavascriptInterface {

        public MyJavascriptInterface(WebView view) {
        }

        @JavascriptInterface
        public void login() {
            setResult(RESULT_OK);
            finish();
        }

        @JavascriptInterface
        public void a() {

            showToast("I am In A");
        }

        @JavascriptInterface
        public void b() {

            showToast("I am In B");
        }

        @JavascriptInterface
        public void c() {

            showToast("I am in C");
        }
    }
}
