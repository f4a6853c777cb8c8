/*
 * Shows a single web page full screen in a WebView, using the URL passed in the VIDEO_URL extra.
 * The activity keeps the WebView on that one URL by refusing navigation to any other address. When
 * the main URL fails to load, the WebView is swapped for an error layout, and tapping that layout
 * reloads the page. The isError flag carries a failure from the error callbacks to the next
 * onPageFinished, which restores the WebView only after a load that had no error. A progress bar
 * stays visible until loading passes 80 percent.
 */
package com.valdelix.macrochip.sj.gps.pro.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.valdelix.baselibrary.base.BaseActivity;
import com.valdelix.baselibrary.utils.LogUtils;
import com.valdelix.baselibrary.utils.ViewUtils;
import com.valdelix.macrochip.sj.gps.pro.R;

public class WebVideoActivity extends BaseActivity{
    @BindView(R.id.web_view)
    WebView webView;
    @BindView(R.id.progressBar)
    ProgressBar progressBar;
    @BindView(R.id.error_layout)
    LinearLayout errorLayout;

    /**
     * Builds the launch intent; the VIDEO_URL key must match the one read back in onCreate.
     */
    public static Intent intent(Context context, String url){
        Intent intent = new Intent(context, WebVideoActivity.class);
        intent.putExtra("VIDEO_URL", url);
        return intent;
    }

    /**
     * The only address the WebView is allowed to load, and the one its error callbacks compare
     * against.
     */
    private String url;

    /**
     * Set true when a page finishes with no error and false when the main URL fails.
     */
    private boolean isSuccess = false;
    /**
     * Raised by the error callbacks and cleared at the end of every onPageFinished, so a failure
     * affects only the finish of that one load.
     */
    private boolean isError = false;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFullscreen();
        setContentView(R.layout.activity_web_video);
        // Binding must come after setContentView so the ids exist in the inflated layout.
        ButterKnife.bind(this);
        url = getIntent().getStringExtra("VIDEO_URL");
        webView.loadUrl(url);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        // LOAD_NO_CACHE makes every load and reload fetch from the network instead of the WebView
        // cache.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setWebViewClient(new MyWebViewClient());
        webView.setWebChromeClient(new MyWebChromeClient());

        // A reload runs the same URL through the client again; if it succeeds, onPageFinished
        // hides this layout.
        errorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webView.reload();
            }
        });
    }



    private class MyWebViewClient extends WebViewClient{
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (url.equals(request.getUrl().toString())){
                    return super.shouldOverrideUrlLoading(view, request);
                }
            }
            return true;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (WebVideoActivity.this.url.equals(url)){
                return super.shouldOverrideUrlLoading(view, url);
            }
            return true;
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            return null;
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (url.equals(request.getUrl().toString())){
                    view.setVisibility(View.GONE);
                    errorLayout.setVisibility(View.VISIBLE);
                    isError = true;
                    isSuccess = false;
                }
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            if (url.equals(failingUrl)){
                view.setVisibility(View.GONE);
                errorLayout.setVisibility(View.VISIBLE);
                isError = true;
                isSuccess = false;
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            LogUtils.i("--onPageFinished--", url);
            if (!isError){
                isSuccess = true;
                if (ViewUtils.isVisible(errorLayout)){
                    errorLayout.setVisibility(View.GONE);
                    view.setVisibility(View.VISIBLE);
                }
            }
            isError = false;
        }
    }

    private class MyWebChromeClient extends WebChromeClient{
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // Progress runs 0–100: a value of 81 hides the bar, and 80 or below shows it.
            if (newProgress > 80){
                progressBar.setVisibility(View.GONE);
            }else{
                progressBar.setVisibility(View.VISIBLE);
            }
        }
    }

}
