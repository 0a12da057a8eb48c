/*
 * Wraps a WebView with a thin horizontal progress bar over its top edge. A WebChromeClient feeds
 * the bar and also copies page titles into an optional TextView. Callers load pages and set their
 * WebViewClient through getWebView, since the chrome client is already set here.
 */
package com.dordelio.post.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dordelio.post.utils.StringUtils;

/**
 * WebView加顶部加载进度条。页面标题收到后写进setTitleText给的标题控件（传null则不再写）。
 * 页面自己的WebViewClient照常设置在getWebView()上。
 */
public class WebViewWithProgress extends FrameLayout {

    private WebView mWebView;
    private ProgressBar mProgressBar;
    private TextView mTitleText;

    public WebViewWithProgress(Context context) {
        this(context, null);
    }

    public WebViewWithProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        mWebView = new WebView(context);
        addView(mWebView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        // Matches the 0 to 100 range of newProgress.
        mProgressBar.setMax(100);
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
        // Added after the WebView, so it draws on top of the page, 3 dp high.
        addView(mProgressBar, new LayoutParams(LayoutParams.MATCH_PARENT, height));
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                mProgressBar.setProgress(newProgress);
                // The bar hides once loading reaches 100 and reappears when a new load reports
                // less.
                mProgressBar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // Empty titles are ignored, so the previous text stays.
                if (mTitleText != null && !StringUtils.isEmpty(title)) {
                    mTitleText.setText(title);
                }
            }
        });
    }

    public WebView getWebView() {
        return mWebView;
    }

    /**
     * Takes effect for titles received after this call.
     */
    public void setTitleText(TextView titleText) {
        mTitleText = titleText;
    }
}
