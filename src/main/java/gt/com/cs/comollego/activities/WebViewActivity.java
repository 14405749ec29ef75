/*
 * Shows the page whose URL arrives in the "WebUrl" intent extra inside an embedded WebView with a
 * progress bar. loadUrl sets up a WebViewClient that keeps link navigation inside the view and
 * shows or hides the bar, and a WebChromeClient that feeds the bar the load percentage. It then
 * applies the settings and starts the load. The back label calls activityFinish, which closes the
 * screen with a custom animation.
 */
package gt.com.cs.comollego.activities;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import gt.com.cs.comollego.R;
import gt.com.cs.comollego.global.Utils;

public class WebViewActivity extends BaseActivity implements View.OnClickListener{

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        commonInit();
    }

    @Override
    public void initView() {
        findViewById(R.id.txtBack).setOnClickListener(this);

        String strWebUrl = getIntent().getStringExtra("WebUrl");
        loadUrl(strWebUrl);
    }

    private void loadUrl(String url){
        final ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressBar);
        WebView webView = (WebView) findViewById(R.id.webView);
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // The bar appears at each page start and is hidden at each finish, so redirects
                // and link clicks show it again.
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Load errors are only reported through Utils.printDebug; the view keeps whatever
                // the WebView renders.
                Utils.printDebug(mContext, "Loading error : "+description);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // newProgress runs from 0 to 100, which matches the ProgressBar's default maximum.
                progressBar.setProgress(newProgress);
            }
        });
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setAllowFileAccess(true);

        webView.getSettings().setDomStorageEnabled(true);
        // The app cache limit is 1024*1024*8 = 8,388,608 bytes, that is 8 MB.
        webView.getSettings().setAppCacheMaxSize(1024*1024*8);
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setUseWideViewPort(false);

        // The URL comes straight from the intent extra, so this call loads whatever string the
        // caller passed.
        webView.loadUrl(url);
    }

    @Override
    public void activityFinish() {
        finish();
        overridePendingTransition(R.anim.finish1, R.anim.finish2);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.txtBack:
                activityFinish();
                break;
        }
    }
}
