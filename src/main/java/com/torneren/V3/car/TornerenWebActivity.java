/*
 * Screen that shows a page in a WebView, taking its title and URL from the launching intent. The
 * web client keeps links inside the view and, on a load error, swaps the page for an error layout
 * with a retry button. The chrome client hides the loading layout once progress reaches 100. The
 * loadFailed flag links the two: an error sets it so the finishing progress does not reveal the
 * broken page, and retry clears it before loading the stored URL again.
 */
package com.torneren.V3.car;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.torneren.V3.car.util.ViewUtil;
import com.torneren.V3.car.widget.TornerenHeadView;
import com.torneren.V3.car.widget.TornerenLoadingLayout;

@SuppressLint({"HandlerLeak", "SetJavaScriptEnabled"})
public class TornerenWebActivity extends TornerenBaseActivity {

    // These are the extra keys read by loadFromIntent; openWebPage in the base activity fills
    // them.
    public static final String TITLE_EXTRA = "TornerenWebActivity.web.title";
    public static final String URL_EXTRA = "TornerenWebActivity.web.url";

    private RelativeLayout contentLayout;
    private TornerenHeadView headView;
    private WebView webView;
    private TornerenLoadingLayout loadingLayout;
    private String url;
    private boolean loadFailed = false;

    private View.OnClickListener backClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            TornerenWebActivity.this.finish();
        }
    };

    private WebViewClient webViewClient = new WebViewClient() {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Each link loads in this view, and returning true stops the system from handing it to
            // another app.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description,
                String failingUrl) {
            view.stopLoading();
            loadingLayout.setVisibility(View.VISIBLE);
            loadingLayout.showErrorWithListener(retryClickListener);
            webView.setVisibility(View.INVISIBLE);
            loadFailed = true;
        }

    };

    private View.OnClickListener retryClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            loadFailed = false;
            loadingLayout.showLoading();
            if (webView != null)
                webView.loadUrl(url);
        }
    };

    private WebChromeClient chromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // The error callback can arrive before progress reaches 100, so the page is shown only
            // if no error was recorded.
            if (newProgress >= 100 && !loadFailed) {
                loadingLayout.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
            }
            super.onProgressChanged(view, newProgress);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        initViews();
        // Views and clients must be set up first, because loading writes the title into the header
        // and starts the WebView.
        loadFromIntent();
    }

    private void initViews() {
        contentLayout = ViewUtil.findView(this, R.id.web_content_layout);
        headView = ViewUtil.findView(this, R.id.head_view);
        headView.setLeftClickListener(backClickListener);
        
        webView = ViewUtil.findView(this, R.id.torneren_web_view);
        loadingLayout = ViewUtil.findView(this, R.id.loading_layout);
        loadingLayout.showLoading();
        
        @SuppressWarnings("deprecation")
        WebSettings webSettings = webView.getSettings();
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        // Every load goes to the network without using the cache. From API 16, where these setters
        // exist, pages loaded from file URLs may not read other files or other origins.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            webSettings.setAllowUniversalAccessFromFileURLs(false);
            webSettings.setAllowFileAccessFromFileURLs(false);
        }
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(chromeClient);
    }

    private void loadFromIntent() {
        Intent intent = this.getIntent();
        if (intent != null) {
            headView.setCenterStr(intent.getStringExtra(TITLE_EXTRA));
            url = intent.getStringExtra(URL_EXTRA);
            webView.loadUrl(url);
        } else {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        webView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        webView.onPause();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first walks the page history. Returning false there skips the base handling, so the
        // screen closes only when there is no page to go back to.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            // The WebView is detached from its layout before being destroyed, and the field is
            // then nulled; the retry listener checks for that null.
            contentLayout.removeView(webView);
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }
}
