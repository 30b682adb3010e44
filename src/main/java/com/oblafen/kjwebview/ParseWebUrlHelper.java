/*
 * Loads a page in a WebView and reports, through one listener, every resource the page loads and
 * then the end of the parse. Each resource loaded is passed on as type 0, together with the page
 * address that was asked for. Each onPageFinished restarts a countdown on the main thread, and
 * type 1 is reported only once the countdown runs out with no further finish. A load error goes to
 * onError instead. Call init first, since it stores the WebView, and set the listener before
 * startParse, since every callback calls it.
 */
package com.oblafen.kjwebview;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 解析网页加载的地址：每加载一个地址回调一次，网页加载结束并超时后回调结束
 */
public class ParseWebUrlHelper {

    //网页加载结束后继续监听的毫秒数
    public static int mTimeOutAfterfinish = 3000;

    /**
     * Bound to the main looper, so the end report runs on the UI thread; the same handler both
     * posts and cancels mFinishRunnable.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private WebView mWebView;
    private String mUrl;
    private int mTimeOut;
    private OnParseWebUrlListener mOnParseWebUrlListener;

    /**
     * One shared instance, so removeCallbacks can find and cancel the report that is pending. It
     * reads mUrl when it runs, not when it is posted.
     */
    private final Runnable mFinishRunnable = new Runnable() {
        @Override
        public void run() {
            mOnParseWebUrlListener.onFindUrl(1, mUrl, null);
        }
    };

    //每次新建，不静态持有：页面关闭后WebView和它的Activity才能回收
    public static ParseWebUrlHelper getInstance() {
        return new ParseWebUrlHelper();
    }

    /**
     * Returns this so that setOnParseListener can be chained. The timeout is in milliseconds,
     * because it goes straight to postDelayed.
     */
    public ParseWebUrlHelper init(Activity activity, String url, WebView webView, int timeout) {
        mUrl = url;
        mWebView = webView;
        mTimeOut = timeout;
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
                // Passes on every resource unfiltered, stylesheets and scripts included, paired
                // with the requested page rather than the page doing the loading.
                mOnParseWebUrlListener.onFindUrl(0, mUrl, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Log.d("bay", "onPageFinished " + url);
                // Restarts the countdown rather than adding a second one. With a timeout of 1000,
                // finishes at 0 ms and 600 ms give one end report at 1600 ms, not at 1000.
                mHandler.removeCallbacks(mFinishRunnable);
                mHandler.postDelayed(mFinishRunnable, mTimeOut);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                mOnParseWebUrlListener.onError(description);
            }
        });
        return this;
    }

    public void setOnParseListener(OnParseWebUrlListener listener) {
        mOnParseWebUrlListener = listener;
    }

    public void setLoadUrl(String url) {
        mUrl = url;
    }

    public void startParse() {
        // Cancels a countdown left over from the previous page. Without this, that countdown would
        // fire while the new page loads and report its mUrl as finished too early.
        mHandler.removeCallbacks(mFinishRunnable);
        mWebView.loadUrl(mUrl);
    }

    /**
     * The type is 0 for a resource, with videoUrl set, and 1 for the end, with videoUrl null.
     */
    public interface OnParseWebUrlListener {
        void onFindUrl(int type, String url, String videoUrl);

        void onError(String errorMsg);
    }
}
