/*
 * Shows either the user agreement or the privacy policy in a WebView, under a title bar with a
 * back button. onCreate first resolves type and url from the launch intent, then looks up the
 * views, then configures the WebView and loads the page. That order matters because setupWebView
 * reads both the fields and the views. Each page title the WebView reports is pushed on
 * titleStack, and the back key pops one while it steps back through page history. The activity's
 * pause, resume and destroy callbacks are passed on to the WebView.
 */
package com.drarovik.burn.activity.me;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.drarovik.burn.R;
import com.drarovik.burn.base.BaseActivity;
import com.drarovik.burn.utils.StringUtils2;
import com.drarovik.burn.view.MyActionBar;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Stack;

public class UserAgreementAct extends BaseActivity {
    protected WebView webView;
    protected ProgressBar progressBar;
    private View backButton;
    private MyActionBar actionBar;
    /**
     * Grows by one entry for each title the WebView reports and shrinks by one for each back step
     * that onKeyDown takes inside the page history.
     */
    private Stack<String> titleStack = new Stack<>();
    private String url = "";
    private String type;

    private void bindViews() {
        backButton = findViewById(R.id.iv_back_left);
        webView = findViewById(R.id.webViewPreview);
        progressBar = findViewById(R.id.progressbar);
        actionBar = findViewById(R.id.ab_bar);
    }


    private void setupWebView() {
        // type is not null here because readTypeAndUrl replaces an empty value with "user". Only
        // "privacy" gets the privacy title; any other value, such as "terms", gets the user
        // agreement title.
        if (type.equals("privacy")) {
            actionBar.setTitle("隐私协议");
        } else {
            actionBar.setTitle("用户协议");
        }
        backButton.setOnClickListener(v -> finish());

        WebSettings webSettings = webView.getSettings();
        if (webSettings != null) {
            webSettings.setJavaScriptEnabled(true);
            webSettings.setBlockNetworkImage(true);
            webSettings.setSavePassword(false);
            webSettings.setSaveFormData(false);
            webSettings.setSupportZoom(true);
            webSettings.setBuiltInZoomControls(false);
            webSettings.setAllowFileAccess(false);
            webSettings.setUseWideViewPort(true);
            webSettings.setDisplayZoomControls(false);
            // LOAD_NO_CACHE makes each load fetch from the network rather than from a stored copy.
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            webSettings.setLoadWithOverviewMode(true);
            // setMixedContentMode exists only from API 21, hence the version check. It keeps an
            // HTTPS page from pulling in HTTP resources.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
            }
        }
        // The setting is applied through reflection and only on API 16 and above. Any failure is
        // just printed, and the page still loads.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                Class<?> clazz = webView.getSettings().getClass();
                Method method = clazz.getMethod(
                        "setAllowUniversalAccessFromFileURLs", boolean.class);
                if (method != null) {
                    method.invoke(webView.getSettings(), false);
                }
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Following links inside the page reports new titles, so the stack grows with navigation.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                titleStack.push(title);
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);
                // Images were held back only until the text is shown.
                view.getSettings().setBlockNetworkImage(false);
            }
        });
        // The load is started after both clients are set, so the first page's start, finish and
        // title callbacks reach them.
        webView.loadUrl(url);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readTypeAndUrl();
        bindViews();
        setupWebView();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // With page history, back steps one page back and consumes the key. Without history, or
        // for any other key, the default handling runs, which for back closes the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView != null && webView.canGoBack()) {
            //返回网页上一页
            webView.goBack();
            if (!titleStack.empty()) {
                titleStack.pop();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (webView != null) {
            // pauseTimers acts on the whole process, pausing JavaScript timers in every WebView,
            // and the resumeTimers call in onResume undoes it.
            webView.pauseTimers();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (webView != null) {
            webView.resumeTimers();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            webView.destroy();
        }
    }

    @Override
    protected int getContentView() {
        // The layout that holds the views bindViews looks up.
        return R.layout.activity_user_agreement;
    }

    private void readTypeAndUrl() {
        // Starting value: the API base plus a path from a string resource. The switch below
        // reassigns url for every type.
        url = "https://api.examplequiz.example/quiz_app" + mContext.getResources().getString(R.string.api_useragree_url);
        type = getIntent().getStringExtra("type");
        // When StringUtils2.isEmpty accepts the extra, type falls back to "user", so setupWebView
        // can call equals on it.
        if (StringUtils2.isEmpty(type)) {
            type = "user";
        }
        // Only "privacy" selects a different page; "user" and any unknown value both load the user
        // agreement URL.
        switch (type) {
            case "user":
                url = "https://api.examplequiz.example/quiz_app" + mContext.getResources().getString(R.string.api_useragree_url);
                break;
            case "privacy":
                url = "https://app.quizbank.example/quiz_app/basic/privacy";
                break;
            default:
                url = "https://api.examplequiz.example/quiz_app" + mContext.getResources().getString(R.string.api_useragree_url);
                break;
        }

    }
}
