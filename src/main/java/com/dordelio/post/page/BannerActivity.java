/*
 * Shows a banner's web page in an embedded WebView under a title bar with back and share buttons,
 * taking the title and URL from intent extras or a nested launch bundle. After each page finishes
 * loading, injected script passes the page's share title, image and description to a JavaScript
 * bridge object. The bridge stores them in fields that the share popup later reads, and may also
 * fill an empty title. The same bridge lets page script open native screens by host name. Back
 * presses walk the WebView history first and close the screen only when no history is left.
 */
package com.dordelio.post.page;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.dordelio.post.R;
import com.dordelio.post.ui.MarqueeTextView;
import com.dordelio.post.ui.SharePopupWindow;
import com.dordelio.post.ui.WebViewWithProgress;
import com.dordelio.post.umeng.ShareInfo;
import com.dordelio.post.utils.InterfaceUtils;
import com.dordelio.post.utils.Mysharedpreference;
import com.dordelio.post.utils.StringUtils;
import com.umeng.analytics.MobclickAgent;

/*
 *banner的webview
 */
public class BannerActivity extends Activity implements View.OnClickListener {
    private WebView mWebView;
    private WebViewWithProgress mWebViewWithProgress;
    private ImageView ivBack;
    private MarqueeTextView tvTitle;
    private TextView tvShare;
    private SharePopupWindow shareWindow;
    /**
     * The share fields are written by the bridge on its own thread and read by share() on the UI
     * thread; they stay null until a page has reported them.
     */
    private String shareTitle;
    private String shareContent;
    private String shareImage;

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_banner);
        initView();
    }

    @SuppressLint("JavascriptInterface")
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void initView() {
        // The title comes from the plain extra, but a non-empty title inside the "launchBundle"
        // extra overrides it; the URL below uses the same precedence.
        String title = getIntent().getStringExtra("title");

        Bundle bundle = getIntent().getBundleExtra("launchBundle");
        if (null != bundle) {
            if (!StringUtils.isEmpty(bundle.getString("title"))) {
                title = bundle.getString("title");
            }
        }

        ivBack = (ImageView) findViewById(R.id.iv_back);
        ivBack.setOnClickListener(this);
        tvTitle = (MarqueeTextView) findViewById(R.id.tv_title);
        tvShare = (TextView) findViewById(R.id.tv_share);
        tvTitle.setText(title);
        tvShare.setOnClickListener(this);
        mWebViewWithProgress = (WebViewWithProgress) findViewById(R.id.details_web);
        mWebView = mWebViewWithProgress.getWebView();
        mWebViewWithProgress.setTitleText(tvTitle);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);

        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.getSettings().setLightTouchEnabled(true);
        //设置支持缩放
        mWebView.getSettings().setSupportZoom(true);
        mWebView.setHapticFeedbackEnabled(false);
        //隐藏webview缩放按钮
        mWebView.getSettings().setDisplayZoomControls(false);
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        mWebView.getSettings().setAllowFileAccess(true); // 设置可以访问文件
        mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        mWebView.getSettings().setUseWideViewPort(true);
        //设置支持多窗口
        mWebView.getSettings().setSupportMultipleWindows(true);
        // 设置缓存
        mWebView.getSettings().setAppCacheEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setGeolocationEnabled(true);
        // 缓存模式
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        try {
            // 删除保存的缓存
            this.deleteDatabase("webview.db");
            this.deleteDatabase("webviewCache.db");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Share is shown unless the caller passes "type" as false; INVISIBLE keeps the button's
        // space in the title bar.
        if (getIntent().getBooleanExtra("type", true) == false) {
            tvShare.setVisibility(View.INVISIBLE);
        } else {
            tvShare.setVisibility(View.VISIBLE);
        }

        String url = getIntent().getStringExtra("link_url");
        if (null != bundle) {
            if (!StringUtils.isEmpty(bundle.getString("link_url"))) {
                url = bundle.getString("link_url");
            }
        }
        if (url.contains("(")) {
            url = url.substring(0, url.indexOf("("));
        }
        if (url.contains("（")) {
            url = url.substring(0, url.indexOf("（"));
        }
        mWebView.loadUrl(url.trim());
        String ua = mWebView.getSettings().getUserAgentString();// User-Agent
        // Every occurrence of "Android" in the default user agent gets a prefix; an agent without
        // that word stays unchanged.
        mWebView.getSettings().setUserAgentString(ua.replace("Android", "POST_USER Android"));
        // Exposes the bridge as window.local_obj, the name the script injected in onPageFinished
        // calls.
        mWebView.addJavascriptInterface(new InJavaScriptLocalObj(), "local_obj");//用于js调用java
        mWebView.setWebViewClient(new WebViewClient() {
            // 覆盖WebView默认通过第三方或者系统浏览器打开网页的方式，目的是让网页让WebView打开。
            // 通过WebView载入的网页，如果有新的链接，希望还是通过WebView打开
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Only http and https return false, so the WebView loads those itself. tel: links
                // open the dialer with the number filled in. Any other scheme is logged and
                // dropped, because returning true cancels the load.
                if (!url.startsWith("http:") && !url.startsWith("https:")) {
                    if (url.startsWith("tel:")) {
                        Intent intent = new Intent("android.intent.action.DIAL",
                                Uri.parse(url));
                        startActivity(intent);
                    } else {
                        Log.d("onClick", "shouldOverrideUrlLoading: " + url);
                    }
                    return true;
                }
                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Share stays unclickable from the start of a load until onPageFinished, so it is
                // not offered while a page is half loaded.
                tvShare.setClickable(false);
            }

            // 页面加载完成后读取分享信息
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                tvShare.setClickable(true);
                // The script passes the page globals msg_title, msg_cdn_url and msg_desc to
                // showSource, followed by document.title and the description meta element as
                // fallbacks.
                view.loadUrl("javascript:(function(){var desc = document.querySelector('meta[name=\\\"description\\\"]');" +
                        "window.local_obj." + "showSource" + "(window.msg_title, window.msg_cdn_url, window.msg_desc, document.title, desc" +
                        ");" + "})();");
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);


            }

            // 证书错误时不继续加载
            @Override
            public void onReceivedSslError(WebView view,
                                           SslErrorHandler handler, SslError error) {
                handler.cancel();
            }
        });
        // banner统计
        //共同埋点     banner_day = 每日一荐
        //banner_look = POST-找
        //banner_play = APP攻略
        //help        = 官方推荐

        if ("每日一荐".equals(title)) {
            MobclickAgent.onEvent(this, "banner_day");
        } else if ("POST-找".equals(title)) {
            MobclickAgent.onEvent(this, "banner_look");
        } else if ("APP攻略".equals(title)) {
            MobclickAgent.onEvent(this, "banner_play");
        } else if ("官方推荐".equals(title)) {
            MobclickAgent.onEvent(this, "help");
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                // With history, back is routed through onKeyDown with a null event; onKeyDown goes
                // back and returns before that null event could reach the superclass.
                if (mWebView.canGoBack()) {
                    onKeyDown(KeyEvent.KEYCODE_BACK, null);
                } else {
                    // The title view handed to the progress wrapper in initView is detached before
                    // leaving.
                    mWebViewWithProgress.setTitleText(null);
                    onBackPressed();
                }

                break;
            case R.id.tv_share:
                share();
                break;
            default:
                break;
        }
    }

    private void share() {
        // shareTitle fills both of the first two slots, and the live page URL is used, so sharing
        // follows whatever page the user has navigated to. Text and image are null if no page has
        // reported yet.
        ShareInfo info = new ShareInfo(shareTitle, shareTitle, shareContent, "", shareImage, mWebView.getUrl(), 4);
        shareWindow = new SharePopupWindow(BannerActivity.this, info);
        // The popup is anchored at the bottom centre of the view with id banner.
        shareWindow.showAtLocation((View) findViewById(R.id.banner), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }


    // 监听键盘上返回按钮的方法
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back with history steps the WebView back and consumes the key. Back without history
        // finishes the activity, and that key and all others then fall through to the default
        // handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
            mWebView.goBack(); // 返回上一页面
            return true;

        } else {

            // 无法后退时结束activity
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                this.finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        // The current page is reloaded every time the screen goes to the background.
        if (mWebView != null)
            mWebView.reload();
        super.onPause();
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // This runs after super, so the activity is already finishing when the WebView is pointed
        // at an empty URL.
        if (mWebView != null)
            mWebView.loadUrl("");

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mWebView.setVisibility(View.GONE);
    }

    /**
     * Page script calls these methods off the UI thread, so anything that touches views goes
     * through runOnUiThread.
     */
    final class InJavaScriptLocalObj {
        @JavascriptInterface
        public void showSource(String title, String cdn_url, String desc, String title1, String desc1) {
            String topTitle = "";
            // Title precedence is the page's msg_title, then document.title, then a fixed default,
            // and the literal text "undefined" counts as missing. topTitle stays empty when the
            // default is used, so the bar is never filled with the default. Example: msg_title
            // "undefined" and document title "Guide" give both shareTitle and topTitle the value
            // "Guide".
            if (StringUtils.isEmpty(title) || "undefined".equals(title)) {
                if (StringUtils.isEmpty(title1) || "undefined".equals(title1)) {
                    shareTitle = "POST-玩音乐的，就在这里";
                } else {
                    shareTitle = title1;
                    topTitle = title1;
                }
            } else {
                shareTitle = title;
                topTitle = title;
            }
            // Unlike the title and description, only the text "undefined" is blanked here; a null
            // or empty image URL passes through unchanged.
            if ("undefined".equals(cdn_url)) {
                shareImage = "";
            } else {
                shareImage = cdn_url;
            }
            // The description follows the same order: msg_desc, then the meta argument, then the
            // fixed default.
            if (StringUtils.isEmpty(desc) || "undefined".equals(desc)) {
                if (StringUtils.isEmpty(desc1) || "undefined".equals(desc1)) {
                    shareContent = "POST-玩音乐的，就在这里";
                } else {
                    shareContent = desc1;
                }
            } else {
                shareContent = desc;
            }
            // The script bridge calls this on its own thread, so the title is set on the UI thread.
            final String pageTitle = topTitle;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Only an empty bar is filled, so a title from the intent or launch bundle
                    // always wins over the page's title.
                    if (StringUtils.isEmpty(tvTitle.getText().toString())) {
                        tvTitle.setText(pageTitle);
                    }
                }
            });
        }

        // 标签页跳转
        @JavascriptInterface
        public void toAppPage(String host, String type, String id) {
            String user_id = "" + Mysharedpreference.getstring(BannerActivity.this, "login_info", "user_id");
            // Dispatches on the host string; an unknown host opens nothing.
            if ("explore".equals(host)) {
                Intent intent = new Intent(BannerActivity.this, TeamPageDetailActivity.class);
                intent.putExtra("transaction_id", id);
                startActivity(intent);
            } else if ("product".equals(host)) {
                // Type "1" opens WantSellDetailActivity and "2" opens WantBuyDetailActivity, each
                // with the id as transaction_id; any other type does nothing.
                switch (type) {
                    case "1": {//想卖
                        Intent intent = new Intent(BannerActivity.this, WantSellDetailActivity.class);
                        intent.putExtra("transaction_id", id);
                        startActivity(intent);
                    }
                    break;
                    case "2": {//想买
                        Intent intent = new Intent(BannerActivity.this, WantBuyDetailActivity.class);
                        intent.putExtra("transaction_id", id);
                        startActivity(intent);
                    }
                    break;
                }
            } else if ("productCreate".equals(host)) {
                // The creation and trade screens open only when InterfaceUtils.isLoginAndCompelete
                // returns true; otherwise nothing is started from here.
                if (InterfaceUtils.isLoginAndCompelete(BannerActivity.this)) {
                    Intent intent = new Intent(BannerActivity.this, TransferPublishOneActivity.class);
                    startActivity(intent);
                }
            } else if ("exploreCreate".equals(host)) {
                if (InterfaceUtils.isLoginAndCompelete(BannerActivity.this)) {
                    Intent intent = new Intent(BannerActivity.this, TeamPublishActivity.class);
                    startActivity(intent);
                }
            } else if ("trade".equals(host)) {
                if (InterfaceUtils.isLoginAndCompelete(BannerActivity.this)) {
                    Intent intent = new Intent(BannerActivity.this, CommitOrderActivity.class);
                    intent.putExtra("transaction_id", id);
                    startActivity(intent);
                }
            } else if ("personalCenter".equals(host)) {
                // The id is passed to InterfaceUtils.toMyAccount unchanged.
                InterfaceUtils.toMyAccount(BannerActivity.this, id);
            }
        }
    }
}
